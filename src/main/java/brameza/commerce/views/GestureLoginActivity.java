/*
 * Checks the saved lock pattern, or a fingerprint, for the user whose student number comes from
 * UserMe. A drawn pattern is hashed with CreateGestureActivity.encode and compared with the hash
 * LocalGestureStore holds under CreateGestureActivity.SCHOOL_ID and that number. On success,
 * onVerified sets RESULT_OK, first opening CreateGestureActivity when the type is 2. The
 * fingerprint dialog reports through onFingerprintResult. Forgetting the pattern and switching
 * account both end in changeAccount, which clears local data and opens the web login page.
 */
package brameza.commerce.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brameza.xuepay.ui.dialog.FingerprintDialogFragment;
import com.brameza.xuepay.util.fingerprint.FingerprintStore;

import java.util.List;

import butterknife.ButterKnife;

import brameza.commerce.R;
import brameza.commerce.domian.LocalGestureStore;
import brameza.commerce.model.UserMe;
import brameza.commerce.utils.PrefsUtils;
import brameza.commerce.views.widget.LockPatternView;

/**
 * 手势（或指纹）验证。extra gesture_type：2 修改手势（验证后去重新设置），3 关闭手势（验证后返回
 * RESULT_OK），其它值为解锁。连续输错 5 次时清除手势并退出登录。
 */
public class GestureLoginActivity extends BaseDaggerActivity
        implements LockPatternView.OnPatternListener, FingerprintDialogFragment.FingerprintCallback {

    /** 登录成功后发出：手势需要重新设置 */
    public static class GestureResetEvent {
    }

    private static final int MAX_ERRORS = 5;

    LockPatternView lockPatternView;
    TextView messageTv;
    Button forgetGestureBtn;
    Button changeAccount;
    ImageView avatarImage;
    LinearLayout gestureBottomButton;
    RelativeLayout inGestureTitle;
    TextView loginGestureTitle;
    LinearLayout llFingerPrint;
    LinearLayout llGesture;
    View viewGestureLine;
    TextView fingerDisabled;
    TextView changeUser;
    LinearLayout llFingerError;

    /**
     * Can be null if nothing injected it; the fingerprint check in onCreate treats null as
     * fingerprint turned off.
     */
    FingerprintStore fingerprintStore;

    private int gestureType;
    /**
     * Counts wrong patterns for this page instance. It is never reset, so it keeps counting across
     * retries until the page closes.
     */
    private int errorCount;
    private String sno;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_login);
        ButterKnife.bind(this);
        // A missing extra defaults to 1, which takes the unlock branch.
        gestureType = getIntent().getIntExtra("gesture_type", 1);
        sno = UserMe.load().getUserSno();
        lockPatternView.setOnPatternListener(this);
        messageTv.setText(R.string.gesture_draw_unlock);
        llFingerError.setVisibility(View.GONE);

        if (gestureType == 2) {
            loginGestureTitle.setText(R.string.gesture_title_verify);
        } else if (gestureType == 3) {
            loginGestureTitle.setText(R.string.gesture_title_close);
        } else {
            loginGestureTitle.setText(R.string.gesture_title_login);
        }
        // 修改/关闭时只验证手势；解锁时才有切换账号等按钮
        gestureBottomButton.setVisibility(gestureType == 2 || gestureType == 3 ? View.GONE : View.VISIBLE);

        // 解锁时若开启了指纹，先用指纹
        FingerprintManagerCompat fmc = FingerprintManagerCompat.from(this);
        // The fingerprint panel replaces the pattern only when all of these hold: the page is
        // unlocking, fingerprint is enabled for this user in the store, the sensor hardware is
        // present and at least one finger is enrolled. If any check fails, the pattern stays
        // visible.
        boolean fingerprint = gestureType != 2 && gestureType != 3 && fingerprintStore != null
                && fingerprintStore.isEnabled(CreateGestureActivity.SCHOOL_ID, sno)
                && fmc.isHardwareDetected() && fmc.hasEnrolledFingerprints();
        llFingerPrint.setVisibility(fingerprint ? View.VISIBLE : View.GONE);
        llGesture.setVisibility(fingerprint ? View.GONE : View.VISIBLE);
        viewGestureLine.setVisibility(fingerprint ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPatternStart() {
    }

    @Override
    public void onPatternComplete(List<Integer> cells) {
        String saved = new LocalGestureStore(this).getGesture(CreateGestureActivity.SCHOOL_ID, sno);
        // A null saved hash, meaning no pattern is stored, counts as a wrong attempt just like a
        // mismatch.
        if (saved != null && saved.equals(CreateGestureActivity.encode(cells))) {
            onVerified();
            return;
        }
        errorCount++;
        lockPatternView.showError();
        if (errorCount >= MAX_ERRORS) {
            // The fifth wrong pattern clears the stored pattern and signs out instead of showing a
            // count.
            forgetGesturePassWord();
        } else {
            // Example: after the third wrong pattern, errorCount is 3 and the message shows 5 - 3
            // = 2 tries left.
            messageTv.setText(getString(R.string.gesture_wrong, MAX_ERRORS - errorCount));
        }
    }

    private void onVerified() {
        if (gestureType == 2) {
            // 验证通过后重新设置手势
            Intent intent = new Intent(this, CreateGestureActivity.class);
            intent.putExtra("gesture_type", 0);
            startActivity(intent);
        }
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onFingerprintResult(boolean changed) {
        // True is treated as a successful fingerprint check. Otherwise the error panel is shown
        // until showFingerPrint hides it for a retry.
        if (changed) {
            onVerified();
        } else {
            llFingerError.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 忘记手势：清除手势并退出登录，回到登录页
     */
    void forgetGesturePassWord() {
        new LocalGestureStore(this).clearGesture(CreateGestureActivity.SCHOOL_ID, sno);
        // The "gesture_status" flag is set to false to match the pattern just removed, the reverse
        // of the true that CreateGestureActivity writes.
        PrefsUtils.putBoolean("gesture_status", false);
        changeAccount();
    }

    /**
     * 切换账号：退出登录，回到登录页
     */
    void changeAccount() {
        SystemSettingActivity.clearLocalData();
        startActivity(new Intent(this, WebLoginActivity.class));
        // RESULT_CANCELED tells the caller the check did not pass, even though a login page was
        // opened.
        setResult(RESULT_CANCELED);
        finish();
    }

    void changeUser() {
        changeAccount();
    }

    /**
     * 指纹不可用时改用手势
     */
    void login() {
        llFingerPrint.setVisibility(View.GONE);
        viewGestureLine.setVisibility(View.GONE);
        llGesture.setVisibility(View.VISIBLE);
    }

    void showFingerPrint() {
        llFingerError.setVisibility(View.GONE);
        new FingerprintDialogFragment().show(getSupportFragmentManager(), "FRAGMENT_FINGERPRINT");
    }

    void closePage() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        closePage();
    }
}
