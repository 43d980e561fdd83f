package verify.brameza.com.authenmetric.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Stand-in of the face-liveness capture screen (authenmetric SDK, not present in this build). It
 * takes the extras ORDER, DEGREE, RETRY, JUMP, TIMEOUT, NAME, SNO, BASE_URL, DETACE_SDK_SWITCH, COLOR,
 * tells the user the liveness check is not present, and closes cancelled; nothing is uploaded.
 */
public class AuthActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toast.makeText(this, "人脸活体检测组件不可用", Toast.LENGTH_SHORT).show();
        setResult(RESULT_CANCELED);
        finish();
    }
}
