/*
 * Hosts the app's bottom-tab home screen. Up to five menu TextViews switch between fragments. Each
 * fragment is created on first use, cached by tab index in fragmentCache, and afterwards only
 * shown or hidden. Tab labels, icons and colours come from ProfileController's menu items when it
 * has any, otherwise from built-in defaults; later ProfileController callbacks re-bind the tabs or
 * recolour the status bar. onCreate starts the APK version check, whose flow runs from
 * showUpdateDialog to the showUpdateNotice progress popup, driven by ApkUpdater callbacks.
 * onResume applies the privacy-policy and login checks and may open scan-to-pay, and EventBus
 * advert refresh events pop up the stored adverts.
 */
package brameza.commerce.views;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.igexin.sdk.PushManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brameza.commerce.R;
import brameza.commerce.api.ApiConfig;
import brameza.commerce.application.AppLifecycleTracker;
import brameza.commerce.application.XuePayApplication;
import com.brameza.xuepay.vivowalletnfc.ui.view.LoadingDialog;
import brameza.commerce.login.AccessControl;
import brameza.commerce.login.LoginController;
import brameza.commerce.login.PayCodeManager;
import brameza.commerce.login.ProfileController;
import brameza.commerce.login.ResultCallback;
import brameza.commerce.login.UserController;
import brameza.commerce.domian.LocalGestureStore;
import brameza.commerce.model.AdvertInfo;
import brameza.commerce.model.AuthModel;
import brameza.commerce.model.MenuItemModel;
import brameza.commerce.model.UserMe;
import brameza.commerce.model.VersionBean;
import brameza.commerce.model.ViewConfig;
import brameza.commerce.utils.ApkUpdater;
import brameza.commerce.utils.LanguageManager;
import brameza.commerce.utils.NetworkUtils;
import brameza.commerce.utils.PrefsUtils;
import brameza.commerce.utils.RootChecker;
import brameza.commerce.utils.StringUtils;
import brameza.commerce.utils.TextColorUtils;
import brameza.commerce.utils.ToastUtils;
import brameza.commerce.views.message.MessageEvent;
import brameza.commerce.views.message.MessageFragment;
import brameza.commerce.views.newhome.HomeFragment3;
import brameza.commerce.views.offline_qrcode_tsm.model.V2OfflineInit;
import brameza.commerce.views.widget.AdvertDialog;

/**
 * Implements BaseFragment.TabCallback, so fragments can call onResult to switch tabs, either by
 * index or by a menu item's URL.
 */
public class MainActivity extends BaseDaggerActivity implements BaseFragment.TabCallback {
    // ProfileController events (menu type 4, theme type 7) go to onGeneralCallback; onResult stays the tab callback.
    private final ResultCallback profileListener = this::onGeneralCallback;
    /**
     * Holds the five menu views in tab order, so index i in this list is tab i; selectTab marks
     * only the view at the current index as selected.
     */
    private ArrayList<TextView> menuViews;
    private TextView menuHome;
    private TextView menuService;
    private TextView menuMessage;
    private TextView menuPersonal;
    private TextView menuProfile;
    /**
     * Index of the shown tab. selectTab keeps it equal to selectedIndex, and onBackPressed treats
     * 0 as the home tab.
     */
    private int currentIndex;
    /**
     * Fragment currently shown. The first selectTab(0) in onCreate always sets it, because index 0
     * skips the login check and createFragment never returns null; later code therefore uses it
     * without a null check.
     */
    private BaseFragment currentFragment;
    /**
     * Time in milliseconds of the last back press the fragment did not handle, compared against a
     * 2000 ms window in onBackPressed.
     */
    private long lastBackPressTime;
    /**
     * Set once in onCreate and reused by profile loading, the version-check branch and the
     * onResume login check.
     */
    private String appId;
    private Context appContext;
    private LoadingDialog loadingDialog;
    /**
     * Both flags are read from preferences in onCreate and only decide whether the gesture-setup
     * prompt appears.
     */
    private boolean gestureEnabled = false;
    private boolean doNotShowGesture = false;

    /**
     * 记载被选中的index
     */
    private int selectedIndex = -1;
    /**
     * 菜单
     */
    private List<MenuItemModel> menuItems = new ArrayList<>();

    /****************广告弹窗******************/
    List<AdvertInfo> adverts = new ArrayList<AdvertInfo>();//广告信息
    /**
     * Largest PARAM2 seen by loadAdverts. It is never reset between refreshes, so it can only grow
     * across calls.
     */
    private long latestAdvertParam = 0;//最新一条PARAM2的值
    /****************广告弹窗******************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        XuePayApplication.getInstance().addActivity(this);
        ProfileController.getInstance().applySchoolUrls();
        setContentView(R.layout.activity_main_new);

        // On a rooted device the type 2 dialog is shown, and its positive button finishes this
        // activity; the rest of onCreate still runs because the dialog does not block.
        if (RootChecker.isRooted()) {
            showGestureDialog(" ", getResources().getString(R.string.root_notie), "退出应用", 2);
        }

        appId = "9910434";
        loadingDialog = new LoadingDialog(this);

        ProfileController.getInstance().loadAll(appId);

        // Paired with unregister in onDestroy; this registration is what lets onReceivedEvent
        // receive AdvertRefreshEvent.
        EventBus.getDefault().register(this);
        appContext = this;
        // The view IDs ivMenu0 to ivMenu4 map to tab indexes 0 to 4 in menuClickListener.
        menuHome = (TextView) findViewById(R.id.ivMenu0);
        menuService = (TextView) findViewById(R.id.ivMenu1);
        menuMessage = (TextView) findViewById(R.id.ivMenu2);
        menuPersonal = (TextView) findViewById(R.id.ivMenu3);
        /*首页底部菜单*/
        menuProfile = (TextView) findViewById(R.id.ivMenu4);

