/*
 * Builds the home tab: a pull-to-refresh news list whose header holds an app grid, an image
 * banner, a two-line message summary and an announcement block, with four function buttons and
 * title-bar actions above it. onCreateView binds the views, registers with EventBus and
 * ProfileController, builds the header and list, then calls loadAll; onViewCreated then starts an
 * automatic refresh, which runs loadAll again through the refresh listener. Results come back
 * through ResultCallback lambdas, onResult and EventBus subscribers marked for the main thread,
 * and each one updates views or stops the refresh spinner. contentList is shared with the adapter
 * and pageIndex tracks the next news page, so both must be changed in place and in step. Menu
 * buttons check AccessControl, the token and saved preferences before they open payment, scan,
 * card-package or login screens.
 */
package brameza.commerce.views.newhome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindDimen;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.brameza.xuepay.entity.RspMessageJPsh;
import com.brameza.xuepay.util.CacheHelperImpl;

import io.reactivex.disposables.CompositeDisposable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brameza.commerce.R;
import brameza.commerce.api.ApiConfig;
import brameza.commerce.application.AppLifecycleTracker;
import brameza.commerce.login.AccessControl;
import brameza.commerce.login.LoginController;
import brameza.commerce.login.MessageRepository;
import brameza.commerce.login.ProfileController;
import brameza.commerce.login.ResultCallback;
import brameza.commerce.login.UserController;
import brameza.commerce.model.AdvertInfo;
import brameza.commerce.model.AppBean;
import brameza.commerce.model.HomeContentInfo;
import brameza.commerce.model.ReminderBean;
import brameza.commerce.model.SchoolProfileModel;
import brameza.commerce.model.UserMe;
import brameza.commerce.model.ViewConfig;
import brameza.commerce.utils.LanguageManager;
import brameza.commerce.utils.NetworkUtils;
import brameza.commerce.utils.PrefsUtils;
import brameza.commerce.utils.StringUtils;
import brameza.commerce.utils.TimeUtils;
import brameza.commerce.utils.ToastUtils;
import brameza.commerce.views.BaseFragment;
import brameza.commerce.views.HomeMsgActivity;
import brameza.commerce.views.MainActivity;
import brameza.commerce.views.NewAuthcodePayActivity;
import brameza.commerce.views.NewScanQrcodePayActivity;
import brameza.commerce.views.ScanQrcodePayActivity;
import brameza.commerce.views.SystemSettingActivity;
import brameza.commerce.views.WebLoginActivity;
import brameza.commerce.views.WebMessageActivity;
import brameza.commerce.views.WebOpenBeanAppActivity;
import brameza.commerce.views.WebOpenPaymentActivity;
import brameza.commerce.views.adapter.HomeAdapter;
import brameza.commerce.views.adapter.HomeNavAdapter;
import brameza.commerce.views.auth_code.AuthCodeActivity;
import brameza.commerce.views.offlineqrcode.OfflineQrCodeActivity;
import brameza.commerce.views.offlineqrcode.OfflineQrCodeManager;
import brameza.commerce.views.widget.ReminderDialog;
import brameza.karics.library.zxing.android.CaptureActivity;

/**
 * Implements ResultCallback so that ProfileController, once this fragment is added as a listener,
 * can send its results to onResult below. Every view field is valid only between ButterKnife.bind
 * in onCreateView and unbind in onDestroyView.
 */
public final class HomeFragment3 extends BaseFragment implements ResultCallback {
    @BindView(R.id.title)
    ImageView titleIconView;

    @BindView(R.id.titleTextView)
    TextView titleTextView;

    @BindView(R.id.title_divider)
    View titleContainerView;

    @BindView(R.id.recycleview)
    RecyclerView contentView;

    @BindView(R.id.btnViewMenu)
    ViewGroup menuContainerView;

    @BindView(R.id.home_setting)
    ImageView homeSettings;

    @BindView(R.id.home_person)
    ImageView homePerson;

    @BindView(R.id.home_language)
    ImageView languageView;

    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshView;

    @BindColor(R.color.line_color)
    int lineDividerColor;

    @BindColor(R.color.cardBackgroundColor)
    int cardDividerColor;

    @BindDimen(R.dimen.line_divider_height)
    int lineDividerHeight;

    @BindDimen(R.dimen.line_divider_left)
    int lineDividerLeft;

    @BindDimen(R.dimen.card_divider_height)
    int cardDividerHeight;

    /**
     * Label of the "All" entry that onResult and onRefreshNavigationSuccess append to the app
     * grid.
     */
    @BindString(R.string.home_nav_all_title)
    String navAllText;

    /**
     * Each menu view is a small layout that holds a home_menu_icon image and a home_menu_text
     * label. setMenuItem fills them, and setupMenus decides whether each one is visible.
     */
    @BindView(R.id.home_menu1)
    View menu1View;

    @BindView(R.id.home_menu2)
    View menu2View;

    @BindView(R.id.home_menu3)
    View menu3View;

    @BindView(R.id.home_menu4)
    View menu4View;

    /**
     * Read from preferences under "user_Class" each time the view is created.
     */
    private String userClass;
    private Unbinder unbinder;

