/*
 * Collects a lock pattern twice on LockPatternView and keeps it only when both drawings match. The
 * first valid drawing is held in firstPattern and shown on the indicator, and the second is
 * compared with it. On a match, the SHA-256 hash is stored through LocalGestureStore under
 * SCHOOL_ID and the current user's student number, which is where GestureLoginActivity looks it
 * up.
 */
package brameza.commerce.views;

import android.os.Bundle;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.security.MessageDigest;
import java.util.List;

import butterknife.ButterKnife;

import brameza.commerce.R;
import brameza.commerce.domian.LocalGestureStore;
import brameza.commerce.model.UserMe;
import brameza.commerce.utils.PrefsUtils;
import brameza.commerce.views.widget.LockPatternIndicator;
import brameza.commerce.views.widget.LockPatternView;

/**
 * 设置手势密码：画两遍相同的图案（至少 4 个点）后保存，返回 RESULT_OK。
 * extra gesture_type：0 新建，3 重新设置。
 */
public class CreateGestureActivity extends BaseActivity implements LockPatternView.OnPatternListener {

    /** 手势记录所属的学校编号 */
    static final String SCHOOL_ID = "9910434";
    /**
     * Fewest cells a drawing must pass through. A shorter drawing is rejected on either pass and
     * does not change firstPattern.
     */
    static final int MIN_CELLS = 4;

    LockPatternIndicator lockPatternIndicator;
    LockPatternView lockPatternView;
    Button resetBtn;
    TextView messageTv;
    RelativeLayout settingTitle;
    TextView settingGestureTitle;

    /**
     * Null while waiting for the first drawing. The first valid drawing sets it, and
     * resetLockPattern clears it.
     */
    private List<Integer> firstPattern;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_gesture);
        ButterKnife.bind(this);
        int gestureType = getIntent().getIntExtra("gesture_type", 0);
        // The type only changes the title; both values run the same two-pass flow.
        settingGestureTitle.setText(gestureType == 3 ? R.string.gesture_title_reset : R.string.gesture_title_create);
        lockPatternView.setOnPatternListener(this);
        resetLockPattern();
    }

    /**
     * 手势图案的保存形式：点序号串的 SHA-256
     */
    static String encode(List<Integer> cells) {
        // Cells are joined with no separator, so cells 0, 1, 2 and 5 become "0125". The UTF-8
        // bytes of that text are hashed, and each of the 32 digest bytes is written as two
        // lower-case hex digits, giving 64 characters.
        StringBuilder pattern = new StringBuilder();
        for (Integer cell : cells) {
            pattern.append(cell);
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(pattern.toString().getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // Every Java platform must provide SHA-256 and UTF-8, so this branch is not expected;
            // it rethrows the error unchecked.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onPatternStart() {
    }

    @Override
    public void onPatternComplete(List<Integer> cells) {
        if (cells.size() < MIN_CELLS) {
            lockPatternView.showError();
            messageTv.setText(R.string.gesture_too_short);
            return;
        }
        if (firstPattern == null) {
            // 第一遍：记下图案，提示再画一遍
            firstPattern = cells;
            lockPatternIndicator.setIndicator(cells);
            lockPatternView.clearPattern();
            messageTv.setText(R.string.gesture_draw_again);
            resetBtn.setEnabled(true);
        } else if (firstPattern.equals(cells)) {
            new LocalGestureStore(this).saveGesture(SCHOOL_ID, UserMe.load().getUserSno(), encode(cells));
            PrefsUtils.putBoolean("gesture_status", true);
            messageTv.setText(R.string.gesture_saved);
            setResult(RESULT_OK);
            finish();
        } else {
            // A mismatch keeps firstPattern, so the user can redraw the second pass, or call
            // resetLockPattern to start over.
            lockPatternView.showError();
            messageTv.setText(R.string.gesture_not_match);
        }
    }

    /**
     * 重新绘制：丢掉第一遍的图案
     */
    void resetLockPattern() {
        firstPattern = null;
        lockPatternIndicator.setDefaultIndicator();
        lockPatternView.clearPattern();
        messageTv.setText(R.string.gesture_draw_first);
        resetBtn.setEnabled(false);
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
