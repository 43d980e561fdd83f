/*
 * Loads and caches the per-school configuration that drives the app: a school profile, three
 * versioned service profiles, the school's app list, the grouped app types and the menu. A single
 * shared instance holds these lists and pushes most results to registered ResultCallback listeners
 * as (requestId, errcode, data), where errcode 0 means success. Request ids 0, 4, 5, 6 and 7 mark
 * the app list, menu, app types, school-profile status and view config, though transport errors of
 * the app-type and menu requests also arrive as id 0. loadAll is the entry point: it applies
 * stored settings, starts the requests, then restores earlier results from PrefsUtils so listeners
 * get data before any reply. Each successful list fetch rewrites both the in-memory list and its
 * cached JSON, and the school and campus service profiles decide whether app types and menu are
 * fetched again.
 */
package brameza.commerce.login;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brameza.commerce.R;
import brameza.commerce.api.ApiConfig;
import brameza.commerce.application.XuePayApplication;
import brameza.commerce.model.AppBean;
import brameza.commerce.model.AppBean2;
import brameza.commerce.model.AppType;
import brameza.commerce.model.MenuItemModel;
import brameza.commerce.model.PayUrlBean;
import brameza.commerce.model.SchlloProfile;
import brameza.commerce.model.SchoolProfileModel;
import brameza.commerce.model.SysProfileModel;
import brameza.commerce.model.VersionBean;
import brameza.commerce.network.RequestSender;
import brameza.commerce.network.ResponseHandler;
import brameza.commerce.utils.PrefsUtils;
import brameza.commerce.utils.RequestParamUtils;
import brameza.commerce.utils.StringUtils;
import brameza.commerce.views.newhome.HomeFragment3;
import app.log.AppLogger;

public class ProfileController
{
    /**
     * Service type codes sent as servicetype in loadSysProfile; each also keys one stored
     * SysProfileModel through load and save, and applySysProfile branches on them to pick the
     * field and follow-up request.
     */
    private static String SYSTEM_SERVICE_TYPE = "0201";
    private static String SCHOOL_SERVICE_TYPE = "0202";
    private static String CAMPUS_SERVICE_TYPE = "0203";

    /**
     * Set from the stored config in loadAll or applySchoolUrls and replaced by the first data
     * entry of a school-profile reply; read directly by applySchoolUrls, checkSchoolVersion and
     * the follow-up service requests.
     */
    public SchoolProfileModel schoolProfile;
    /**
     * Created eagerly when the class initializes, so the constructor's context lookup runs at that
     * moment and its result serves every later getString call.
     */
    private static ProfileController instance = new ProfileController();
    /**
     * Null until the first load or restore; null or empty makes a school service reply trigger a
     * refetch.
     */
    ArrayList<AppType> appTypes;
    /**
     * Action entries gathered from every app type whose panel type is "20002", rebuilt together
     * with appTypes.
     */
    ArrayList<AppBean2> actionApps;
    private List<AppBean> appBeans = new ArrayList<>();
    /**
     * Holds only enabled items; disabled ones stay in the cached JSON and are filtered again on
     * restore.
     */
    private List<MenuItemModel> menuItems = new ArrayList<>();
    private Context context;
    /**
     * Loaded lazily from storage by getSysProfile and replaced in applySysProfile when a reply
     * carries a different version.
     */
    private SysProfileModel systemProfile;
    private SysProfileModel schoolServiceProfile;
    private SysProfileModel campusServiceProfile;

    private ProfileController()
    {
        context = XuePayApplication.getAppContext();
    }

    public static ProfileController getInstance()
    {
        return instance;
    }

    /**
     * Shared by every request in this class and notified in registration order.
     */
    private List<ResultCallback> listeners = new ArrayList<ResultCallback>();

    /**
     * Registering the same listener twice is ignored, so it receives each result once.
     */
    public void addListener(ResultCallback listener)
    {
        if (listeners.contains(listener))
        {
            return;
        }

        listeners.add(listener);
    }

