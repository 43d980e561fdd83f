/*
 * Shows one web page in an X5 WebView and turns its navigation into native actions. The
 * WebViewClient set up in setupWebView checks each URL by substring in shouldOverrideUrlLoading.
 * Depending on the match, it lets the page load the URL, reloads it with a Referer header, or
 * starts another activity (payment, NFC, face check, login, logout, file preview), often finishing
 * itself. Page start and finish events go into two RxJava subjects, which throttle and debounce
 * them before switching the StatusLayout between loading, content and failure views. EventBus
 * handlers, registered in onCreate and removed in onDestroy, take payment results, network loss
 * and third-party login results, then reload the page or rebuild the bind-hall URL saved from
 * earlier navigation.
 */
package brameza.commerce.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cmpsp.AuthUserActivity;
import cmpsp.CMPSPLoginActivity;

import com.alipay.sdk.app.AuthTask;
import com.klcxkj.xkpsdk.ui.MainAdminActivity;
import com.klcxkj.xkpsdk.utils.LoginUtils;
import com.klcxkj.xkpsdk.utils.SDKUtils;
import com.redking.util.InitX5;
import com.brameza.xuepay.puhsc.icbcPay.PayResultHandler;
import com.brameza.xuepay.ui.activity.ICBCPayActivity;
import com.brameza.xuepay.ui.activity.LockSettingsActivity;
import com.brameza.xuepay.ui.widget.ButtonDialogFragment;
import com.brameza.xuepay.ui.widget.status.StatusLayout;
import com.brameza.xuepay.util.NetWorkStateReceiver;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import brameza.commerce.R;
import brameza.commerce.api.ApiConfig;
import brameza.commerce.application.AppLifecycleTracker;
import brameza.commerce.login.AccessControl;
import brameza.commerce.login.LoginController;
import brameza.commerce.login.UserController;
import brameza.commerce.model.UserMe;
import brameza.commerce.utils.LogUtils2;
import brameza.commerce.utils.NetworkUtils;
import brameza.commerce.utils.PrefsUtils;
import brameza.commerce.utils.StringUtils;
import brameza.commerce.utils.ToastUtils;
import brameza.commerce.utils.WebUrlLoader;
import brameza.commerce.views.offlineqrcode.OfflineQrCodeManager;
import brameza.commerce.wxapi.WXEntryActivity;
import brameza.commerce.alipay.AliPayEntryActivity;
import com.brameza.xuepay.vivowalletnfc.ui.view.LoadingDialog;
import timber.log.Timber;

import verify.brameza.com.authenmetric.app.activity.AuthActivity;

/**
 * Base for single-page web activities. Whatever layout setContentLayout sets must contain
 * R.id.webView and R.id.statusLayout, because onCreate and setupWebView look both up by id.
 */
