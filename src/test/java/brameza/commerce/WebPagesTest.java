package brameza.commerce;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import brameza.commerce.api.ApiConfig;
import brameza.commerce.login.UserController;
import brameza.commerce.model.UserMe;
import brameza.commerce.utils.CodecUtils;
import brameza.commerce.views.CCBMainActivity;
import brameza.commerce.views.FilePreviewActivity;
import brameza.commerce.views.JSOpenPageInterface;
import brameza.commerce.views.WebBaseActivity;
import brameza.commerce.views.WebMessageActivity;
import brameza.karics.library.zxing.android.CaptureActivity;
import com.brameza.xuepay.cordova.MyCordovaWebViewActivity;
import com.brameza.xuepay.ui.activity.LockSettingsActivity;
import com.brameza.xuepay.ui.widget.status.StatusLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The web pages (BaseWebActivity and its screens), the JS bridge "AndroidFunc" and the Cordova screen. A
 * page of the school (stand-in server) is opened in WebMessageActivity; the bridge is the object the page's
 * WebView carries; the URLs a page would open are fed to the WebView's client.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebPagesTest.PostingWebView.class)
public class WebPagesTest {

    private Application app;
    private WebMessageActivity page;

    @Before
    public void openASchoolPage() throws Exception {
        app = StandIn.pointAppAtServer();
        PostingWebView.lastUrl = null;
        Intent intent = new Intent(app, WebMessageActivity.class)
                .putExtra("url", ApiConfig.getSchoolUrl() + "Phone/Service/Page?sMenuName=服务大厅");
        page = Robolectric.buildActivity(WebMessageActivity.class, intent).setup().get();
    }

