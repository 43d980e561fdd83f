/*
 * Robolectric tests that drive the campus device screens of the xkpsdk library, reached through
 * the route a signed-in web page hands to its WebViewClient. Each test gets its page from
 * campus(), which signs the app in through signedInWebPage when needed and then feeds the page's
 * client a URL whose query picks the user or operator screen. open() then builds the activity that
 * page started, and the test clicks through it. Each action is followed by StandIn.settle() before
 * its result is checked. The static fields web and base are shared by the helpers: newRun clears
 * web before each test, so every test signs in afresh unless it sets or clears web itself.
 */
package brameza.commerce;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.klcxkj.xkpsdk.MyApp;
import com.klcxkj.xkpsdk.ui.AboutActivity;
import com.klcxkj.xkpsdk.ui.AdminDeviceSettingNumberActivity;
import com.klcxkj.xkpsdk.ui.CodeSettingSucessActivity;
import com.klcxkj.xkpsdk.ui.GuideHtmlActivity;
import com.klcxkj.xkpsdk.ui.MainAdminActivity;
import com.klcxkj.xkpsdk.ui.MainUserActivity;
import com.klcxkj.xkpsdk.ui.MyApplyRecordingActivity;
import com.klcxkj.xkpsdk.ui.MyBillInfoActivity;
import com.klcxkj.xkpsdk.ui.MyInfoActivity;
import com.klcxkj.xkpsdk.ui.MyRentActivity;
import com.klcxkj.xkpsdk.ui.RepairActivity;
import com.klcxkj.xkpsdk.ui.SearchAdminDeviceActivity;
import com.klcxkj.xkpsdk.ui.SuggestionActivity;
import com.klcxkj.xkpsdk.zxing.zxing.activity.CaptureActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.adapter.BillAdapter2;
import app.ui.dialog.DialogBuilder;
import brameza.commerce.views.MainActivity;
import brameza.commerce.views.WebLoginActivity;
import brameza.commerce.views.WebMessageActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The campus-device part, entered from the web router's brameza.intelligence.campus route. */
@RunWith(RobolectricTestRunner.class)
public class CampusDeviceTest {

    /**
     * Opens the user screen with isOpUser=0, then clicks each row of the my page and checks which
     * activity that click started. The table pairs a view id with the expected class, so adding a
     * row to the page means adding a pair here.
     */
    @Test
    public void userRouteSignsInAndEachRowOfTheMyPageOpensItsScreen() throws Exception {
        MainUserActivity home = open(campus("isSynjones=0&isOpUser=0"), MainUserActivity.class);
        StandIn.settle();
        TextView tel = home.findViewById(com.klcxkj.xkpsdk.R.id.my_version_txt);
        assertEquals("0871-65000000", tel.getText().toString());

        Object[][] rows = {{com.klcxkj.xkpsdk.R.id.my_quzhi_layout, MyInfoActivity.class},
                {com.klcxkj.xkpsdk.R.id.my_bill_layout, MyBillInfoActivity.class},
                {com.klcxkj.xkpsdk.R.id.my_code_setting_layout, CodeSettingSucessActivity.class},
                {com.klcxkj.xkpsdk.R.id.my_repair_layout, RepairActivity.class},
                {com.klcxkj.xkpsdk.R.id.my_operation_layout, GuideHtmlActivity.class},
                {com.klcxkj.xkpsdk.R.id.my_suggestion_layout, SuggestionActivity.class},
                {com.klcxkj.xkpsdk.R.id.my_about_layout, AboutActivity.class},
                {com.klcxkj.xkpsdk.R.id.my_rent_layout, MyRentActivity.class},
                {com.klcxkj.xkpsdk.R.id.my_record_layout, MyApplyRecordingActivity.class}};
        for (Object[] row : rows) {
            home.findViewById((Integer) row[0]).performClick();
            StandIn.settle();
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(((Class<?>) row[1]).getName(), next.getComponent().getClassName());
            // The default of true makes a missing extra fail too, so this proves the info screen
            // gets is_admin and that it is false.
            if (row[1] == MyInfoActivity.class) assertTrue(!next.getBooleanExtra("is_admin", true));
        }
        // These two screens are built without an intent, not from the started intents, so the
        // checks cover what they load from the server by themselves.
        TextView code = Robolectric.buildActivity(CodeSettingSucessActivity.class).setup().get()
                .findViewById(com.klcxkj.xkpsdk.R.id.xkp_page_text);
        assertEquals("澡堂码：3721", code.getText().toString());
        MyApplyRecordingActivity records = Robolectric.buildActivity(MyApplyRecordingActivity.class).setup().get();
        StandIn.settle();
        assertEquals(2, ((ListView) records.findViewById(com.klcxkj.xkpsdk.R.id.xkp_page_list)).getAdapter().getCount());

        // CALL_PHONE is granted before the click. The dialog's right button must then start
        // ACTION_CALL with a tel: URI built from the same number the page shows.
        shadowOf((Application) home.getApplicationContext()).grantPermissions(Manifest.permission.CALL_PHONE);
        home.findViewById(com.klcxkj.xkpsdk.R.id.my_version_layout).performClick();
        ((DialogBuilder) ShadowDialog.getLatestDialog()).rightButton.performClick();
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0871-65000000", call.getDataString());

        // Signing out must finish the page, drop user_info from the adminInfo preferences and
        // leave MyApp.loginStatus at -11, the same value the expired-session dialog leaves in a
        // later test.
        home.findViewById(com.klcxkj.xkpsdk.R.id.loginOut_btn).performClick();
        assertTrue(home.isFinishing());
        assertNull(home.getSharedPreferences("adminInfo", Context.MODE_PRIVATE).getString("user_info", null));
        assertEquals(-11, MyApp.loginStatus);
    }

