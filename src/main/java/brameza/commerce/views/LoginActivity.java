/*
 * Lets the user pick a school and then closes with RESULT_OK for the caller. Tapping the read-only
 * school field opens SchoolListActivity. The picker's result stores the chosen name and id and
 * starts ProfileController.loadAll for that id, with a loading dialog shown. onResult closes the
 * dialog when the load reports what 6. The login button checks that a school was chosen and that a
 * school URL is configured, saves the id, and finishes. The activity is a ProfileController
 * listener from onCreate until onDestroy.
 */
package brameza.commerce.views;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import brameza.commerce.R;
import brameza.commerce.login.ProfileController;
import brameza.commerce.login.ResultCallback;
import brameza.commerce.api.ApiConfig;
import com.brameza.xuepay.vivowalletnfc.ui.view.LoadingDialog;
import brameza.commerce.utils.NetworkUtils;
import brameza.commerce.utils.PrefsUtils;
import brameza.commerce.utils.ToastUtils;
import brameza.commerce.views.select_school.SchoolListActivity;

@Deprecated
public class LoginActivity extends BaseActivity implements View.OnClickListener,
        ResultCallback {
    // 登录
    private Button loginButton;

    /**
     * Text that finishLogin shows when success is false; the posted Runnable reads it back from
     * this field.
     */
    private String message; // 显示的消息
    // 校园名和id
    private String schoolName;
    private EditText schoolInput;

    // 加载对话框
    private LoadingDialog loadingDialog;
    /**
     * Set only from the picker's "schoolId" extra. finishLogin calls equals on it, so it must be
     * set whenever schoolName is.
     */
    private String schoolId;
    private String statusText = "";
    /**
     * While true, onBackPressed does nothing; finishLogin resets it to false after handling the
     * result.
     */
    private boolean busy = false; // 防误操作标志

    private boolean loginSuccess = false; // 登录成功标志

    private int loadState = 0; // 加载等级

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //内容延伸到状态栏下
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // setStatusBarColor exists only from API 21. The alpha byte 00 makes the bar fully
        // transparent over the full-screen layout set above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.parseColor("#00FFFFFF"));
        }
        setContentView(R.layout.activity_login1);
        initViews();
        // Lets onResult receive ProfileController's load reports. The matching removeListener in
        // onDestroy keeps callbacks from reaching a destroyed activity.
        ProfileController.getInstance().addListener(LoginActivity.this);
    }

    private void initViews() {
        loadingDialog = new LoadingDialog(LoginActivity.this);

        // 初始化其他界面元素
        schoolInput = (EditText) this.findViewById(R.id.et_school);
        loginButton = (Button) this.findViewById(R.id.btn_login);

        // A null key listener stops keyboard input, so the field can only be filled through the
        // school picker that its click opens.
        schoolInput.setKeyListener(null);
        schoolInput.setOnClickListener(this);
        loginButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login: {
                loginButton.requestFocus();
                attemptLogin();
                break;
            }
            case R.id.et_school: {
                Intent schoolIntent = new Intent(LoginActivity.this,
                        SchoolListActivity.class);
                // onActivityResult accepts a result only when the request code is 100.
                startActivityForResult(schoolIntent, 100);
                break;
            }
            default:
                break;
        }
    }

    private void attemptLogin() {
        if (schoolName == null || schoolName.equals("")) {
            ToastUtils.show(this, "请选择学校");
            return;
        }
        if (ApiConfig.getSchoolUrl() == null || ApiConfig.getSchoolUrl().equals("")) {
            ToastUtils.show(this, R.string.err_wrong_config);
            return;
        }
        // The id is saved under "School_id" before finishing, so it persists after this screen
        // closes.
        PrefsUtils.putString("School_id", schoolId);
        // Both branches pass success true. Only the returned Intent differs, and finishLogin
        // decides that from schoolId again.
        if ("9999920".equals(schoolId)) {
            finishLogin(true, "");
        } else {
            finishLogin(true, "1");
        }
    }

    /**
     * 结束登录，成功时返回结果，失败时提示消息
     */
    private void finishLogin(boolean success, String errorMessage) {
        loginSuccess = success;
        message = errorMessage;
        // setResult, finish and the toast run on the UI thread, so finishLogin may be called from
        // any thread.
        runOnUiThread(new Runnable() {
            public void run() {
                if (loginSuccess) {
                    Intent data = null;
                    // Example: schoolId "9999920" gives setResult(RESULT_OK, null); any other id
                    // gives an Intent carrying "web" = true.
                    if (!schoolId.equals("9999920")) {
                        data = new Intent();
                        data.putExtra("web", true);
                    }
                    setResult(RESULT_OK, data);
                    LoginActivity.this.finish();
                } else {
                    ToastUtils.show(LoginActivity.this, message);
                }
                busy = false;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The network check runs before the request code is examined, so with no network even a
        // valid picker result is dropped and only a toast appears.
        if (!NetworkUtils.isNetworkAvailable(LoginActivity.this)) {
            ToastUtils.show(this, R.string.err_network_unaviliable);
            return;
        }

        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                if (null != data) {
                    // The dialog stays up until onResult reports what 6, the end of the load,
                    // whether it succeeded or failed.
                    loadingDialog.show();
                    schoolName = data.getStringExtra("schoolname");
                    if (schoolName != null) {
                        schoolInput.setText(schoolName);
                        PrefsUtils.putString("schoolName", schoolName);
                    }
                    schoolId = data.getStringExtra("schoolId");
                    // The load result arrives later through onResult, which dismisses the dialog
                    // shown above.
                    ProfileController.getInstance().loadAll(schoolId);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (!busy) {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy, so no load report arrives while the activity is torn
        // down.
        ProfileController.getInstance().removeListener(this);
        if (loadingDialog != null)
            loadingDialog.dismiss();
        super.onDestroy();
    }


    @Override
    public void onResult(int what, int errorType, Object errorInfo) {
        switch (what) {
            case 6:
                // 异步刷新完成
                loadingDialog.dismiss();
                // errorType 0 only rechecks the school URL; 1 shows the data-load error; any other
                // value is treated as a network error.
                if (errorType == 0) {
                    if (ApiConfig.getSchoolUrl() == null
                            || ApiConfig.getSchoolUrl().equals("")) {
                        ToastUtils.show(this, R.string.err_wrong_config);
                        break;
                    }

                } else if (errorType == 1) {
                    ToastUtils.show(this, R.string.err_load_data);
                } else {
                    ToastUtils.show(this, R.string.error_network);
                }
                break;
        }
    }
}
