/*
 * Displays a payment code that combines an online bar code with a locally signed payload, and
 * falls back to a purely offline code when there is no network. Online, checkOnlineStatus fetches
 * the account list, then a new offline key when the cached one is missing or its id differs, then
 * a bar code and the code parameters, and buildQrCode signs the payload and renders the packet;
 * raw responses are cached in preferences for later offline use. Offline, showOfflineCode rebuilds
 * the code from those caches only, counting each code against the limit from the cached params. A
 * one-minute timer and pull-to-refresh both regenerate the code through the same refresh listener,
 * a WebSocket receives the payment or door result and closes the screen, and a connectivity
 * receiver shows or hides the account row.
 */
package brameza.commerce.views.offlineqrcode;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.CardView;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import timber.log.Timber;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;
import org.json.JSONException;
import org.json.JSONObject;

import brameza.commerce.R;
import brameza.commerce.api.ApiConfig;
import com.brameza.xuepay.vivowalletnfc.ui.view.LoadingDialog;
import brameza.commerce.login.AccessControl;
import brameza.commerce.login.LoginController;
import brameza.commerce.login.ProfileController;
import brameza.commerce.login.ResultCallback;
import brameza.commerce.login.UserController;
import brameza.commerce.model.SchoolProfileModel;
import brameza.commerce.model.UserMe;
import brameza.commerce.network.NetworkClient;
import brameza.commerce.utils.BarcodeUtils;
import brameza.commerce.utils.BarcodeUtils2;
import brameza.commerce.utils.LanguageManager;
import brameza.commerce.utils.NetworkUtils;
import brameza.commerce.utils.PrefsUtils;
import brameza.commerce.utils.SignUtils;
import brameza.commerce.utils.StatusBarUtils;
import brameza.commerce.utils.ToastUtils;
import brameza.commerce.views.BarCodeActivity;
import brameza.commerce.views.BaseActivity;
import brameza.commerce.views.OpenDoorSucActivity;
import brameza.commerce.views.QrCodeActivity;
import brameza.commerce.views.ScanPayResultActivity;
import brameza.commerce.views.ScanQrcodePayActivity;
import brameza.commerce.views.SecurityMonitor;
import brameza.commerce.views.WebLoginActivity;
import brameza.commerce.views.WebOpenPaymentActivity;
import brameza.commerce.views.offlineqrcode.model.AccountListResponse;
import brameza.commerce.views.offlineqrcode.model.KeyResponse;
import brameza.commerce.views.offlineqrcode.model.ParamsResponse;
import brameza.commerce.views.offlineqrcode.model.QrCodeResponse;
import brameza.commerce.views.offlineqrcode.model.RandomResponse;
import brameza.commerce.views.offlineqrcode.model.StatusResponse;
import brameza.commerce.views.offlineqrcode.popup.RadioItem;
import brameza.commerce.views.offlineqrcode.popup.RadioSelectionDialog;
import brameza.karics.library.zxing.android.CaptureActivity;

/**
 * Most state lives in fields shared by asynchronous callbacks. Many of them (account, accType,
 * barCodeNum, payFlag, launchKey, ticketId, intentContent, qrCodeUsedNum and others) are static,
 * so their values outlive one instance and carry over to the next opening of this screen in the
 * same process.
 */
public class OfflineQrCodeActivity extends BaseActivity {

    @BindView(R.id.offline_ll_qr_account)
    RelativeLayout offlineLlQrAccount;
    /**
     * Shows whatever code buildQrCode last rendered; a click opens the enlarged view through
     * showBigQr.
     */
    @BindView(R.id.offline_img_QRCode)
    ImageView offlineImgQrCode;
    /**
     * Pull-to-refresh container; its listener is the single path that regenerates the code,
     * reached by pulling down, by the timer, by the retry button and by an empty account switcher.
     */
    @BindView(R.id.offline_refresh)
    SmartRefreshLayout smartRefreshLayout;
    @BindView(R.id.offline_tv_account_name)
    TextView accountName;
    @BindView(R.id.offline_ll_bar_qr)
    LinearLayout offlineLlBarQr;
    @BindView(R.id.offline_bar_code)
    RadioButton mBarCode;
    @BindView(R.id.offline_car_code)
    RadioButton mCarCode;
    @BindView(R.id.offline_scan)
    RadioButton mScan;
    /**
     * Toggling it resizes the code image through onCheckedChanged.
     */
    @BindView(R.id.offline_switch)
    Switch mOfflineSwitch;
    @BindView(R.id.offline_title_back)
    TextView titleBack;
    /**
     * Background image that applyOfflineLayout fills with the school logo.
     */
    @BindView(R.id.offline_img_QRBack)
    ImageView offlineImgQrBack;
    @BindView(R.id.offline_iv_account_img)
    ImageView accountImg;
    @BindView(R.id.offline_notice)
    TextView offlineNotice;
    @BindView(R.id.offline_title)
    TextView mOfflineTitle;
    /**
     * Made visible, with the code card hidden, when SecurityMonitor reports an event; closeNotice
     * reverses both.
     */
    @BindView(R.id.ll_offline_qr_security_notice)
    LinearLayout llQrSecurityNotice;
    @BindView(R.id.qr_security_button)
    Button qrSecurityButton;
    @BindView(R.id.qr_cardView)
    CardView qrCardView;

    /**
     * Shown whenever an offline code cannot be built and hidden again by a successful online
     * build.
     */
    @BindView(R.id.ll_qr_fail_notice)
    LinearLayout llQrFailNotice;

    @BindView(R.id.btn_offline_qr_fail_retry)
    Button btnOfflineQrFailRetry;

    @BindView(R.id.tv_refresh)
    TextView mTvRefresh;

    /**
     * Parsed offline key response; its ver, algorithm id, key id and issuer code go into every
     * payload and packet.
     */
    private KeyResponse deskeyInfo;
    /**
     * Parsed code parameters; they give the usage limit and, when no account list is cached, the
     * card fields, pid, unsupported accounts and validity.
     */
    private ParamsResponse qrCodeInfo;
    /**
     * deskeySha1 is the key id reported by the account list and is compared with the cached key's
     * id to decide whether a new key is needed. unsupportedAccounts is plain text tested with
     * contains(pid), i.e. a substring test.
     */
    private String deskeySha1 = "", unsupportedAccounts = "", validTime, pid;
    private Gson gson = new Gson();
    /**
     * Static extras from the launching intent, read only when launchKey is not "HOME". A non-empty
     * intentContent replaces the account name after an account switch.
     */
    private static String intentContent = "", ticketId;
    /**
     * Index into accountList of the account in use; 0 is the first account, which
     * requestPayAccounts shows by default.
     */
    private int selectedAccount = 0;
    private RadioSelectionDialog accountDialog;
    private List<AccountListResponse.AccountInfo> accountList = new ArrayList<>();
    /**
     * Launch mode from the intent's "key" extra; "COUPON" makes loadQrCodeData use pay flag "01".
     */
    private static String launchKey = "HOME";
    private Context context;
    private BroadcastReceiver netReceiver;
    private LoadingDialog loadingDialog;
    private String validity = "";
    /**
     * Set when a refresh finds offline codes unsupported; keeps the connectivity receiver from
     * showing the account row again.
     */
    private static boolean offlineDisabled;
    private SecurityMonitor securityChecker;
    /**
     * Guards registerSecurityNotice so repeated onResume calls add one listener and start the
     * monitor once, until onDestroy stops it.
     */
    private boolean securityRegistered = false;
    /**
     * True after a failed offline build: the timer is paused and later offline refreshes just stop
     * the spinner instead of retrying. The next successful online build resumes the timer and
     * clears the flag.
     */
    private boolean offlineFailed = false;

