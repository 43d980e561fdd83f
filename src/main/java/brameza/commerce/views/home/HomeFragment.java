/*
 * Drives the home tab. It shows a title bar themed from the school view config, four payment and
 * scan shortcuts, and a pull-to-refresh grid of navigation apps, banners and paged news.
 * onCreateView binds the views, applies the theme and logo, builds the RecyclerView and refresh
 * listener, then registers with EventBus and ProfileController. The refresh triggered in
 * onViewCreated runs refreshAll, whose loaders report back either through onResult or by posting
 * private event objects. Subscriber methods receive those events on the main thread, push the data
 * into HomeAdapter2 and close the refresh or load-more indicator. newsPage is the paging state
 * shared by the refresh, load-more and success handlers.
 */
package brameza.commerce.views.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindDimen;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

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
import brameza.commerce.login.PayCodeManager;
import brameza.commerce.login.ProfileController;
import brameza.commerce.login.ResultCallback;
import brameza.commerce.login.UserController;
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
import brameza.commerce.utils.ToastUtils;
import brameza.commerce.views.BaseFragment;
import brameza.commerce.views.MainActivity;
import brameza.commerce.views.NewAuthcodePayActivity;
import brameza.commerce.views.NewScanQrcodePayActivity;
import brameza.commerce.views.ScanQrcodePayActivity;
import brameza.commerce.views.SystemSettingActivity;
import brameza.commerce.views.WebLoginActivity;
import brameza.commerce.views.WebMessageActivity;
import brameza.commerce.views.WebOpenPaymentActivity;
import brameza.commerce.views.auth_code.AuthCodeActivity;
import brameza.commerce.views.offlineqrcode.OfflineQrCodeActivity;
import brameza.commerce.views.offlineqrcode.OfflineQrCodeManager;
import brameza.commerce.views.widget.ReminderDialog;
import brameza.karics.library.zxing.android.CaptureActivity;

/**
 * Implements ResultCallback so ProfileController can report app-list, menu, theme and language
 * results to onResult once it is registered as a listener in onCreateView.
 */
public final class HomeFragment extends BaseFragment implements ResultCallback {

    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroyView, after which
     * every bound view field below must not be touched.
     */
    private Unbinder unbinder;

    @BindView(R.id.home_refresh)
    SmartRefreshLayout refreshView;

    /**
     * The divider color and size resources are read only in setupContent, where they are passed to
     * SectionDividerDecoration.
     */
    @BindColor(R.color.home_card_divider)
    int cardDividerColor;

    @BindDimen(R.dimen.home_card_divider_height)
    int cardDividerHeight;

    @BindColor(R.color.home_line_divider)
    int lineDividerColor;

    @BindDimen(R.dimen.home_line_divider_height)
    int lineDividerHeight;

    @BindDimen(R.dimen.home_line_divider_left)
    int lineDividerLeft;

    @BindView(R.id.home_content)
    RecyclerView contentView;

    @BindView(R.id.home_menu_container)
    ViewGroup menuContainerView;

    @BindView(R.id.home_language)
    ImageView languageView;
    @BindView(R.id.home_title_text)
    TextView titleTextView;
    @BindView(R.id.home_title_icon)
    ImageView titleIconView;
    @BindView(R.id.home_person)
    ImageView homePerson;
    @BindView(R.id.home_settings)
    ImageView homeSettings;


    @BindView(R.id.home_image_yzyd)
    ImageView imageYZYD;


    @BindView(R.id.home_title_container)
    View titleContainerView;
    @BindView(R.id.home_menu_1)
    View menu1View;
    @BindView(R.id.home_menu_2)
    View menu2View;
    @BindView(R.id.home_menu_3)
    View menu3View;
    @BindView(R.id.home_menu_4)
    View menu4View;

    /**
     * Label for the synthetic "All" navigation entry that the navigation handlers append to the
     * app grid.
     */
    @BindString(R.string.all_text)
    String navAllText;

    /**
     * Created in setupContent during onCreateView. The event handlers, openHomeWebPage and
     * onResume all dereference it, so they rely on the view having been created first.
     */
    private HomeAdapter2 contentAdapter;

