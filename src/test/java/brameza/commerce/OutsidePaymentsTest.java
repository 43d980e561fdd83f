package brameza.commerce;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alipay.sdk.app.AuthTask;
import com.ccb.ccbnetpay.CcbNetPayClient;
import com.icbc.paysdk.ICBCAPI;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import brameza.commerce.alipay.AliPayEntryActivity;
import brameza.commerce.api.ApiConfig;
import brameza.commerce.application.XuePayApplication;
import brameza.commerce.utils.CodecUtils;
import brameza.commerce.views.BankABCCallbackActivity;
import brameza.commerce.views.BaseWebActivity;
import brameza.commerce.views.CCBMainActivity;
import brameza.commerce.views.JSOpenPageInterface;
import brameza.commerce.views.WebABCPayActivity;
import brameza.commerce.views.WebMessageActivity;
import brameza.commerce.wxapi.WXEntryActivity;
import brameza.commerce.wxapi.WXPayEntryActivity;
import cmpsp.AuthUserActivity;
import com.brameza.xuepay.ui.activity.ICBCPayActivity;
import verify.brameza.com.authenmetric.app.activity.AuthActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Payments and sign-in through outside apps (WeChat's real SDK; stand-ins for Alipay and the banks, which
 * answer cancelled / not installed unless the test's own call sets them to paid). The school's binding page is open in
 * WebMessageActivity; the page calls the bridge "AndroidFunc"; the outside app's answer comes back through the app's
 * result screens and events to the page.
 */
@RunWith(RobolectricTestRunner.class)
public class OutsidePaymentsTest {

    private Application app;
    private WebMessageActivity page;
    private String bindPage;

    @Before
    public void openTheBindingPage() throws Exception {
        app = StandIn.pointAppAtServer();
        String school = ApiConfig.getSchoolUrl();
        page = Robolectric.buildActivity(WebMessageActivity.class, new Intent(app, WebMessageActivity.class)
                .putExtra("url", school + "Phone/Service/Page?sMenuName=支付")).setup().get();
        bindPage = school + "Phone/Bind/BindHallPage?sno=20190001";
        assertTrue(client(page).shouldOverrideUrlLoading(view(page), bindPage));
    }

    @After
    public void standInsBackToUnpaid() {
        AuthTask.answer(null, null);
        ICBCAPI.payThroughAlipay(null);
        CcbNetPayClient.answerPaid(false);
    }

    @Test
    public void weChatSignInReachesTheBindPageOnlyWithAnAcceptedCodeAndPayAnswersComeBack() throws Exception {
        // the page asks for WeChat sign-in: without WeChat the user is told so
        bridge(page).ForWeChatText("wx0123456789");
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());

        // WeChat answers the sign-in: cancelled, no code reaches the page
        SendAuth.Resp cancelled = new SendAuth.Resp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(WXEntryActivity.class, cancelled)).setup().get();
        assertEquals("操作取消", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
        assertFalse(lastUrl(page).contains("bindtype=wechat"));

        // accepted: the code is bound on the binding page
        SendAuth.Resp accepted = new SendAuth.Resp();
        accepted.errCode = BaseResp.ErrCode.ERR_OK;
        accepted.code = "wxcode77";
        Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(WXEntryActivity.class, accepted)).setup();
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(lastUrl(page).startsWith(bindPage + "&appid=wxcode77&user_id=wxcode77&bindtype=wechat"));
        assertTrue(http(lastUrl(page)).contains("已绑定微信账号 wxcode77"));

        // WeChat pay from the page: without WeChat the user is told so; WeChat's pay answers are shown
        bridge(page).SynObject(seal("OpenABCWeChat&partnerid=1900&prepayid=wx77&package=Sign=WXPay&noncestr=n1&timestamp=1766100000&sign=S1"));
        assertEquals("没有安装微信", ShadowToast.getTextOfLatestToast());
        PayResp payCancelled = new PayResp();
        payCancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat(WXPayEntryActivity.class, payCancelled)).setup();
        assertEquals("用户取消!", ShadowToast.getTextOfLatestToast());
        PayResp paid = new PayResp();
        paid.errCode = BaseResp.ErrCode.ERR_OK;
        WXPayEntryActivity payEntry = Robolectric.buildActivity(WXPayEntryActivity.class,
                fromWeChat(WXPayEntryActivity.class, paid)).setup().get();
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(payEntry.isFinishing());
        // the pay screen, still open on another message, gets the pay answer as a new intent
        org.robolectric.android.controller.ActivityController<WXPayEntryActivity> open =
                Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat(WXPayEntryActivity.class, accepted)).setup();
        assertFalse(open.get().isFinishing());
        ShadowToast.reset();
        open.newIntent(fromWeChat(WXPayEntryActivity.class, payCancelled));
        assertEquals("用户取消!", ShadowToast.getTextOfLatestToast());
        assertTrue(open.get().isFinishing());

        // a mini program: the request goes to the SDK, which finds no WeChat; nothing else opens
        bridge(page).WXMiniProgram("gh_campus01&pages/index/index&wx0123456789");
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void alipaySignInBindsTheAccountOnlyWhenAlipayAnswersSuccess() throws Exception {
        // Alipay answers cancelled: the binding page is shown again, nothing bound
        bridge(page).ForAliPayText("apiname=com.alipay.account.auth&app_id=2021000&scope=kuaijie");
        StandIn.settle();
        assertEquals(bindPage, lastUrl(page).substring(0, bindPage.length()));
        assertTrue(http(lastUrl(page)).contains("未绑定"));

        AuthTask.answer("9000", "success=true&result_code=200&app_id=2021000&auth_code=ac77&user_id=2088000000000077");
        bridge(page).ForAliPayText("apiname=com.alipay.account.auth&app_id=2021000&scope=kuaijie");
        StandIn.settle();
        assertTrue(lastUrl(page), lastUrl(page).startsWith(bindPage + "&appid=2021000&user_id=2088000000000077&bindtype=alipay"));
        assertTrue(http(lastUrl(page)).contains("已绑定支付宝账号 2088000000000077"));
    }

    @Test
    public void icbcPayComesBackThroughTheResultPageToThePayResultUrl() throws Exception {
        String resultUrl = ApiConfig.getSchoolUrl() + "Pay/Result?order=O77";
        String args = "AwakenICBCPaySDK&interfaceName=ICBC_WAPB_THIRD&interfaceVersion=1.0.0.6&tranData=PD94bWw"
                + "&merSignMsg=S1&merCert=C1&clientType=26&payResultUrl=" + resultUrl;

        // no ICBC app: the pay screen says so and closes, the page stays as it was
        bridge(page).SynObject(seal(args));
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(ICBCPayActivity.class.getName(), opened.getComponent().getClassName());
        ICBCPayActivity pay = Robolectric.buildActivity(ICBCPayActivity.class, opened).setup().get();
        assertEquals("未安装工商银行客户端，支付未完成", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());
        assertFalse(lastUrl(page).startsWith(resultUrl));

        // paid through Alipay: the result page shows it, the page opens the pay result URL
        ICBCAPI.payThroughAlipay("9000");
        bridge(page).SynObject(seal(args));
        pay = Robolectric.buildActivity(ICBCPayActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        assertTrue(lastUrl(page).startsWith(resultUrl));
        Intent result = shadowOf(pay).getNextStartedActivity();
        assertEquals(AliPayEntryActivity.class.getName(), result.getComponent().getClassName());
        AliPayEntryActivity resultPage = Robolectric.buildActivity(AliPayEntryActivity.class, result).setup().get();
        assertEquals("支付成功", ((TextView) resultPage.findViewById(R.id.pay_result)).getText().toString());
        assertEquals(2, payState());
        assertFalse(resultPage.isFinishing()); // the result stays until the user confirms
        resultPage.findViewById(R.id.pay_result_confirm).performClick();
        assertTrue(resultPage.isFinishing());
        assertTrue(http(resultUrl).contains("订单 O77 的支付结果"));

        // Alipay answers a failure: shown as failed, the pay state is not "paid"
        ICBCAPI.payThroughAlipay("4000");
        bridge(page).SynObject(seal(args));
        pay = Robolectric.buildActivity(ICBCPayActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        resultPage = Robolectric.buildActivity(AliPayEntryActivity.class, shadowOf(pay).getNextStartedActivity()).setup().get();
        assertEquals("支付失败", ((TextView) resultPage.findViewById(R.id.pay_result)).getText().toString());
        assertEquals(1, payState());
    }

    @Test
    public void bankAppsAnswerNotInstalledUnlessTheTestPays() throws Exception {
        // CCB: the pay parameters from the CCB entrance go to the CCB SDK
        Intent ccb = new Intent(app, CCBMainActivity.class).putExtra("string", "MERCHANTID=105&POSID=01&ORDERID=B2026");
        Activity screen = Robolectric.buildActivity(CCBMainActivity.class, ccb).setup().get();
        assertEquals("未安装建设银行客户端，支付未完成", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        CcbNetPayClient.answerPaid(true);
        screen = Robolectric.buildActivity(CCBMainActivity.class, ccb).setup().get();
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());

        // UnionPay and SwiftPass: their plug-ins are missing, the user is told
        bridge(page).SynObject(seal("unionpayapp&TN2026121900077"));
        StandIn.settle();
        assertEquals("未安装银联支付控件，支付未完成", ShadowToast.getTextOfLatestToast());
        bridge(page).SynObject(seal("SPayWeChat&tok77"));
        StandIn.settle();
        assertEquals("微信支付不可用，支付未完成", ShadowToast.getTextOfLatestToast());

        // another app that is not installed: its universal link
        String link = ApiConfig.getSchoolUrl() + "app/open";
        bridge(page).SynObject(seal("OpenOtherApp&campusapp://open&" + link));
        assertEquals(link, shadowOf(page).getNextStartedActivity().getDataString());

        // ABC without the bank app: the bank's web pay page, with its title and download page
        String abcPay = ApiConfig.getSchoolUrl() + "abc/pay?TOKEN=T77";
        bridge(page).SynObject(seal("OpenABCPay&1&" + abcPay + "&农行支付&" + ApiConfig.getSchoolUrl() + "abc/download"));
        Intent web = shadowOf(page).getNextStartedActivity();
        assertEquals(WebABCPayActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(abcPay, web.getStringExtra("url"));
        assertEquals("农行支付", web.getStringExtra("title"));
        assertTrue(page.isFinishing());

        // ABC with the bank app: the app gets the token and the callback screen, whose answer is shown
        PackageInfo bank = new PackageInfo();
        bank.packageName = "com.android.bankabc";
        shadowOf(app.getPackageManager()).installPackage(bank);
        WebMessageActivity again = Robolectric.buildActivity(WebMessageActivity.class, page.getIntent()).setup().get();
        bridge(again).SynObject(seal("OpenABCPay&1&" + abcPay + "&农行支付&" + ApiConfig.getSchoolUrl() + "abc/download"));
        Uri call = shadowOf(again).getNextStartedActivity().getData();
        assertEquals("T77", call.getQueryParameter("TokenID"));
        String callback = call.getQueryParameter("callbackID");
        assertEquals(BankABCCallbackActivity.class.getName(), callback);
        Robolectric.buildActivity(BankABCCallbackActivity.class, new Intent().setClassName(app, callback)).setup();
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        Robolectric.buildActivity(BankABCCallbackActivity.class,
                new Intent().setClassName(app, callback).putExtra("result", "success")).setup();
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nfcPassAndFaceRoutesOpenTheOutsideScreens() throws Exception {
        // the NFC SIM pass: with NFC switched off the page closes with a notice
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        assertTrue(client(page).shouldOverrideUrlLoading(view(page), ApiConfig.getSchoolUrl() + "brameza.cmpsp"));
        assertEquals("请先打开NFC开关再试", ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());

        // with NFC on, a user without a token gets the authentication screen (not present: it says so)
        WebMessageActivity nfc = Robolectric.buildActivity(WebMessageActivity.class, page.getIntent()).setup().get();
        shadowOf(((android.nfc.NfcManager) nfc.getSystemService(android.content.Context.NFC_SERVICE)).getDefaultAdapter()).setEnabled(true);
        assertTrue(client(nfc).shouldOverrideUrlLoading(view(nfc), ApiConfig.getSchoolUrl() + "brameza.cmpsp"));
        Intent auth = shadowOf(nfc).getNextStartedActivity();
        assertEquals(AuthUserActivity.class.getName(), auth.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(AuthUserActivity.class, auth).setup().get().isFinishing());

        // the face check: the liveness screen with the upload server and SDK type the page gives
        WebMessageActivity face = Robolectric.buildActivity(WebMessageActivity.class, page.getIntent()).setup().get();
        String upload = ApiConfig.getSchoolUrl() + "Face/Upload";
        assertTrue(client(face).shouldOverrideUrlLoading(view(face), "brameza.intelligence.face?type=1&server=" + upload + ".html"));
        Intent check = shadowOf(face).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), check.getComponent().getClassName());
        assertEquals(upload, check.getStringExtra("BASE_URL"));
        assertEquals("1", check.getStringExtra("DETACE_SDK_SWITCH"));
        assertTrue(face.isFinishing());
        Robolectric.buildActivity(AuthActivity.class, check).setup();
        assertEquals("人脸活体检测组件不可用", ShadowToast.getTextOfLatestToast());
    }

    /** The intent WeChat sends back to the app's entry screen, made with the SDK's own message channel. */
    private Intent fromWeChat(Class<? extends Activity> entry, BaseResp resp) {
        android.os.Bundle bundle = new android.os.Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = entry.getName();
        args.bundle = bundle;
        args.token = "com.tencent.mm.openapi.token";
        args.content = "weixin://sendresp";
        assertTrue(MMessageActV2.send(app, args));
        // WeChat marks its own messages with its token
        return shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
    }

    private int payState() throws Exception {
        java.lang.reflect.Field f = XuePayApplication.class.getDeclaredField("payState");
        f.setAccessible(true);
        return f.getInt(app);
    }

    /** A bridge payload as the school's pages send it: URL-encoded, then DES text. */
    private static String seal(String plain) throws Exception {
        return CodecUtils.encrypt("KEY_HERE", URLEncoder.encode(plain, "UTF-8"));
    }

    private static JSOpenPageInterface bridge(Activity web) {
        return (JSOpenPageInterface) shadowOf(view(web)).getJavascriptInterface("AndroidFunc");
    }

    private static android.webkit.WebView view(Activity web) {
        return (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) web.findViewById(R.id.webView)).getView();
    }

    private static WebViewClient client(Activity web) {
        return shadowOf(view(web)).getWebViewClient();
    }

    private static String lastUrl(BaseWebActivity web) {
        return shadowOf(view(web)).getLastLoadedUrl();
    }

    private static String http(String url) throws Exception {
        StringBuilder ascii = new StringBuilder();
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) ascii.append(b < 0 ? String.format("%%%02X", b & 0xff) : String.valueOf((char) b));
        HttpURLConnection c = (HttpURLConnection) new URL(ascii.toString()).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