    /**
     * Pages through the bills list on the all tab and on each typed tab, including pulls made
     * while the server cannot be reached.
     */
    @Test
    public void billsPageThroughTheUsersBillsInEachTab() throws Exception {
        MainUserActivity home = open(campus("isSynjones=0&isOpUser=0"), MainUserActivity.class);
        StandIn.settle();
        home.findViewById(com.klcxkj.xkpsdk.R.id.my_bill_layout).performClick();
        Intent billsIntent = shadowOf(home).getNextStartedActivity();
        // opened while the server is down: the loading dialog ends
        StandIn.whileDown(() -> {
            Robolectric.buildActivity(MyBillInfoActivity.class, billsIntent).setup();
            StandIn.settle();
            return null;
        });
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A second activity is built from the same intent, this time with the server reachable, so
        // its first page loads normally.
        MyBillInfoActivity bills = Robolectric.buildActivity(MyBillInfoActivity.class, billsIntent).setup().get();
        StandIn.settle();
        // all: the first page of 10 holds a recharge gift, folded into its recharge row
        assertEquals(9, rows(bills).getCount());
        // a pull that fails on the network ends, and the next pull asks for the same page
        pullUpWhileDown(bills);
        // Nine rows become 12, so the second page added 3 rows after the failed pull, and none
        // were skipped or loaded twice.
        pullUp(bills);
        StandIn.settle();
        assertEquals(12, rows(bills).getCount());
        // a row reused from a recharge for a spend of cash and gift shows both; reused for a monthly card, neither
        View reused = rows(bills).getView(7, null, null);
        TextView cash = rows(bills).getView(6, reused, null).findViewById(com.klcxkj.xkpsdk.R.id.item_bill_cash);
        assertEquals(View.VISIBLE, cash.getVisibility());
        assertEquals("现金消费:8.5元,赠送消费:1.0元", cash.getText().toString());
        // The same view is rebound to row 11, and the cash line found above must now be GONE.
        rows(bills).getView(11, reused, null);
        assertEquals(View.GONE, cash.getVisibility());

        int[] tabs = {com.klcxkj.xkpsdk.R.id.bill_tab_recharge, com.klcxkj.xkpsdk.R.id.bill_tab_consume,
                com.klcxkj.xkpsdk.R.id.bill_tab_other};
        // Expected row counts, in the same order as the tab ids above.
        int[] counts = {3, 7, 2};
        for (int i = 0; i < tabs.length; i++) {
            bills.findViewById(tabs[i]).performClick();
            StandIn.settle();
            assertEquals(counts[i], rows(bills).getCount());
        }
        // so does one on the other tab
        pullUpWhileDown(bills);
        // After a failed pull on a typed tab, the refresh layout must have stopped loading, not be
        // left spinning.
        assertFalse(((SmartRefreshLayout) bills.findViewById(com.klcxkj.xkpsdk.R.id.refreshLayout)).isLoading());
        bills.findViewById(com.klcxkj.xkpsdk.R.id.bill_tab_recharge).performClick();
        StandIn.settle();
        View first = rows(bills).getView(0, null, null);
        // The first recharge row shows its amount with a plus sign and the currency suffix.
        assertEquals("+5.0元", ((TextView) first.findViewById(com.klcxkj.xkpsdk.R.id.item_bill_withhold_status)).getText().toString());
    }

