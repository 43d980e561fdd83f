/*
 * Keeps the logged-in user for the whole app in an eagerly created singleton and runs the steps
 * that follow login. onUserInfoGet takes a fresh UserMe and stores its token. When the account
 * changes it clears cached identity, then either posts the profile to get the user id and code or
 * reuses the ones kept in preferences. Two asynchronous results, the user id (counted as 1) and
 * the downloaded avatar (counted as 2), are added into infoStatus. When the sum reaches 3 the
 * avatar file is uploaded, and the returned image URL and the identity are written to UserCache.
 * clearUser wipes both the persisted and the in-memory state.
 */
package brameza.commerce.login;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.brameza.xuepay.util.CacheHelper;
import com.brameza.xuepay.util.CacheHelperImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.log.AppLogger;
import brameza.commerce.R;
import brameza.commerce.application.XuePayApplication;
import brameza.commerce.api.ApiConfig;
import brameza.commerce.domian.UserCache;
import brameza.commerce.model.ChatUserBase;
import brameza.commerce.model.UserIMInfo;
import brameza.commerce.model.UserMe;
import brameza.commerce.model.UserVerifyCode;
import brameza.commerce.network.RequestSender;
import brameza.commerce.network.ResponseHandler;
import brameza.commerce.utils.AvatarImageUtils;
import brameza.commerce.utils.PrefsUtils;
import brameza.commerce.utils.RequestParamUtils;
import brameza.commerce.utils.StringUtils;
import brameza.commerce.utils.LogUtils2;
import brameza.commerce.utils.encrypt.CodecUtils;

public class UserController {
    /**
     * Created when the class loads, so the constructor's reads of persisted user data happen on
     * the first use of UserController.
     */
    static private UserController instance = new UserController();

    /**
     * Used only to load the localized error strings passed to callbacks.
     */
    Context context = XuePayApplication.getContext();
    public boolean enabled = false;

    /**
     * Starts as the persisted user. It is replaced in onUserInfoGet and reset to an empty user in
     * clearUser, never to null, so getToken2's "0" fallback applies only if UserMe.load returned
     * null.
     */
    UserMe userMe = null;
    UserIMInfo imInfo = null;
    /**
     * Server-assigned id and code, filled from preferences or from the profile post response. An
     * empty string means not known yet, and onUidGet does nothing while uid is empty.
     */
    String uid = "";
    String userCode = "";
    /**
     * Holds the last list fetched by loadUserVerifyCode. Only its first entry is persisted, so
     * after a restart the list holds that single saved code.
     */
    private List<UserVerifyCode> verifyCodes = new ArrayList<>();
    /**
     * Running sum of the ids reported to onInfoGet: infoUid adds 1 and infoAvatar adds 2, so 3
     * means both have arrived. It is reset to 0 at the start of each onUserInfoGet and in
     * clearUser.
     */
    private int infoStatus = 0;
    private int infoAvatar = 2;
    private int infoUid = 1;
    private  final CacheHelper tokenManager = new CacheHelperImpl(XuePayApplication.getContext());

    /**
     * BitmapFactory returns null when the bytes are not a decodable image.
     */
    private Bitmap decodeBitmap(byte[] bytesData) {
        return BitmapFactory.decodeByteArray(bytesData, 0, bytesData.length);
    }

    private UserController() {
        // Both loads read persisted data, so a previous session's user and first verify code are
        // available before any request.
        userMe = UserMe.load();
        verifyCodes.add(UserVerifyCode.load());
    }

    static public UserController getInstance() {
        return instance;
    }

    /**
     * 重新加载用户信息
     */
    void reloadUserInfo() {
        // Runs only when the in-memory user has a non-empty student number. Because the same
        // object is passed in, the account-switch branch in onUserInfoGet is skipped.
        if (!instance.userMe.getUserSno().equals("")) {
            instance.onUserInfoGet(instance.userMe);
        }
    }

