/*
 * Public fields with no checks; unset numbers stay 0 and servicePortHex stays null until the
 * caller fills them in.
 */
package app.device.sdk;

/**
 * 开始使用设备的请求（CommandFrames.buildRequestFrame，48 字节）：设备号（servicePortHex，12 位十六进制）、
 * 账户、时间与计量参数。
 */
public class RequestParams {
    public int deviceId;
    public String servicePortHex;
    public int epochSeconds;
    public int baudRate;
    public int connectTime;
    public int dailyRuntime;
    public int powerDownTime;
    public int powerFactor;
    public int curNoloadpower;
    public int curPower;
    public int curCurr;
    public int curVol;
}
