/*
 * Maps a school id to an app id string, and any unlisted id falls back to the same value as
 * "9910001".
 */
package brameza.commerce.model;

public class WxConfig {
    public static String getWxAppIdBySchoolId(String schoolId) {
        String appid;
        // Switching on a null String throws NullPointerException, so schoolId must not be null.
        switch (schoolId) {
            case "9910001":
                appid = "YOUR_WX_APP_ID";
                break;
            case "9910060":
                appid = "YOUR_WX_APP_ID_9910060";
                break;
            default:
                appid = "YOUR_WX_APP_ID";
                break;
        }
        return appid;
    }
}
