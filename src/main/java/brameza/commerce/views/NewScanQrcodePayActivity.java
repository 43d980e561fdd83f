/*
 * Shows a payment QR code and barcode for a chosen card, and acts as the QrView that a
 * QrController drives. A NetworkReceiver registered for connectivity broadcasts picks the
 * controller. On each broadcast it releases the current one and starts a NewQrController if a
 * network is active, or an OfflineQrController if not. onCardsLoadFailed also switches to offline.
 * The controller calls back into showQrCode, showCurrentCard, the loading methods and the message
 * methods, while pull-to-refresh and the card dialog call refresh and selectCard on it.
 */
package brameza.commerce.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import brameza.commerce.R;
import brameza.commerce.application.XuePayApplication;
import com.brameza.xuepay.vivowalletnfc.ui.view.LoadingDialog;
import brameza.commerce.component.PayAccountDialog;
import brameza.commerce.component.PayAccountItem;
import brameza.commerce.model.CloudPayCardList;
import brameza.commerce.model.CloudSocketPush;
import brameza.commerce.model.SchoolProfileModel;
import brameza.commerce.model.ViewConfig;
import brameza.commerce.utils.BarcodeUtils;
import brameza.commerce.utils.LanguageManager;
import brameza.commerce.utils.NetworkUtils;
import brameza.commerce.utils.RefreshableView;
import brameza.commerce.utils.StatusBarUtils;
import brameza.commerce.utils.StringUtils;
import brameza.commerce.utils.ToastUtils;
import brameza.commerce.views.new_qrcode.NewQrController;
import brameza.commerce.views.new_qrcode.OfflineQrController;
import brameza.commerce.views.new_qrcode.QrController;
import brameza.commerce.views.new_qrcode.QrView;

