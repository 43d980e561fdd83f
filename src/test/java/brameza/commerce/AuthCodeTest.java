/*
 * Tests the auth code screens. For the web page, the PostingWebView shadow records the POST that
 * the page would send. The test replays it with HttpURLConnection and reads the code out of the
 * returned HTML. The pay code screen is driven with PayCodeTest helpers and StandIn.settle. Its
 * offline cache is exercised through the AUTH_CODE preference and a missing active network.
 */
package brameza.commerce;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import brameza.commerce.login.UserController;
import brameza.commerce.utils.PrefsUtils;
import brameza.commerce.views.MainActivity;
import brameza.commerce.views.NewAuthcodePayActivity;
import brameza.commerce.views.auth_code.AuthCodeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The auth code screens. The home page's auth-code shortcut opens the school's auth code page; the
 * payment code screen (NewAuthcodePayActivity, which no caller starts now) shows codes from nobase/GetBelieveCode.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AuthCodeTest.PostingWebView.class)
public class AuthCodeTest {

    /** The WebView's POST, kept so the test can send it to the stand-in as the WebView would. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * These hold the last POST only. Each new postUrl call overwrites both values.
         */
        String postedUrl;
        String postedData;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            // Nothing is loaded here; the call is only recorded, and the test sends it itself
            // through post().
            postedUrl = url;
            postedData = new String(postData, StandardCharsets.UTF_8);
        }
    }

    @Test
    public void shortcutOpensTheAuthCodePageAndRefreshLoadsANewCode() throws Exception {
        // Starts from a main screen that is already logged in, so the shortcut has a session to
        // send.
        MainActivity main = PayCodeTest.startLoggedIn();
        main.findViewById(R.id.home_menu1).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AuthCodeActivity.class.getName(), next.getComponent().getClassName());
        AuthCodeActivity page = Robolectric.buildActivity(AuthCodeActivity.class, next).setup().get();
        StandIn.settle();

        WebView web = page.findViewById(R.id.web_view);
        PostingWebView shadow = Shadow.extract(web);
        assertTrue(shadow.postedUrl, shadow.postedUrl.endsWith("/page/GetBelieveInfo"));
        // The POST body must carry the session's second token as sourcetype.
        assertTrue(shadow.postedData.contains("sourcetype=" + UserController.getInstance().getToken2()));
        String first = shownCode(post(shadow.postedUrl, shadow.postedData));
        // A code is 18 digits: "66" followed by 16 more.
        assertTrue(first, first.matches("66\\d{16}"));

        // the page has loaded; the refresh button loads it again and the page shows a new code
        shadow.getWebViewClient().onPageFinished(web, shadow.postedUrl);
        // Clearing the URL makes the next check depend on a new POST, since post() cannot open a
        // null URL.
        shadow.postedUrl = null;
        page.findViewById(R.id.refresh).performClick();
        StandIn.settle();
        assertNotEquals(first, shownCode(post(shadow.postedUrl, shadow.postedData)));

        // the same account signs in on another phone: the next refresh shows the page's expiry text
        LoginTest.http(PrefsUtils.getString("BASE_URL") + "Phone/Login", "account=20190001&password=campus01");
        // A login from another device has replaced the session, so the next refresh answers with
        // the expiry text instead of a code.
        shadow.getWebViewClient().onPageFinished(web, shadow.postedUrl);
        shadow.postedUrl = null;
        page.findViewById(R.id.refresh).performClick();
        StandIn.settle();
        assertTrue(post(shadow.postedUrl, shadow.postedData).contains("登录已过期，请重新登录"));

        page.findViewById(R.id.back).performClick();
        assertTrue(page.isFinishing());
    }

    /**
     * Shows that new codes arrive three ways: the refresh button, a pull-to-refresh and a timer
     * firing after 60 seconds. Each must differ from the one before. After that, the screen shows
     * the last code from the cache when there is no network, but not once the cache is too old.
     */
    @Test
    public void payCodeScreenShowsServerCodesAndTheCachedCodeOfflineWhileValid() throws Exception {
        PayCodeTest.startLoggedIn();
        NewAuthcodePayActivity pay = Robolectric.buildActivity(NewAuthcodePayActivity.class).setup().get();
        StandIn.settle();
        String first = PayCodeTest.shownCode(pay);
        assertTrue(first, first.matches("66\\d{16}"));
        // The barcode text is shown with spaces between digit groups.
        assertTrue(((TextView) pay.findViewById(R.id.tv_barcode)).getText().toString().contains(" "));

        pay.findViewById(R.id.refresh).performClick();
        StandIn.settle();
        String second = PayCodeTest.shownCode(pay);
        assertNotEquals(first, second);

        PayCodeTest.pull(pay.findViewById(R.id.refresh_root));
        StandIn.settle();
        String third = PayCodeTest.shownCode(pay);
        assertNotEquals(second, third);

        // a minute later the screen fetches a new code by itself
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        StandIn.settle();
        assertNotEquals(third, PayCodeTest.shownCode(pay));
        String cached = PayCodeTest.shownCode(pay);
        pay.finish();

        // the network gone: the last code is shown from the cache
        ConnectivityManager cm = (ConnectivityManager) pay.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the new screen has to fall back on the cached code.
        shadowOf(cm).setActiveNetworkInfo(null);
        NewAuthcodePayActivity offline = Robolectric.buildActivity(NewAuthcodePayActivity.class).setup().get();
        assertEquals(cached, PayCodeTest.shownCode(offline));

        // a code cached 29 minutes ago is no longer shown
        PrefsUtils.save("AUTH_CODE", (System.currentTimeMillis() - 29 * 60 * 1000) + "~" + cached);
        NewAuthcodePayActivity stale = Robolectric.buildActivity(NewAuthcodePayActivity.class).setup().get();
        assertEquals("", PayCodeTest.shownCode(stale));
        // With a stale cache and no network, the screen shows no code and this toast.
        assertEquals("无网络请链接网络", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Without a session, the pay code screen shows no code and the server's signature failure
     * toast.
     */
    @Test
    public void withoutASessionThePayCodeScreenSaysSoAndShowsNoCode() throws Exception {
        PayCodeTest.launch();
        NewAuthcodePayActivity pay = Robolectric.buildActivity(NewAuthcodePayActivity.class).setup().get();
        StandIn.settle();
        assertEquals("", PayCodeTest.shownCode(pay));
        assertEquals("验证签名失败！请登陆后重试！", ShadowToast.getTextOfLatestToast());
    }

    private static String shownCode(String page) {
        // Takes the first paragraph with class "code"; the assertion fails with the whole page as
        // its message when none is found.
        Matcher m = Pattern.compile("<p class=\"code\">(\\d+)</p>").matcher(page);
        assertTrue(page, m.find());
        return m.group(1);
    }

    /**
     * Setting doOutput makes HttpURLConnection send a POST. An HTTP error status makes
     * getInputStream throw, which fails the test.
     */
    private static String post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
