/*
 * Builds the account settings screen. onCreate shows a loading dialog and calls initViews.
 * initViews wires the rows to onClick and the gesture and fingerprint switches to
 * onCheckedChanged, asks LoginController about the token, and loads the avatar from preferences or
 * from the server. Gesture changes are made in separate activities; onActivityResult then syncs
 * the switch, the "gesture_status" preference and the visibility of the modify and verify rows.
 * The update check runs checkForUpdate → handleVersion → showUpdateDialog → showUpdateNotice. The
 * update popup records view geometry that the ApkUpdater listener reads to move the percentage
 * label.
 */
package brameza.commerce.views;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v7.widget.SwitchCompat;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brameza.xuepay.db.DatabaseHelper;
import com.brameza.xuepay.ui.dialog.FingerprintDialogFragment;
import com.brameza.xuepay.util.DensityUtil;
import com.brameza.xuepay.util.fingerprint.FingerprintStore;

import java.util.Arrays;

import brameza.commerce.R;
import brameza.commerce.api.ApiConfig;
import brameza.commerce.application.AppLifecycleTracker;
import brameza.commerce.application.XuePayApplication;
import com.brameza.xuepay.vivowalletnfc.ui.view.LoadingDialog;
import brameza.commerce.component.TitleBar;
import brameza.commerce.domian.GestureStore;
import brameza.commerce.domian.LocalGestureStore;
import brameza.commerce.login.AccessControl;
import brameza.commerce.login.LoginController;
import brameza.commerce.login.ProfileController;
import brameza.commerce.login.ResultCallback;
import brameza.commerce.login.UserController;
import brameza.commerce.model.UserMe;
import brameza.commerce.model.VersionBean;
import brameza.commerce.utils.ApkUpdater;
import brameza.commerce.utils.LogUtils2;
import brameza.commerce.utils.NetworkUtils;
import brameza.commerce.utils.PrefsUtils;
import brameza.commerce.utils.StringUtils;
import brameza.commerce.utils.ToastUtils;
import brameza.commerce.utils.encrypt.CodecUtils;
import brameza.commerce.views.select_school.SchoolListActivity;

/**
 * 功能描述:设置页面
 * <p>
 * 在判断是否有登录的时候一定要根据判断Token是否有值
 */