    public void removeListener(ResultCallback listener)
    {
        if (listeners.contains(listener))
        {
            listeners.remove(listener);
        }
    }

    /**
     * Every listener gets the same arguments with no filtering, so each one has to check requestId
     * itself.
     */
    private void notifyListeners(int requestId, int errcode, Object data)
    {
        for (int i = 0; i < listeners.size(); i++)
        {
            listeners.get(i).onResult(requestId, errcode, data);
        }
    }

    /**
     * Returns null until a school profile is held.
     */
    public String getSchoolLogo()
    {
        if (schoolProfile != null)
        {
            return schoolProfile.getLogo();
        }

        return  null;
    }

    public void loadAll(String schoolId)
    {
        // A JSONException leaves schoolProfile as it was, so URLs can still come from an earlier
        // profile.
        try {
            schoolProfile = SchoolProfileModel.getSchoolConfig();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        applySchoolUrls();
        Runnable requestAll = new Runnable() {
            @Override
            public void run()
            {
                loadSysProfile(schoolId, SYSTEM_SERVICE_TYPE);    //系统配置
                // The choice between the stored and the remote school profile depends only on
                // whether ApiConfig.allowedCodes contains "9910434"; the stored path parses a
                // saved string, the remote one posts to API 3.
                if(Arrays.asList(ApiConfig.allowedCodes).contains("9910434")){
                    loadSchoolProfile(schoolId);
                }else {
                    loadSchoolProfileRemote(schoolId);
                }
                AccessControl.refresh();
                // Restoring from PrefsUtils fills the lists from cached JSON so the UI has data
                // even if the requests fail; a later reply overwrites them.
                restoreAppList();     //动作列表
                restoreAllAppList();     //动作列表
                restoreMenuList();   //菜单列表
                // Sends the restored menu, possibly empty, under id 4 without waiting for
                // loadMenuList.
                notifyListeners(4, 0, menuItems);
            }
        };
        // The Runnable is invoked with run() directly, so all of this executes on the calling
        // thread in the order written.
        requestAll.run();
    }


    /**
     * Posts to API 2 with the held version of this service type, and a reply without data is
     * treated as up to date. Example: a held profile at "2.1.0" sends version=2.1.0; no held
     * profile or an empty version sends "1.0.0".
     */
    private void loadSysProfile(String schoolId, final String serviceType) {
        SysProfileModel profileModel = getSysProfile(serviceType);

        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("schoolid", schoolId);
        paramsMap.put("servicetype", serviceType);
        if (profileModel != null && !profileModel.getVersion().equals("")) {
            paramsMap.put("version", profileModel.getVersion());
        } else {
            paramsMap.put("version", "1.0.0");
        }

        HashMap<String, String> params = RequestParamUtils.buildParams(paramsMap);
        RequestSender.postForm(Request.Method.POST, ApiConfig.getApiUrl(2), params, new ResponseHandler() {
            @Override
            public void onSuccess(JSONObject json) {
                if (json != null && json.has("retcode")) {
                    AppLogger.debug("loadSysProfile------> json:%s %s", serviceType, json.toString());
                    try {
                        String retcode = json.getString("retcode");
                        SysProfileModel profile = null;
                        // For retcode "0" without data the profile stays null, yet applySysProfile
                        // still runs so the school and campus branches can refetch empty lists;
                        // any other retcode, including "-1", changes nothing.
                        if (retcode.equals("0")) {
                            if (json.has("data")) {
                                JSONObject jsonObj = json.getJSONObject("data");
                                profile = new SysProfileModel(jsonObj);
                            } else {
                               AppLogger.info("loadSysProfile:%s %s", serviceType, " 所对应的系统配置已经是最新");
                            }
                            applySysProfile(serviceType, profile);
                        } else if (retcode.equals("-1")) {
                            AppLogger.info("loadSysProfile:%s %s", "获取系统配置失败", serviceType);
                        }
                    } catch (JSONException e) {
                            e.printStackTrace();
                    }

                }


            }

            // Transport errors are ignored, leaving held profiles and lists as they were.
            @Override
            public void onError(VolleyError error) {
            }
        });

    }

    /**
     * Parses a saved school profile string in the same response shape as the remote call; an empty
     * string reports id 6 with errcode 1 and stops before any follow-up request.
     */
    private void loadSchoolProfile(String schoolId) {
        String schoolInfo = SchlloProfile.getSchoolProfile(schoolId);
        if(StringUtils.isEmpty(schoolInfo)){
            AppLogger.info("loadSysProfile:%s %s", "获取学校配置失败 : ", "本地学校配置为空");
            notifyListeners(6, 1, null);
            return;
        }

        try {
            JSONObject json = new JSONObject(schoolInfo);

            if (json.has("data"))
            {
                JSONArray retData = json.getJSONArray("data");
                if (retData != null && retData.length() > 0)
                {
                    AppLogger.debug("loadSchoolProfile:%s", retData.getJSONObject(0).toString());
                    // Only the first element of data is used; it is saved and its URLs applied
                    // before listeners get its viewconfig under id 7.
                    schoolProfile = new SchoolProfileModel(retData.getJSONObject(0));
                    schoolProfile.save();
                    applySchoolUrls();
                    notifyListeners(7, 0, schoolProfile.viewconfig);
                }
            }else {
                AppLogger.info("loadSchoolProfile:%s", "学校配置为空");
            }
            // Reported as success even when data is missing, and then the follow-up requests below
            // use the existing schoolProfile's id.
            notifyListeners(6, 0, null);
            UserController.getInstance().reloadUserInfo();
            AccessControl.refresh();

            // Follow-ups run in this order: app list, then the school and campus service profiles,
            // whose replies decide whether app types and menu are refetched.
            loadAppList();

            loadSysProfile(schoolProfile.getSchoolId(), SCHOOL_SERVICE_TYPE);
            loadSysProfile(schoolProfile.getSchoolId(),  CAMPUS_SERVICE_TYPE);
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.info("loadSysProfile:%s %s", "获取学校配置失败 : ", e.getMessage());
            notifyListeners(6, 1, null);
        }

    }
    /**
     * This is the remote counterpart of loadSchoolProfile. An empty schoolId falls back to
     * "9910434". On success it repeats the same follow-up chain and also posts HomeFragment3.ConfigEvent
     * so the home screen reloads.
     */
    private void loadSchoolProfileRemote(String schoolId) {
        HashMap<String, String> paramsMap = new HashMap<>();
        if (schoolId.equals("")) {
           paramsMap.put("schoolid", "9910434");
        } else {
            paramsMap.put("schoolid", schoolId);
        }
        paramsMap.put("app_type", "1002");
        HashMap<String, String> params = RequestParamUtils.buildParams(paramsMap);
        Log.e("ProfileController", "params =" + params.toString());
        RequestSender.postForm(Request.Method.POST, ApiConfig.getApiUrl(3), params, new ResponseHandler() {
            @Override
            public void onSuccess(JSONObject json) {
                if (json != null && json.has("retcode")) {
                    AppLogger.debug("loadSchoolProfile------> json:%s", json.toString());
                    try {
                        String retcode = json.getString("retcode");
                        // A retcode other than "0" reports id 6 with errcode 1 and skips every
                        // follow-up, including the ConfigEvent.
                        if(retcode.equals("0")) {
                            if (json.has("data")) {
                                JSONArray retData = json.getJSONArray("data");
                                if (retData != null && retData.length() > 0) {
                                    AppLogger.debug("loadSchoolProfile11111111:%s", retData.getJSONObject(0).toString());
                                    schoolProfile = new SchoolProfileModel(retData.getJSONObject(0));
                                    Log.e("ProfileController", "themeColor src is :" + retData.toString());
                                    Log.e("ProfileController", "themeColor getted is :" + schoolProfile.getViewconfig().getTitle_backgroundcolor());
                                    schoolProfile.save();
                                    applySchoolUrls();
                                    notifyListeners(7, 0, schoolProfile.viewconfig);
                                }
                            } else {
                                AppLogger.info("loadSchoolProfile:%s", "学校配置为空");
                            }
                            notifyListeners(6, 0, null);
                            UserController.getInstance().reloadUserInfo();
                            AccessControl.refresh();

                            loadAppList();

                            loadSysProfile(schoolProfile.getSchoolId(), SCHOOL_SERVICE_TYPE);
                            loadSysProfile(schoolProfile.getSchoolId(),  CAMPUS_SERVICE_TYPE);


                            // Posted sticky, so a subscriber that registers after this still
                            // receives the latest event.
                            EventBus.getDefault().postSticky(new HomeFragment3.ConfigEvent());
                        }else {
                            AppLogger.info("loadSchoolProfile:%s %s", "获取学校配置失败 : ", json);
                            notifyListeners(6, 1, null);
                        }
                    } catch (JSONException e) {
                        AppLogger.info("loadSysProfile:%s %s", "获取学校配置失败 : ", e.getMessage());
                        notifyListeners(6, 1, null);
                    }

                }
            }

            // errcode 2 separates transport failures from errcode 1, which covers server and parse
            // failures.
            @Override
            public void onError(VolleyError error) {
                notifyListeners(6, 2, null);
            }
        });

    }
    //查询学校应用列表信息
    private void loadAllAppList(String schoolId ,String version) {

        // Fetches app types grouped into panels from API 4 for a school and service version; an
        // empty schoolId falls back to "9999998".
        HashMap<String, String> paramsMap = new HashMap<>();
        if (schoolId.equals("")) {
            paramsMap.put("schoolid", "9999998");
        } else {
            paramsMap.put("schoolid", schoolId);
        }
        paramsMap.put("version", version);
        AppLogger.info("version:%s",version);
        HashMap<String, String> params = RequestParamUtils.buildParams(paramsMap);
        RequestSender.postForm(Request.Method.POST, ApiConfig.getApiUrl(4), params, new ResponseHandler() {
            @Override
            public void onSuccess(JSONObject json) {
                if (json != null && json.has("retcode")) {
                    AppLogger.debug("*loadAllAppList------> json:%s", json.toString());
                    try {
                        String retcode = json.getString("retcode");
                        if (retcode.equals("0")) {
                            if(json.has("data")){
                                JSONArray jsonArray = json.getJSONArray("data");
                                // Both lists are replaced with new instances, and index i of
                                // appTypes is the entry just added, which the panel check relies
                                // on. Example: three types where only the second has panel type
                                // "20002" with four actions leave actionApps with those four.
                                appTypes = new ArrayList<>();
                                actionApps = new ArrayList<AppBean2>();
                                for (int i = 0;i < jsonArray.length();i++){
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    appTypes.add(new AppType(object));
                                    if ("20002".equals(appTypes.get(i).getPanelType())) {
                                        actionApps.addAll(appTypes.get(i).getActionList());
                                    }
                                }
                                // Caches the raw array under "AllAppTypeList" for
                                // restoreAllAppList.
                                PrefsUtils.putString("AllAppTypeList", jsonArray.toString());
                            }
                            // Also reached when data is absent, then passing the previous
                            // appTypes, which may be null.
                            notifyListeners(5, 0, appTypes);
                        } else if (retcode.equals("-1")) {
                            AppLogger.debug("loadAppList:%s","获取应用列表失败");
                            notifyListeners(5, 1, context.getString(R.string.error_applist));
                        }

                    } catch (JSONException e) {
                        notifyListeners(5, 1, "服务器错误");
                    }
                }else {
                    notifyListeners(5, 1, "服务器错误");
                }

            }

            @Override
            public void onError(VolleyError error) {
                // Transport errors use request id 0 rather than 5.
                notifyListeners(0, 1, "网络错误");
            }
        });

    }


    //查询学校应用列表信息
    public void loadAppList() {
        // Requests the app list from school API 24, sending the user's second token as sourcetype
        // without RequestParamUtils.buildParams; the reply uses IsSucceed and Obj instead of
        // retcode and data.
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("sourcetype", UserController.getInstance().getToken2());
        paramsMap.put("versionCode", "10301");
        RequestSender.postForm(Request.Method.POST, ApiConfig.getSchoolApiUrl(24), paramsMap, new ResponseHandler() {
            @Override
            public void onSuccess(JSONObject json) {
                if (json != null && json.has("IsSucceed")) {
                    try {
                        if (json.getBoolean("IsSucceed")) {
                            Log.e("collects:","collects="+json);
                            if (json.has("Obj")) {
                                JSONArray jsonArray = json.getJSONArray("Obj");
                                // Cleared in place, so a list earlier returned by getAppBeans sees
                                // the new contents.
                                if (appBeans != null) {
                                    appBeans.clear();
                                }
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    appBeans.add(new AppBean(object));
                                }
                                // Cached under "AppTypeList", which restoreAppList reads back when
                                // a later request fails.
                                PrefsUtils.putString("AppTypeList",jsonArray.toString());
                                refreshAppListIfIncomplete();
                            }
                            notifyListeners(0, 0, appBeans);
                        } else {
                            AppLogger.debug("loadAppList:%s", context.getString(R.string.error_applist));
                            // A listener first gets id 0 with errcode 1, then restoreAppList may
                            // send id 0 with errcode 0 and the cached beans.
                            notifyListeners(0, 1, context.getString(R.string.error_applist));
                            restoreAppList();
                        }

                    } catch (JSONException e) {
                        // A parse error restores the cache without sending any failure
                        // notification.
                        e.printStackTrace();
                        restoreAppList();
                    }

                }
            }

            @Override
            public void onError(VolleyError error) {
                notifyListeners(0, 1, context.getString(R.string.error_applist));
                restoreAppList();
            }
        });

    }

