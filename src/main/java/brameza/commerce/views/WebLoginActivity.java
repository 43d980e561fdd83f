/*
 * Hosts the school login page in a WebView and, when the configured client code matches, checks
 * for a newer APK and walks the user through updating it. onCreate loads the signed login URL. In
 * the update branch, checkAppVersion fetches a VersionBean and checkVersion hands its version code
 * to ApkUpdater. ApkUpdater's listener then opens showUpdateDialog; accepting it opens
 * showUpdatePopup and starts the download. Later progress callbacks move the percentage label
 * using positions that the popup's layout listeners store in the shared bird and track-width
 * fields.
 */
package brameza.commerce.views;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Arrays;

import brameza.commerce.R;
import brameza.commerce.api.ApiConfig;
import brameza.commerce.application.XuePayApplication;
import brameza.commerce.component.LoadingDialog2;
import brameza.commerce.login.LoginController;
import brameza.commerce.login.ProfileController;
import brameza.commerce.login.ResultCallback;
import brameza.commerce.login.UrlParams;
import brameza.commerce.model.VersionBean;
import brameza.commerce.utils.ApkUpdater;
import brameza.commerce.utils.NetworkUtils;
import brameza.commerce.utils.StringUtils;
import brameza.commerce.utils.ToastUtils;
import brameza.commerce.utils.WebUrlLoader;

/**
 * 登陆webview
 *
 */

public class WebLoginActivity extends BaseWebActivity {

	private PopupWindow updatePopup;
	private Dialog updateDialog;
	private SeekBar progressBar; // 更新进度
	/**
	 * Positions of the percentage label, captured once by the layout listener in showUpdatePopup;
	 * until that listener runs they stay at their defaults, so onProgress measures from zero.
	 */
	protected int birdLeft, birdTop, birdBottom, birdWidth;
	private ImageButton closeButton;
	/**
	 * Usable pixel width of the SeekBar track, which onProgress scales by percent to slide the
	 * label along the bar.
	 */
	private int progressTrackWidth; // 进度条实际长度
	private TextView birdView;
	/**
	 * Fixed in onCreate and compared against another code to decide whether update checks run and
	 * whether back exits the app.
	 */
	private String appCode; // 学校客户端请求码

	private LoadingDialog2 kickedOffDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.e("EGM", "WebLoginActivity-OnCreate!");

		// The controller and the activity registry are set up before super.onCreate, so they are
		// ready for anything the base activity does during creation.
		LoginController.getInstance().enableAllTags();
		XuePayApplication.getInstance().addActivity(this);

		super.onCreate(savedInstanceState);

		appCode = "9910434";
		kickedOffDialog = new LoadingDialog2(this);

		// A "Logout" extra equal to "Logout" means the session was ended elsewhere, so the notice
		// is shown on top of the freshly loaded login page.
		String isLogout = getIntent().getStringExtra("Logout");
		if (!StringUtils.isEmpty(isLogout) && isLogout.equals("Logout")) {
			showKickedOffDialog();
		}

		loadingDialog.show();

		// Unregisters these named JavaScript bridges so pages loaded in this WebView cannot call
		// them; this happens before any URL is loaded.
		webView.removeJavascriptInterface("searchBoxJavaBridge_");
		webView.removeJavascriptInterface("accessibility");
		webView.removeJavascriptInterface("accessibilityTraversal");
		// Stops the WebView from offering to store form passwords typed on the login page.
		webView.getSettings().setSavePassword(false);
		WebUrlLoader.loadUrl(webView, ApiConfig.getSchoolUrl() + "/Phone/Login?" + UrlParams.buildSignedDefaultParams());

