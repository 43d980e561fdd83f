/*
 * Robolectric tests that drive the payment code screen along the app's own launch path. The
 * launcher activity is built from the package manager's launch intent, and the intent it starts
 * becomes MainActivity; a login answer fetched from the server is handed to the login WebView
 * client before the app is launched again. Each test then opens ScanQrcodePayActivity from the
 * home shortcut, reads the code it shows and calls the server as a till or door reader would,
 * through get and callServer, which build URLs from the BASE_URL preference. StandIn.settle
 * follows each step that can post work, so that the assertions see a settled screen. The static
 * helpers are also used by SettingsTest.
 */
package brameza.commerce;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import brameza.commerce.utils.PrefsUtils;
import brameza.commerce.views.BarCodeActivity;
import brameza.commerce.views.MainActivity;
import brameza.commerce.views.OpenDoorSucActivity;
import brameza.commerce.views.QrCodeActivity;
import brameza.commerce.views.ScanPayResultActivity;
import brameza.commerce.views.ScanQrcodePayActivity;
import brameza.commerce.views.WebLoginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The payment code screen, from the app's start. The user logs in as the app does (the login page's
 * brameza2m?json= URL fed to the WebView client), then taps the home page's pay-code shortcut.
 */
@RunWith(RobolectricTestRunner.class)
public class PayCodeTest {


    /**
     * MainActivity of the logged-in second launch, set in setUp; openPayCode clicks on it and
     * reads the next intent it started.
     */
    private MainActivity main;

    /** The launcher's activity (the app's start), set up. */
    static Activity launcher() throws Exception {
        Application app = StandIn.pointAppAtServer();
        // The class built is whichever activity the package manager reports as the launch entry,
        // so the test follows the manifest rather than naming a class.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
    }

    /** Launcher -> MainActivity (splash's next screen), settled. */
    static MainActivity launch() throws Exception {
        // getNextStartedActivity takes the intent the launcher started during setup, so
        // MainActivity is built with the same extras the launcher passed.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(launcher()).getNextStartedActivity())
                .setup().get();
        StandIn.settle();
        return main;
    }

    /**
     * A logged-in user's start: the app is started, the user logs in on the login page (its answer, the
     * brameza2m?json= URL, fed to the WebView client), and the app is started again from the launcher.
     */
    static MainActivity startLoggedIn() throws Exception {
        // This first launch's MainActivity is discarded; the login below runs after it, as on a
        // fresh install.
        launch();
        WebLoginActivity login = Robolectric.buildActivity(WebLoginActivity.class).setup().get();
        com.tencent.smtt.sdk.WebView web = login.findViewById(R.id.webView);
        // the login page posted with the user's account and password leads the WebView to brameza2m?json=...
        String page = get("Phone/Login?account=20190001&password=campus01");
        // The URL is the text after "url=" (the +4 skips those four characters) up to the next
        // double quote, so a page containing url=X" gives X.
        String next = page.substring(page.indexOf("url=") + 4, page.indexOf('"', page.indexOf("url=")));
        // Calling the client directly performs the navigation the page would trigger, without
        // loading anything in the WebView.
        web.getWebViewClient().shouldOverrideUrlLoading(web, next);
        StandIn.settle();
        // Written before the second launch so that launch reads it.
        PrefsUtils.putString("privacy_policy_version", "2"); // the user has agreed to the server's policy
        return launch();
    }

    @Before
    public void setUp() throws Exception {
        // The login flow runs before the monitor reset below.
        main = startLoggedIn();
        // the monitor is a process-wide singleton: it would keep an earlier test's application and running state
        Field monitor = brameza.commerce.views.SecurityMonitor.class.getDeclaredField("instance");
        // setAccessible lets reflection write the field whatever its access modifier; null is
        // passed as the target because the field is static.
        monitor.setAccessible(true);
        monitor.set(null, null);
    }

    /** The home page's pay-code shortcut, as tapped: the started screen, set up. */
    private ScanQrcodePayActivity openPayCode() throws Exception {
        main.findViewById(R.id.home_menu2).performClick();
        StandIn.settle();
        Intent next = shadowOf(main).getNextStartedActivity();
        // Checks that the shortcut started the pay screen before that screen is built from the
        // same intent.
        assertEquals(ScanQrcodePayActivity.class.getName(), next.getComponent().getClassName());
        ScanQrcodePayActivity pay = Robolectric.buildActivity(ScanQrcodePayActivity.class, next).setup().get();
        // Settling after setup lets the code the screen asks for arrive and be shown before the
        // caller reads it.
        StandIn.settle();
        return pay;
    }