        menuViews = new ArrayList<>();
        menuViews.add(menuHome);
        menuViews.add(menuService);
        menuViews.add(menuMessage);
        menuViews.add(menuPersonal);
        menuViews.add(menuProfile);

        /*设置按钮点击事件监听*/
        for (TextView v : menuViews) {
            // One shared listener handles all five views and dispatches on the view ID.
            v.setOnClickListener(menuClickListener);
        }

        //菜单集
        menuItems.clear();
        // Copies the profile's current menu list. When that list is empty, the default labels,
        // visibility and colours below are used instead of bindMenuItems.
        menuItems.addAll(ProfileController.getInstance().getMenuItems());
        if (menuItems.size() > 0)
            bindMenuItems();
        else {
            // Outside Chinese, the English string resources replace the layout's labels; both
            // personal-style tabs get the same English label.
            if (!LanguageManager.getInstance().isChinese()) {
                menuHome.setText(R.string.txt_menu_main_e);
                menuService.setText(R.string.txt_menu_service_e);
                menuMessage.setText(R.string.txt_menu_info_e);
                menuPersonal.setText(R.string.txt_menu_personal_e);
                menuProfile.setText(R.string.txt_menu_personal_e);
            }

            /*按学校判断是否隐藏消息按钮*/
            if ("9910434".equals("9910335")) {
                menuMessage.setVisibility(View.GONE);
                Drawable drawableTop = getResources().getDrawable(R.drawable.bg_main_menu_service);
                menuService.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null);
            } else {
                menuMessage.setVisibility(View.VISIBLE);
            }

