/*
 * Handles the signed-in user's login and logout through one shared instance. handleLoginUri reads
 * the login result from a callback URI. On a login it clears web cookies and storage, replaces the
 * stored person row and passes the decoded user to UserController. registerPushAlias and doImLogin
 * then link that user to push tags, a push alias and the chat account. checkToken, loadPersonInfo,
 * fetchSchoolList and verifyPassword post form requests and report through
 * ResultCallback.onResult, in most branches passing 0 for success and 1 for failure as the second
 * argument. tagFlags holds one-shot switches, and logout undoes the login state across caches,
 * preferences, push and chat.
 */
package brameza.commerce.login;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebStorage;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.brameza.xuepay.db.DatabaseHelper;
import com.brameza.xuepay.util.CacheHelper;
import com.brameza.xuepay.util.CacheHelperImpl;
import com.brameza.xuepay.util.fingerprint.FingerprintPrefs;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.log.AppLogger;
import brameza.commerce.api.ApiConfig;
import brameza.commerce.application.AppLifecycleTracker;
import brameza.commerce.application.XuePayApplication;
import brameza.commerce.domian.LocalGestureStore;
import brameza.commerce.model.SchoolProfileModel;
import brameza.commerce.model.SelectSchoolListInfo;
import brameza.commerce.model.UserIMInfo;
import brameza.commerce.model.UserMe;
import brameza.commerce.network.RequestSender;
import brameza.commerce.network.ResponseHandler;
import brameza.commerce.utils.CodecUtils;
import brameza.commerce.utils.LogUtils2;
import brameza.commerce.utils.PrefsUtils;
import brameza.commerce.utils.RequestParamUtils;
import brameza.commerce.utils.StringUtils;

/**
 * 用户登录及登出相关处理
 */
public class LoginController {
    /**
     * Created when the class loads, so getInstance never returns null and every caller shares the
     * tag flags and IM state below.
     */
    private static LoginController instance = new LoginController();
    /**
     * Backing cache that logout wipes as a whole.
     */
    private final CacheHelper storage = new CacheHelperImpl(XuePayApplication.getContext());

    /**
     * Set only by the success callback in loginChatServer and reset by logout.
     */
    private boolean imLoggedIn = false;

    /**
     * Maps each tag key to "1" when its flag may still be consumed and to "0" otherwise; only
     * consumeTagFlag turns a "1" back into "0".
     */
    private HashMap<String, String> tagFlags;

    /**
     * Starts keys "0" to "4" disabled, so consumeTagFlag returns false for each of them until
     * enableAllTags or enableTag runs.
     */
    private LoginController() {
        tagFlags = new HashMap<String, String>();
        tagFlags.put("0", "0");
        tagFlags.put("1", "0");
        tagFlags.put("2", "0");
        tagFlags.put("3", "0");
        tagFlags.put("4", "0");
    }

    public static LoginController getInstance() {
        return instance;
    }