    /**
     * Expects a non-null UserMe whose getUserSno() is non-null, since it is compared with equals.
     * The counter is reset so each call starts a new uid-plus-avatar cycle.
     */
    void onUserInfoGet(UserMe temUser) {
        LogUtils2.log("UserController-onUserInfoGet:local userMe is: " + userMe);
        LogUtils2.log("UserController-onUserInfoGet:Param UserMe is: " + temUser);
        LogUtils2.log("UserController-onUserInfoGet:UserMe.load= : " + UserMe.load());
        infoStatus = 0;

        // A different student number means another account. Its cached id, code, names, avatar URL
        // and pay codes are cleared so the previous account's data is not shown.
        if (!temUser.getUserSno().equals(userMe.getUserSno())) {
            //缓存中用户id与当前用户id不一样时 直接设置缓存为空
            LogUtils2.log("UserController-onUserInfoGet:清除上个账号缓存: temUser..userSno="+temUser.getUserSno()+" last user.sno="+userMe.getUserSno());
            UserCache.setUserId("");
            UserCache.setUserCode("");
            UserCache.setUserName("");
            UserCache.setNickName("");
            UserCache.setAvatarUrl("");
            PayCodeManager.getInstance().resetCache();
        }
        String token=temUser.getToken();
        LogUtils2.log("UserController-onUserInfoGet:temUser.getToken() is empty: " + TextUtils.isEmpty(token));
        LogUtils2.log("UserController-onUserInfoGet:load token is empty: " + TextUtils.isEmpty(UserMe.load().getToken()));

        // The token is handed to the cache helper on every call, even when it is unchanged or
        // empty.
        tokenManager.setToken(token);

        LogUtils2.log("UserController-onUserInfoGet:tokenManager.setToken(token) OVER!");

        // The id and code saved by an earlier profile post are read back here, so a user already
        // registered on the server can skip that post.
        uid = PrefsUtils.getString("uid");

        LogUtils2.log("UserController-onUserInfoGet:strUid: " + uid);

        userCode = PrefsUtils.getString("usercode");

        LogUtils2.log("UserController-onUserInfoGet:strUserCode: " + userCode);
        // Case one: no stored user, or a different or updated one. The new user is adopted, the
        // avatar download starts and the profile is posted, and both report to onInfoGet later.
        // Case two: the same user with no stored uid posts the profile only. Case three: the same
        // user with a uid goes straight to onUidGet. Cases two and three start no avatar download
        // in this call.
        if (userMe.getUserSno().equals("") || (!userMe.equals(temUser) || userMe.bNeedsUpdate(temUser))) {
            LogUtils2.log("UserController-onUserInfoGet:userMe.getUserSno().equals(\"\") || (!userMe.equals(temUser) || userMe.bNeedsUpdate(temUser))");
            userMe = temUser;
            loadAvatar(userMe.getUserSno());
            userProfileChanged();
        } else {
            LogUtils2.log("UserController-onUserInfoGet: else<userMe.getUserSno().equals(\"\") || (!userMe.equals(temUser) || userMe.bNeedsUpdate(temUser))>!");
            if (uid.equals("")) {
                LogUtils2.log("UserController-onUserInfoGet:strUid is null, will invoke userProfileChanged()");
                userProfileChanged();
            } else {
                LogUtils2.log("UserController-onUserInfoGet:strUid is not null, will invoke onUidGet()");
                onUidGet();
            }
        }
        LogUtils2.log("LoginController-onLoggedIn:will invoke userMe.save()");
        // Saved after the branch, so the new user is persisted while the avatar and profile
        // requests are still in flight.
        userMe.save();
        LogUtils2.log("LoginController-onLoggedIn:invoked userMe.save(), userMe.laod()=" + UserMe.load());
        LogUtils2.log("LoginController-onLoggedIn:invoked userMe.save(), userMe=" + userMe);

        // The verify-code result is ignored by this empty callback. loadUserVerifyCode still
        // refreshes the list and the saved first code itself.
        ProfileController.getInstance().loadAppList();
        LogUtils2.log("LoginController-onLoggedIn:will invoke loadUserVerifyCode()");
        loadUserVerifyCode(new ResultCallback() {
            @Override
            public void onResult(int requestCode, int result, Object obj) {
            }
        });
    }

    /**
     * Returns false and keeps the previous imInfo when json is null.
     */
    boolean saveImInfo(JSONObject json) {
        if (json != null) {
            imInfo = new UserIMInfo(json);
            imInfo.save();
            return true;
        } else {
            return false;
        }
    }