    /**
     * Checks that a session ended by a sign-in on another device shows the expired-login dialog,
     * which closes the screen.
     */
    @Test
    public void aSignInElsewhereEndsTheSessionWithTheLogoutDialog() throws Exception {
        MainUserActivity home = open(campus("isSynjones=0&isOpUser=0"), MainUserActivity.class);
        StandIn.settle();
        home.findViewById(com.klcxkj.xkpsdk.R.id.my_bill_layout).performClick();
        Intent billsIntent = shadowOf(home).getNextStartedActivity();
        // the same phone signs in on another device: this one's loginCode is no longer the current one
        LoginTest.http(serverBase() + "xkp/login", "TelPhone=13800000001&PrjID=0&isOpUser=0");
        MyBillInfoActivity bills = Robolectric.buildActivity(MyBillInfoActivity.class, billsIntent).setup().get();
        StandIn.settle();
        // The bills screen's first request gets the expired-session answer. The dialog's left
        // button must finish the screen and set loginStatus to -11.
        DialogBuilder dialog = (DialogBuilder) ShadowDialog.getLatestDialog();
        assertEquals("登录已失效，请重新登录", dialog.messageText.getText().toString());
        dialog.leftButton.performClick();
        assertTrue(bills.isFinishing());
        assertEquals(-11, MyApp.loginStatus);
    }

