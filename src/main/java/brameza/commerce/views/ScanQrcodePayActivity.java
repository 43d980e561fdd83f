/*
 * Shows a payment code as both a QR code and a barcode for a chosen pay account, and waits on a
 * WebSocket for the scan result. onCreate reads the pay type, coupon id and content from the
 * intent and opens the socket. initViews, or initYnysxyViews for the school layout, then fills
 * codeList either from the PayCodeManager cache or through loadAccounts and loadPayCode. Async
 * results are turned into message codes on the handler returned by currentHandler(). Message 0
 * shows the code at codeIndex, sends it over the socket and schedules itself again after
 * refreshIntervalMs. A text frame on the socket opens a result screen and finishes the activity.
 */
package brameza.commerce.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.JsonObject;

import de.tavendo.autobahn.WebSocketConnection;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.ConnectionSpec;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.TlsVersion;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brameza.commerce.R;
import brameza.commerce.api.ApiConfig;
import brameza.commerce.application.AppLifecycleTracker;
import brameza.commerce.application.XuePayApplication;
import com.brameza.xuepay.vivowalletnfc.ui.view.LoadingDialog;
import brameza.commerce.component.PayAccountDialog;
import brameza.commerce.component.PayAccountItem;
import brameza.commerce.login.AccessControl;
import brameza.commerce.login.PayCodeManager;
import brameza.commerce.login.ProfileController;
import brameza.commerce.login.ResultCallback;
import brameza.commerce.login.UserController;
import brameza.commerce.model.AuthModel;
import brameza.commerce.model.PayListModel;
import brameza.commerce.model.SchoolProfileModel;
import brameza.commerce.model.UserMe;
import brameza.commerce.model.ViewConfig;
import brameza.commerce.network.NetworkClient;
import brameza.commerce.utils.BarcodeUtils;
import brameza.commerce.utils.LanguageManager;
import brameza.commerce.utils.NetworkUtils;
import brameza.commerce.utils.PrefsUtils;
import brameza.commerce.utils.RefreshableView;
import brameza.commerce.utils.StatusBarUtils;
import brameza.commerce.utils.StringUtils;
import brameza.commerce.utils.ToastUtils;
import brameza.commerce.utils.encrypt.CodecUtils;
import brameza.commerce.views.widget.pulltorefresh.PullEndListener;
import brameza.commerce.views.widget.pulltorefresh.SwipeRefreshHeaderLayout;
import brameza.commerce.views.widget.pulltorefresh.SwipeToLoadLayout;

/**
 * Acts as its own click listener for the code images. It also serves as the refresh listener for
 * two pull widgets: RefreshableView calls onRefresh and SwipeToLoadLayout calls onPullEnd, and
 * both lead to a new code fetch.
 */
public class ScanQrcodePayActivity extends BaseActivity implements OnClickListener, RefreshableView.RefreshListener, PullEndListener {
	private ImageView barcodeImage; //条形码图片
	private ImageView qrBackImage;
	private ImageView qrCodeImage; //二维码
	private ImageView xybImage;
	private TextView barcodeText; //条形码下的数字
	private TextView backText; //back键
	private TextView bankCardText; //银行列表
	private TextView changeCardText;
	private TextView titleText; //二维码支付title
	private TextView refreshText; //说明文字
	private ImageView payTypeImage;
	private LoadingDialog loadingDialog; //刷新动画
	private RelativeLayout topLayout; // title layout
	/**
	 * Static, so the value set in onCreate is shared by every instance and outlives this one. The
	 * handlers and callbacks compare it with "HOME" and "COUPON" to choose between cached codes,
	 * account names and coupon content.
	 */
	public static String payType;
	private ScrollView scrollView;
	private FrameLayout accountFrame;
	private LinearLayout rootLayout; //布局
	private RefreshableView refreshableView;
	private LinearLayout securityNotice;
	private Button securityButton;
	private SecurityMonitor securityMonitor;
	// webSocket相关
	private WebSocket webSocket;
	/**
	 * socketUrl comes from ApiConfig in onCreate. schoolId is assigned a fixed value in initViews
	 * just before the pay-type test.
	 */
	private String socketUrl, schoolId;
	/**
	 * The callbacks set errorMessage before they post message 3 or a 500xx code, so the handler
	 * can toast the server text. scanContent comes from the "content" extra and replaces the
	 * account name for COUPON codes.
	 */
	public String errorMessage, scanContent;
	/**
	 * Holds the code on screen now. onClick passes it to the enlarged barcode and QR screens, so
	 * it is null until message 0 has run at least once.
	 */
	public String currentCode;
	/**
	 * One batch of codes, shown in order. codeIndex is the position of the next code to display.
	 */
	private List<String> codeList = new ArrayList<String>(); //条形码list
	/**
	 * Defaults to 60 000 ms. After a successful fetch it becomes the EXPIRES preference in seconds
	 * times 1000, so "30" gives 30 000 ms between refresh ticks.
	 */
	private int refreshIntervalMs = 60 * 1000;
	private int codeIndex = 0;// 返回条形码的位置
	/**
	 * Index into payAccounts used for every fetch and for the name shown by message 2. It is reset
	 * to 0 whenever loadAccounts replaces the list.
	 */
	private int selectedAccountIndex = 0;

	/**
	 * disconnectSockets walks this list and disconnects each entry that is still connected.
	 */
	private List<WebSocketConnection> connections = new ArrayList<WebSocketConnection>();

	private List<PayListModel> payAccounts = new ArrayList<PayListModel>();
	/**
	 * When a cached batch holds exactly this many codes, the start-up paths begin at index 1
	 * instead of 0.
	 */
	private final int maxCodeCount = 10;
	/**
	 * Incremented once per showBarcode call.
	 */
	private int generatedCount = 0;

	/**
	 * Starts as "0" and is overwritten by the "QuanID" extra, which is null when the intent lacks
	 * that key. It is passed unchanged to every fetchBarCodes call.
	 */
	public String couponId = "0";
	/**
	 * Keeps startListening and stopListening paired, so repeated onResume calls start the monitor
	 * only once.
	 */
	private boolean listening = false;

	// 获取是否云南艺术学院
	public static boolean isYnysxySchool() {
		boolean result = false;
		try {
			String sid = SchoolProfileModel.getSchoolConfig().getSchoolId();
			if (("9910690").equals(sid)) {// 云南艺术学院
				result = true;
			}
		} catch (JSONException e) {
			Log.e("", "error：获取是否是云南艺术学院时异常： " + e.getMessage());
			result = false;
		}
		return result;
	}

	/**
	 * Handler for the normal layouts. Message 0 shows the next code. Message 1 reports a generic
	 * load error and finishes. Message 2 writes the selected account name. Message 3 and the 500xx
	 * codes toast errorMessage and finish, and 50004 also opens WebLoginActivity.
	 */
	@SuppressLint("HandlerLeak")
	private Handler homeHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:

					// Stops a queued message from touching the views of an activity that is
					// already destroyed.
					if (isDestroyed()) {
						return;
					}

					// Keeps at most one pending refresh tick. Without this, each direct send of 0
					// would add another independent timer loop.
					if (currentHandler().hasMessages(0)) {
						currentHandler().removeMessages(0);
					}

					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					// 显示学校logo
					String schoolLogo = ProfileController.getInstance().getSchoolLogo();
					if (schoolLogo != null) {
						Glide.with(ScanQrcodePayActivity.this)
								.load(schoolLogo)
								.diskCacheStrategy(DiskCacheStrategy.ALL)
								.into(qrBackImage);
					}
					qrBackImage.setVisibility(View.VISIBLE);
					qrCodeImage.setVisibility(View.VISIBLE);