    private void onUidGet() {
        LogUtils2.log("UserController:onUidGet");
        // With an empty uid nothing happens: no IM login and no uid count until the server
        // supplies an id.
        if (uid.length() != 0) {
            LogUtils2.log("UserController:onUidGet<strUid.length() != 0>: "+uid);
            LoginController.getInstance().doImLogin(userMe);
            LogUtils2.log("UserController:onUidGet<strUid.length() != 0>: will invoke [this.onInfoGet(INFO_UID)]");

            // Adds 1 to infoStatus. After an avatar report (2) this completes the sum of 3 and
            // starts the upload.
            onInfoGet(infoUid);
        }
    }


    private void userProfileChanged() {
        LogUtils2.log("UserController-userProfileChanged");
        HashMap<String, String> temParams = new HashMap<>();
        temParams.put("user_sno", userMe.getUserSno());
        // UTF-8 is always supported by Java, so the catch is not expected to run. If it did, the
        // encoded fields after the failing one would be left out of the request.
        try {
            temParams.put("user_name", userMe.getUserName());
            temParams.put("user_nickname", URLEncoder.encode(userMe.getUserNickName(), "UTF-8"));
            temParams.put("univName", URLEncoder.encode(userMe.getUnivName(), "UTF-8"));
            temParams.put("department", URLEncoder.encode(userMe.getDepartmentCode(), "UTF-8"));
            temParams.put("hostelName", URLEncoder.encode(userMe.getHostelName(), "UTF-8"));
        } catch (UnsupportedEncodingException err) {
            err.printStackTrace();
        }
        temParams.put("user_phonenumber", userMe.getPhoneNumber());
        temParams.put("user_password", userMe.getUserPassword());
        temParams.put("grade", userMe.getGrade());
        temParams.put("user_school_id", ProfileController.getInstance().schoolProfile.getSchoolId());
        // The wallet fields are always sent empty.
        temParams.put("wallet_id", "");
        temParams.put("wallet_pass", "");
        temParams.put("gender", userMe.getGender());
        HashMap params = RequestParamUtils.buildParams(temParams);
        // Only the key set is logged, not the values.
        LogUtils2.log("UserController-userProfileChanged:params= " + params.keySet());

        RequestSender.postForm(Request.Method.POST, ApiConfig.getApiUrl(0), params, new ResponseHandler() {
            @Override
            public void onSuccess(JSONObject json) {
                LogUtils2.log("UserController-userProfileChanged:doPost:onSuccess= "+json);
                // A response without "retcode", with a retcode other than "0", or without "data"
                // is dropped silently. uid keeps its old value, onUidGet is not called, and the
                // upload step does not start in this cycle.
                if (json != null && json.has("retcode")) {

                    LogUtils2.log("UserController-userProfileChanged:doPost:onSuccess:json != null && json.has(\"retcode\")");

                    AppLogger.debug("LoginController json:%s", json.toString());
                    try {
                        String retCode = json.getString("retcode");
                        LogUtils2.log("UserController-userProfileChanged:doPost:onSuccess:retCode="+retCode);
                        if (retCode.equals("0")) {
                            LogUtils2.log("UserController-userProfileChanged:doPost:onSuccess:strTem.equals(\"0\")");
                            if (json.has("data")) {
                                LogUtils2.log("UserController-userProfileChanged:doPost:onSuccess:json.has(\"data\")");
                                JSONObject data = json.getJSONObject("data");
                                // getString throws when a key is missing. If "user_id" is present
                                // but "user_code" is not, the uid field is updated but neither
                                // value is saved to preferences.
                                uid = data.getString("user_id");
                                userCode=data.getString("user_code");
                                LogUtils2.log("UserController-userProfileChanged:doPost:onSuccess:strUid="+uid+" strUserCode="+userCode);
                                // Persisted so the next onUserInfoGet for this user can take the
                                // branch that skips the profile post.
                                PrefsUtils.putString("uid", uid);
                                PrefsUtils.putString("usercode",userCode);
                                LogUtils2.log("UserController-userProfileChanged:doPost:onSuccess:will invoke onUidGet()");
                                onUidGet();
                            }
                        }
                    } catch (JSONException err) {
                        LogUtils2.log("UserController-userProfileChanged:doPost:onSuccess:load user profile failed :"+err.getMessage());
                        AppLogger.error("load user profile failed : %s", err.getMessage());
                    }
                }
            }

            @Override
            public void onError(VolleyError err) {
                // Network errors are only logged. There is no retry and no uid count.
                LogUtils2.log("UserController-userProfileChanged:doPost:onError:"+err.getMessage());
                AppLogger.error("load user profile failed :%s ", err.getMessage());
            }
        });
    }