    static String shownCode(Activity a) {
        // Spaces are removed so that a code shown in groups compares as the bare digits the server
        // gets.
        return ((TextView) a.findViewById(R.id.tv_barcode)).getText().toString().replace(" ", "");
    }

    /** What a till or door reader gets from the stand-in for a code (GET base + path + query). */
    static JsonObject callServer(String pathAndQuery) throws Exception {
        // getAsJsonObject throws if the body is not a JSON object, so a non-JSON answer fails the
        // test at this point.
        return JsonParser.parseString(get(pathAndQuery)).getAsJsonObject();
    }

    static String get(String pathAndQuery) throws Exception {
        // The path is appended to BASE_URL with no separator added, so BASE_URL must end where the
        // path can follow directly.
        HttpURLConnection c = (HttpURLConnection) new URL(PrefsUtils.getString("BASE_URL") + pathAndQuery).openConnection();
        // Status 400 and above is read from the error stream, so error bodies such as the errmsg
        // answer come back as text instead of getInputStream throwing.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A till or door reader uses the shown code; the push reaches the screen, which opens the next and closes. */
    private static Intent use(Activity pay, String pathAndQuery, Class<?> next) throws Exception {
        // Exactly one push must have been sent for the code before the test waits on the screen.
        assertEquals(1, callServer(pathAndQuery).get("pushed").getAsInt());
        // The started intent is read only after the screen is finishing, since handling the push
        // both starts the next screen and closes this one.
        NewPayCodeTest.until(pay::isFinishing);
        return NewPayCodeTest.nextStarted(pay, next);
    }

    @Test
    public void shortcutShowsServerCodeAndTillPaymentOpensResult() throws Exception {
        ScanQrcodePayActivity pay = openPayCode();
        String code = shownCode(pay);
        // A valid code is "28" followed by 16 digits, 18 characters in all; the code itself is the
        // failure message.
        assertTrue(code, code.matches("28\\d{16}"));
        assertEquals("校园卡账户", ((TextView) pay.findViewById(R.id.tv_bankcard)).getText().toString());

        Intent result = use(pay, "till/pay?amount=12.50&code=" + code, ScanPayResultActivity.class);
        Activity shown = Robolectric.buildActivity(ScanPayResultActivity.class, result).setup().get();
        String detail = ((TextView) shown.findViewById(R.id.pay_result_detail)).getText().toString();
        assertTrue(detail, detail.contains("12.50") && detail.contains("校园卡账户"));

        // Paying with the same code a second time is refused, so a code pays only once.
        assertEquals("code already used", callServer("till/pay?amount=1&code=" + code).get("errmsg").getAsString());
    }

    @Test
    public void switchingAccountOrPullingShowsNewCodeAndKeepsTheOrder() throws Exception {
        ScanQrcodePayActivity pay = openPayCode();
        String first = shownCode(pay);

        // Tapping the account label opens the account picker; row 1 is the second entry, the bank
        // card.
        pay.findViewById(R.id.tv_bankcard).performClick();
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        android.view.ViewGroup rows = picker.findViewById(R.id.pay_account_list);
        rows.getChildAt(1).performClick();
        StandIn.settle();
        String second = shownCode(pay);
        assertNotEquals(first, second);
        assertEquals("建设银行卡(6217)", ((TextView) pay.findViewById(R.id.tv_bankcard)).getText().toString());
        // After the switch, BARCODELIST lists the chosen account before the default one.
        assertTrue(PrefsUtils.getString("BARCODELIST").indexOf("建设银行卡") < PrefsUtils.getString("BARCODELIST").indexOf("校园卡账户"));

        // The downward drag on refresh_root asks for a fresh code for the same account.
        pull(pay.findViewById(R.id.refresh_root));
        StandIn.settle();
        assertNotEquals(second, shownCode(pay));

        // the bank card's code is paid from the bank card
        Intent result = use(pay, "till/pay?amount=3.00&code=" + shownCode(pay), ScanPayResultActivity.class);
        // The PayResult extra names the account the payment was taken from.
        assertTrue(result.getStringExtra("PayResult"), result.getStringExtra("PayResult").contains("建设银行卡"));
    }

    @Test
    public void withTheServerUnreachableTheKeptCodesShowEachOnceThenTheScreenCloses() throws Exception {
        ScanQrcodePayActivity pay = openPayCode();
        // The list starts with the code shown while the server could still be reached.
        java.util.List<String> shown = new java.util.ArrayList<>(java.util.Arrays.asList(shownCode(pay)));
        StandIn.whileDown(() -> {
            // each code's time (the server's EXPIRES, 30 s) runs out: new codes are asked for, the kept ones shown
            for (int i = 0; i < 6 && !pay.isFinishing(); i++) {
                org.robolectric.shadows.ShadowLooper.idleMainLooper(30, java.util.concurrent.TimeUnit.SECONDS);
                StandIn.settle();
                // A code is added only when it differs from the last one added, so a code still on
                // screen after a step is not counted twice.
                if (!pay.isFinishing() && !shownCode(pay).equals(shown.get(shown.size() - 1))) shown.add(shownCode(pay));
            }
            return null;
        });
        // Equal set and list sizes mean no kept code came back later: for example, [A, B, A] gives
        // a set of 2 against a list of 3 and fails.
        assertEquals(shown.toString(), new java.util.HashSet<>(shown).size(), shown.size());
        // Once the kept codes are used up, the screen has closed itself.
        assertTrue(pay.isFinishing());
    }

    static void pull(View v) {
        // Each event shares the down time t, so the views treat the four events as one gesture.
        long t = android.os.SystemClock.uptimeMillis();
        // Down at y=100, moves to 200 and then 700, up at 700 within 150 ms: a 600-pixel drag
        // down.
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 100, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, 100, 200, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_MOVE, 100, 700, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 150, android.view.MotionEvent.ACTION_UP, 100, 700, 0));
    }

    @Test
    public void doorCodeOpensDoorResultAndTappingTheCodeOpensBigCodes() throws Exception {
        ScanQrcodePayActivity pay = openPayCode();
        String code = shownCode(pay);

        // The QR image opens the large QR screen, which gets the code in the code_num extra.
        pay.findViewById(R.id.img_QRCode).performClick();
        Intent bigQr = shadowOf(pay).getNextStartedActivity();
        assertEquals(QrCodeActivity.class.getName(), bigQr.getComponent().getClassName());
        assertEquals(code, bigQr.getStringExtra("code_num"));
        pay.findViewById(R.id.img_barcode).performClick();
        Intent bigBar = shadowOf(pay).getNextStartedActivity();
        assertEquals(BarCodeActivity.class.getName(), bigBar.getComponent().getClassName());
        Activity bar = Robolectric.buildActivity(BarCodeActivity.class, bigBar).setup().get();
        // The large barcode screen shows the same code once its spaces are removed.
        assertEquals(code, ((TextView) bar.findViewById(R.id.big_code_text)).getText().toString().replace(" ", ""));

        // The door path returns OpenDoorSucActivity instead of a payment result.
        Intent result = use(pay, "door/open?code=" + code, OpenDoorSucActivity.class);
        Activity shown = Robolectric.buildActivity(OpenDoorSucActivity.class, result).setup().get();
        assertEquals("张三你好，认证成功", ((TextView) shown.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void couponModeFromTheWebPageShowsACouponCode() throws Exception {
        // the web page's bridge call openPay(DES text of "coupon id|coupon name")
        new brameza.commerce.views.JSOpenPageInterface(main)
                .openPay(brameza.commerce.utils.CodecUtils.encrypt("KEY_HERE", "Q77|满10减2券"));
        // The bridge call starts the pay screen with the extra key set to COUPON.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals("COUPON", next.getStringExtra("key"));
        ScanQrcodePayActivity pay = Robolectric.buildActivity(ScanQrcodePayActivity.class, next).setup().get();
        StandIn.settle();
        assertTrue(shownCode(pay).matches("28\\d{16}"));
        // In coupon mode the label shows the coupon name, the part after "|".
        assertEquals("满10减2券", ((TextView) pay.findViewById(R.id.tv_bankcard)).getText().toString());
        String paid = use(pay, "till/pay?amount=8.00&code=" + shownCode(pay), ScanPayResultActivity.class)
                .getStringExtra("PayResult");
        // The payment result carries the coupon id as a JSON field.
        assertTrue(paid, paid.contains("\"couponId\":\"Q77\""));
    }

    @Test
    public void securityNoticeShowsWhenTheScreenIsMirrored() throws Exception {
        ScanQrcodePayActivity pay = openPayCode();
        View notice = pay.findViewById(R.id.ll_qr_security_notice);
        assertEquals(View.GONE, notice.getVisibility());
        // A second display is added, and the looper is then run for 3 seconds so that the screen's
        // own check has time to run.
        ShadowDisplayManager.addDisplay("w480dp-h800dp");
        org.robolectric.shadows.ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, notice.getVisibility());
    }
}