    /**
     * The secure window flag is set before super.onCreate and the layout. Views must be bound
     * before LoadingDialog and the listeners touch them, and loadIntentData must run before
     * initWebSocket because it sets wsUrl.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //禁止截屏，防止泄露
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        super.onCreate(savedInstanceState);
        // The alternative layout is inflated when ScanQrcodePayActivity.isYnysxySchool() holds;
        // both layouts must carry every id bound above and used by the click handlers, since
        // ButterKnife.bind follows immediately.
        if(ScanQrcodePayActivity.isYnysxySchool()){
            setContentView(R.layout.activity_offline_qr_code_new_ynysxy);
        }
        else{
            setContentView(R.layout.activity_offline_qr_code_new);
        }
        context = this;
        ButterKnife.bind(this);
        // Created before loadIntentData, which shows it at once.
        loadingDialog = new LoadingDialog(OfflineQrCodeActivity.this);

        // Only obtained here; the listener is added and the monitor started in onResume.
        securityChecker = SecurityMonitor.getInstance(this);

        // The first automatic refresh comes one minute after the screen opens.
        startRefreshTimer();
        loadIntentData();
        initWebSocket();
        initRefreshListener();
        setStatusBarAlpha();
    }

    /**
     * 可暂停恢复的定时刷新
     */
    PausableScheduledExecutor refreshExecutor = new PausableScheduledExecutor(1, new BasicThreadFactory.Builder()
            .namingPattern("brameza-pause-resume-schedule-pool-%d").daemon(true).build());

    /**
     * Schedules on refreshExecutor, a single daemon-thread pool: first run after 60 seconds, then
     * every 60 seconds. The task only posts message 1, because the pool thread may not touch
     * views; uiHandler then calls autoRefresh on the main thread, which runs the refresh listener.
     * pause and resume act on this executor, and onDestroy shuts it down.
     */
    private void startRefreshTimer() {
        refreshExecutor.scheduleAtFixedRate(() -> {
            uiHandler.sendEmptyMessage(1);
        }, 60000, 60000, TimeUnit.MILLISECONDS);
    }

    /**
     * Called each time showOfflineCode fails, so no further automatic refreshes are posted while
     * no code can be built.
     */
    private void pauseRefreshTimer() {
        refreshExecutor.pause();
    }

    /**
     * Called only from buildQrCode after a successful online build that follows a failure.
     */
    private void resumeRefreshTimer() {
        refreshExecutor.resume();
    }


    /**
     * Online, with the "is_support_offline_qr_code" preference equal to "true", a new bar code is
     * requested for the static account and accType. Otherwise (no network, or the preference not
     * "true") the offline code is rebuilt, unless an earlier offline build already failed, in
     * which case the spinner is simply stopped; the online-but-unsupported case also sets
     * offlineDisabled.
     */
    private void initRefreshListener() {
        smartRefreshLayout.setOnRefreshListener(refreshLayout -> {
            if (NetworkUtils.isNetworkAvailable(context)) {
                if (PrefsUtils.getString("is_support_offline_qr_code").equals("true")) {
                    loadQrCodeData(account, accType);
                } else {
                    offlineDisabled = true;
                    if (offlineFailed) {
                        smartRefreshLayout.finishRefresh();
                    } else {
                        showOfflineCode();
                    }
                }
            } else {
                if (offlineFailed) {
                    smartRefreshLayout.finishRefresh();
                } else {
                    showOfflineCode();
                }
            }
        });
        // For the alternative layout the title text is replaced and IdCardBuilder binds the card's
        // front and back views; these ids are looked up with findViewById, so they must exist in
        // that layout.
        if(ScanQrcodePayActivity.isYnysxySchool()){
            mOfflineTitle.setText(R.string.title_card_package_for_ynysxy);
            new ScanQrcodePayActivity.IdCardBuilder()
                    .withContext(getApplicationContext())
                    .loadAvatar(findViewById(R.id.img_avatar))
                    .bindOwnerInfo(findViewById(R.id.owner_name), findViewById(R.id.owner_identity_number), findViewById(R.id.owner_department_or_college))
                    .bindCardTitle(findViewById(R.id.owner_identity_cn), findViewById(R.id.owner_identity_en))
                    .bindFrontCard(findViewById(R.id.img_school_word_arts), findViewById(R.id.img_school_badge), findViewById(R.id.img_school_banner), findViewById(R.id.cl_front))
                    .bindBackCard(findViewById(R.id.img_school_badge_back), findViewById(R.id.img_school_banner_back), findViewById(R.id.cl_back))
                    .setTextColors(new TextView[]{(TextView) findViewById(R.id.owner_name), (TextView) findViewById(R.id.owner_identity_number), (TextView) findViewById(R.id.owner_department_or_college)})
                    .bindArtsCenter(findViewById(R.id.img_arts_center));
        }
    }

    /**
     * Shows the loading dialog, which the later steps dismiss when they render a code or report an
     * error. Without extras the static launchKey, ticketId and intentContent keep the values from
     * an earlier instance.
     */
    private void loadIntentData() {
        loadingDialog.show();
        Intent intent = getIntent();
        if (intent.getExtras() != null) {
            launchKey = intent.getStringExtra("key");
            if (!launchKey.equals("HOME")) {
                ticketId = intent.getStringExtra("QuanID");
                intentContent = intent.getStringExtra("content");
            }
        }
        // The stored user's account is the default until requestPayAccounts replaces it with the
        // first listed account.
        account = UserMe.load().getAccount();
        // Must be set before initWebSocket builds its request.
        wsUrl = ApiConfig.getWebsocketUrl();
        //初次请求有效期
        OfflineQrCodeManager.getInstance().fetchValidTime(null);
        checkOnlineStatus();
    }