public class BaseWebActivity
        extends BaseActivity
{
    /**
     * Bound in setupWebView. The event handlers and onDestroy null-check it before use.
     */
    protected WebView webView;
    public LoadingDialog loadingDialog;
    /**
     * 是否加载正常
     */
    private boolean pageLoadedOk = true;
    /**
     * Shows loading, content, load-failed, network-error or server-error views over the page. The
     * retry actions from those views end in webView.reload().
     */
    private StatusLayout statusLayout;
    /**
     * Holds the subscriptions to both subjects so onDestroy can stop their timers before the views
     * are gone.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Emits true from every onPageStarted. With throttleFirst(800 ms), a burst of redirects at 0,
     * 300 and 700 ms shows the loading view once. A start at 900 ms would show it again.
     */
    private final Subject<Boolean> pageStartSubject = PublishSubject.create();
    /**
     * Carries the value of pageLoadedOk from each onPageFinished. With debounce(1000 ms), finishes
     * at 0, 400 and 900 ms yield one emission at 1900 ms, holding the last value.
     */
    private final Subject<Boolean> pageFinishSubject = PublishSubject.create();
    /**
     * Set in shouldOverrideUrlLoading when a URL begins with redirectUrl and is handed back to the
     * WebView to load.
     */
    public String lastMatchedUrl = "";/// 与redirectUrl匹配的上次的Url
    /**
     * Runtime subclass name, used as the log tag for the face-check branch.
     */
    private final String className = getClass().getSimpleName();

    /**
     * Starts true and turns false once a page whose URL contains the checked path starts. Nothing
     * in this class sets it back.
     */
    public boolean alipayNotHome = true;//判断支付宝是不是主页
    /**
     * Updated on every page start, before subclasses see the event.
     */
    public String currentUrl = null;
    /**
     * Last URL containing BindHallPage, from either page start or URL override. The Alipay and
     * WeChat result handlers append login results to it and load it again.
     */
    public String bindHallUrl = null;
    /**
     * Either filled by a subclass or taken from the redirect_url parameter of a wx.tenpay.com URL.
     * Later URLs starting with it load in place.
     */
    protected String redirectUrl;

    /**
     * Created once in onResume and registered on every resume. It is unregistered in onPause, so
     * the two calls must stay paired.
     */
    NetWorkStateReceiver netWorkStateReceiver;
    /**
     * Exposed to page scripts as AndroidFunc. Kept in a field so onDestroy can call clearAudio on
     * it.
     */
    private JSOpenPageInterface jsInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The layout has to be set before setupWebView and the findViewById calls below. Otherwise
        // webView and statusLayout would be null.
        super.onCreate(savedInstanceState);
        setContentLayout();
        // Registered this early so events posted during setup reach this activity. onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);

        InitX5.initX5(this);
        setupWebView();

        // finish() only schedules closing, so the rest of onCreate still runs after the toast.
        if (!NetworkUtils.isNetworkConnected(this))
        {
            ToastUtils.showToast(this, R.string.err_network_unaviliable);
            finish();
        }

        statusLayout = findViewById(R.id.statusLayout);
        loadingDialog = new LoadingDialog(this);

        // Loading view path: each page start → throttle → main thread → StatusLayout loading view.
        pageStartSubject.ofType(Boolean.class).throttleFirst(800, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>()
        {
            // Adding each Disposable lets disposables.dispose() in onDestroy cancel this chain.
            @Override
            public void onSubscribe(Disposable d)
            {
                //添加 subscribe 时默认会返回订阅的 Disposable，将其添加至 CompositeDisposable
                disposables.add(d);
            }

            @Override
            public void onNext(Boolean aBoolean)
            {
                showLoading(aBoolean);
            }

            // No code in this class calls onError or onComplete on either subject, so these
            // callbacks are left empty.
            @Override
            public void onError(Throwable e)
            {

            }

            @Override
            public void onComplete()
            {

            }

            // Ignores its argument and always shows the loading view in the activity's primary
            // color.
            public void showLoading(Boolean aBoolean)
            {
                statusLayout.showLoading(getPrimaryColor());
            }
        });

        // Result view path: each page finish → debounce → main thread → content view or failure
        // view, decided by the value sent.
        pageFinishSubject.ofType(Boolean.class)
                         .debounce(1000, TimeUnit.MILLISECONDS)
                         .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>()
        {
            @Override
            public void onSubscribe(Disposable d)
            {
                //添加 subscribe 时默认会返回订阅的 Disposable，将其添加至 CompositeDisposable
                disposables.add(d);
            }

            @Override
            public void onNext(Boolean aBoolean)
            {
                updateLoadResult(aBoolean);
            }

            @Override
            public void onError(Throwable e)
            {
            }

            @Override
            public void onComplete()
            {
            }

            // True shows the page. False shows the failure view, whose retry action reloads the
            // same WebView.
            public void updateLoadResult(Boolean aBoolean)
            {
                if (aBoolean)
                {
                    statusLayout.showContent();
                }
                else
                {
                    statusLayout.showLoadFailed(getPrimaryColor(), (view) -> webView.reload());
                }
            }
        });
    }

    /**
     * Subclasses override this to use another layout. It must still hold the two view ids used in
     * onCreate.
     */
    protected void setContentLayout() {
        setContentView(R.layout.activity_web_base);
    }

    @SuppressLint("SetJavaScriptEnabled") private void setupWebView()
    {
        webView = findViewById(R.id.webView);
        // Returning true consumes long presses, so the WebView starts no text selection or context
        // menu of its own.
        webView.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                return true;
            }
        });
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(true);
        //打开h5的js开关
        webView.getSettings().setJavaScriptEnabled(true);
        // DOM storage and a 100 percent text zoom let pages keep local storage and ignore the
        // system font scale.
        webView.getSettings().setDomStorageEnabled(true);
        webView.requestFocus();
        webView.getSettings().setTextZoom(100);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        // Pages cannot load file URLs from the device.
        webView.getSettings().setAllowFileAccess(false);

        jsInterface = new JSOpenPageInterface(this);
        // Removes these three names from the page's JavaScript scope before jsInterface is added
        // under AndroidFunc.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.getSettings().setSavePassword(false);
        webView.addJavascriptInterface(jsInterface, "AndroidFunc");

        // On API levels above 18, the cache is bypassed, so every load asks the server again.
        if (android.os.Build.VERSION_CODES.JELLY_BEAN_MR2 < Build.VERSION.SDK_INT)
        {
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        // Only downloads whose URL contains one of the listed extensions open in
        // FilePreviewActivity. Any other download is ignored.
        webView.setDownloadListener(new DownloadListener()
        {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
            {
                // This is a plain substring test anywhere in the URL. For example, ".docx" also
                // matches ".doc", and a query such as "?f=a.pdf" matches too.
                if (url.contains(".pdf") || url.contains(".doc") || url.contains(".docx") || url.contains(".xlsx") || url.contains(".xls"))
                {
                    Intent intent = new Intent();
                    intent.putExtra("file_url", url);
                    intent.setClass(getApplicationContext(), FilePreviewActivity.class);
                    startActivity(intent);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap bitmap)
            {
                Log.e("dhj", "onPageStarted---" + url);
                // currentUrl and bindHallUrl are stored before the subclass hook runs, so an
                // override of interceptPageStart already sees them.
                currentUrl = url;

                if (url.contains("d.alipay.com/i/index.htm"))
                {
                    alipayNotHome = false;
                }

                if (url.contains("BindHallPage"))
                {
                    bindHallUrl = url;
                }
                // Each start resets the flag. Only an onReceivedError between this start and its
                // finish makes the finish report failure.
                pageLoadedOk = true;
                pageStartSubject.onNext(true);

                // A subclass returning true skips the superclass callback. The loading emission
                // above has already gone out either way.
                if (!interceptPageStart(view, url, bitmap))
                {
                    super.onPageStarted(view, url, bitmap);
                }
            }

            // The checks below run in order, and the first match wins. Returning true means the
            // WebView does not load the URL itself. The fallback at the end calls view.loadUrl and
            // returns true, so any http URL that reaches it is loaded explicitly.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                Log.e("dhj", "shouldOverrideUrlLoading---" + url);
                //唤起外部银行应用，未安装时跳转下载
                if (url.contains("brameza.wakeup.scheme"))
                {
                    // Example: with a query of AndroidScheme=x1&DownloadURL=x2, the scheme x1
                    // (lowercased) opens when isBOC is true; otherwise the download URL x2 opens.
                    // If neither parameter applies, handling falls through to the later checks.
                    String[] strings = url.split("\\?");
                    if (strings != null && strings.length > 1)
                    {
                        String[] values = strings[1].split("&");
                        // Checks for the named package once, before scanning the parameters.
                        boolean isBOC = isPackageInstalled(BaseWebActivity.this, "com.chinamworld.bocmbci");
                        for (int i = 0; i < values.length; i++)
                        {
                            String[] strs = values[i].split("=");
                            if (strs[0].toLowerCase().equals("AndroidScheme".toLowerCase()) && isBOC)
                            {
                                // The whole value is lowercased before it is parsed. Only the text
                                // between the first and second "=" of the pair is used.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(strs[1].toLowerCase())));
                                finish();
                                return true;
                            }
                            else if (strs[0].toLowerCase().equals("DownloadURL".toLowerCase()) && !isBOC)
                            {
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                Uri content_url = Uri.parse(strs[1]);
                                intent.setData(content_url);
                                startActivity(intent);
                                finish();
                                return true;
                            }
                        }
                    }
                }

                if(url.contains("BindHallPage"))
                {
                    bindHallUrl = url;
                }

                // This marker closes the page before the file-extension and redirect checks.
                if (url.contains("brameza2m/pagefinish"))
                {
                    finish();
                    return true;
                }
                //建行支付跳转
                if (url.contains("brameza.ccb.entrance"))
                {
                    // Parsed and requested on a background thread. The URL is consumed whether or
                    // not the request succeeds.
                    requestCcbData(url);
                    return true;
                }

                // Same extension test as the download listener. Here the activity stays open
                // behind the preview.
                if (url.contains(".pdf") || url.contains(".doc") || url.contains(".docx") || url.contains(".xlsx") || url.contains(".xls"))
                {
                    Intent intent = new Intent();
                    intent.putExtra("file_url", url);
                    intent.setClass(getApplicationContext(), FilePreviewActivity.class);
                    startActivity(intent);
                    return true;
                }
                else if (!TextUtils.isEmpty(redirectUrl) && url.startsWith(redirectUrl))
                {
                    // URLs under redirectUrl go back to the WebView with false, so it loads them
                    // normally.
                    lastMatchedUrl = url;
                    return false;
                }
                else if (url.contains("wx.tenpay.com"))
                {
                    //串码
                    String newurl = URLDecoder.decode(url);
                    // Everything after the first redirect_url= in the decoded URL becomes
                    // redirectUrl. That lets the return trip pass the prefix check above.
                    try
                    {
                        //取出redirect_url后的地址，用于设置Referer
                        redirectUrl = newurl.substring(newurl.indexOf("redirect_url=")
                                + ("redirect_url=").length(), newurl.length());
                    }
                    catch (Throwable e)
                    {
                    }

                    String extraHeader = null;
                    if (!TextUtils.isEmpty(redirectUrl))
                    {
                        try
                        {
                            String schme = null;
                            HttpUrl httpUrl = HttpUrl.parse(redirectUrl);
                            schme = httpUrl.scheme();
                            String host = httpUrl.host();
                            extraHeader = schme + "://" + host;
                        }
                        catch (Throwable e)
                        {
                        }
                    }

                    if (extraHeader == null)
                    {
                        // Used when redirectUrl is empty or could not be parsed.
                        extraHeader = ApiConfig.getSchoolUrl();
                    }

                    Map<String, String> extraHeaders = new HashMap<String, String>();
                    extraHeaders.put("Referer", extraHeader);
                    // The decoded URL is reloaded with the Referer header. Returning true stops
                    // the WebView from also loading the original URL.
                    view.loadUrl(newurl, extraHeaders);
                    return true;
                }
                else if (!url.contains("http"))
                {
                    // Any URL without "http" anywhere is parsed as an intent URI. Clearing
                    // component and selector and adding the browsable category means the intent
                    // resolves only by action, data and category. A parse or launch failure is
                    // printed, and the URL is still consumed.
                    try
                    {
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        startActivity(intent);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    return true;
                }
                else if (url.contains("brameza2m/poptorootview"))
                {
                    // Closes only this activity and returns to whatever lies below it in the task.
                    finish();
                    return true;
                }
                else if (url.contains("brameza2m/login_cancled"))
                {
                    // Clears the task and starts MainActivity fresh, reports RESULT_CANCELED, and
                    // resets the two stored gesture flags before closing.
                    Log.e("EGM", "BaseWebActivity-CommonDef.CancelSchema:取消登录url= " + url);
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    getApplicationContext().startActivity(intent);
                    setResult(RESULT_CANCELED);
                    PrefsUtils.putBoolean("gesture_status", false);
                    PrefsUtils.putBoolean("do_not_show", true);
                    finish();
                    return true;
                }

                // This check comes only after all the local markers above, so those markers still
                // work offline. Here the WebView steps back to the previous page instead of
                // loading.
                if (!NetworkUtils.isNetworkConnected(BaseWebActivity.this))
                {
                    ToastUtils.showToast(BaseWebActivity.this, R.string.err_network_unaviliable);
                    view.goBack();
                    return true;
                }

                if (url.contains("brameza.cmpsp"))
                {
                    // A device without an NFC adapter, or with NFC switched off, gets a toast and
                    // the page closes.
                    NfcManager nfcManager = (NfcManager) getSystemService(Context.NFC_SERVICE);
                    NfcAdapter nfcAdapter = nfcManager.getDefaultAdapter();
                    if (nfcAdapter == null)
                    {
                        Toast.makeText(BaseWebActivity.this, "手机不支持NFC", Toast.LENGTH_SHORT).show();
                        finish();
                        return true;
                    }

                    if (!nfcAdapter.isEnabled())
                    {
                        Toast.makeText(BaseWebActivity.this, "请先打开NFC开关再试", Toast.LENGTH_SHORT).show();
                        finish();
                        return true;
                    }

                    Intent intent = new Intent();
                    // A token2 equal to "0" opens AuthUserActivity; any other value opens
                    // CMPSPLoginActivity. The web page stays open in both cases.
                    if (UserController.getInstance().getToken2().equals("0"))
                    {
                        intent.setClass(BaseWebActivity.this, AuthUserActivity.class);
                    }
                    else
                    {
                        intent.setClass(BaseWebActivity.this, CMPSPLoginActivity.class);
                    }
                    startActivity(intent);
                    return true;
                }
                else if (url.contains("brameza.intelligence.campus"))
                {
                    // Uses the phone number when it is not empty, otherwise the user's sno.
                    String tellPhone = !StringUtils.isEmpty(UserController.getInstance().getUserMe().getPhoneNumber()) ?
                            UserController.getInstance().getUserMe().getPhoneNumber().toString() :
                            UserController.getInstance().getUserMe().getUserSno().toString();
                    String app_url = "";
                    if (url.contains("app_url"))
                    {
                        String[] appUrlParts = url.split("app_url=");
                        String[] appUrlParams = appUrlParts[1].split("\\u0026");
                        app_url = appUrlParams[0];
                    }
                    SDKUtils.getInstance().setUrl(app_url);
                    // With isSynjones=0, isOpUser picks the last argument to LoginUtils.login.
                    // Otherwise isOpUser=1 opens MainAdminActivity and isOpUser=0 calls loginXzx.
                    // If isOpUser matches neither value, nothing starts, but the page still
                    // closes.
                    if (url.contains("isSynjones=0"))
                    {
                        if (url.contains("isOpUser=1"))
                        {
                            LoginUtils.login(BaseWebActivity.this, tellPhone, "0", "1");
                        }
                        else if (url.contains("isOpUser=0"))
                        {
                            LoginUtils.login(BaseWebActivity.this, tellPhone, "0", "0");
                        }
                    }
                    else
                    {
                        Intent intent = new Intent();
                        if (url.contains("isOpUser=1"))
                        {
                            intent.setClass(BaseWebActivity.this, MainAdminActivity.class);
                            intent.putExtra("tellPhone", tellPhone);
                            intent.putExtra("PrjID", "0");
                            intent.putExtra("app_url", app_url);
                            startActivity(intent);
                        }
                        else if (url.contains("isOpUser=0"))
                        {
                            // The order endpoint is built from the LAN base URL, and the customer
                            // number is the stored account.
                            String createOrderUrl = ApiConfig.getLanUrl() + "Order/CreateOrder";
                            String customerNo = UserController.getInstance().getUserMe().getAccount();
                            String userSno = UserController.getInstance().getUserMe().getUserSno();
                            LoginUtils.loginXzx(BaseWebActivity.this, app_url, createOrderUrl, customerNo, "0", userSno, "9910434", tellPhone);
                        }
                    }
                    // Every path through this branch finishes the activity.
                    finish();
                    return true;
                }

                if (url.contains("brameza.intelligence.face") && url.contains("server"))
                {
                    // Example: with a first &-part ending in "type=2" and a second part
                    // "server=abcdefghij", sdkType is "2" and serverUrl is "abcde". The last five
                    // characters of the server value are dropped.
                    String[] params = url.split("&");
                    String[] serverParam = params[1].trim().split("=");
                    String serverUrl = serverParam[1].substring(0, serverParam[1].length() - 5);
                    String typeParam = params[0];
                    String sdkType = typeParam.substring(typeParam.length() - 1);

                    Log.e(className, String.format("---人脸上传地址为%s-sdk类型%s--", serverUrl, sdkType));
                    Intent intent = BaseWebActivity.createFaceIntent(serverUrl, sdkType, BaseWebActivity.this);
                    startActivity(intent);
                    finish();
                    return true;
                }

                // Case-insensitive match. A subclass that reports isKickedOff() adds the Logout
                // extra, which the login screen reads.
                if (url.toLowerCase().contains("/Phone/Login".toLowerCase()))
                {
                    LogUtils2.log("BaseWebActivity-<url.toLowerCase().contains(CommonDef.LoginAddr.toLowerCase())>：被其他账户挤掉，跳转重新登录，弹窗提示:url= " + url);
                    Intent intent = new Intent(BaseWebActivity.this, WebLoginActivity.class);
                    if (isKickedOff())
                    {
                        Log.e("EGM", "BaseWebActivity-被其他账户挤掉，跳转重新登录，弹窗提示:isKickedOff= ture!");
                        intent.putExtra("Logout", "Logout");
                    }
                    startActivity(intent);
                    finish();
                    return true;
                }

                if (url.contains("brameza2m/loggedout") || url.contains("Login/LogOut"))
                {
                    LogUtils2.log("BaseWebActivity-登出： " + url);
                    //清除本地存储的信息
                    SystemSettingActivity.clearLocalData();
                    //删除离线数据
                    OfflineQrCodeManager.getInstance().clearOfflineCache();

                    // Local data and offline codes are cleared first. With isKickedOff() false, as
                    // in this class, a normal logout opens WebLoginActivity once. The specific
                    // LogOut address checked below opens WebMessageActivity with
                    // AccessControl.getUrl() instead.
                    Intent intent = new Intent(BaseWebActivity.this, WebLoginActivity.class);
                    if (url.contains("shall.campus-hall.example/Login/LogOut"))
                    {
                        LogUtils2.log("BaseWebActivity-登出1： " + url);
                        Intent intent1 = new Intent(BaseWebActivity.this, WebMessageActivity.class);
                        intent1.putExtra("url", AccessControl.getUrl());
                        startActivity(intent1);
                        finish();
                    }
                    else if (!isKickedOff())
                    {
                        LogUtils2.log("BaseWebActivity-登出2： " + url);
                        startActivity(intent);
                    }
                    // Runs apart from the branch above. When kicked off, the login screen opens
                    // with the Logout extra, even after the WebMessageActivity path.
                    if (isKickedOff())
                    {
                        LogUtils2.log("BaseWebActivity-登出3： " + url);
                        intent.putExtra("Logout", "Logout");
                        startActivity(intent);
                    }
                    finish();
                    return true;
                }

                if (url.contains("brameza2m?json="))
                {
                    Log.e("EGM", "BaseWebActivity-CommonDef.LoginSchema:url= " + url);
                    // Only a result of 0 runs the post-login steps and closes the page. Any other
                    // result leaves the page open, but the URL is still consumed.
                    if (LoginController.getInstance().handleLoginUri(url) == 0)
                    {
                        Log.e("EGM", "BaseWebActivity-CommonDef.LoginSchema-<LoginController.getInst().onLoggedIn(url) == 0>:url= " + url);

                        AppLifecycleTracker.trackEvent(BaseWebActivity.this, "Login");

                        // The old offline cache is cleared before support is checked and the
                        // validity time is fetched, so the new account's data is not mixed with
                        // the previous one.
                        OfflineQrCodeManager.getInstance().clearOfflineCache();//清除缓存
                        //检测是否开启了离线码
                        Timber.d("is_support_offline_qr_start------>%s", System.currentTimeMillis());
                        OfflineQrCodeManager.getInstance().checkOfflineQrSupport(UserMe.load().getAccount());//获取是否开启了离线码
                        //获取离线码有效期时间
                        OfflineQrCodeManager.getInstance().fetchValidTime(null);
                        EventBus.getDefault().post(new GestureLoginActivity.GestureResetEvent());//发送gesture重新设置事件

                        finish();
                    }
                    return true;
                }

                //手势锁的设置
                if (url.contains("brameza.gesture.lock"))
                {
                    // Opens the lock settings over the page without closing it.
                    startActivity(new Intent(BaseWebActivity.this, LockSettingsActivity.class));
                    return true;
                }
                //银行app扫码支付
                if (url.contains("mbspay"))
                {
                    // Hands the URL to the system only when the named package has a launch intent.
                    // Otherwise the URL is silently consumed.
                    if (getPackageManager().getLaunchIntentForPackage(
                            "com.chinamworld.main") != null)
                    {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    }
                    return true;
                }

                // Fallback for ordinary URLs. The load has already started when the error-page
                // check below runs.
                view.loadUrl(url);
                if(url.contains("PError/Perror"))//如果收到服务器出错的信息，就显示网络连接的错误的界面，用户可以再次进行尝试
                {
                    // Shows the server-error view over the page; its retry action reloads once the
                    // network is back.
                    showLoadErrorLayout();
                    return true;
                }

                return true;
            }

            @Override
            public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse)
            {
                super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                // Marks the current load as failed so the debounced finish shows the failure view.
                // The dialog that follows offers only to close the activity.
                pageLoadedOk = false;
                showButtonDialogFragment(view);
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                // Hides the dialog straight away. The status view waits for the debounced value.
                loadingDialog.dismiss();
                super.onPageFinished(view, url);
                pageFinishSubject.onNext(pageLoadedOk);
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError)
            {
                // Cancelling before the superclass call means a page with a certificate error is
                // not loaded.
                sslErrorHandler.cancel();
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
            }
        });
    }


    /**
     * Scans the full installed-package list and returns true on the first exact name match. A null
     * list gives false.
     */
    public static boolean isPackageInstalled(Context context, String packageName)
    {
        List<PackageInfo> pinfo = context.getPackageManager().getInstalledPackages(0);
        if (pinfo != null)
        {
            for (int j = 0; j < pinfo.size(); j++)
            {
                if (packageName.equals(pinfo.get(j).packageName))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Example: "...entrance?u=U&x=1" becomes request URL U. The split takes the text between the
     * first and second "=" and stops at the first "&". An empty part skips the request.
     */
    private void requestCcbData(String url)
    {
        String[] urlParts = url.split("=");
        if (!StringUtils.isEmpty(urlParts[1]) && urlParts[1].length() > 0)
        {
            String[] valueParts = urlParts[1].split("&");
            if (!StringUtils.isEmpty(valueParts[0]) && valueParts[0].length() > 0)
            {
                // A fresh OkHttpClient is made for each request. execute() blocks, so it runs on
                // the new thread.
                final Call call = new OkHttpClient().newCall(new Request.Builder().url(valueParts[0]).build());
                new Thread(new Runnable()
                {
                    @Override public void run()
                    {
                        try
                        {
                            Response response = call.execute();
                            try
                            {
                                String responseString = response.body().string();
                                JSONObject mJsonObject = new JSONObject(responseString);
                                // optString returns an empty string when "data" is missing, so the
                                // length test covers both missing and empty.
                                String data = mJsonObject.optString("data");
                                if (data != null && data.length() > 0)
                                {
                                    Intent intent = new Intent(BaseWebActivity.this, CCBMainActivity.class);
                                    intent.putExtra("string", data);
                                    startActivity(intent);
                                    // The activity is started from the worker thread, but finish()
                                    // is posted to the UI thread. Network or JSON failures are
                                    // only printed, and the page stays as it was.
                                    runOnUiThread(BaseWebActivity.this::finish); // finish() 改动界面，须在主线程
                                }
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * 提示用户网络异常弹框
     */
    public void showButtonDialogFragment(View view) {
        // Not cancelable, so the back key cannot dismiss it. Its button closes the activity.
        ButtonDialogFragment bd = new ButtonDialogFragment();
        bd.setCancelable(false);
        bd.showDialog("", "无法连接服务器，请切换网络后重试~", (dialog, i) -> {//直接finish界面
            finish();
        }, getSupportFragmentManager());
    }

    /**
     * 是否被其他账号挤掉
     */
    protected boolean isKickedOff() {
        // Hook for subclasses. The login and logout branches add the Logout extra only when it
        // returns true.
        return false;
    }

    /**
     * Intercept pageStart event
     *
     * @param view
     * @param url
     * @param bitmap
     * @return true to prevent super, false otherwise
     */
    protected boolean interceptPageStart(WebView view, String url, Bitmap bitmap) {
        // Hook that runs after the page-start bookkeeping. Returning true skips the superclass
        // onPageStarted.
        return false;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Disposing first stops a pending debounced emission from touching views during teardown.
        // EventBus is unregistered last.
        disposables.dispose();
        if (webView != null)
        {
            webView.destroy();
        }

        if (loadingDialog != null)
        {
            loadingDialog.dismiss();
        }
        // jsInterface is set in setupWebView, which onCreate always runs, so it is not null here.
        jsInterface.clearAudio();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Loads the stored ICBC result URL when one is set; otherwise reloads the current page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIcbcPaySuccess(PayResultHandler.PaySuccessEvent event)
    {
        if (webView != null)
        {
            if (!ICBCPayActivity.payResultUrl.isEmpty())
            {
                WebUrlLoader.loadUrl(webView, ICBCPayActivity.payResultUrl);
            }
            else
            {
                webView.reload();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAlipayResult(AliPayEntryActivity.PayResultEvent event)
    {
        if (webView != null)
        {
            // The Alipay result uses the same ICBCPayActivity.payResultUrl as the ICBC handler
            // above.
            if (!ICBCPayActivity.payResultUrl.isEmpty())
            {
                WebUrlLoader.loadUrl(webView, ICBCPayActivity.payResultUrl);
            }
            else
            {
                webView.reload();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetWorkResult(NetWorkStateReceiver.NetworkStateEvent event)
    {
        // Each network event shows a toast and the network-error view. The retry action waits for
        // connectivity.
        Toast.makeText(getApplicationContext(), R.string.err_network_unaviliable, Toast.LENGTH_SHORT).show();
        showNetworkError();
    }

    @Override
    protected void onPause()
    {
        // Balances the registration in onResume. The receiver object itself is kept across pauses
        // and reused.
        unregisterReceiver(netWorkStateReceiver);
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        if (netWorkStateReceiver == null)
        {
            netWorkStateReceiver = new NetWorkStateReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The connectivity action is registered on every resume, so events can arrive only while
        // the activity is in the foreground.
        registerReceiver(netWorkStateReceiver, filter);
        super.onResume();
    }

    /**
     * 显示网络错误页面
     */
    private void showNetworkError()
    {
        // The retry action goes through retryPageLoad, which checks the network before reloading.
        statusLayout.showNetworkError(getPrimaryColor(), (view) -> retryPageLoad());
    }

    private void showLoadErrorLayout()
    {
        statusLayout.showServerError(getPrimaryColor(), (view) -> retryPageLoad());
    }

    /**
     * With no connection, only a toast appears and the error view stays up. Otherwise the page
     * reloads and the content view returns at once, before the new load reports back.
     */
    private void retryPageLoad()
    {
        if (!NetworkUtils.isNetworkConnected(this))
        {

            Toast.makeText(getApplicationContext(), R.string.err_network_unaviliable, Toast.LENGTH_SHORT).show();
        }
        else
        {
            webView.reload();
            statusLayout.showContent();
        }
    }

    @Override
    public void finish()
    {
        // 清除 decorView 中的 view，防止内存泄漏
        ViewGroup view = (ViewGroup) this.getWindow().getDecorView();
        // This runs on every finish, including the early one in onCreate and those from URL
        // handling. The window is blank from this point, while webView stays referenced until
        // onDestroy destroys it.
        view.removeAllViews();

        super.finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final JSOpenPageInterface.AliPayTextEvent event) {

        // authV2 is called off the main thread; all work with the result and the WebView is posted
        // back with runOnUiThread.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                AuthTask alipay = new AuthTask(BaseWebActivity.this);
                Map<String, String> result = alipay.authV2(event.text, true);
                runOnUiThread(() -> { // WebView 只能在主线程使用
                // Example: a result string "app_id=A&user_id=U" gives appId A and userId U. Fields
                // are matched by substring and split at "=". On resultStatus "9000" these values
                // are appended with bindtype=alipay.
                if (result.get("resultStatus").equals("9000")) {
                    String codeNumber = result.get("result");
                    String[] fields = codeNumber.split("&");
                    String appId = null, userId = null;
                    for (int i = 0; i < fields.length; i++) {
                        if (fields[i].contains("app_id")) {
                            String[] pair = fields[i].split("=");
                            appId = pair[1];
                        }
                        if (fields[i].contains("user_id")) {
                            String[] pair = fields[i].split("=");
                            userId = pair[1];
                        }
                    }

                    if (webView != null && !StringUtils.isEmpty(bindHallUrl)) {
                        // When the saved URL already carries appid, only the part before its first
                        // "&" is loaded. For example, "P?k=1&appid=A" loads "P?k=1". Without
                        // appid, the login values are appended.
                        if (bindHallUrl.contains("appid")) {
                            String[] bindHallParts = bindHallUrl.split("&");
                            String bindHallBaseUrl = bindHallParts[0];
                            WebUrlLoader.loadUrl(webView, bindHallBaseUrl);
                        } else {
                            WebUrlLoader.loadUrl(webView, bindHallUrl + "&appid=" + appId + "&user_id=" + userId + "&bindtype=alipay");
                        }
                    }

                } else {
                    // When resultStatus is not "9000", the bind-hall page is reloaded without the
                    // Alipay values, trimmed the same way if it already carries appid.
                    if (webView != null && !StringUtils.isEmpty(bindHallUrl)) {
                        if (bindHallUrl.contains("appid")) {
                            String[] bindHallParts = bindHallUrl.split("&");
                            String bindHallBaseUrl = bindHallParts[0];
                            WebUrlLoader.loadUrl(webView, bindHallBaseUrl);
                        } else {
                            WebUrlLoader.loadUrl(webView, bindHallUrl);
                        }
                    }
                }
                });
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final JSOpenPageInterface.WeChatTextEvent event) {
        Timber.d("WxLoginEvent:" + event.text);
        // event.text serves as the app id for the WeChat API. Without the client installed, the
        // user gets a toast and no request is sent.
        IWXAPI api = WXAPIFactory.createWXAPI(this, event.text, true);
        if (!api.isWXAppInstalled()) {
            ToastUtils.showToast(this, "您还未安装微信客户端");
            return;
        }
        final SendAuth.Req req = new SendAuth.Req();
        // Asks for user-info scope. The result comes back as WXEntryActivity.AuthCodeEvent,
        // handled below.
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        api.sendReq(req);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WXEntryActivity.AuthCodeEvent event) {
        Timber.d("WxLoginSucceedEvent:" + event.code);
        // The auth code is sent as both appid and user_id, with bindtype=wechat. When the saved
        // URL already has appid, the base part before the first "&" is loaded and then loaded
        // again with the code appended.
        if (webView != null) {
            if (!StringUtils.isEmpty(bindHallUrl)) {
                if (bindHallUrl.contains("appid")) {
                    String[] bindHallParts = bindHallUrl.split("&");
                    String bindHallBaseUrl = bindHallParts[0];
                    WebUrlLoader.loadUrl(webView, bindHallBaseUrl);
                    WebUrlLoader.loadUrl(webView, bindHallBaseUrl + "&appid=" + event.code + "&user_id=" + event.code + "&bindtype=wechat");
                } else {
                    WebUrlLoader.loadUrl(webView, bindHallUrl + "&appid=" + event.code + "&user_id=" + event.code + "&bindtype=wechat");
                    Timber.d(bindHallUrl + "&appid=" + event.code + "&user_id=" + event.code + "&bindtype=wechat");
                }
            }

        } else {
            if (webView != null && !StringUtils.isEmpty(bindHallUrl)) {
                if (bindHallUrl.contains("appid")) {
                    String[] bindHallParts = bindHallUrl.split("&");
                    String bindHallBaseUrl = bindHallParts[0];
                    WebUrlLoader.loadUrl(webView, bindHallBaseUrl);
                } else {
                    WebUrlLoader.loadUrl(webView, bindHallUrl);
                }
            }
        }
    }

    /*
    初始化意图intent，用于跳转刷脸activity-AuthActivity
     */
    public static Intent createFaceIntent(String serverUrl, String sdkType, Context context) {
        // Reads the theme color into toolbarColor. The intent built below does not carry it; the
        // COLOR extra is a fixed string.
        int toolbarColor = ContextCompat.getColor(context, R.color.app_theme_color);
        // 动作顺序
        ArrayList<Integer> actions = new ArrayList<>();
        // These two action codes are added in this order and passed as ORDER.
        actions.add(112);
        actions.add(113);
        /* 实例化一个意图对象，并设置Order和Degree */
        Intent data = new Intent();
        data.setClass(context, AuthActivity.class);//要跳转的组件
        data.putIntegerArrayListExtra("ORDER", actions);//动作执行顺序
        data.putExtra("DEGREE", 2);//识别等级
        data.putExtra("RETRY", 3);//失败重试次数
        data.putExtra("JUMP", 0);//进入检测页面是否跳过引导
        data.putExtra("TIMEOUT", 6);//单个动作超时时间
        // A fixed placeholder name is used when the stored user name is empty. UserMe.load() is
        // called again for each field.
        data.putExtra("NAME", !"".equals(UserMe.load().getUserName()) ? UserMe.load().getUserName() : "佩奇");//传用户姓名
        data.putExtra("SNO", UserMe.load().getUserSno());//传学号
        data.putExtra("BASE_URL", serverUrl);//上传的服务地址
        data.putExtra("DETACE_SDK_SWITCH", sdkType);//活体类型

        data.putExtra("COLOR", "#ffffffff");
        Timber.d("准备数据，即将进入采集业务-faceDetectTask:" + UserMe.load().getUserName() + "--" + UserMe.load().getUserSno());
        return data;
    }

}
