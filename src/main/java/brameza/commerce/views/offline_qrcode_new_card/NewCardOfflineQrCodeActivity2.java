/*
 * Shows a payment QR code that the phone can build offline, and lets the user switch accounts,
 * open a bar code, or scan a code to pay. onCreate blocks screenshots, binds the views and reads
 * the launch extras and the saved user. If a network is up, it then asks OfflineQrApi for key
 * material. A good key reply is decrypted by RsaDecryptor, packed with the current time by
 * OfflineQrCodeUtil and drawn by BarcodeUtils2. onResume starts a connectivity receiver and a
 * device security monitor that can hide the code. Several fields are static, so their values
 * outlive one screen and are seen by the next one opened.
 */
package brameza.commerce.views.offline_qrcode_new_card;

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

import org.apache.commons.lang3.concurrent.BasicThreadFactory;

import timber.log.Timber;

import brameza.commerce.R;
import brameza.commerce.api.ApiConfig;
import com.brameza.xuepay.vivowalletnfc.ui.view.LoadingDialog;
import brameza.commerce.login.AccessControl;
import brameza.commerce.login.LoginController;
import brameza.commerce.login.UserController;
import brameza.commerce.model.UserMe;
import brameza.commerce.utils.BarcodeUtils2;
import brameza.commerce.utils.LanguageManager;
import brameza.commerce.utils.NetworkUtils;
import brameza.commerce.utils.PrefsUtils;
import brameza.commerce.utils.StatusBarUtils;
import brameza.commerce.utils.ToastUtils;
import brameza.commerce.views.BarCodeActivity;
import brameza.commerce.views.BaseActivity;
import brameza.commerce.views.QrCodeActivity;
import brameza.commerce.views.SecurityMonitor;
import brameza.commerce.views.WebLoginActivity;
import brameza.commerce.views.WebOpenPaymentActivity;
import brameza.commerce.views.offline_qrcode_new_card.net.OfflineBarCode;
import brameza.commerce.views.offline_qrcode_new_card.net.OfflineQr2Key;
import brameza.commerce.views.offline_qrcode_new_card.net.OfflineQrApi;
import brameza.commerce.views.offline_qrcode_new_card.net.ResultCallback;
import brameza.commerce.views.offline_qrcode_tsm.crypto.RsaDecryptor;
import brameza.commerce.views.offline_qrcode_tsm.qrcode.OfflineQrCodeUtil;
import brameza.commerce.views.offlineqrcode.NoticeDialogFragment;
import brameza.commerce.views.offlineqrcode.PausableScheduledExecutor;
import brameza.commerce.views.offlineqrcode.model.AccountListResponse;
import brameza.commerce.views.offlineqrcode.popup.RadioItem;
import brameza.commerce.views.offlineqrcode.popup.RadioSelectionDialog;
import brameza.karics.library.zxing.android.CaptureActivity;

/**
 * The views below are filled in by ButterKnife.bind in onCreate, so they are null until that call
 * has run.
 */
