/*
 * Connects NewCardOfflineQrCodeActivity2 to its layout. The constructor looks up each view by id
 * in the bind source, writes it into the activity field of the matching type, and gives the
 * interactive ones listeners that forward to activity methods. Each view that gets a listener is
 * also kept in a private field here, because three of them have no activity field and unbind()
 * needs all of them to remove the listeners. unbind() may run once after construction. Until then
 * the views keep the activity reachable through the listeners, which capture it.
 */
package brameza.commerce.views.offline_qrcode_new_card;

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
 * The views and listeners of NewCardOfflineQrCodeActivity2's @BindView, @OnClick and @OnCheckedChanged
 * annotations; unbind() detaches them.
 */
public class NewCardOfflineQrCodeActivity2Unbinder<T extends NewCardOfflineQrCodeActivity2> implements Unbinder {
    /**
     * The bound activity. unbind() sets it to null and uses that null to refuse a second unbind.
     */
    protected T target;

    /**
     * Raw views that got a listener, held only so unbind() can detach those listeners. Views bound
     * without a listener are not kept here.
     */
    private View titleBackView;
    private View offlineLlQrAccountView;
    private View mOfflineSwitchView;
    private View offlineImgQrCodeView;
    private View mBarCodeView;
    private View mCarCodeView;
    private View mScanView;
    private View offlineNoticeView;
    private View closeNoticeView;
    private View tvBarNumView;
    private View imgQrDefaultView;

