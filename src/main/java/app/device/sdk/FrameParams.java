/*
 * Public fields with no checks of their own; the values are used as the caller sets them, and
 * numbers default to 0 and strings to null.
 */
package app.device.sdk;

/**
 * 下发给设备的配置（CommandFrames.buildDataFrame，64 字节）：设备号（12 位十六进制）、组号、延时 "A&B"，
 * 以及计量的各项参数。
 */
public class FrameParams {
    public String equipId;
    public int groupId;
    public String delay;
    public int tlpMode;
    public int tlpType;
    public int rfRate;
    public int infoKey;
    public int qos;
    public int voMin;
    public int viMin;
    public int viMax;
    public int voMax;
    public int level50;
    public int level5100;
    public int level110;
    public int level22050;
    public int level50Zero;
    public int level15050;
}