    /**
     * Fetches menu items from API 60; an empty schoolId falls back to "9910434", the value
     * applySysProfile passes directly.
     */
    private void loadMenuList(String schoolId, String version) {
        HashMap<String, String> paramsMap = new HashMap<>();
        if (schoolId.equals("")) {
            paramsMap.put("schoolid", "9910434");
        } else {
            paramsMap.put("schoolid", schoolId);
        }
        paramsMap.put("version", version);
        HashMap<String, String> params = RequestParamUtils.buildParams(paramsMap);
        RequestSender.postForm(Request.Method.POST, ApiConfig.getApiUrl(60), params, new ResponseHandler() {
            @Override
            public void onSuccess(JSONObject json) {
                if (json != null && json.has("retcode")) {
                    AppLogger.debug("loadMenuList------> json:%s", json.toString());
                    try {
                        String retcode = json.getString("retcode");
                        if (retcode.equals("0")) {
                            if(json.has("data")){
                                JSONArray jsonArray = json.getJSONArray("data");

                                // Cleared only once a data array is present, so a reply without
                                // data keeps the previous items.
                                menuItems.clear();
                                for (int i = 0;i < jsonArray.length();i++){
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    MenuItemModel menuItem = new MenuItemModel(object);
                                    // Disabled items are dropped here but kept in the cached JSON
                                    // below.
                                    if (menuItem.isEnabled()) {
                                        menuItems.add(menuItem);
                                    }
                                }

                                PrefsUtils.putString("MenuList",jsonArray.toString());
                            }

                            notifyListeners(4, 0, menuItems);
                        } else if (retcode.equals("-1")) {
                            AppLogger.debug("loadMenuList:%s", "获取菜单列表失败");
                            // The failure payload is the whole response text, or the exception
                            // message for a JSONException.
                            notifyListeners(4, 1, json.toString());
                        }

                    } catch (JSONException e) {
                        notifyListeners(4, 1, e.getMessage());
                    }

                }
            }

            @Override
            public void onError(VolleyError error) {
                // Transport errors use request id 0 rather than 4.
                notifyListeners(0, 1, error.getMessage());
            }
        });

    }