    /**
     * If an id is missing from the source, or its view is not of the requested class, the finder
     * throws here. The activity then keeps whichever fields were assigned before that point.
     */
    public NewCardOfflineQrCodeActivity2Unbinder(final T target, Finder finder, Object source) {
        this.target = target;
        // Views that only need a field use findRequiredViewAsType, which finds and casts in one
        // call. The quoted text names the field in the finder's error message.
        target.qrCardView = finder.findRequiredViewAsType(source, R.id.qr_card_view, "field 'qrCardView'", CardView.class);
        target.llQrSecurityNotice = finder.findRequiredViewAsType(source, R.id.ll_qr_security_notice, "field 'llQrSecurityNotice'", LinearLayout.class);
        target.llQrFailNotice = finder.findRequiredViewAsType(source, R.id.ll_qr_fail_notice, "field 'llQrFailNotice'", LinearLayout.class);
        // Views with a handler are found first and stored raw, then cast separately. This way the
        // view is kept for unbind(), and the error text names both the field and the method.
        target.titleBack = finder.castView(titleBackView = finder.findRequiredView
                (source, R.id.title_back, "field 'titleBack' and method 'closePage'"),
                R.id.title_back, "field 'titleBack'", TextView.class);
        // The debouncing listener ignores a click that lands before its reset runs on the main
        // thread, so rapid taps do not each reach closePage.
        titleBackView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.closePage();
            }
        });
        target.offlineLlQrAccount = finder.castView(offlineLlQrAccountView = finder.findRequiredView
                (source, R.id.offline_lls_qr_account, "field 'offlineLlQrAccount' and method 'switchAccount'"),
                R.id.offline_lls_qr_account, "field 'offlineLlQrAccount'", RelativeLayout.class);
        offlineLlQrAccountView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.switchAccount();
            }
        });
        // The switch gets a checked-change listener rather than a click listener, so
        // onCheckedChanged receives the new state. It fires when setChecked changes the state from
        // code as well as on taps.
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
        target.offlineImgQrCode = finder.castView(offlineImgQrCodeView = finder.findRequiredView
                (source, R.id.offline_img_qr_code, "field 'offlineImgQrCode' and method 'showBigBar'"),
                R.id.offline_img_qr_code, "field 'offlineImgQrCode'", ImageView.class);
        offlineImgQrCodeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.showBigBar();
            }
        });
        target.offlineImgQrBack = finder.findRequiredViewAsType(source, R.id.offline_img_qr_back, "field 'offlineImgQrBack'", ImageView.class);
        target.accountName = finder.findRequiredViewAsType(source, R.id.account_name, "field 'accountName'", TextView.class);
        target.accountImg = finder.findRequiredViewAsType(source, R.id.account_img, "field 'accountImg'", ImageView.class);
        target.offlineLlBarQr = finder.findRequiredViewAsType(source, R.id.offline_ll_bar_qr, "field 'offlineLlBarQr'", LinearLayout.class);
        // Bar code, car code and scan all call one handler, which tells them apart by the view.
        DebouncingOnClickListener radio = new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onRadioButtonClicked(view);
            }
        };
        // The three choices are bound as clickable views, not through a checked-change listener. A
        // selection therefore reaches the activity only through onRadioButtonClicked.
        target.mBarCode = finder.castView(mBarCodeView = finder.findRequiredView
                (source, R.id.offline_bar_code, "field 'mBarCode' and method 'onRadioButtonClicked'"),
                R.id.offline_bar_code, "field 'mBarCode'", RadioButton.class);
        mBarCodeView.setOnClickListener(radio);
        target.mCarCode = finder.castView(mCarCodeView = finder.findRequiredView
                (source, R.id.offline_car_code, "field 'mCarCode' and method 'onRadioButtonClicked'"),
                R.id.offline_car_code, "field 'mCarCode'", RadioButton.class);
        mCarCodeView.setOnClickListener(radio);
        target.mScan = finder.castView(mScanView = finder.findRequiredView
                (source, R.id.offline_scan, "field 'mScan' and method 'onRadioButtonClicked'"),
                R.id.offline_scan, "field 'mScan'", RadioButton.class);
        mScanView.setOnClickListener(radio);
        target.offlineNotice = finder.castView(offlineNoticeView = finder.findRequiredView
                (source, R.id.offline_notice, "field 'offlineNotice' and method 'checkNetData'"),
                R.id.offline_notice, "field 'offlineNotice'", TextView.class);
        offlineNoticeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.checkNetData();
            }
        });
        // The refresh layout is bound under id reFresh. Like the two buttons after it, it gets no
        // listener from this class.
        target.smartRefreshLayout = finder.findRequiredViewAsType(source, R.id.reFresh, "field 'smartRefreshLayout'", SmartRefreshLayout.class);
        target.mTvRefresh = finder.findRequiredViewAsType(source, R.id.tv_refresh, "field 'mTvRefresh'", TextView.class);
        target.btnOfflineQrFailRetry = finder.findRequiredViewAsType(source, R.id.btn_offline_qr_fail_retry, "field 'btnOfflineQrFailRetry'", Button.class);
        target.qrSecurityButton = finder.findRequiredViewAsType(source, R.id.btn_offline_qr_security, "field 'qrSecurityButton'", Button.class);
        // These three views back click handlers only. The activity has no field for them, so this
        // object's fields are the binding's sole reference to them.
        closeNoticeView = finder.findRequiredView(source, R.id.close_notice, "method 'closeNotice'");
        closeNoticeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.closeNotice();
            }
        });
        tvBarNumView = finder.findRequiredView(source, R.id.tv_bar_num, "method 'showBarNum'");
        tvBarNumView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.showBarNum();
            }
        });
        imgQrDefaultView = finder.findRequiredView(source, R.id.img_qr_default, "method 'showBigQr'");
        imgQrDefaultView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.showBigQr();
            }
        });
    }

    /**
     * Reverses the constructor in three stages: activity fields, then listeners, then this
     * object's own references.
     */
    @Override
    public void unbind() {
        T target = this.target;
        // The check must come first: after one unbind the raw view fields are null, and the
        // listener loop below would fail.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // All nineteen fields set by the constructor are cleared, so the activity no longer
        // references its old views.
        target.qrCardView = null;
        target.llQrSecurityNotice = null;
        target.llQrFailNotice = null;
        target.titleBack = null;
        target.offlineLlQrAccount = null;
        target.mOfflineSwitch = null;
        target.offlineImgQrCode = null;
        target.offlineImgQrBack = null;
        target.accountName = null;
        target.accountImg = null;
        target.offlineLlBarQr = null;
        target.mBarCode = null;
        target.mCarCode = null;
        target.mScan = null;
        target.offlineNotice = null;
        target.smartRefreshLayout = null;
        target.mTvRefresh = null;
        target.btnOfflineQrFailRetry = null;
        target.qrSecurityButton = null;

        // Ten click listeners are removed. Each anonymous listener holds the activity, so leaving
        // them in place would keep the activity reachable from its views.
        for (View v : new View[]{titleBackView, offlineLlQrAccountView, offlineImgQrCodeView, mBarCodeView,
                mCarCodeView, mScanView, offlineNoticeView, closeNoticeView, tvBarNumView, imgQrDefaultView}) {
            v.setOnClickListener(null);
        }
        ((CompoundButton) mOfflineSwitchView).setOnCheckedChangeListener(null);
        // The raw references are cleared only after the loop and the switch line have used them.
        titleBackView = offlineLlQrAccountView = mOfflineSwitchView = offlineImgQrCodeView = mBarCodeView = null;
        mCarCodeView = mScanView = offlineNoticeView = closeNoticeView = tvBarNumView = imgQrDefaultView = null;
        // Clearing target marks the binding as released for the check at the top.
        this.target = null;
    }
}
