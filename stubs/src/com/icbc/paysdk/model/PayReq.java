// Stand-in for the ICBC pay SDK request (com.icbc.paysdk, vendor AAR, not served): the fields of
// an ICBC B2C online pay order as the web page hands them over.
package com.icbc.paysdk.model;

public class PayReq {
    private String interfaceName;
    private String interfaceVersion;
    private String tranData;
    private String merSignMsg;
    private String merCert;
    private String clientType;

    public String getInterfaceName() { return interfaceName; }

    public void setInterfaceName(String interfaceName) { this.interfaceName = interfaceName; }

    public String getInterfaceVersion() { return interfaceVersion; }

    public void setInterfaceVersion(String interfaceVersion) { this.interfaceVersion = interfaceVersion; }

    public String getTranData() { return tranData; }

    public void setTranData(String tranData) { this.tranData = tranData; }

    public String getMerSignMsg() { return merSignMsg; }

    public void setMerSignMsg(String merSignMsg) { this.merSignMsg = merSignMsg; }

    public String getMerCert() { return merCert; }

    public void setMerCert(String merCert) { this.merCert = merCert; }

    public String getClientType() { return clientType; }

    public void setClientType(String clientType) { this.clientType = clientType; }
}