public class SystemSettingActivity extends BaseDaggerActivity implements View.OnClickListener,
    CompoundButton.OnCheckedChangeListener, FingerprintDialogFragment.FingerprintCallback {

  /**
   * Bound by ButterKnife.bind in onCreate, so it is null until that call. Its click goes to
   * onViewClicked rather than to onClick.
   */
  @BindView(R.id.rl_callus) RelativeLayout rlCallus;
  /**
   * 标题栏
   */
  private TitleBar titleBar;
  /**
   * 关于我们
   */
  private RelativeLayout rlAboutUs;
  /**
   * 检查更新
   */
  private RelativeLayout rlCheckUpdate;
  /**
   * 切换用账户
   */
  private RelativeLayout rlChangeAccount;
  /**
   * 用户反馈及建议
   */
  private RelativeLayout rlFeedback;
  /**
   * 消息通知
   */
  private RelativeLayout rlMessage;
  /**
   * 应用推荐
   */
  private RelativeLayout rlApplication;
  /**
   * 修改手势密码
   */
  private RelativeLayout rlModifyGesture;
  /**
   * 验证原密码
   */
  private RelativeLayout rlVerifyPassword;
  /**
   * 退出登录
   */
  private Button btnLogout;
  /**
   * 收取消息通知
   */
  private CheckBox checkMessage;
  /**
   * 开启手势密码的开关
   */
  private SwitchCompat gestureSwitch;
  /**
   * 手势密码
   */
  private RelativeLayout rlGesture;
  /**
   * 手势密码相关代码
   */
  private GestureStore gestureHelper;
  /**
   * Pixel size derived from 20dp by DensityUtil when the activity is constructed.
   */
  private final int iconSizeMin = DensityUtil.dp2px(20f);
  private final int iconSizeAlt = iconSizeMin;
  private final int iconSizeMid = iconSizeMin;
  /**
   * 1.6 times the base size, rounded; for example, a 40px base gives Math.round(64.0f) = 64px.
   */
  private final int iconSizeMax = Math.round(iconSizeMid * 1.6f);



  /**
   * 头像
   */
  private ImageView ivHead;
  /**
   * 版本号
   */
  private TextView txtVersion;

  /**
   * Set in initViews and read there for the check-update row. It also decides in onBackPressed
   * whether the whole app exits or only this screen closes.
   */
  private String userAccount;
  /**
   * 菊花图
   */
  private LoadingDialog loadingDialog;
  private TextView tvChangeSchool;
  /**
   * Together with CreateGestureActivity.SCHOOL_ID, keys every gesture and fingerprint lookup in
   * this class. It must be loaded before updateSecurityViews runs.
   */
  private String userSno;

  SwitchCompat fingerprintSwitch;
  GestureStore accountStore;
  /**
   * Per-user fingerprint lock state, keyed by SCHOOL_ID and userSno. It is read in
   * updateSecurityViews and toggled in onFingerprintResult.
   */
  FingerprintStore lockManager;


  /**
   * 状态列表
   */
  private int[] CHECKED_STATE_SET = {android.R.attr.state_checked};
  private int[] EMPTY_STATE_SET = {};

  /**
   * Order matters here. The layout must be set before ButterKnife.bind and before initViews calls
   * findViewById. gestureHelper and loadingDialog must exist before initViews, because
   * updateSecurityViews and loadLoginStatus use them. The dialog shown here is cancelled by the
   * loadLoginStatus callback.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_system_setting);
    ButterKnife.bind(this);
    gestureHelper = new LocalGestureStore(this);
    loadingDialog = new LoadingDialog(this);
    loadingDialog.show();
    initViews();
  }

  private void initViews() {
    userAccount = ("");
    tvChangeSchool = (TextView) findViewById(R.id.changeSchool);
    tvChangeSchool.setVisibility(View.GONE);
    // Needed before updateSecurityViews at the end of initViews, which queries the stores with
    // this value.
    userSno = UserMe.load().getUserSno();

    fingerprintSwitch = (SwitchCompat) findViewById(R.id.lock_settings_fingerprint_switch);
    // 设置标题
    titleBar = (TitleBar) findViewById(R.id.titleBar);
    titleBar.setTitle(R.string.account_setting);
    titleBar.setLeftBtnVisible(true);
    titleBar.setLeftBtnImg(R.drawable.svg_back);
    // TitleBar tags each button with its TitleBarButton kind. Only the left (back) button is acted
    // on, and it just closes the screen.
    titleBar.setButtonClickListener(v -> {
      if ((TitleBar.TitleBarButton) v.getTag() == TitleBar.TitleBarButton.Left) {
        finish();
      }
    });

    //rlGesture Item
        rlGesture = (RelativeLayout) findViewById(R.id.rl_gesture);
    // 关于我们
    rlAboutUs = (RelativeLayout) findViewById(R.id.rl_aboutus);
    rlAboutUs.setOnClickListener(this);
    if ("".equals(UserMe.load().getUserName())) {
      rlCallus.setVisibility(View.VISIBLE);
    }
    // 切换用账户
    rlChangeAccount = (RelativeLayout) findViewById(R.id.rl_repaleaccount);
    // 检查更新
    rlCheckUpdate = (RelativeLayout) findViewById(R.id.rl_checkupdata);
    // 点击的时候触发的事件
    rlCheckUpdate.setOnClickListener(this);
    // 如果userAccount为空就显示检查更新，否则就不显示
    if ("".equals(userAccount)) {
      rlCheckUpdate.setVisibility(View.VISIBLE);
    } else {
      rlCheckUpdate.setVisibility(View.GONE);
    }
    rlChangeAccount.setOnClickListener(this);

    // 用户反馈
    rlFeedback = (RelativeLayout) findViewById(R.id.rl_feedback);
    rlFeedback.setOnClickListener(this);
    // 消息通知
    rlMessage = (RelativeLayout) findViewById(R.id.rl_Message);
    rlMessage.setOnClickListener(this);
    // 应用推荐
    rlApplication = (RelativeLayout) findViewById(R.id.rl_application);
    rlApplication.setOnClickListener(this);

    btnLogout = (Button) findViewById(R.id.btn_logout);
    gestureSwitch = (SwitchCompat) findViewById(R.id.sc_gesture);
    // 设置点击事件
    gestureSwitch.setOnCheckedChangeListener(this);
    // 修改密码
    rlModifyGesture = (RelativeLayout) findViewById(R.id.rl_modify_gesture);
    rlModifyGesture.setOnClickListener(this);
    // 验证原密码
    rlVerifyPassword = (RelativeLayout) findViewById(R.id.rl_verify_password);
    rlVerifyPassword.setOnClickListener(this);

    tvChangeSchool.setOnClickListener(this);
    // 查询登录状态，结果不为0时隐藏修改手势和验证密码的入口
    loadLoginStatus();
    btnLogout.setOnClickListener(this);
    checkMessage = (CheckBox) findViewById(R.id.checkout_message);
    ivHead = (ImageView) findViewById(R.id.iv_head);
    LogUtils2.log("SystemSettingActivity-initView()");
    // 如果从本地存储的图片的地址中没有取到数据是返回""的
    String avaUrl = PrefsUtils.getString("");
    LogUtils2.log("SystemSettingActivity-initView:avaUrl= " + avaUrl);
    // 判断avaUrl不等于空，给头像赋值
    if (!StringUtils.isEmpty(avaUrl)) {
      LogUtils2.log("SystemSettingActivity-initView:avaUrl不为空，直接显示！");
      ivHead.setImageBitmap(decodeBitmap((CodecUtils.decode(avaUrl))));
          // 否则就重新给头像赋值
    } else {
      LogUtils2.log("SystemSettingActivity-initView:avaUrl为空，需要重新下载！");
      UserMe me = UserMe.load();
      LogUtils2.log("SystemSettingActivity-initView:userMe= " + me);
      if (me != null) {
        LogUtils2.log(
            "SystemSettingActivity-initView:userMe!= null, will invoke [UserController.getInst().getUserPhoto()]");

        // The default user_img drawable is set right after this request is issued; when the
        // callback fires, the fetched photo replaces it.
        UserController.getInstance().getUserPhoto(me.getUserSno(), new ResultCallback() {
          @Override public void onResult(int requestId, int result, Object obj) {
            LogUtils2.log("SystemSettingActivity-initView:getUserPhoto:onGeneralCallback:"
                + String.format("result=%d, obj=%s", result, obj.toString()));
            // obj is cast to String and decoded the same way as the stored preference value before
            // becoming a bitmap.
            ivHead.setImageBitmap(decodeBitmap(CodecUtils.decode((String) obj)));
          }
        });
      }
      ivHead.setImageDrawable(getResources().getDrawable(R.drawable.user_img));
    }
    txtVersion = (TextView) findViewById(R.id.txtVersion);
    txtVersion.setText(String.format("", "1.3.1"));

    // Attached before updateSecurityViews sets the initial checked state, which is filtered out by
    // the isPressed guard.
    fingerprintSwitch.setOnCheckedChangeListener(this);
    updateSecurityViews();
  }


  /**
   * 开关的点击事件，
   *
   * @param buttonView 开关按钮
   * @param isChecked 是否选中
   */
  @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // Only changes made by a user touch get through. setChecked calls from updateSecurityViews,
    // onFingerprintResult and onActivityResult return here without side effects.
    if (!buttonView.isPressed()) {
      return;
    }
    switch (buttonView.getId()) {
        case R.id.lock_settings_fingerprint_switch:
            // The outcome comes back through onFingerprintResult, the FingerprintCallback this
            // activity implements.
            FingerprintDialogFragment fingerprintDialog = new FingerprintDialogFragment();
            fingerprintDialog.show(getSupportFragmentManager(), "FRAGMENT_FINGERPRINT");
      break;
        case R.id.sc_gesture:
            // Turning the switch on opens gesture creation (type 0, request 100). Turning it off
            // opens gesture verification (type 3, request 103). Both results are handled in
            // onActivityResult.
            if (isChecked) {
                Intent createIntent = new Intent(this, CreateGestureActivity.class);
                createIntent.putExtra("gesture_type", 0);
                startActivityForResult(createIntent, 100);
            } else {
                Intent closeIntent = new Intent(this, GestureLoginActivity.class);
                closeIntent.putExtra("gesture_type", 3);
                startActivityForResult(closeIntent, 103);
            }
            break;
    }
  }



  /**
   * The new enabled state equals the current state XOR changed. For example, enabled with
   * changed=true ends disabled with the switch off, while disabled with changed=false stays
   * disabled. The switch and the store are always set together.
   */
  @Override public void onFingerprintResult(boolean changed) {
    if (lockManager.isEnabled(CreateGestureActivity.SCHOOL_ID, userSno)) {
      if (changed) {
        fingerprintSwitch.setChecked(false);
        lockManager.disable(CreateGestureActivity.SCHOOL_ID, userSno);
      } else {
        fingerprintSwitch.setChecked(true);
        lockManager.enable(CreateGestureActivity.SCHOOL_ID, userSno);
      }
    } else {
      if (changed) {
        fingerprintSwitch.setChecked(true);
        lockManager.enable(CreateGestureActivity.SCHOOL_ID, userSno);
      } else {
        fingerprintSwitch.setChecked(false);
        lockManager.disable(CreateGestureActivity.SCHOOL_ID, userSno);
      }
    }
  }


  /**
   * 更新指纹登陆等相关UI
   * 首先需要判断设备是否支持指纹识别功能，然后判断是否录入
   * 如果判断为是，则Show（显示）指纹Item
   * 否则就不显示该Item
   */
  private void updateSecurityViews() {
    // A token of "0" is treated as logged out. The fingerprint switch is shown only for a
    // logged-in user on a device with a sensor and at least one enrolled fingerprint. The gesture
    // row is shown for any logged-in user.
    FingerprintManagerCompat fmc = FingerprintManagerCompat.from(this);

    if (!UserMe.load().getToken().equals("0") && fmc.isHardwareDetected()
        && fmc.hasEnrolledFingerprints()) {
      fingerprintSwitch.setVisibility(View.VISIBLE);
    } else {
      fingerprintSwitch.setVisibility(View.GONE);
    }
    //手势的显示与隐藏
    if (!UserMe.load().getToken().equals("0")) {
      rlGesture.setVisibility(View.VISIBLE);
    } else {
      rlGesture.setVisibility(View.GONE);
    }

    //checked for Gesture
    if (!UserMe.load().getToken().equals("0") && gestureHelper.isGestureEnabled(CreateGestureActivity.SCHOOL_ID, userSno)) {
        //已登录并且开启了手势才显示 “修改手势密码”以及“验证密码”
      rlModifyGesture.setVisibility(View.VISIBLE);
      rlVerifyPassword.setVisibility(View.VISIBLE);
      gestureSwitch.setChecked(true);
    } else {
      gestureSwitch.setChecked(false);
    }

    //checked for Fingerprint
    if (!UserMe.load().getToken().equals("0")
        && lockManager.isEnabled(CreateGestureActivity.SCHOOL_ID, userSno)) {
      // Even when the store says fingerprint is enabled, the switch is shown off if the sensor or
      // the enrolled fingerprints are gone.
      if (fmc.isHardwareDetected() && fmc.hasEnrolledFingerprints()) {
        fingerprintSwitch.setChecked(true);
      } else {
        fingerprintSwitch.setChecked(false);
      }
    } else {
      fingerprintSwitch.setChecked(false);
    }
  }

  /**
   * bitmapBuffer must be non-null, since its length is read. BitmapFactory returns null for bytes
   * it cannot decode, and setImageBitmap(null) clears the image.
   */
  private Bitmap decodeBitmap(byte[] bitmapBuffer) {
    return BitmapFactory.decodeByteArray(bitmapBuffer, 0, bitmapBuffer.length);
  }

  /**
   * The callback ends the loading dialog opened in onCreate. Result 0 leaves the gesture rows
   * alone. Result 2 hides the modify and verify rows. Any other result hides them too and shows
   * the system_login toast.
   */
  private void loadLoginStatus() {
    LoginController.getInstance().checkToken(new ResultCallback() {
      @Override public void onResult(int requestId, int result, Object obj) {
        loadingDialog.cancel();
        if (result == 0) {
          btnLogout.setText("");
        } else if (result == 2) {
          btnLogout.setText("");
          rlModifyGesture.setVisibility(View.GONE);
          rlVerifyPassword.setVisibility(View.GONE);
        } else {
          btnLogout.setText("");
          rlModifyGesture.setVisibility(View.GONE);
          rlVerifyPassword.setVisibility(View.GONE);
          ToastUtils.show(SystemSettingActivity.this, R.string.system_login);
        }
      }
    });

  }

  /**
   * Dispatches on view id for every row registered with setOnClickListener(this) in initViews.
   */
  @Override public void onClick(View v) {
    switch (v.getId()) {
      // 关于
            case R.id.rl_aboutus:
                this.startActivity(new Intent(this, SettingAboutActivity.class));
      break;

      // 检查更新
            case R.id.rl_checkupdata:
                // The dialog is dismissed in the version callbacks of checkForUpdate.
                // ApkUpdater.init comes first because handleVersion later uses
                // ApkUpdater.getInstance.
                loadingDialog.show();
                ApkUpdater.init(this);
                checkForUpdate();
      break;
      // 用户反馈
            case R.id.rl_feedback:
                if (NetworkUtils.isNetworkAvailable(this)) {
                    Intent intent = new Intent(this, WebMessageActivity.class);
                    intent.putExtra("url", AccessControl.getFeedbackUrl());
                    startActivity(intent);
        } else {
                    ToastUtils.show(this, R.string.err_network_unaviliable);
        }
        break;
      // 应用推荐
            case R.id.rl_application:
                // A null URL becomes an empty string so the SMS body extra is always a String.
                String url = AccessControl.getRecommendUrl();
                if (url == null) {
                    url = "";
        }
                sendSms("", url);
        break;
      // 切换账号
            case R.id.rl_repaleaccount:
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    ToastUtils.show(this, R.string.err_network_unaviliable);
                    break;
        }
                Intent intent = new Intent(this, WebMessageActivity.class);
                intent.putExtra("url", AccessControl.getChangeAccountUrl());
                // Request 1000 pairs with the onActivityResult branch that calls enableAllTags and
                // finishes.
                startActivityForResult(intent, 1000);
                finish();
        break;
      // 修改手势密码
            case R.id.rl_modify_gesture:
                // 跳转，并设置是输入老密码
                Intent intent2 = new Intent(this, GestureLoginActivity.class);
                // Type 2 asks for the old gesture before it is changed. Request 102 syncs the
                // switch with "gesture_status" when it returns.
                intent2.putExtra("gesture_type", 2);
                startActivityForResult(intent2, 102);
        break;

      // 验证登录密码
            case R.id.rl_verify_password:
                // 验证密码
                Intent intent3 = new Intent(this, CreateGestureActivity.class);
                // Started without a result, so nothing on this screen changes when it returns.
                intent3.putExtra("gesture_type", 3);
                startActivity(intent3);
        break;

      // 退出登录
      case R.id.btn_logout:
        if (!NetworkUtils.isNetworkAvailable(this)) {
          ToastUtils.show(this, R.string.err_network_unaviliable);
          break;
        }
                // A token of "0" means nobody is logged in, so the login page opens instead of the
                // logout flow.
                if (UserMe.load().getToken().equals("0")) {
                    startActivity(WebLoginActivity.class);
                    finish();
                    break;
        }
                // Read before clearLocalData runs, so the logout page receives the token held
                // before local data is wiped.
                String token = UserMe.load().getToken();
                clearLocalData();
        // Earlier activities are finished before the logout page starts, leaving it and this
        // closing screen as the only ones.
        AppLifecycleTracker.finishAllActivities();
                Intent intent4 = new Intent(this, WebMessageActivity.class);
                intent4.putExtra("url", AccessControl.getLogoutUrl());
                intent4.putExtra("token", token);
                startActivity(intent4);
                finish();
        break;
            case R.id.changeSchool:
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    ToastUtils.show(this, R.string.err_network_unaviliable);
                    return;
        }

        // Logs out and closes every tracked activity before the preferences are reset.
        LoginController.getInstance().logout();
        // 清除用户打开过的activity
        AppLifecycleTracker.finishAllActivities();
        //set用户退出后，把手势登录的标志为设置为false；表示当前用户未开启手势功能
                PrefsUtils.putBoolean("gesture_status", false);
        // 清空所有Prefs数据
                PrefsUtils.clear();
        // 设置为不是首次打开app
                PrefsUtils.putInt("Guidance_v0.1", 1);
        // 从新回到选择校园界面
                Intent intent5 = new Intent(this, SchoolListActivity.class);
                // The change_school flag tells SchoolListActivity it was opened from settings.
                intent5.putExtra("change_school", true);
                startActivity(intent5);
                finish();
        break;
    }

  }

  /**
   * Static so other screens can call it. It logs out through LoginController and deletes every row
   * of t_person through a writable database opened on the application context.
   */
  public static void clearLocalData() {
    LoginController.getInstance().logout();
    DatabaseHelper db =
        new DatabaseHelper(XuePayApplication.getInstance());
    SQLiteDatabase dbWriter = db.getWritableDatabase();
    dbWriter.execSQL("delete from t_person");
  }


  /**
   * ACTION_SENDTO with an smsto: URI opens a messaging app addressed to smsTarget, with smsBody
   * prefilled through the sms_body extra.
   */
  private void sendSms(String smsTarget, String smsBody) {
    Intent data = new Intent(Intent.ACTION_SENDTO);
    data.setData(Uri.parse("smsto:" + smsTarget));
    data.putExtra("sms_body", smsBody);
    startActivity(data);
  }

  /**
   * Each request code is tested by a separate if, not an else-if chain, and super.onActivityResult
   * is called at the end in every case.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == 1000 && resultCode == RESULT_OK) {
      LoginController.getInstance().enableAllTags();
      finish();
    }
    // Gesture creation result. RESULT_OK stores the enabled flag, turns the switch on and shows
    // the modify and verify rows. A cancel shows a toast and turns the switch off, as does any
    // other code.
    if (requestCode == 100) {
      switch (resultCode) {
                case RESULT_OK:
                    // 设置完手势密码的时候要保存一下本地的开关是开启状态
                    PrefsUtils.putBoolean("gesture_status", true);
          gestureSwitch.setChecked(true);
          //此处保存手势登录标志，表示当前用户开启了手势功能
                    PrefsUtils.putBoolean("gesture_status", true);
                    rlModifyGesture.setVisibility(View.VISIBLE);
                    rlVerifyPassword.setVisibility(View.VISIBLE);
          break;
                case RESULT_CANCELED:
                    Toast.makeText(this, R.string.create_gesture_cancel, Toast.LENGTH_SHORT).show();
          gestureSwitch.setChecked(false);
          break;
        default:
          gestureSwitch.setChecked(false);
          break;
      }
    }
    // 取消了修改手势密码，返回选中状态
        if (requestCode == 101) {
            if (resultCode != RESULT_OK) {
                gestureSwitch.setChecked(true);
            } else {
                // 关闭手势密码，保存本地的开关为关闭状态
                PrefsUtils.putBoolean("gesture_status", false);
                gestureSwitch.setChecked(false);
                rlModifyGesture.setVisibility(View.GONE);
                rlVerifyPassword.setVisibility(View.GONE);
      }
    }
        if (requestCode == 102) {
            // After a modify attempt, the switch follows the stored flag whatever the result code,
            // so a failed change keeps the previous state.
            if (PrefsUtils.getBoolean("gesture_status")) {
                // 如果本地存的手势状态为true 则，开关在重置手势密码后一直是开
                gestureSwitch.setChecked(true);
      } else {
          gestureSwitch.setChecked(false);
      }
    }
    // Result of verification before disabling. Anything but OK means the old gesture was not
    // confirmed, so the switch goes back on. OK clears the flag and deletes the stored gesture for
    // this SCHOOL_ID and userSno; the switch stays off from the user's toggle.
    if (requestCode == 103) {
      if (resultCode != RESULT_OK) {
        // 原密码错误，开关为开启状态
        gestureSwitch.setChecked(true);
      } else {
        PrefsUtils.putBoolean("gesture_status", false);
        gestureHelper.clearGesture(CreateGestureActivity.SCHOOL_ID, userSno);
        rlModifyGesture.setVisibility(View.GONE);
        rlVerifyPassword.setVisibility(View.GONE);
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }


  /**
   * ButterKnife routes rl_callus clicks here through the binding made in onCreate.
   */
  @OnClick(R.id.rl_callus) public void onViewClicked() {
    startActivity(new Intent(this, CallUsActivity.class));
  }

  /**
   * Requires a network connection. Membership in ApiConfig.allowedCodes picks between the
   * app-level and the school-level version check. Both callbacks dismiss the loading dialog, pass
   * a VersionBean to handleVersion on result 0, and otherwise show obj's text in a toast.
   */
  private void checkForUpdate() {
    if (!NetworkUtils.isNetworkAvailable(this)) {
      ToastUtils.show(this, R.string.err_network_unaviliable);
      return;
    }
        if (Arrays.asList(ApiConfig.allowedCodes)
            .contains("")) {
      ProfileController.getInstance().checkAppVersion(new ResultCallback() {
        @Override public void onResult(int requestId, int result, Object obj) {
          loadingDialog.dismiss();
          if (result == 0) {
            VersionBean version = (VersionBean) obj;
            handleVersion(version);
          } else {
            ToastUtils.show(SystemSettingActivity.this, obj.toString());
          }
        }
      });
    } else {
      ProfileController.getInstance().checkSchoolVersion(new ResultCallback() {
        @Override public void onResult(int requestId, int result, Object obj) {
          loadingDialog.dismiss();
          if (result == 0) {
            VersionBean version = (VersionBean) obj;
            handleVersion(version);
          } else {
            ToastUtils.show(SystemSettingActivity.this, obj.toString());
          }
        }
      });
    }
  }

  private void handleVersion(final VersionBean versionBean) {

    // ApkUpdater compares the server versionCode and drives the listener below. Its callbacks only
    // touch the dialog and popup fields that showUpdateDialog and showUpdateNotice fill in.
    ApkUpdater.getInstance().checkUpdate(versionBean.getVersionCode(),
        new ApkUpdater.UpdateListener() {
          @Override public void onUpdateAvailable() {
            if (versionBean != null) {
              showUpdateDialog(versionBean);
            }
          }

          @Override public void onDownloadComplete() {
            if (updateNoticePopup != null && updateNoticePopup.isShowing()) {
              updateNoticePopup.dismiss();
            }
          }


          // The null checks skip updates that arrive before showUpdateNotice has created the popup
          // views.
          @Override public void onProgress(int progress) {
            if (updateProgressBar != null && updateProgressText != null) {
              updateProgressBar.setProgress(progress);
              RelativeLayout.LayoutParams layoutParams =
                  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                      RelativeLayout.LayoutParams.WRAP_CONTENT);
              // The label's x offset is progressLeft plus progress percent of the bar's track
              // width. For example, progressLeft 30, progressBarWidth 500 and progress 40 give 30
              // + 500*40/100 = 230px. Multiplying before dividing keeps the integer result exact.
              layoutParams.setMargins(progressLeft + progressBarWidth * progress / 100,
                  progressTop, 0, progressBottom);
              updateProgressText.setText(progress + "%");
              updateProgressText.setLayoutParams(layoutParams);
            }
          }

                    @Override
                    public void onError(String errorMsg) {
                        // The error toast appears only while the progress popup is showing;
                        // otherwise the error is ignored here.
                        if (updateNoticePopup != null && updateNoticePopup.isShowing()) {
                            updateNoticePopup.dismiss();
                            ToastUtils.show(SystemSettingActivity.this,
                                    R.string.err_network_unaviliable);
                        }
                    }

                });
  }

  /**
   * Shows a full-screen, non-focusable progress popup anchored on the first child of the content
   * root. The geometry fields used by onProgress are captured here.
   */
  private void showUpdateNotice(VersionBean bean) {

    View contentView = View.inflate(this, R.layout.activity_updatenotice, null);
    updateNoticePopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT, false);
    updateNoticePopup.showAtLocation(
        ((ViewGroup) (findViewById(android.R.id.content))).getChildAt(0), Gravity.CENTER, 0, 0);
    updateProgressText = (TextView) contentView.findViewById(R.id.iv_bird);
    updateProgressText.getViewTreeObserver()
        .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

          // Runs once after the first layout and then removes itself. Otherwise the label's own
          // setLayoutParams moves in onProgress would trigger new layouts that overwrite
          // progressLeft with the moved position.
          @Override public void onGlobalLayout() {
            progressWidth = updateProgressText.getWidth();
            progressLeft = updateProgressText.getLeft();
            progressTop = updateProgressText.getTop();
            progressBottom = updateProgressText.getBottom();

            updateProgressText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
          }
        });
    updateProgressBar = (SeekBar) contentView.findViewById(R.id.pgb_pro);
    updateProgressBar.getViewTreeObserver()
        .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

          @Override public void onGlobalLayout() {
            // Usable track width: view width minus both paddings minus a further 20px. For
            // example, 600 - 16 - 16 - 20 = 548.
            progressBarWidth = updateProgressBar.getWidth() - updateProgressBar.getPaddingLeft()
                - updateProgressBar.getPaddingRight() - 20;
            updateProgressBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
          }
        });

    // 关闭窗口
    ImageButton btn_pop_close = (ImageButton) contentView.findViewById(R.id.img_close3);
    btn_pop_close.setOnClickListener(new View.OnClickListener() {

      @Override public void onClick(View v) {
        // A forced update cannot be closed here; the popup stays until the download completes or
        // fails.
        if (!bean.isForce()) {
          if (updateNoticePopup != null && updateNoticePopup.isShowing()) {
            updateNoticePopup.dismiss();// 关闭
          }
        }
      }
    });
  }

  /**
   * Outside touches are ignored, and the first back-key event is consumed. The dialog therefore
   * closes only through the OK button, or through close and cancel when the update is not forced.
   */
  @SuppressLint("ResourceAsColor") private void showUpdateDialog(final VersionBean bean) {
    View v = View.inflate(this, R.layout.dialog_update, null);
    updateDialog = new Dialog(this, R.style.Theme_Light_Dialog);
    updateDialog.setCanceledOnTouchOutside(false);
    updateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
      @Override public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
          return true;
        }
        return false;
      }
    });

    // The dialog content is sized to the full display width and height.
    Display mDisplay = getWindowManager().getDefaultDisplay();
    int width = mDisplay.getWidth();
    int height = mDisplay.getHeight();
    android.view.ViewGroup.LayoutParams params =
        new android.view.ViewGroup.LayoutParams(width, height);
    updateDialog.setContentView(v, params);

    LinearLayout ll_container = (LinearLayout) v.findViewById(R.id.ll_update_des_container);
    Button btn_update_Ok = (Button) v.findViewById(R.id.btn_update_Ok);
    Button btn_update_Cancel = (Button) v.findViewById(R.id.btn_update_Cancel);
    Button btn_update_Install = (Button) v.findViewById(R.id.btn_update_install);
    TextView textView1 = (TextView) v.findViewById(R.id.textView1);
    closeUpdateDialogButton = (ImageButton) v.findViewById(R.id.img_close2);
    closeUpdateDialogButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (!bean.isForce()) {
          if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();// 关闭
          }
        }
      }
    });

    ll_container.setDividerPadding(5);
    // Each ';'-separated part becomes its own line, numbered from 0; for example, "a;b" yields
    // "0.a" and "1.b".
    if (bean.getDescription().contains(";")) {
      String[] sDes = bean.getDescription().split(";");
      for (int i = 0; i < sDes.length; i++) {
        TextView txt = new TextView(this);
        txt.setPadding(0, 0, 40, 0);
        txt.setText(i + "." + sDes[i]);
        txt.setTextSize(16);
        ll_container.addView(txt);
        if (sDes.length > 3) {
          break;
        }
      }
    } else {
      TextView txt = new TextView(this);
      txt.setPadding(0, 0, 40, 0);
      txt.setText(bean.getDescription());
      txt.setTextSize(16);
      ll_container.addView(txt);
    }
    // Size in whole megabytes by integer division; for example, 5,500,000 bytes / 1024 / 1024
    // gives 5.
    if (!ApkUpdater.isWifiConnected(this)) {
      textView1.setTextColor(ContextCompat.getColor(this, R.color.green_text));
      textView1.setText("您现在正处于移动流量环境，更新可能会消耗"
          + ((int) (bean.getTotal_size() / 1024 / 1024)) + "");
    } else {
      textView1.setText("您现在正处于wifi环境，更新可能会消耗"
          + ((int) (bean.getTotal_size() / 1024 / 1024)) + "");
    }
    textView1.setTextColor(ContextCompat.getColor(this, R.color.update_gprs));
    btn_update_Cancel.setVisibility(View.VISIBLE);
    btn_update_Ok.setVisibility(View.VISIBLE);
    btn_update_Install.setVisibility(View.GONE);
    btn_update_Ok.setOnClickListener(new View.OnClickListener() {

      @Override public void onClick(View v) {
        // The progress popup is created before the download starts, so onProgress finds the bar
        // and label already in place.
        showUpdateNotice(bean);
        if (updateDialog != null && updateDialog.isShowing()) {
          updateDialog.dismiss();
        }
        ApkUpdater.getInstance().download(bean.getApkUrl());
      }
    });
    btn_update_Cancel.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Cancel is ignored for forced updates.
        if (updateDialog != null && updateDialog.isShowing() && !bean.isForce()) {
          updateDialog.dismiss();
        }
      }
    });
    updateDialog.show();
  }


  /**
   * Shared between the update dialog, the progress popup and the ApkUpdater listener. These stay
   * null until showUpdateDialog and showUpdateNotice assign them.
   */
  private PopupWindow updateNoticePopup;
  private ImageButton closeUpdateDialogButton;
  private Dialog updateDialog;
  private int progressBarWidth;
  private SeekBar updateProgressBar;
  /**
   * Label geometry recorded once by showUpdateNotice's layout listener and used as the base
   * position in onProgress.
   */
  protected int progressLeft, progressTop, progressBottom, progressWidth;
  private TextView updateProgressText;

  @Override
  public void onBackPressed() {
        // When userAccount equals the empty string, back exits the whole app through
        // XuePayApplication; otherwise only this screen closes.
        if (userAccount.equals("")) {
            XuePayApplication.getInstance().exitApp(this);
        } else {
            finish();
        }
    }
}
