/*
 * Binds the views of an OfflineQrCodeActivity to its fields through a Butter Knife Finder, and
 * attaches listeners that forward clicks and switch changes to the activity's methods. All binding
 * happens in the constructor. unbind then clears the activity's fields, detaches every listener
 * and drops the target; a second unbind call throws. The description strings name the field and
 * method and are used only in Finder's error messages when a required view is missing or of the
 * wrong type.
 */
package brameza.commerce.views.offlineqrcode;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import brameza.commerce.R;

/**
 * Generic in T so that the same binder also serves subclasses of the activity.
 */
public class OfflineQrCodeActivityUnbinder<T extends OfflineQrCodeActivity> implements Unbinder {
    /**
     * Non-null from construction until unbind; null marks the bindings as already cleared.
     */
    protected T target;

    /**
     * Views that receive a listener are kept in fields like this one so unbind can detach their
     * listeners. Views bound without a listener are stored only on the target.
     */
    private View titleBackView;
    private View offlineImgQrCodeView;
    private View offlineLlQrAccountView;
    private View qrSecurityButtonView;
    private View btnOfflineQrFailRetryView;
    private View mOfflineSwitchView;
    private View mBarCodeView;
    private View mCarCodeView;
    private View mScanView;
    private View onlineImgBarcodeView;
    private View onlineTvBarcodeView;

