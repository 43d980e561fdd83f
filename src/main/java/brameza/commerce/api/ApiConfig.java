/*
 * Builds every server address the app calls from one singleton created when the class loads. The
 * constructor fills a table from integer api ids to relative paths and sets the base address.
 * Static getters then join a base (main server, school H5 server, LAN pay server or auth service)
 * with one of those paths. Each getter first runs hostPinned: on the first call that finds a
 * BASE_URL preference, it points every base at that host and clears overridable, and from then on
 * the setters fed by school configuration return without changing anything. Websocket, operator
 * and pay addresses fall back through school config, stored values and the LAN address.
 */
package brameza.commerce.api;

import android.util.Log;
import android.util.SparseArray;

import org.json.JSONException;

import brameza.commerce.model.SchoolProfileModel;
import brameza.commerce.utils.PrefsUtils;
import brameza.commerce.utils.StringUtils;

/**
 * 接口配置
 */
public class ApiConfig {
    /**
     * Created when the class loads, so the endpoint table and base address exist before any static
     * getter runs.
     */
    private static ApiConfig instance = new ApiConfig();
    /**
     * Stays true until hostPinned applies a BASE_URL preference and is never set back afterwards,
     * so a pinned host lasts for the life of the process.
     */
    private boolean overridable = true;
    private static boolean isDebug = false;
    public static boolean debugEnabled;
    private static boolean useLocalServer = false;
    private String baseUrl = "http://203.0.113.10:80/xzxin_server/";
    private String prefix = "";
    private String schoolUrl = "http://172.16.24.142:8898/";
    private String lanUrl = "http://172.16.20.32:9001/";
    /**
     * operatorPath and payPath may hold a full http address, which is used as it is, or a path
     * that is appended to lanUrl.
     */
    private String operatorPath = "PhoneOperation/MobileOperator";
    private String payPath = "PhonePay/MobilePayCommon";
    private final String authUrl = "https://v2-auth-api.visioncloudapi.com";
    private String websocketUrl = "";

    /**
     * Keys are the api ids passed to getApiUrl, getSchoolApiUrl, getAuthApiUrl and getEndpoint;
     * ids must be among those put in the constructor, because SparseArray.get returns null for any
     * other key.
     */
    private SparseArray<String> endpoints;

    public static final String[] allowedCodes = {
            "9910070", "9910080",
            "7710447",
            "9910061", "9910073", "9910859",
            "99123484",
            "9914353",
            "9910063",
            "9914087",
            "9910335",
            "9912719",
            "9910063",
            "9910792",
            "9912719",
            "9910072",
            "9910060",
            "9910057",
            "9910071",
            "9911904",
            "9912732",
            "9912105",
            "9910422",
            "9910059"
    };
    public static final String[] restrictedCodes = {
            "9910061",
            "9999998",
    };

    private ApiConfig() {
        // 接口编号 -> 接口路径
        endpoints = new SparseArray<>();
        endpoints.put(101, "NoBase/GetPayUrls");
        endpoints.put(0, "sys_user/register.do");
        endpoints.put(1, "sys_user/isIMUser.do");
        endpoints.put(2, "sys_config/findSysVersion.do");
        endpoints.put(3, "sys_config/findschoolconfig.do");
        endpoints.put(4, "sys_config/findallpageconfig.do");
        endpoints.put(5, "sys_config/findmyactions.do");
        endpoints.put(6, "sys_config/addmyaction.do");
        endpoints.put(7, "sys_config/removemyaction.do");
        endpoints.put(60, "sys_config/findmenuconfig.do");
        endpoints.put(8, "sys_user/qry_registered_user_List.do");
        endpoints.put(9, "sys_user/Authentication.do");
        endpoints.put(10, "user/user_authentication.do");
        endpoints.put(11, "user/UserDeleteFriend.do");
        endpoints.put(12, "sys_user/Authentication.do");
        endpoints.put(13, "user/queryByUser_code.do");
        endpoints.put(14, "user/query_applicants.do");
        endpoints.put(23, "UserGroup/getUserByUid.do");
        // Id 15 maps to an empty path, so getApiUrl(15) returns the base address alone.
        endpoints.put(15, "");
        endpoints.put(26, "UserGroup/getUserByCode.do");

        endpoints.put(16, "brameza.mobile.getpaylist");
        endpoints.put(18, "Order/GetQrcodeOrder");
        endpoints.put(19, "NoBase/GetAccountListBySno");
        endpoints.put(20, "NoBase/GetBelieveInfoBySno");
        endpoints.put(21, "T_Json/GetMessageByPage");
        endpoints.put(22, "brameza.pay.getbarcode");
        endpoints.put(25, "NoBase/GetAppIntefaceProgramList");
        endpoints.put(24, "NoBase/TPGetAppList");
        endpoints.put(28, "Believe/GetDecryptBelieveInfo");
        endpoints.put(27, "NoBase/GetPhotoBySno");
        endpoints.put(29, "sys_user/update_img.do");
        endpoints.put(50, "sys_user/isBindingorOpen.do");
        endpoints.put(30, "NoBase/GetInfoByToken");
        endpoints.put(31, "brameza.mobile.getpaylistbarcode");
        endpoints.put(32, "app_update_service/app_update_list.do");
        endpoints.put(61, "NoBase/GetSoftAuthNew");
        endpoints.put(62, "school_info/generalSchool.do");
        endpoints.put(63, "NoBase/GetCardStatusByAccount");
        endpoints.put(64, "QrCode/ComeQrCode");

        endpoints.put(73, "/resource/image/file");
        endpoints.put(74, "/ocr/idcard/stateless");
        endpoints.put(75, "/identity/liveness_image_verification");

        endpoints.put(70, "/user_identity/isVerified.do");
        endpoints.put(71, "user_identity/registerUserIdentity.do");
        endpoints.put(72, "/common/UpAuthenticationFlag");

        endpoints.put(80, "NoBase/GetInfoByToken"); // 与30相同
        endpoints.put(33, "/nobase/CheckQueryPasswd"); // 校验查询密码
        endpoints.put(81, "/UpFile/GetListByPid");

        endpoints.put(90, "NoBase/GetAppVesion");
        endpoints.put(91, "nobase/GetBelieveCode");
        endpoints.put(92, "Sso/GetTsmNewsList");
        endpoints.put(93, "page/GetBelieveInfo");

        endpoints.put(100, "/Move/GetCardExpdate");

        // Replaces the baseUrl given in the field declaration before any getter can read it.
        initBaseUrl();
    }