    private HomeAdapter homeAdapter;
    /**
     * Lives inside headerView, not in the fragment layout, so it is looked up through headerView
     * rather than bound by ButterKnife.
     */
    private RecyclerView navRecyclerView;
    /**
     * Inflated on its own and added to homeAdapter as its header, so it scrolls together with the
     * news items.
     */
    private View headerView;
    private ConvenientBanner bannerView;
    private  TextView msgTitleView,msgContentView,msgTime1View,msgTime2View,moreView;
    private RelativeLayout msgContainer;
    /**
     * The adapter holds this same list instance. Loads clear or extend it and then call
     * notifyDataSetChanged; assigning a new list here would leave the adapter showing the old one.
     */
    private
    List<HomeContentInfo> contentList = new ArrayList<>();
    private final CompositeDisposable disposables = new CompositeDisposable();
    private boolean isNewsLoading = false;
    private boolean isConfigLoading = false;
    private boolean isBannerLoading = false;
    /**
     * Next news page to request. loadNewsPage resets it to 1, and it goes up by one after each
     * page is taken in, so after the first refresh it is 2.
     */
    private int pageIndex = 1;
    /**
     * Language the app is in at present, as read by setupMenus. onLanguageChanged switches to the
     * other language.
     */
    private boolean isChinese = false;

    /**
     * Replaced with the list carried by each BannerEvent. The same list is then handed to the
     * banner as its pages.
     */
    List<String> bannerUrls = new ArrayList<>();
    List<AdvertInfo> adverts = new ArrayList<>();
    /**
     * Set only from the asynchronous checkToken callback in checkAuthState, so it holds the
     * outcome of an earlier check.
     */
    boolean authenticated;

    /**
     * The arguments bundle is empty, so the fragment needs nothing passed in to be created.
     */
    public static HomeFragment3 newInstance() {
        Bundle args = new Bundle();
        HomeFragment3 fragment = new HomeFragment3();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.home_fragment_new, container, false);

        userClass = PrefsUtils.getString("user_Class");
        // Must run before any bound field is touched. The Unbinder is kept so onDestroyView can
        // release the bindings.
        unbinder = ButterKnife.bind(this, view);

        // Registered here, once the views are bound (a sticky ConfigEvent is delivered at once), and
        // unregistered in onDestroyView, so events reach this fragment only while its views exist.
        EventBus.getDefault().register(this);

        // Inflated with no parent because it is attached later, as the adapter header in
        // setupContentList.
        headerView = View.inflate(getActivity(), R.layout.home_item_header, null);
        navRecyclerView = headerView.findViewById(R.id.recycleview);