public class NewScanQrcodePayActivity extends BaseActivity implements
        RefreshableView.RefreshListener, QrView {
    private ScrollView scrollView;
    private RefreshableView refreshView;

    private RelativeLayout qrTitleLayout;
    private RelativeLayout topLayout;
    private TextView backText, payTitleText, refreshText;
    private ImageView payTypeImage;
    private ImageView qrCodeImage, qrBackImage;

    // 条形码支付
    private TextView barcodeText;
    private ImageView barcodeImage, xybImage;

    private LoadingDialog loadingDialog;
    private final int refreshDelayMs = 2000;

    private TextView cardNameText, changeCardText;
    private RelativeLayout cardTypeLayout;
    private TextView cardNameDetailText;
    private TextView balanceText;

    /**
     * The two fields are always assigned the same instance. activeController is the one released
     * before a switch; qrController serves the dialog, refresh and onDestroy. Both stay null until
     * the first switch.
     */
    private QrController qrController;
    private QrController activeController;

    private NetworkReceiver networkReceiver;

    private final int maxRetries = 3;

    /**
     * Default push address. loadWebsocketUrl replaces it when the loaded school profile has a
     * non-empty websocketurl.
     */
    private String websocketUrl = "wss://gateway.example:8443/pushgateway";

    public String payMode = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_scan_qrcode_pay);
        XuePayApplication.registerActivity(this);
        setupStatusBar();
        initAll();

        // Releasing the previous controller before building the next keeps only one controller
        // running after repeated connectivity changes.
        networkReceiver = new NetworkReceiver(connected -> {
            if (activeController != null) {
                activeController.release();
            }

            // connected true gives NewQrController; false, meaning no active network, gives
            // OfflineQrController.
            qrController = connected ? new NewQrController(this) : new OfflineQrController
                    (this);
            activeController = qrController;
            qrController.start();
        });

        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered here and unregistered in onDestroy. The two must stay paired, since
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered.
        registerReceiver(networkReceiver, filter);
    }

    private void initAll() {
        // The URL is resolved before the views are found and the title color is applied.
        loadWebsocketUrl();
        findViews();
        bindListeners();
        loadTitleColor();
    }

    private void findViews() {
        qrTitleLayout = (RelativeLayout) findViewById(R.id.rl_qr_code_top);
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
        cardNameText = (TextView) findViewById(R.id.tv_bankcard);
        changeCardText = (TextView) findViewById(R.id.tv_changecard);
        payTitleText = (TextView) findViewById(R.id.payTitle);
        refreshText = (TextView) findViewById(R.id.tv_refresh);
        payTypeImage = (ImageView) findViewById(R.id.iv_pay_type);
        cardTypeLayout = (RelativeLayout) findViewById(R.id.rl_qr_code_type);
        cardNameDetailText = (TextView) findViewById(R.id.ic_qr_code_card_name);
        balanceText = (TextView) findViewById(R.id.tv_qr_code_balance);

        loadingDialog = new LoadingDialog(this);
    }

    private void bindListeners() {
        backText.setOnClickListener(view -> {
            finish();
        });
        cardTypeLayout.setOnClickListener(view -> {
            // While offline, tapping the card row does nothing.
            if (NetworkUtils.isNetworkAvailable(this)) {
                showAccountDialog();
            }
        });
    }

    private void loadWebsocketUrl() {
        // Emptiness is checked on load(), but the value is read from getSchoolConfig(). If that
        // throws JSONException, the default URL stays.
        if (!StringUtils.isEmpty(SchoolProfileModel.load().websocketurl)) {
            try {
                websocketUrl = SchoolProfileModel.getSchoolConfig().websocketurl;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void loadTitleColor() {
        try {
            ViewConfig viewConfig = SchoolProfileModel.getSchoolConfig().getViewconfig();

            // A null viewConfig or an empty color falls back to #00558B. A JSONException leaves
            // the layout's own background.
            if (viewConfig != null && !TextUtils.isEmpty(viewConfig.getTitle_backgroundcolor())) {
                qrTitleLayout.setBackgroundColor(Color.parseColor(viewConfig.getTitle_backgroundcolor()));
            } else {
                qrTitleLayout.setBackgroundColor(Color.parseColor("#00558B"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        if (loadingDialog != null)
            loadingDialog.dismiss();
        if (accountDialog != null)
            accountDialog.dismiss();
        // Unregistering first means no further broadcast can create a new controller after the
        // release below.
        unregisterReceiver(networkReceiver);
        // No controller exists if no connectivity broadcast arrived.
        if (qrController != null)
            qrController.release();
        super.onDestroy();
    }

    PayAccountDialog accountDialog = null;

    /**
     * One item per card from the current controller, each with its name and whether the controller
     * reports it as selected. The list position equals the card index passed back to selectCard.
     */
    private void showAccountDialog() {
        List<PayAccountItem> items = new ArrayList<PayAccountItem>();
        for (int i = 0; i < qrController.getCards().size(); i++) {
            items.add(new PayAccountItem(qrController.getCards().get(i).getPayPrdName(), qrController.isCardSelected(i)));
        }

        accountDialog = new PayAccountDialog(this, R.style.Theme_Light_Dialog, items);
        Window accountWindow = accountDialog.getWindow();
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = accountWindow.getAttributes();
        // Full display width plus bottom gravity makes the dialog span the screen's bottom edge.
        layoutParams.width = display.getWidth();
        accountWindow.setAttributes(layoutParams);
        accountWindow.setGravity(Gravity.BOTTOM);
        if (LanguageManager.getInstance().isChinese()) {
            accountDialog.setTitle(R.string.pay_type_choice);
        } else {
            accountDialog.setTitleText("Select Account");
        }
        accountDialog.show();
        // On confirm, the index chosen in the dialog goes to selectCard on the controller current
        // at that moment.
        accountDialog.setOnConfirmListener(() -> {
            int position = accountDialog.getSelectedIndex();
            qrController.selectCard(position);
        });
    }

    @Override
    public void onRefresh(RefreshableView refreshView) {
        // Pull-to-refresh is handed entirely to the current controller.
        qrController.refresh(true);
    }

    public void setupStatusBar() {
        StatusBarUtils.setStatusBarAlpha(this, 0xff);
    }

    public interface NetworkListener {
        void onNetworkChanged(boolean connected);
    }

    /**
     * A static class, so the receiver holds no activity reference of its own; it reaches the
     * activity only through its listener.
     */
    public static class NetworkReceiver extends BroadcastReceiver {
        private NetworkListener listener;

        public NetworkReceiver(NetworkListener listener) {
            this.listener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            // Only a null active network counts as disconnected; any non-null NetworkInfo is
            // reported as connected. Every broadcast also shows a toast.
            if (networkInfo == null) {
                Log.e("newScanQrCode", "QrCodeManager：网络断开");
                ToastUtils.show(context, "网络已断开");
                if (listener != null)
                    listener.onNetworkChanged(false);
            } else {
                Log.e("newScanQrCode", "QrCodeManager：网络连接成功");
                ToastUtils.show(context, "网络连接成功");
                if (listener != null)
                    listener.onNetworkChanged(true);
            }
        }
    }

    @Override
    public void openDoor(String timestamp) {
        // The timestamp goes under the "result" extra, which is the key OpenDoorActivity reads.
        Intent intent = new Intent(this, OpenDoorActivity.class);
        intent.putExtra("result",timestamp );
        startActivity(intent);
    }

    @Override
    public void showPayResult(CloudSocketPush.MsgContent payResult) {
        showErrorMessage("支付成功：" + payResult);
        Log.e("newScanQrCode", "支付成功:" + payResult);
        Intent intent = new Intent(this, ScanPayResult2_0Activity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("PayResult", payResult);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onTokenExpired() {
        // An expired token sends the user to WebLoginActivity and closes this screen, so back does
        // not return to a dead code.
        startActivity(WebLoginActivity.class);
        finish();
    }

    @Override
    public void showMessage(String message) {
        // The message is shown with an "error" prefix and the screen closes.
        ToastUtils.show(this, "error" + message);
        finish();
    }

    @Override
    public void onCardsLoadFailed() {
        switchToOfflineQr();
    }

    /**
     * Same switch as the receiver's offline branch, but triggered by a failed card load rather
     * than a connectivity change.
     */
    private void switchToOfflineQr() {
        if (activeController != null) {
            activeController.release();
        }
        qrController = new OfflineQrController(this);
        activeController = qrController;
        qrController.start();
    }

    @Override
    public void showErrorMessage(String message) {
        ToastUtils.show(this, message, Toast.LENGTH_SHORT);
    }

    @Override
    public void showLoading() {
        // The dialog is created lazily, and the isShowing guard lets controllers call showLoading
        // repeatedly without stacking dialogs.
        if (loadingDialog == null)
            loadingDialog = new LoadingDialog(this);
        if (!loadingDialog.isShowing()) {
            Log.e("newScanQrCode", "showLoadingDialog");
            loadingDialog.show();
        }
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void showCurrentCard(CloudPayCardList.ObjsBean card) {
        cardNameText.setText(card.getPayPrdName());
        // The detail line is the card name, a full-width colon, then the account id.
        cardNameDetailText.setText(card.getPayPrdName() + "：" + card.getPayAcctId
                ());
        // Float.toString renders, for example, 12.5f as "12.5".
        balanceText.setText(Float.toString(card.getBalance()));
    }

    @Override
    public void showQrCode(String qrContent) {
        // A null content shows a refresh-failure toast and leaves the previous images in place.
        if (qrContent == null) {
            showErrorMessage("刷新失败");
        } else {

            qrCodeImage.setVisibility(View.VISIBLE);
            qrCodeImage.setImageBitmap(BarcodeUtils.createQrCode(qrContent, 0));
            barcodeText.setText(StringUtils.formatBarCode(qrContent));
            barcodeImage.setImageBitmap(BarcodeUtils.createBarCode(qrContent));
        }
    }
}