    private void initBaseUrl() {
        if (isDebug) {
            baseUrl = "http://www.payserver.example/xzxin_server/";
        } else {
            baseUrl = "http://www.payserver.example/xzxin_server/";
        }
    }

    // 设置项 BASE_URL (如 http://127.0.0.1:8898/) 把所有服务器地址指向这台机器: 基础接口取其下的
    // xzxin_server/, 学校(H5)、内网支付、websocket 地址都取自该主机 (设置项 BASE_WSS 另给 websocket 地址),
    // 之后不再被学校配置覆盖
    private static boolean hostPinned() {
        String host = PrefsUtils.getString("BASE_URL");
        // Example: a value x without a trailing slash becomes x/, so baseUrl becomes
        // x/xzxin_server/ and both schoolUrl and lanUrl become x/. This block runs only while
        // overridable is true, so later edits to the preference are ignored.
        if (instance.overridable && !StringUtils.isEmpty(host)) {
            host = host.endsWith("/") ? host : host + "/";
            instance.baseUrl = host + "xzxin_server/";
            instance.schoolUrl = instance.lanUrl = host;
            if (!StringUtils.isEmpty(PrefsUtils.getString("BASE_WSS")))
                instance.websocketUrl = PrefsUtils.getString("BASE_WSS");
            instance.overridable = false;
        }
        // Returns true whenever a host has been pinned, by this call or an earlier one; the
        // setters use it to decide whether to skip an override.
        return !instance.overridable;
    }

    public static String getApiUrl(int api) {
        hostPinned();
        // The path is appended directly to baseUrl, which ends with a slash.
        return instance.baseUrl + instance.endpoints.get(api);
    }

    public static String getBaseUrl() {
        hostPinned();
        return instance.baseUrl;
    }