					// Online, only the first code of each batch is displayed; later ticks fetch a
					// fresh batch instead. For example, a new batch of 10 arrives with codeIndex
					// 0, code[0] is shown and codeIndex becomes 1. Sixty seconds later codeIndex
					// is 1 and the network is up, so loadPayCode runs, and on success it resets
					// codeIndex to 0. Offline, the ticks walk code[1], code[2] and so on.
					if (codeIndex < codeList.size()) {
						if (codeIndex > 0) {
							if (NetworkUtils.isNetworkAvailable(ScanQrcodePayActivity.this)) {
								loadPayCode(selectedAccountIndex, payType, couponId);
								return;
							}
						}
						String code = codeList.get(codeIndex);

						currentCode = code;
						// Each displayed code makes PayCodeManager drop the first cached code for
						// this pay type.
						PayCodeManager.getInstance().dropFirstBarCode(payType);
						showBarcode(code);

						// Advances the index before scheduling the next tick, so the next tick
						// either refetches or shows the following cached code.
						codeIndex += 1;
						currentHandler()
								.sendEmptyMessageDelayed(0, refreshIntervalMs);
						// 修改与优惠券相关图标是否可见
						if (payType.equals("COUPON")) {
							xybImage.setVisibility(View.GONE);
							bankCardText.setText(scanContent);
						} else {
							xybImage.setVisibility(View.VISIBLE);
						}

					} else {
						qrCodeImage.setImageBitmap(null);
						barcodeText.setText("");
						barcodeImage.setImageBitmap(null);
						qrBackImage.setVisibility(View.INVISIBLE);

						ToastUtils.show(ScanQrcodePayActivity.this, R.string.err_load_data);

						finish();
					}
					break;
				case 1:
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					ToastUtils.show(ScanQrcodePayActivity.this, R.string.err_load_data);

					finish();
					break;
				// Requires a non-empty payAccounts, because it indexes the list with
				// selectedAccountIndex.
				case 2:
					bankCardText.setText(payAccounts
							.get(selectedAccountIndex).sname);
					break;
				case 3:
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					ToastUtils.show(ScanQrcodePayActivity.this, errorMessage);

