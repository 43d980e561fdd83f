/*
 * Connects V2OfflineQrCodeActivity to its layout and later releases it. The constructor finds each
 * view by id in the bind source, writes it to the activity field of the matching type, and
 * attaches listeners that forward to activity methods. Each view given a listener is also held in
 * a private field here; two of them have no activity field. unbind() may run once after
 * construction: it clears the activity's fields, detaches the listeners, then drops its own
 * references. Until then the views keep the activity reachable through those listeners.
 */
package brameza.commerce.views.offline_qrcode_tsm;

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
 * The views and listeners of V2OfflineQrCodeActivity's @BindView, @OnClick and @OnCheckedChanged
 * annotations; unbind() detaches them.
 */
public class V2OfflineQrCodeActivityUnbinder<T extends V2OfflineQrCodeActivity> implements Unbinder {
    /**
     * The bound activity. It is null after unbind(), which is how a repeated unbind is detected.
     */
    protected T target;

    /**
     * Raw views that carry a listener, kept so unbind() can remove each one.
     */
    private View titleBackView;
    private View mCarCodeView;
    private View mBarCodeView;
    private View mScanView;
    private View mOfflineSwitchView;
    private View accountImgView;
    private View accountNameView;
    private View offlineImgQrCodeView;
    private View btnOfflineQrFailRetryView;
    private View qrSecurityButtonView;
    private View barCodeView;
    private View barCodeNumView;