    /**
     * On a successful download the decoded data is written to the head image file and 2 is added
     * to infoStatus. On failure nothing is counted, so the upload step cannot run in this cycle.
     */
    public void loadAvatar(String sno) {
        getUserPhoto(sno, new ResultCallback() {
            @Override
            public void onResult(int requestCode, int result, Object obj) {
                if (result == 0) {
                    String src = (String) obj;
                    // obj is the raw "Obj" string from getUserPhoto and may be empty.
                    // saveHeadImage swallows its own errors, so the avatar is counted even if the
                    // write failed.
                    saveHeadImage(CodecUtils.decode(src));
                    onInfoGet(infoAvatar);
                }
            }
        });
    }


    /**
     * Callback contract: requestCode is always 0. Result 0 carries the photo string, and result 1
     * carries a localized error message. The token is sent under the key "accesstype".
     */
    public void getUserPhoto(String sno, final ResultCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("sno", sno);
        params.put("accesstype", userMe.getToken());
        Log.e("UserController", ApiConfig.getSchoolApiUrl(27) + "下载头像params=" + params.keySet());
        LogUtils2.log("UserController-getUserPhoto:parmas= "+params.keySet());

        RequestSender.postForm(Request.Method.POST, ApiConfig.getSchoolApiUrl(27), params, new ResponseHandler() {
            @Override
            public void onSuccess(JSONObject json) {
                Log.e("UserController", "下载头像josn=" + json);

                LogUtils2.log("UserController-getUserPhoto:doPost<success>:json= "+json);
                if (json != null) {
                    try {
                        // A missing "IsSucceed" key throws and is reported as a failure by the
                        // catch below.
                        if (json.getBoolean("IsSucceed")) {
                            String userPhoto64 = json.getString("Obj");
                            // The string is stored under "AvaUrl" as received, even when empty. A
                            // bitmap is decoded and saved only when it is non-empty.
                            PrefsUtils.putString("AvaUrl", userPhoto64);
                            //头像数据不为空时才解码并保存
                            if (!StringUtils.isEmpty(userPhoto64)) {
                                Bitmap bitmap = decodeBitmap(CodecUtils.decode(userPhoto64));
                                AvatarImageUtils.saveBitmap(bitmap, "ServerAvatarImage");
                            }
                            // Success is reported even when the photo string is empty.
                            callback.onResult(0, 0, userPhoto64);
                        } else {
                            callback.onResult(0, 1, context.getString(R.string.error_getUserPhoto) + " : " + json.toString());
                        }
                    } catch (JSONException err) {
                        callback.onResult(0, 1, context.getString(R.string.error_getUserPhoto) + " : " + err.getMessage());
                    }
                } else {
                    callback.onResult(0, 1, context.getString(R.string.error_getUserPhoto));
                }
            }

            @Override
            public void onError(VolleyError err) {
                LogUtils2.log("UserController-getUserPhoto:doPost<error>:error= "+err.getMessage());
                callback.onResult(0, 1, context.getString(R.string.error_getUserPhoto) + " : " + err.getMessage());
            }
        });
    }



