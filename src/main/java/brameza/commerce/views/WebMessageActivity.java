/*
 * Shows a web page passed in the Intent, usually a pushed message, with signed query parameters
 * appended, and handles returns from a scanning activity. onCreate builds the URL from the "url"
 * and optional "token" extras and loads it. When a result arrives in onActivityResult, its extras
 * pick one of two paths: append the result to a page URL, or POST it to a school API endpoint. In
 * single-message mode, back needs a second press within two seconds, which opens MainActivity and
 * finishes this screen.
 */
package brameza.commerce.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import brameza.commerce.R;
import brameza.commerce.api.ApiConfig;
import brameza.commerce.application.XuePayApplication;
import brameza.commerce.component.TitleBar;
import brameza.commerce.login.UrlParams;
import brameza.commerce.login.UserController;
import brameza.commerce.utils.LanguageManager;
import brameza.commerce.utils.LogUtils2;
import brameza.commerce.utils.StringUtils;
import brameza.commerce.utils.ToastUtils;
import brameza.commerce.utils.WebUrlLoader;

public class WebMessageActivity extends BaseWebActivity {

	/**
	 * Reported to the base class through isKickedOff; it is set only when the "Logout" extra
	 * equals "Logout".
	 */
	private boolean logoutFlag = false;// 是否推出登录
	private boolean singleView = false;//是否单独消息
	private long lastBackTime;
	private TitleBar titleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils2.log("WebMessageActivity-onCreate!");

		// 退出登录flag
		String isLogout = getIntent().getStringExtra("Logout");
		if (!StringUtils.isEmpty(isLogout)) {
			if (isLogout.equals("Logout")) {
				logoutFlag = true;
			}
		}

		// The "url" extra is required: contains is called on it directly, so a missing extra
		// throws during creation.
		final String pageUrl = getIntent().getStringExtra("url");
		String token = getIntent().getStringExtra("token");
		Log.e("EGM", "WebMessageActivity-getExtra:pageUrl= " + pageUrl + "  hasToken=" + !TextUtils.isEmpty(token));

		if (getIntent().hasExtra("JPush_title")) {
			titleBar = (TitleBar) findViewById(R.id.titleBar);
			titleBar.setVisibility(View.GONE);
			titleBar.setTitle("\u6d88\u606f\u63a8\u9001");
			titleBar.setLeftBtnText("\u8fd4\u56de");
			titleBar.showLeftButton();
			titleBar.setButtonClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TitleBar.TitleBarButton button = (TitleBar.TitleBarButton) v.getTag();

					if (button == TitleBar.TitleBarButton.Left) {
						// After one history step back, an Office online preview URL triggers a
						// second step, skipping the viewer page along with its source.
						if (webView.canGoBack()) {
							webView.goBack();

							// Office 在线预览页再多退一步
							if (webView.getUrl().contains("officeapps.live.com")) {
								webView.goBack();

							}
						} else {
							finish();
						}
					}

				}
			});
		}

		String url = "";
		if (pageUrl.contains("?")) {
			url = pageUrl + "&";
		} else {
			url = pageUrl + "?";
		}
		if (getIntent().hasExtra("singleView")) {
			singleView = true;
		}

		// Without a token the default signed parameters are used; with one, buildSignedParams
		// signs the request with it.
		if (TextUtils.isEmpty(token)) {
			url = url + "&" + UrlParams.buildSignedDefaultParams();
		} else {
			url = url + "&" + UrlParams.buildSignedParams(token);
		}

		LogUtils2.log("WebMessageActivity-pageUrl= " + url);

		webView.removeJavascriptInterface("searchBoxJavaBridge_");
		webView.removeJavascriptInterface("accessibility");
		webView.removeJavascriptInterface("accessibilityTraversal");
		webView.getSettings().setSavePassword(false);

		WebUrlLoader.loadUrl(webView, url);

		XuePayApplication.setCurrentActivity(this);
	}

	@Override
	protected boolean isKickedOff() {
		return logoutFlag;
	}

	@Override
	public void onBackPressed() {
		if (!singleView) {
			super.onBackPressed();
		} else {
			// The exit needs two presses within 2000 ms: a press at t=10000 followed by one at
			// t=11500 exits. A second press at t=12500 only shows the tip and becomes the new
			// reference, because lastBackTime is updated on every press.
			if (lastBackTime + 2000 > System.currentTimeMillis()) {
				Intent intent = new Intent(this, MainActivity.class);
				intent.putExtra("finishWhenCreate", true);
				startActivity(intent);
				super.onBackPressed();
			} else {
				if (LanguageManager.getInstance().isChinese()) {
					ToastUtils.show(this, R.string.exit_tip);
				} else {
					ToastUtils.showText(this, "Press one more time to exit");
				}
			}

			lastBackTime = System.currentTimeMillis();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == Activity.RESULT_OK) {
			try {
				String result = data.getStringExtra("result");
				String URL = data.getStringExtra("URL");
				String bid = data.getStringExtra("BID");

				// Exactly one of BID or URL picks the path; if both or neither are present,
				// nothing happens. Any exception, including a null data Intent, is swallowed.
				if (bid != null && URL == null) {
					postBctqm(result, bid);
				} else if (URL != null && bid == null) {
					postAsyncUrl(result, URL);
				}

			} catch (Exception e) {

			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 把扫码结果拼到地址后加载
	 */
	private void postAsyncUrl(String result, String URL) throws UnsupportedEncodingException {

		String finalUrl;

		// The result is form-encoded, so for the path a?b=1 and result "1 2" the loaded URL is
		// a?b=1&result=1+2.
		finalUrl = URL + (URL.contains("?") ? "&" : "?") + "result=" + URLEncoder.encode(result, "UTF-8");

		WebUrlLoader.loadUrl(webView, finalUrl);
	}

	/**
	 * 条码缴费，把扫码结果提交到学校接口
	 */
	private void postBctqm(String result, String BID) {
		String url = ApiConfig.getSchoolApiUrl(64);

		String postJson = null;

		try {
			// The scan content is URL-encoded twice, e.g. "a b" becomes "a+b" and then "a%2Bb".
			// Account, sno, language and bid are sent as-is.
			postJson = "account=" + UserController.getInstance().getUserMe().getAccount() + "&sno="
					+ UserController.getInstance().getUserMe().getUserSno() + "&content="
					+ URLEncoder.encode(URLEncoder.encode(result, "UTF-8"), "utf-8") + "&language="
					+ LanguageManager.getInstance().getLanguage() + "&bid=" + BID;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// If encoding failed above, postJson is still null when it is posted.
		WebUrlLoader.postUrl(webView, url, postJson);
	}

}