    /**
     * If an id is missing or a view has the wrong class, the finder throws partway through the
     * constructor. The activity is left with the fields assigned up to that point.
     */
    public V2OfflineQrCodeActivityUnbinder(final T target, Finder finder, Object source) {
        this.target = target;
        // The pull-to-refresh layout is bound under scan_refreshLayout and gets no listener from
        // this class.
        target.smartRefreshLayout = finder.findRequiredViewAsType(source, R.id.scan_refreshLayout, "field 'smartRefreshLayout'", SmartRefreshLayout.class);
        // The view is found raw and then cast, so it can also be kept for unbind(), and the error
        // text names both the field and the method.
        target.titleBack = finder.castView(titleBackView = finder.findRequiredView
                (source, R.id.title_back, "field 'titleBack' and method 'closePage'"),
                R.id.title_back, "field 'titleBack'", TextView.class);
        // The debouncing listener ignores a click that lands before its main-thread reset runs, so
        // rapid taps do not each call closePage.
        titleBackView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.closePage();
            }
        });
        // Car code, bar code and scan all call one handler, which tells them apart by the view.
        DebouncingOnClickListener radio = new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onRadioButtonClicked(view);
            }
        };
        // The three choices are bound as clickable views; a selection reaches the activity only
        // through the click handler, not through a checked-change listener.
        target.mCarCode = finder.castView(mCarCodeView = finder.findRequiredView
                (source, R.id.offline_car_code, "field 'mCarCode' and method 'onRadioButtonClicked'"),
                R.id.offline_car_code, "field 'mCarCode'", RadioButton.class);
        mCarCodeView.setOnClickListener(radio);
        target.mBarCode = finder.castView(mBarCodeView = finder.findRequiredView
                (source, R.id.offline_bar_code, "field 'mBarCode' and method 'onRadioButtonClicked'"),
                R.id.offline_bar_code, "field 'mBarCode'", RadioButton.class);
        mBarCodeView.setOnClickListener(radio);
        target.mScan = finder.castView(mScanView = finder.findRequiredView
                (source, R.id.offline_scan, "field 'mScan' and method 'onRadioButtonClicked'"),
                R.id.offline_scan, "field 'mScan'", RadioButton.class);
        mScanView.setOnClickListener(radio);
        // The id is Offline_switch with a capital O and must match the layout exactly. The
        // checked-change listener also fires when setChecked changes the state from code.
        target.mOfflineSwitch = finder.castView(mOfflineSwitchView = finder.findRequiredView
                (source, R.id.Offline_switch, "field 'mOfflineSwitch' and method 'onCheckedChanged'"),
                R.id.Offline_switch, "field 'mOfflineSwitch'", Switch.class);
        ((CompoundButton) mOfflineSwitchView).setOnCheckedChangeListener(new CompoundButton
                .OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onCheckedChanged(buttonView, isChecked);
            }
        });
        target.mTvRefresh = finder.findRequiredViewAsType(source, R.id.tv_refresh, "field 'mTvRefresh'", TextView.class);
        // The small QR back image and the card view are plain fields, bound under ids that differ
        // from their field names: bc_offline_ll_qr_small_back and backlayer.
        target.offlineImgQrBack = finder.findRequiredViewAsType(source, R.id.bc_offline_ll_qr_small_back, "field 'offlineImgQrBack'", ImageView.class);
        target.qrCardView = finder.findRequiredViewAsType(source, R.id.backlayer, "field 'qrCardView'", CardView.class);
        // The account picture and name both open the account choice.
        DebouncingOnClickListener account = new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.switchAccount();
            }
        };
        target.accountImg = finder.castView(accountImgView = finder.findRequiredView
                (source, R.id.img_Portrait, "field 'accountImg' and method 'switchAccount'"),
                R.id.img_Portrait, "field 'accountImg'", ImageView.class);
        accountImgView.setOnClickListener(account);
        target.accountName = finder.castView(accountNameView = finder.findRequiredView
                (source, R.id.account_name, "field 'accountName' and method 'switchAccount'"),
                R.id.account_name, "field 'accountName'", TextView.class);
        accountNameView.setOnClickListener(account);
        target.offlineImgQrCode = finder.castView(offlineImgQrCodeView = finder.findRequiredView
                (source, R.id.bc_offline_ll_qr_code_image, "field 'offlineImgQrCode' and method 'showBigQr'"),
                R.id.bc_offline_ll_qr_code_image, "field 'offlineImgQrCode'", ImageView.class);
        offlineImgQrCodeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.showBigQr();
            }
        });
        target.llQrFailNotice = finder.findRequiredViewAsType(source, R.id.bc_offline_ll_active_failed, "field 'llQrFailNotice'", LinearLayout.class);
        // The retry button in the failure panel forwards to checkNetData.
        target.btnOfflineQrFailRetry = finder.castView(btnOfflineQrFailRetryView = finder.findRequiredView
                (source, R.id.bc_offline_ll_btn_offline_retry, "field 'btnOfflineQrFailRetry' and method 'checkNetData'"),
                R.id.bc_offline_ll_btn_offline_retry, "field 'btnOfflineQrFailRetry'", Button.class);
        btnOfflineQrFailRetryView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.checkNetData();
            }
        });
        // These four layout containers are fields only; none of them receives a listener.
        target.offlineLlBarQr = finder.findRequiredViewAsType(source, R.id.bc_offline_ll_qr_only_offline, "field 'offlineLlBarQr'", LinearLayout.class);
        target.offlineLlQrAccount = finder.findRequiredViewAsType(source, R.id.bc_offline_ll_qr_account, "field 'offlineLlQrAccount'", RelativeLayout.class);
        target.offlineNotice = finder.findRequiredViewAsType(source, R.id.bc_offline_ll_qr_offline_notice, "field 'offlineNotice'", TextView.class);
        target.llQrSecurityNotice = finder.findRequiredViewAsType(source, R.id.ll_qr_security_notice, "field 'llQrSecurityNotice'", LinearLayout.class);
        // The security notice's button dismisses the notice through closeNotice.
        target.qrSecurityButton = finder.castView(qrSecurityButtonView = finder.findRequiredView
                (source, R.id.btn_offline_security_btn, "field 'qrSecurityButton' and method 'closeNotice'"),
                R.id.btn_offline_security_btn, "field 'qrSecurityButton'", Button.class);
        qrSecurityButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.closeNotice();
            }
        });
        // The bar code image and its number text back click handlers only and have no activity
        // field, so only this object references them.
        barCodeView = finder.findRequiredView(source, R.id.offline_pay_account_barcode, "method 'showBigBar'");
        barCodeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.showBigBar();
            }
        });
        barCodeNumView = finder.findRequiredView(source, R.id.offline_pay_account_barcode_num, "method 'showBarNum'");
        barCodeNumView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.showBarNum();
            }
        });
    }

    /**
     * Undoes the constructor in three stages: activity fields, then listeners, then this object's
     * own view references.
     */
    @Override
    public void unbind() {
        T target = this.target;
        // The check must come first: after one unbind the raw view fields are null, and the
        // listener loop would throw.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // All nineteen activity fields are cleared, so the activity stops referencing its old
        // views.
        target.smartRefreshLayout = null;
        target.titleBack = null;
        target.mCarCode = null;
        target.mBarCode = null;
        target.mScan = null;
        target.mOfflineSwitch = null;
        target.mTvRefresh = null;
        target.offlineImgQrBack = null;
        target.qrCardView = null;
        target.accountImg = null;
        target.accountName = null;
        target.offlineImgQrCode = null;
        target.llQrFailNotice = null;
        target.btnOfflineQrFailRetry = null;
        target.offlineLlBarQr = null;
        target.offlineLlQrAccount = null;
        target.offlineNotice = null;
        target.llQrSecurityNotice = null;
        target.qrSecurityButton = null;

        // Eleven click listeners are removed. Each one captures the activity, so if left in place
        // they would keep it reachable from the views.
        for (View v : new View[]{titleBackView, mCarCodeView, mBarCodeView, mScanView, accountImgView, accountNameView,
                offlineImgQrCodeView, btnOfflineQrFailRetryView, qrSecurityButtonView, barCodeView, barCodeNumView}) {
            v.setOnClickListener(null);
        }
        ((CompoundButton) mOfflineSwitchView).setOnCheckedChangeListener(null);
        // The raw references are cleared only after the loop and the switch line have used them.
        titleBackView = mCarCodeView = mBarCodeView = mScanView = mOfflineSwitchView = accountImgView = null;
        accountNameView = offlineImgQrCodeView = btnOfflineQrFailRetryView = qrSecurityButtonView = null;
        barCodeView = barCodeNumView = null;
        // Clearing target last marks the binding as released for the check above.
        this.target = null;
    }
}
