/*
 * Declares seven callbacks for device events. Every method takes responderControl as its first
 * parameter, and the interface itself fixes no meaning for the remaining parameters.
 */
package app.device.protocol;

public interface DeviceCallback {
  void caijishujuOnback(boolean responderControl, String strid, int I, int V, int w, String J, int wh, String data, String j, String t, String u);

  void chaxueNewshebeiOnback(boolean responderControl, int mService, int cToken, int id, int S, byte[] p1, byte[] p2, int wh, int power, int v, int point, String connectKey);

  void fanhuicunchuOnback(boolean responderControl);

  void jieshufeilvOnback(boolean responderControl, int rate);

  void xiafafeilvOnback(boolean responderControl);

  void startDeal(boolean responderControl);

  void stopDeal(boolean responderControl);
}
