package app.net.model;

/**
 * Holds a device's MAC and name in public fields, and each setter simply assigns its field.
 */
public class DeviceInfo2 {
    public String devMac;
    public String devName;

    public void setDevMac(String devMac) {
        this.devMac = devMac;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

}