    /**
     * True when the current language is Chinese, per LanguageManager. It is forced true when the
     * user is not authorized. onLanguageChanged reads it to pick the target language, and it
     * drives the selected state of languageView.
     */
    private boolean languageChecked;
    private boolean loadingBanner = false;
    private boolean loadingNav = false;
    private boolean loadingNews = false;
    /**
     * The next news page to request. loadMessages resets it to 1, and both news success handlers
     * add one. For example, a refresh fetches page 1 and moves it to 2, and the first load-more
     * then fetches page 2 and moves it to 3.
     */
    private int newsPage = 1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The order matters. Views must be bound before the theme and logo calls touch them, and the
     * adapter must exist before registering, because EventBus immediately delivers any sticky
     * ConfigChangedEvent to onConfig during register().
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);
        applyThemeColor();
        applyTitleLogo();
        setupContent();
        EventBus.getDefault().register(this);
        ProfileController.getInstance().addListener(this);
        checkOfflineQrSupport();
        return view;
    }

    /**
     * Skipped when offline. Otherwise it asks OfflineQrCodeManager whether the stored account
     * supports offline QR codes, using the account from UserMe.load().
     */
    private void checkOfflineQrSupport() {
        if (NetworkUtils.isConnected(getContext())) {
            OfflineQrCodeManager.getInstance().checkOfflineQrSupport(UserMe.load().getAccount());
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the refresh animation, which fires the onRefresh listener installed in
        // setupContent and so runs refreshAll for the first load.
        refreshView.autoRefresh();
    }

    /**
     * Both registrations made in onCreateView are undone here before unbinding, so no late event
     * or profile callback can reach the view fields after they are released.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        ProfileController.getInstance().removeListener(this);
        unbinder.unbind();
    }

    /**
     * Picks the title and menu background color in three steps: the live profile's title color,
     * then the stored school config's title color, then a fixed default. A JSONException from
     * reading the stored config is printed, and both backgrounds are then left unchanged.
     */
    private synchronized void applyThemeColor() {
        ViewConfig config;
        config = ProfileController.getInstance().schoolProfile.getViewconfig();
        Log.e("HomeFragment3", "viewConfig=" + config);
        if (config.getTitle_backgroundcolor() == null || config.getTitle_backgroundcolor().isEmpty()) {
            try {
                ViewConfig storedConfig = SchoolProfileModel.getSchoolConfig().getViewconfig();
                if (storedConfig != null && !TextUtils.isEmpty(storedConfig.getTitle_backgroundcolor())) {
                    titleContainerView.setBackgroundColor(Color.parseColor(storedConfig.getTitle_backgroundcolor()));
                    menuContainerView.setBackgroundColor(Color.parseColor(storedConfig.getTitle_backgroundcolor()));
                    Log.e("HomeFragment3", "themeColor:else else");
                } else {
                    titleContainerView.setBackgroundColor(Color.parseColor("#00558B"));
                    menuContainerView.setBackgroundColor(Color.parseColor("#00558B"));
                    Log.e("HomeFragment3", "themeColor:else if");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // One parsed color is shared by the title bar and the menu row, so the two always
            // match.
            int themeColor = Color.parseColor(config.getTitle_backgroundcolor());
            titleContainerView.setBackgroundColor(themeColor);
            menuContainerView.setBackgroundColor(themeColor);
            Log.e("HomeFragment3", "themeColor:if");
        }
        if ("9910434".equals("8810002")) {
            menuContainerView.setVisibility(View.GONE);
            imageYZYD.setVisibility(View.VISIBLE);
        }
    }

    private void applyTitleLogo() {
        if ("9910434".equals("9910070")) {
            titleIconView.setVisibility(View.VISIBLE);
            titleTextView.setVisibility(View.GONE);
            Glide
                    .with(getActivity())
                    .load(R.drawable.home_toolbar_title_tufe)
                    .into(titleIconView);
            titleIconView.setOnClickListener(view -> ((BaseFragment.TabCallback) getActivity()).onResult(0, 1, ""));
            homePerson.setImageResource(R.drawable.user_icon_tjufe);
            homeSettings.setImageResource(R.drawable.quit_icon_tjufe);
        } else {
            // Any exception raised while reading the config or loading the logo is caught and
            // printed, so title setup never stops view creation.
            try {
                ViewConfig config = ProfileController.getInstance().schoolProfile.getViewconfig();
                if (config != null && config.getTitlelogo().contains("://")) {
                    titleIconView.setVisibility(View.VISIBLE);
                    titleTextView.setVisibility(View.GONE);
                    config.getTitlelogo();
                    Glide
                            .with(getActivity())
                            .load(config.getTitlelogo())
                            .into(titleIconView);
                } else {
                    titleIconView.setVisibility(View.GONE);
                    titleTextView.setVisibility(View.VISIBLE);
                    titleTextView.setText(config.getTitlelogo());
                }
                if ("9910434".equals("9910423")) {
                    homePerson.setImageResource(R.drawable.user_icon_tjufe);
                    homeSettings.setImageResource(R.drawable.quit_icon_ouc);
                }
                if ("9910434".equals("8810002")) {
                    homeSettings.setImageResource(R.drawable.top_but_exit);
                    applyCustomTitle();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs from onResume and from MenuChangedEvent, so labels and visibility follow the latest
     * AccessControl flags. Labels are set first, then visibility. Each menu view must contain
     * home_menu_icon and home_menu_text children for setMenuItem.
     */
    private void setupMenus() {
        setMenuItem(menu1View, R.drawable.aut_icon, R.string.title_authCode_Old);

        // The label of the second shortcut depends on the enabled code type: payment-code text
        // when auth codes are enabled, a school-specific card-package text when isYnysxySchool()
        // holds, and the QR-code text otherwise.
        if (AccessControl.isAuthCodeEnabled()) {
            setMenuItem(menu2View, R.drawable.pay_icon, R.string.title_paymentCode);
        } else if (ScanQrcodePayActivity.isYnysxySchool()) {
            setMenuItem(menu2View, R.drawable.pay_icon, R.string.title_card_package_for_ynysxy);
        } else {
            setMenuItem(menu2View, R.drawable.pay_icon, R.string.title_qrCode);
        }
        setMenuItem(menu3View, R.drawable.scan_icon, R.string.title_scan_qr);
        if ("9910434".equals("9910422")) {
            setMenuItem(menu4View, R.drawable.cardvou_icon_sdu, R.string.title_card_package);
        } else {
            setMenuItem(menu4View, R.drawable.cardvou_icon, R.string.title_card_package);
        }
        if (AccessControl.isAuthorized()) {
            menu1View.setVisibility(AccessControl.isAuthCodeEnabled() ? View.VISIBLE : View.GONE);
            menu2View.setVisibility(AccessControl.isPayCodeEnabled() ? View.VISIBLE : View.GONE);
            menu3View.setVisibility(AccessControl.isPayCodeEnabled() ? View.VISIBLE : View.GONE);

            // The card package shortcut shows when auth codes are on, or when both pay codes and
            // the card package are on. For example, authCode=false, payCode=true,
            // cardPackage=false hides menus 1 and 4 and shows menus 2 and 3.
            menu4View.setVisibility(AccessControl.isAuthCodeEnabled()
                    || (AccessControl.isPayCodeEnabled()
                    && AccessControl.isCardPackageEnabled()) ? View.VISIBLE : View.GONE);
            languageView.setVisibility(AccessControl.isLanguageSwitchEnabled() ? View.VISIBLE : View.GONE);
            languageChecked = LanguageManager.getInstance().isChinese();
            if ("9910434".equals("9910335")) {
                languageView.setVisibility(View.VISIBLE);
            }
        } else {
            menu1View.setVisibility(View.GONE);
            menu2View.setVisibility(View.GONE);
            menu3View.setVisibility(View.GONE);
            menu4View.setVisibility(View.GONE);
            languageChecked = true;
            languageView.setVisibility(View.GONE);
        }
        languageView.setSelected(languageChecked);
    }

    /**
     * Builds a vertical 4-column grid and hands the same layout manager to HomeAdapter2. It adds
     * the section divider decoration and wires pull-down to refreshAll and pull-up to loadNews.
     */
    private void setupContent() {
        final Context context = getContext();
        final GridLayoutManager layoutManager = new GridLayoutManager(context, 4, GridLayoutManager.VERTICAL, false);
        contentAdapter = new HomeAdapter2(context, layoutManager);
        contentView.setLayoutManager(layoutManager);
        contentView.setAdapter(contentAdapter);


        if ("9910434".equals("9910070")) {
            contentView.addItemDecoration(new SectionDividerDecoration(cardDividerColor, lineDividerColor, 0,
                    lineDividerHeight, lineDividerLeft));

        } else {
            contentView.addItemDecoration(new SectionDividerDecoration(cardDividerColor, lineDividerColor, cardDividerHeight,
                    lineDividerHeight, lineDividerLeft));
        }



        // With auto load-more off, reaching the end of the list does not fetch the next news page
        // by itself. Only an explicit pull-up calls onLoadMore.
        refreshView.setEnableAutoLoadMore(false);
        refreshView.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadNews();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refreshAll();
            }
        });
    }

    private void setMenuItem(View view, int imageId, int textId) {
        final ImageView iconView = view.findViewById(R.id.home_menu_icon);
        final TextView textView = view.findViewById(R.id.home_menu_text);
        iconView.setImageResource(imageId);
        textView.setText(textId);
    }

    @OnClick(R.id.home_person)
    void onPersonClicked() {
        // Only when connected, it asks the host activity, which must implement
        // BaseFragment.TabCallback, to handle request (0, 3, "").
        if (NetworkUtils.isConnected(getActivity()))
            ((BaseFragment.TabCallback) getActivity()).onResult(0, 3, "");
    }

    /**
     * Switches between "en" and "zh" based on languageChecked, then restarts MainActivity with
     * CLEAR_TASK|NEW_TASK so the whole task is rebuilt in the new locale. languageChecked is not
     * flipped here; the rebuilt fragment reads it again in setupMenus.
     */
    @OnClick(R.id.home_language)
    void onLanguageChanged() {
        if (NetworkUtils.isConnected(getActivity())) {
            if (languageChecked) {
                LanguageManager.getInstance().setLanguage("en");
                languageView.setSelected(false);
            } else {
                LanguageManager.getInstance().setLanguage("zh");
                languageView.setSelected(true);
            }
            Intent intent = new Intent(getContext(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Requires a connection. Unauthorized users get the err_unauthed toast instead of the settings
     * screen.
     */
    @OnClick(R.id.home_settings)
    void onSettingsClicked() {
        if (NetworkUtils.isConnected(getActivity())) {
            if (AccessControl.isAuthorized()) {
                startActivity(new Intent(getContext(), SystemSettingActivity.class));
            } else {
                ToastUtils.show(getContext(), R.string.err_unauthed);
            }
        }
    }

    /**
     * Shared gate for the shortcuts: connected, then authorized, then a token2 other than "0". A
     * token2 of "0" opens WebLoginActivity instead of the auth-code screen.
     */
    @OnClick(R.id.home_menu_1)
    void onMenu1Clicked() {
        if (NetworkUtils.isConnected(getActivity())) {
            if (AccessControl.isAuthorized()) {
                if (UserController.getInstance().getToken2().equals("0")) {
                    startActivityByClass(WebLoginActivity.class);
                } else if ("9910434".equals("9910080")) {
                    startActivity(new Intent(getContext(), NewAuthcodePayActivity.class));
                } else {
                    startActivity(new Intent(getContext(), AuthCodeActivity.class));
                }
            } else {
                ToastUtils.show(getActivity(), R.string.err_unauthed);
            }
        }
    }

    /**
     * Chooses the payment screen from stored flags. An isNewPayment value of "1" opens
     * NewScanQrcodePayActivity with no authorization or network check. Otherwise, offline QR
     * support opens OfflineQrCodeActivity without a network check. In all other cases
     * ScanQrcodePayActivity is used, which needs a connection or cached bar codes.
     */
    @OnClick(R.id.home_menu_2)
    void onMenu2Clicked() {
        String ifNew = PrefsUtils.getString("isNewPayment");
        if ("1".equals(ifNew)) {
            Log.e("2020202002020", "新支付平台");
            startActivity(new Intent(getContext(), NewScanQrcodePayActivity.class));
        } else {
            Log.e("2020202002020", "非新支付平台");
            String is_support_offline_qr_code = PrefsUtils.getString("is_support_offline_qr_code");
            // The stored flag is compared against the literal string "true"; any other value takes
            // the online pay-code path below.
            if (is_support_offline_qr_code.equals("true")) {
                if (AccessControl.isAuthorized()) {
                    if (UserController.getInstance().getToken2().equals("0")) {
                        startActivityByClass(WebLoginActivity.class);
                    } else {
                        if (AccessControl.isPayCodeEnabled()) {
                            Intent intent = new Intent(getContext(), OfflineQrCodeActivity.class);
                            // The "HOME" extra tells the opened screen which entry point launched
                            // it. The same key is used to read cached bar codes below.
                            intent.putExtra("key", "HOME");
                            startActivity(intent);
                        } else {
                            ToastUtils.show(getContext(), R.string.err_unauthed);
                        }
                    }
                } else {
                    ToastUtils.show(getActivity(), R.string.err_unauthed);
                }
            } else {
                if (AccessControl.isAuthorized()) {
                    if (UserController.getInstance().getToken2().equals("0")) {
                        startActivityByClass(WebLoginActivity.class);
                    } else {
                        if (AccessControl.isPayCodeEnabled()) {
                            if (NetworkUtils.isConnected(getActivity())) {
                                Intent intent = new Intent(getContext(), ScanQrcodePayActivity.class);
                                intent.putExtra("key", "HOME");
                                startActivity(intent);
                            } else {
                                // 如果没有网络 获取本地条形码的
                                List<String> barCodes = PayCodeManager.getInstance().getCachedBarCodes("HOME");
                                // Offline, the pay screen opens only if PayCodeManager holds at
                                // least one cached bar code for "HOME". An empty or null list
                                // produces the no_network toast.
                                if (barCodes != null && barCodes.size() > 0) {
                                    Intent intent = new Intent(getContext(), ScanQrcodePayActivity.class);
                                    intent.putExtra("key", "HOME");
                                    startActivity(intent);
                                } else {
                                    ToastUtils.show(getContext(), R.string.no_network);
                                }
                            }
                        } else {
                            ToastUtils.show(getContext(), R.string.err_unauthed);
                        }
                    }
                } else {
                    ToastUtils.show(getActivity(), R.string.err_unauthed);
                }
            }
        }


    }

    /**
     * Launches the QR scanner with "TYPE" set to "HOME" through the activity, not the fragment.
     */
    @OnClick(R.id.home_menu_3)
    void onMenu3Clicked() {
        if (NetworkUtils.isConnected(getActivity())) {

            if (AccessControl.isAuthorized()) {
                if (UserController.getInstance().getToken2().equals("0")) {
                    startActivityByClass(WebLoginActivity.class);
                } else {
                    Intent intent = new Intent(getContext(), CaptureActivity.class);
                    intent.putExtra("TYPE", "HOME");
                    // Because the activity starts the scanner, the result goes to the host
                    // activity's onActivityResult. The fragment's handler for request 10000 sees
                    // it only if the activity passes it on.
                    getActivity().startActivityForResult(intent, 10000);
                }
            } else {
                ToastUtils.show(getActivity(), R.string.err_unauthed);
            }
        }

    }

    @OnClick(R.id.home_menu_4)
    void onMenu4Clicked() {
        if (NetworkUtils.isConnected(getActivity())) {
            if (AccessControl.isAuthorized()) {
                if (UserController.getInstance().getToken2().equals("0")) {
                    startActivityByClass(WebLoginActivity.class);
                } else {
                    // Records the "Cardvolume" analytics event, then opens the card package URL
                    // from AccessControl in WebMessageActivity.
                    AppLifecycleTracker.trackEvent(getActivity(), "Cardvolume");
                    Intent intent = new Intent(getContext(), WebMessageActivity.class);
                    intent.putExtra("url", AccessControl.getCardPackageUrl());
                    startActivity(intent);
                }
            } else {
                ToastUtils.show(getActivity(), R.string.err_unauthed);
            }
        }
    }

    /**
     * Starts three independent loads: the app list, the banners and the first news page. Each
     * completion path calls finishRefresh, so whichever finishes first closes the indicator.
     */
    private void refreshAll() {
        refreshConfig();
        loadBanner();
        loadMessages();

    }

    /**
     * Requests the current newsPage without changing it. A requestType of 0 with resultCode 0
     * posts LoadNewsSuccessEvent; any other combination posts LoadNewsFailedEvent. Posting through
     * EventBus makes the MAIN-mode subscribers run on the UI thread, whatever thread the
     * repository calls back on.
     */
    private void loadNews() {
        MessageRepository.getInstance().fetchPage(newsPage, new ResultCallback() {
            @Override
            public void onResult(int requestType, int resultCode, Object data) {
                if (requestType == 0) {
                    if (resultCode == 0) {
                        List<HomeContentInfo> items = (List<HomeContentInfo>) data;
                        EventBus.getDefault().post(new LoadNewsSuccessEvent(items));
                        return;
                    }
                }
                EventBus.getDefault().post(new LoadNewsFailedEvent());
            }
        });
    }

    /**
     * Asks ProfileController to reload the app list. The resulting app beans are handled in
     * onResult under requestType 0.
     */
    private void refreshConfig() {
        ProfileController.getInstance().loadAppList();
    }

    private void loadBanner() {
        try {
            ViewConfig config = SchoolProfileModel.getSchoolConfig().getViewconfig();
            String bannerSetting = config.getSupermenu_img();
            List<String> banners = new ArrayList<>();
            if (config.getSupermenu_img().contains("http")) {
                Collections.addAll(banners, bannerSetting.split(";"));
            }

            EventBus.getDefault().post(new BannerLoadedEvent(banners));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void loadMessages() {
        // Resets paging before the fetch, so a pull-down always restarts from page 1. The success
        // handler then advances newsPage to 2.
        newsPage = 1;
        MessageRepository.getInstance().fetchPage(newsPage, new ResultCallback() {
            @Override
            public void onResult(int requestType, int resultCode, Object data) {
                if (requestType == 0) {
                    if (resultCode == 0) {
                        List<HomeContentInfo> items = (List<HomeContentInfo>) data;
                        EventBus.getDefault().post(new RefreshNewsSuccessEvent(items));
                        return;
                    }
                }
                // On failure, fall back to the cached message rows
                List<HomeContentInfo> items = new ArrayList<>();
                String cachedRows = PrefsUtils.getString("Messagerows");
                JSONArray jsonArray;
                try {
                    // The cached rows must be a JSON array of message objects. A parse failure
                    // part-way keeps the items already added and still posts them.
                    jsonArray = new JSONArray(cachedRows);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        items.add(new HomeContentInfo(object));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The cached fallback is posted as a success event, so onRefreshNewsSuccess closes
                // the refresh as successful and still advances newsPage.
                EventBus.getDefault().post(new RefreshNewsSuccessEvent(items));
            }
        });
    }

    /**
     * Only resultCode 0 is handled. requestType 10 refreshes the language switch, 0 publishes the
     * app list, 5 re-runs setupMenus through MenuChangedEvent, and 7 re-runs applyThemeColor
     * through ThemeChangedEvent.
     */
    @Override
    public void onResult(int requestType, int resultCode, Object data) {
        if (resultCode == 0) {
            if (requestType == 10) {
                if (AccessControl.isAuthorized()) {
                    languageView.setVisibility(AccessControl.isLanguageSwitchEnabled() ? View.VISIBLE : View.GONE);
                    languageView.setSelected(languageChecked);
                }
            } else if (requestType == 0) {
                final List<AppBean> apps = ProfileController.getInstance().getAppBeans();
                // The beans are copied into a new list so that appending the "All" entry in
                // onRefreshNavigationSuccess does not change the list held by ProfileController.
                final List<AppBean> sortedApp = new ArrayList<>(apps.size());
                sortedApp.addAll(apps);


                EventBus.getDefault().post(new RefreshNavigationSuccessEvent(sortedApp));

                // 直接进入主页面
                if (openHomeWebPage()) return;


            } else if (requestType == 5) {
                EventBus.getDefault().post(new MenuChangedEvent());
            } else if (requestType == 7) {
                EventBus.getDefault().post(new ThemeChangedEvent());
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshNavigationSuccess(RefreshNavigationSuccessEvent event) {
        // The "All" entry is appended only if no entry already uses the all_icon drawable, which
        // prevents duplicates when the same list is published again.
        if (!containsAllIcon(event.apps)) {
            final AppBean all = new AppBean(ProfileController.getInstance().schoolProfile.viewconfig.getAllappIcon(), R.drawable.all_icon, navAllText,"All");
            event.apps.add(all);
        }
        contentAdapter.setItems(event.apps);
        refreshView.finishRefresh(0, true);
    }

    /**
     * A failed navigation load still shows a grid containing only the "All" entry, and the refresh
     * is closed as unsuccessful.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshNavigationFailed(RefreshNavigationFailedEvent event) {
        final List<AppBean> defaultList = new ArrayList<>();
        final AppBean all = new AppBean(ProfileController.getInstance().schoolProfile.viewconfig.getAllappIcon(), R.drawable.all_icon, navAllText,"All");
        defaultList.add(all);
        contentAdapter.setItems(defaultList);
        refreshView.finishRefresh(0, false);
    }

    /**
     * Detects the "All" entry by its drawable resource id rather than its label. An empty list
     * returns false.
     */
    private boolean containsAllIcon(List<AppBean> apps) {
        for (AppBean app : apps) {
            if (app.getImageUrlId() == R.drawable.all_icon) {
                return true;
            }
        }
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBannerLoaded(BannerLoadedEvent event) {
        contentAdapter.setBanners(event.banners);
        refreshView.finishRefresh(0, true);
    }

    /**
     * An empty result keeps the news already shown rather than clearing it, yet newsPage still
     * advances. Refresh passes true to setNews, while load-more passes false.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshNewsSuccess(RefreshNewsSuccessEvent event) {

        if (!event.items.isEmpty()) {
            contentAdapter.setNews(event.items, true);
        }

        refreshView.finishRefresh(0, true);
        newsPage = newsPage + 1;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshNewsFailed(RefreshNewsFailedEvent event) {
        refreshView.finishRefresh(0, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadNewsSuccess(LoadNewsSuccessEvent event) {
        contentAdapter.setNews(event.items, false);
        // The third argument is the no-more-data flag. An empty page, for example page 3 returning
        // [], marks the footer as finished, and newsPage still moves on to 4.
        refreshView.finishLoadMore(0, true, event.items.isEmpty());
        newsPage = newsPage + 1;
    }

    /**
     * newsPage is left unchanged on failure, so the next pull-up requests the same page again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadNewsFailed(LoadNewsFailedEvent event) {
        refreshView.finishLoadMore(0, false, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTheme(ThemeChangedEvent event) {
        applyThemeColor();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMenu(MenuChangedEvent event) {
        setupMenus();
    }

    /**
     * Sticky delivery means the most recent ConfigChangedEvent is also handed over at register
     * time, so a recreated view reapplies the title logo without waiting for a new post.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onConfig(ConfigChangedEvent event) {
        applyTitleLogo();
    }

    /**
     * Handles scanner results for request 10000. A connection is required. Content starting with
     * "user:" goes to handleUserScan; anything else opens WebOpenPaymentActivity once a usable
     * account exists. A non-OK result that carries data shows its "result" string as a toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10000) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String result = data.getStringExtra("result");
                if (!NetworkUtils.isConnected(getActivity())) {
                    ToastUtils.show(getActivity(), R.string.err_network_unaviliable);
                    return;
                }

                // The length check requires at least one character after the prefix. For example,
                // "user:12345" passes "12345" on, while a bare "user:" falls through to the
                // payment branch.
                if (result.length() > 5
                        && result.substring(0, 5).equals("user:")) {
                    handleUserScan(result.substring(5, result.length()));
                } else {
                    // A null, empty or "0" account cannot build payment parameters, so the
                    // error_accountList toast is shown instead.
                    if (UserController.getInstance().getUserMe().getAccount() == null
                            || UserController.getInstance().getUserMe().getAccount().equals("")
                            || UserController.getInstance().getUserMe().getAccount().equals("0")) {
                        ToastUtils.show(getActivity(), R.string.error_accountList);
                        return;
                    }
                    Intent intent = new Intent(getActivity(), WebOpenPaymentActivity.class);
                    try {
                        // The scanned content is URL-encoded twice. For example, "a b" becomes
                        // "a+b" and then "a%2Bb", and the account and student number are appended
                        // unencoded. If encoding throws, the intent is started without "param".
                        intent.putExtra("param", "account=" + UserController.getInstance().getUserMe().getAccount() + "&sno=" + UserController.getInstance().getUserMe().getUserSno() + "&content=" + URLEncoder.encode(URLEncoder.encode(result, "UTF-8"), "utf-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    startActivity(intent);
                }
            } else if (data != null) {
                String result = data.getStringExtra("result");
                ToastUtils.show(getActivity(), result);
            }
        }
    }

    private void handleUserScan(String userSno) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Menus are rebuilt on every resume because access flags or login state may have changed
        // while another screen was in front.
        setupMenus();
        AppLifecycleTracker.trackPage("HomeFragment3");
        openHomeWebPage();
        String schoolID = PrefsUtils.getString("School_id");
        // The reminder dialog applies only when the stored School_id equals this one value. Its
        // title, content, dates and interval come from the "reminder" JSON stored in preferences.
        if (schoolID.equals("9910205")) {
            String reminderJson = PrefsUtils.getString("reminder");
            final ReminderBean bean = new ReminderBean();
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(reminderJson);
                bean.title = jsonObject.optString("title");
                bean.content = jsonObject.optString("content");
                bean.startDate = jsonObject.optString("startDate");
                bean.endDate = jsonObject.optString("endDate");
                bean.interval = jsonObject.optString("interval");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String pattern = "yyyy-MM-dd HH:mm";
            // Both dates use "yyyy-MM-dd HH:mm". If either is missing or unparseable, the method
            // returns without showing anything.
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            Date endDate = null;
            Date startDate = null;
            try {
                endDate = sdf.parse(bean.endDate);
                startDate = sdf.parse(bean.startDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (endDate == null || startDate == null) {
                return;
            }
            long endTime = endDate.getTime();
            long startTime = startDate.getTime();

            long lastShownTime = PrefsUtils.getLong("hasshowNotice");

            if (StringUtils.isEmpty(schoolID)) {
                return;
            }
            // The dialog shows only while the current time is after the start and not past the
            // end.
            if (System.currentTimeMillis() > endTime) {
                return;
            }
            if (System.currentTimeMillis() <= startTime) {
                return;
            }
            // An interval of "0" shows the dialog on every resume. Otherwise it is shown only once
            // the given number of hours has passed since the time stored under "hasshowNotice".
            // For example, "24" means 24*60*60*1000 = 86,400,000 ms.
            if ("0".equals(bean.getInterval())) {
                new ReminderDialog(getActivity(), bean).show();
            } else {
                if (System.currentTimeMillis() - lastShownTime > Integer.valueOf(bean.getInterval()) * 60 * 60 * 1000) {
                    new ReminderDialog(getActivity(), bean).show();
                }
            }

        }
    }

    /**
     * Applies only when the adapter reports exactly two navigation entries. It checks the login
     * token and, on success, opens the first item's URL as a single-view page; a failed check
     * opens WebLoginActivity. It returns true when the check was started, not when a page actually
     * opened.
     */
    private boolean openHomeWebPage() {
        if (contentAdapter.getNavigationCount() == 2) {
            LoginController.getInstance().checkToken(new ResultCallback() {
                @Override
                public void onResult(int requestType, int resultCode, Object data) {
                    if (resultCode == 0) {
                        // The count and authorization are checked again inside the callback,
                        // because the grid may have been refreshed while the token check was in
                        // flight.
                        if (contentAdapter.getNavigationCount() == 2 && AccessControl.isAuthorized()) {
                            Intent intent = new Intent(getActivity(), WebMessageActivity.class);
                            // The target takes the form "<item url>?&verifyurl=<ApiConfig base
                            // url>&method=NoBase/GetInfoByToken".
                            intent.putExtra("url", contentAdapter.items.get(0).getUrl() + "?&verifyurl=" + ApiConfig.getBaseUrl() + "&method=NoBase/GetInfoByToken");
                            intent.putExtra("singleView", true);
                            startActivity(intent);
                        }
                    } else {
                        startActivityByClass(WebLoginActivity.class);
                    }
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Public entry point that lets other components post RefreshHomeEvent to reload all content
     * and reset the title.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshHome(RefreshHomeEvent event) {
        refreshAll();
        refreshTitle();
    }

    /**
     * Shows the stored selected school name, falling back to app_name when it is null or empty.
     */
    private void refreshTitle() {
        String title = PrefsUtils.getString("select_school_name");
        if (title == null || title.equals("")) {
            titleTextView.setText(R.string.app_name);
        } else {
            titleTextView.setText(title);
        }
        applyCustomTitle();
    }

    private void applyCustomTitle() {
        if ("9910434".equals("8810002")) {
            titleTextView.setText(R.string.title_yzyd);
        }
    }

    /**
     * Public so code outside the fragment can construct and post it to trigger refreshHome.
     */
    public static class RefreshHomeEvent {
        public RefreshHomeEvent() {
        }
    }

    /**
     * Carries the copied app list from onResult to onRefreshNavigationSuccess, which may append
     * the "All" entry to it.
     */
    private static class RefreshNavigationSuccessEvent {
        private final List<AppBean> apps;

        private RefreshNavigationSuccessEvent(List<AppBean> apps) {
            this.apps = apps;
        }
    }

    private static class RefreshNavigationFailedEvent {

    }

    /**
     * Public, but its list is private, so only this fragment's onBannerLoaded can read the
     * banners.
     */
    public static class BannerLoadedEvent {
        private final List<String> banners;

        public BannerLoadedEvent(List<String> banners) {
            this.banners = banners;
        }
    }

    /**
     * Posted by loadMessages with either fetched or cached rows.
     */
    private static class RefreshNewsSuccessEvent {
        private final List<HomeContentInfo> items;

        private RefreshNewsSuccessEvent(List<HomeContentInfo> items) {
            this.items = items;
        }
    }

    private static class RefreshNewsFailedEvent {

    }

    /**
     * Posted by loadNews with one fetched page. Its emptiness decides the footer's no-more-data
     * state.
     */
    private static class LoadNewsSuccessEvent {
        private final List<HomeContentInfo> items;

        private LoadNewsSuccessEvent(List<HomeContentInfo> items) {
            this.items = items;
        }
    }

    private static class LoadNewsFailedEvent {

    }

    private static class ThemeChangedEvent {

    }

    private static class MenuChangedEvent {

    }

    /**
     * Public and consumed as a sticky event by onConfig, so its last post is replayed to each
     * newly registered fragment.
     */
    public static class ConfigChangedEvent {

    }
}