    /**
     * A fetched profile with a different version than the held one of its type replaces and is
     * saved. Example: held campus version "1.3" and a reply without data give a null profile and
     * needUpdate false; with an empty menu, loadMenuList still runs with version "1.3".
     */
    private void applySysProfile(String serviceType, SysProfileModel profile) {
        boolean needUpdate = false;

        if (serviceType.equals(SYSTEM_SERVICE_TYPE)) {
            if (profile != null && !profile.getVersion().equals(systemProfile.getVersion())) {
                systemProfile = profile;
                needUpdate = true;
            }
        } else if (serviceType.equals(SCHOOL_SERVICE_TYPE)) {
            if (profile != null && !profile.getVersion().equals(schoolServiceProfile.getVersion())) {
                schoolServiceProfile = profile;

                needUpdate = true;
            }
            // Reads schoolServiceProfile after any replacement, so the request carries the new
            // school id and version.
            if (needUpdate || appTypes == null || appTypes.size()==0){
                //查询学校应用
                loadAllAppList(schoolServiceProfile.getSchoolId(),schoolServiceProfile.getVersion());
            }
        } else if (serviceType.equals(CAMPUS_SERVICE_TYPE)) {
            if (profile != null && !profile.getVersion().equals(campusServiceProfile.getVersion())) {
                campusServiceProfile = profile;

                needUpdate = true;
            }
            // Runs on a version change or an empty menu, using campusServiceProfile after any
            // replacement.
            if (needUpdate || menuItems == null || menuItems.size()==0){
                //查询菜单列表
                loadMenuList("9910434",campusServiceProfile.getVersion());
            }
        }

        // Saved under its service type so getSysProfile can load it in a later session.
        if (needUpdate && profile != null) {
            profile.save(serviceType);
        }
    }

