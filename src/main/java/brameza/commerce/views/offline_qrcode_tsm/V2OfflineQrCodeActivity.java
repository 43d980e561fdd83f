/*
 * Shows a payment QR code for one of the user's accounts: with network it fetches the account list
 * and then that account's code, and without network it shows a locally generated code instead. The
 * online path runs onCreate → initData → checkNetworkAndLoad → checkValidity → loadPayList →
 * uiHandler message 2 → loadOfflineBarcode → showQrState, and each step starts the next from its
 * callback. showQrState is the single display point: the qrStrategy turns the check into bytes,
 * and for fetched codes the content is also sent over socketClient, whose replies open a result
 * screen and close this one. Static fields hold the selected account, pay value and launch extras
 * across instances. The network receiver and security monitor are attached in onResume and
 * released in onDestroy.
 */
package brameza.commerce.views.offline_qrcode_tsm;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.CardView;
import android.util.Log;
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
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import app.log.AppLogger;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;
import org.json.JSONException;
import org.json.JSONObject;

import brameza.commerce.R;
import brameza.commerce.api.ApiConfig;
import com.brameza.xuepay.vivowalletnfc.ui.view.LoadingDialog;
import brameza.commerce.login.AccessControl;
import brameza.commerce.login.LoginController;
import brameza.commerce.login.ResultCallback;
import brameza.commerce.login.UserController;
import brameza.commerce.model.UserMe;
import brameza.commerce.utils.BarcodeUtils;
import brameza.commerce.utils.BarcodeUtils2;
import brameza.commerce.utils.LanguageManager;
import brameza.commerce.utils.NetworkUtils;
import brameza.commerce.utils.PrefsUtils;
import brameza.commerce.utils.StatusBarUtils;
import brameza.commerce.utils.ToastUtils;
import brameza.commerce.views.BarCodeActivity;
import brameza.commerce.views.BaseActivity;
import brameza.commerce.views.OpenDoorSucActivity;
import brameza.commerce.views.ScanPayResultActivity;
import brameza.commerce.views.ScanQrcodePayActivity;
import brameza.commerce.views.SecurityMonitor;
import brameza.commerce.views.WebLoginActivity;
import brameza.commerce.views.WebOpenPaymentActivity;
import brameza.commerce.views.offline_qrcode_tsm.strategy.OfflineQrStrategy;
import brameza.commerce.views.offline_qrcode_tsm.strategy.OfflineQrStrategyImpl;
import brameza.commerce.views.offline_qrcode_tsm.check.AbstractCheckGenerate;
import brameza.commerce.views.offline_qrcode_tsm.check.OfflineCodeCheck;
import brameza.commerce.views.offline_qrcode_tsm.check.OfflineGenerateCheck;
import brameza.commerce.views.offline_qrcode_tsm.model.V2OfflineInit;
import brameza.commerce.views.offline_qrcode_tsm.model.V2PayList;
import brameza.commerce.views.offline_qrcode_tsm.model.V2PayListOnlineBean;
import brameza.commerce.views.offlineqrcode.NoticeDialogFragment;
import brameza.commerce.views.offlineqrcode.OfflineQrCodeManager;
import brameza.commerce.views.offlineqrcode.PausableScheduledExecutor;
import brameza.commerce.views.offlineqrcode.popup.RadioItem;
import brameza.commerce.views.offlineqrcode.popup.RadioSelectionDialog;
import brameza.karics.library.zxing.android.CaptureActivity;

/**
 * Implements the socket listener so that messages arriving after a fetched code is shown come back
 * to onSecureMessage and onPlainMessage.
 */
public class V2OfflineQrCodeActivity extends BaseActivity implements WebSocketClient.MessageListener {