    /**
     * Picks the path by current connectivity. Offline, the cached account list (if any) fills
     * accountList so the switcher has entries, then the cached code is shown. Online, the account
     * list is fetched first and the key is checked only when that request succeeds.
     */
    private void checkOnlineStatus() {
        // The existence of this file is one of the two conditions for reusing the cached key; the
        // other is the cached key response in preferences.
        String deskeySha1FilePath = android.os.Environment.getExternalStorageDirectory().getPath() + "/Android/data/brameza.commerce/files/APPAIBAAKB.txt";
        if (!NetworkUtils.isNetworkAvailable(this)) {
            //缓存有账户信息时，取出账户列表展示
            String offlineBarCodePayList = PrefsUtils.getString("offline_pay_list");
            if (!offlineBarCodePayList.isEmpty()) {
                AccountListResponse response = gson.fromJson(offlineBarCodePayList, AccountListResponse.class);
                accountList = response.getData().getAccountList();
            }
            showOfflineCode();
        } else {
            offlineNotice.setVisibility(View.GONE);
            requestPayAccounts(account, (type, code, o) -> {
                if (code == 0){
                    //进行key/params判断，若任一不存在或keyId不一致，则重新联网获取
                    String deskeySha1Params = PrefsUtils.getString("offline_deskey_sha1_params");
                    // A new key is fetched when the file or the cached response is missing;
                    // otherwise the cached keyId must equal deskeySha1, which requestPayAccounts
                    // sets just before calling back, or the key is fetched again.
                    if (!OfflineQrUtils.fileExists(deskeySha1FilePath) || deskeySha1Params.isEmpty()) {
                        fetchDeskey(account);
                    } else {
                        KeyResponse deskeySha1Info = gson.fromJson(deskeySha1Params, KeyResponse.class);
                        if (deskeySha1Info.getData().getKeyId().equals(deskeySha1)) {
                            loadQrCodeData(account, accType);
                        } else {
                            fetchDeskey(account);
                        }
                    }
                }
            });
        }
    }

    /**
     * Warning dialog shown when exactly three codes remain before the limit.
     */
    NoticeDialogFragment noticeDialog = new NoticeDialogFragment();
    /**
     * Static: qrCodeLimit starts at 15 and is replaced from the cached params' qrLimit;
     * qrCodeUsedNum mirrors the "offline_qr_code_used_num" preference.
     */
    private static int qrCodeLimit = 15, qrCodeUsedNum;
    /**
     * Builds the code from preferences only, with no network calls. barCodeNum is cleared first so
     * buildQrCode takes its offline branch and counts the code. No cached key or params, or the
     * limit reached, shows the fail notice, pauses the timer and sets offlineFailed; an
     * unsupported account or expired validity instead shows the fail image with a message and
     * leaves the timer running.
     */
    private void showOfflineCode() {
        offlineNotice.setVisibility(View.VISIBLE);
        offlineLlQrAccount.setVisibility(View.GONE);
        barCodeNum = "";
        qrCodeUsedNum = PrefsUtils.getInt("offline_qr_code_used_num");
        String deskeySha1Params = PrefsUtils.getString("offline_deskey_sha1_params");
        String qrCodeParams = PrefsUtils.getString("offline_qr_code_params");
        deskeyInfo = gson.fromJson(deskeySha1Params, KeyResponse.class);
        qrCodeInfo = gson.fromJson(qrCodeParams, ParamsResponse.class);
        // Without cached key and params (no earlier online run) no offline code can be built.
        if (deskeyInfo == null || qrCodeInfo == null) {
            // Same failure handling as the limit case further down.
            llQrFailNotice.setVisibility(View.VISIBLE);
            loadingDialog.dismiss();
            smartRefreshLayout.finishRefresh();
            pauseRefreshTimer();
            offlineFailed = true;
            return;
        }
        // qrLimit is trimmed before parsing, e.g. " 15 " gives 15; text that is not an integer
        // throws NumberFormatException here.
        qrCodeLimit = Integer.parseInt(qrCodeInfo.getData().getQrLimit().trim());
        String offlineBarCodePayList = PrefsUtils.getString("offline_pay_list");
        validTime = PrefsUtils.getString("qr_code_valid_time");
        // The cached account list wins over the params for pid, unsupported accounts and validity,
        // the same precedence that buildPayload uses.
        if (!offlineBarCodePayList.isEmpty()) {
            AccountListResponse response = gson.fromJson(offlineBarCodePayList, AccountListResponse.class);
            unsupportedAccounts = response.getData().getUnsupportedAccounts();
            pid = response.getData().getPid();
            validity = response.getData().getValidity();
        } else {
            pid = qrCodeInfo.getData().getPid();
            unsupportedAccounts = qrCodeInfo.getData().getUnsupportedAccounts();
            validity = qrCodeInfo.getData().getValidity();
        }
        //账户不支持脱机码或有效期已过时，显示脱机码不可用
        if (!unsupportedAccounts.contains(pid) && OfflineQrUtils.hasDaysRemaining(validTime, validity)) {
            // Worked example with qrCodeLimit 15: used 12 exceeds the threshold 11 and leaves 3,
            // so the dialog is shown and the code is built as number 13; used 13 leaves 2 and
            // shows no dialog; used 15 is no longer below the limit and the fail notice appears.
            boolean qrCodeAvailable = qrCodeUsedNum < qrCodeLimit ? true : false;
            if (!deskeySha1Params.isEmpty() && !qrCodeParams.isEmpty() && qrCodeAvailable) {
                int disableQrThreshold = qrCodeLimit - 4;
                if (qrCodeUsedNum > disableQrThreshold) {
                    int exposureCount = qrCodeLimit - qrCodeUsedNum;
                    if (exposureCount == 3)
                        noticeDialog.show(getSupportFragmentManager(), "NoticeDialog");
                }
                buildQrCode(deskeyInfo, qrCodeInfo);
            } else {
                llQrFailNotice.setVisibility(View.VISIBLE);
                loadingDialog.dismiss();
                smartRefreshLayout.finishRefresh();
                pauseRefreshTimer();
                offlineFailed = true;
            }
        } else {
            // The image becomes the fail drawable and stops responding to clicks, so showBigQr
            // cannot open.
            offlineNotice.setText("您的账户不支持脱机码，请联网后重试！");
            offlineImgQrCode.setImageResource(R.drawable.qr_code_fail);
            offlineImgQrCode.setClickable(false);
            loadingDialog.dismiss();
            smartRefreshLayout.finishRefresh();
        }
    }