public class NewCardOfflineQrCodeActivity2 extends BaseActivity {
    @BindView(R.id.qr_card_view)
    CardView qrCardView;
    @BindView(R.id.ll_qr_security_notice)
    LinearLayout llQrSecurityNotice;
    @BindView(R.id.ll_qr_fail_notice)
    LinearLayout llQrFailNotice;
    @BindView(R.id.title_back)
    TextView titleBack;
    @BindView(R.id.offline_lls_qr_account)
    RelativeLayout offlineLlQrAccount;
    @BindView(R.id.offline_switch)
    Switch mOfflineSwitch;
    @BindView(R.id.offline_img_qr_code)
    ImageView offlineImgQrCode;
    @BindView(R.id.offline_img_qr_back)
    ImageView offlineImgQrBack;
    @BindView(R.id.account_name)
    TextView accountName;
    @BindView(R.id.account_img)
    ImageView accountImg;
    @BindView(R.id.offline_ll_bar_qr)
    LinearLayout offlineLlBarQr;
    @BindView(R.id.offline_bar_code)
    RadioButton mBarCode;
    @BindView(R.id.offline_car_code)
    RadioButton mCarCode;
    @BindView(R.id.offline_scan)
    RadioButton mScan;
    @BindView(R.id.offline_notice)
    TextView offlineNotice;
    @BindView(R.id.reFresh)
    SmartRefreshLayout smartRefreshLayout;
    @BindView(R.id.tv_refresh)
    TextView mTvRefresh;
    //保存二维码流水号
    private static String codeNum = "";
    private static String cachedCode = "";
    private LoadingDialog loadingDialog;
    private SecurityMonitor securityMonitor;
    private RadioSelectionDialog accountDialog;
    private static String displayName = "";
    //账户面板关闭状态
    private static boolean accountPanelHidden = false;
    private String pendingAccount = "";
    private String pendingToken = "";
    private Gson gson = new Gson();
    private String lastValue = "";
    /**
     * Static, like token and accountType: it holds the account chosen last, is passed to
     * BarCodeActivity, and keeps its value after this screen is closed.
     */
    private static String accountNo = "";
    private BroadcastReceiver networkReceiver;
    private static String token = "";
    private static String accountType = "";
    private static String ticketId;
    private List<AccountListResponse.AccountInfo> accountList = new ArrayList<>();
    private static int retryCount = 0;
    private static int retryLimit = 15;
    private String lastKey = "";
    private int selectedIndex = 0;
    private Context activityContext;
    /**
     * Static and set from the "key" extra in loadUserData; any value other than "HOME" makes that
     * method also read a ticket id and a display name from the intent.
     */
    private static String entryKey = "HOME";

