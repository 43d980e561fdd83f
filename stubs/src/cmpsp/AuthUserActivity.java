package cmpsp;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Stand-in of the NFC-SIM pass "authenticate user" screen (cmpsp SDK, not present in this build):
 * it tells the user the service is not present and closes.
 */
public class AuthUserActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toast.makeText(this, "NFC-SIM 通行证服务不可用", Toast.LENGTH_SHORT).show();
        setResult(RESULT_CANCELED);
        finish();
    }
}