        msgContainer = headerView.findViewById(R.id.msg);
        msgTitleView = headerView.findViewById(R.id.text1);
        msgContentView = headerView.findViewById(R.id.text2);
        msgTime1View = headerView.findViewById(R.id.time1);
        msgTime2View = headerView.findViewById(R.id.time2);
        moreView = headerView.findViewById(R.id.more);
        // "More" opens the full message list. A tap anywhere else on the summary row is passed to
        // the host activity instead.
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityByClass(HomeMsgActivity.class);
            }
        });
        // The host activity has to implement BaseFragment.TabCallback; the cast throws
        // ClassCastException otherwise. The arguments (0, 2, "") tell it which tab action to take.
        msgContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseFragment.TabCallback) getActivity()).onResult(0, 2, "");
            }
        });

        // Four columns, so the app entries, "All" included, wrap into rows of four.
        navRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));

        bannerView = headerView.findViewById(R.id.convenientBanner);

        // Order matters here. setupContentList needs headerView and its child views, and loadAll's
        // callbacks use homeAdapter and msgContainer, so loading starts only after everything is
        // set up.
        applyTheme();

        setupTitle();

        setupMenus();

        setupContentList();

        loadAll();
        // Paired with removeListener in onDestroyView. Results then arrive in onResult.
        ProfileController.getInstance().addListener(this);

        // Runs once per view creation. Offline-code support is checked only when a network is
        // available, so with no network the value saved earlier under "is_support_offline_qr_code"
        // stays in force for onMenu2Clicked.
        initOfflineQrCode();
        return view;
    }

    private void initOfflineQrCode() {
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            OfflineQrCodeManager.getInstance().checkOfflineQrSupport(UserMe.load().getAccount());
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Shows the refresh header and fires onRefresh on the listener set in setupContentList,
        // which calls loadAll.
        refreshView.autoRefresh();
    }

    @Override
    public void onDestroyView() {
        // Unregisters in reverse order of registration and unbinds last, so events and results
        // that arrive late find no listener instead of reaching views that were already released.
        super.onDestroyView();

        EventBus.getDefault().unregister(this);
        ProfileController.getInstance().removeListener(this);
        unbinder.unbind();
    }

    private void applyTheme() {
        ViewConfig config = ProfileController.getInstance().schoolProfile.getViewconfig();
        if (config.getTitle_backgroundcolor() != null && !config.getTitle_backgroundcolor().isEmpty()) {
            Color.parseColor(config.getTitle_backgroundcolor());
        }
    }

    private void setupTitle() {
        if ("9910434".equals("9910070")) {
            titleIconView.setVisibility(View.VISIBLE);
            titleTextView.setVisibility(View.GONE);

            Glide.with(getActivity()).load(R.drawable.home_toolbar_title_tufe).into(titleIconView);

            titleIconView.setOnClickListener(view -> {
                ((BaseFragment.TabCallback) getActivity()).onResult(0, 1, "");
            });

            homePerson.setImageResource(R.drawable.user_icon_tjufe);
            homeSettings.setImageResource(R.drawable.quit_icon_tjufe);
        } else {
            try {
                ViewConfig viewConfig = SchoolProfileModel.getSchoolConfig().viewconfig;
                if (viewConfig != null && viewConfig.getTitlelogo().contains("://")) {
                    //有网址是网络
                    titleIconView.setVisibility(View.VISIBLE);
                    titleTextView.setVisibility(View.GONE);
                    Glide.with(getActivity()).load(viewConfig.getTitlelogo()).into(titleIconView);
                } else {
                    titleIconView.setVisibility(View.GONE);
                    titleTextView.setVisibility(View.VISIBLE);
                    titleTextView.setText(viewConfig.getTitlelogo());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //功能菜单：（支付，扫码、脱机码 、更多）
    private void setupMenus() {
        setMenuItem(menu1View, R.drawable.aut_icon_new, R.string.title_authCode_Old);

        if (AccessControl.isAuthCodeEnabled()) {
            setMenuItem(menu2View, R.drawable.pay_icon_new, R.string.title_paymentCode);
        } else if (ScanQrcodePayActivity.isYnysxySchool()) {
            setMenuItem(menu2View, R.drawable.pay_icon, R.string.title_card_package_for_ynysxy);
        } else {
            setMenuItem(menu2View, R.drawable.pay_icon, R.string.title_qrCode);
        }

        setMenuItem(menu3View, R.drawable.scan_icon_new, R.string.title_scan_qr);

        setMenuItem(menu4View, R.drawable.cardvou_icon_new, R.string.title_card_package);

        if (AccessControl.isAuthorized()) {
            menu1View.setVisibility(AccessControl.isAuthCodeEnabled() ? View.VISIBLE : View.GONE);
            menu2View.setVisibility(AccessControl.isQrCodeEnabled() ? View.VISIBLE : View.GONE);
            menu3View.setVisibility(AccessControl.isQrCodeEnabled() ? View.VISIBLE : View.GONE);
            menu4View.setVisibility(AccessControl.isAuthCodeEnabled() || AccessControl.isQrCodeEnabled() ? AccessControl.isCardPackageEnabled() ? View.VISIBLE : View.GONE : View.GONE);
            languageView.setVisibility(AccessControl.isLanguageEnabled() ? View.VISIBLE : View.GONE);
            // isChinese is the state the language button switches away from. Unauthorized users
            // start with true.
            isChinese = LanguageManager.getInstance().isChinese();

            if ("9910434".equals("9910335")){
                languageView.setVisibility(View.VISIBLE);//语言切换打开
            }

        } else {
            menu1View.setVisibility(View.GONE);
            menu2View.setVisibility(View.GONE);
            menu3View.setVisibility(View.GONE);
            menu4View.setVisibility(View.GONE);
            isChinese = true;
            languageView.setVisibility(View.GONE);
        }
        // The selected state is what the language button shows, and onLanguageChanged keeps it in
        // step with the value it switches to.
        languageView.setSelected(isChinese);
    }

    //设置内容列表
    private void setupContentList() {
        Context context = getContext();
        GridLayoutManager layoutManager = new GridLayoutManager(context, 4, GridLayoutManager.VERTICAL, false);

        homeAdapter = new HomeAdapter(contentList);
        contentView.setLayoutManager(new LinearLayoutManager(getActivity()));
        homeAdapter.addHeaderView(headerView);

        contentView.setAdapter(homeAdapter);

        /* ******SmartRefreshLayout ********/
        refreshView.setEnableAutoLoadMore(false);
        refreshView.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadMoreNews();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadAll();
            }
        });

        homeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(getActivity(), WebOpenBeanAppActivity.class);
                // If an item has an outside URL, that URL becomes the base URL, the title and
                // English title are passed, and both parameters are cleared. If not, the item's
                // link and parameter are sent along with the school's base URL.
                if (contentList.get(position).getOuturl() != null && !contentList.get(position).getOuturl().isEmpty()) {
                    /**如果有外链则使用外链**/
                    intent.putExtra("param1", "");
                    intent.putExtra("param", "");

                    intent.putExtra("baseurl", contentList.get(position).getOuturl());
                    intent.putExtra("title", contentList.get(position).getTitle());
                    intent.putExtra("etitle", contentList.get(position).getEtitle());
                } else {
                    /**没有外链则使用内链**/
                    intent.putExtra("param1", contentList.get(position).getLinkUrl());
                    intent.putExtra("param", contentList.get(position).getParam());
                    intent.putExtra("baseurl", ApiConfig.getSchoolUrl());
                }
                startActivity(intent);
            }
        });
    }

    /**
     * Both child IDs must exist inside the given menu view; if either is missing, findViewById
     * returns null and the setter throws.
     */
    private void setMenuItem(View view, int imageResId, int textResId) {
        ImageView imageView = view.findViewById(R.id.home_menu_icon);
        TextView textView = view.findViewById(R.id.home_menu_text);

        imageView.setImageResource(imageResId);
        textView.setText(textResId);
    }

    /**
     * Passes (0, 3, "") to the host activity through the same TabCallback cast used for the
     * message row.
     */
    @OnClick(R.id.home_person)
    void onPersonClicked() {
        ((BaseFragment.TabCallback) getActivity()).onResult(0, 3, "");
    }

    /**
     * The new language applies only after MainActivity is restarted with NEW_TASK | CLEAR_TASK.
     * That flag pair replaces the whole back stack, so every screen is built again with the new
     * locale. The selected state is set first, but this fragment is destroyed by the restart
     * anyway.
     */
    @OnClick(R.id.home_language)
    void onLanguageChanged() {
        // This toggles the language. When isChinese is true the app switches to "en", otherwise to
        // "zh".
        if (isChinese) {
            LanguageManager.getInstance().setLanguage("en");
            languageView.setSelected(false);
        } else {
            LanguageManager.getInstance().setLanguage("zh");
            languageView.setSelected(true);
        }

        Intent intent = new Intent(getContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @OnClick(R.id.home_setting)
    void onSettingsClicked() {
        // Unauthorized users get a toast and never reach settings.
        if (AccessControl.isAuthorized()) {
            startActivity(new Intent(getContext(), SystemSettingActivity.class));
        } else {
            ToastUtils.show(getContext(), R.string.err_unauthed);
        }
    }

    /**
     * The checks run in this order: authorization first, then a token2 value of "0" sends the user
     * to WebLoginActivity, and only after that is the code screen opened.
     */
    @OnClick(R.id.home_menu1)
    void onMenu1Clicked() {
        if (AccessControl.isAuthorized()) {
            if (UserController.getInstance().getToken2().equals("0")) {
                startActivityByClass(WebLoginActivity.class);
            } else {
                if("9910434".equals("9910080")){
                    startActivity(new Intent(getContext(), NewAuthcodePayActivity.class));
                }else {
                    startActivity(new Intent(getContext(), AuthCodeActivity.class));//老刷卡
                }

            }
        } else {
            ToastUtils.show(getActivity(), R.string.err_unauthed);
        }
    }

    /**
     * Chooses one of three paths. If "isNewPayment" is "1", NewScanQrcodePayActivity opens at once
     * without the authorization or token checks. If offline QR codes are supported,
     * OfflineQrCodeActivity opens after the authorization, token2 and QR-code checks pass.
     * Otherwise the same checks run and, with a network, the token is checked against the server
     * first. Status 0 opens ScanQrcodePayActivity, status 2 opens the login page, and any other
     * status does nothing.
     */
    @OnClick({R.id.home_menu2})
    void onMenu2Clicked() {
        if("1".equals(PrefsUtils.getString("isNewPayment"))){//是新支付平台
            Log.e("2020202002020","新支付平台");
            Intent intent = new Intent(getContext(), NewScanQrcodePayActivity.class);
            startActivity(intent);
            return;
        }
        Log.e("2020202002020","非新支付平台");
        if (PrefsUtils.getString("is_support_offline_qr_code").equals("true"))//判断学校是不是支持脱机二维码
        {
            Log.e("2020202002020","新脱机码");
            //如果支持
            if (!AccessControl.isAuthorized()) {
                ToastUtils.show(getActivity(), R.string.err_unauthed);
            } else {
                if (UserController.getInstance().getToken2().equals("0")) {
                    startActivityByClass(WebLoginActivity.class);
                } else {
                    if (!AccessControl.isQrCodeEnabled()) {
                        ToastUtils.show(getContext(), R.string.err_unauthed);
                    } else {
                        Intent intent = new Intent(getContext(), OfflineQrCodeActivity.class);
                        intent.putExtra("key", "HOME");
                        startActivity(intent);
                    }
                }
            }
        } else {
            Log.e("2020202002020","老联机码");
            if (!AccessControl.isAuthorized()) {
                ToastUtils.show(getActivity(), R.string.err_unauthed);
            } else {
                if (UserController.getInstance().getToken2().equals("0")) {
                    startActivityByClass(WebLoginActivity.class);
                } else {
                    if (!AccessControl.isQrCodeEnabled()) {
                        ToastUtils.show(getContext(), R.string.err_unauthed);
                    } else {
                        if (NetworkUtils.isNetworkAvailable(getActivity())) {
                            LoginController.getInstance().checkToken(new ResultCallback() {
                                @Override
                                public void onResult(int action, int status, Object data) {
                                    if (status == 0) {
                                        Intent intent = new Intent(getContext(), ScanQrcodePayActivity.class);
                                        intent.putExtra("key", "HOME");
                                        startActivity(intent);
                                    } else if (status == 2) {
                                        Intent intent = new Intent(getContext(), WebLoginActivity.class);
                                        intent.putExtra("key", "HOME");
                                        startActivity(intent);
                                    }
                                }
                            });
                        } else {
                            /***     断网离线码    ***/
                            Intent intent = new Intent(getContext(), ScanQrcodePayActivity.class);
                            intent.putExtra("key", "HOME");
                            startActivity(intent);
                        }
                    }
                }
            }
        }
    }

    /**
     * Started through the host activity with request code 10000. The result therefore goes to the
     * activity's onActivityResult, and this fragment's handler below sees it only if the activity
     * passes it on.
     */
    @OnClick(R.id.home_menu3)
    void onMenu3Clicked() {
        if (AccessControl.isAuthorized()) {

            if (UserController.getInstance().getToken2().equals("0")) {
                startActivityByClass(WebLoginActivity.class);
            } else {
                Intent intent = new Intent(getContext(), CaptureActivity.class);
                intent.putExtra("TYPE", "HOME");
                getActivity().startActivityForResult(intent, 10000);
            }
        } else {
            ToastUtils.show(getActivity(), R.string.err_unauthed);
        }
    }

    /**
     * The visit is recorded as "Cardvolume" before the card-package URL from AccessControl opens
     * in WebMessageActivity.
     */
    @OnClick(R.id.home_menu4)
    void onMenu4Clicked() {
        if (AccessControl.isAuthorized()) {
            if (UserController.getInstance().getToken2().equals("0")) {
                startActivityByClass(WebLoginActivity.class);
            } else {
                AppLifecycleTracker.trackEvent(getActivity(), "Cardvolume");

                Intent intent = new Intent(getContext(), WebMessageActivity.class);
                intent.putExtra("url", AccessControl.getCardPackageUrl());
                startActivity(intent);
            }
        } else {
            ToastUtils.show(getActivity(), R.string.err_unauthed);
        }
    }

    /**
     * The four loads run on their own and may finish in any order. Each callback updates only its
     * own part of the header or list and stops the refresh spinner on its own. Runs on first view
     * creation, on each pull-to-refresh and on HomeRefreshEvent.
     */
    private void loadAll() {
        reloadAppConfig();
        loadSuperMenuBanner();
        loadNewsPage();
        loadMessageSummary();
    }

    /**
     * Asks for message rows with the fixed arguments "1" and "2" plus this device's ID, and copies
     * the JSON reply field by field into RspMessageJPsh. The org.json opt getters return defaults
     * for missing keys: false, "", 0, or NaN for optDouble. Any status other than 0, or a null
     * reply, hides the summary row.
     */
    private void loadMessageSummary(){
        String deviceId=new CacheHelperImpl(getActivity()).getDeviceId();
        MessageRepository.getInstance().fetchMessageSummary("1", "2", deviceId, new ResultCallback() {
            @Override
            public void onResult(int action, int status, Object data) {
                if(status == 0){

                    if(data!=null){
                        JSONObject resultJson = ((JSONObject)data);
                        //将请求到的JSON存储为实体类
                        RspMessageJPsh rspMessageJPsh = new RspMessageJPsh();
                        rspMessageJPsh.isSucceed=(resultJson.optBoolean("issucceed"));
                        rspMessageJPsh.name=(resultJson.optString("name"));
                        rspMessageJPsh.total=(resultJson.optInt("total"));
                        rspMessageJPsh.tranAmt=(resultJson.optDouble("tranamt"));
                        rspMessageJPsh.tranAmt1=(resultJson.optInt("tranamt1"));
                        rspMessageJPsh.tranAmt2=(resultJson.optInt("tranamt2"));
                        rspMessageJPsh.parm1=(resultJson.optString("parm1"));
                        rspMessageJPsh.parm2=(resultJson.optString("parm2"));
                        rspMessageJPsh.footer=(resultJson.optString("footer"));
                        rspMessageJPsh.tranNum=(resultJson.optInt("trannum"));
                        rspMessageJPsh.rows = new ArrayList<>();

                        JSONArray messageJSONArray = resultJson.optJSONArray("rows");
                        // A missing or empty "rows" array leaves the row list empty, which hides
                        // the summary below.
                        if(messageJSONArray!=null && messageJSONArray.length() >0){
                            for(int i=0;i<messageJSONArray.length();i++){
                                RspMessageJPsh.RowsBean rowsBean = new RspMessageJPsh.RowsBean();
                                JSONObject rows = messageJSONArray.optJSONObject(i);
                                rowsBean.ro=(rows.optInt("RO"));
                                rowsBean.id=(rows.optString("ID"));
                                rowsBean.account=(rows.optString("ACCOUNT"));
                                rowsBean.sno=(rows.optString("SNO"));
                                rowsBean.accType=(rows.optString("ACCTYPE"));
                                rowsBean.accName=(rows.optString("ACCNAME"));
                                rowsBean.tranCode=(rows.optString("TRANCODE"));
                                rowsBean.tranName=(rows.optString("TRANNAME"));
                                rowsBean.mercAcc=(rows.optString("MERCACC"));
                                rowsBean.mercName=(rows.optString("MERCNAME"));
                                rowsBean.tranAmt=(rows.optDouble("TRANAMT"));
                                rowsBean.cardBal=(rows.optInt("CARDBAL"));
                                rowsBean.occTime=(rows.optString("OCCTIME"));
                                rowsBean.oid=(rows.optString("OID"));
                                rowsBean.look=(rows.optString("LOOK"));

                                rowsBean.body=(rows.optString("BODY"));
                                rowsBean.url=(rows.optString("URL"));

                                rspMessageJPsh.rows.add(rowsBean);

                            }
                        }
                        final List<RspMessageJPsh.RowsBean> rowsBeans = rspMessageJPsh.getRows();

                        // The summary row needs at least two messages: the first message's title and
                        // time on the first line, the second message's on the second.
                        if (rowsBeans.isEmpty() || rowsBeans.size() < 2) {
                            HomeFragment3.this.msgContainer.setVisibility(View.GONE);
                        } else {
                            HomeFragment3.this.msgContainer.setVisibility(View.VISIBLE);
                            msgTitleView.setText(rowsBeans.get(0).getTitle());
                            msgContentView.setText(rowsBeans.get(1).getTitle());
                            msgTime1View.setText(TimeUtils.formatTime(rowsBeans.get(0).getTime()));
                            msgTime2View.setText(TimeUtils.formatTime(rowsBeans.get(1).getTime()));
                        }

                    }else {
                        HomeFragment3.this.msgContainer.setVisibility(View.GONE);
                    }
                }else {
                    HomeFragment3.this.msgContainer.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Appends the page at pageIndex to the list that already exists. pageIndex goes up only when
     * action and status are both 0, so after a failed load the same page is requested again on the
     * next pull-up. An empty page sets the no-more-data state.
     */
    private void loadMoreNews() {
        MessageRepository.getInstance().fetchPage(pageIndex, new ResultCallback() {
            @Override
            public void onResult(int action, int status, Object data) {
                if (action == 0 && status == 0) {
                    List<HomeContentInfo> contentInfos = (List<HomeContentInfo>) data;
                    contentList.addAll(contentInfos);
                    homeAdapter.notifyDataSetChanged();

                    refreshView.finishLoadMore(0, true, contentInfos.isEmpty());
                    ++pageIndex;

                    refreshView.finishLoadMore(0, false, false);
                }
            }
        });
    }

    /**
     * Resets paging and reloads page 1. Both spinners are stopped before the outcome is checked,
     * so they end whether the load succeeds or fails. On success the list is replaced, the
     * announcement part of the header is hidden when the page is empty, and pageIndex becomes 2.
     */
    private void loadNewsPage() {
        pageIndex = 1;
        MessageRepository.getInstance().fetchPage(pageIndex, new ResultCallback() {
            @Override
            public void onResult(int action, int status, Object data) {
                refreshView.finishRefresh();
                refreshView.finishLoadMore();
                if (action == 0 && status == 0) {
                    List<HomeContentInfo> contentInfos = (List<HomeContentInfo>) data;
                    //隐藏header
                    headerView.findViewById(R.id.message_announcement).setVisibility(contentInfos.size() == 0 ? View.GONE : View.VISIBLE);
                    contentList.clear();
                    contentList.addAll(contentInfos);
                    homeAdapter.notifyDataSetChanged();

                    refreshView.finishLoadMore(0, true, contentInfos.isEmpty());
                    ++pageIndex;
                } else {
                    // On failure the list is built from the JSON saved under "Messagerows". A
                    // JSONException stops parsing, and entries read before it are kept, so a
                    // broken cache shows fewer items or none.
                    ArrayList<HomeContentInfo> contentInfos = new ArrayList<>();
                    String jsonarr = PrefsUtils.getString("Messagerows");
                    try {
                        JSONArray jsonArray = new JSONArray(jsonarr);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            contentInfos.add(new HomeContentInfo(jsonObject));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    contentList.clear();
                    contentList.addAll(contentInfos);
                    homeAdapter.notifyDataSetChanged();
                    refreshView.finishLoadMore(0, true, adverts.isEmpty());
                    ++pageIndex;

                    refreshView.finishLoadMore(0, false, false);
                }
            }
        });
    }

    /**
     * Asks ProfileController for the app list again. This fragment's onResult handles
     * ProfileController results, and action 0 there rebuilds the app grid.
     */
    private void reloadAppConfig() {
        ProfileController.getInstance().loadAppList();
    }

    private void loadSuperMenuBanner() {
        try {
            ViewConfig viewConfig = SchoolProfileModel.getSchoolConfig().getViewconfig();
            String bannerString = viewConfig.getSupermenu_img();
            List<String> banners = new ArrayList<>();

            if (viewConfig.getSupermenu_img().contains("http")) {
                Collections.addAll(banners, bannerString.split(";"));
            }
            EventBus.getDefault().post(new BannerEvent(banners));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both spinners are stopped first, whatever the action. Only status 0 is handled. Action 10
     * reapplies the language button, action 0 rebuilds the app grid, and actions 5 and 7 are
     * re-posted as MenuEvent and ThemeEvent. Those subscribers run on the main thread, so the view
     * work they trigger happens there even if this callback arrives on another thread.
     */
    @Override
    public void onResult(int action, int status, Object data) {
        refreshView.finishRefresh();
        refreshView.finishLoadMore();

        if (status == 0) {
            if (action == 10) {
                if (AccessControl.isAuthorized()) {
                    languageView.setVisibility(AccessControl.isLanguageEnabled() ? View.VISIBLE : View.GONE);
                    languageView.setSelected(isChinese);
                }
            } else if (action == 0) {
                // The copy keeps the "All" entry out of the list ProfileController holds, and
                // adding it last puts it in the final cell of the grid.
                List<AppBean> beans = new ArrayList<>(ProfileController.getInstance().getAppBeans());
                // The "All" entry is appended to a copy of the list returned by getAppBeans, so it
                // appears last in the grid and the shared list is left as it is.
                beans.add(new AppBean(ProfileController.getInstance().schoolProfile.viewconfig.getAllappIcon(), R.drawable.all_icon, navAllText, "All"));
                navRecyclerView.setAdapter(new HomeNavAdapter(R.layout.home_item_navigation, beans));
            } else if (action == 5) {
                EventBus.getDefault().post(new MenuEvent());
            } else if (action == 7) {
                EventBus.getDefault().post(new ThemeEvent());
            }
        }
    }

    /**
     * Adds the "All" entry only when no app already uses the all_icon drawable, so repeated
     * refreshes do not add it twice. The event's own list is changed in place.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshNavigationSuccess(RefreshNavigationSuccessEvent event) {
        if (!hasAllIcon(event.apps)) {
            /**应用列表没消息节点**/
            AppBean appBean = new AppBean(ProfileController.getInstance().schoolProfile.viewconfig.getAllappIcon(), R.drawable.all_icon, navAllText, "All");
            event.apps.add(appBean);
        }
        refreshView.finishRefresh(0, true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshNavigationFailed(RefreshNavigationFailedEvent event) {
        List<AppBean> beans = new ArrayList<>();
        beans.add(new AppBean(ProfileController.getInstance().schoolProfile.viewconfig.getAllappIcon(), R.drawable.all_icon, navAllText, "All"));
        refreshView.finishRefresh(0, false);
    }

    /**
     * Matches entries by image resource ID, not by title or key, so any entry built with
     * R.drawable.all_icon counts. An empty list gives false.
     */
    private boolean hasAllIcon(List<AppBean> apps) {
        boolean has = false;
        for (AppBean app : apps) {
            if (app.getImageUrlId() == R.drawable.all_icon) {
                has = true;
                break;
            }
        }
        return has;
    }

    /**
     * An empty URL list hides the banner. Otherwise each URL becomes one page, so two URLs give
     * two pages and two indicator dots. The two indicator drawables are the unselected and
     * selected dot. The refresh is stopped only when the banner is shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBannerLoaded(BannerEvent event) {
        bannerUrls = event.urls;

        if (bannerUrls != null && bannerUrls.size() <= 0) {
            bannerView.setVisibility(View.GONE);
        } else {
            bannerView.setVisibility(View.VISIBLE);
            //设置Banner自定义布局
            bannerView.setPages(new CBViewHolderCreator() {
                @Override
                public Holder createHolder(View itemView) {
                    return buildHolder(itemView);
                }

                public BannerViewHolder buildHolder(View itemView) {
                    return new BannerViewHolder(itemView);
                }

                @Override
                public int getLayoutId() {
                    return R.layout.home_banner_item;
                }
            }, bannerUrls).setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_fou})
                    .setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                        }
                    })
                    .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                    .setPointViewVisible(true);
            refreshView.finishRefresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshNewsSuccess(RefreshNewsSuccessEvent event) {
        event.items.isEmpty();
        refreshView.finishRefresh(0, true);
        ++pageIndex;

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshNewsFailed(RefreshNewsFailedEvent event) {
        refreshView.finishRefresh(0, false);
    }

    /**
     * The no-more-data state is set when the loaded page is empty, and the page counter moves on
     * either way.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadNewsSuccess(LoadNewsSuccessEvent event) {
        refreshView.finishLoadMore(0, true, event.items.isEmpty());

        ++pageIndex;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadNewsFailed(LoadNewsFailedEvent event) {
        refreshView.finishLoadMore(0, false, false);
    }

    /**
     * Both subscribers run on the main thread. They receive the ThemeEvent and MenuEvent posted
     * from onResult.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTheme(ThemeEvent event) {
        applyTheme();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMenu(MenuEvent event) {
        setupMenus();
    }

    /**
     * Sticky, so a ConfigEvent posted before this fragment registered is delivered as soon as
     * register runs in onCreateView. The title is rebuilt from the current config.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onConfig(ConfigEvent event) {
        setupTitle();
    }

    /**
     * Handles only request code 10000, the code used in onMenu3Clicked. A successful scan needs a
     * network. "user:42" sends "42" to handleScanUser, while any other text, including "user:" on
     * its own (length 5 fails the > 5 test), goes to openPayment. A result that is not OK but
     * still carries data shows its "result" extra as a toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        //如果是扫描二维码
        if (requestCode == 10000) {
            //判断是否获取到返回值
            if ((resultCode == Activity.RESULT_OK) && (data != null)) {
                String scanResult = data.getStringExtra("result");
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    ToastUtils.show(getActivity(), R.string.err_network_unaviliable);
                } else {
                    if (scanResult.length() > 5 && scanResult.substring(0, 5).equals("user:")) {
                        handleScanUser(scanResult.substring(5, scanResult.length()));
                    } else {
                        openPayment(scanResult);
                    }
                }
            } else if (data != null) {
                ToastUtils.show(getActivity(), data.getStringExtra("result"));
            }
        }
    }

    /**
     * Checks the token before it opens the payment page. Status 0 also needs an account that is
     * not null, "" or "0". The scanned text is URL-encoded twice, so "a b&c" becomes "a+b%26c"
     * after the first pass and "a%2Bb%2526c" after the second. Status 2 shows the expired-token
     * message and opens the login page, and any other status shows a load error.
     */
    private void openPayment(final String content) {
        LoginController.getInstance().checkToken(new ResultCallback() {
            @Override
            public void onResult(int action, int status, Object data) {
                if (status == 0) {
                    if (UserController.getInstance().getUserMe().getAccount() == null || UserController.getInstance().getUserMe().getAccount().equals("") || UserController.getInstance().getUserMe().getAccount().equals("0")) {
                        ToastUtils.show(getActivity(), R.string.error_accountList);
                        return;
                    }
                    Intent intent = new Intent(getActivity(), WebOpenPaymentActivity.class);
                    try {
                        intent.putExtra("param", "account=" + UserController.getInstance().getUserMe().getAccount() + "&sno=" + UserController.getInstance().getUserMe().getUserSno() + "&content=" + URLEncoder.encode(URLEncoder.encode(content, "UTF-8"), "utf-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    startActivity(intent);
                } else if (status == 2) {
                    ToastUtils.show(getActivity(), R.string.err_token_expired);
                    startActivityByClass(WebLoginActivity.class);
                } else {
                    ToastUtils.show(getActivity(), R.string.err_load_data);
                }
            }
        });
    }

    /**
     * An inner class rather than a static one because updateUI needs the fragment's getActivity()
     * for Glide. initView finds the image view that updateUI later fills with the page's URL.
     */
    public class BannerViewHolder extends Holder<String> {
        private ImageView imageView;

        public BannerViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void initView(View itemView) {
            imageView = (ImageView) itemView.findViewById(R.id.ivPost);
        }

        @Override
        public void updateUI(String data) {
            Glide.with(getActivity()).load(data).into(imageView);
        }
    }

    /**
     * Public and static so EventBus can build the subscriber index and deliver it to
     * onBannerLoaded. The list goes to the banner as it is, with no copy.
     */
    public static class BannerEvent {
        private final List<String> urls;

        public BannerEvent(List<String> urls) {
            this.urls = urls;
        }
    }

    private static class RefreshNewsSuccessEvent {
        private List<HomeContentInfo> items;
    }

    private static class RefreshNewsFailedEvent {

    }

    private static class LoadNewsSuccessEvent {
        private List<HomeContentInfo> items;
    }

    private static class LoadNewsFailedEvent {

    }

    private static class ThemeEvent {

    }

    private static class MenuEvent {

    }

    public static class ConfigEvent {

    }

    private static class RefreshNavigationSuccessEvent {
        private List<AppBean> apps;
    }

    private static class RefreshNavigationFailedEvent {

    }

    /**
     * Menus are set again on each resume, since permissions may have changed while the user was on
     * another screen. The token check is started here and updates authenticated later. Only for
     * the single school ID checked below, a reminder stored as JSON under "reminder" is parsed and
     * may be shown in a dialog.
     */
    @Override
    public void onResume() {
        super.onResume();
        setupMenus();
        AppLifecycleTracker.trackPage("HomeFragment3");
        checkAuthState();
        /**根据学校id获取公告的信息，放到弹框中**/
        String schoolId = PrefsUtils.getString("School_id");

        if (schoolId.equals("9910205")) {
            String result = PrefsUtils.getString("reminder");
            ReminderBean info = new ReminderBean();
            try {
                JSONObject object = new JSONObject(result);

                info.title = object.optString("title");
                info.content = object.optString("content");
                info.startDate = object.optString("startDate");
                info.endDate = object.optString("endDate");
                info.interval = object.optString("interval");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Both dates must parse in the form "yyyy-MM-dd HH:mm", for example "2030-01-01
            // 08:00". If either is missing or malformed, the reminder is skipped.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date endDate = null;
            Date startDate = null;
            try {
                endDate = sdf.parse(info.endDate);
                startDate = sdf.parse(info.startDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (endDate == null || startDate == null) {
                return;
            }
            long endTime = endDate.getTime();
            long startTime = startDate.getTime();

            //获取保存当前的时间
            long lastShownTime = PrefsUtils.getLong("hasshowNotice");

            if (!StringUtils.isEmpty(schoolId)) {
                // The reminder shows only when startTime < now <= endTime. Interval "0" shows it
                // on every resume. Any other value is in hours, and the dialog shows only when
                // more than that time has passed since the time saved under "hasshowNotice": "24"
                // means 24 × 3,600,000 = 86,400,000 ms.
                if (System.currentTimeMillis() <= endTime && System.currentTimeMillis() > startTime) {
                    if ("0".equals(info.getInterval())) {
                        ReminderDialog dialog = new ReminderDialog(getActivity(), info);
                        dialog.show();
                    } else {
                        //每隔一段时间显示
                        if (System.currentTimeMillis() - lastShownTime > (Integer.valueOf(info.getInterval()) * 60 * 60 * 1000)) {
                            ReminderDialog dialog = new ReminderDialog(getActivity(), info);
                            dialog.show();
                        }
                    }
                }
            }
        }
    }

    /**
     *  异步检查token状态，返回的是上次检查的结果
     */
    private boolean checkAuthState() {
        LoginController.getInstance().checkToken(new ResultCallback() {
            @Override
            public void onResult(int action, int status, Object data) {
                if (status == 0) {
                    authenticated = true;
                } else if (status == 2) {
                    authenticated = false;
                }
            }
        });
        return authenticated;
    }

    /**
     * 刷新
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshHome(HomeRefreshEvent event) {
        loadAll();
        refreshTitle();
    }

    /**
     * 刷新标题名称
     */
    private void refreshTitle() {
        /*** 学校名称取自切换学校时存起来的值***/
        String title = PrefsUtils.getString("select_school_name");
        if (title != null && !title.equals("")) {
            titleTextView.setText(title);
        } else {
            titleTextView.setText(R.string.app_name);
        }
    }

    /**
     * 扫一个人
     */
    private void handleScanUser(String code) {
    }


    /**
     * Public so that other code can post it to trigger refreshHome while this fragment's view
     * exists.
     */
    public static class HomeRefreshEvent {
    }

}