    @BindView(R.id.btn_offline_qr_fail_retry)
    Button btnOfflineQrFailRetry;
    @BindView(R.id.btn_offline_qr_security)
    Button qrSecurityButton;
    //默认传00
    private static String barFlag = "00";
    /**
     * Created while the activity is being built on the main thread, so the messages run on the UI
     * thread and may touch views. Message 1 starts a pull-to-refresh; message 2 applies the
     * account picked in the dialog.
     */
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // This triggers the refresh listener set up in setupRefresh, so whether the
                    // indicator closes depends on refreshEnabled there.
                    smartRefreshLayout.autoRefresh();
                    break;
                case 2:
                    // A display name passed in by the launching screen wins over the chosen
                    // account's name, and in that case the avatar is not reloaded.
                    if (!displayName.isEmpty()) {
                        accountName.setText(displayName);
                    } else {
                        accountName.setText(accountList.get(selectedIndex).getName());
                        // The avatar URL is the LAN base URL plus "phonepaymentimages/" plus the
                        // account's avatar name. DiskCacheStrategy.NONE makes Glide fetch it again
                        // rather than show a saved copy.
                        Glide.with(activityContext).load(ApiConfig.getLanUrl() + "phonepaymentimages/" + accountList.get(selectedIndex).getAvatar()).placeholder(R.drawable.card_icon).error(R.drawable.card_icon).diskCacheStrategy(DiskCacheStrategy.NONE).into(accountImg);
                    }
                    //更新账号信息
                    accountNo = accountList.get(selectedIndex).getAccount();
                    accountType = accountList.get(selectedIndex).getAccType();
                    // Empties the saved "offline_qr_code_params" entry once the account changes,
                    // so values saved for the old account are not used again.
                    PrefsUtils.save("offline_qr_code_params", "");
                    break;
            }
        }

        ;

    };
    NoticeDialogFragment noticeDialog = new NoticeDialogFragment();
    private boolean securityStarted = false;
    private boolean refreshEnabled = false;
    String keyVersion = "";
    String reserveCode = "";
    String reserveValue = "";
    String keyEnabled = "";
    String keyEffective = "";

    /**
     * A pausable scheduler with one daemon thread, built on commons-lang3's BasicThreadFactory so
     * its threads get a clear name; onDestroy shuts it down with shutdownNow.
     */
    PausableScheduledExecutor scheduler = new PausableScheduledExecutor(1, new BasicThreadFactory.Builder().namingPattern("brameza-pause-resume-schedule-pool-%d").daemon(true).build());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //screen is not captured
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        // FLAG_SECURE is set before super.onCreate and again at the end of this method, so the
        // window is marked as not capturable from the start.
        super.onCreate(savedInstanceState); 
        setContentView(R.layout.activity_offline_qr_code_new_card);
        activityContext = NewCardOfflineQrCodeActivity2.this;
        // Must follow setContentView, because ButterKnife looks up the bound views in the layout
        // that has been set.
        ButterKnife.bind(this);
        // The dialog has to exist before loadUserData, which shows it right away; the key
        // callbacks in fetchOfflineKeys close it again.
        loadingDialog = new LoadingDialog(this);
        securityMonitor = SecurityMonitor.getInstance(this);
        loadUserData();
        setupRefresh();
        setWindowBrightness();

        //设置FLAG_SECURE,防止截屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

    }

    private void setupRefresh() {
        // Both branches do the same thing: the refresh indicator is closed only when
        // refreshEnabled is true, whether or not a network is up.
        smartRefreshLayout.setOnRefreshListener(refreshLayout -> {
            if (!NetworkUtils.isNetworkAvailable(activityContext)) {
                if (refreshEnabled) {
                    smartRefreshLayout.finishRefresh();
                }
            } else {
                if (refreshEnabled) {
                    smartRefreshLayout.finishRefresh();
                }
            }
        });
    }

    private void loadUserData() {
        loadingDialog.show();
        Intent intent = getIntent();
        if (intent.getExtras() != null) {
            // entryKey is static, so if the intent has no extras it keeps the value from an
            // earlier launch, or "HOME" on the first one.
            entryKey = intent.getStringExtra("key");
            if (!entryKey.equals("HOME")) {
                // ticketId is later handed to BarCodeActivity; displayName, if not empty, replaces
                // the account name shown by handler message 2.
                ticketId = intent.getStringExtra("QuanID");
                displayName = intent.getStringExtra("content");
            }
        }
        // The account number and token come from the stored user and are sent with both key
        // requests.
        accountNo = UserMe.load().getAccount();
        token = UserMe.load().getToken();
        Log.e("account---token--->", accountNo);
        // Keys are fetched only when a network is available. Offline, no key can be had: the
        // loading dialog closes and the failure notice is shown.
        checkNetworkAndLoad();
    }

    private void checkNetworkAndLoad() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            offlineNotice.setVisibility(View.GONE);
            fetchOfflineKeys(accountNo, token);
        } else {
            llQrFailNotice.setVisibility(View.VISIBLE);
            loadingDialog.dismiss();
        }

    }


    /**
     * Sends two separate requests through the OfflineQrApi singleton, a bar code request and a QR
     * key request. Only the QR key reply is used to draw the code and to close the loading dialog.
     */
    void fetchOfflineKeys(String account, String token) {
        OfflineQrApi.getInstance().requestBarCode(token, account, new ResultCallback() {
            @Override
            public <T> void onSuccess(T data) {
                OfflineBarCode barCode = (OfflineBarCode) data;
                barCode.getRespCode().equals("0000");
            }

            @Override
            public void onFailure(String msg) {
            }
        });
        // On response code "0000" the reply holds an encrypted hash key, hex data, a key version
        // and an offline validity time. All of these are passed on to generateQrCode.
        OfflineQrApi.getInstance().requestQr2Key(token, new ResultCallback() {
            @Override
            public <T> void onSuccess(T data) {
                OfflineQr2Key key = (OfflineQr2Key) data;
                if (key.getRespCode().equals("0000")) {
                    String hashKey = key.getObj().getHashKey();
                    String possibleHexData = key.getObj().getData();
                    // keyVersion, keyEnabled and keyEffective are kept in fields as well as passed
                    // on, with the two flags fixed at "1".
                    keyVersion = key.getObj().getVersion();
                    keyEnabled = "1";
                    String offlineMax = key.getObj().getOffineEfectiveTime();
                    keyEffective = "1";
                    if (hashKey != null) {
                        // This build's own key (its public half is the stand-in pay server's appKeys record).
                        String privateKey = "MIICeAIBADANBgkqhkiG9w0BAQEFAASCAmIwggJeAgMGQtJFZPZT+hbsQ3mHvRvyWxXbn9KH3b88xQnroQpRo0IsgxbR9p7gATdbh607M4HrKro1V2g+eXkBEXBGK4V8qzIZDK81sKZBsau0InXcJYQ+PhkJvcdhUw0p/GYt9hAQmIlN2RAAsX0oPM328DfJ6CF93MWXDKtl0+IFZGejbQy6DAzHQkMPKCFLsUPyqepuJ1riTEV9x0XD+BgqqC8IfT0cwpYjOWCJlQIzL94ZE8EG26sUkIXUEzUfPk5Uoqpw2i1JxrXe2zDZLcV9slshzSWsBzJnpRBKIF9beHiGQzbFXJwMzLl0OhQ85078Ghzeg4TZ3uzmhWU3vKSgGMgQnZ4Mk38l2BcW7ow4ETXMSFZ7G7QLfL7FH2qNxrvAa2ySYupk0ipQKJaIE2Pbj1ilk8cWFJkzdbhgI6v3F3TPBlNnrFWk/vX2Nve6iPPPQU7ULTTism+C9c+oBQ2DgxA+0tpRnZHAot4Hn8gYwc3+j9JU1hpnd3F+8N7j01nXiwCCeH5NC0BDtHv59fsuAL8X/qq8XwYZ4FtKjGQUcmQUvZ3gmAknPzXTbS9hGnlw7t4I0jmH04wxLW+qcmiv3NET0Qlb7Yiot75fOEzipbQNs/xArcuZbMONIJU6ZZJubmgtvQpui9ydTEWev+BwwJ9kmcLBQ40LyJf4ZDEH5EIQgL/XmzzjoNpg1uaAsmrNAD0hiwyZB8/0DyvDHGTSnsRrcncQtVoWIETdBv28NYSxyD1nSr7dMtsOH4s5XM50jZ66iQBFw0sPF1npieo/CGe9YCfKsOYGa7iuBbbx";


                        // The hex hash key is decrypted with the embedded private key. The plain
                        // key is then used by OfflineQrCodeUtil to build the code content.
                        String decrypted = RsaDecryptor.decryptHex(privateKey, hashKey);
                        // The card number is a fixed run of twenty zeros and the reserve code is
                        // "1"; the other values come from the key reply.
                        generateQrCode("00000000000000000000", decrypted, keyVersion, keyEnabled, "1", offlineMax, keyEffective, possibleHexData);
                        loadingDialog.dismiss();
                    }
                } else {
                    // Any response code other than "0000" closes the dialog and shows the server's
                    // message; no QR code is drawn.
                    loadingDialog.dismiss();
                    //toast msg
                    Toast.makeText(activityContext, key.getRespInfo(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(String msg) {
                // A failed request closes the dialog and shows the error text, leaving the QR
                // image as it was.
                loadingDialog.dismiss();
                //toast msg
                Toast.makeText(activityContext, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Builds the raw code bytes and shows them as a bitmap in the QR image view. The current time
     * in seconds goes into the content, so codes built at different times differ.
     */
    private void generateQrCode(String cardNumber,
                                String decryptedKey,
                                String version,
                                String keyEnabled,
                                String reserveCode,
                                String maxValue,
                                String keyEffective,
                                String hexData) {

        byte[] qrContent = OfflineQrCodeUtil.buildOfflineCode(
                cardNumber,
                version,
                keyEnabled,
                OfflineQrCodeUtil.currentTimeSeconds(),
                reserveCode,
                maxValue,
                keyEffective,
                hexData,
                decryptedKey
        );
        // BarcodeUtils2 turns the bytes into a bitmap; the second argument is 0 here.
        offlineImgQrCode.setImageBitmap(BarcodeUtils2.encode(qrContent, 0));
    }


    /**
     * The switch shrinks the QR image when it is on: checked gives 125×125 dp, unchecked gives
     * 185×185 dp, with 30 dp top and bottom margins either way.
     */
    @OnCheckedChanged(R.id.offline_switch)
    void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            setQrCodeSize(125, 125, 30, 30);
        } else {
            setQrCodeSize(185, 185, 30, 30);
        }
    }


    /**
     * All four sizes are given in dp and turned into pixels with dip2px, so the QR keeps the same
     * physical size on screens of any density.
     */
    private void setQrCodeSize(int width, int height, int bottom, int top) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) offlineImgQrCode.getLayoutParams();
        params.width = com.bigkoo.convenientbanner.utils.ScreenUtil.dip2px(this, width);
        params.height = com.bigkoo.convenientbanner.utils.ScreenUtil.dip2px(this, height);
        params.bottomMargin = com.bigkoo.convenientbanner.utils.ScreenUtil.dip2px(this, bottom);
        params.topMargin = com.bigkoo.convenientbanner.utils.ScreenUtil.dip2px(this, top);
        offlineImgQrCode.setLayoutParams(params);
    }


    @OnClick(R.id.offline_lls_qr_account)
    void switchAccount() {
        //在网络可用的情况下切换账号
        if (NetworkUtils.isNetworkAvailable(this)) {
            showAccountDialog();
        } else {
            Toast.makeText(activityContext, "请联网后切换支付账户！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * With no accounts loaded it posts message 1 to start a refresh instead of opening the dialog.
     * Otherwise it builds one radio item per account, marking the one at selectedIndex as checked.
     */
    private void showAccountDialog() {

        if (accountList == null || accountList.size() == 0) {
            uiHandler.sendEmptyMessage(1);
        } else {
            List<RadioItem> items = new ArrayList<>();
            for (int i = 0; i < accountList.size(); i++) {
                items.add(new RadioItem(
                        accountList.get(i).getName(),
                        ApiConfig.getLanUrl() + "phonepaymentimages/" + accountList.get(i).getAvatar(),
                        accountList.get(i).getDescription(),
                        i == selectedIndex
                ));
            }
            // The dialog is stretched to the full display width and placed at the bottom of the
            // screen, as a bottom sheet.
            accountDialog = new RadioSelectionDialog(activityContext, R.style.Theme_Light_Dialog, items);
            Window dialogWindow = accountDialog.getWindow();
            Display display = getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams params = dialogWindow.getAttributes();
            params.width = display.getWidth();
            dialogWindow.setAttributes(params);
            dialogWindow.setGravity(Gravity.BOTTOM);

            // A Chinese locale uses the string resource for the title; any other locale uses a
            // fixed English title.
            if (LanguageManager.getInstance().isChinese()) {
                accountDialog.setTitle(R.string.pay_type_choice);
            } else {
                accountDialog.setTitleText("Select Account");
            }
            accountDialog.show();
            // The choice is read when the dialog closes. Picking the same account again does
            // nothing; a new index is saved and message 2 posted, which updates the name, avatar,
            // accountNo and accountType.
            accountDialog.setDismissCallback(() -> {
                int choice = accountDialog.getSelectedIndex();
                if (selectedIndex == choice) {
                    return;
                }
                selectedIndex = choice;
                uiHandler.sendEmptyMessage(2);
            });

        }
    }

    @OnClick(R.id.title_back)
    void closePage() {

        finish();
    }

    /**
     * Opens BarCodeActivity with type 2 and the current serial number; tapping the bar number
     * below does the same.
     */
    @OnClick(R.id.offline_img_qr_code)
    void showBigBar() {
        Intent intent = new Intent(activityContext, BarCodeActivity.class);
        intent.putExtra("code_num", codeNum);
        intent.putExtra("type", 2);
        startActivity(intent);
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    @OnClick(R.id.tv_bar_num)
    void showBarNum() {
        Intent intent = new Intent(activityContext, BarCodeActivity.class);
        intent.putExtra("code_num", codeNum);
        intent.putExtra("type", 2);
        startActivity(intent);
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    @OnClick(R.id.img_qr_default)
    void showBigQr() {
        Intent intent = new Intent(activityContext, QrCodeActivity.class);
        // Offline, the static serial number is set to twenty zeros before the larger QR screen
        // opens, and the same value is then sent with later bar code requests.
        if (!NetworkUtils.isNetworkAvailable(activityContext)) {
            codeNum = "00000000000000000000";
        }
        intent.putExtra("type", 1);
        // "profile" is the shared element name, so the QR image animates into the new screen when
        // a matching view there uses the same name.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this,
                offlineImgQrCode, "profile");
        ActivityCompat.startActivity(activityContext, intent, options.toBundle());
    }


    @OnClick(R.id.offline_notice)
    void checkNetData() {
        // Online, this starts a refresh, with the same effect as handler message 1; offline it
        // only asks the user to connect.
        if (NetworkUtils.isNetworkAvailable(activityContext)) {
            smartRefreshLayout.autoRefresh();
        } else {
            Toast.makeText(activityContext, "请连接网络后重试！", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        //清除注册的广播
        unregisterReceiver(networkReceiver);
        Timber.d("注销");
        super.onDestroy();
        // Closing the loading dialog here keeps it from outliving the activity window, for example
        // when a key request is still pending as the screen closes.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // This stops the security monitor started in onResume, and shutdownNow then ends any
        // scheduled work.
        stopSecurityCheck();
        scheduler.shutdownNow();
    }

    public void setWindowBrightness() {
        // Sets the window brightness to 255, the top of the 0–255 range, so scanners can read the
        // code more easily.
        StatusBarUtils.setBrightness(this, 255);
    }

    @Override
    protected void onResume() {
        // One receiver is created lazily and reused. It is registered on every onResume, while
        // unregistering happens only in onDestroy.
        if (networkReceiver == null) {
            networkReceiver = new NetWorkStateReceiver();
        }
        // CONNECTIVITY_ACTION is sent when the network state changes, and NetWorkStateReceiver
        // then shows or hides the account panel.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        //注册广播，监听网络的变化情况。
        registerReceiver(networkReceiver, filter);
        Timber.d("注册");
        super.onResume();
        //判断手机设备是否处于安全状态
        startSecurityCheck();
    }

    /**
     * 关闭温馨提示，显示二维码
     */
    @OnClick(R.id.close_notice)
    void closeNotice() {
        // Undoes what the security listener does: the warning is hidden and the QR card is shown
        // again.
        llQrSecurityNotice.setVisibility(View.GONE);
        qrCardView.setVisibility(View.VISIBLE);
    }

    private void startSecurityCheck() {
        // securityStarted keeps repeated onResume calls from starting the monitor twice;
        // stopSecurityCheck clears it so the monitor can be started again.
        if (securityStarted || securityMonitor == null) return;
        securityMonitor.setListener(new SecurityMonitor.SecurityListener() {
            @Override
            public void onSecurityEvent(String reason) {
                // Any security event hides the QR card and shows the warning, whatever the reason
                // string says; the user can dismiss it with closeNotice.
                llQrSecurityNotice.setVisibility(View.VISIBLE);
                qrCardView.setVisibility(View.GONE);
            }
        });
        securityMonitor.start();
        securityStarted = true;
    }

    private void stopSecurityCheck() {
        if (!securityStarted || securityMonitor == null) return;
        securityMonitor.stop();
        securityStarted = false;
    }

    @OnClick({R.id.offline_bar_code, R.id.offline_car_code, R.id.offline_scan})
    void onRadioButtonClicked(View view) {
        // The button's checked state is read after the click; the branches below act only when the
        // button is checked.
        boolean checked = ((RadioButton) view).isChecked();
        switch (view.getId()) {
            case R.id.offline_bar_code:
                if (checked) {
                    // The bar code screen needs a network and a valid login. It gets the account,
                    // account type, the default "00" flag and the ticket id as extras.
                    if (NetworkUtils.isNetworkAvailable(activityContext)) {
                        if (needsLogin()) return;
                        Intent intent = new Intent(activityContext, BarCodeActivity.class);
                        intent.putExtra("code_num", codeNum);
                        intent.putExtra("account", accountNo);
                        intent.putExtra("accType", accountType);
                        intent.putExtra("flag", barFlag);
                        intent.putExtra("ticketId", ticketId);
                        startActivity(intent);
                        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                    } else {
                        // Offline, this shows the not-authorised message, not a network message.
                        ToastUtils.show(activityContext, R.string.err_unauthed);
                    }
                }
                break;
            case R.id.offline_car_code:
                if (checked) {
                    // The car code button only shows a "coming soon" toast.
                    Toast.makeText(activityContext, "此功能正在开发中,敬请期待...", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.offline_scan:
                // Offline, a scan tap does nothing at all, with no message shown.
                if (checked && NetworkUtils.isNetworkAvailable(activityContext)) {
                    if (needsLogin()) return;
                    Intent intent = new Intent(activityContext, CaptureActivity.class);
                    intent.putExtra("TYPE", "OFFLINEACTIVITY");
                    // This request code must match the 10001 checked in onActivityResult, or the
                    // scan result is ignored.
                    int REQUEST_CODE_SCAN = 10001;
                    startActivityForResult(intent, REQUEST_CODE_SCAN);
                }
                break;
        }
    }

    /**
     * Returns true when the caller must stop. Without a login it shows a message; with a token2 of
     * "0" it opens WebLoginActivity. It returns false when the action may go on.
     */
    private boolean needsLogin() {
        if (!AccessControl.isLoggedIn()) {
            ToastUtils.show(activityContext, R.string.err_unauthed);
            return true;
        }
        if (UserController.getInstance().getToken2().equals("0")) {
            startActivity(WebLoginActivity.class);
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from the scanner started in onRadioButtonClicked are handled here.
        if (requestCode == 10001) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String content = data.getStringExtra("result");
                    // A result that comes back while offline is dropped and the network error
                    // message shown.
                    if (NetworkUtils.isNetworkAvailable(activityContext)) {
                        //有网络情况下跳转支付页面
                        if (content.length() <= 5 || !content.substring(0, 5).equals("user:")) {
                            // Content starting with "user:" and longer than five characters is
                            // skipped. For example "user:12" (7 characters) is ignored, while
                            // "user:" alone (5 characters) or "pay123" goes on to payment.
                            handleScanResult(content);
                        }

                    } else {
                        ToastUtils.show(activityContext, R.string.err_network_unaviliable);
                    }
                }
            } else if (data != null) {
                // A cancelled or failed scan that still has data shows its "result" text as a
                // toast.
                ToastUtils.show(activityContext, data.getStringExtra("result"));
            }
        }
    }

    /**
     * The token is checked first. Result 0 opens the payment web page, result 2 means the token
     * has expired and sends the user to log in again, and any other code shows a load error.
     */
    private void handleScanResult(String content) {
        LoginController.getInstance().checkToken(new brameza.commerce.login.ResultCallback() {
            @Override
            public void onResult(int requestId, int resultCode, Object object) {
                if (resultCode == 0) {
                    // An account that is null, empty or "0" counts as having no payment account,
                    // so the page is not opened.
                    if (UserController.getInstance().getUserMe().getAccount() == null || UserController.getInstance().getUserMe().getAccount().equals("") || UserController.getInstance().getUserMe().getAccount().equals("0")) {
                        ToastUtils.show(activityContext, R.string.error_accountList);
                        return;
                    }
                    Intent intent = new Intent(activityContext, WebOpenPaymentActivity.class);
                    try {
                        // The scanned content is URL-encoded twice so it survives being decoded
                        // once inside the param string: "a b" becomes "a+b" and then "a%2Bb".
                        intent.putExtra("param", "account=" + UserController.getInstance().getUserMe().getAccount() + "&sno=" + UserController.getInstance().getUserMe().getUserSno() + "&content=" + URLEncoder.encode(URLEncoder.encode(content, "UTF-8"), "utf-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    startActivity(intent);
                } else if (resultCode == 2) {
                    ToastUtils.show(activityContext, R.string.err_token_expired);
                    startActivity(WebLoginActivity.class);
                } else {
                    ToastUtils.show(activityContext, R.string.err_load_data);
                }
            }
        });
    }

    /**
     * Shows the account panel when any network is connected and hides it when none is. The panel
     * is not re-shown while accountPanelHidden is set or when it is already visible.
     */
    public class NetWorkStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Timber.d("网络状态发生变化");

            // Below API 21 the Wi-Fi and mobile states are read by type. Any connected case shows
            // the panel; only when both are down is it hidden.
            if (Build.VERSION.SDK_INT < 21) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (wifiNetworkInfo.isConnected() && mobileNetworkInfo.isConnected()) {
                    Timber.d("WIFI已连接,移动数据已连接");
                    if (offlineLlQrAccount.getVisibility() != View.VISIBLE && !accountPanelHidden) {
                        offlineLlQrAccount.setVisibility(View.VISIBLE);
                    }
                } else if (wifiNetworkInfo.isConnected() && !mobileNetworkInfo.isConnected()) {
                    Timber.d("WIFI已连接,移动数据已断开");
                    if (offlineLlQrAccount.getVisibility() != View.VISIBLE && !accountPanelHidden) {
                        offlineLlQrAccount.setVisibility(View.VISIBLE);
                    }
                } else if (!wifiNetworkInfo.isConnected() && mobileNetworkInfo.isConnected()) {
                    Timber.d("WIFI已断开,移动数据已连接");
                    if (offlineLlQrAccount.getVisibility() != View.VISIBLE && !accountPanelHidden) {
                        offlineLlQrAccount.setVisibility(View.VISIBLE);
                    }
                } else {
                    offlineLlQrAccount.setVisibility(View.GONE);
                    Timber.d("WIFI已断开,移动数据已断开");
                }
            } else {
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                Network[] networks = manager.getAllNetworks();
                // netType adds up flags for each network found: 1 for a disconnected mobile
                // network, 2 for a connected one and 4 for any Wi-Fi network. For example, Wi-Fi
                // alone gives 4, connected mobile alone gives 2, and no networks gives 0.
                int netType = 0;
                for (int i = 0; i < networks.length; i++) {
                    NetworkInfo info = manager.getNetworkInfo(networks[i]);
                    if (info.getType() == ConnectivityManager.TYPE_MOBILE && !info.isConnected()) {
                        netType += 1;
                    }
                    if (info.getType() == ConnectivityManager.TYPE_MOBILE && info.isConnected()) {
                        netType += 2;
                    }
                    if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                        netType += 4;
                    }
                }
                // Only 0, 2, 4 and 5 are handled. Other sums, such as 1 for a single disconnected
                // mobile network or 6 for Wi-Fi plus connected mobile, leave the panel as it is.
                switch (netType) {
                    case 0:
                        Timber.d("WIFI已断开,移动数据已断开");
                        // With no networks at all the panel is hidden even if it was shown, since
                        // switching accounts needs a connection.
                        offlineLlQrAccount.setVisibility(View.GONE);
                        break;
                    case 2:
                        Timber.d("WIFI已断开,移动数据已连接");
                        if (offlineLlQrAccount.getVisibility() != View.VISIBLE && !accountPanelHidden) {
                            offlineLlQrAccount.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 4:
                        Timber.d("WIFI已连接,移动数据已断开");
                        if (offlineLlQrAccount.getVisibility() != View.VISIBLE && !accountPanelHidden) {
                            offlineLlQrAccount.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 5:
                        Timber.d("WIFI已连接,移动数据已连接");
                        if (offlineLlQrAccount.getVisibility() != View.VISIBLE && !accountPanelHidden) {
                            offlineLlQrAccount.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }

        }
    }


}