    /**
     * Opens the card tab and walks its three pager pages, checking the title, subtitle and action
     * text shown for each selected page.
     */
    @Test
    public void cardPackagePagesShowTheUsersCards() throws Exception {
        MainUserActivity home = open(campus("isSynjones=0&isOpUser=0"), MainUserActivity.class);
        StandIn.settle();
        home.findViewById(com.klcxkj.xkpsdk.R.id.xkp_tab_card).performClick();
        StandIn.settle();
        ViewPager pager = home.findViewById(com.klcxkj.xkpsdk.R.id.card_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("购买月卡", text(home, com.klcxkj.xkpsdk.R.id.card_title_txt));
        pager.setCurrentItem(1);
        assertEquals("20次/25天", text(home, com.klcxkj.xkpsdk.R.id.card_subtitle_txt));
        assertEquals("续费", text(home, com.klcxkj.xkpsdk.R.id.card_action_btn));
        pager.setCurrentItem(2);
        assertEquals("空调卡有效期", text(home, com.klcxkj.xkpsdk.R.id.card_title_txt));
        assertEquals("2027-06-30", text(home, com.klcxkj.xkpsdk.R.id.card_subtitle_txt));
    }

    /**
     * An operator query opens MainAdminActivity, and each of its three entries must start its own
     * screen. The scanner entry must also carry capture_type 254.
     */
    @Test
    public void operatorRouteOpensTheAdminPage() throws Exception {
        MainAdminActivity admin = open(campus("isSynjones=1&isOpUser=1"), MainAdminActivity.class);
        StandIn.settle();
        Object[][] rows = {{com.klcxkj.xkpsdk.R.id.scan_device_qrcode, CaptureActivity.class},
                {com.klcxkj.xkpsdk.R.id.device_register_layout, SearchAdminDeviceActivity.class},
                {com.klcxkj.xkpsdk.R.id.device_setting_number, AdminDeviceSettingNumberActivity.class}};
        for (Object[] row : rows) {
            admin.findViewById((Integer) row[0]).performClick();
            Intent next = shadowOf(admin).getNextStartedActivity();
            assertEquals(((Class<?>) row[1]).getName(), next.getComponent().getClassName());
            if (row[1] == CaptureActivity.class) assertEquals(254, next.getIntExtra("capture_type", 0));
        }
        // signed in through LoginUtils as an operator, the same page opens
        web = null;
        open(campus("isSynjones=0&isOpUser=1"), MainAdminActivity.class);
    }

    /**
     * A second student account signs in on the user route. Its session is then used on the
     * operator route, and the server's refusal must appear as a toast with no fragment added to
     * admin_content.
     */
    @Test
    public void aStudentOnTheOperatorRouteIsRefusedWithTheServersMessage() throws Exception {
        web = signedInWebPage("account=20190002&password=campus02");
        open(campus("isSynjones=0&isOpUser=0"), MainUserActivity.class);
        // schoolPage builds a new page without signing in again. Because web is set and not
        // destroyed, campus() reuses it, and the operator route runs under the second account's
        // session.
        web = schoolPage();
        MainAdminActivity admin = open(campus("isSynjones=1&isOpUser=1"), MainAdminActivity.class);
        StandIn.settle();
        assertEquals("该手机号不是运维账号", ShadowToast.getTextOfLatestToast());
        assertNull(admin.getSupportFragmentManager().findFragmentById(com.klcxkj.xkpsdk.R.id.admin_content));
    }

    // --- the route as the page opens it, from a signed-in app ---

    private static Activity web;

    /**
     * web is static and outlives a single test, so it is cleared before each one to force a fresh
     * sign-in in campus().
     */
    @org.junit.Before
    public void newRun() {
        web = null;
    }

    /** Signs the app in (once) and feeds a web page's client the campus URL; returns the page. */
    private static Activity campus(String query) throws Exception {
        // The app is signed in only when there is no page yet or the last one was destroyed;
        // otherwise the same page and session are reused.
        if (web == null || web.isDestroyed()) web = signedInWebPage("account=20190001&password=campus01");
        // The route name sits in the path and the caller's query picks the screen. app_url points
        // the library at the server's xkp/ path.
        String url = "https://campus.example/brameza.intelligence.campus?" + query + "&app_url=" + serverBase() + "xkp/";
        // shouldOverrideUrlLoading must return true, meaning the client handled the route itself
        // instead of loading it.
        assertTrue(client(web).shouldOverrideUrlLoading(view(web), url));
        StandIn.settle();
        return web;
    }

    /**
     * The server base URL, read from the app's BASE_URL preference in signedInWebPage. It is not
     * reset by newRun and stays null until the first sign-in.
     */
    private static String base;

    private static String serverBase() {
        return base;
    }

    /**
     * Launches the app from its launcher intent, follows it to MainActivity, then posts the login
     * form to Phone/Login directly. The location.href target from the answer is handed to a login
     * page's client, as the page itself would navigate, and a fresh school page is returned.
     */
    private static Activity signedInWebPage(String form) throws Exception {
        Application app = StandIn.pointAppAtServer();
        base = brameza.commerce.utils.PrefsUtils.getString("BASE_URL");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        open(splash, MainActivity.class);
        StandIn.settle();
        // The login activity is built without an intent; only its WebViewClient is used, to
        // receive the redirect.
        WebLoginActivity login = Robolectric.buildActivity(WebLoginActivity.class).setup().get();
        // the login page's form, posted as the page does
        String url = LoginTest.find("location.href=\"([^\"]+)\"", LoginTest.http(base + "Phone/Login", form));
        client(login).shouldOverrideUrlLoading(view(login), url);
        StandIn.settle();
        return schoolPage();
    }

    private static Activity schoolPage() {
        // A message page under the server base with type=1. campus() uses it only as a source for
        // the page's WebViewClient.
        Intent page = new Intent(RuntimeEnvironment.getApplication(), WebMessageActivity.class)
                .putExtra("url", base + "Phone/Message/Index?type=1");
        return Robolectric.buildActivity(WebMessageActivity.class, page).setup().get();
    }

    /**
     * Takes the last activity started from the given one, asserts its class, and builds and sets
     * it up from that same intent.
     */
    private static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /**
     * The adapter of the bills list, cast to BillAdapter2, so that counts and row views can be
     * read directly.
     */
    private static BillAdapter2 rows(FragmentActivity bills) {
        return (BillAdapter2) ((ListView) bills.findViewById(com.klcxkj.xkpsdk.R.id.lv_bill)).getAdapter();
    }

    /** Scrolls the list to its end and pulls up there, as a finger does it. */
    private static void pullUp(FragmentActivity bills) {
        ListView list = bills.findViewById(com.klcxkj.xkpsdk.R.id.lv_bill);
        // Selecting the last item scrolls the list to its end. Idling the main looper applies that
        // before the touch events arrive.
        list.setSelection(list.getCount() - 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View layout = bills.findViewById(com.klcxkj.xkpsdk.R.id.refreshLayout);
        long t = SystemClock.uptimeMillis();
        // The drag moves from y=500 up to y=300, 200 pixels, over 100 ms. All three events share
        // the down time t, as one gesture.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 500, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 300, 0));
    }

    /**
     * Runs a pull-up inside StandIn.whileDown, settling before the block returns, so the load
     * request meets the server while it is down.
     */
    private static void pullUpWhileDown(FragmentActivity bills) throws Exception {
        StandIn.whileDown(() -> {
            pullUp(bills);
            StandIn.settle();
            return null;
        });
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The system WebView wrapped by the X5 WebView. Its Robolectric shadow records the
     * WebViewClient that client() reads.
     */
    private static android.webkit.WebView view(Activity web) {
        return (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) web.findViewById(R.id.webView)).getView();
    }

    private static WebViewClient client(Activity web) {
        return shadowOf(view(web)).getWebViewClient();
    }
}