		if (appCode.equals("9910423")) {
			// 初始化检查更新
			ApkUpdater.init(this);
			checkAppVersion();
		}
	}

	/**
	 * 登录失败显示
	 */
	private void showKickedOffDialog() {
		// Configures a single-button notice: the positive button only closes the dialog, and
		// outside touches are ignored, so it can only be dismissed with that button.
		kickedOffDialog.setPositiveVisibility(View.VISIBLE);
		kickedOffDialog.setMessage("\u4f60\u7684\u8d26\u53f7\u5728\u522b\u7684\u8bbe\u5907\u767b\u5f55\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55");
		kickedOffDialog.setMessageColor(getResources().getColor(R.color.title_blue));
		kickedOffDialog.setNegativeVisibility(View.GONE);
		kickedOffDialog.setPositiveText("\u786e\u5b9a");

		kickedOffDialog.setPositiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				kickedOffDialog.dismiss();
			}
		});
		kickedOffDialog.setCanceledOnTouchOutside(false);
		kickedOffDialog.show();
	}

	@Override
	protected void onDestroy() {

		// Dismissing here keeps a still-showing dialog from outliving its window when the activity
		// is destroyed.
		if (kickedOffDialog != null) {
			kickedOffDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * 检查app是否需要更新apk
	 */
	private void checkAppVersion() {
		// Without a network the check stops with a toast and no callback is registered, so no
		// update dialog can appear this session.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			ToastUtils.show(this, R.string.err_network_unaviliable);
			return;
		}

		// Selects the version endpoint: checkAppVersion when the code is in
		// ApiConfig.allowedCodes, otherwise checkSchoolVersion. Both callbacks treat result 0 as
		// success carrying a VersionBean and anything else as an error message.
		if (Arrays.asList(ApiConfig.allowedCodes).contains("9910434")) {
			ProfileController.getInstance().checkAppVersion(new ResultCallback() {

				@Override
				public void onResult(int requestId, int result, Object obj) {
					if (result == 0) {
						final VersionBean version = (VersionBean) obj;
						checkVersion(version);

					} else {
						ToastUtils.showText(WebLoginActivity.this, obj.toString());
					}
				}
			});
		} else {
			ProfileController.getInstance().checkSchoolVersion(new ResultCallback() {

				@Override
				public void onResult(int requestId, int result, Object obj) {
					if (result == 0) {
						final VersionBean version = (VersionBean) obj;
						checkVersion(version);

					} else {
						ToastUtils.showText(WebLoginActivity.this, obj.toString());
					}

				}
			});
		}

	}

	private void checkVersion(final VersionBean version) {
		// ApkUpdater compares the server version code and reports back through this listener; the
		// listener's fields are shared with the dialog and popup built later.
		ApkUpdater.getInstance().checkUpdate(version.getVersionCode(), new ApkUpdater.UpdateListener() {

			@Override
			public void onUpdateAvailable() {
				if (version != null)
					showUpdateDialog(version);
			}

			@Override
			public void onDownloadComplete() {
				// 下载完成取消更新窗体
				if (updatePopup != null && updatePopup.isShowing()) {
					updatePopup.dismiss();
				}
			}

			@Override
			public void onProgress(int progress) {

				// The null checks skip progress that arrives before showUpdatePopup has created
				// the bar and label.
				if (progressBar != null && birdView != null) {
					progressBar.setProgress(progress);
					RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					// Multiplying before dividing keeps integer precision: with a 600 px track and
					// progress 50, the label moves 600*50/100 = 300 px right of birdLeft.
					params2.setMargins(birdLeft + progressTrackWidth * progress / 100, birdTop, 0, birdBottom);
					birdView.setText(progress + "%");
					birdView.setLayoutParams(params2);
				}

			}

			@Override
			public void onError(String msg) {
				// Errors are only reported while the progress popup is up; an error with no popup
				// showing is silent.
				if (updatePopup != null && updatePopup.isShowing()) {
					updatePopup.dismiss();
					ToastUtils.show(WebLoginActivity.this, R.string.err_network_unaviliable);
				}
			}
		});

	}

	/**
	 *
	 * 显示版本更新dialog
	 *
	 */
	@SuppressLint("ResourceAsColor")
	private void showUpdateDialog(final VersionBean version) {

		View view = View.inflate(this, R.layout.dialog_update, null);
		updateDialog = new Dialog(this, R.style.Theme_Light_Dialog);
		updateDialog.setCanceledOnTouchOutside(false);
		// Consumes the first BACK press (repeat count 0) so the dialog cannot be backed out of;
		// repeated key events fall through.
		updateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
					return true;
				} else {
					return false;
				}
			}
		});

		// The content view is sized to the full screen width and height read from the default
		// display.
		Display d = getWindowManager().getDefaultDisplay();// 获取屏幕宽、高
		int width = d.getWidth();
		int height = d.getHeight();
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);

		// 下载内容容器
		updateDialog.setContentView(view, params);
		LinearLayout llDes = (LinearLayout) view.findViewById(R.id.ll_update_des_container);

		Button btn_update_Ok = (Button) view.findViewById(R.id.btn_update_Ok);
		Button btn_update_Cancel = (Button) view.findViewById(R.id.btn_update_Cancel);
		Button btn_update_install = (Button) view.findViewById(R.id.btn_update_install);

		TextView tv_content = (TextView) view.findViewById(R.id.textView1);
		closeButton = (ImageButton) view.findViewById(R.id.img_close2);
		// Close, like Cancel below, does nothing for a forced update, so the user can only proceed
		// with Ok.
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (!version.isForce()) {
					if (updateDialog != null && updateDialog.isShowing()) {
						updateDialog.dismiss();
					}
				}
			}
		});

		// 添加更新信息描述
		llDes.setDividerPadding(5);
		// Splits a ';'-separated description into zero-based numbered lines, e.g. "a;b" gives
		// "0.a" and "1.b". When there are more than three parts, the break runs right after the
		// first part is added, so only that one line appears.
		if (version.getDescription().contains(";")) {
			String[] updateDes = version.getDescription().split(";");
			for (int i = 0; i < updateDes.length; i++) {
				TextView tv = new TextView(this);
				tv.setPadding(0, 0, 40, 0);
				tv.setText(i + "." + updateDes[i]);
				tv.setTextSize(16);
				llDes.addView(tv);
				if (updateDes.length > 3) {
					break;
				}
			}
		} else {
			TextView tv = new TextView(this);
			tv.setPadding(0, 0, 40, 0);
			tv.setText(version.getDescription());
			tv.setTextSize(16);
			llDes.addView(tv);
		}
		// 判断是否wifi
		if (!ApkUpdater.isWifiConnected(this)) {

			tv_content.setTextColor(ContextCompat.getColor(this, R.color.green_text));
			// Size is shown in whole megabytes: 5242880 bytes / 1024 / 1024 gives 5M. The message
			// differs for mobile data and Wi-Fi.
			tv_content.setText(
					"\u60a8\u73b0\u5728\u6b63\u5904\u4e8e\u79fb\u52a8\u6d41\u91cf\u73af\u5883\uff0c\u66f4\u65b0\u53ef\u80fd\u4f1a\u6d88\u8017" + (int) (version.getTotal_size() / 1024 / 1024) + "M\u6d41\u91cf");
		} else {
			tv_content.setText("\u60a8\u73b0\u5728\u6b63\u5904\u4e8ewifi\u73af\u5883\uff0c\u66f4\u65b0\u53ef\u80fd\u4f1a\u6d88\u8017" + (int) (version.getTotal_size() / 1024 / 1024) + "M\u6d41\u91cf");
		}
		tv_content.setTextColor(ContextCompat.getColor(this, R.color.update_gprs));

		// Ok and Cancel are shown and Install is hidden, so this dialog only offers starting or
		// declining the download.
		btn_update_Cancel.setVisibility(View.VISIBLE);
		btn_update_Ok.setVisibility(View.VISIBLE);
		btn_update_install.setVisibility(View.GONE);

		btn_update_Ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 显示更新提示窗口
				showUpdatePopup(version);
				if (updateDialog != null && updateDialog.isShowing()) {
					updateDialog.dismiss();
				}
				// 开始更新
				ApkUpdater.getInstance().download(version.getApkUrl());
			}
		});

		btn_update_Cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (updateDialog != null && updateDialog.isShowing()) {
					if (!version.isForce()) {
						updateDialog.dismiss();
					}
				}
			}
		});

		updateDialog.show();
	}

	/**
	 *
	 * 显示版本更新中界面
	 *
	 */
	private void showUpdatePopup(final VersionBean version) {

		View view = View.inflate(this, R.layout.activity_updatenotice, null);
		// A full-screen, non-focusable popup anchored on the activity's root content child; it
		// stays up until download completion, an error, or the close button.
		updatePopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
				false);
		updatePopup.showAtLocation(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0), Gravity.CENTER, 0,
				0);

		birdView = (TextView) view.findViewById(R.id.iv_bird);
		// Both layout listeners record measurements after the first layout pass and then remove
		// themselves, so later relayouts do not change the stored values.
		birdView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				birdWidth = birdView.getWidth();
				birdLeft = birdView.getLeft();
				birdTop = birdView.getTop();
				birdBottom = birdView.getBottom();
				birdView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

			}
		});

		progressBar = (SeekBar) view.findViewById(R.id.pgb_pro);
		progressBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Track width is the bar width minus its horizontal padding and a further 20 px.
				// For example, 640 - 16 - 16 - 20 = 588.
				progressTrackWidth = progressBar.getWidth() - progressBar.getPaddingLeft()
						- progressBar.getPaddingRight() - 20;

				progressBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});

		ImageButton iv = (ImageButton) view.findViewById(R.id.img_close3);
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (!version.isForce()) {
					// 取消更新
					if (updatePopup != null && updatePopup.isShowing()) {
						updatePopup.dismiss();
					}
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back does nothing here unless appCode matches, in which case the whole app is exited;
		// super is never called, so the login page cannot be backed out of.
		if (appCode.equals("9910423"))
			XuePayApplication.getInstance().exitApp(this);
	}
}
