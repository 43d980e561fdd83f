/*
 * Robolectric tests of signing in and out through the app's web pages. Each test starts the app
 * from its launcher intent (startMain), follows the activities it starts with open(), and fetches
 * the pages itself with http() and find(). It then hands the URL a page would navigate to over to
 * that page's WebViewClient. The results are checked in the stored user (UserMe, UserController
 * and the t_person table) and in the JPush tags and alias. loggedIn() signs in fully and then
 * starts the app again; http and find are package-visible and are also used by CampusDeviceTest.
 */
package brameza.commerce;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import brameza.commerce.api.ApiConfig;
import brameza.commerce.component.LoadingDialog2;
import brameza.commerce.login.UserController;
import brameza.commerce.model.UserMe;
import brameza.commerce.views.GestureLoginActivity;
import brameza.commerce.views.MainActivity;
import brameza.commerce.views.SystemSettingActivity;
import brameza.commerce.views.WebLoginActivity;
import brameza.commerce.views.WebMessageActivity;
import cn.jpush.android.api.JPushInterface;
import com.brameza.xuepay.db.DatabaseHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /** where a page of the stand-in leads the WebView */
    private static final String LEADS_TO = "location.href=\"([^\"]+)\"";

    /**
     * Fetches the login page, reads its form action, and posts a wrong password (error text, no
     * redirect) and then the right one, whose redirect URL the client must handle.
     */
    @Test
    public void loginPageLogsTheUserInAndReturnsToTheMainScreen() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.home_menu1).performClick();
        WebLoginActivity login = open(main, WebLoginActivity.class);

        String action = find("action=\"([^\"]+)\"", http(lastUrl(login), null));
        String wrong = http(action, "account=20190001&password=nope");
        assertTrue(wrong.contains("账号或密码错误"));
        assertNull(find(LEADS_TO, wrong));
        String url = find(LEADS_TO, http(action, "account=20190001&password=campus01"));

        // The subscriber is registered only around the client call, so a true posted flag shows
        // the reset event was posted while that URL was handled.
        GestureReset reset = new GestureReset();
        EventBus.getDefault().register(reset);
        assertTrue(client(login).shouldOverrideUrlLoading(view(login), url));
        StandIn.settle();
        EventBus.getDefault().unregister(reset);

        assertTrue(login.isFinishing());
        assertTrue(reset.posted);
        // The token is the sourcetype field of a URL-encoded JSON object in the json query
        // parameter. UserMe and UserController must both hold that same value.
        String token = new JSONObject(URLDecoder.decode(Uri.parse(url).getQueryParameter("json"), "UTF-8")).getString("sourcetype");
        assertEquals(token, UserMe.load().getToken());
        assertEquals(token, UserController.getInstance().getToken2());
        assertEquals("20190001", UserMe.load().getUserSno());
        assertEquals("100234", UserMe.load().getAccount());
        assertEquals("示例大学", UserMe.load().getUnivName());
        assertEquals("110101200001010011", UserMe.load().getIdno());
        // Exactly one row in t_person after one sign-in.
        assertEquals(1, persons(main));
        assertTrue(JPushInterface.getTags(main).contains("9910434_20190001"));
        assertFalse(JPushInterface.getAlias(main).isEmpty());
        // back on the main screen the menus no longer send the user to the login page
        main.findViewById(R.id.home_menu1).performClick();
        // Drains every activity the click started; none of them may be the login page.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertNotEquals(WebLoginActivity.class.getName(), i.getComponent().getClassName());
        }
    }

    @Test
    public void onAPhoneInPersianTheLoginPageIsOpenedWithTimeAndVersionInDigits0To9() throws Exception {
        // Persian is used because its own digits differ from ASCII 0-9, which a locale-aware
        // number format would produce.
        Locale.setDefault(new Locale("fa")); // the phone's language, whose own digits are not 0-9
        try {
            MainActivity main = startMain();
            main.findViewById(R.id.home_menu1).performClick();
            String url = lastUrl(open(main, WebLoginActivity.class));
            // The time parameter must be exactly 14 ASCII digits; the URL is the failure message.
            assertTrue(url, find("[?&]time=([^&]*)", url).matches("[0-9]{14}"));
            assertTrue(url, url.contains("&versionCode=10301"));
        } finally {
            // Resets the default to Locale.US, not to the earlier value, so later tests in the
            // same JVM do not run in Persian.
            Locale.setDefault(Locale.US);
        }
    }

    @Test
    public void logoutFromTheSettingsReturnsToTheLoginPageWithTheLocalDataCleared() throws Exception {
        MainActivity main = loggedIn();
        main.findViewById(R.id.home_setting).performClick();
        Activity settings = open(main, SystemSettingActivity.class);
        String token = UserController.getInstance().getToken2();
        // The log is cleared just before the logout click, so the loop below sees only messages
        // logged from the logout onward.
        org.robolectric.shadows.ShadowLog.clear();
        settings.findViewById(R.id.btn_logout).performClick();
        assertEquals(0, persons(main));
        // After logout the token reads "0", the value the other tests also treat as signed out.
        assertEquals("0", UserController.getInstance().getToken2());
        WebMessageActivity page = open(settings, WebMessageActivity.class);
        // the logout page's address carries the ended session's token; the log does not
        for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("sourcetype=" + token));
        }
        // The logout page's answer must redirect to the brameza2m/loggedout route. Handing that
        // route to the client finishes the page, resets the token, empties the JPush alias and
        // opens the login page.
        String loggedOut = find(LEADS_TO, http(lastUrl(page), null));
        assertTrue(loggedOut.endsWith("brameza2m/loggedout"));

        assertTrue(client(page).shouldOverrideUrlLoading(view(page), loggedOut));
        assertTrue(page.isFinishing());
        assertEquals("0", UserMe.load().getToken());
        assertTrue(JPushInterface.getAlias(main).isEmpty());
        WebLoginActivity again = open(page, WebLoginActivity.class);
        assertTrue(lastUrl(again).contains("/Phone/Login?"));
    }

    /**
     * A page opened with the Logout extra gets the Login/LogOut route. It must start exactly one
     * activity, which carries the extra, and the login page built from it shows the notice dialog.
     */
    @Test
    public void pageOfAKickedOffUserLogsOutAndTheLoginPageSaysWhy() throws Exception {
        Application app = StandIn.pointAppAtServer();
        Intent opened = new Intent(app, WebMessageActivity.class)
                .putExtra("url", ApiConfig.getSchoolUrl() + "Phone/Message/Index").putExtra("Logout", "Logout");
        WebMessageActivity page = Robolectric.buildActivity(WebMessageActivity.class, opened).setup().get();

        assertTrue(client(page).shouldOverrideUrlLoading(view(page), ApiConfig.getSchoolUrl() + "Login/LogOut"));
        assertTrue(page.isFinishing());
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals("Logout", next.getStringExtra("Logout"));
        assertNull(shadowOf(page).getNextStartedActivity()); // the login page is opened once
        WebLoginActivity login = Robolectric.buildActivity(WebLoginActivity.class, next).setup().get();
        Dialog notice = null;
        // Keeps the last shown LoadingDialog2. If there is none, notice stays null and the next
        // line throws, which still fails the test.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof LoadingDialog2) notice = d;
        assertTrue(notice.isShowing());
        assertEquals("你的账号在别的设备登录，请重新登录",
                ((TextView) notice.findViewById(R.id.dialog_message)).getText().toString());
        // The positive button must close only the dialog, leaving the login page open.
        notice.findViewById(R.id.dialog_positive).performClick();
        assertFalse(notice.isShowing());
        assertFalse(login.isFinishing());
    }

    /**
     * Opens the card page while signed in and reads the user's cards from the page's HTML. It then
     * ends the session from elsewhere and follows the page to the login screen.
     */
    @Test
    public void cardPackageShowsTheUsersCardsThenASignInElsewhereLeadsToTheLoginPage() throws Exception {
        MainActivity main = loggedIn();
        main.findViewById(R.id.home_menu4).performClick();
        WebMessageActivity page = open(main, WebMessageActivity.class);
        assertTrue(http(lastUrl(page), null).contains("张三 的卡：校园卡账户、建设银行卡(6217)、电子钱包"));

        // the same account signs in on another phone: this phone's session ends on the server, and its school pages
        // lead to the logout page, whose route logs the app out and opens the login page
        http(ApiConfig.getSchoolUrl() + "Phone/Login", "account=20190001&password=campus01");
        main.findViewById(R.id.home_menu4).performClick();
        page = open(main, WebMessageActivity.class);
        String next = find(LEADS_TO, http(lastUrl(page), null));
        assertTrue(next.endsWith("/Login/LogOut"));
        assertTrue(client(page).shouldOverrideUrlLoading(view(page), next));
        assertTrue(page.isFinishing());
        assertEquals(0, persons(main));
        assertEquals("0", UserMe.load().getToken());
        open(page, WebLoginActivity.class);
    }

    /**
     * Covers a login answer that fails to parse, the cancel link, the two closing routes and a
     * login redirect from a normal page.
     */
    @Test
    public void pagesLeaveByTheirRoutesAndABrokenLoginAnswerKeepsTheLoginPage() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.home_menu1).performClick();
        WebLoginActivity login = open(main, WebLoginActivity.class);
        String page = http(lastUrl(login), null);

        // an answer whose json is not a user: nothing stored, the page stays
        assertTrue(client(login).shouldOverrideUrlLoading(view(login), ApiConfig.getSchoolUrl() + "brameza2m?json=%7Bnot"));
        assertFalse(login.isFinishing());
        assertEquals("0", UserController.getInstance().getToken2());
        assertEquals(0, persons(main));

        // the login page's cancel link: back to the main screen
        assertTrue(client(login).shouldOverrideUrlLoading(view(login), find("href=\"([^\"]+)\"", page)));
        // MainActivity is started through the application, so it is read from the application's
        // shadow. It must clear the task, and the login page must finish with RESULT_CANCELED.
        Intent toMain = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        assertTrue((toMain.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
        assertTrue(login.isFinishing());

        Intent opened = new Intent(main, WebMessageActivity.class).putExtra("url", ApiConfig.getSchoolUrl() + "Phone/Message/Index");
        // Each route is sent to a freshly built page, since the previous one has already finished.
        for (String route : new String[]{"brameza2m/pagefinish", "brameza2m/poptorootview"}) {
            WebMessageActivity web = Robolectric.buildActivity(WebMessageActivity.class, opened).setup().get();
            assertTrue(client(web).shouldOverrideUrlLoading(view(web), ApiConfig.getSchoolUrl() + route));
            assertTrue(web.isFinishing());
        }
        // a page that leads to the login page: the login page, without the kicked-off notice
        WebMessageActivity web = Robolectric.buildActivity(WebMessageActivity.class, opened).setup().get();
        // A login address with a query string must also be recognised. The intent it starts lacks
        // the Logout extra, so the login page opens without the notice.
        assertTrue(client(web).shouldOverrideUrlLoading(view(web), ApiConfig.getSchoolUrl() + "Phone/Login?x=1"));
        assertTrue(web.isFinishing());
        Intent next = shadowOf(web).getNextStartedActivity();
        assertEquals(WebLoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.hasExtra("Logout"));
    }

    /**
     * An EventBus subscriber that records whether a GestureResetEvent arrived while it was
     * registered.
     */
    public static class GestureReset {
        boolean posted;

        @Subscribe
        public void on(GestureLoginActivity.GestureResetEvent e) {
            posted = true;
        }
    }

    /**
     * Points the app at the server, builds the launcher activity from its launch intent and
     * returns the MainActivity it started, after settling.
     */
    private static MainActivity startMain() throws Exception {
        Application app = StandIn.pointAppAtServer();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        MainActivity main = open(splash, MainActivity.class);
        StandIn.settle();
        return main;
    }

    /** Logs in through the login page from the main screen's shortcut; the logged-in user opens the app again. */
    private static MainActivity loggedIn() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.home_menu1).performClick();
        WebLoginActivity login = open(main, WebLoginActivity.class);
        String action = find("action=\"([^\"]+)\"", http(lastUrl(login), null));
        client(login).shouldOverrideUrlLoading(view(login), find(LEADS_TO, http(action, "account=20190001&password=campus01")));
        StandIn.settle();
        // The second startMain runs the launcher again, now with a user stored, and returns the
        // new MainActivity rather than the one used to sign in.
        return startMain();
    }

    /** Builds the activity that the given one started last, checking that it is of the given type. */
    private static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The system WebView inside the page's X5 WebView. */
    private static android.webkit.WebView view(Activity web) {
        return (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) web.findViewById(R.id.webView)).getView();
    }

    private static WebViewClient client(Activity web) {
        return shadowOf(view(web)).getWebViewClient();
    }

    /**
     * The last URL loaded into the page's system WebView, taken from its shadow.
     */
    private static String lastUrl(Activity web) {
        return shadowOf(view(web)).getLastLoadedUrl();
    }

    /** Fetches a page of the stand-in server as the WebView would: GET, or POST of a form. */
    static String http(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // setDoOutput switches the connection to POST. The form is sent as UTF-8 bytes with no
        // content type set by this code.
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // The whole answer is read as UTF-8. An error status makes getInputStream throw, which
        // fails the calling test.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Counts the rows of t_person through a new DatabaseHelper on each call; 0 means no user is
     * stored.
     */
    private static int persons(Context context) {
        return new DatabaseHelper(context).getReadableDatabase().rawQuery("select * from t_person", null).getCount();
    }

    /**
     * Returns group 1 of the first match, or null when nothing matches, so every regex passed here
     * must have a capturing group.
     */
    static String find(String regex, String page) {
        Matcher m = Pattern.compile(regex).matcher(page);
        return m.find() ? m.group(1) : null;
    }
}