    /**
     * Requests a new offline key, passing a fresh random value; the local deskeySha1 here hides
     * the field of the same name. The response is cached only if its retCode is "0" and its
     * signature verifies, after which the code data is loaded. A non-zero request code is not
     * handled here, and without a random value no request is made.
     */
    private void fetchDeskey(String userId) {
        String deskeySha1 = getDeskeySha1();
        if (!deskeySha1.isEmpty()) {
            OfflineQrCodeManager.getInstance().requestOfflineKey(deskeySha1, userId, (type, code, o) -> {
                if (code == 0){
                    deskeyInfo = gson.fromJson(o.toString(), KeyResponse.class);
                    if (deskeyInfo.getRetCode().equals("0")) {
                        // Only a key response that passes the signature check is cached and used.
                        if (checkDeskeyResult(deskeyInfo.getData().getDeskey(), deskeyInfo.getData().getKeySignature())) {
                            PrefsUtils.put("offline_deskey_sha1_params", o.toString());
                            loadQrCodeData(userId, accType);
                        } else {
                            loadingDialog.dismiss();
                        }
                    } else {
                        Toast.makeText(context, deskeyInfo.getErrMsg(), Toast.LENGTH_SHORT).show();
                        loadingDialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Asks SignUtils for a random value and returns it from the JSON path message.data.random;
     * returns "" when the call gives null or empty text.
     */
    private String getDeskeySha1() {
        String result = SignUtils.requestRandom();
        if (result != null && !result.isEmpty()) {
            RandomResponse response = gson.fromJson(result, RandomResponse.class);
            return response.getMessage().getData().getRandom();
        }
        return "";
    }

    /**
     * True only when SignUtils.verifyDeskey replies with retCode 0; any other code is shown as a
     * toast.
     */
    private boolean checkDeskeyResult(String deskey, String keySignature) {
        String result = SignUtils.verifyDeskey(deskey, keySignature);
        StatusResponse response = gson.fromJson(result, StatusResponse.class);
        if (response.getMessage().getRetCode() == 0) {
            return true;
        } else {
            Toast.makeText(context, response.getMessage().getErrMsg(), Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /**
     * Fetches the code parameters for the account, caches the raw response when retCode is "0" and
     * builds with the key already in deskeyInfo, so that key must be loaded first, as
     * loadQrCodeData does. Other retCodes or request codes only show a toast.
     */
    private void fetchQrCodeParams(String accountNo) {
        OfflineQrCodeManager.getInstance().fetchOfflineBaseParams(accountNo, (type, code, o) -> {
            if (code == 0) {
                // The text is trimmed for parsing, while the untrimmed text is what gets cached.
                qrCodeInfo = gson.fromJson(o.toString().trim(), ParamsResponse.class);
                if (qrCodeInfo.getRetCode().equals("0")) {
                    PrefsUtils.put("offline_qr_code_params", o.toString());
                    pid = qrCodeInfo.getData().getPid();
                    unsupportedAccounts = qrCodeInfo.getData().getUnsupportedAccounts();
                    buildQrCode(deskeyInfo, qrCodeInfo);
                } else {
                    Toast.makeText(context, qrCodeInfo.getErrMsg(), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, o.toString(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Entry point for every online build: reads the cached key, whose data is used directly and so
     * must exist, requests a bar code, then builds with the cached params or fetches them. The
     * params text is read before the request, so params cleared by an account switch lead to
     * fetchQrCodeParams.
     */
    private void loadQrCodeData(String account, String accType) {
        String deskeySha1Params = PrefsUtils.getString("offline_deskey_sha1_params");
        deskeyInfo = gson.fromJson(deskeySha1Params, KeyResponse.class);
        deskeyInfo.getData().getKeyId();
        String qrCodeParams = PrefsUtils.getString("offline_qr_code_params");
        // A COUPON launch switches the static payFlag to "01", which onRadioButtonClicked then
        // also passes to BarCodeActivity.
        if (launchKey.equals("COUPON")) {
            payFlag = "01";
        }
        requestBarCode(account, accType, payFlag, ticketId, (type, code, o) -> {
            if (code == 0) {
                if (!qrCodeParams.isEmpty()) {
                    qrCodeInfo = gson.fromJson(qrCodeParams, ParamsResponse.class);
                    buildQrCode(deskeyInfo, qrCodeInfo);
                }else {
                    fetchQrCodeParams(account);
                }
            }
        });
    }

    /**
     * Values of the last built code, kept so showBigQr can rebuild the same packet; orderNum is
     * the counter value used for that code.
     */
    String ver = "", algorithmId = "", keyId = "", orderNum = "", accountNo = "";
    /**
     * The offline code's payload: the key's fields, the order number, the creation time and the card
     * fields of the cached account list (of the params when no list is cached).
     */
    public static JSONObject buildPayload(KeyResponse deskeyInfo, ParamsResponse qrCodeParams, String orderNum) throws JSONException {
        // Static, so it uses only the key and params passed in and the "offline_pay_list"
        // preference, nothing from the instance.
        JSONObject qrCodeParamsJson = new JSONObject();
        qrCodeParamsJson.put("ver", deskeyInfo.getData().getVer());
        qrCodeParamsJson.put("algorithm_id", deskeyInfo.getData().getAlgorithmId());
        qrCodeParamsJson.put("key_id", deskeyInfo.getData().getKeyId());
        qrCodeParamsJson.put("order_num", orderNum);
        // Creation time in whole seconds as text: 1234567 ms becomes "1234".
        qrCodeParamsJson.put("qrcode_create_time", "" + (System.currentTimeMillis() / 1000));
        qrCodeParamsJson.put("qrcode_issuer_code", deskeyInfo.getData().getIssuerCode().trim());

        String offlineBarCodePayList = PrefsUtils.getString("offline_pay_list");
        // Only the params branch trims the card id, pid, identity id and expiry text.
        if (!offlineBarCodePayList.isEmpty()) {
            AccountListResponse response = new Gson().fromJson(offlineBarCodePayList, AccountListResponse.class);
            qrCodeParamsJson.put("account", response.getData().getAccount());
            qrCodeParamsJson.put("cardid", response.getData().getCardId());
            qrCodeParamsJson.put("pid", response.getData().getPid());
            qrCodeParamsJson.put("sex", response.getData().getSex());
            qrCodeParamsJson.put("identityid", response.getData().getIdentityId());
            qrCodeParamsJson.put("cardacc_online_balance", response.getData().getOnlineBalance());
            putExpDate(qrCodeParamsJson, response.getData().getExpDate());
            qrCodeParamsJson.put("name", response.getData().getName());
            qrCodeParamsJson.put("sno", response.getData().getSno());
        } else {
            qrCodeParamsJson.put("account", qrCodeParams.getData().getAccount());
            qrCodeParamsJson.put("cardid", qrCodeParams.getData().getCardId().trim());
            qrCodeParamsJson.put("pid", qrCodeParams.getData().getPid().trim());
            qrCodeParamsJson.put("sex", qrCodeParams.getData().getSex());
            qrCodeParamsJson.put("identityid", qrCodeParams.getData().getIdentityId().trim());
            qrCodeParamsJson.put("cardacc_online_balance", qrCodeParams.getData().getOnlineBalance());
            putExpDate(qrCodeParamsJson, qrCodeParams.getData().getExpDate().trim());
            qrCodeParamsJson.put("name", qrCodeParams.getData().getName());
            qrCodeParamsJson.put("sno", qrCodeParams.getData().getSno());
        }
        return qrCodeParamsJson;
    }

    /** The code's validity (qrcode_expdate and its unit) from the card's expiry text. */
    private static void putExpDate(JSONObject qrCodeParamsJson, String expDate) throws JSONException {
        // The key of the map goes to qrcode_expdate and the value to qrcode_expdate_unit; the loop
        // keeps the last entry in iteration order, a one-entry map gives its only pair, and an
        // empty map writes "0" for both.
        Map<Integer, Integer> map = OfflineQrUtils.toTimeUnitMap(expDate);
        Set<Map.Entry<Integer, Integer>> entry = map.entrySet();
        int expdate = 0, unit = 0;
        for (Map.Entry<Integer, Integer> mapKey : entry) {
            expdate = mapKey.getKey();
            unit = mapKey.getValue();
        }
        qrCodeParamsJson.put("qrcode_expdate_unit", "" + unit);
        qrCodeParamsJson.put("qrcode_expdate", "" + expdate);
    }

    /**
     * The order of steps is fixed: counter and orderNum first, then the payload that embeds
     * orderNum, then signing, then the packet that combines the key fields, orderNum, account,
     * barCodeNum and the signed code. An offline build (barCodeNum empty) increments and persists
     * the counter, e.g. 7 becomes 8 and orderNum "8"; an online build stores 0 and uses order
     * number 1, so the next offline code is number 1.
     */
    private void buildQrCode(KeyResponse deskeyInfo, ParamsResponse qrCodeParams) {
        JSONObject qrCodeParamsJson = new JSONObject();
        try {
            ver = deskeyInfo.getData().getVer();
            algorithmId = deskeyInfo.getData().getAlgorithmId();
            keyId = deskeyInfo.getData().getKeyId();

            if (barCodeNum.isEmpty()) {
                qrCodeUsedNum++;
                PrefsUtils.put("offline_qr_code_used_num", qrCodeUsedNum);
                orderNum = "" + qrCodeUsedNum;
            } else {
                // Only the preference is reset; the static qrCodeUsedNum keeps its value until
                // showOfflineCode reads the preference again.
                PrefsUtils.put("offline_qr_code_used_num", 0);
                orderNum = "1";
            }
            // If buildPayload throws, the exception is only printed and the empty object created
            // above is what gets signed.
            qrCodeParamsJson = buildPayload(deskeyInfo, qrCodeParams, orderNum);
            accountNo = qrCodeParamsJson.getString("account");
            String offlineBarCodePayList = PrefsUtils.getString("offline_pay_list");
            if (!offlineBarCodePayList.isEmpty()) {
                AccountListResponse response = gson.fromJson(offlineBarCodePayList, AccountListResponse.class);
                unsupportedAccounts = response.getData().getUnsupportedAccounts();
                pid = response.getData().getPid();
                validity = response.getData().getValidity();
            } else {
                unsupportedAccounts = this.qrCodeInfo.getData().getUnsupportedAccounts();
                pid = this.qrCodeInfo.getData().getPid();
                validity = this.qrCodeInfo.getData().getValidity();
            }

            Timber.d("qrCodeParams------>%s", qrCodeParamsJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The signer's JSON reply carries retCode and the signed code in message.data.code; a
        // retCode other than "0" shows its errMsg and leaves the image as it was.
        String result = SignUtils.signPayload(qrCodeParamsJson.toString());
        QrCodeResponse response = gson.fromJson(result, QrCodeResponse.class);
        if (response.getMessage().getRetCode().equals("0")) {
            onlineCode = response.getMessage().getData().getCode();
            validTime = PrefsUtils.getString("qr_code_valid_time");
            Timber.d("offline code------>%s", "长度------>" + onlineCode.length());
            applyOfflineLayout();
            // Online branch: an unsupported account or no days remaining renders the bar code
            // alone via BarcodeUtils, otherwise the full packet via BarcodeUtils2. Either way the
            // bar code is sent over the WebSocket in parentheses, e.g. 1234 becomes "(1234)", and
            // the notices are hidden.
            if (!barCodeNum.isEmpty()) {
                if (unsupportedAccounts.contains(pid) || !OfflineQrUtils.hasDaysRemaining(validTime, validity)) {
                    offlineImgQrCode.setImageBitmap(BarcodeUtils.encode(barCodeNum, 0));
                } else {
                    byte[] packet = OfflineQrUtils.buildPacket(ver, algorithmId, keyId, orderNum, accountNo, barCodeNum, onlineCode);
                    offlineImgQrCode.setImageBitmap(BarcodeUtils2.encode(packet, 0));
                }
                webSocket.send("(" + barCodeNum + ")");
                offlineNotice.setVisibility(View.GONE);
                llQrFailNotice.setVisibility(View.GONE);
                smartRefreshLayout.finishRefresh();
                loadingDialog.dismiss();
                if(offlineFailed){
                    resumeRefreshTimer();
                    offlineFailed = false;
                }
            } else {
                // Offline branch fills barCodeNum with a fixed run of twenty zeros for the
                // packet's bar code field; showOfflineCode clears it again before the next build.
                barCodeNum = "00000000000000000000";
                byte[] packet = OfflineQrUtils.buildPacket(ver, algorithmId, keyId, orderNum, accountNo, barCodeNum, onlineCode);
                offlineImgQrCode.setImageBitmap(BarcodeUtils2.encode(packet, 0));
                smartRefreshLayout.finishRefresh();
                loadingDialog.dismiss();
            }
        } else {
            Toast.makeText(context, response.getMessage().getErrMsg(), Toast.LENGTH_SHORT).show();
            loadingDialog.dismiss();
        }
    }

    /**
     * 指定学校时调整二维码尺寸、标题配色和背景图
     */
    private void applyOfflineLayout(){
        // Only when isCustomSchool() holds: a smaller image, the configured title colour and, when
        // the profile has one, the school logo loaded into offlineImgQrBack.
        if (isCustomSchool()) {
            setQrCodeSize(105, 105, 50, 0);
            applyTitleColor();
            //获取后台配置的校标logo浅色背景图显示
            String schoolLogo = ProfileController.getInstance().getSchoolLogo();
            if(schoolLogo != null){
                Glide.with(this).load(schoolLogo).diskCacheStrategy(DiskCacheStrategy.ALL).into(offlineImgQrBack);
            }
        }
    }

    /**
     * A JSONException while reading the school config is printed and the colours stay as they are.
     */
    private void applyTitleColor() {
        try {
            String titleBgColor = SchoolProfileModel.getSchoolConfig().viewconfig.getTitle_backgroundcolor();
            if (isCustomSchool()) {
                smartRefreshLayout.setBackgroundColor(Color.parseColor(titleBgColor));
                mTvRefresh.setTextColor(Color.WHITE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private boolean isCustomSchool() {
        return "9910434".equals("9910335");
    }

    /**
     * Used only by online builds in buildQrCode to send the bar code.
     */
    private WebSocket webSocket;
    OkHttpClient mOkHttpClient;
    private String wsUrl;
    Request mRequest;
    /**
     * Builds an OkHttp client with NetworkClient's socket factory, hostname checks delegated to
     * the platform default verifier and an in-memory cookie jar, then opens the socket to wsUrl.
     * newWebSocket connects in the background and the listener runs on OkHttp's threads, not the
     * main thread.
     */
    private void initWebSocket() {
        mOkHttpClient = new OkHttpClient.Builder().sslSocketFactory(NetworkClient.getSocketFactory())
                .hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String s, SSLSession sslSession) {
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
                    }
                }).cookieJar(new CookieJar() {
                    // Cookies are stored per exact HttpUrl and replaced by each response, so they
                    // go back only to the same URL and last as long as this client.
                    private final HashMap<HttpUrl, List<Cookie>> cookieStore = new HashMap<>();

                    @Override
                    public void saveFromResponse(HttpUrl url, List<Cookie> cookie) {
                        cookieStore.put(url, cookie);
                    }

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl url) {
                        List<Cookie> cookies = cookieStore.get(url);
                        return cookies != null ? cookies : new ArrayList<>();
                    }
                }).build();

        // wsUrl must already be set by loadIntentData.
        mRequest = new Request.Builder()
                .url(wsUrl)
                .build();

        webSocket = mOkHttpClient.newWebSocket(mRequest, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                super.onOpen(webSocket, response);
                Timber.d("onOpen");
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                super.onMessage(webSocket, text);
                Timber.d("onMessage" + text);
                try {
                    // Messages arrive URL-encoded in UTF-8. A "brameza_0" prefix leads to the
                    // door-open screen, and any other text is treated as a payment result. Either
                    // way, this screen closes.
                    text = URLDecoder.decode(text, "UTF-8");
                    // Decoding turns escapes back into characters, e.g. "a%20b" becomes "a b"; the
                    // full decoded text is what the next screen receives.
                    if (text.startsWith("brameza_0")) {
                        Intent intent = new Intent(context, OpenDoorSucActivity.class);
                        intent.putExtra("timestamp", text);
                        startActivity(intent);
                    } else {
                        // 跳转到支付结果界面
                        Intent intent = new Intent(context, ScanPayResultActivity.class);
                        intent.putExtra("PayResult", text);
                        startActivity(intent);
                    }
                    finish();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                super.onMessage(webSocket, bytes);
                // Binary frames are only logged.
                Timber.d("onMessage" + bytes.toByteArray());
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                super.onClosing(webSocket, code, reason);
                Timber.d("onClosing");
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                super.onClosed(webSocket, code, reason);
                Timber.d("onClosed");
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                super.onFailure(webSocket, t, response);
                // A failed connection is only logged; this listener does not reconnect.
                Timber.d("onFailure");
            }
        });
    }

    /**
     * Static state shared by the refresh, the switcher and the bar code screens: account and
     * accType select the account for online requests, onlineCode is the last signed code, and
     * barCodeNum holds the last fetched bar code, the offline filler, or "" before an offline
     * build.
     */
    private static String account = "", accType = "";
    private static String onlineCode = "";
    private static String payFlag = "00";
    private static String barCodeNum = "";
    /**
     * On success stores the bar code in barCodeNum and reports 0 to cb. Code 1 shows the server's
     * message and any other code a generic error; both stop the spinner and skip cb, so no code is
     * built.
     */
    private void requestBarCode(String accountNo, String accType, String payFlag, String ticketId, ResultCallback cb) {
        OfflineQrCodeManager.getInstance().fetchOfflineBarcode(accountNo, accType, payFlag, ticketId, (type, code, o) -> {
            if (code == 0) {
                barCodeNum = o.toString();
                Timber.d("onlineBarCode------>" + onlineCode.length());
                cb.onResult(0, 0, "succeed");
            } else if (code == 1) {
                Toast.makeText(context, o.toString(), Toast.LENGTH_SHORT).show();
                smartRefreshLayout.finishRefresh();
            } else {
                Toast.makeText(context, "获取联机码失败！请重试", Toast.LENGTH_SHORT).show();
                smartRefreshLayout.finishRefresh();
            }
        });
    }

    /**
     * With retCode "0" and supportFlag not "1", the preference is set to "false" and the legacy
     * ScanQrcodePayActivity replaces this screen without calling cb. Otherwise the raw list is
     * cached for offline use, deskeySha1 and the first account become current and cb gets 0. A
     * non-"0" retCode falls back to showOfflineCode; a failed request does nothing.
     */
    private void requestPayAccounts(String userId, ResultCallback cb) {
        OfflineQrCodeManager.getInstance().fetchOfflineBarcodeList(userId, (type, code, o) -> {
            if (code == 0) {
                AccountListResponse response = gson.fromJson(o.toString(), AccountListResponse.class);
                if (response.getRetCode().equals("0")) {
                    //不支持条码的账号，继续拉起老条码界面
                    if (!response.getData().getSupportFlag().equals("1")) {
                        PrefsUtils.put("is_support_offline_qr_code", "false");
                        Intent intent = new Intent(context, ScanQrcodePayActivity.class);
                        intent.putExtra("key", "HOME");
                        startActivity(intent);
                        finish();
                        return;
                    }
                    PrefsUtils.put("offline_pay_list", o.toString());
                    deskeySha1 = response.getData().getDeskeySha1();
                    accountList = response.getData().getAccountList();
                    account = accountList.get(0).getAccount();
                    accType = accountList.get(0).getAccType();
                    accountName.setText(accountList.get(0).getName());
                    // The avatar URL is the LAN base URL plus "phonepaymentimages/" plus the
                    // account's avatar; disk caching is off so a changed avatar loads anew.
                    Glide.with(context).load(ApiConfig.getLanUrl() + "phonepaymentimages/" + accountList.get(0).getAvatar()).placeholder(R.drawable.card_icon).error(R.drawable.card_icon).diskCacheStrategy(DiskCacheStrategy.NONE).into(accountImg);
                    cb.onResult(0, 0, "succeed");
                } else {
                    Toast.makeText(context, response.getErrMsg(), Toast.LENGTH_SHORT).show();
                    loadingDialog.dismiss();
                    showOfflineCode();
                }
            }
        });
    }

    /**
     * Checked gives a 125 dp image, unchecked 185 dp, both with 30 dp margins.
     */
    @OnCheckedChanged(R.id.offline_switch)
    void onCheckedChanged(CompoundButton button, boolean checked) {
        if (checked) {//开启
            setQrCodeSize(125, 125, 30, 30);

        } else {
            setQrCodeSize(185, 185, 30, 30);

        }
    }

    /**
     * Each option acts only when its button ends up checked. Bar code and scan need network and a
     * login (checkLoginRequired); bar code opens BarCodeActivity with the current static bar code,
     * account, pay flag and ticket, scan starts CaptureActivity with request code 10001, and car
     * code only shows a notice. Scan without network does nothing.
     */
    @OnClick({R.id.offline_bar_code, R.id.offline_car_code, R.id.offline_scan})
    void onRadioButtonClicked(View view) {
        boolean checked = ((RadioButton) view).isChecked();
        switch (view.getId()) {
            case R.id.offline_bar_code:
                if (checked) {
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        if (checkLoginRequired())
                            return;
                        Intent intent = new Intent(context, BarCodeActivity.class);
                        intent.putExtra("code_num", barCodeNum);
                        intent.putExtra("account", account);
                        intent.putExtra("accType", accType);
                        intent.putExtra("flag", payFlag);
                        intent.putExtra("ticketId", ticketId);
                        startActivity(intent);
                        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                    } else {
                        ToastUtils.showToast(context, R.string.err_unauthed);
                    }
                }
                break;
            case R.id.offline_car_code:
                if (checked) {
                    Toast.makeText(context, "此功能正在开发中,敬请期待...", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.offline_scan:
                if (checked) {
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        if (checkLoginRequired())
                            return;
                        //跳转二维码扫描
                        Intent intent = new Intent(context, CaptureActivity.class);
                        intent.putExtra("TYPE", "OFFLINEACTIVITY");
                        startActivityForResult(intent, 10001);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 判断是否需要先执行web登录
     * @return  true：需要快捷登录接口调取web登录
     */
    private boolean checkLoginRequired(){
        // Returns true, meaning the caller must stop, when the user is not logged in (toast) or
        // token2 is "0" (web login opened); false only for a logged-in user whose token2 is
        // anything else.
        if (AccessControl.isLoggedIn()) {
            if (UserController.getInstance().getToken2().equals("0")) {
                //token2失效，则重新登录
                startActivity(WebLoginActivity.class);
                return true;
            }
        } else {
            ToastUtils.showToast(context, R.string.err_unauthed);
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only scanner results (request 10001) are handled.
        if (requestCode == 10001) {
            if (resultCode == RESULT_OK && data != null) {
                // With network, text that starts with "user:" and is longer than five characters
                // is dropped, while exactly "user:" still reaches openScanResult. A non-OK result
                // shows the scanner's "result" extra when data exists.
                String content = data.getStringExtra("result");
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    ToastUtils.showToast(context, R.string.err_network_unaviliable);
                    return;
                }
                //以"user:"开头的内容不处理
                if (content.length() > 5 && content.substring(0, 5).equals("user:")) {

                } else {
                    openScanResult(content);
                }
            } else {
                if (data != null){
                    ToastUtils.showToast(context, data.getStringExtra("result"));
                }
            }
        }
    }

    // 打开扫描页面内容
    private void openScanResult(String content) {
        // The token is checked first: 0 opens WebOpenPaymentActivity if the user has an account
        // other than null, "" or "0"; 2 means an expired token and opens web login; any other code
        // shows a load error.
        LoginController.getInstance().checkToken(new ResultCallback() {
            @Override
            public void onResult(int type, int resultCode, Object obj) {
                if (resultCode == 0) {
                    if (UserController.getInstance().getUserMe().getAccount() == null || UserController.getInstance().getUserMe().getAccount().equals("") || UserController.getInstance().getUserMe().getAccount().equals("0")) {
                        ToastUtils.showToast(context, R.string.error_accountList);
                        return;
                    }

                    Intent intent = new Intent(context, WebOpenPaymentActivity.class);
                    try {
                        // The content is URL-encoded twice, e.g. "a b" becomes "a+b" and then
                        // "a%2Bb".
                        intent.putExtra("param", "account=" + UserController.getInstance().getUserMe().getAccount() + "&sno=" + UserController.getInstance().getUserMe().getUserSno() + "&content=" + URLEncoder.encode(URLEncoder.encode(content, "UTF-8"), "utf-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    startActivity(intent);
                } else if (resultCode == 2) {    // token 失效
                    ToastUtils.showToast(context, R.string.err_token_expired);
                    startActivity(WebLoginActivity.class);//重新获取登录
                } else {
                    ToastUtils.showToast(context, R.string.err_load_data);
                }
            }
        });
    }

    /**
     * 设置联机码尺寸
     *
     * @param width  宽度
     * @param height 高度
     * @param bot    底边距
     * @param top    顶边距
     */
    private void setQrCodeSize(int width, int height, int bot, int top) {
        // Sizes are given in dp and converted to pixels; the image's parent must be a
        // RelativeLayout for this cast.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) offlineImgQrCode.getLayoutParams();
        params.width = com.bigkoo.convenientbanner.utils.ScreenUtil.dip2px(this, width);
        params.height = com.bigkoo.convenientbanner.utils.ScreenUtil.dip2px(this, height);
        params.bottomMargin = com.bigkoo.convenientbanner.utils.ScreenUtil.dip2px(this, bot);
        params.topMargin = com.bigkoo.convenientbanner.utils.ScreenUtil.dip2px(this, top);
        offlineImgQrCode.setLayoutParams(params);
    }

    @OnClick(R.id.offline_ll_qr_account)
    void switchAccount() {
        // Switching needs network, since the new account needs a fresh bar code and params.
        if (NetworkUtils.isNetworkAvailable(OfflineQrCodeActivity.this)) {
            showAccountSwitcher();
        } else {
            Toast.makeText(context, "请联网后切换支付账户！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * An empty list triggers a refresh (message 1) instead of a dialog. The dialog spans the
     * display width at the bottom with the current account marked; on dismiss, message 2 is sent
     * only if the index changed, so picking the same account reloads nothing.
     */
    private void showAccountSwitcher() {
        if (accountList == null || accountList.size() == 0) {
            uiHandler.sendEmptyMessage(1);
            return;
        }
        List<RadioItem> list = new ArrayList<>();
        for (int i = 0; i < accountList.size(); i++) {
            list.add(new RadioItem(accountList.get(i).getName(), ApiConfig.getLanUrl() + "phonepaymentimages/" + accountList.get(i).getAvatar(), accountList.get(i).getDescription(), i == selectedAccount));
        }
        accountDialog = new RadioSelectionDialog(context, R.style.Theme_Light_Dialog, list);
        Window window = accountDialog.getWindow();
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = display.getWidth();
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
        if (LanguageManager.getInstance().isChinese()) {
            accountDialog.setTitle(R.string.pay_type_choice);
        } else {
            accountDialog.setTitleText("Select Account");
        }
        accountDialog.show();
        accountDialog.setDismissCallback(() -> {
            int choice = accountDialog.getSelectedIndex();
            if (selectedAccount == choice) {
                return;
            }
            selectedAccount = choice;
            uiHandler.sendEmptyMessage(2);
        });
    }

    @OnClick(R.id.offline_title_back)
    void closePage() {
        finish();
    }

    /**
     * Opens the bar code screen in type 2 with the current barCodeNum; showBarNum does the same
     * for a tap on the number.
     */
    @OnClick(R.id.online_img_barcode)
    void showBigBar() {
        Intent intent = new Intent(context, BarCodeActivity.class);
        intent.putExtra("code_num", barCodeNum);
        intent.putExtra("type", 2);
        startActivity(intent);
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    @OnClick(R.id.online_tv_barcode)
    void showBarNum() {
        Intent intent = new Intent(context, BarCodeActivity.class);
        intent.putExtra("code_num", barCodeNum);
        intent.putExtra("type", 2);
        startActivity(intent);
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    /**
     * Rebuilds the packet from the last build's fields; offline, barCodeNum is set to the zero
     * filler first. The enlarged view opens with a shared-element transition named "profile" from
     * offlineImgQrCode.
     */
    @OnClick(R.id.offline_img_QRCode)
    void showBigQr() {
        Intent intent = new Intent(context, QrCodeActivity.class);
        if (NetworkUtils.isNetworkAvailable(context)) {
            intent.putExtra("code_num", OfflineQrUtils.buildPacket(ver, algorithmId, keyId, orderNum, accountNo, barCodeNum, onlineCode));
        } else {
            barCodeNum = "00000000000000000000";
            intent.putExtra("code_num", OfflineQrUtils.buildPacket(ver, algorithmId, keyId, orderNum, accountNo, barCodeNum, onlineCode));
        }
        intent.putExtra("type", 1);
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, offlineImgQrCode, "profile");
        ActivityCompat.startActivity(context, intent, options.toBundle());
    }

    /**
     * Runs the same refresh path as pulling down, only with network.
     */
    @OnClick(R.id.btn_offline_qr_fail_retry)
    void checkNetData() {
        if (NetworkUtils.isNetworkAvailable(context)) {
            smartRefreshLayout.autoRefresh();
        } else {
            Toast.makeText(context, "请连接网络后重试！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Unregisters the receiver registered in onResume and shuts the executor down so no more ticks
     * post to uiHandler.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(netReceiver);
        Timber.d("注销");
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        unregisterSecurityNotice();
        refreshExecutor.shutdownNow();
    }

    public void setStatusBarAlpha() {
        StatusBarUtils.setAlpha(this, 255);
    }

    /**
     * The receiver object is created once and registered for connectivity changes on each resume;
     * security monitoring is set up on the first resume.
     */
    @Override
    protected void onResume() {
        if (netReceiver == null){
            netReceiver = new NetWorkStateReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(netReceiver, filter);
        Timber.d("注册");
        super.onResume();
        registerSecurityNotice();
    }

    /**
     * Hides the security notice and shows the code card again.
     */
    @OnClick(R.id.qr_security_button)
    void closeNotice() {
        llQrSecurityNotice.setVisibility(View.GONE);
        qrCardView.setVisibility(View.VISIBLE);
    }

    /**
     * Inner class so it can reach the views; any connection shows the account row unless
     * offlineDisabled is set, and no connection hides it.
     */
    public class NetWorkStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Timber.d("网络状态发生变化");
            // API Level低于21时
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // Below API 21 wifi and mobile state come from the type-based lookup; any
                // connected combination shows the row.
                ConnectivityManager cm = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo wifiNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo mobileNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

                // WIFI已连接,移动数据已连接
                if (wifiNetworkInfo.isConnected() && mobileNetworkInfo.isConnected()) {
                    Timber.d("WIFI已连接,移动数据已连接");
                    if (offlineLlQrAccount.getVisibility() != View.VISIBLE && !offlineDisabled)
                        offlineLlQrAccount.setVisibility(View.VISIBLE);
                }
                // WIFI已连接,移动数据已断开
                else if (wifiNetworkInfo.isConnected() && !mobileNetworkInfo.isConnected()) {
                    Timber.d("WIFI已连接,移动数据已断开");
                    if (offlineLlQrAccount.getVisibility() != View.VISIBLE && !offlineDisabled)
                        offlineLlQrAccount.setVisibility(View.VISIBLE);
                }
                // WIFI已断开,移动数据已连接
                else if (!wifiNetworkInfo.isConnected() && mobileNetworkInfo.isConnected()) {
                    Timber.d("WIFI已断开,移动数据已连接");
                    if (offlineLlQrAccount.getVisibility() != View.VISIBLE && !offlineDisabled)
                        offlineLlQrAccount.setVisibility(View.VISIBLE);
                }
                // WIFI已断开，移动数据已断开
                else {
                    offlineLlQrAccount.setVisibility(View.GONE);
                    Timber.d("WIFI已断开,移动数据已断开");
                }
            } else {
                ConnectivityManager manager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                // From API 21 each network scores: mobile disconnected 1, mobile connected 2, wifi
                // (connected or not) 4. Sums 5, 4 and 2 show the row and 0 hides it; other sums,
                // such as 6 for wifi plus connected mobile, change nothing. Example: a single wifi
                // network gives 4, so the row is shown.
                Network[] networks = manager.getAllNetworks();

                int connected = 0;
                int disconnected = 0;
                // 通过循环将网络信息逐个取出来
                for (int i = 0; i < networks.length; i++) {
                    // 获取ConnectivityManager对象对应的NetworkInfo对象
                    NetworkInfo networkInfo = manager.getNetworkInfo(networks[i]);
                    if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE && !networkInfo.isConnected()) {
                        disconnected += 1;
                    }
                    if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE && networkInfo.isConnected()) {
                        connected += 2;
                    }
                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        connected += 4;
                    }
                }

                switch (disconnected + connected) {
                    case 5:
                        Timber.d("WIFI已连接,移动数据已连接");
                        if (offlineLlQrAccount.getVisibility() != View.VISIBLE && !offlineDisabled)
                            offlineLlQrAccount.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        Timber.d("WIFI已连接,移动数据已断开");
                        if (offlineLlQrAccount.getVisibility() != View.VISIBLE && !offlineDisabled)
                            offlineLlQrAccount.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        Timber.d("WIFI已断开,移动数据已连接");
                        if (offlineLlQrAccount.getVisibility() != View.VISIBLE && !offlineDisabled)
                            offlineLlQrAccount.setVisibility(View.VISIBLE);
                        break;
                    case 0:
                        Timber.d("WIFI已断开,移动数据已断开");
                        offlineLlQrAccount.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The listener hides the code card and shows the notice; the monitor is started only once per
     * registration.
     */
    private void registerSecurityNotice() {
        if (!securityRegistered && securityChecker != null) {
            securityChecker.addListener(new SecurityMonitor.SecurityListener() {
                @Override
                public void onSecurityEvent(String message) {
                    llQrSecurityNotice.setVisibility(View.VISIBLE);
                    qrCardView.setVisibility(View.GONE);
                }
            });
            securityChecker.start();
            securityRegistered = true;
        }
    }

    /**
     * Stops the monitor only if it was started and clears the flag so a later registration can run
     * again.
     */
    private void unregisterSecurityNotice() {
        if (securityRegistered && securityChecker != null) {
            securityChecker.stop();
            securityRegistered = false;
        }
    }


    /**
     * Created while the activity is constructed on the main thread, so messages run there. Message
     * 1 starts a refresh through autoRefresh; message 2 applies the account chosen in the
     * switcher.
     */
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    smartRefreshLayout.autoRefresh();
                    break;
                case 2:
                    // A non-empty intentContent takes precedence over the chosen account's name
                    // and avatar.
                    if (!intentContent.isEmpty()) {
                        accountName.setText(intentContent);
                    } else {
                        accountName.setText(accountList.get(selectedAccount).getName());
                        Glide.with(context).load(ApiConfig.getLanUrl() + "phonepaymentimages/" + accountList.get(selectedAccount).getAvatar()).placeholder(R.drawable.card_icon).error(R.drawable.card_icon).diskCacheStrategy(DiskCacheStrategy.NONE).into(accountImg);
                    }
                    account = accountList.get(selectedAccount).getAccount();
                    accType = accountList.get(selectedAccount).getAccType();
                    //切换账户后，不读取缓存的params参数
                    PrefsUtils.put("offline_qr_code_params", "");
                    loadQrCodeData(accountList.get(selectedAccount).getAccount(), accountList.get(selectedAccount).getAccType());
                    break;
                default:
                    break;
            }
        }
    };

}