    /**
     * Loads the held profile of a service type from storage on first use; an unknown type returns
     * null, which loadSysProfile treats as no cache and sends version "1.0.0".
     */
    private SysProfileModel getSysProfile(String serviceType) {
        if (serviceType.equals(SYSTEM_SERVICE_TYPE)) {
            if (systemProfile == null) {
                systemProfile = SysProfileModel.load(serviceType);
            }

            return systemProfile;
        } else if (serviceType.equals(SCHOOL_SERVICE_TYPE)) {
            if (schoolServiceProfile == null) {
                schoolServiceProfile = SysProfileModel.load(serviceType);
            }

            return schoolServiceProfile;
        } else if (serviceType.equals(CAMPUS_SERVICE_TYPE)) {
            if (campusServiceProfile == null) {
                campusServiceProfile = SysProfileModel.load(serviceType);
            }

            return campusServiceProfile;
        } else {
            return null;
        }
    }
    /**
     * Uses the same enabled filter as loadMenuList; a missing or empty cache leaves menuItems
     * unchanged, and a parse error part way keeps the items added so far.
     */
    private void restoreMenuList() {
        String menuList = PrefsUtils.getString("MenuList");
        if (menuList != null && menuList.length() > 0)
        {
            try {
                JSONArray retData  = new JSONArray(menuList);
                menuItems.clear();
                for (int i = 0;i < retData.length();i++){
                    JSONObject object = retData.getJSONObject(i);
                    MenuItemModel menuItem = new MenuItemModel(object);
                    if (menuItem.isEnabled()) {
                        menuItems.add(menuItem);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reuses existing lists by clearing them, which matters because the panel check reads
     * appTypes.get(i) as the entry just added; no notification is sent.
     */
    private void  restoreAllAppList(){
        String appTypesString = PrefsUtils.getString("AllAppTypeList");
        AppLogger.debug("restoreAllAppList:%s",appTypesString);
        if (appTypesString != null && !appTypesString.equals("")){
            try {
                if(appTypes==null){
                    appTypes = new ArrayList<>();
                }else
                    appTypes.clear();

                if(actionApps==null){
                    actionApps = new ArrayList<>();
                }else
                    actionApps.clear();


                JSONArray jsonArray = new JSONArray(appTypesString);
                for (int i = 0;i < jsonArray.length();i++) {
                    appTypes.add(new AppType(jsonArray.getJSONObject(i)));
                    if ("20002".equals(appTypes.get(i).getPanelType())) {
                        actionApps.addAll(appTypes.get(i).getActionList());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Refills appBeans in place and notifies id 0 with errcode 0; nothing is sent when the cache
     * is empty or parsing fails.
     */
    private void restoreAppList() {
        String appList = PrefsUtils.getString("AppTypeList");
        if (appList != null && !appList.equals("")){
            try {
                if(appBeans==null){
                    appBeans = new ArrayList<>();
                }else
                    appBeans.clear();

                JSONArray retData  = new JSONArray(appList);
                for (int i = 0;i < retData.length();i++){
                    JSONObject object = retData.getJSONObject(i);
                    appBeans.add(new AppBean(object));
                }
                refreshAppListIfIncomplete();
                notifyListeners(0, 0, appBeans);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts one loadAppList at the first null entry and stops scanning; with no null entry it
     * does nothing.
     */
    private void refreshAppListIfIncomplete() {
        if(appBeans != null){
            for(int i =0;i<appBeans.size();i++){
                if(appBeans.get(i)==null){
                    loadAppList();
                    return;
                }
            }
        }
    }
    /**
     * Returns the live list, which loadAppList and restoreAppList clear and refill in place.
     */
    public List<AppBean> getAppBeans()
    {
        return appBeans;
    }

    /**
     * Asks API 32 about an update for the current school, so schoolProfile must be non-null.
     * Results go only to the given callback, always with id 0: errcode 0 with a VersionBean, or
     * errcode 1 with an error string; a null reply or one lacking retcode calls nothing.
     */
    public void checkSchoolVersion(ResultCallback callback)
    {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("school_id",this.schoolProfile.getSchoolId());
        HashMap<String, String> params = RequestParamUtils.buildParams(paramsMap);

        RequestSender.postForm(Request.Method.POST, ApiConfig.getApiUrl(32), params, new ResponseHandler() {
            @Override
            public void onSuccess(JSONObject json) {
                if (json != null && json.has("retcode")) {
                    Log.i("版本更新信息", json.toString());
                    try {
                        String retcode = json.getString("retcode");
                        if (retcode.equals("0")) {
                            if (json.has("appUpdate")) {
                                JSONObject retData = json.getJSONObject("appUpdate");
                                VersionBean versionInfo = new VersionBean(retData);
                                callback.onResult(0, 0, versionInfo);
                            } else {
                                callback.onResult(0, 1, context.getString(R.string.error_updateVersion));
                            }
                        } else {
                            callback.onResult(0, 1, context.getString(R.string.error_updateVersion));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onResult(0, 1, context.getString(R.string.error_updateVersion));
                    }

                }
            }

            @Override
            public void onError(VolleyError error) {
                callback.onResult(0, 1, context.getString(R.string.error_updateVersion));
            }
        });

    }

    /**
     * 获取统一支付码的url&IP
     */
    public void loadPayUrlInfo() {

        // Posts with no parameters; only retcode "1" stores values, requestid under "PAY_RRL" and
        // message under "PAY_WSS". Other replies and transport errors change nothing and notify no
        // one.
        HashMap<String, String> params = new HashMap<>();
        RequestSender.postForm(Request.Method.POST, ApiConfig.getSchoolApiUrl(101), params, new ResponseHandler() {
            @Override
            public void onSuccess(JSONObject json) {
                if (json != null && json.has("retcode")) {
                    AppLogger.info("版本更新信息------>%s", json.toString());
                    PayUrlBean info = new PayUrlBean();
                    info.retcode = json.optString("retcode");
                    if ("1".equals(info.retcode)) {
                        {
                            info.message = json.optString("message");
                            info.requestid = json.optString("requestid");
                            info.requesttime = json.optString("requesttime");
                            info.appUpdate = json.optString("appUpdate");
                            PrefsUtils.putString("PAY_RRL", info.requestid);
                            PrefsUtils.putString("PAY_WSS", info.message);
                        }

                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        });

    }

    /**
     * 获取最新版本信息
     */
    public void checkAppVersion(ResultCallback callback) {

        // Reply handling matches checkSchoolVersion, but against school API 90 with type "1" and
        // current_version "10301" instead of a school id.
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "1");
        params.put("current_version", "10301");
        RequestSender.postForm(Request.Method.POST, ApiConfig.getSchoolApiUrl(90), params, new ResponseHandler() {
            @Override
            public void onSuccess(JSONObject json) {

                if (json != null && json.has("retcode")) {
                    AppLogger.info("版本更新信息------>%s", json.toString());
                    try {
                        String retcode = json.getString("retcode");
                        if (retcode.equals("0")) {
                            if (json.has("appUpdate")) {
                                JSONObject retData = json.getJSONObject("appUpdate");
                                VersionBean versionInfo = new VersionBean(retData);
                                callback.onResult(0, 0, versionInfo);
                            } else {
                                callback.onResult(0, 1, context.getString(R.string.error_updateVersion));
                            }
                        } else {
                            callback.onResult(0, 1, context.getString(R.string.error_updateVersion));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onResult(0, 1, context.getString(R.string.error_updateVersion));
                    }

                }
            }

            @Override
            public void onError(VolleyError error) {
                callback.onResult(0, 1, context.getString(R.string.error_updateVersion));
            }
        });
    }

    /**
     * Each empty field leaves the ApiConfig value set earlier, so a profile can override only some
     * endpoints; with no profile held, the stored config is loaded first.
     */
    public void applySchoolUrls() {
        if (schoolProfile == null) {
            try {
                schoolProfile = SchoolProfileModel.getSchoolConfig();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (!StringUtils.isEmpty(schoolProfile.getH5Url())) {
            ApiConfig.setSchoolUrl(schoolProfile.getH5Url());
        }

        if (!StringUtils.isEmpty(schoolProfile.getPayBaseUrl())) {
            ApiConfig.setLanUrl(schoolProfile.getPayBaseUrl());
        }

        if (!StringUtils.isEmpty(schoolProfile.getPayMobileUrl())) {
            ApiConfig.setOperatorPath(schoolProfile.getPayMobileUrl());
        }

        if (!StringUtils.isEmpty(schoolProfile.getPayUrl())) {
            ApiConfig.setPayPath(schoolProfile.getPayUrl());
        }

        // The pay code URL is written through setLanUrl, so when it is set it replaces the pay
        // base URL applied above.
        if (!StringUtils.isEmpty(schoolProfile.getPayCodeUrl())) {
            ApiConfig.setLanUrl(schoolProfile.getPayCodeUrl());
        }
        if (!StringUtils.isEmpty(schoolProfile.getWebsocketUrl())) {
            ApiConfig.setWebsocketUrl(schoolProfile.getWebsocketUrl());
        }

    }

    /**
     * An empty result is a new list, so adding to it does not change menuItems, while a non-empty
     * result is the shared list itself.
     */
    public List<MenuItemModel> getMenuItems() {
        if(menuItems.size() > 0){
            return menuItems;
        }else {
            return new ArrayList<>();
        }

    }
}