    /**
     * The views below are filled by ButterKnife.bind in onCreate and are null before that call.
     */
    @BindView(R.id.scan_refreshLayout)
    SmartRefreshLayout smartRefreshLayout;
    @BindView(R.id.title_back)
    TextView titleBack;
    @BindView(R.id.offline_car_code)
    RadioButton mCarCode;
    @BindView(R.id.offline_bar_code)
    RadioButton mBarCode;
    @BindView(R.id.offline_scan)
    RadioButton mScan;
    @BindView(R.id.Offline_switch)
    Switch mOfflineSwitch;
    @BindView(R.id.tv_refresh)
    TextView mTvRefresh;
    @BindView(R.id.bc_offline_ll_qr_small_back)
    ImageView offlineImgQrBack;
    /**
     * The card and llQrSecurityNotice are shown in turn: the security listener hides the card and
     * closeNotice shows it again.
     */
    @BindView(R.id.backlayer)
    CardView qrCardView;
    @BindView(R.id.img_Portrait)
    ImageView accountImg;
    @BindView(R.id.account_name)
    TextView accountName;
    @BindView(R.id.bc_offline_ll_qr_code_image)
    ImageView offlineImgQrCode;
    @BindView(R.id.bc_offline_ll_active_failed)
    LinearLayout llQrFailNotice;
    @BindView(R.id.bc_offline_ll_btn_offline_retry)
    Button btnOfflineQrFailRetry;
    @BindView(R.id.bc_offline_ll_qr_only_offline)
    LinearLayout offlineLlBarQr;
    /**
     * This is the account row (portrait and name). showQrState hides it for generated codes, and
     * the network receiver hides it when no connection is left.
     */
    @BindView(R.id.bc_offline_ll_qr_account)
    RelativeLayout offlineLlQrAccount;
    /**
     * This shows the remaining count while a generated code is displayed, and is hidden when a
     * fetched code is shown.
     */
    @BindView(R.id.bc_offline_ll_qr_offline_notice)
    TextView offlineNotice;
    @BindView(R.id.ll_qr_security_notice)
    LinearLayout llQrSecurityNotice;
    @BindView(R.id.btn_offline_security_btn)
    Button qrSecurityButton;
    /**
     * Obtained once in onCreate, then started and stopped through registerSecurityNotice and
     * unregisterSecurityNotice.
     */
    private SecurityMonitor securityMonitor;
    /**
     * Created lazily on the first onResume and reused on later resumes.
     */
    private NetWorkStateReceiver networkReceiver;
    private LoadingDialog loadingDialog;

    // 二维码生成策略
    private OfflineQrStrategy qrStrategy;
    /**
     * These statics are shared by every instance of the activity and outlive it. initData resets
     * entryKey, quanId and displayContent on each launch and reloads account, while payValue keeps
     * its last value until message 2 assigns a new one.
     */
    private static String displayContent = "";
    /**
     * Set to true by a pull-to-refresh with network. The network receiver re-shows the account row
     * only while this is false.
     */
    private static boolean refreshPending = false;
    private static int timeoutSeconds = 15;
    private static int refreshCount = 0;
    private static String barCodeNumber = "";
    private static String defaultPayCode = "";
    private static String account = "";
    private static String payValue = "";

