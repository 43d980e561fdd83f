/*
 * Shows the user's payment code as a QR image, a formatted number and a barcode, all built from
 * one token. The token comes from PayCodeManager.requestAuthCode for the getUserSno() value of the
 * current user. A fresh token is loaded at start, on a one-minute timer run by refreshHandler, on
 * pull-to-refresh and on a tap of the refresh view. Without network, the screen shows
 * PayCodeManager's cached code unless that code is empty or "error". onDestroy clears the pending
 * timer messages and the dialog.
 */
package brameza.commerce.views;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import de.tavendo.autobahn.WebSocketConnection;

import java.util.ArrayList;
import java.util.List;

import brameza.commerce.R;
import brameza.commerce.login.PayCodeManager;
import brameza.commerce.login.ProfileController;
import brameza.commerce.login.ResultCallback;
import brameza.commerce.login.UserController;
import brameza.commerce.application.AppLifecycleTracker;
import brameza.commerce.application.XuePayApplication;
import com.brameza.xuepay.vivowalletnfc.ui.view.LoadingDialog;
import brameza.commerce.model.ViewConfig;
import brameza.commerce.utils.BarcodeUtils;
import brameza.commerce.utils.LanguageManager;
import brameza.commerce.utils.NetworkUtils;
import brameza.commerce.utils.RefreshableView;
import brameza.commerce.utils.StatusBarUtils;
import brameza.commerce.utils.StringUtils;

/**
 * 刷码界面，采用条形码
 */


public class NewAuthcodePayActivity extends BaseActivity implements RefreshableView.RefreshListener {

    private ScrollView scrollView;
    // 下拉刷新根视图
    private RefreshableView refreshView;
    // 刷新间隔
    private final int refreshIntervalMs = 60 * 1000;


    private RelativeLayout topLayout;
    private TextView backText, payTitleText, refreshText;
    private ImageView payTypeImage;
    private ImageView qrCodeImage, qrBackImage;

    // 条形码支付
    private TextView barcodeText;
    private ImageView barcodeImage, xybImage;

    private LoadingDialog loadingDialog;
    private List<String> codes = new ArrayList<>();
    private int tickCount = 0;
    private int errorCount = 0;
    // websocket 列表
    private List<WebSocketConnection> sockets = new ArrayList<>();
    private final int maxRetries = 10;
    private int retry = 0;