					finish();
					break;
				case 50003:
					ToastUtils.show(ScanQrcodePayActivity.this, errorMessage);
					startActivity(WebLoginActivity.class);
					finish();
					// fall through
				case 50001:
				case 50002:
					ToastUtils.show(ScanQrcodePayActivity.this, errorMessage);
					finish();
					break;
				case 50004:
					ToastUtils.show(ScanQrcodePayActivity.this, errorMessage);
					startActivity(WebLoginActivity.class);
					finish();
					break;
			}
		}

	};

	/**
	 * Handler used with the school layout. It handles the same message codes as homeHandler, but
	 * it loads no school logo and leaves qrBackImage untouched. Its case 2 null-checks
	 * bankCardText because initYnysxyViews never binds that view.
	 */
	private Handler schoolHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:

					if (isDestroyed()) {
						return;
					}

					if (currentHandler().hasMessages(0)) {
						currentHandler().removeMessages(0);
					}

					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}

					qrCodeImage.setVisibility(View.VISIBLE);

					if (codeIndex < codeList.size()) {
						if (codeIndex > 0) {
							if (NetworkUtils.isNetworkAvailable(ScanQrcodePayActivity.this)) {
								loadPayCode(selectedAccountIndex, payType, couponId);
								return;
							}
						}

						String code = codeList.get(codeIndex);
						currentCode = code;
						PayCodeManager.getInstance().dropFirstBarCode(payType);
						showBarcode(code);

						codeIndex += 1;
						currentHandler().sendEmptyMessageDelayed(0,
								refreshIntervalMs);
						if (!isYnysxySchool()) {
							// 修改与优惠券相关图标是否可见
							if (payType.equals("COUPON")) {
								xybImage.setVisibility(View.GONE);
								bankCardText.setText(scanContent);
							} else {
								xybImage.setVisibility(View.VISIBLE);
							}
						}
					} else {
						qrCodeImage.setImageBitmap(null);
						barcodeText.setText("");
						barcodeImage.setImageBitmap(null);

						ToastUtils.show(ScanQrcodePayActivity.this, R.string.err_load_data);
						finish();
					}
					break;
				case 1:
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					ToastUtils.show(ScanQrcodePayActivity.this, R.string.err_load_data);

					finish();
					break;
				case 2:
					// 设置银行卡租账号名称
					if (bankCardText != null) {
						bankCardText.setText(payAccounts
								.get(selectedAccountIndex).sname);
					}

					break;
				case 3:
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					ToastUtils.show(ScanQrcodePayActivity.this, errorMessage);
					finish();
					break;
				case 50003:
					ToastUtils.show(ScanQrcodePayActivity.this, errorMessage);
					startActivity(WebLoginActivity.class);
					finish();
					// fall through
				case 50001:
				case 50002:
					ToastUtils.show(ScanQrcodePayActivity.this, errorMessage);
					finish();
					break;
				case 50004:
					ToastUtils.show(ScanQrcodePayActivity.this, errorMessage);
					startActivity(WebLoginActivity.class);
					finish();
					break;
			}
		}
	};

	// 设置handler 使用是否是云南艺术学院
	private Handler currentHandler() {
		Handler currentHandler = homeHandler;

		if (isYnysxySchool()) {
			currentHandler = schoolHandler;
		}

		return currentHandler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// FLAG_SECURE is set before the content view is attached. It blocks screenshots and screen
		// recording of the payment code and blanks the window in the recent-apps view.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
				WindowManager.LayoutParams.FLAG_SECURE);
		super.onCreate(savedInstanceState);
		int layoutId = R.layout.activity_scan_qrcode_pay;
		// The alternate layout takes precedence. The school layout is used only when the alternate
		// one is not chosen.
		if (isAltLayout()) {
			layoutId = R.layout.activity_scan_qrcode_pay_2;
		} else if (isYnysxySchool()) {
			layoutId = R.layout.activity_scan_qrcode_pay_for_ynysxy;
		}
		this.setContentView(layoutId);

		// Any exception while reading the extras falls back to payType "HOME". Missing extras do
		// not throw, and leave the fields null.
		try {
			// 获取支付类型以及优惠券ID
			Intent it = getIntent();
			payType = it.getStringExtra("key");
			couponId = it.getStringExtra("QuanID");
			scanContent = it.getStringExtra("content");
		} catch (Exception e) {
			payType = "HOME";
			e.printStackTrace();
		}

		XuePayApplication.addActivity(this);

		setStatusBarAlpha();
		// Only the instance is obtained here. The listener is attached and the monitor started in
		// onResume through startListening.
		securityMonitor = SecurityMonitor.getInstance(this);

		// Must run after the extras are read, because initViews branches on payType and starts the
		// first load.
		initViews();

		socketUrl = ApiConfig.getWebsocketUrl();
		ConnectionSpec specCompatibleTLS = new ConnectionSpec.Builder(ConnectionSpec.COMPATIBLE_TLS)
				.tlsVersions(TlsVersion.TLS_1_2, TlsVersion.TLS_1_1, TlsVersion.TLS_1_0)
				.allEnabledCipherSuites().build();

		ConnectionSpec specCleartext = new ConnectionSpec.Builder(ConnectionSpec.CLEARTEXT)
				.build();
		// The client uses a 90 s connect timeout and the socket factory from NetworkClient.
		// Hostname checks are delegated to the default HttpsURLConnection verifier. newWebSocket
		// starts connecting at once, and showBarcode later sends each displayed code on this
		// socket.
		webSocket = new OkHttpClient.Builder()
				.connectionSpecs(Arrays.asList(specCompatibleTLS, specCleartext))
				.connectTimeout(90000, TimeUnit.MILLISECONDS)
				.sslSocketFactory(NetworkClient.getInstance())
				.hostnameVerifier(new HostnameVerifier() {
					@Override
					public boolean verify(String hostname, SSLSession session) {
						return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
					}
				}).cookieJar(new CookieJar() {
					// Cookies are stored under the exact HttpUrl they came with, so they are sent
					// back only to that same URL. They last only as long as this client.
					private final HashMap<HttpUrl, List<Cookie>> cookieStore = new HashMap<>();
					@Override
					public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
						cookieStore.put(url, cookies);
					}
					@Override
					public List<Cookie> loadForRequest(HttpUrl url) {
						List<Cookie> cookies = cookieStore.get(url);
						return cookies != null ? cookies : new ArrayList<Cookie>();
					}
				}).build()
				.newWebSocket(new Request.Builder().url(socketUrl).build(), new WebSocketListener() {
					@Override
					public void onOpen(WebSocket webSocket, Response response) {
						Log.e("ScanQrCodeActivity", "onOpen");
					}

					@Override
					public void onMessage(WebSocket webSocket, String text) {
						try {
							text = URLDecoder.decode(text, "UTF-8");
							if (text.startsWith("brameza_0")) {
								// 显示开门结果
								Intent it = new Intent(ScanQrcodePayActivity.this, OpenDoorSucActivity.class);
								it.putExtra("timestamp", text);
								startActivity(it);
							} else {
								Intent it = new Intent(ScanQrcodePayActivity.this, ScanPayResultActivity.class);
								it.putExtra("PayResult", text);
								it.putExtra("payType", payType);
								startActivity(it);
							}
							ScanQrcodePayActivity.this.webSocket.close(1000, "over");
							finish();
						} catch (UnsupportedEncodingException e) {
							// UTF-8 is always supported
						}
					}

					@Override
					public void onMessage(WebSocket webSocket, ByteString bytes) {
						super.onMessage(webSocket, bytes);
					}

					@Override
					public void onClosing(WebSocket webSocket, int code, String reason) {
						super.onClosing(webSocket, code, reason);
					}

					@Override
					public void onClosed(WebSocket webSocket, int code, String reason) {
						super.onClosed(webSocket, code, reason);
					}

					@Override
					public void onFailure(WebSocket webSocket, Throwable t, Response response) {
						Log.e("ScanQrCodeActivity", "onFailure" + t.getMessage());
						super.onFailure(webSocket, t, response);
					}
				});
		AppLifecycleTracker.track(this,"payment");
	}

	private boolean isAltLayout() {
		return "9910434".equals("9910423");
	}

	/**
	 * These views are bound only by initAltLayout and are used by showSkinDialog and onPullEnd.
	 */
	private SwipeToLoadLayout swipeLayout;
	private SwipeRefreshHeaderLayout refreshHeader;
	private ImageView logoView, bgImageView, userImageView, changeSkinView;
	private TextView nameView, jobNumberView, collegeView, identifyViewPlaceholder;
	private List<AuthModel.Sea> seaList = new ArrayList<AuthModel.Sea>();

	/**
	 * Binds the views of the normal layouts, applies colours and the title, and starts the first
	 * load. A pay type other than "HOME" takes the first branch: offline it uses the cached codes,
	 * online it shows the loading dialog and calls loadAccounts. "HOME" with cached codes shows
	 * the first cached code at once and fetches a fresh batch alongside. "HOME" without a cache
	 * falls through to the last offline/online branch.
	 */
	private void initViews() {
		if (isYnysxySchool()) {// 云南艺术学院
			try {
				initYnysxyViews();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return;
		}
		topLayout = (RelativeLayout) findViewById(R.id.rl_top);
		barcodeImage = (ImageView) findViewById(R.id.img_barcode);
		qrBackImage = (ImageView) findViewById(R.id.img_QRBack);
		xybImage = (ImageView) findViewById(R.id.iv_xyb);
		qrCodeImage = (ImageView) findViewById(R.id.img_QRCode);
		barcodeText = (TextView) findViewById(R.id.tv_barcode);
		backText = (TextView) findViewById(R.id.tvBack);
		bankCardText = (TextView) findViewById(R.id.tv_bankcard);
		changeCardText = (TextView) findViewById(R.id.tv_changecard);
		titleText = (TextView) findViewById(R.id.payTitle);
		refreshText = (TextView) findViewById(R.id.tv_refresh);
		payTypeImage = (ImageView) findViewById(R.id.iv_pay_type);
		accountFrame = (FrameLayout) findViewById(R.id.fl_qr_account);

		loadingDialog = new LoadingDialog(this);
		securityNotice = (LinearLayout) findViewById(R.id.ll_qr_security_notice);
		securityButton = (Button) findViewById(R.id.qr_security_button);
		barcodeImage.setOnClickListener(this);
		barcodeText.setOnClickListener(this);
		qrCodeImage.setOnClickListener(this);

		securityButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				securityNotice.setVisibility(View.GONE);
			}
		});

		if (isAltLayout()) {
			initAltLayout();
		} else {
			rootLayout = (LinearLayout) findViewById(R.id.layout);
			try {
				ViewConfig tempViewConfig = SchoolProfileModel
						.getSchoolConfig().getViewconfig();
				// A missing view config or an empty colour falls back to the fixed dark-blue
				// background.
				if (tempViewConfig != null) {
					if (!TextUtils.isEmpty(tempViewConfig
							.getTitle_backgroundcolor())) {
						rootLayout.setBackgroundColor(Color
								.parseColor(tempViewConfig
										.getTitle_backgroundcolor()));
					} else {
						rootLayout.setBackgroundColor(Color
								.parseColor("#00558B"));
					}
				} else {
					rootLayout.setBackgroundColor(Color
							.parseColor("#00558B"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			scrollView = (ScrollView) findViewById(R.id.sv_qr_pay);
			refreshableView = (RefreshableView) findViewById(R.id.refresh_root);
			refreshableView.setRefreshListener(this);

		}

		// 设置自定义颜色
		ProfileController profileController = ProfileController.getInstance();
		SchoolProfileModel schoolProfile = profileController.schoolProfile;
		// A non-empty title colour from the school profile tints the top bar, and also the scroll
		// view in the non-alternate layout.
		String modelColor = schoolProfile.getViewconfig().getTitle_backgroundcolor();
		if (!modelColor.equals("")) {
			topLayout.setBackgroundColor(Color.parseColor(modelColor));
			if (!isAltLayout()) {
				scrollView.setBackgroundColor(Color.parseColor(modelColor));
			}
		}else if (isAltLayout()) {
			topLayout.setBackgroundColor(Color.parseColor("#19A0C5"));
		}

		// Languages other than Chinese get fixed English strings. Chinese chooses the payment-code
		// or QR-code title from AccessControl.isPaymentCode().
		if (!LanguageManager.getInstance().isChinese()) {
			titleText.setText("Payment Code");
			refreshText.setText("Refresh per min,or pull to refresh");
		} else if (AccessControl.isPaymentCode()) {
			titleText.setText(R.string.title_paymentCode);
		} else {
			titleText.setText(R.string.title_qrCode);
		}

		backText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});


		bankCardText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showAccountDialog();
			}
		});

		schoolId = "9910434";
		if (!payType.equals("HOME") || schoolId.equals("9913229")) {
			if (!NetworkUtils.isNetworkAvailable(this)) {
				codeList.addAll(PayCodeManager.getInstance()
						.getCachedBarCodes(payType));

				// With no cached codes and no network this only shows a toast; the screen stays
				// open without a code.
				if (codeList.size() == 0) {
					ToastUtils.show(ScanQrcodePayActivity.this, R.string.err_network_unaviliable);
				} else {
					// A full cache skips its first entry.
					if (codeList.size() == maxCodeCount) {
						codeIndex = 1;
					}
					loadPayCode(selectedAccountIndex, payType, couponId);
				}
				return;
			}
			loadingDialog.show();
			loadAccounts(payType);
			return;
		}

		if (payType.equals("HOME")) {
			List<String> cachedBarCodes = PayCodeManager.getInstance().getCachedBarCodes(payType);
			// Takes the cached path only when PayCodeManager holds at least one code for "HOME".
			if (cachedBarCodes != null && cachedBarCodes.size() > 0) {
				codeList.addAll(PayCodeManager.getInstance().getCachedBarCodes(payType));
				if (codeList.size() == 0) {
					ToastUtils.show(ScanQrcodePayActivity.this, R.string.err_network_unaviliable);
					finish();
					return;
				}

				if (codeList.size() == maxCodeCount) {
					codeIndex = 1;
				}

				// Get local payAccount list
				JSONArray storedAccounts;
				String storedAccountsJson = PrefsUtils.getString(
						"BARCODELIST");
				// Rebuilds payAccounts from the saved BARCODELIST JSON, keeping only entries whose
				// barcode URL is not empty. showAccountDialog saves that list with the last chosen
				// account first, so index 0 here is that account.
				if (!StringUtils.isEmpty(storedAccountsJson)){
					try {
						storedAccounts = new JSONArray(storedAccountsJson);
						if (payAccounts != null) {
							payAccounts.clear();
						}
						for (int i = 0; i < storedAccounts.length(); i++) {
							PayListModel tempAccount = new PayListModel(storedAccounts.getJSONObject(i));
							if (!tempAccount.getBarcodeUrl().equals("")) {
								payAccounts.add(tempAccount);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// Shows the name of the first rebuilt account.
					if (!payAccounts.isEmpty()) { // none stored with a bar-code URL: the cached codes show without an account name
						bankCardText.setText(payAccounts.get(selectedAccountIndex).sname);
					}
					// Reset to 0 so the first cached code is shown, overriding the full-cache
					// index set above.
					codeIndex = 0;

					// Online, this fetch runs in the background while message 0 below shows cached
					// code[0] at once; a successful fetch then replaces the list. Offline,
					// loadPayCode posts 0 itself, and the removal below keeps only one such
					// message queued.
					loadPayCode(selectedAccountIndex, payType, couponId);

					if (currentHandler().hasMessages(0)) {
						currentHandler().removeMessages(0);
					}
					currentHandler().sendEmptyMessage(0);

					// refresh cached barcodes
					PayCodeManager.getInstance().refreshBarCode(payType);
				}	else{
					// No saved account list, so the accounts are fetched first.
					loadAccounts(payType);
				}
				return;
			}
		}

		if (!NetworkUtils.isNetworkAvailable(this)) {
			codeList.addAll(PayCodeManager.getInstance()
					.getCachedBarCodes(payType));
			if (codeList.size() == 0) {
				ToastUtils.show(ScanQrcodePayActivity.this, R.string.err_network_unaviliable);
			} else {
				if (codeList.size() == maxCodeCount) {
					codeIndex = 1;
				}
				loadPayCode(selectedAccountIndex, payType, couponId);
			}
			return;
		}
		loadingDialog.show();
		loadAccounts(payType);

	}

	/**
	 * Sets up the school layout. It binds only the code, title, refresh and security views, plus
	 * the card views filled by IdCardBuilder. Its loading paths match initViews without the first
	 * non-"HOME" branch and without showing an account name. initViews catches the declared
	 * JSONException.
	 */
	private void initYnysxyViews() throws JSONException {
		topLayout = (RelativeLayout) findViewById(R.id.rl_top);
		backText = (TextView) findViewById(R.id.tvBack);
		titleText = (TextView) findViewById(R.id.payTitle);
		securityNotice = (LinearLayout) findViewById(R.id.ll_qr_security_notice);
		securityButton = (Button) findViewById(R.id.qr_security_button);
		qrBackImage = (ImageView) findViewById(R.id.img_QRBack);
		qrCodeImage = (ImageView) findViewById(R.id.img_QRCode);
		barcodeImage = (ImageView) findViewById(R.id.img_barcode);
		barcodeText = (TextView) findViewById(R.id.tv_barcode);
		refreshText = (TextView) findViewById(R.id.tv_refresh);
		loadingDialog = new LoadingDialog(this);

		titleText.setText(R.string.title_card_package_for_ynysxy);
		// withContext must come before the image binders, because each of them calls
		// Glide.with(context). The constructor has already picked texts, colours and drawables
		// from the stored user.
		new IdCardBuilder()
				.withContext(getApplicationContext())
				.loadAvatar((ImageView) findViewById(R.id.img_avatar))
				.bindOwnerInfo(((TextView) findViewById(R.id.owner_name)),
						((TextView) findViewById(R.id.owner_identity_number)),
						((TextView) findViewById(R.id.owner_department_or_college)))
				.bindCardTitle(((TextView) findViewById(R.id.owner_identity_cn)),
						((TextView) findViewById(R.id.owner_identity_en)))
				.bindFrontCard(((ImageView) findViewById(R.id.img_school_word_arts)),
						((ImageView) findViewById(R.id.img_school_badge)),
						((ImageView) findViewById(R.id.img_school_banner)),
						((ConstraintLayout) findViewById(R.id.cl_front)))
				.bindBackCard(((ImageView) findViewById(R.id.img_school_badge_back)),
						((ImageView) findViewById(R.id.img_school_banner_back)),
						((ConstraintLayout) findViewById(R.id.cl_back)))
				.setTextColors((TextView) findViewById(R.id.owner_name),
						(TextView) findViewById(R.id.owner_identity_number),
						(TextView) findViewById(R.id.owner_department_or_college))
				.bindArtsCenter((ImageView) findViewById(R.id.img_arts_center));

		barcodeImage.setOnClickListener(this);
		barcodeText.setOnClickListener(this);
		qrCodeImage.setOnClickListener(this);

		refreshableView = (RefreshableView) findViewById(R.id.refresh_root);
		refreshableView.setRefreshListener(this);

		securityButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				securityNotice.setVisibility(View.GONE);
			}
		});


		// 设置自定义颜色
		ProfileController profileController = ProfileController.getInstance();
		SchoolProfileModel schoolProfile = profileController.schoolProfile;
		// Only the top bar takes the profile colour in this layout.
		String modelColor = schoolProfile.getViewconfig().getTitle_backgroundcolor();
		if (!modelColor.equals("")) {
			topLayout.setBackgroundColor(Color.parseColor(modelColor));
		}

		backText.setOnClickListener(v -> finish());

		if (payType.equals("HOME")) {
			List<String> cachedBarCodes = PayCodeManager.getInstance().getCachedBarCodes(payType);
			if (cachedBarCodes != null && cachedBarCodes.size() > 0) {
				codeList.addAll(PayCodeManager.getInstance().getCachedBarCodes(payType));
				if (codeList.size() == 0) {
					ToastUtils.show(this, R.string.err_network_unaviliable);
					finish();
					return;
				}

				if (codeList.size() == maxCodeCount) {
					codeIndex = 1;
				}

				// Get local payAccount list
				JSONArray storedAccounts;
				String storedAccountsJson = PrefsUtils.getString("BARCODELIST");
				if (!StringUtils.isEmpty(storedAccountsJson)) {
					try {
						storedAccounts = new JSONArray(storedAccountsJson);
						if (payAccounts != null) {
							payAccounts.clear();
						}
						for (int i = 0; i < storedAccounts.length(); i++) {
							PayListModel tempAccount = new PayListModel(storedAccounts.getJSONObject(i));
							if (!tempAccount.getBarcodeUrl().equals("")) {
								payAccounts.add(tempAccount);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// Reset to 0 so the first cached code is shown, even when the full-cache check
					// above set 1.
					codeIndex = 0;

					// Same pattern as initViews: a background refetch plus an immediate message 0
					// for cached code[0].
					loadPayCode(selectedAccountIndex, payType, couponId);

					if (currentHandler().hasMessages(0)) {
						currentHandler().removeMessages(0);
					}
					currentHandler().sendEmptyMessage(0);

					// refresh cached barcodes
					PayCodeManager.getInstance().refreshBarCode(payType);
				} else {
					loadAccounts(payType);
				}
				return;
			}
		}

		// Reached for any pay type other than "HOME", and for "HOME" when nothing is cached.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			codeList.addAll(PayCodeManager.getInstance()
					.getCachedBarCodes(payType));
			if (codeList.size() == 0) {
				ToastUtils.show(ScanQrcodePayActivity.this, R.string.err_network_unaviliable);
			} else {
				if (codeList.size() == maxCodeCount) {
					codeIndex = 1;
				}
				loadPayCode(selectedAccountIndex, payType, couponId);
			}
			return;
		}
		loadingDialog.show();
		loadAccounts(payType);

	}

	/**
	 * Sets up the skinnable layout. The background comes from the sea whose title matches the
	 * saved selection, falling back to the first sea, while the logo always comes from the first
	 * sea. The first sea's param1 decides whether user details or the param2 placeholder text are
	 * shown. The change-skin button is shown only when there is more than one sea.
	 */
	private void initAltLayout() {
		logoView = (ImageView) findViewById(R.id.ouc_scanqr_logo);
		bgImageView = (ImageView) findViewById(R.id.ocu_scan_qrcode_bg);
		userImageView = (ImageView) findViewById(R.id.iv_scan_qrcode_user_image);
		nameView = (TextView) findViewById(R.id.tv_scan_qrcode_name);
		jobNumberView = (TextView) findViewById(R.id.tv_scan_qrcode_gonghao);
		collegeView = (TextView) findViewById(R.id.tv_scan_qrcode_xueyuan);
		swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
		changeSkinView = (ImageView) findViewById(R.id.iv_changeSkin);
		refreshHeader = (SwipeRefreshHeaderLayout) findViewById(R.id.swipe_refresh_header);
		changeSkinView.setVisibility(View.VISIBLE);
		identifyViewPlaceholder = (TextView) findViewById(R.id.tv_person_identify);
		swipeLayout.setOnRefreshListener(this);
		AuthModel.SeasBean seasBean = AccessControl.getSeasBean();
		// Stays null when no seas bean is stored. showSkinDialog checks for null before it uses
		// the list.
		seaList = seasBean == null ? null : seasBean.getSeas();
		if (seaList != null && seaList.size() > 0) {
			// 根据之前选择的皮肤,选择相应的背景
			String selectedSea = AccessControl.getSelectedSea();
			String pUrl = "";
			// When several seas share the saved title, the last one wins because the loop does not
			// stop at the first match.
			if (!TextUtils.isEmpty(selectedSea)) {
				for (AuthModel.Sea sea : seaList) {
					if (!TextUtils.isEmpty(sea.getTitle())) {
						if (sea.getTitle().equals(selectedSea)) {
							pUrl = sea.getPUrl();
						}
					}
				}
			}
			if (TextUtils.isEmpty(pUrl)) {
				pUrl = seaList.get(0).getPUrl();
			}
			Glide.with(this)
					.load(ApiConfig.getSchoolUrl() + pUrl)
					.diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.into(bgImageView);
			Glide.with(this).load(ApiConfig.getSchoolUrl() + seaList.get(0).getLUrl()).into(logoView);
			Log.e("ScanQrcodePayActivity", "seasBean=" + seasBean);

			boolean hasSkinChoice = seaList.size() > 1; //选择皮肤
			// An empty param1 on the first sea means user details are shown. Otherwise the details
			// are blanked and param2 is shown instead.
			boolean showUserInfo = TextUtils.isEmpty(seaList.get(0).getParam1()); //判断展示内容
			if (hasSkinChoice) { //有可选的皮肤，展示换肤按钮
				changeSkinView.setVisibility(View.VISIBLE);
				changeSkinView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showSkinDialog();
					}
				});
			} else {
				changeSkinView.setVisibility(View.INVISIBLE);
			}

			if (showUserInfo) { //展示父可配置内容头像类，

				UserMe userMe = UserMe.load();
				String avaUrl = PrefsUtils.getString("AvaUrl");
				Log.e("ScanQrcodePayActivity", "userMe=" + userMe + ", avaUrl=" + avaUrl);
				int defRes = R.drawable.avatar_man;
				if (userMe != null) {
					nameView.setText(userMe.getUserName());
					jobNumberView.setText("工号：" + userMe.getUserSno());
					collegeView.setText("单位：" + userMe.getDepartmentName());
					String gender = userMe.getGender();
					// Only gender "1" keeps the male placeholder; null or any other value selects
					// the female one.
					if (gender == null || !gender.equals("1")) { //性别 1为男
						defRes = R.drawable.avatar_woman;
					}
				}

				Log.e("ScanQrcodePayActivity", "avaUrl=" + avaUrl);
				// A stored avatar string is decoded by CodecUtils into image bytes and shown
				// directly. Without one, the gender placeholder is set at once and replaced when
				// getUserPhoto returns its encoded photo.
				if (!StringUtils.isEmpty(avaUrl)) {
					userImageView.setImageBitmap(decodeBitmap(CodecUtils.decode(avaUrl)));
				} else {
					if (userMe != null) {
						UserController.getInstance().getUserPhoto(userMe.getUserSno(), new ResultCallback() {
							@Override
							public void onResult(int pmId, int result, Object response) {
								byte[] decode = CodecUtils.decode((String) response);
								userImageView.setImageBitmap(decodeBitmap(decode));
							}
						});
					}
					userImageView.setImageDrawable(getResources().getDrawable(defRes));
				}
				identifyViewPlaceholder.setText("");
			} else { //父展示皮肤预留位置信息，头像类不展示
				nameView.setText("");
				jobNumberView.setText("");
				collegeView.setText("");
				userImageView.setVisibility(View.INVISIBLE);

				String param = seaList.get(0).getParam2();
				if (param == null) {
					param = "";
				}
				identifyViewPlaceholder.setText(param);
			}
		} else {
			Log.e("ScanQrcodePayActivity", "seasBean= null!");
		}
	}

	/**
	 * BitmapFactory returns null when the bytes are not a decodable image, and
	 * setImageBitmap(null) then leaves the view empty.
	 */
	private Bitmap decodeBitmap(byte[] decode) {
		return BitmapFactory.decodeByteArray(decode, 0, decode.length);
	}

	/**
	 * Closes the OkHttp socket with normal-closure code 1000. Each still-connected
	 * WebSocketConnection is then disconnected.
	 */
	private void disconnectSockets() {
		webSocket.close(1000, "over");

		for (int i = 0; i < connections.size(); i++) {
			if (connections.get(i).isConnected()) {
				connections.get(i).disconnect();
			}
		}

	}

	// Destroy all the webSocketConnections
	@Override
	public void onDestroy() {
		// Removes pending messages 0, 1 and 2 so no refresh tick or error toast fires after the
		// activity is gone. The socket and the security monitor are stopped before
		// super.onDestroy.
		if (currentHandler().hasMessages(0)) {
			currentHandler().removeMessages(0);
		}
		if (currentHandler().hasMessages(1)) {
			currentHandler().removeMessages(1);
		}
		if (currentHandler().hasMessages(2)) {
			currentHandler().removeMessages(2);
		}
		disconnectSockets();

		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		if (popupDialog != null) {
			popupDialog.dismiss();
		}

		stopListening();
		super.onDestroy();
	}

	/**
	 * Offline, "HOME" falls back to the next cached code through message 0 when any are left, and
	 * any other pay type only shows a toast. Online, it asks PayCodeManager for a batch using the
	 * account's value and barcode URL. The callback maps result 0 to a new batch, 2 to message 3,
	 * each 500xx result to the same message code, and anything else to message 1. Only callbackId
	 * 0 is handled.
	 */
	private void loadPayCode(int accountIndex, String payType, String couponId) {
		if (payType.equals("HOME")) {
			if (!NetworkUtils.isNetworkAvailable(this)) {
				if (codeList.size() > 0) {
					if (currentHandler().hasMessages(0)) {
						currentHandler().removeMessages(0);
					}
					currentHandler().sendEmptyMessage(0);
				} else {
					ToastUtils.show(this, R.string.err_network_unaviliable);
				}
				return;
			}
		} else {
			if (!NetworkUtils.isNetworkAvailable(this)) {
				ToastUtils.show(this, R.string.err_network_unaviliable);
				return;
			}
		}
		// Returns without a toast when the list is empty, for example while loadAccounts is still
		// running. accountIndex must be a valid index into payAccounts.
		if (payAccounts != null && payAccounts.size() <= 0) {
			return;
		}
		PayCodeManager.getInstance().fetchBarCodes(couponId, payAccounts.get(accountIndex).getValue(), payAccounts.get(accountIndex).getBarcodeUrl(), payType, accountIndex, new ResultCallback() {

			@Override
			public void onResult(int callbackId, int result, Object response) {

				if (callbackId == 0) {

					if (result == 0) {
						if (!StringUtils.isEmpty(PrefsUtils.getString("EXPIRES"))) {
							// The EXPIRES preference is in seconds, so "45" gives a 45 000 ms
							// tick.
							refreshIntervalMs = (Integer.valueOf(PrefsUtils.getString("EXPIRES"))) * 1000;
						}
						// The new batch replaces the old one and the index restarts. Posting 0
						// after removing the pending tick shows the first new code at once and
						// restarts the timer from now.
						codeList.clear();
						codeList.addAll((List<String>) response);
						codeIndex = 0;
						if (currentHandler().hasMessages(0)) {
							currentHandler().removeMessages(0);
						}
						currentHandler().sendEmptyMessage(0);
					} else if (result == 2) {

						// The server error text is kept so the handler can toast it before
						// finishing.
						errorMessage = response.toString();
						currentHandler().sendEmptyMessage(3);

					} else if (result == 50004) {
						errorMessage = response.toString();
						currentHandler().sendEmptyMessage(50004);
					} else if (result == 50003) {
						errorMessage = response.toString();
						currentHandler().sendEmptyMessage(50003);
					} else if (result == 50002) {
						errorMessage = response.toString();
						currentHandler().sendEmptyMessage(50002);
					} else if (result == 50001) {
						errorMessage = response.toString();
						currentHandler().sendEmptyMessage(50001);
					} else {
						currentHandler().sendEmptyMessage(1);
					}
				}
			}
		});
	}

	// Show payment pay account dialog
	PayAccountDialog popupDialog = null;

	/**
	 * With no accounts this posts message 1, which shows an error and finishes the activity.
	 * Otherwise it shows a full-width bottom dialog with the current account flagged. Picking the
	 * same account does nothing. Picking another updates the shown name, fetches codes for it and,
	 * when online, saves the list with the new choice first.
	 */
	private void showAccountDialog() {

		if (payAccounts == null || payAccounts.size() == 0) {
			currentHandler().sendEmptyMessage(1);
		} else {

			List<PayAccountItem> options = new ArrayList<PayAccountItem>();
			for (int i = 0; i < payAccounts.size(); i++) {
				options.add(new PayAccountItem(payAccounts.get(i).sname, i == selectedAccountIndex));
			}

			popupDialog = new PayAccountDialog(this,
					R.style.Theme_Light_Dialog, options);
			// Setting the window width to the display width and the gravity to BOTTOM makes the
			// dialog a full-width bottom sheet.
			Window w = popupDialog.getWindow();
			Display d = getWindowManager().getDefaultDisplay();
			WindowManager.LayoutParams p = w.getAttributes();
			p.width = d.getWidth();
			w.setAttributes(p);
			w.setGravity(Gravity.BOTTOM);
			if (LanguageManager.getInstance().isChinese()) {
				popupDialog.setTitle(R.string.pay_type_choice);
			} else {
				popupDialog.setTitleText("Select Account");
			}
			popupDialog.setCancelable(true);
			popupDialog.setCanceledOnTouchOutside(true);
			popupDialog.show();

			popupDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {

					// Dismissing without a new choice returns the same index, which the check
					// below treats as nothing to do.
					int currentAccountIndex = popupDialog.getSelectedIndex();
					if (selectedAccountIndex != currentAccountIndex) {
						selectedAccountIndex = currentAccountIndex;
					} else {
						return;
					}

					// The name is shown through message 2 before the fetch, so it changes even if
					// loading the codes later fails.
					currentHandler().sendEmptyMessage(2);
					loadPayCode(selectedAccountIndex, payType, couponId);

					// Store the adapted account order locally
					if (NetworkUtils.isNetworkAvailable(ScanQrcodePayActivity.this)) {
						// Adapt order of accounts

						List<PayListModel> temp = new ArrayList();
						// Put the account selected first.
						temp.add(payAccounts.get(selectedAccountIndex));
						// then others.
						for (int i = 0; i < payAccounts.size(); i++) {
							if (i != selectedAccountIndex) {
								temp.add(payAccounts.get(i));
							}
						}
						// Writes the keys NAME, SNAME, ID, ACCOUNT, VALUE and PARAM5. The start-up
						// path reads them back through new PayListModel(JSONObject).
						JSONArray AccountJArray = new JSONArray();

						for (PayListModel mPayListModel : temp) {
							JSONObject AccountJObject = new JSONObject();
							try {
								AccountJObject.put("NAME", mPayListModel.name);
								AccountJObject.put("SNAME", mPayListModel.sname);
								AccountJObject.put("ID", mPayListModel.id);
								AccountJObject.put("ACCOUNT", mPayListModel.account);
								AccountJObject.put("VALUE", mPayListModel.value);
								AccountJObject.put("PARAM5", mPayListModel.param5);
								AccountJArray.put(AccountJObject);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						PrefsUtils.putString("BARCODELIST", AccountJArray.toString());
					}
				}
			});
		}
	}

	/**
	 * Lists the sea titles, preselects the saved one, and on dismiss saves the chosen title and
	 * loads its background. It reuses the popupDialog field, so onDestroy dismisses whichever
	 * dialog was created last.
	 */
	private void showSkinDialog() {
		if (seaList == null || seaList.size() == 0) {
			return;
		}
		List<PayAccountItem> options = new ArrayList<PayAccountItem>();
		int selectedIndex = 0;
		for (int i = 0; i < seaList.size(); i++) {
			options.add(new PayAccountItem(seaList.get(i).getTitle()));
		}

		popupDialog = new PayAccountDialog(this, R.style.Theme_Light_Dialog, options);

		Window w = popupDialog.getWindow();
		Display d = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = w.getAttributes();
		p.width = d.getWidth();
		w.setAttributes(p);
		w.setGravity(Gravity.BOTTOM);
		if (LanguageManager.getInstance().isChinese()) {
			popupDialog.setTitleText(getString(R.string.skin_type_choice));
		} else {
			popupDialog.setTitleText("Select Skin");
		}
		if (LanguageManager.getInstance().isChinese()) {
			popupDialog.setTitleRes(R.string.dialog_skin_choice);
		} else {
			popupDialog.setTitleRes(R.string.dialog_skin_choice);
		}
		popupDialog.setCancelable(true);
		popupDialog.setCanceledOnTouchOutside(true);

		String selectedSea = AccessControl.getSelectedSea();
		// indexOf returns the first sea equal to the match, and the last matching title in the
		// loop decides the value.
		if (!TextUtils.isEmpty(selectedSea)) {
			for (AuthModel.Sea sea : seaList) {
				if (!TextUtils.isEmpty(sea.getTitle())) {
					if (sea.getTitle().equals(selectedSea)) {
						selectedIndex = seaList.indexOf(sea);
					}
				}
			}
		}

		popupDialog.setSelectedIndex(selectedIndex);

		popupDialog.show();

		popupDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {

				String selectedTitle = popupDialog.getSelectedTitle();
				// An empty selected title matches nothing, so the saved skin and the background
				// stay unchanged.
				for (AuthModel.Sea sea : seaList) {
					if (!TextUtils.isEmpty(selectedTitle)) {
						if (selectedTitle.equals(sea.getTitle())) {
							AccessControl.setSelectedSea(sea.getTitle());
							String pUrl = sea.getPUrl();
							Glide.with(ScanQrcodePayActivity.this)
									.load(ApiConfig.getSchoolUrl() + pUrl)
									.into(bgImageView);
						}
					}
				}
			}
		});
	}

	// Send the code over the socket and show generated barcode and qrcode bitmaps
	private void showBarcode(String code) {
		generatedCount++;
		webSocket.send("(" + code + ")");

		qrCodeImage.setImageBitmap(BarcodeUtils.createQRCode(code, 0));
		barcodeText.setText(StringUtils.formatSpaced(StringUtils
				.stripSpaces(code)));
		barcodeImage.setImageBitmap(BarcodeUtils.createBarCode(code));
	}

	/**
	 * On success it stores the accounts, resets the selection and posts message 2 to show the
	 * first name. For "HOME" it rebuilds codeList from the "loadBarCodeFKM" JSON's barcode array
	 * and shows code[0] at once. Any other pay type fetches codes from the server. Result 2 takes
	 * errmsg from a Gson JsonObject, and result 1 uses the response text; both end in message 3,
	 * and any other result ends in message 1.
	 */
	private void loadAccounts(final String payType) {
		PayCodeManager.getInstance().loadPayList(payType, new ResultCallback() {
			@Override
			public void onResult(int callbackId, int result, Object response) {
				if (result == 0) {
					payAccounts = (List<PayListModel>) response;
					selectedAccountIndex = 0;
					currentHandler().sendEmptyMessage(2);

					if (payType.equals("HOME")) {
						codeList.clear();
						// For "HOME" this always reads the "loadBarCodeFKM" preference.
						String barCodeJson = payType.equals("HOME") ? PrefsUtils.getString("loadBarCodeFKM") : PrefsUtils.getString("loadBarCode");
						if (response != null && !response.equals("")) {
							try {
								JSONObject jsonObject = new JSONObject(barCodeJson);
								JSONArray barCodeJsonArray = null;

								if (jsonObject.has("BARCODE")) {
									barCodeJsonArray = jsonObject.getJSONArray("BARCODE");
								} else if (jsonObject.has("BARCOE")) { // misspelled key
									barCodeJsonArray = jsonObject.getJSONArray("BARCOE");
								}

								// When neither key is present the list stays empty, and message 0
								// then takes its exhausted branch and finishes.
								if (barCodeJsonArray != null) {
									for (int i = 0; i < barCodeJsonArray.length(); i++) {
										codeList.add(barCodeJsonArray.getString(i));
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						codeIndex = 0;
						if (currentHandler().hasMessages(0)) {
							currentHandler().removeMessages(0);
						}
						currentHandler().sendEmptyMessage(0);
					} else {
						loadPayCode(selectedAccountIndex, payType, couponId);
					}
				} else if (result == 2) {
					JsonObject jsonObject = (JsonObject) response;
					errorMessage = jsonObject.get("errmsg").toString();
					currentHandler().sendEmptyMessage(3);
				} else if (result == 1) {
					errorMessage = response.toString();
					currentHandler().sendEmptyMessage(3);
				} else {
					currentHandler().sendEmptyMessage(1);
				}
			}
		});
	}

	@Override
	public void onRefresh(RefreshableView view) {
		if (!payType.equals("COUPON")) {
			if (payAccounts == null || payAccounts.size() == 0) {
				loadingDialog.show();
				loadAccounts(payType);
			}
		}
		loadPayCode(selectedAccountIndex, payType, couponId);
	}

	public void setStatusBarAlpha() {
		// 255 is fully opaque.
		StatusBarUtils.setAlpha(this, 255);
	}

	@Override
	public void onClick(View v) {
		// The barcode image and its number both open BarCodeActivity with type 2 and a fade
		// transition. The QR image opens QrCodeActivity with type 1 and a shared-element
		// transition on qrCodeImage named "profile". Both screens receive currentCode.
		switch (v.getId()) {
			case R.id.img_barcode:
			case R.id.tv_barcode:
				Intent intent = new Intent(this, BarCodeActivity.class);
				intent.putExtra("code_num", currentCode);
				intent.putExtra("type", 2);
				startActivity(intent);
				overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
				break;
			case R.id.img_QRCode:

				Intent intent2 = new Intent(this, QrCodeActivity.class);
				intent2.putExtra("code_num", currentCode);
				intent2.putExtra("type", 1);

				ActivityCompat.startActivity(this, intent2, ActivityOptionsCompat.makeSceneTransitionAnimation(this, qrCodeImage, "profile").toBundle());
				break;

			default:
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume; the listening flag stops the listener from being attached twice.
		// The monitor is stopped only in onDestroy, so it keeps running while the activity is
		// paused.
		startListening();
	}

	// Show the security notice when the monitor reports an event
	private void startListening() {
		if (!listening && securityMonitor != null) {
			securityMonitor.setListener(new SecurityMonitor.SecurityListener() {
				@Override
				public void onSecurityEvent(String data) {
					// The notice stays visible until securityButton hides it.
					securityNotice.setVisibility(View.VISIBLE);
				}
			});
			securityMonitor.start();
			listening = true;
		}
	}

	private void stopListening() {
		if (listening && securityMonitor != null) {
			securityMonitor.stop();
			listening = false;
		}
	}

	@Override
	public void onPullEnd() {
		swipeLayout.setRefreshing(false);
		if (!payType.equals("COUPON") && (payAccounts == null || payAccounts.size() == 0)) {
			loadingDialog.show();
			loadAccounts(payType);
		}
		loadPayCode(selectedAccountIndex, payType, couponId);
	}

	/**
	 * Collects the holder's name, number, department and gender, plus card colours and drawables
	 * chosen by class code, when it is constructed. The bind methods then push these values into
	 * the given views. withContext must be called before any method that loads images, because
	 * they all pass context to Glide.
	 */
	public static final class IdCardBuilder {

		//==========  data to be used  ==========

		private String userName = null;
		private String userNo = null;
		private String departmentName = null;
		private String gender = null;
		private String avatarUrl = null;
		private int placeholderRes = 0;
		private String frontBgColor;
		private int frontArtsRes = 0;
		private int frontBadgeRes = 0;
		private int frontBannerRes = 0;
		private int frontTextColor;
		private String cardTitleCn;
		private String cardTitleEn;
		private String backBgColor;
		private int backArtsRes = 0;
		private int backBadgeRes = 0;
		private int backBannerRes = 0;
		private int backTextColor;

		protected Context context;

		//==========  builder  ==========

		public IdCardBuilder() {
			loadCardData();
		}

		/**
		 * Without a stored user, the text fields become empty strings and the colour and drawable
		 * fields keep their defaults. The avatar placeholder is male only for gender "1".
		 */
		private void loadCardData() {
			UserMe userMe = UserMe.load();
			String avaUrl = PrefsUtils.getString("AvaUrl");
			Log.e("ScanQrcodePayActivity", "userMe=" + userMe + ", avaUrl=" + avaUrl);
			userName = (userMe == null) ? "" : userMe.getUserName();
			userNo = (userMe == null) ? "" : userMe.getUserSno();
			departmentName = (userMe == null) ? "" : userMe.getDepartmentName();
			gender = (userMe == null) ? "" : userMe.getGender();
			placeholderRes = ("1".equals(gender)) ? R.drawable.avatar_man : R.drawable.avatar_woman;

			avatarUrl = PrefsUtils.getString("AvaUrl");

			if (userMe != null) { // login info exists, retrieve specific data based on user class
				String classCode = userMe.getClasscode();
				// Class "1" and "2" swap palettes: one has a black front with a yellow back, the
				// other a yellow front with a black back. Class "3" uses a dark red front and
				// back. Any other code uses the class "1" palette with an "unknown identity"
				// title.
				switch (classCode) {
					case "1": // 学生
						frontBgColor = "#ff000000";
						frontBadgeRes = R.drawable.ynysxy_school_badge01;
						frontBannerRes = R.drawable.ynysxy_school_banner02;
						frontTextColor = Color.parseColor("#ffffffff");
						frontArtsRes = R.drawable.ynysxy_arts02;

						cardTitleCn = "学      生      卡";
						cardTitleEn = "Student   card";

						backBgColor = "#fccb00";
						backBadgeRes = R.drawable.ynysxy_school_badge02;
						backBannerRes = R.drawable.ynysxy_school_banner01;
						backArtsRes = R.drawable.ynysxy_arts_b;
						backTextColor = Color.parseColor("#ff000000");
						break;
					case "2": // 教师
						frontBgColor = "#fccb00";
						frontBadgeRes = R.drawable.ynysxy_school_badge02;
						frontBannerRes = R.drawable.ynysxy_school_banner01;
						frontTextColor = Color.parseColor("#ff000000");
						frontArtsRes = R.drawable.ynysxy_arts01;

						cardTitleCn = "教      师      卡";
						cardTitleEn = "teacher   card";

						backBgColor = "#ff000000";
						backBadgeRes = R.drawable.ynysxy_school_badge01;
						backBannerRes = R.drawable.ynysxy_school_banner02;
						backArtsRes = R.drawable.ynysxy_arts_y;
						backTextColor = Color.parseColor("#ffffff");
						break;
					case "3": // 临时
						frontBgColor = "#550a0e";
						frontBadgeRes = R.drawable.ynysxy_school_badge01;
						frontBannerRes = R.drawable.ynysxy_school_banner02;
						frontTextColor = Color.parseColor("#ffffffff");
						frontArtsRes = R.drawable.ynysxy_arts01;

						cardTitleCn = "临      时      卡";
						cardTitleEn = "Temporary   card";

						backBgColor = "#550a0e";
						backBadgeRes = R.drawable.ynysxy_school_badge01;
						backBannerRes = R.drawable.ynysxy_school_banner02;
						backArtsRes = R.drawable.ynysxy_arts_r;
						this.backTextColor = Color.parseColor("#ffffff");
						break;
					default: // 什么都不是
						frontBgColor = "#ff000000";
						frontBadgeRes = R.drawable.ynysxy_school_badge01;
						frontBannerRes = R.drawable.ynysxy_school_banner02;
						frontTextColor = Color.parseColor("#ffffffff");
						frontArtsRes = R.drawable.ynysxy_arts02;

						cardTitleCn = "未知身份类别";
						cardTitleEn = "Unknown Identity";

						backBgColor = "#fccb00";
						backBadgeRes = R.drawable.ynysxy_school_badge02;
						backBannerRes = R.drawable.ynysxy_school_banner01;
						backArtsRes = R.drawable.ynysxy_arts_b;
						backTextColor = Color.parseColor("#ff000000");
						break;
				}
			}
		}

		public IdCardBuilder withContext(Context context) {
			this.context = context;
			return this;

		}

		/**
		 * The avatar preference is decoded by CodecUtils into bytes, and Glide loads those bytes
		 * as a bitmap. The gender placeholder chosen in loadCardData is shown while it loads.
		 */
		public IdCardBuilder loadAvatar(ImageView imageView) {
			Glide.with(context)
					.load(CodecUtils.decode(this.avatarUrl))
					.asBitmap()
					.placeholder(this.placeholderRes)
					.into(imageView);
			return this;
		}

		/**
		 * The owner texts are coloured with frontTextColor, which matches the front card
		 * background.
		 */
		public IdCardBuilder bindOwnerInfo(TextView userName, TextView userNo, TextView departmentName) {
			userName.setText(this.userName);
			userName.setTextColor(this.frontTextColor);
			userNo.setText(this.userNo);
			userNo.setTextColor(this.frontTextColor);
			departmentName.setText(this.departmentName);
			departmentName.setTextColor(this.frontTextColor);
			return this;
		}

		public IdCardBuilder bindCardTitle(TextView cnTitle, TextView enTitle) {
			cnTitle.setText(this.cardTitleCn);
			enTitle.setText(this.cardTitleEn);
			// The titles use backTextColor, not the front colour used for the owner texts.
			cnTitle.setTextColor(this.backTextColor);
			enTitle.setTextColor(this.backTextColor);
			return this;
		}

		/**
		 * The background colour string must be parseable by Color.parseColor, for example
		 * "#fccb00". The badge, banner and arts drawables are then loaded by resource id.
		 */
		public IdCardBuilder bindFrontCard(ImageView frontArtsView, ImageView frontBadgeView, ImageView frontBannerView, ConstraintLayout frontCardView) {
			frontCardView.setBackgroundColor(Color.parseColor(frontBgColor));

			Glide.with(context)
					.load(this.frontBadgeRes)
					.into(frontBadgeView);
			Glide.with(context)
					.load(this.frontBannerRes)
					.into(frontBannerView);
			Glide.with(context)
					.load(this.frontArtsRes)
					.into(frontArtsView);
			return this;
		}

		public IdCardBuilder bindBackCard(ImageView badgeView, ImageView bannerView, ConstraintLayout backCardView) {
			backCardView.setBackgroundColor(Color.parseColor(backBgColor));
			Glide.with(context)
					.load(this.backBadgeRes)
					.into(badgeView);
			Glide.with(context)
					.load(this.backBannerRes)
					.into(bannerView);
			return this;
		}

		/**
		 * Recolours any number of views with frontTextColor. initYnysxyViews passes the same three
		 * owner views already coloured by bindOwnerInfo.
		 */
		public IdCardBuilder setTextColors(TextView... textViews) {
			for (TextView textview : textViews) {
				textview.setTextColor(this.frontTextColor);
			}
			return this;
		}

		/**
		 * Loads the back-side arts drawable into the given view; the front-side arts drawable is
		 * loaded in bindFrontCard.
		 */
		public IdCardBuilder bindArtsCenter(ImageView imageView) {
			Glide.with(context)
					.load(this.backArtsRes)
					.into(imageView);
			return this;
		}

	}

}