    public OfflineQrCodeActivityUnbinder(final T target, Finder finder, Object source) {
        this.target = target;
        // findRequiredView fails with an exception naming the field if the id is absent, and
        // castView does the same if the view is not a TextView. A layout missing any of these
        // views therefore fails here rather than later with a null field.
        target.titleBack = finder.castView(titleBackView = finder.findRequiredView
                (source, R.id.offline_title_back, "field 'titleBack' and method 'closePage'"),
                R.id.offline_title_back, "field 'titleBack'", TextView.class);
        // The debouncing listener drops a click that arrives while an earlier debounced click is
        // still being handled, so a quick double tap calls closePage only once.
        titleBackView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.closePage();
            }
        });
        // Views with no listener are looked up and cast in one step and are not remembered by the
        // binder.
        target.smartRefreshLayout = finder.findRequiredViewAsType(source, R.id.offline_refresh, "field 'smartRefreshLayout'", SmartRefreshLayout.class);
        target.mOfflineTitle = finder.findRequiredViewAsType(source, R.id.offline_title, "field 'mOfflineTitle'", TextView.class);
        target.mTvRefresh = finder.findRequiredViewAsType(source, R.id.tv_refresh, "field 'mTvRefresh'", TextView.class);
        target.offlineNotice = finder.findRequiredViewAsType(source, R.id.offline_notice, "field 'offlineNotice'", TextView.class);
        target.offlineLlBarQr = finder.findRequiredViewAsType(source, R.id.offline_ll_bar_qr, "field 'offlineLlBarQr'", LinearLayout.class);
        target.qrCardView = finder.findRequiredViewAsType(source, R.id.qr_cardView, "field 'qrCardView'", CardView.class);
        target.offlineImgQrBack = finder.findRequiredViewAsType(source, R.id.offline_img_QRBack, "field 'offlineImgQrBack'", ImageView.class);
        target.offlineImgQrCode = finder.castView(offlineImgQrCodeView = finder.findRequiredView
                (source, R.id.offline_img_QRCode, "field 'offlineImgQrCode' and method 'showBigQr'"),
                R.id.offline_img_QRCode, "field 'offlineImgQrCode'", ImageView.class);
        offlineImgQrCodeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.showBigQr();
            }
        });
        target.offlineLlQrAccount = finder.castView(offlineLlQrAccountView = finder.findRequiredView
                (source, R.id.offline_ll_qr_account, "field 'offlineLlQrAccount' and method 'switchAccount'"),
                R.id.offline_ll_qr_account, "field 'offlineLlQrAccount'", RelativeLayout.class);
        offlineLlQrAccountView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.switchAccount();
            }
        });
        target.accountImg = finder.findRequiredViewAsType(source, R.id.offline_iv_account_img, "field 'accountImg'", ImageView.class);
        target.accountName = finder.findRequiredViewAsType(source, R.id.offline_tv_account_name, "field 'accountName'", TextView.class);
        target.qrSecurityButton = finder.castView(qrSecurityButtonView = finder.findRequiredView
                (source, R.id.qr_security_button, "field 'qrSecurityButton' and method 'closeNotice'"),
                R.id.qr_security_button, "field 'qrSecurityButton'", Button.class);
        qrSecurityButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.closeNotice();
            }
        });
        target.llQrSecurityNotice = finder.findRequiredViewAsType(source, R.id.ll_offline_qr_security_notice, "field 'llQrSecurityNotice'", LinearLayout.class);
        target.llQrFailNotice = finder.findRequiredViewAsType(source, R.id.ll_qr_fail_notice, "field 'llQrFailNotice'", LinearLayout.class);
        // The retry button on the failure notice calls checkNetData.
        target.btnOfflineQrFailRetry = finder.castView(btnOfflineQrFailRetryView = finder.findRequiredView
                (source, R.id.btn_offline_qr_fail_retry, "field 'btnOfflineQrFailRetry' and method 'checkNetData'"),
                R.id.btn_offline_qr_fail_retry, "field 'btnOfflineQrFailRetry'", Button.class);
        btnOfflineQrFailRetryView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.checkNetData();
            }
        });
        // The switch uses a checked-change listener, which is not debounced. It fires on every
        // state change, including changes made in code with setChecked.
        target.mOfflineSwitch = finder.castView(mOfflineSwitchView = finder.findRequiredView
                (source, R.id.offline_switch, "field 'mOfflineSwitch' and method 'onCheckedChanged'"),
                R.id.offline_switch, "field 'mOfflineSwitch'", Switch.class);
        ((CompoundButton) mOfflineSwitchView).setOnCheckedChangeListener(new CompoundButton
                .OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onCheckedChanged(buttonView, isChecked);
            }
        });
        target.mBarCode = finder.castView(mBarCodeView = finder.findRequiredView
                (source, R.id.offline_bar_code, "field 'mBarCode' and method 'onRadioButtonClicked'"),
                R.id.offline_bar_code, "field 'mBarCode'", RadioButton.class);
        // The three radio buttons share onRadioButtonClicked and pass the clicked view, so the
        // activity tells them apart by that view.
        mBarCodeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onRadioButtonClicked(view);
            }
        });
        target.mCarCode = finder.castView(mCarCodeView = finder.findRequiredView
                (source, R.id.offline_car_code, "field 'mCarCode' and method 'onRadioButtonClicked'"),
                R.id.offline_car_code, "field 'mCarCode'", RadioButton.class);
        mCarCodeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onRadioButtonClicked(view);
            }
        });
        target.mScan = finder.castView(mScanView = finder.findRequiredView
                (source, R.id.offline_scan, "field 'mScan' and method 'onRadioButtonClicked'"),
                R.id.offline_scan, "field 'mScan'", RadioButton.class);
        mScanView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onRadioButtonClicked(view);
            }
        });
        // The online barcode image and its number text have no target field. They are looked up
        // only to attach listeners, which call showBigBar and showBarNum.
        onlineImgBarcodeView= finder.findRequiredView
                (source, R.id.online_img_barcode,"method 'showBigBar'");
        onlineImgBarcodeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.showBigBar();
            }
        });
        onlineTvBarcodeView= finder.findRequiredView
                (source,R.id.online_tv_barcode,"method 'showBarNum'");
        onlineTvBarcodeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.showBarNum();
            }
        });
    }

    /**
     * Reading target into a local first lets the null check and the field clearing work on the
     * same reference.
     */
    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) {
            // A second unbind finds target already null and throws here.
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Clearing the activity's fields stops it holding the views after unbinding.
        target.titleBack = null;
        target.smartRefreshLayout = null;
        target.mOfflineTitle = null;
        target.mTvRefresh = null;
        target.offlineNotice = null;
        target.offlineLlBarQr = null;
        target.qrCardView = null;
        target.offlineImgQrBack = null;
        target.offlineImgQrCode = null;
        target.offlineLlQrAccount = null;
        target.accountImg = null;
        target.accountName = null;
        target.qrSecurityButton = null;
        target.llQrSecurityNotice = null;
        target.llQrFailNotice = null;
        target.btnOfflineQrFailRetry = null;
        target.mOfflineSwitch = null;
        target.mBarCode = null;
        target.mCarCode = null;
        target.mScan = null;


        // Each listener is detached before its view reference is dropped. The anonymous listeners
        // capture the target, so a view that outlived the activity would otherwise keep it
        // reachable.
        titleBackView.setOnClickListener(null);
        titleBackView = null;
        offlineImgQrCodeView.setOnClickListener(null);
        offlineImgQrCodeView = null;
        offlineLlQrAccountView.setOnClickListener(null);
        offlineLlQrAccountView=null;
        qrSecurityButtonView.setOnClickListener(null);
        qrSecurityButtonView=null;
        btnOfflineQrFailRetryView.setOnClickListener(null);
        btnOfflineQrFailRetryView=null;
        ((CompoundButton) mOfflineSwitchView).setOnCheckedChangeListener(null);
        mOfflineSwitchView=null;
        mBarCodeView.setOnClickListener(null);
        mBarCodeView=null;
        mCarCodeView.setOnClickListener(null);
        mCarCodeView=null;
        mScanView.setOnClickListener(null);
        mScanView=null;
        onlineImgBarcodeView.setOnClickListener(null);
        onlineImgBarcodeView=null;
        onlineTvBarcodeView.setOnClickListener(null);
        onlineTvBarcodeView=null;

        // Cleared last, so the guard above rejects any further unbind.
        this.target = null;
    }
}