            if ("9910434".equals("9910422")) {
                menuPersonal.setText(R.string.txt_menu_personal_sdu);
                menuProfile.setText(R.string.txt_menu_personal_sdu);

                // Reads the school profile's button colour setting; this branch needs
                // schoolProfile and its view config to be present.
                String themeColorStr = ProfileController.getInstance().schoolProfile.getViewconfig().getButton_color();
                String themeColor = "#00558B";//默认主题颜色
                String notSelectColor = "#808080";//默认未选中颜色
                if (!themeColorStr.equals("")) {
                    // Same "selected;unselected" split as in bindMenuItems. An empty setting keeps
                    // the two defaults above, a single colour the unselected default.
                    String colors[] = themeColorStr.split(";");
                    themeColor = colors[0];
                    if (colors.length > 1) notSelectColor = colors[1];
                }
                // The colour pair is applied to the first four menu views only; the fifth keeps
                // the colours from its layout.
                TextColorUtils.applyStateColors(menuHome, themeColor, notSelectColor);
                TextColorUtils.applyStateColors(menuService, themeColor, notSelectColor);
                TextColorUtils.applyStateColors(menuMessage, themeColor, notSelectColor);
                TextColorUtils.applyStateColors(menuPersonal, themeColor, notSelectColor);

                Drawable drawable1 = getResources().getDrawable(R.drawable.bg_main_menu_home_sd);
                // setCompoundDrawables uses the drawable's own bounds, so each icon gets an
                // explicit 80 by 80 pixel box. The service icon elsewhere uses
                // setCompoundDrawablesWithIntrinsicBounds instead, which needs no bounds.
                drawable1.setBounds(0, 0, 80, 80);
                menuHome.setCompoundDrawables(null, drawable1, null, null);
                Drawable drawable2 = getResources().getDrawable(R.drawable.bg_main_menu_service_general_sd);
                drawable2.setBounds(0, 0, 80, 80);
                menuService.setCompoundDrawables(null, drawable2, null, null);
                Drawable drawable3 = getResources().getDrawable(R.drawable.bg_main_menu_message_sd);
                drawable3.setBounds(0, 0, 80, 80);
                menuMessage.setCompoundDrawables(null, drawable3, null, null);
                Drawable drawable4 = getResources().getDrawable(R.drawable.bg_main_menu_personal_sd);
                drawable4.setBounds(0, 0, 80, 80);
                menuPersonal.setCompoundDrawables(null, drawable4, null, null);
            }
        }
        /*添加本页面为监听*/
        ProfileController.getInstance().addListener(profileListener);

        // Must exist before selectTab(0) two steps below, which reads and fills this cache.
        fragmentCache = new SparseArray<>();

        // apk升级
        ApkUpdater.init(this);
        // ApkUpdater is initialised just before this call, and the success path of the version
        // callback uses ApkUpdater.getInstance().
        checkAppVersion();
        // Opens the home tab. selectedIndex is still -1 and index 0 skips the login check, so this
        // first call always builds and adds a fragment.
        selectTab(0);

        // The gesture prompt appears only when no gesture is enabled and the user has not asked to
        // stop seeing the prompt.
        gestureEnabled = PrefsUtils.getBoolean("gesture_status");
        doNotShowGesture = PrefsUtils.getBoolean("do_not_show");
        if (!doNotShowGesture && !gestureEnabled) {
            // It also needs a token2 other than "0" and no gesture stored for this app ID together
            // with the user's getUserSno() value.
            if (!UserController.getInstance().getToken2().equals("0") && !new LocalGestureStore(this).hasGesture("9910434", UserController.getInstance().getUserMe().getUserSno())) {
                showGestureDialog(" ", getResources().getString(R.string.setting_gesture_dialog), "前往设置", 1);
            }
        }

        // Only logs the push client ID at debug level.
        printPushClientId();
        loadPayInfo();
    }

    /**
     * 刷新支付链接
     */
    private void loadPayInfo() {
        ProfileController.getInstance().loadPayUrlInfo();
    }

    /**
     * Opens the scan-to-pay screen once, when either the application flag or the "new_logged_in"
     * preference asks for it, and clears both so later resumes do not reopen it. Online, the token
     * is checked first and a failed check opens the web login instead. Offline, it needs a stored
     * token that is neither empty nor "0" plus at least one cached "HOME" bar code.
     */
    private void tryOpenScanPay(int tryTime) {
        if ("9910434".equals("9910423")) {
            //跳转商户付款；
            //首先判定网络状态
            if(NetworkUtils.isNetworkAvailable(this)){
                // The callback arrives after the token check; result 0 is the valid-token path,
                // and any other result leads to the web login.
                LoginController.getInstance().checkToken(new ResultCallback() {
                    @Override
                    public void onResult(int type, int result, Object obj) {
                        if (result == 0) {
                            if (XuePayApplication.getInstance().needOpenScanPay() || PrefsUtils.getBoolean("new_logged_in")) {
                                XuePayApplication.getInstance().setNeedOpenScanPay(false);
                                Intent intent = new Intent(MainActivity.this, ScanQrcodePayActivity.class);
                                intent.putExtra("key", "HOME");
                                startActivity(intent);
                                PrefsUtils.putBoolean("new_logged_in", false);
                            }
                        } else {
                            Intent intent = new Intent(MainActivity.this, WebLoginActivity.class);
                            startActivity(intent);
                        }
                    }
                });
            }else{
                if (XuePayApplication.getInstance().needOpenScanPay() || PrefsUtils.getBoolean("new_logged_in")) {
                    String token=UserMe.load().getToken();
                    // 判断是否存在cache码
                    List<String> actCode= PayCodeManager.getInstance().getCachedBarCodes("HOME");
                    // 判断是否存在本地token码
                    if (!TextUtils.isEmpty(token) && !"0".equals(token) && actCode!=null && actCode.size()>0){
                        XuePayApplication.getInstance().setNeedOpenScanPay(false);
                        Intent intent = new Intent(this, ScanQrcodePayActivity.class);
                        intent.putExtra("key", "HOME");
                        startActivity(intent);
                        PrefsUtils.putBoolean("new_logged_in", false);
                    }
                }
            }
        }
    }

    /**
     * 判断隐私政策是否更新；
     *
     * @return false -> 隐私政策没有更新，true -> 隐私政策有更新；
     */
    private boolean isPrivacyPolicyUpdated() {
        // Returns true only when a policy entry exists, its isOpen flag is 1, and the version
        // stored under "privacy_policy_version" differs from getVerson(). For example, a stored
        // "2" against a served "3" gives true, while a policy with isOpen 0 gives false whatever
        // the versions.
        AuthModel.PrivacyPolicyBean privacyPolicyBean = AccessControl.getPrivacyPolicy();
        if (privacyPolicyBean == null) {
            return false;
        } else {
            // 隐私政策条目存在
            String localVersion = PrefsUtils.getString("privacy_policy_version");
            boolean isOpen = privacyPolicyBean.getIsOpen() == 1;
            if (isOpen && !localVersion.equals(privacyPolicyBean.getVerson())) {
                return true;
            } else {
                return false;
            }
        }
    }

    /******************弹出广告************************/
    /**
     * 加载广告
     */
    private void loadAdverts() {
        // Rebuilds adverts from the JSON stored under "advertList": each object in its "Obj" array
        // becomes an AdvertInfo, with missing fields taking the optX defaults of 0 or "". The list
        // is then reversed and shown in one AdvertDialog. Absent or empty JSON, a missing or empty
        // array, or a parse error (which is printed) all show nothing.
        String advertJson = PrefsUtils.getString("advertList");
        if (!StringUtils.isEmpty(advertJson)) {
            try {
                JSONObject jsonObject = new JSONObject(advertJson);
                JSONArray jsonArray = jsonObject.optJSONArray("Obj");
                if (jsonArray != null && jsonArray.length() > 0) {
                    adverts.clear(); // each refresh shows the stored list once, not added to the last one
                    for (int i = 0; i < jsonArray.length(); i++) {
                        AdvertInfo advertInfo = new AdvertInfo();
                        JSONObject jo = jsonArray.optJSONObject(i);
                        // Null entries in the array are skipped rather than added as empty
                        // adverts.
                        if (jo != null) {
                            advertInfo.ID = jo.optInt("ID");
                            advertInfo.PARAM3 = jo.optString("PARAM3");
                            advertInfo.PARAM2 = jo.optLong("PARAM2");
                            advertInfo.PARAM1 = jo.optString("PARAM1");
                            advertInfo.NAME = jo.optString("NAME");
                            advertInfo.PATH = jo.optString("PATH");
                            advertInfo.DESCRIBE = jo.optString("DESCRIBE");
                            advertInfo.CATEGORY = jo.optInt("CATEGORY");
                            advertInfo.STATE = jo.optInt("STATE");
                            advertInfo.ORDERNO = jo.optInt("ORDERNO");

                            // Keeps the largest PARAM2; for example, values 5, 9 and 7 leave 9.
                            if (advertInfo.PARAM2 > latestAdvertParam) {
                                latestAdvertParam = advertInfo.PARAM2;
                            }

                            adverts.add(advertInfo);
                        }
                    }

                    //反转顺序
                    Collections.reverse(adverts);
                    //弹出广告
                    AdvertDialog mAdvertDialog = new AdvertDialog(MainActivity.this, adverts);
                    mAdvertDialog.show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /******************弹出广告************************/

    private void printPushClientId() {
        String clientId = PushManager.getInstance().getClientid(this);
        Timber.d("GeTui-CID------>%s", clientId);
    }

    @Override
    protected boolean useSystemStatusBar() {
        // Defers to the base class; onGeneralCallback checks this value before it recolours the
        // status bar.
        return super.useSystemStatusBar();
    }

    /**
     * 绑定菜单项
     */
    private void bindMenuItems() {
        // Hides all five menu views, then shows and fills one view per menu item in menuId order,
        // up to five; items beyond the fifth get no view. Each view first gets the item's active
        // and inactive icon URLs, then the shared colour pair, then the Chinese or English name
        // for the current language.
        String themeColorStr = ProfileController.getInstance().schoolProfile.getViewconfig().getButton_color();
        String themeColor = "#00558B";//默认主题颜色
        String notSelectColor = "#808080";//默认未选中颜色
        if (!themeColorStr.equals("")) {
            // The colour setting is expected as "selected;unselected", for example
            // "#00558B;#808080". The first part becomes the theme colour and the second the
            // unselected colour. An empty setting keeps the defaults, a single colour the default
            // unselected colour.
            String colors[] = themeColorStr.split(";");
            themeColor = colors[0];
            if (colors.length > 1) notSelectColor = colors[1];
        }
        Log.e("Select", "select=" + themeColor + "unselect=" + notSelectColor);
        //隐藏所有菜单项
        menuHome.setVisibility(View.GONE);
        menuService.setVisibility(View.GONE);
        menuMessage.setVisibility(View.GONE);
        menuPersonal.setVisibility(View.GONE);
        menuProfile.setVisibility(View.GONE);

        if (menuItems.size() > 0) {
            menuHome.setVisibility(View.VISIBLE);
            // Sorting in place by menuId string order also fixes the positions that createFragment
            // and onResult read, since they index this same list; for example "mainpage0101" sorts
            // before "mainpage0201".
            Collections.sort(menuItems, (lhs, rhs) -> lhs.getMenuId().compareTo(rhs.getMenuId()));
            TextColorUtils.applyStateColorsStub(this.appContext, menuHome, menuItems.get(0).getActiveUrl(), menuItems.get(0).getInActiveUrl());
            TextColorUtils.applyStateColors(menuHome, themeColor, notSelectColor);
            if (LanguageManager.getInstance().isChinese()) {
                menuHome.setText(menuItems.get(0).getName());
            } else {
                menuHome.setText(menuItems.get(0).getEName());
            }
        }
        // Each further view appears only if the sorted list reaches its position, so three items
        // show tabs 0 to 2 and leave tabs 3 and 4 hidden.
        if (menuItems.size() > 1) {
            menuService.setVisibility(View.VISIBLE);
            TextColorUtils.applyStateColorsStub(this.appContext, menuService, menuItems.get(1).getActiveUrl(), menuItems.get(1).getInActiveUrl());
            TextColorUtils.applyStateColors(menuService, themeColor, notSelectColor);
            if (LanguageManager.getInstance().isChinese()) {
                menuService.setText(menuItems.get(1).getName());
            } else {
                menuService.setText(menuItems.get(1).getEName());
            }
        }
        if (menuItems.size() > 2) {
            menuMessage.setVisibility(View.VISIBLE);
            TextColorUtils.applyStateColorsStub(this.appContext, menuMessage, menuItems.get(2).getActiveUrl(), menuItems.get(2).getInActiveUrl());
            TextColorUtils.applyStateColors(menuMessage, themeColor, notSelectColor);
            if (LanguageManager.getInstance().isChinese()) {
                menuMessage.setText(menuItems.get(2).getName());
            } else {
                menuMessage.setText(menuItems.get(2).getEName());
            }
        }
        if (menuItems.size() > 3) {
            menuPersonal.setVisibility(View.VISIBLE);
            TextColorUtils.applyStateColorsStub(this.appContext, menuPersonal, menuItems.get(3).getActiveUrl(), menuItems.get(3).getInActiveUrl());
            TextColorUtils.applyStateColors(menuPersonal, themeColor, notSelectColor);
            if (LanguageManager.getInstance().isChinese()) {
                menuPersonal.setText(menuItems.get(3).getName());
            } else {
                menuPersonal.setText(menuItems.get(3).getEName());
            }
        }
        if (menuItems.size() > 4) {
            menuProfile.setVisibility(View.VISIBLE);
            TextColorUtils.applyStateColorsStub(this.appContext, menuProfile, menuItems.get(4).getActiveUrl(), menuItems.get(4).getInActiveUrl());
            TextColorUtils.applyStateColors(menuProfile, themeColor, notSelectColor);
            if (LanguageManager.getInstance().isChinese()) {
                menuProfile.setText(menuItems.get(4).getName());
            } else {
                menuProfile.setText(menuItems.get(4).getEName());
            }
        }
    }
    /**
     * 缓存Fragment
     */
    private SparseArray<BaseFragment> fragmentCache;

    /**
     * 创建对应位置对应名称页面，而不是静态绑定创建fragment
     */
    private BaseFragment createFragment(int position) {
        // With menu items present, the fragment type follows the menuId at this position, so
        // position must be below menuItems.size(). Unknown menuIds get the user PersonalFragment.
        // Without items a fixed order applies: 0 home, 1 service, 2 messages, anything else user.
        // Each call returns a new fragment, which selectTab caches.
        if (menuItems.size() > 0) {
            MenuItemModel item = menuItems.get(position);
            if (item.getMenuId().equals("mainpage0101")) {
                return HomeFragment3.newInstance();
            } else if (item.getMenuId().equals("mainpage0301")) {
                return MessageFragment.newInstance();
            } else if (item.getMenuId().equals("mainpage0201")) {
                return new PersonalFragment(this, "/PPage/service", position);
            } else {
                return new PersonalFragment(this, "/PPage/User", position);
            }
        }
        //默认结构
        if (position == 0) {
            return HomeFragment3.newInstance();
        } else if (position == 1) {
            return new PersonalFragment(this, "/PPage/service", position);
        } else if (position == 2) {
            return MessageFragment.newInstance();
        } else {
            return new PersonalFragment(this, "/PPage/User", position);
        }
    }

    /**
     * Switches to tab index. Logged-out users get a toast and no switch unless index is 0, and
     * reselecting the current tab does nothing. The previous fragment is hidden, not removed, so
     * its state survives tab changes, and commitAllowingStateLoss lets the switch commit even
     * after state has been saved.
     */
    protected void selectTab(int index) {
        // 如果已经登出，就不允许再浏览
        if (!AccessControl.isLoggedIn() && index != 0) {
            ToastUtils.show(this, R.string.err_unauthed);
            return;
        }

        if (selectedIndex == index) {
            return;
        }
        boolean isFindFragmentInCache = false;
        BaseFragment findFragment = null;
        // indexOfKey tells a cached entry apart from an absent one; absent tabs get a newly
        // created fragment.
        isFindFragmentInCache = fragmentCache.indexOfKey(index) >= 0;
        if (isFindFragmentInCache) {
            findFragment = fragmentCache.get(index);
        } else {
            findFragment = createFragment(index);
        }

        if (findFragment != null) {
            android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction().setCustomAnimations(android.R.anim.fade_in, R.anim.fade_out);
            if (currentFragment != null) {
                // A newly created fragment must be added to R.id.content before it can appear,
                // while a cached one is already in the container and only needs show.
                if (!isFindFragmentInCache) {
                    ft.hide(currentFragment).add(R.id.content, findFragment).commitAllowingStateLoss();
                } else {
                    ft.hide(currentFragment).show(findFragment).commitAllowingStateLoss();
                }
            } else {
                // On the very first switch there is nothing to hide, so the fragment is simply
                // added.
                ft.add(R.id.content, findFragment).commitAllowingStateLoss();
            }

            currentFragment = findFragment;
            selectedIndex = index;
            fragmentCache.put(selectedIndex, currentFragment);
            // refreshPage runs on every switch, including a return to an already cached tab.
            currentFragment.refreshPage();
            currentIndex = index;
            for (int i = 0; i < menuViews.size(); i++) {
                TextView menuView = menuViews.get(i);
                menuView.setSelected(i == currentIndex);
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Unless on tab 0, the fragment gets the back press first. If it is unhandled, a second
        // press within 2000 ms exits. For example, presses at t=10000 and t=11500 exit, while a
        // second press at t=12500 only shows the tip again and restarts the window.
        if (currentIndex == 0 || !currentFragment.handleBackPressed()) {
            if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
                AppLifecycleTracker.exit();
                super.onBackPressed();
            } else if (LanguageManager.getInstance().isChinese()) {
                ToastUtils.show(this, R.string.exit_tip);
            } else {
                ToastUtils.show(this, "Press one more time to exit");
            }
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Tabs 1 to 3 switch only while the network is available and otherwise ignore the
            // click without feedback; tabs 0 and 4 switch without that check.
            switch (view.getId()) {
                case R.id.ivMenu0:
                    selectTab(0);
                    break;
                case R.id.ivMenu1:
                    if (NetworkUtils.isNetworkAvailable(appContext))
                        selectTab(1);
                    break;
                case R.id.ivMenu2:
                    if (NetworkUtils.isNetworkAvailable(appContext)){
                        selectTab(2);
                        /*发送更新消息通知进行刷新*/
                        EventBus.getDefault().post(new MessageEvent());
                    }
                    break;
                case R.id.ivMenu3:
                    if (NetworkUtils.isNetworkAvailable(appContext))
                        selectTab(3);
                    break;
                case R.id.ivMenu4:
                    selectTab(4);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The current fragment sees every result first, before the gesture check below.
        currentFragment.onActivityResult(requestCode, resultCode, data);

        // 1001 is the request code that showGestureDialog uses to start gesture creation; only
        // RESULT_OK marks the gesture as enabled in preferences, and other results change nothing.
        if (requestCode == 1001) {
            switch (resultCode) {
                case RESULT_OK:
                    //set true
                    PrefsUtils.putBoolean("gesture_status", true);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResult(int type, int tabIndex, Object obj) {
        // obj is cast straight to String, so callers pass a URL or null. For example, tabIndex 3
        // with a URL held by the second sorted menu item ends up selecting tab 1.
        String url = (String) obj;
        // When tabIndex is non-zero and a URL is given, tabIndex is replaced by the index of the
        // first menu item with that URL. If nothing matches, the original tabIndex is used as the
        // tab index. When tabIndex is 0, tab 0 is selected.
        if (menuItems.size() > 0 && tabIndex != 0 && url != null && !url.equals("")) {//针对h5-h5，且跳转指定的菜单按钮,tabIndex == 0时没有发送此url，index取默认值
            for (int i = 0; i < menuItems.size(); i++) {
                if (menuItems.get(i).getUrl().equals(url)) {
                    tabIndex = i;
                    break;
                }
            }
        }
        // selectTab still applies its login and same-tab checks to the resolved index.
        selectTab(tabIndex);
    }

    @Override
    protected void onResume() {
        super.onResume();
        V2OfflineInit.getInstance().init();

        // For this app ID, an empty stored token sends the user to web login; otherwise
        // checkLoginSession verifies the token online.
        if (appId.equals("9999993")) {
            String token = UserMe.load().getToken();
            Intent intent = new Intent(this, WebLoginActivity.class);
            if (StringUtils.isEmpty(token)) {
                startActivity(intent);
            } else {
                checkLoginSession();
            }
        }

        // ==== 极光推送（推送平台功能） ==========
        JPushInterface.onResume(this);
        // Registered here and unregistered in onPause, so the registration spans resume to pause.
        AppLifecycleTracker.register(this);
        // A changed privacy policy opens its activity and returns early, so the scan-to-pay check
        // waits for a later resume.
        if (isPrivacyPolicyUpdated()) {
            //判断隐私政策是否同意
            Intent intent = new Intent(this, PrivacyPolicyActivity.class);
            startActivity(intent);
            return;
        }
        tryOpenScanPay(1);
    }

    private void checkLoginSession() {
        // Only a non-zero result opens the web login; a valid token leaves the screen as it is.
        LoginController.getInstance().checkToken(new ResultCallback() {
            @Override
            public void onResult(int type, int result, Object obj) {
                if (result != 0) {
                    Intent intent = new Intent(MainActivity.this, WebLoginActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // ==== 极光推送（推送平台功能） ==========
        JPushInterface.onPause(this);
        AppLifecycleTracker.unregister(this);
    }

    private VersionBean versionBean = null;
    /**
     * The update dialog and progress popup are kept in fields so that onDestroy can dismiss them
     * and the download callbacks can reach them.
     */
    private Dialog updateDialog;
    private PopupWindow updateNoticePopup;
    private TextView updateProgressText;
    private SeekBar updateSeekBar;
    /**
     * Position of the percentage label, measured once after the popup's first layout; onProgress
     * offsets the label's left margin from contentLeft.
     */
    protected int progressTextWidth, contentLeft, contentTop, contentBottom;
    /**
     * Seek bar width minus its left and right padding and a further 20 pixels; onProgress scales
     * this by the percentage.
     */
    private int seekBarUsableWidth;
    private ImageButton closeImageButton;

    /**
     * app版本检测
     */
    private void checkAppVersion() {
        // Without a network, the check is skipped for this launch after a toast.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.show(this, R.string.err_network_unaviliable);
            return;
        }
        // App IDs listed in ApiConfig.allowedCodes use the app version check, and all others use
        // the school version check. Both pass a successful VersionBean to startApkDownload; on
        // failure they toast obj.toString(), so obj must be non-null in that case.
        if (Arrays.asList(ApiConfig.allowedCodes).contains(appId)) {
            ProfileController.getInstance().checkAppVersion(new ResultCallback() {
                @Override
                public void onResult(int type, int result, Object obj) {
                    if (result == 0) {
                        VersionBean bean = (VersionBean) obj;
                        startApkDownload(bean);
                    } else {
                        ToastUtils.show(MainActivity.this, obj.toString());
                    }
                }
            });
        } else {
            ProfileController.getInstance().checkSchoolVersion(new ResultCallback() {
                @Override
                public void onResult(int type, int result, Object obj) {
                    if (result == 0) {
                        VersionBean bean = (VersionBean) obj;
                        startApkDownload(bean);
                    } else {
                        ToastUtils.show(MainActivity.this, obj.toString());
                    }
                }
            });
        }
    }

    private void startApkDownload(VersionBean versionBean) {
        // Hands the server versionCode to ApkUpdater, whose listener drives the update UI: an
        // available update opens showUpdateDialog, progress moves the popup's bar and label, and
        // completion or an error closes the popup.
        ApkUpdater.getInstance().checkUpdate(versionBean.getVersionCode(), new ApkUpdater.UpdateListener() {
            @Override
            public void onUpdateAvailable() {
                if (versionBean != null) {
                    showUpdateDialog(versionBean);
                }
            }

            @Override
            public void onDownloadComplete() {
                if (updateNoticePopup != null && updateNoticePopup.isShowing()) {
                    updateNoticePopup.dismiss();
                }
            }

            @Override
            public void onProgress(int progress) {
                if (updateSeekBar != null && updateProgressText != null) {
                    updateSeekBar.setProgress(progress);
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // The label's left margin follows the progress. For example, contentLeft 40,
                    // usable width 600 and progress 25 give 40 + 600*25/100 = 190. Multiplying
                    // before the integer division keeps the percent steps from being lost to
                    // truncation.
                    lp.setMargins(contentLeft + (seekBarUsableWidth * progress) / 100, contentTop, 0, contentBottom);
                    updateProgressText.setText(progress + "%");
                    updateProgressText.setLayoutParams(lp);
                }
            }

            @Override
            public void onError(String error) {
                // The error toast appears only if the progress popup was showing; otherwise the
                // error passes without any message.
                if (updateNoticePopup != null && updateNoticePopup.isShowing()) {
                    updateNoticePopup.dismiss();
                    ToastUtils.show(MainActivity.this, R.string.err_network_unaviliable);
                }
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // An intent carrying the "finishWhenCreate" extra closes this activity instead of being
        // handled normally; the extra's value is never read.
        if (intent != null && intent.hasExtra("finishWhenCreate")) {
            this.finish();
        } else {
            super.onNewIntent(intent);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the updater first, then dismisses the update dialog and popup if they were ever
        // created.
        ApkUpdater.getInstance().cancel();

        if (this.updateDialog != null) {
            this.updateDialog.dismiss();
        }

        if (updateNoticePopup != null) {
            updateNoticePopup.dismiss();
        }

        // Cached pay bar codes are persisted before the activity is torn down.
        PayCodeManager.getInstance().persistBarCodes();
        ProfileController.getInstance().removeListener(profileListener);
        super.onDestroy();
        // Matches the EventBus register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 显示升级界面
     */
    @SuppressLint("ResourceAsColor")
    private void showUpdateDialog(final VersionBean versionBean) {
        // Builds a full-screen dialog listing the release notes and the download size, with OK,
        // cancel and close controls. Cancel and close act only when the update is not forced,
        // touches outside are ignored and the back key is consumed, so a forced update offers no
        // dismiss path through these controls.
        View view = View.inflate(this, R.layout.dialog_update, null);
        updateDialog = new Dialog(this, R.style.Theme_Light_Dialog);
        updateDialog.setCanceledOnTouchOutside(false);
        updateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back key events with repeat count 0 are consumed, so back does not close the
                // dialog; other keys pass through to default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0) {
                    // 屏蔽返回键
                    return true;
                }
                return false;
            }
        });
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        // These display dimensions size the dialog's content view to the full screen.
        int width = defaultDisplay.getWidth();
        int height = defaultDisplay.getHeight();


        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
        updateDialog.setContentView(view, params);

        LinearLayout containerLayout = (LinearLayout) view.findViewById(R.id.ll_update_des_container);
        Button btnOk = (Button) view.findViewById(R.id.btn_update_Ok);
        Button btnCancel = (Button) view.findViewById(R.id.btn_update_Cancel);
        Button btnInstall = (Button) view.findViewById(R.id.btn_update_install);
        TextView textView1 = (TextView) view.findViewById(R.id.textView1);
        closeImageButton = (ImageButton) view.findViewById(R.id.img_close2);
        closeImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!versionBean.isForce()) {
                    if (updateDialog != null && updateDialog.isShowing()) {
                        updateDialog.dismiss();
                    }
                }
            }
        });
        containerLayout.setDividerPadding(5);
        // Notes separated by ";" become one line each, prefixed with the zero-based index, so
        // "a;b" shows "0.a" and "1.b"; text without ";" is shown as a single line.
        if (versionBean.getDescription().contains(";")) {
            String[] descriptionList = versionBean.getDescription().split(";");
            for (int i = 0; i < descriptionList.length; i++) {
                TextView description = new TextView(this);
                description.setPadding(0, 0, 40, 0);
                description.setText(i + "." + descriptionList[i]);
                description.setTextSize(16);
                containerLayout.addView(description);
                if (descriptionList.length > 3) break;
            }
        } else {
            TextView description = new TextView(this);
            description.setPadding(0, 0, 40, 0);
            description.setText(versionBean.getDescription());
            description.setTextSize(16);
            containerLayout.addView(description);
        }
        // 非wifi情况下,进行说明

        if (!ApkUpdater.isWifiConnected(this)) {
            textView1.setTextColor(ContextCompat.getColor(appContext, R.color.green_text));
            // The size is getTotal_size() divided by 1024 twice and truncated to an int, so
            // 15,728,640 shows as 15M.
            textView1.setText("您现在正处于移动流量环境，更新可能会消耗" + (int) (versionBean.getTotal_size() / 1024L / 1024L) + "M流量");
        } else {
            textView1.setText("您现在正处于wifi环境，更新可能会消耗" + (int) (versionBean.getTotal_size() / 1024L / 1024L) + "M流量");
        }
        textView1.setTextColor(ContextCompat.getColor(appContext, R.color.update_gprs));

        // The install button starts hidden; only OK and cancel are offered.
        btnCancel.setVisibility(View.VISIBLE);
        btnOk.setVisibility(View.VISIBLE);
        btnInstall.setVisibility(View.GONE);

        // 安装
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The progress popup and its views are created before the download starts, so the
                // progress callbacks find them in place.
                showUpdateNotice(versionBean);
                if (updateDialog != null && updateDialog.isShowing()) {
                    updateDialog.dismiss();
                }

                ApkUpdater.getInstance().download(versionBean.getApkUrl());
            }
        });

        // 取消
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (updateDialog != null && updateDialog.isShowing()) {
                    // 非强制升级时才可关闭
                    if (!versionBean.isForce()) {
                        updateDialog.dismiss();
                    }
                }
            }
        });
        updateDialog.show();
    }

    private void showUpdateNotice(final VersionBean versionBean) {
        // Shows a full-screen, non-focusable progress popup over the activity's content. The label
        // and seek bar geometry is recorded once after the first layout, and each listener removes
        // itself so later layouts do not overwrite the measurements. The close button works only
        // for non-forced updates.
        View view = View.inflate(this, R.layout.activity_updatenotice, null);
        updateNoticePopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        // Anchored to the first child of android.R.id.content, which is the root view of the
        // activity's inflated layout.
        updateNoticePopup.showAtLocation(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0), Gravity.CENTER, 0, 0);
        updateProgressText = (TextView) view.findViewById(R.id.iv_bird);
        updateProgressText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                progressTextWidth = updateProgressText.getWidth();
                contentLeft = updateProgressText.getLeft();
                contentTop = updateProgressText.getTop();
                contentBottom = updateProgressText.getBottom();
                updateProgressText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        updateSeekBar = (SeekBar) view.findViewById(R.id.pgb_pro);
        updateSeekBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // For example, a 700-pixel bar with 30 pixels of padding on each side gives 700 -
                // 30 - 30 - 20 = 620 usable pixels.
                seekBarUsableWidth = updateSeekBar.getWidth() - updateSeekBar.getPaddingLeft() - updateSeekBar.getPaddingRight() - 20;
                updateSeekBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        ImageButton closeImageButton2 = (ImageButton) view.findViewById(R.id.img_close3);
        closeImageButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!versionBean.isForce()) {
                    if (updateNoticePopup != null && updateNoticePopup.isShowing()) {
                        updateNoticePopup.dismiss();
                    }
                }
            }
        });
    }

    public void onGeneralCallback(int type, int result, Object obj) {
        // Type 4 carries refreshed menu data and type 7 carries a theme update. In both cases a
        // result of 0 means success.
        if (type == 4) {
            // On success the list is replaced wholesale. An empty new list leaves the current menu
            // views unchanged, while later createFragment calls fall back to the default tab
            // order.
            if (result == 0) {
                menuItems.clear();
                menuItems.addAll(ProfileController.getInstance().getMenuItems());
                if (menuItems.size() > 0) bindMenuItems();
            }
        }
        else if (type == 7) {
            // The status bar is recoloured only when useSystemStatusBar is true and the platform
            // offers Window.setStatusBarColor, which needs API 21.
            if (useSystemStatusBar() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (obj != null && result == 0) {
                    Log.e("MainActivity", "onGeneralCallback：themColor：即将更新主题颜色为：" + obj);
                    ViewConfig mViewConfig = (ViewConfig) obj;
                    String titleColor = "#00558B";//默认颜色
                    // An empty title background keeps the default colour; a malformed colour
                    // string makes Color.parseColor throw.
                    if (!mViewConfig.getTitle_backgroundcolor().isEmpty()) {
                        titleColor = mViewConfig.getTitle_backgroundcolor();
                    }
                    int colorTheme = Color.parseColor(titleColor);
                    //设置系统状态栏颜色
                    MainActivity.this.getWindow().setStatusBarColor(colorTheme);
                    Log.e("MainActivity", "onGeneralCallback：themColor：即将更新主题颜色：完成");
                }
            }
        }
    }

    /**
     * 创建手势密码提醒
     */
    private void showGestureDialog(String title, String message, String posAction, final int type) {
        // Shows a non-cancelable alert whose positive button depends on type. Type 1 starts
        // CreateGestureActivity for result with request code 1001, which onActivityResult handles.
        // Type 2 finishes this activity. The neutral button stores "do_not_show" only for type 1,
        // so later launches stop prompting; the negative button just closes the alert.
        AlertDialog.Builder cancelDialog = new AlertDialog.Builder(this);
        cancelDialog.setTitle(title);
        cancelDialog.setMessage(message);
        cancelDialog.setNegativeButton("取消", null);
        cancelDialog.setPositiveButton(posAction, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (1 == type) {
                    Intent intent = new Intent(appContext, CreateGestureActivity.class);
                    intent.putExtra("gesture_type", 0);
                    startActivityForResult(intent, 1001);
                    dialog.dismiss();
                } else if (2 == type) {
                    finish();

                    dialog.dismiss();
                }
            }
        });

        cancelDialog.setNeutralButton("不再提示", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (1 == type) {
                    PrefsUtils.putBoolean("do_not_show", true);
                }
            }
        });
        cancelDialog.setCancelable(false);
        cancelDialog.show();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Passes the app's language preference key to LanguageManager.wrapContext before the
        // activity uses its base context, so resources come from the wrapped context.
        super.attachBaseContext(LanguageManager.wrapContext(newBase, newBase.getString(R.string.app_language_pref_key)));
    }

    /**
     * Runs on the main thread, where the advert dialog has to be shown; each event reloads the
     * stored adverts and shows them again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceivedEvent(AdvertRefreshEvent event) {
        loadAdverts();
    }

    /**
     * Empty marker event; posting one makes this activity reload and show the stored adverts.
     */
    public static class AdvertRefreshEvent {
    }
}