    public static String getSchoolApiUrl(int api) {
        hostPinned();
        // The school config's H5 address is applied again on each call through setSchoolUrl, which
        // adds a trailing slash and does nothing once a host is pinned. On a JSONException the
        // last stored schoolUrl is used.
        try {
            String url = SchoolProfileModel.getSchoolConfig().getH5Url();
            if (!StringUtils.isEmpty(url))
                setSchoolUrl(url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return instance.schoolUrl + instance.endpoints.get(api);
    }

    public static String getSchoolUrl() {
        hostPinned();
        // useLocalServer is false as declared, so the stored schoolUrl is returned.
        return (useLocalServer) ? "http://172.16.24.142:8898/" : instance.schoolUrl;
    }

    public static String getLanUrl() {
        hostPinned();
        return instance.lanUrl;
    }

    public static String getAuthApiUrl(int api) {
        // When pinned, the result is schoolUrl plus "auth" plus the path: x/ with id 74 gives
        // x/auth/ocr/idcard/stateless. Otherwise the fixed auth service address, which has no
        // trailing slash, is joined with paths that start with a slash.
        return (hostPinned() ? instance.schoolUrl + "auth" : instance.authUrl) + instance.endpoints.get(api);
    }

    public static String getPayUrl() {
        // Returns the PAY_RRL preference when it is set; otherwise it returns operatorPath alone,
        // not a full address.
        String payUrl = PrefsUtils.getString("PAY_RRL");
        if (StringUtils.isEmpty(payUrl)) {
            return instance.operatorPath;
        } else {
            Log.e("ApiConfig", "payUrl1111111111111");
            return payUrl;
        }
    }

    public static String getOperatorUrl() {
        hostPinned();
        if ("9910422".equals("9910434")) {// 按学校代码区分
            return getPayUrl() + instance.operatorPath;
        } else {
            // Example: operatorPath PhoneOperation/MobileOperator with lanUrl x/ gives
            // x/PhoneOperation/MobileOperator, while a value that already starts with http is
            // returned unchanged.
            return instance.operatorPath.startsWith("http")
                   ? instance.operatorPath
                   : instance.lanUrl + instance.operatorPath;
        }

    }

    public static String getPayServiceUrl() {
        hostPinned();
        if ("9910422".equals("9910434")) {// 按学校代码区分
            return getPayUrl() + instance.payPath;
        } else {

            // Same rule as getOperatorUrl: a value starting with http is absolute, and anything
            // else is resolved against lanUrl.
            return instance.payPath.startsWith("http")
                   ? instance.payPath
                   : instance.lanUrl + instance.payPath;
        }

    }

    public static void setSchoolUrl(String schoolUrl) {
        // Every setter returns early once a host is pinned, so school configuration cannot replace
        // the BASE_URL addresses; the check itself pins the host if BASE_URL is set.
        if (hostPinned())
            return;
        instance.schoolUrl = schoolUrl;
        // The trailing slash lets endpoint paths without a leading slash be appended directly.
        if (!instance.schoolUrl.endsWith("/"))
            instance.schoolUrl += "/";
    }

    public static void setLanUrl(String lanUrl) {
        if (hostPinned())
            return;
        instance.lanUrl = lanUrl;
        if (!instance.lanUrl.endsWith("/"))
            instance.lanUrl += "/";
    }

    public static void setOperatorPath(String path) {
        if (hostPinned())
            return;
        instance.operatorPath = path;
    }

    public static void setPayPath(String path) {
        if (hostPinned())
            return;
        instance.payPath = path;
    }

    public static void setPrefix(String prefix) {
        if (hostPinned())
            return;
        instance.prefix = prefix;
    }

    public static void setWebsocketUrl(String url) {
        if (url == null || !url.startsWith("ws://") || hostPinned())
            return;
        instance.websocketUrl = url;
    }

    public static String getWebsocketUrl() {
        hostPinned();
        if ("9910434".equals("9910422")) {// 按学校代码区分
            String payWss = PrefsUtils.getString("PAY_WSS");
            if (StringUtils.isEmpty(payWss))// 如果PayWss为空
            {
                try {
                    String url = SchoolProfileModel.getSchoolConfig().getWebsocketUrl();
                    if (!StringUtils.isEmpty(url))
                        return url;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (instance.websocketUrl != null && !instance.websocketUrl.equals(""))
                    return instance.websocketUrl;
                if (instance.lanUrl != null) {
                    if ("9910434".equals("9910423")) {
                        return "wss://" + StringUtils.getHost(instance.lanUrl) + ":20087";
                    } else
                        return "ws://" + StringUtils.getHost(instance.lanUrl) + ":2016";
                } else {
                    return "";
                }
            } else {
                Log.e("ApiConfig", "wwwwsssssssss");

                return payWss;
            }

        } else {
            // Order of preference: the school config's websocket address while no host is pinned,
            // then the stored websocketUrl (set by setWebsocketUrl or BASE_WSS), then an address
            // built from lanUrl's host.
            try {
                String url = SchoolProfileModel.getSchoolConfig().getWebsocketUrl();
                if (instance.overridable && !StringUtils.isEmpty(url))
                    return url;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (instance.websocketUrl != null && !instance.websocketUrl.equals(""))
                return instance.websocketUrl;
            if (instance.lanUrl != null) {
                if ("9910434".equals("9910423")) {
                    return "wss://" + StringUtils.getHost(instance.lanUrl) + ":20087";
                } else
                    return "ws://" + StringUtils.getHost(instance.lanUrl) + ":2016";
            } else {
                return "";
            }
        }
    }

    public static String getEndpoint(int api) {
        // Returns the bare relative path, for callers that join it to a base of their own.
        return instance.endpoints.get(api);
    }

}