    @Test
    public void aPageOpenedThroughTheBridgeShowsWithItsTitleInWebBaseActivityOrTheCordovaScreen() throws Exception {
        // openPage("url||GET(0)/POST(1)||title shown||title colour"), DES text as the school's pages send it
        bridge(page).openPage(CodecUtils.encrypt("KEY_HERE", "Phone/Service/Page?sMenuName=校园卡||0||1||#2196F3"));
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(WebBaseActivity.class.getName(), opened.getComponent().getClassName());
        WebBaseActivity web = Robolectric.buildActivity(WebBaseActivity.class, opened).setup().get();
        assertTrue(texts(web.findViewById(R.id.titleBar)).contains("校园卡"));
        assertEquals(View.VISIBLE, web.findViewById(R.id.titleBar).getVisibility());
        String loaded = shadowOf(view(web)).getLastLoadedUrl();
        assertTrue(loaded.startsWith(ApiConfig.getSchoolUrl() + "Phone/Service/Page?sMenuName=校园卡"));
        assertTrue(http(loaded, null).contains("<title>校园卡</title>"));
        // a page without a query of its own: the app's parameters start its query
        bridge(page).openPage(CodecUtils.encrypt("KEY_HERE", "Phone/Service/Page||0"));
        web = Robolectric.buildActivity(WebBaseActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        assertTrue(http(shadowOf(view(web)).getLastLoadedUrl(), null).contains("<title>服务</title>"));

        // openWeixin: the page in the system browser the user picks, with the user's token
        bridge(page).openWeixin("Phone/Service/Page?sMenuName=校园卡");
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(ApiConfig.getSchoolUrl() + "Phone/Service/Page?sMenuName=校园卡&sourcetype=0",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
        // refreshServiceCenter: the service centre is marked for refreshing
        bridge(page).refreshServiceCenter();
        assertTrue(brameza.commerce.login.LoginController.getInstance().consumeTagFlag("1"));

        // a Cordova page, posted: the Cordova screen, its title from the page link, the query posted as the form
        bridge(page).openPage(CodecUtils.encrypt("KEY_HERE",
                ApiConfig.getSchoolUrl() + "Phone/Service/Page?CordovaPlugIn=1&sMenuName=一卡通||1||1||0"));
        opened = shadowOf(page).getNextStartedActivity();
        assertEquals(MyCordovaWebViewActivity.class.getName(), opened.getComponent().getClassName());
        MyCordovaWebViewActivity cordova = Robolectric.buildActivity(MyCordovaWebViewActivity.class, opened).setup().get();
        assertTrue(texts(cordova.findViewById(R.id.titleBar_cordova)).contains("一卡通"));
        assertEquals(ApiConfig.getSchoolUrl() + "Phone/Service/Page", PostingWebView.lastUrl);
        assertTrue(http(PostingWebView.lastUrl, PostingWebView.lastForm).contains("<title>一卡通</title>"));
        // a Cordova page link without a query, posted: the whole link is the page, the form carries the phone's fields
        bridge(page).openPage(CodecUtils.encrypt("KEY_HERE", ApiConfig.getSchoolUrl() + "Phone/Service/Page#CordovaPlugIn=1||1"));
        Robolectric.buildActivity(MyCordovaWebViewActivity.class, shadowOf(page).getNextStartedActivity()).setup();
        assertEquals(ApiConfig.getSchoolUrl() + "Phone/Service/Page#CordovaPlugIn=1", PostingWebView.lastUrl);
        assertTrue(PostingWebView.lastForm.startsWith("sourcetype="));
        // the Cordova screen carries the bridge and its own routes
        android.webkit.WebView cordovaView = cordova.findViewById(R.id.cordovaWebView);
        assertNotNull(shadowOf(cordovaView).getJavascriptInterface("AndroidFunc"));
        WebViewClient cordovaClient = shadowOf(cordovaView).getWebViewClient();
        assertTrue(cordovaClient.shouldOverrideUrlLoading(cordovaView, ApiConfig.getSchoolUrl() + "brameza.gesture.lock"));
        assertEquals(LockSettingsActivity.class.getName(), shadowOf(cordova).getNextStartedActivity().getComponent().getClassName());
        assertTrue(cordovaClient.shouldOverrideUrlLoading(cordovaView, ApiConfig.getSchoolUrl() + "brameza2m/pagefinish"));
        assertTrue(cordova.isFinishing());
    }

    @Test
    public void theScannerResultReachesThePageAndTheBridgeKeepsValuesSharesSpeaksAndChangesTheAccount() throws Exception {
        login();
        // a bill's page: OpenScan(bill id) -> the scanner -> the code is posted to QrCode/ComeQrCode
        bridge(page).OpenScan("B2026");
        Intent scan = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("BID", scan.getStringExtra("TYPE"));
        shadowOf(page).receiveResult(scan, Activity.RESULT_OK, scanned(scan, "6901234567892"));
        assertTrue(PostingWebView.lastUrl.endsWith("QrCode/ComeQrCode"));
        String answer = http(PostingWebView.lastUrl, PostingWebView.lastForm);
        assertTrue(answer, answer.contains("2026年教材费 120.00元，条码 6901234567892，学号 20190001"));

        // openScanFunction(page URL): the code is added to that URL and loaded
        bridge(page).openScanFunction(ApiConfig.getSchoolUrl() + "Phone/Service/Page");
        scan = shadowOf(page).getNextStartedActivityForResult().intent;
        // (a code with a space, '&' and '#' reaches the page whole)
        shadowOf(page).receiveResult(scan, Activity.RESULT_OK, scanned(scan, "ABC 123&x#1"));
        String loaded = shadowOf(view(page)).getLastLoadedUrl();
        assertTrue(loaded.startsWith(ApiConfig.getSchoolUrl() + "Phone/Service/Page?result="));
        assertEquals("ABC 123&x#1", Uri.parse(loaded).getQueryParameter("result"));
        // a page URL with a query of its own: the code is one more parameter
        bridge(page).openScanFunction(ApiConfig.getSchoolUrl() + "Phone/Service/Page?sMenuName=扫码");
        scan = shadowOf(page).getNextStartedActivityForResult().intent;
        shadowOf(page).receiveResult(scan, Activity.RESULT_OK, scanned(scan, "ABC124"));
        assertTrue(shadowOf(view(page)).getLastLoadedUrl().startsWith(ApiConfig.getSchoolUrl() + "Phone/Service/Page?sMenuName=扫码&result=ABC124&"));

        // a cancelled scan changes nothing
        bridge(page).OpenScan("B2026");
        scan = shadowOf(page).getNextStartedActivityForResult().intent;
        PostingWebView.lastUrl = null;
        shadowOf(page).receiveResult(scan, Activity.RESULT_CANCELED, null);
        assertNull(PostingWebView.lastUrl);

        JSOpenPageInterface bridge = bridge(page);
        bridge.Common("订单号 20261219");
        assertEquals("订单号 20261219", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

        assertEquals("", bridge.readValues("room"));
        bridge.saveValues("room", "东区3号楼");
        assertEquals("东区3号楼", bridge.readValues("room"));

        bridge.giveAccount("100999");
        assertEquals("100999", UserController.getInstance().getUserMe().getAccount());

        // the share board offers QQ and WeChat; the choice is answered "not installed"
        bridge.SharedCommon(ApiConfig.getSchoolUrl() + "Phone/Service/Page|" + ApiConfig.getSchoolUrl() + "logo.png|校园卡|充值说明");
        StandIn.settle();
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("QQ", shadowOf(board).getItems()[0].toString());
        shadowOf(board).clickOnItem(1);
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());

        bridge.GetVoiceText("支付成功", "0");
        StandIn.settle();
        assertEquals("支付成功", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }

    @Test
    public void aPageErrorShowsTheErrorLayoutAndRetryReloads() throws Exception {
        WebViewClient client = client(page);
        String url = shadowOf(view(page)).getLastLoadedUrl();
        client.onPageStarted(view(page), url, null);
        client.onReceivedError(view(page), WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", url);
        client.onPageFinished(view(page), url);
        StandIn.settle();
        // the "cannot reach the server" dialog, and under it the failed layout
        DialogFragment dialog = null;
        for (Fragment f : page.getSupportFragmentManager().getFragments()) if (f instanceof DialogFragment) dialog = (DialogFragment) f;
        assertTrue(texts(dialog.getDialog().getWindow().getDecorView()).contains("无法连接服务器，请切换网络后重试~"));
        StatusLayout status = page.findViewById(R.id.statusLayout);
        assertTrue(texts(status).contains(page.getString(R.string.status_load_failed)));
        int reloads = shadowOf(view(page)).getReloadInvocations();
        retry(status).performClick();
        assertEquals(reloads + 1, shadowOf(view(page)).getReloadInvocations());

        // the server's error page: the server-error layout, retry reloads and shows the content
        assertTrue(client.shouldOverrideUrlLoading(view(page), ApiConfig.getSchoolUrl() + "PError/Perror"));
        assertTrue(texts(status).contains(page.getString(R.string.status_server_error)));
        retry(status).performClick();
        assertEquals(reloads + 2, shadowOf(view(page)).getReloadInvocations());
        assertFalse(texts(status).contains(page.getString(R.string.status_server_error)));

        // the network goes away: the network-error layout
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StandIn.settle();
        assertTrue(texts(status).contains(page.getString(R.string.status_network_error)));
        retry(status).performClick();
        assertEquals(reloads + 2, shadowOf(view(page)).getReloadInvocations()); // no network, no reload
    }

    @Test
    public void theRouterHandsSchemesAppsAndDocumentsOn() throws Exception {
        WebViewClient client = client(page);
        String school = ApiConfig.getSchoolUrl();

        // the binding page is remembered for the sign-in answers
        assertTrue(client.shouldOverrideUrlLoading(view(page), school + "Phone/Bind/BindHallPage?sno=20190001"));
        assertEquals(school + "Phone/Bind/BindHallPage?sno=20190001", page.bindHallUrl);

        // WeChat's H5 pay page is loaded with the Referer of the page it returns to
        assertTrue(client.shouldOverrideUrlLoading(view(page), "https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb?prepay_id=wx1"
                + "&redirect_url=" + Uri.encode(school + "Pay/Done")));
        assertEquals("http://127.0.0.1", shadowOf(view(page)).getLastAdditionalHttpHeaders().get("Referer"));

        // a document opens in the preview screen
        assertTrue(client.shouldOverrideUrlLoading(view(page), school + "files/guide.pdf"));
        assertEquals(FilePreviewActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        // a document the page downloads opens there as well
        shadowOf(view(page)).getDownloadListener().onDownloadStart(school + "files/fees.xlsx", "", "", "application/vnd.ms-excel", 1024);
        assertEquals(school + "files/fees.xlsx", shadowOf(page).getNextStartedActivity().getStringExtra("file_url"));

        // a certificate error: the load is cancelled
        boolean[] cancelled = {false};
        client.onReceivedSslError(view(page), new android.webkit.SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }

            @Override
            public void proceed() {
            }
        }, new android.net.http.SslError(android.net.http.SslError.SSL_UNTRUSTED,
                new android.net.http.SslCertificate("CN=school", "CN=unknown", new java.util.Date(), new java.util.Date()), school));
        assertTrue(cancelled[0]);

        // another app's scheme goes to that app, browsable only
        assertTrue(client.shouldOverrideUrlLoading(view(page), "alipays://platformapi/startapp?appId=20000067"));
        Intent other = shadowOf(page).getNextStartedActivity();
        assertEquals("alipays", other.getData().getScheme());
        assertTrue(other.hasCategory(Intent.CATEGORY_BROWSABLE));

        // the gesture lock settings
        assertTrue(client.shouldOverrideUrlLoading(view(page), school + "brameza.gesture.lock"));
        assertEquals(LockSettingsActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        // the bank's scan pay opens the bank app only where it is installed
        assertTrue(client.shouldOverrideUrlLoading(view(page), school + "mbspay?order=1"));
        assertNull(shadowOf(page).getNextStartedActivity());
        install("com.chinamworld.main");
        assertTrue(client.shouldOverrideUrlLoading(view(page), school + "mbspay?order=1"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(page).getNextStartedActivity().getAction());

        // the CCB entrance: its pay parameters fetched from the school and handed to the CCB screen
        assertTrue(client.shouldOverrideUrlLoading(view(page), school + "brameza.ccb.entrance?url=" + school + "Pay/CcbEntrance"));
        StandIn.settle();
        Intent ccb = shadowOf(page).getNextStartedActivity();
        assertEquals(CCBMainActivity.class.getName(), ccb.getComponent().getClassName());
        assertTrue(ccb.getStringExtra("string").contains("ORDERID=B2026&PAYMENT=120.00"));
        assertTrue(page.isFinishing());

        // the BOC wake-up: without the BOC app the download page
        WebMessageActivity boc = Robolectric.buildActivity(WebMessageActivity.class, page.getIntent()).setup().get();
        assertTrue(client(boc).shouldOverrideUrlLoading(view(boc),
                "brameza.wakeup.scheme?AndroidScheme=bocmbci://pay&DownloadURL=" + school + "boc/download"));
        assertEquals(school + "boc/download", shadowOf(boc).getNextStartedActivity().getDataString());
        assertTrue(boc.isFinishing());
        install("com.chinamworld.bocmbci");
        boc = Robolectric.buildActivity(WebMessageActivity.class, page.getIntent()).setup().get();
        assertTrue(client(boc).shouldOverrideUrlLoading(view(boc),
                "brameza.wakeup.scheme?AndroidScheme=bocmbci://pay&DownloadURL=" + school + "boc/download"));
        assertEquals("bocmbci://pay", shadowOf(boc).getNextStartedActivity().getDataString());
    }

    /** Records what the page posts, so that the test can post it to the stand-in server as the WebView would. */
    @Implements(android.webkit.WebView.class)
    public static class PostingWebView extends ShadowWebView {
        static String lastUrl;
        static String lastForm;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            lastUrl = url;
            lastForm = new String(postData, StandardCharsets.UTF_8);
        }
    }

    /** The user logs in from the app's start (as PayCodeTest does) and opens the page again. */
    private void login() throws Exception {
        PayCodeTest.startLoggedIn();
        assertEquals("20190001", UserMe.load().getUserSno());
        page = Robolectric.buildActivity(WebMessageActivity.class, page.getIntent()).setup().get();
    }

    private static Intent scanned(Intent request, String code) {
        Intent data = new Intent().putExtra("result", code);
        for (String key : new String[]{"URL", "BID", "TYPE"}) {
            if (request.hasExtra(key)) data.putExtra(key, request.getStringExtra(key));
        }
        return data;
    }

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo main = new ResolveInfo();
        main.activityInfo = new ActivityInfo();
        main.activityInfo.packageName = pkg;
        main.activityInfo.name = pkg + ".MainActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), main);
    }

    private static JSOpenPageInterface bridge(Activity web) {
        return (JSOpenPageInterface) shadowOf(view(web)).getJavascriptInterface("AndroidFunc");
    }

    /** The system WebView inside the page's X5 WebView. */
    private static android.webkit.WebView view(Activity web) {
        return (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) web.findViewById(R.id.webView)).getView();
    }

    private static WebViewClient client(Activity web) {
        return shadowOf(view(web)).getWebViewClient();
    }

    private static Button retry(View root) {
        if (root instanceof Button && root.isShown()) return (Button) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button b = retry(((ViewGroup) root).getChildAt(i));
                if (b != null) return b;
            }
        }
        return null;
    }

    /** The texts of the views shown under root. */
    private static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        if (root.getVisibility() != View.VISIBLE) return out;
        if (root instanceof TextView) out.add(((TextView) root).getText().toString());
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(texts(((ViewGroup) root).getChildAt(i)));
        }
        return out;
    }

    private static String http(String url, String form) throws Exception {
        StringBuilder ascii = new StringBuilder();
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) ascii.append(b < 0 ? String.format("%%%02X", b & 0xff) : String.valueOf((char) b));
        HttpURLConnection c = (HttpURLConnection) new URL(ascii.toString()).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