    /**
     * Removes all WebView cookies and web storage so a later web login does not reuse the previous
     * session.
     */
    private void clearWebSession(Context context) {
        LogUtils2.log("WebLoginActivity-OnCreate-onLoginSuccessClearCatchAndCookie");
        // On releases before Lollipop the cookie changes are written out through
        // CookieSyncManager.sync, which needs createInstance to have run first; on Lollipop and
        // later flush does this instead.
        CookieSyncManager.createInstance(context.getApplicationContext());
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 移除所有的 cookies
            cookieManager.removeSessionCookies(null);
            cookieManager.removeAllCookie();
            cookieManager.flush();
        } else {
            cookieManager.removeSessionCookies(null);
            cookieManager.removeAllCookie();
            CookieSyncManager.getInstance().sync();
        }
        // Clears data kept through the JavaScript storage APIs for all origins, separately from
        // cookies.
        WebStorage.getInstance().deleteAllData();

    }

    /**
     * 登录和取消回调
     * @param uri   网址
     * @return 0:登录     1：取消     2：user解码异常       3：人员信息为空
     */
    public int handleLoginUri(String uri) {
        LogUtils2.log("LoginController-onLoggedIn:uri= " + uri);
        // The cancel marker is tested first, so a URI that holds both markers counts as a cancel.
        if (uri.contains("brameza2m/login_cancled")) {
            LogUtils2.log("LoginController-onLoggedIn:CommonDef.CancelSchema!");
            return 1;
        }
        else if (uri.contains("brameza2m?json=")) {
            LogUtils2.log("LoginController-onLoggedIn:CommonDef.LoginSchema!");
            // The logged-in flag and the session clearing happen before decoding, so they stay in
            // effect even when the method later returns 2 or 3.
            PrefsUtils.put("userloggedin", 1);
            clearWebSession(XuePayApplication.getContext());
            AccessControl.clear();
            // 初始化PushTags
            enableAllTags();
            // getQueryParameter already decodes the value once and URLDecoder decodes it again, so
            // a parameter holding %257B comes out as %7B here and as { after the next step.
            Uri temUri = Uri.parse(uri);
            String userInfo = temUri.getQueryParameter("json");
            String decodeUserInfo = "";
            UserMe temUserMe;
            try {
                // UTF-8 is a charset every Java platform must support, so this catch is where a
                // return of 2 would come from.
                decodeUserInfo = URLDecoder.decode(userInfo, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                LogUtils2.log("LoginController-onLoggedIn:CommonDef.LoginSchema:return 2");
                return 2;
            }
            try {
                if (StringUtils.isEmpty(decodeUserInfo)) {
                    LogUtils2.log("LoginController-onLoggedIn:CommonDef.LoginSchema:return 3");
                    return 3;
                }
                // The JSON is parsed before the delete below, so a malformed payload returns 3 and
                // leaves the stored person row in place.
                JSONObject jsonObject = new JSONObject(decodeUserInfo);

                LogUtils2.log("LoginController-onLoggedIn:CommonDef.LoginSchema:删除个人信息");
                SQLiteDatabase db = new DatabaseHelper(XuePayApplication.getContext()).getWritableDatabase();
                db.execSQL("delete from t_person");
                temUserMe = new UserMe(jsonObject);
                LogUtils2.log("LoginController-onLoggedIn:userMe= "+temUserMe);
                LogUtils2.log("LoginController-onLoggedIn:Use.load= "+UserMe.load());
                // Push registration runs only when the decoded user has a non-empty sno.
                if(temUserMe!=null &&!StringUtils.isEmpty(temUserMe.getUserSno())) {

                    registerPushAlias(temUserMe);
                }
                // The decoded user is passed to UserController even when it has no sno.
                UserController.getInstance().onUserInfoGet(temUserMe);

                LogUtils2.log("LoginController-onLoggedIn:=  UserController.getInst().onUserInfoGet(temUserMe) OVER!!!!!!!");
            } catch (JSONException e) {
                return 3;
            }
        }
        Log.e("LoginController", "new_logged_in==============");
        // Reached on every path except cancel and the early returns, including URIs that match
        // neither marker; logout sets this back to false.
        PrefsUtils.put("new_logged_in", true);
        return 0;
    }
    /**
     * 注册极光推送Alias集合
     *
     * @param tmpUserMe 用户个人信息实体
     */
    public void registerPushAlias(UserMe tmpUserMe) {
        // The alias is a fixed prefix joined to the user sno and is encrypted further down before
        // it is sent.
        String strAlias = "9910434_" + tmpUserMe.getUserSno();
        tmpUserMe.getUserSno();
        AppLogger.warn("极光推送Alias------>%s", strAlias);
        Set<String> strSet = new HashSet<>();
        String strSchoolId = "";
        try {
            // An empty configured id falls back to the fixed default. If reading the config
            // throws, strSchoolId stays empty and every tag below starts with a bare underscore.
            strSchoolId = SchoolProfileModel.getSchoolConfig().getSchoolId();
            if (TextUtils.isEmpty(strSchoolId)) {
                strSchoolId = "9910434";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The tags are the school id alone plus the school id joined to each user field. For
        // example, school 123 and sno 2019 give "123" and "123_2019". A null field gives a tag
        // ending in "_null", and the set drops any duplicates.
        strSet.add(strSchoolId.trim());
        strSet.add((strSchoolId + "_" + tmpUserMe.getUserSno()).trim());
        strSet.add((strSchoolId + "_" + tmpUserMe.getUserName()).trim());
        strSet.add((strSchoolId + "_" + tmpUserMe.getDepartmentCode()).trim());
        strSet.add((strSchoolId + "_" + tmpUserMe.getDepartmentName()).trim());
        strSet.add((strSchoolId + "_" + tmpUserMe.getClasscode()).trim());
        strSet.add((strSchoolId + "_" + tmpUserMe.getClassname()).trim());
        strSet.add((strSchoolId + "_" + tmpUserMe.getHostelName()).trim());
        strSet.add((strSchoolId + "_" + tmpUserMe.getIdno()).trim());
        strSet.add((strSchoolId + "_" + tmpUserMe.getAccount()).trim());

        try {
            // In the encrypted alias each "+" becomes "*" and each "/" becomes "|", so an output
            // such as "ab+c/d" is sent as "ab*c|d".
            String tagAlias = CodecUtils.encrypt("KEY_HERE", strAlias)
                    .trim()
                    .replace("+", "*")
                    .replace("/", "|");
            // Tags are sent with sequence 0 before the alias, and the alias result arrives in
            // tagAliasCallback. Any exception from encryption or from either call is only printed
            // and never reaches the caller.
            JPushInterface.setTags(XuePayApplication.getContext(), 0, strSet);
            JPushInterface.setAlias(XuePayApplication.getContext(), tagAlias, tagAliasCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 登录IM服务器和云信服务器
     *
     * @param userMe 用户个人信息实体
     */
    void doImLogin(final UserMe userMe) {
        // ProfileController's schoolProfile must already be set, because its school id is read
        // directly here; the IM password is sent empty.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("user_school_id", ProfileController.getInstance().schoolProfile.getSchoolId());
        hashMap.put("user_impassword", "");
        hashMap.put("user_sno", userMe.getUserSno());

        HashMap<String, String> map = RequestParamUtils.buildParams(hashMap);
        RequestSender.postForm(Request.Method.POST, ApiConfig.getApiUrl(1), map, new ResponseHandler() {
            @Override
            public void onSuccess(JSONObject json) {
                // A response without retcode is dropped without logging.
                if (json == null || !json.has("retcode")) {
                    return;
                }
                AppLogger.info("doIMLogin json:%s",json.toString());
                try {
                    String retcode = json.getString("retcode");
                    // Only retcode "0" with a data object is acted on; any code other than "0" or
                    // "-1" is dropped without a log.
                    if (retcode.equals("0")) {
                        if (json.has("data")) {// 登录成功

                            // The tracker binding and the second push registration run only when
                            // saveImInfo returns true. Both read the user back from UserController
                            // instead of using the userMe argument.
                            if(UserController.getInstance().saveImInfo(json.getJSONObject("data"))){

                                String userSno = UserController.getInstance().getUserMe().getUserSno();
                                AppLifecycleTracker.bindUser(AppLifecycleTracker.getInstance(),userSno);
                                registerPushAlias(UserController.getInstance().userMe);
                            }


                        }
                    } else if (retcode.equals("-1")) { // 失败
                        AppLogger.info("LoginController:%s","请求出错");
                    }
                } catch (JSONException e) {
                    AppLogger.warn("doIMLogin failed : %s", e.getMessage());
                }
            }

            @Override
            public void onError(VolleyError error) {
                AppLogger.warn("doIMLogin failed : %s", error.getMessage());
            }
        });

    }

    /**
     * 登录聊天服务器
     *
     * @param userIMInfo 用户IM信息实体
     */
    @SuppressWarnings("deprecation")
    private void loginChatServer(UserIMInfo userIMInfo){
        // 调用sdk登陆方法登陆聊天服务器
        EMClient.getInstance().login(userIMInfo.strIMId, userIMInfo.strIMPwd, new EMCallBack() {

            @Override
            public void onSuccess() {
                // 登陆成功，加载群组和会话
                EMClient.getInstance().groupManager().loadAllGroups();
                // Groups and conversations are loaded before the flag is set, so once imLoggedIn
                // is true the local chat data is in memory.
                EMClient.getInstance().chatManager().loadAllConversations();
                Log.i("loginHuanXin", "登录聊天服务器成功！");
                imLoggedIn = true;
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            // A failed login is not reported and leaves imLoggedIn unchanged.
            @Override
            public void onError(int code, String message) {

            }
        });
    }

    /**
     * 验证存储在本地的Token，判定Token是否过期
     *
     * @param callback 判定结果回调
     */
    public void checkToken(final ResultCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        String ticket = UserController.getInstance().getToken2();
        // A stored token of "0" counts as no token: the callback gets failure (1) at once and no
        // request is made.
        if (ticket.equals("0")) {
            callback.onResult(0, 1, null);
            return;
        }
        // The request sends the token held by the stored UserMe, not the value tested above.
        map.put("token", UserMe.load().getToken());
        RequestSender.postForm(Request.Method.POST, ApiConfig.getSchoolApiUrl(30), map, new ResponseHandler() {
            @Override
            public void onSuccess(JSONObject json) {
                // Outcome: 0 when IsSucceed is true, 2 when it is false, and 1 for a missing
                // field, a parse error or a network error; the first argument is always 0.
                if (json == null || !json.has("IsSucceed")) {
                    callback.onResult(0, 1,
                            "checkToken failed");
                    return;
                }
                try {
                    boolean succeeded = json.getBoolean("IsSucceed");
                    if (succeeded) {
                        callback.onResult(0,
                                0, null);
                    } else {
                        callback.onResult(0,
                                2,
                                "token expired");
                    }
                } catch (JSONException e) {
                    callback.onResult(0, 1,
                            "checkToken failed : " + e.getMessage());
                }
            }

            @Override
            public void onError(VolleyError error) {
                callback.onResult(0, 1,
                        "checkToken failed : " + error.getMessage());
            }
        });
    }

    /**
     * 更新本地存储的用户个人信息
     *
     * @param token    存储在本地的token
     * @param callback 判定结果回调
     */
    public void loadPersonInfo(final String token, final ResultCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("token", token);
        // Uses the same endpoint as checkToken but reads the Obj payload to store a person row.
        RequestSender.postForm(Request.Method.POST, ApiConfig.getSchoolApiUrl(30), map, new ResponseHandler() {
            @Override
            public void onSuccess(JSONObject json) {
                if (json == null || !json.has("IsSucceed")) {
                    callback.onResult(0, 1,
                            "checkToken failed");
                    return;
                }
                if (json != null) {
                    JSONObject objjson = json.optJSONObject("Obj");
                    if (objjson != null) {
                        // optString returns an empty string for an absent key, so missing fields
                        // are stored as empty values instead of failing.
                        String strSno = objjson.optString("SNO");
                        String strPhone = objjson.optString("TEL");
                        String strDeptName = objjson.optString("BMMC");
                        String strDeptCode = objjson.optString("DEPTCODE");
                        // The SEX field is written to the gender column.
                        String strRoleAll = objjson.optString("SEX");
                        String strAccount = objjson.optString("ACCOUNT");

                        SQLiteDatabase db = new DatabaseHelper(XuePayApplication.getContext()).getWritableDatabase();
                        ContentValues value = new ContentValues();
                        value.put("user_sno", strSno);
                        value.put("user_phoneNumber", strPhone);
                        value.put("department_name", strDeptName);
                        value.put("department_code", strDeptCode);
                        value.put("gender", strRoleAll);
                        // The token passed in is kept in the sourcetype column.
                        value.put("sourcetype", token);
                        value.put("user_account", strAccount);
                        value.put("SNO", strSno);
                        // This inserts without deleting older rows; t_person is emptied in
                        // handleLoginUri.
                        db.insert("t_person", null, value);
                        callback.onResult(0, 0, null);
                        return;
                    }
                }
                // Reached when Obj is missing or is not a JSON object.
                callback.onResult(0, 1, "checkToken failed");
            }

            @Override
            public void onError(VolleyError error) {
                callback.onResult(0, 1,
                        "checkToken failed : " + error.getMessage());
            }
        });
    }

    /**
     * 清除本地相关缓存信息
     */
    public void logout() {
        // Push alias and tags are removed only when a user sno is present. The user is read here,
        // before clearUser runs below.
        if (!StringUtils.isEmpty(UserController.getInstance().getUserMe().getUserSno())) {
            JPushInterface.deleteAlias(XuePayApplication.getContext(), 0);
            JPushInterface.cleanTags(XuePayApplication.getContext(), 0);
        }
        imLoggedIn = false;
        // Tag flags go back to enabled on logout, the same as on login.
        enableAllTags();
        storage.clear();

        PrefsUtils.remove("loadBarCodeFKM");
        PrefsUtils.remove("hasshowNotice");
        UserController.getInstance().clearUser();
        MessageRepository.getInstance().clear();
        PayCodeManager.getInstance().resetCache();

        PrefsUtils.put("gesture_status", false);

        // The fingerprint and gesture entries are removed under the fixed school key and the sno
        // that UserMe.load returns at this point, after clearUser has run.
        String strSno = UserMe.load().getUserSno();
        FingerprintPrefs prefs = new FingerprintPrefs(XuePayApplication.getContext());
        prefs.disable("9910434", strSno);
        new LocalGestureStore(XuePayApplication.getContext()).remove("9910434", strSno);
        sortConversations();
        // The chat logout runs asynchronously and its result is only logged; the flags below are
        // cleared without waiting for it.
        EMClient.getInstance().logout(true, new EMCallBack() {
            @Override
            public void onSuccess() {
                Log.i("LoginController", "退出聊天服务器成功！");
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, String message) {
                Log.i("LoginController", "退出聊天服务器失败！");
            }
        });
        // Clears the user id attached to crash reports.
        CrashReport.setUserId("");
        PrefsUtils.put("new_logged_in", false);
        PrefsUtils.remove("userloggedin");
        Log.e("LoginController", "new_logged_out==============");
    }

    /**
     * 获取学校列表
     */
    public void fetchSchoolList(final ResultCallback callback){

        HashMap<String, String> hashMap = new HashMap<>();

        HashMap<String, String> map = RequestParamUtils.buildParams(hashMap);
        Log.e("TAG",ApiConfig.getApiUrl(62));

        RequestSender.postForm(Request.Method.POST, ApiConfig.getApiUrl(62), map, new ResponseHandler() {
            @Override
            public void onSuccess(JSONObject json) {
                // A null response reports failure (1) with a text message instead of a list.
                if (json == null) {
                    callback.onResult(0, 1, "request error");
                    return;
                }
                List<SelectSchoolListInfo> mList = new ArrayList<>();
                JSONArray jsonArray;

                try {
                    // A missing or malformed data array is only printed. The callback still gets 0
                    // with the schools parsed before the error, which can be an empty list.
                    jsonArray = json.getJSONArray("data");
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            mList.add(new SelectSchoolListInfo(jsonObject));

                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onResult(0, 0, mList);



            }

            @Override
            public void onError(VolleyError error) {
                // Network errors report 1 with a text message, so the third argument is a String
                // here and a List on success.
                callback.onResult(0, 1,
                        "网络异常");
            }
        });
    }

    /**
     * 收集有消息的会话及其最后消息时间
     */
    private static void sortConversations() {
        // The loop locks the map returned by the chat manager, so other code that locks the same
        // map cannot change it during iteration.
        Map<String, EMConversation> convs = EMClient.getInstance().chatManager().getAllConversations();
        List<Pair<Long, EMConversation>> sortList = new ArrayList<Pair<Long, EMConversation>>();
        synchronized (convs) {
            for (EMConversation conversation : convs.values()) {
                // Only conversations with at least one loaded message are paired with the time of
                // their last message.
                if (conversation.getAllMessages().size() != 0) {
                    sortList.add(new Pair<Long, EMConversation>(conversation.getLastMessage().getMsgTime(), conversation));
                }
            }
        }
        for (Pair<Long, EMConversation> sortItem : sortList) {
            EMConversation emConversation = sortItem.second;
        }

    }

    /**
     * 允许接收所有推送Tag
     */
    public void enableAllTags() {
        tagFlags.put("0", "1");
        tagFlags.put("1", "1");
        tagFlags.put("2", "1");
        tagFlags.put("3", "1");
        tagFlags.put("4", "1");
    }

    /**
     * 允许接收指定推送Tag
     */
    public void enableTag(String tag) {
        // Adds the key if it is new, which lets consumeTagFlag handle tags beyond "0" to "4".
        tagFlags.put(tag, "1");
    }

    /**
     * 消费指定推送Tag
     */
    public boolean consumeTagFlag(String tag) {
        // Returns true once per enable: a "1" key is switched to "0", so a second call returns
        // false until the tag is enabled again. The tag must already be a key in the map.
        if (tagFlags.get(tag).equals("1")) {
            tagFlags.put(tag, "0");
            return true;
        }
        return false;
    }


    /**
     * 校验当前用户的密码
     */
    public void verifyPassword(String password, final ResultCallback callback) {
        String enpassword = "";
        try {
            // If encryption throws, the trace is printed and passwd is sent as an empty string.
            enpassword = CodecUtils.encrypt("KEY_HERE", password);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Map<String, String> map = new HashMap<>();
        map.put("sno", UserController.getInstance().getUserMe().getUserSno());
        map.put("passwd", enpassword);

        // cometicket carries the same token value that checkToken tests for "0".
        map.put("cometicket", UserController.getInstance().getToken2());

        RequestSender.postForm(Request.Method.POST, ApiConfig.getSchoolApiUrl(33), map, new ResponseHandler() {
            @Override
            public void onSuccess(JSONObject json) {
                try {
                    Log.e("验证密码结果", "json=" + json);
                    // Both outcomes report 0, and callers tell them apart by the third argument,
                    // "succeed" or "false". A parse error produces no callback.
                    if (json.getBoolean("IsSucceed")) {
                        callback.onResult(0, 0, "succeed");
                    } else {
                        callback.onResult(0, 0, "false");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                // On a network error the VolleyError itself is passed as the third argument.
                callback.onResult(0, 1, error);
            }
        });
    }

    /**
     * Receives the result of setAlias. Codes 0 and 6002 take no action, and any other code only
     * builds a message text.
     */
    private final TagAliasCallback tagAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {

            switch (code) {
                case 0:
                    break;
                case 6002:
                    break;
                default:
                    String logs = "极光推送设置失败，Failed with errorCode = " + code;

            }
        }
    };

}