    // 头像(2)与uid(1)都获取到后状态为3，此时上传头像
    private synchronized void onInfoGet(int nInfoId) {
        LogUtils2.log("UserController:onInfoGet:infoId="+nInfoId);
        // Once 3 is reached, further reports leave the count unchanged but start another upload.
        // Each id must be reported at most once per cycle. Uid then avatar gives 1 then 3 and
        // uploads. Two uid reports give 2, and an avatar report after that gives 4, which never
        // uploads.
        if (infoStatus != 3) {
            LogUtils2.log("UserController:onInfoGet:nStatus != 3");
            infoStatus += nInfoId;
        }
        if (infoStatus == 3) {
            LogUtils2.log("UserController:onInfoGet:nStatus == 3, will invoke this.setAvatar");
            setAvatar(new ResultCallback() {
                @Override
                public void onResult(int requestCode, int result, Object obj) {
                    LogUtils2.log("UserController:onInfoGet:setAvatar:onGeneralCallback:obj= "+ obj);
                    // Only result 0 updates UserCache. setAvatar makes no callback on failure, so
                    // the cache keeps its earlier or cleared values.
                    if (result == 0) {
                        LogUtils2.log("UserController:onInfoGet:setAvatar:onGeneralCallback:result == 0");
                        // May be null when the upload response's "data" has no "img". It is stored
                        // in UserCache as is.
                        String imageUrl = (String) obj;
                        UserCache.setUserId(uid);
                        UserCache.setUserCode(userCode);
                        UserCache.setUserName(userMe.getUserName());
                        UserCache.setNickName(userMe.getUserNickName());
                        UserCache.setAvatarUrl(imageUrl);
                        LogUtils2.log("UserController:onInfoGet:setAvatar:onGeneralCallback:OVER!!!(PrefUtils.setUserPic(imageUrl))");
                        ChatUserBase userBase = new ChatUserBase();
                        userBase.setAvatarUrl(imageUrl);
                        userBase.setCode(userCode);
                        userBase.setId(uid);
                        userBase.setName(userMe.getUserName());
                        userBase.setNickName(userMe.getUserNickName());

                    }
                }
            });
        }
    }

