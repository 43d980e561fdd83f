/*
 * Startup screen: after injection it opens MainActivity and closes itself. A logged-in user who
 * has gesture or fingerprint unlock turned on is first sent to GestureLoginActivity for a result,
 * and MainActivity opens only on RESULT_OK. Any other result closes the splash without opening the
 * main screen.
 */
package brameza.commerce.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;

import com.brameza.xuepay.util.fingerprint.FingerprintPrefs;

import brameza.commerce.domian.LocalGestureStore;
import brameza.commerce.model.UserMe;
import brameza.commerce.utils.PrefsUtils;
import dagger.android.AndroidInjection;

/**
 * 启动页：注入后打开主页并关闭自己；已登录且开启了手势或指纹解锁时，先验证，验证通过才打开主页，取消则退出
 */
public class SplashActivity extends Activity {

    private static final int REQUEST_UNLOCK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // dagger-android requires injection before super.onCreate.
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
        UserMe userMe = UserMe.load();
        // A token of "0" marks no login, so unlock is skipped.
        if (!"0".equals(userMe.getToken())) {
            String sno = userMe.getUserSno();
            FingerprintManagerCompat fmc = FingerprintManagerCompat.from(this);
            // Gesture unlock needs both the settings switch and a stored gesture for this school
            // and student number.
            boolean gesture = PrefsUtils.getBoolean("gesture_status")
                    && new LocalGestureStore(this).hasGesture(CreateGestureActivity.SCHOOL_ID, sno);
            // Fingerprint unlock needs the user's setting plus working hardware with at least one
            // enrolled finger.
            boolean fingerprint = new FingerprintPrefs(this).isEnabled(CreateGestureActivity.SCHOOL_ID, sno)
                    && fmc.isHardwareDetected() && fmc.hasEnrolledFingerprints();
            if (gesture || fingerprint) {
                // Returns without finishing, so this activity stays alive to receive the unlock
                // result.
                startActivityForResult(new Intent(this, GestureLoginActivity.class), REQUEST_UNLOCK);
                return;
            }
        }
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed unlock skips MainActivity, and finishing here then closes the
        // splash.
        if (requestCode == REQUEST_UNLOCK && resultCode == RESULT_OK) {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }
}