    @SuppressLint("HandlerLeak")
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 loads a code and then posts another message 0 one minute later. The loop
            // keeps itself going until onDestroy removes the pending message.
            if (msg.what == 0) {
                loadBarCode();
                refreshHandler.sendEmptyMessageDelayed(0, refreshIntervalMs);
            }
        }
    };

    private TextView bankCardText;
    private TextView changeCardText;
    private FrameLayout accountLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_code);
        XuePayApplication.registerActivity(this);
        setupStatusBar();
        initViews();
        AppLifecycleTracker.trackPage(this, "payment");

    }

    private void initViews() {
        topLayout = (RelativeLayout) findViewById(R.id.rl_top);

        scrollView = (ScrollView) findViewById(R.id.sv_qr_pay);

        // 下拉刷新根布局
        refreshView = (RefreshableView) findViewById(R.id.refresh_root);
        refreshView.setRefreshListener(this);

        barcodeImage = (ImageView) findViewById(R.id.img_barcode);
        qrBackImage = (ImageView) findViewById(R.id.img_QRBack);
        xybImage = (ImageView) findViewById(R.id.iv_xyb);
        qrCodeImage = (ImageView) findViewById(R.id.img_QRCode);
        barcodeText = (TextView) findViewById(R.id.tv_barcode);
        backText = (TextView) findViewById(R.id.tvBack);
        bankCardText = (TextView) findViewById(R.id.tv_bankcard);
        changeCardText = (TextView) findViewById(R.id.tv_changecard);
        refreshText = (TextView) findViewById(R.id.tv_refresh);
        payTitleText = (TextView) findViewById(R.id.payTitle);
        payTypeImage = (ImageView) findViewById(R.id.iv_pay_type);
        accountLayout = (FrameLayout) findViewById(R.id.fl_qr_account);

        loadingDialog = new LoadingDialog(this);

        //将标题栏变色
        ViewConfig viewConfig = ProfileController.getInstance().schoolProfile.getViewconfig();
        String titleColor = viewConfig.getTitle_backgroundcolor();
        if (!titleColor.equals("")) {
            topLayout.setBackgroundColor(Color.parseColor(titleColor));
            scrollView.setBackgroundColor(Color.parseColor(titleColor));
        }

        // Non-Chinese locales get English texts; Chinese keeps the layout's strings.
        if (!LanguageManager.getInstance().isChinese()) {
            payTitleText.setText("Payment Code");
            refreshText.setText("Refresh per min,or pull to refresh");
        }
        backText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 返回按钮
                NewAuthcodePayActivity.this.finish();
            }
        });

        findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadBarCode();
            }
        });

        // This mirrors loadBarCode's offline branch. The one-minute loop starts only if the
        // network is available at creation, so a screen opened offline is refreshed only by pull
        // or tap.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            String cachedAuthCode = PayCodeManager.getInstance().getCachedAuthCode();
            if (!StringUtils.isEmpty(cachedAuthCode) && !"error".equals(cachedAuthCode)) {
                showBarCode(cachedAuthCode);
            } else {
                Toast.makeText(NewAuthcodePayActivity.this, "无网络请链接网络", Toast.LENGTH_SHORT).show();
            }
        } else {
            loadBarCode();
            // The first timed refresh comes one minute after the initial load.
            refreshHandler.sendEmptyMessageDelayed(0, refreshIntervalMs);
        }

    }

    @Override
    public void onDestroy() {
        // Only message 0 is posted in this class. Removing it stops the self-rescheduling loop
        // from running on after the activity is gone.
        if (refreshHandler.hasMessages(0))
            refreshHandler.removeMessages(0);
        if (refreshHandler.hasMessages(1))
            refreshHandler.removeMessages(1);
        if (refreshHandler.hasMessages(2))
            refreshHandler.removeMessages(2);
        if (loadingDialog != null)
            loadingDialog.dismiss();
        super.onDestroy();
    }

    private void loadBarCode() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            String cachedAuthCode = PayCodeManager.getInstance().getCachedAuthCode();
            if (!StringUtils.isEmpty(cachedAuthCode) && !"error".equals(cachedAuthCode)) {
                showBarCode(cachedAuthCode);
            } else {
                Toast.makeText(NewAuthcodePayActivity.this, "无网络请链接网络", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // Each call asks for a new token with an empty second argument. The reply comes back
        // through the callback below.
        PayCodeManager.getInstance().requestAuthCode(UserController.getInstance().getUserMe().getUserSno(), "", new ResultCallback() {
            @Override
            public void onResult(int requestCode, int result, Object response) {
                // On result 0 the response is the code; otherwise it is the error message.
                String userCodeToken = (String) response;
                // A non-zero result shows the message and leaves the previous code on screen.
                if (result != 0) { Toast.makeText(NewAuthcodePayActivity.this, userCodeToken, Toast.LENGTH_SHORT).show(); return; }
                showBarCode(userCodeToken);
            }
        });

    }

    private void showBarCode(String userCodeToken) {
        // All three views are drawn from the same token, so the QR, the text and the barcode
        // always show the same code.
        qrCodeImage.setImageBitmap(BarcodeUtils.createQrCode(userCodeToken, 0));
        barcodeText.setText(StringUtils.formatBarCode(userCodeToken));
        barcodeImage.setImageBitmap(BarcodeUtils.createBarCode(userCodeToken));
    }

    /**
     * Pull-to-refresh loads at once but does not reset the timer, so the next timed refresh still
     * follows its own one-minute schedule.
     */
    @Override
    public void onRefresh(RefreshableView refreshView) {
        loadBarCode();
    }

    public void setupStatusBar() {
        StatusBarUtils.setStatusBarAlpha(this, 0xff);
    }

}