    /**
     * Uploads the head image file together with user_id set to the current uid. The callback gets
     * result 0 with "data.img", or null when that key is absent. It is not called when "data" is
     * missing, on a JSON error, or on a network error.
     */
    public void setAvatar(final ResultCallback callback) {
        LogUtils2.log("UserController:setAvatar");
        HashMap<String, String> params = new HashMap<>();

            params.put("user_id", uid);

        LogUtils2.log("UserController:setAvatar：strUid= "+ uid);

            // This path matches the one saveHeadImage writes to when external storage is mounted.
            File file = new File(Environment.getExternalStorageDirectory().toString() + File.separator + "HeadImage.jpg");
            Log.i("上传头像", "" + ApiConfig.getApiUrl(29));

            RequestSender.uploadFiles(Request.Method.POST, "" + ApiConfig.getApiUrl(29), params, new ResponseHandler() {
                @Override
                public void onSuccess(JSONObject json) {
                    LogUtils2.log("UserController:setAvatar：postFile：success！");
                    Log.i("setAvatar1", json.toString());
                    if (json.has("data")) {
                        try {
                            JSONObject data = json.getJSONObject("data");
                            String img = null;
                            if (data.has("img")) {
                                img = data.getString("img");
                            }
                            callback.onResult(0, 0, img);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(VolleyError err) {
                    LogUtils2.log("UserController:setAvatar：postFile：onError= "+err.getMessage());
                    Log.i("setAvatar2", err.toString());
                }
            }, file);

    }




    /**
     * 获取用户认证码
     */
    public void requestAuthCode(final ResultCallback callback) {
        // The token comes from the persisted UserMe, not from the in-memory userMe.
        HashMap<String, String> params = new HashMap<>();
        params.put("imei", StringUtils.getImei());
        params.put("sourcetype", UserMe.load().getToken());
        RequestSender.postForm(Request.Method.POST, ApiConfig.getSchoolApiUrl(93), params, new ResponseHandler() {
            @Override
            public void onSuccess(JSONObject json) {
                if (json != null) {
                    // Any non-null response is stored with the current time, whatever it contains.
                    // The callback receives the JSONObject itself rather than a string.
                    PrefsUtils.putLong("authTime", System.currentTimeMillis());
                    PrefsUtils.putString("authCode",json.toString());
                    callback.onResult(0, 0, json);
                } else {
                    callback.onResult(0, 1, context.getString(R.string.error_getuser));
                }
            }

            @Override
            public void onError(VolleyError err) {
                callback.onResult(0, 1, context.getString(R.string.error_getuser) + " : " + err.getMessage());
            }
        });
    }

    /**
     * 获取刷卡验证码列表操作
     */
    public void loadUserVerifyCode(final ResultCallback callback) {
        LogUtils2.log("UserController-loadUserVerifyCode");
        HashMap<String, String> params = new HashMap<>();
        // Reads through getInstance, which is this same singleton.
        params.put("sno", UserController.getInstance().userMe.getUserSno());
        params.put("accesstype", UserController.getInstance().getToken2());
        LogUtils2.log("UserController-loadUserVerifyCode:params= "+params.keySet());
        RequestSender.postForm(Request.Method.POST, ApiConfig.getSchoolApiUrl(20), params, new ResponseHandler() {
            @Override
            public void onSuccess(JSONObject json) {
                LogUtils2.log("UserController-loadUserVerifyCode:doPost<success>:json= "+json);
                if (json != null) {
                    try {
                        if (json.getBoolean("IsSucceed")) {
                            // The list is cleared before parsing. A JSONException partway through
                            // leaves it holding only the entries parsed so far, while failure is
                            // reported.
                            verifyCodes.clear();
                            JSONArray jsonArray = json.getJSONArray("Obj");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                verifyCodes.add(new UserVerifyCode(jsonObject));
                            }
                            // Only the first code is persisted. The constructor reloads it on the
                            // next start.
                            if (!verifyCodes.isEmpty()) {
                                (verifyCodes.get(0)).save();
                            }
                            // The callback receives the live list, which the next successful load
                            // clears and refills.
                            callback.onResult(0, 0, verifyCodes);
                        } else {
                            callback.onResult(0, 1, context.getString(R.string.error_getuser) + " : " + json.toString());
                        }
                    } catch (JSONException err) {
                        callback.onResult(0, 1, context.getString(R.string.error_getuser) + " : " + err.getMessage());
                    }
                } else {
                    callback.onResult(0, 1, context.getString(R.string.error_getuser));
                }
            }

            @Override
            public void onError(VolleyError err) {
                LogUtils2.log("UserController-loadUserVerifyCode:doPost<error>:error= "+err.getMessage());
                callback.onResult(0, 1, context.getString(R.string.error_getuser) + " : " + err.getMessage());
            }
        });
    }

    /**
     * Uses external storage when it is mounted, and the download cache directory otherwise. Any
     * exception is printed and swallowed, so callers cannot tell whether the write succeeded.
     */
    private static void saveHeadImage(byte[] imageByte) {
        File file;
        String filePath = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            filePath = Environment.getExternalStorageDirectory().toString() + File.separator + "HeadImage.jpg";
            Log.i("filePath1", filePath.toString());
        } else {
            filePath = Environment.getDownloadCacheDirectory().toString() + File.separator + "HeadImage.jpg";
        }
        Log.i("filePath2", filePath.toString());
        try {
            file = new File(filePath);
            // The parent directories and the file are created only when the file is missing.
            // FileOutputStream then truncates any existing content, so each call replaces the
            // image.
            if (!file.exists()) {
                File dir = new File(file.getParent());
                dir.mkdirs();
                file.createNewFile();
            }
            FileOutputStream outStream = new FileOutputStream(file);
            outStream.write(imageByte);
            outStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取token；供请求数据使用
    public String getToken2(){
        // Returns "0" only when userMe is null. Otherwise it returns whatever token the user
        // object holds, including that of the empty user set by clearUser.
        if(userMe==null) return  "0";
        return userMe.getToken();
    }
    public UserMe getUserMe() {
        return userMe;
    }

    /**
     * Removes the persisted user, the saved id, code, favorites, avatar string and verify code. It
     * then resets memory to an empty user rather than null, with empty id and code, no codes and a
     * zero counter.
     */
    void clearUser() {
        UserMe.remove();
        PrefsUtils.remove("uid");
        PrefsUtils.remove("usercode");
        PrefsUtils.remove("FavoriteList");
        PrefsUtils.remove("AvaUrl");


        UserVerifyCode.remove();
        userMe = new UserMe(new JSONObject());
        imInfo = new UserIMInfo();
        uid = "";
        userCode = "";
        verifyCodes.clear();
        infoStatus = 0;
    }
}