    /**
     * Stays "HOME" unless the launch intent carries a different "key" extra. Only a non-HOME
     * launch reads QuanID and content.
     */
    private static String entryKey = "HOME";
    /**
     * Passed unchanged, together with quanId, to the barcode screen's intent builder.
     */
    private static String paymentType = "00";
    private static String quanId;
    private Context context;
    private String scheduleKey = "";
    private String scheduleCode = "";
    private Gson gson = new Gson();
    private String textAccept = "";
    /**
     * Current account list, indexed by selectedIndex. loadPayList replaces its contents, while a
     * generated code appends the check's list to it.
     */
    private List<V2PayList.ObjBean.LISTBean> payList = new ArrayList<>();
    private String currentAccount = "";
    /**
     * Index into payList of the shown account. The account dialog changes it, and loadPayList
     * moves it back to 0 when needed.
     */
    private int selectedIndex = 0;
    /**
     * Set by a generated-code display and consumed by the next successful loadPayList, which then
     * restarts the selection at 0.
     */
    private boolean resetIndexOnLoad = false;
    NoticeDialogFragment noticeDialog = new NoticeDialogFragment();
    private boolean securityRegistered = false;
    /**
     * When true, a pull-to-refresh only closes the indicator, with or without network, and loads
     * nothing.
     */
    private boolean offlineMode = false;
    String extraB = "";
    String extraC = "";
    String extraD = "";
    String extraE = "";
    String extraF = "";
    private RadioSelectionDialog payTypeDialog;
    /**
     * Connected in onCreate, reconnected by checkAndOpenSocket before each send, and closed in
     * onDestroy.
     */
    private WebSocketClient socketClient = new WebSocketClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_qr_code_v2);
        socketClient.connectSocket(this);
        qrStrategy = new OfflineQrStrategyImpl();
        context = this;
        // Binding must come before initData, which touches bound views such as offlineNotice
        // through checkNetworkAndLoad.
        ButterKnife.bind(this);
        loadingDialog = new LoadingDialog(this);
        securityMonitor = SecurityMonitor.getInstance(this);
        // initData needs both loadingDialog and the bound views, so it runs only after the two
        // previous lines.
        initData();
        initRefreshListener();
        setTranslucentStatusBar();
    }

    private void initRefreshListener() {
        // With network, a pull sets refreshPending and re-runs the fetch chain, whose callbacks
        // end the indicator. Without network, a generated code is shown instead.
        smartRefreshLayout.setOnRefreshListener(layout -> {
            if (NetworkUtils.isNetworkAvailable(context)) {
                refreshPending = true;
                if (offlineMode) {
                    smartRefreshLayout.finishRefresh();
                } else {
                    Toast.makeText(this, "refresh", Toast.LENGTH_SHORT).show();
                    checkValidity();
                }
            } else if (offlineMode) {
                smartRefreshLayout.finishRefresh();
            } else {
                // showQrState finishes a running refresh itself, so this branch needs no
                // finishRefresh call.
                showQrState(new OfflineGenerateCheck());
            }
        });
    }

    private void initData() {
        V2OfflineInit.getInstance().updateValidateTime();
        // The dialog is closed later by a fetch callback with result 0, or by showQrState on any
        // path that reaches it.
        loadingDialog.show();
        Intent intent = getIntent();
        // Entry key, QuanID and display content are this launch's: a launch without a "key" extra
        // is a HOME entry, which carries neither QuanID nor display content.
        entryKey = "HOME";
        quanId = null;
        displayContent = "";
        if (intent.getExtras() != null) {
            // Bundle.getString with a default returns "HOME" when the "key" extra is absent or
            // explicitly null.
            entryKey = intent.getExtras().getString("key", "HOME");
            if (!entryKey.equals("HOME")) {
                quanId = intent.getStringExtra("QuanID");
                displayContent = intent.getStringExtra("content");
            }
        }
        // The logged-in user's stored account is the first one queried by loadPayList, before any
        // selection is made.
        account = UserMe.load().getAccount();
        checkNetworkAndLoad();
    }

    private void checkNetworkAndLoad() {
        // Without network the account list is not fetched at all and the generated code is shown
        // directly. With network the offline notice is hidden first.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showQrState(new OfflineGenerateCheck());
        } else {
            offlineNotice.setVisibility(View.GONE);
            checkValidity();
        }
    }

    private void loadOfflineBarcode() {
        // The request uses the account and pay value that message 2 has just taken from the
        // selected list entry.
        final String finalAccount = V2OfflineQrCodeActivity.account;
        final String finalPayValue = V2OfflineQrCodeActivity.payValue;
        OfflineBarCodeRepository.getInstance().fetchOfflineBarCodeV2(
                finalAccount, finalPayValue, "00", "1",
                new ResultCallback() {
                    @Override
                    public void onResult(int type, int result, Object obj) {
                        // The refresh indicator is stopped whatever the outcome, before the result
                        // is examined.
                        V2OfflineQrCodeActivity.this.smartRefreshLayout.finishRefresh();
                        // A result other than 0 is treated as a platform failure and falls back to
                        // a locally generated code, after a toast.
                        if (result == 0) {
                            V2OfflineQrCodeActivity.this.loadingDialog.dismiss();
                            try {
                                JSONObject jsonObject = new JSONObject(obj.toString());
                                // Both retcode 0 and 40024 carry a displayable BARCODE. Whether
                                // the retcode was 40024 is passed into OfflineCodeCheck as its
                                // boolean argument.
                                if ("0".equals(jsonObject.optString("retcode"))
                                        || "40024".equals(jsonObject.optString("retcode"))) {
                                    AppLogger.info("获取脱机二维码的接口V2------>%s", jsonObject.toString());
                                    V2PayListOnlineBean payListOnlineBean = gson.fromJson(obj.toString(), V2PayListOnlineBean.class);
                                    String qrCode = payListOnlineBean.obj.BARCODE;

                                    showQrState(new OfflineCodeCheck(qrCode, "40024".equals(jsonObject.optString("retcode"))));
                                } else {
                                    Toast.makeText(V2OfflineQrCodeActivity.this.context,
                                            jsonObject.optString("errmsg") + "，将为您生成脱机模式的二维码！",
                                            Toast.LENGTH_SHORT)
                                            .show();
                                    // 网络异常就是采用显示脱机码
                                    showQrState(new OfflineGenerateCheck());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(V2OfflineQrCodeActivity.this.context,
                                    "支付平台异常，将为您生成脱机模式的二维码！",
                                    Toast.LENGTH_SHORT)
                                    .show();
                            // 网络异常就是采用显示脱机码
                            showQrState(new OfflineGenerateCheck());
                        }
                    }
                });
    }

    private void checkValidity() {
        // The callback ignores type, result and obj, so loadPayList runs whether or not the
        // valid-time fetch succeeded. This only makes the two requests run in order.
        OfflineQrCodeManager.getInstance().fetchValidTime(new ResultCallback() {
            @Override
            public void onResult(int type, int result, Object obj) {
                Log.e("检查失效时间", "type=" + type + "  result=" + result + "  obj=" + obj);
                //加载显示账户列表
                loadPayList();
            }
        });
    }

    private void loadPayList() {
        Log.e("getOfflineB", "getOfflineBarAndQrListV2:mAccount= " + account);
        OfflineBarCodeRepository.getInstance().fetchPayListV2(account, (type, result, obj) -> {
            // As in loadOfflineBarcode, the indicator stops before any branch, including the error
            // and parse-failure paths.
            smartRefreshLayout.finishRefresh();
            if (result == 0) {
                loadingDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(obj.toString());
                    if ("0".equals(jsonObject.optString("retcode"))
                            || "40024".equals(jsonObject.optString("retcode"))) {
                        AppLogger.info("获取脱机二维码带有支付方式的接口V2------>%s", jsonObject.toString());
                        // V2携带有支付方式
                        if ("40024".equals(jsonObject.optString("retcode"))) { // 跳转到主扫
                            Intent intent = new Intent(this, ScanQrcodePayActivity.class);
                            intent.putExtra("key", "HOME");
                            startActivity(intent);
                            finish();
                        } else {
                            // The full body is parsed and handed to
                            // OfflineQrCodeHelper.saveV2PayList. The in-memory list is then
                            // replaced, not appended to, so entries left by a generated code are
                            // dropped.
                            V2PayList v2PayList = gson.fromJson(obj.toString(), V2PayList.class);
                            OfflineQrCodeHelper.saveV2PayList(v2PayList);
                            payList.clear();
                            payList.addAll(v2PayList.getObj().getLIST());
                            // After an offline spell, or when the new list has no entry at the
                            // selection, the selection returns to the first entry, as the list
                            // content may differ.
                            if (resetIndexOnLoad || selectedIndex >= payList.size()) {
                                // For example, a selection of 3 against a new list of 2 entries
                                // becomes 0. A selection of 1 against 2 entries is kept unless
                                // resetIndexOnLoad is set.
                                selectedIndex = 0;
                                resetIndexOnLoad = false;
                            }
                            // UI changes go through the handler's message 2, which shows the
                            // selected account and fetches its code; an empty list has none.
                            if (!payList.isEmpty())
                                uiHandler.sendEmptyMessage(2);
                        }

                    } else {
                        // A retcode other than 0 or 40024 shows the server's errmsg in a toast and
                        // falls back to a generated code.
                        Toast.makeText(context, jsonObject.optString("errmsg") + "，将为您生成脱机模式的二维码！", Toast.LENGTH_SHORT).show();
                        showQrState(new OfflineGenerateCheck());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(context, "支付平台异常，将为您生成脱机模式的二维码！", Toast.LENGTH_SHORT).show();
                showQrState(new OfflineGenerateCheck());
            }
        });
    }

    /**
     * Created in a field initializer without a Looper, so it binds to the thread that constructs
     * the activity. Message 1 triggers a refresh, and message 2 applies the selected entry and
     * fetches its code.
     */
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // autoRefresh runs the same refresh listener as a manual pull, so the same
                    // network and offlineMode checks apply.
                    smartRefreshLayout.autoRefresh();
                    break;
                case 2:
                    // A launch that supplied display content shows that text instead of the
                    // entry's name and leaves the portrait unchanged.
                    if (!displayContent.isEmpty()) {
                        accountName.setText(displayContent);
                    } else {
                        // selectedIndex is within payList here: loadPayList sends this message
                        // only for a non-empty list, with the selection inside it.
                        accountName.setText(payList.get(selectedIndex).getSNAME());
                        // The image URL is the LAN base from ApiConfig, then phonepaymentimages/,
                        // then the entry's PICURL. Disk caching is off, so every load fetches the
                        // image again.
                        Glide.with(context).load(ApiConfig.getLanUrl() + "phonepaymentimages/" + payList.get(selectedIndex).getPICURL())
                                .placeholder(R.drawable.card_icon)
                                .error(R.drawable.card_icon)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(accountImg);
                    }
                    // The + "" turns ACCOUNT into a String whatever its type, so a null would
                    // become the text "null". These two statics are what loadOfflineBarcode sends.
                    account = payList.get(selectedIndex).getACCOUNT() + "";
                    payValue = payList.get(selectedIndex).getVALUE();
                    // Clears the stored offline_qr_code_params preference before the code for this
                    // entry is fetched.
                    PrefsUtils.putString("offline_qr_code_params", "");
                    // Without a connection the entry is still applied to the views, but no code is
                    // fetched.
                    if (NetworkUtils.isNetworkConnected(V2OfflineQrCodeActivity.this))
                        loadOfflineBarcode();
                    break;
                default:
                    break;
            }
        }
    };

    private void showQrState(AbstractCheckGenerate check) {
        Log.e("generateQrByteCode", "generateQrByteCode: " + check.getPayList());
        // Both the indicator and the loading dialog are stopped first, so every caller's spinner
        // ends even when no image is produced.
        if (smartRefreshLayout != null && smartRefreshLayout.isRefreshing()) {
            smartRefreshLayout.finishRefresh();
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        boolean offline = check instanceof OfflineGenerateCheck;
        if (offline) {  // 脱机支付码
            offlineLlQrAccount.setVisibility(View.GONE);
        } else {     // 正常支付码
            offlineLlQrAccount.setVisibility(View.VISIBLE);
        }
        // The strategy turns the check into bytes. A null result hides the image and returns
        // before any socket send or notice change.
        byte[] qrByteCode = qrStrategy.generate(check);
        if (qrByteCode == null) {
            offlineImgQrCode.setVisibility(View.INVISIBLE);
            return;
        } else {
            offlineImgQrCode.setVisibility(View.VISIBLE);
        }
        // 生成我的二维码，直接以字节数组的方式塞进去即可
        if (check instanceof OfflineCodeCheck) {
            // Checked after generate: for an online-only code, the bytes are read as text, sent
            // wrapped in parentheses and drawn by BarcodeUtils. Otherwise, the check's error
            // message is sent and the raw bytes are drawn by BarcodeUtils2.
            if (qrStrategy.isOnlineOnly()) {  // 只有联机码的APPCODE
                String content = new String(qrByteCode);
                Log.e("只有联机码", "只有联机码" + "：" + content);
                // checkAndOpenSocket tries to connect first if there is network and the client
                // reports it is not connected.
                checkAndOpenSocket();
                socketClient.send("(" + content + ")");
                offlineImgQrCode.setImageBitmap(BarcodeUtils.encode(content, 0));
                offlineNotice.setVisibility(View.GONE);
            } else {
                offlineNotice.setVisibility(View.GONE);
                checkAndOpenSocket();
                socketClient.send("(" + check.getErrorMessage() + ")");
                offlineImgQrCode.setImageBitmap(BarcodeUtils2.encode(qrByteCode, 0));
            }
        } else if (offline) {//脱机支付码
            // Marks the selection for reset, so the next successful list load starts again at the
            // first entry.
            resetIndexOnLoad = true;
            offlineNotice.setVisibility(View.VISIBLE);
            // For example, a remaining count of 7 shows "（剩余：7）" on the notice's second line.
            offlineNotice.setText(String.format(
                    "网络异常，当前为脱机二维码\n（剩余：%d）",
                    check.getRemainingCount()));
            // Appends the generated check's entries to payList. The next successful loadPayList
            // clears them again.
            payList.addAll(check.getPayList().getObj().getLIST());
            offlineImgQrCode.setImageBitmap(BarcodeUtils2.encode(qrByteCode, 0));
        }
    }

    @OnCheckedChanged({R.id.Offline_switch})
    void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // A checked switch shrinks the code image to 125 dp square, and an unchecked one restores
        // 185 dp. Both keep 30 dp top and bottom margins.
        if (isChecked) {
            setQrImageSize(125, 125, 30, 30);
        } else {
            setQrImageSize(185, 185, 30, 30);
        }
    }

    @OnClick({R.id.offline_scan, R.id.offline_car_code, R.id.offline_bar_code})
    void onRadioButtonClicked(View view) {
        // Each radio button acts only when the click left it checked. The car-code button only
        // shows a toast.
        boolean checked = ((RadioButton) view).isChecked();
        switch (view.getId()) {
            case R.id.offline_car_code:
                if (checked) {
                    Toast.makeText(context, "此功能正在开发中,敬请期待...", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.offline_bar_code:
                if (checked) {
                    //打开条形码页面
                    if (NetworkUtils.isNetworkConnected(context)) {
                        // checkLoginRequired returns true after it has already shown a toast or
                        // opened web login, so the click ends there.
                        if (checkLoginRequired()) return;
                        // The barcode screen receives the selected index, paymentType and quanId
                        // through the helper-built intent.
                        Intent intent = OfflineQrCodeHelper.buildBarCodeIntent(this, selectedIndex, paymentType, quanId);
                        startActivity(intent);
                        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                    } else {
                        ToastUtils.show(context, R.string.err_unauthed);
                    }
                }
                break;
            case R.id.offline_scan:
                if (checked) {
                    // Scanning starts only with a connection and does nothing otherwise. Request
                    // code 10001 is the one matched in onActivityResult.
                    if (NetworkUtils.isNetworkConnected(context)) {
                        if (checkLoginRequired()) return;

                        //扫描二维码
                        Intent intent = new Intent(context, CaptureActivity.class);
                        intent.putExtra("TYPE", "OFFLINEACTIVITY");
                        startActivityForResult(intent, 10001);
                    }
                }
                break;
        }
    }

    private boolean checkLoginRequired() {
        // Returns false only for a logged-in user whose second token is not "0". A token of "0"
        // opens web login, and a logged-out user gets the unauthorised toast.
        if (AccessControl.isLoggedIn()) {
            if (UserController.getInstance().getToken2().equals("0")) {
                startActivity(WebLoginActivity.class);
                return true;
            }
        } else {
            ToastUtils.show(context, R.string.err_unauthed);
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 10001 is handled here. Any other request code is left without action.
        if (requestCode == 10001) {
            if (resultCode == RESULT_OK && data != null) {
                String content = data.getStringExtra("result");
                if (NetworkUtils.isNetworkConnected(context)) {
                    // 以 user: 开头的二维码不在此处理
                    if (!(content.length() > 5 && content.substring(0, 5).equals("user:"))) {
                        openPayment(content);
                    }
                } else {
                    ToastUtils.show(context, R.string.err_network_unaviliable);
                }
            } else if (data != null) {
                String content = data.getStringExtra("result");
                ToastUtils.show(context, content);
            }
        }
    }

    private void openPayment(final String content) {
        // The token is checked before the payment page opens: result 0 is valid, 2 is expired and
        // leads to web login, and any other value shows a load error.
        LoginController.getInstance().checkToken(new ResultCallback() {
            @Override
            public void onResult(int type, int result, Object obj) {
                if (result == 0) {
                    // A null, empty or "0" account counts as having no account, so no page opens.
                    if (UserController.getInstance().getUserMe().getAccount() == null ||
                            UserController.getInstance().getUserMe().getAccount().equals("") ||
                            UserController.getInstance().getUserMe().getAccount().equals("0")) {
                        //0表示没有账户
                        ToastUtils.show(context, R.string.error_accountList);
                        return;
                    }
                    Intent intent = new Intent(context, WebOpenPaymentActivity.class);
                    try {
                        // The content is URL-encoded twice, so a space becomes + and then %2B,
                        // while account and sno are added unencoded. If encoding throws, the
                        // intent still starts, without the param extra.
                        intent.putExtra("param", "account=" + UserController.getInstance().getUserMe().getAccount() + "&sno=" + UserController.getInstance().getUserMe().getUserSno() + "&content=" +
                                URLEncoder.encode(URLEncoder.encode(content, "UTF-8"), "utf-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    startActivity(intent);
                } else if (result == 2) {
                    ToastUtils.show(context, R.string.err_token_expired);
                    startActivity(WebLoginActivity.class);
                } else {
                    ToastUtils.show(context, R.string.err_load_data);
                }
            }
        });
    }

    private void setQrImageSize(int width, int height, int bottomMargin, int topMargin) {

        //跟布局设置的相对位置
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams)
                        offlineImgQrCode.getLayoutParams();

        // 重新设置该view的长宽
        layoutParams.width = com.bigkoo.convenientbanner.utils.ScreenUtil.dip2px(this, width);
        // Each size is given in dp and converted to pixels by ScreenUtil.dip2px. The cast requires
        // the image to sit directly in a RelativeLayout.
        layoutParams.height = com.bigkoo.convenientbanner.utils.ScreenUtil.dip2px(this, height);
        layoutParams.bottomMargin = com.bigkoo.convenientbanner.utils.ScreenUtil.dip2px(this, bottomMargin);
        layoutParams.topMargin = com.bigkoo.convenientbanner.utils.ScreenUtil.dip2px(this, topMargin);

        offlineImgQrCode.setLayoutParams(layoutParams);
    }

    @OnClick({R.id.img_Portrait, R.id.account_name})
    void switchAccount() {
        // The account can be switched only with a connection, because a new choice starts a
        // network reload.
        if (NetworkUtils.isNetworkConnected(this)) {
            showAccountDialog();
        } else {
            Toast.makeText(context, "请联网后切换支付账户！", Toast.LENGTH_SHORT).show();
        }
    }

    // 账户切换浮动 Dialog
    private void showAccountDialog() {
        // With no accounts loaded, message 1 starts a refresh instead of opening an empty dialog.
        if (payList == null || payList.size() == 0) {
            uiHandler.sendEmptyMessage(1);
            return;
        }
        List<RadioItem> items = new ArrayList<>();
        // Items are built in list order, so item i stands for payList index i, and the current
        // selection starts checked.
        for (int i = 0; i < payList.size(); i++) {
            items.add(new RadioItem(payList.get(i).getSNAME(),
                    ApiConfig.getLanUrl() + "phonepaymentimages/" + payList.get(i).getPICURL(),
                    payList.get(i).getDESCPAY(), i == selectedIndex));
        }
        payTypeDialog = new RadioSelectionDialog(this, R.style.Theme_Light_Dialog, items);
        Window dialogWindow = payTypeDialog.getWindow();
        Display display = getWindowManager().getDefaultDisplay();  //为获取屏幕宽、高
        WindowManager.LayoutParams params = dialogWindow.getAttributes();  //获取对话框当前的参数值
        // The dialog spans the screen width and is anchored to the bottom edge.
        params.width = display.getWidth();    //宽度设置为屏幕宽度
        dialogWindow.setAttributes(params);
        // 设置选择框的弹出位置是在屏幕的底部水平方向
        dialogWindow.setGravity(Gravity.BOTTOM);
        if (LanguageManager.getInstance().isChinese()) {
            payTypeDialog.setTitle(R.string.pay_type_choice);
        } else {
            payTypeDialog.setTitleText("Select Account");
        }
        payTypeDialog.show();
        // On dismiss, an unchanged choice does nothing. A new choice hides the old code, sets
        // account and re-runs checkValidity, which reloads the list and, through message 2,
        // fetches the new entry's code.
        payTypeDialog.setDismissCallback(() -> {
            int newSelection = payTypeDialog.getSelectedIndex();
            if (selectedIndex == newSelection) {
                return;
            }
            selectedIndex = newSelection;
            offlineImgQrCode.setVisibility(View.INVISIBLE);
            account = payList.get(selectedIndex).getACCOUNT() + "";
            checkValidity();
        });
    }

    @OnClick(R.id.title_back)
    void closePage() {
        finish();
    }

    // 跳转到条形码分享页面
    @OnClick(R.id.offline_pay_account_barcode)
    void showBigBar() {
        // Opens BarCodeActivity with barCodeNumber and type 2, with the same fade animation used
        // elsewhere on this screen.
        Intent intent = new Intent(context, BarCodeActivity.class);
        intent.putExtra("code_num", barCodeNumber);
        intent.putExtra("type", 2);
        startActivity(intent);
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    // 跳转到条形码分享页面
    @OnClick(R.id.offline_pay_account_barcode_num)
    void showBarNum() {
        // Tapping the number opens the same screen with the same extras as tapping the barcode.
        Intent intent = new Intent(context, BarCodeActivity.class);
        intent.putExtra("code_num", barCodeNumber);
        intent.putExtra("type", 2);
        startActivity(intent);
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    // 点击二维码加载更大二维码
    @OnClick(R.id.bc_offline_ll_qr_code_image)
    void showBigQr() {
        // The enlarged screen is told whether the current code is online-only. The shared element
        // name "profile" links this image to its counterpart in the animation.
        Intent intent = OfflineQrCodeHelper.buildOfflineQrIntent(this, qrStrategy.isOnlineOnly());
        @SuppressWarnings("unchecked")
        ActivityOptionsCompat options =
                ActivityOptionsCompat.makeSceneTransitionAnimation(this,
                        offlineImgQrCode, "profile");
        ActivityCompat.startActivity(context, intent, options.toBundle());
    }

    @OnClick(R.id.bc_offline_ll_btn_offline_retry)
    void checkNetData() {
        if (NetworkUtils.isNetworkConnected(context)) {
            // autoRefresh goes through the refresh listener, so a retry follows the same path as a
            // pull-to-refresh.
            smartRefreshLayout.autoRefresh();
        } else {
            Toast.makeText(context, "请连接网络后重试！", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        // 注销网络状态广播
        unregisterReceiver(networkReceiver);
        AppLogger.info("注销");
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // Stops the security monitor, closes the socket, stops the scheduled pool and drops every
        // pending handler message, so no queued message 1 or 2 touches views afterwards.
        unregisterSecurityNotice();
        socketClient.close();
        scheduledPool.shutdownNow();
        uiHandler.removeCallbacksAndMessages(null);
    }

    public void setTranslucentStatusBar() {
        // Sets the status bar fully opaque, with an alpha of 255.
        StatusBarUtils.setStatusBarAlpha(this, 255);
    }

    /**
     * A single daemon thread whose name follows the given pattern. It is shut down with
     * shutdownNow in onDestroy.
     */
    PausableScheduledExecutor scheduledPool =
            new PausableScheduledExecutor(1,
                    new BasicThreadFactory.Builder()
                            .namingPattern("brameza-pause-resume-schedule-pool-%d")
                            .daemon(true)
                            .build());

    @Override
    protected void onResume() {
        if (networkReceiver == null) {
            networkReceiver = new NetWorkStateReceiver();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registers for connectivity broadcasts on every resume. onDestroy is the only place that
        // unregisters the receiver.
        registerReceiver(networkReceiver, intentFilter);
        AppLogger.info("注册");
        super.onResume();
        // The flag inside registerSecurityNotice keeps repeated resumes from adding a second
        // listener.
        registerSecurityNotice();
    }

    @OnClick(R.id.btn_offline_security_btn)
    void closeNotice() {
        // Reverses what the security listener did: the notice is hidden and the code card shown
        // again.
        llQrSecurityNotice.setVisibility(View.GONE);
        qrCardView.setVisibility(View.VISIBLE);
    }

    private void registerSecurityNotice() {
        // The flag pairs each start with one stop, and a missing monitor turns both methods into
        // no-ops.
        if (securityRegistered || securityMonitor == null) {
            return;
        }
        securityMonitor.addListener(new SecurityMonitor.SecurityListener() {
            @Override
            public void onSecurityEvent(String msgType) {
                // Any security event, whatever its msgType, hides the code card and shows the
                // notice until closeNotice is tapped.
                llQrSecurityNotice.setVisibility(View.VISIBLE);
                qrCardView.setVisibility(View.GONE);
            }
        });
        securityMonitor.start();
        securityRegistered = true;
    }

    private void unregisterSecurityNotice() {
        if (!securityRegistered || securityMonitor == null) {
            return;
        }
        securityMonitor.stop();
        securityRegistered = false;
    }

    // Socket 通信等等
    public void checkAndOpenSocket() {
        // Without network no socket is created or connected. A null client is recreated, and
        // connectSocket runs only when isConnected reports false.
        if (!(NetworkUtils.isNetworkAvailable(this))) {
            Log.e("checkAndOpenSocket", "net work is not available!");
            return;
        }
        if (socketClient == null) {
            socketClient = new WebSocketClient();
        }
        if (!socketClient.isConnected()) {
            socketClient.connectSocket(this);
        }
    }

    @Override
    public void onSecureMessage(String qrContent) {
        // A message arriving on this path opens OpenDoorSucActivity with the message as the
        // "timestamp" extra and closes this screen.
        Intent intent = new Intent(this.context, OpenDoorSucActivity.class);
        intent.putExtra("timestamp", qrContent);
        startActivity(intent);
        finish();
    }

    @Override
    public void onPlainMessage(String payResult) {
        // A plain message is passed as "PayResult" to ScanPayResultActivity, and this screen then
        // finishes.
        Intent intent = new Intent(this.context, ScanPayResultActivity.class);
        intent.putExtra("PayResult", payResult);
        startActivity(intent);
        finish();
    }

    //广播接收器
    public class NetWorkStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {//接收到广播之后，在此处理一些事情
            AppLogger.info("网络状态发生变化");
            // Below API 21 the receiver reads the wifi and mobile infos by type. From 21 on it
            // sums a tag over every network the system reports.
            if (Build.VERSION.SDK_INT < 21) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

                // Any connected combination re-shows a hidden account row unless refreshPending is
                // set. A row that is already visible is left as it is.
                if (wifiNetworkInfo.isConnected() && mobileNetworkInfo.isConnected()) {
                    AppLogger.info("WIFI已连接,移动数据已连接");
                    if (offlineLlQrAccount.getVisibility() != View.VISIBLE && !refreshPending)
                        offlineLlQrAccount.setVisibility(View.VISIBLE);

                } else if (wifiNetworkInfo.isConnected() && !mobileNetworkInfo.isConnected()) {
                    AppLogger.info("WIFI已连接,移动数据已断开");
                    if (offlineLlQrAccount.getVisibility() != View.VISIBLE && !refreshPending)
                        offlineLlQrAccount.setVisibility(View.VISIBLE);

                } else if (!wifiNetworkInfo.isConnected() && mobileNetworkInfo.isConnected()) {
                    AppLogger.info("WIFI已断开,移动数据已连接");
                    if (offlineLlQrAccount.getVisibility() != View.VISIBLE && !refreshPending)
                        offlineLlQrAccount.setVisibility(View.VISIBLE);
                } else {
                    // With both wifi and mobile disconnected, the account row is hidden regardless
                    // of refreshPending.
                    offlineLlQrAccount.setVisibility(View.GONE);
                    AppLogger.info("WIFI已断开,移动数据已断开");

                }

            } else {
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                Network[] networks = manager.getAllNetworks();
                // The tag adds 1 for each disconnected mobile network, 2 for each connected mobile
                // network and 4 for each wifi network whatever its state. For example, wifi plus a
                // disconnected mobile network gives 5, and connected mobile alone gives 2.
                int tag = 0;
                for (int i = 0; i < networks.length; i++) {
                    NetworkInfo netInfo = manager.getNetworkInfo(networks[i]);
                    if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE && !netInfo.isConnected())
                        tag += 1;
                    if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE && netInfo.isConnected())
                        tag += 2;
                    if (netInfo.getType() == ConnectivityManager.TYPE_WIFI)
                        tag += 4;

                }

                // Only sums of 0, 2, 4 and 5 act. Any other sum, such as 6 for wifi plus connected
                // mobile or 1 for a disconnected mobile network alone, changes nothing.
                switch (tag) {
                    case 4://WIFI已连接
                        AppLogger.info("WIFI已连接,移动数据已断开");
                        if (offlineLlQrAccount.getVisibility() != View.VISIBLE && !refreshPending)
                            offlineLlQrAccount.setVisibility(View.VISIBLE);
                        break;
                    case 2://WIFI已断开
                        AppLogger.info("WIFI已断开,移动数据已连接");
                        if (offlineLlQrAccount.getVisibility() != View.VISIBLE && !refreshPending)
                            offlineLlQrAccount.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        AppLogger.info("WIFI已连接,移动数据已连接");
                        if (offlineLlQrAccount.getVisibility() != View.VISIBLE && !refreshPending)
                            offlineLlQrAccount.setVisibility(View.VISIBLE);
                        break;
                    case 0://WIFI已断开
                        AppLogger.info("WIFI已断开,移动数据已断开");
                        // A sum of 0 means no networks were listed, so the account row is hidden.
                        offlineLlQrAccount.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }

        }
    }

}
