package brameza.commerce;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import brameza.commerce.utils.PrefsUtils;
import brameza.commerce.views.MainActivity;
import brameza.commerce.views.NewScanQrcodePayActivity;
import brameza.commerce.views.OpenDoorActivity;
import brameza.commerce.views.ScanPayResult2_0Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The new payment platform's code screen (pref isNewPayment = "1"), opened from the home page's pay-code
 * shortcut by a logged-in user. The screen signs in on the stand-in's poll gateway (a real websocket), shows the
 * cloud-wallet cards and prepay codes, and opens the pay result or door screen that the gateway pushes when a till
 * or door reader uses the code.
 */
@RunWith(RobolectricTestRunner.class)
public class NewPayCodeTest {

    private MainActivity main;
    private org.robolectric.android.controller.ActivityController<NewScanQrcodePayActivity> screen;

    @Before
    public void setUp() throws Exception {
        main = PayCodeTest.startLoggedIn();
        PrefsUtils.putString("isNewPayment", "1");
    }

    /** The screen is closed after each test, so that its gateway client signs off. */
    @org.junit.After
    public void tearDown() {
        if (screen != null && !screen.get().isDestroyed()) screen.pause().stop().destroy();
    }

    /** The system's connectivity broadcast (the screen's receiver picks the controller from it). */
    private static void networkChanged(boolean connected) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!connected) shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Runs the main thread's tasks until the condition holds (at most 20 s; network answers arrive meanwhile). */
    static void until(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * The next screen of that class started (waiting for it); screens the main screen opened on its own meanwhile (the
     * privacy policy, after an answer from the server) are passed over.
     */
    static Intent nextStarted(Activity from, Class<?> screen) throws InterruptedException {
        until(() -> {
            Intent i;
            while ((i = shadowOf(from).peekNextStartedActivity()) != null
                    && !i.getComponent().getClassName().equals(screen.getName())) {
                shadowOf(from).getNextStartedActivity();
            }
            return i != null;
        });
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next == null ? null : next.getComponent().getClassName());
        return next;
    }

    /** Waits until the screen shows a code other than the given one (sign-in, token check, cards and codes). */
    private static String waitForCode(Activity a, String other) throws InterruptedException {
        until(() -> !PayCodeTest.shownCode(a).isEmpty() && !PayCodeTest.shownCode(a).equals(other));
        return PayCodeTest.shownCode(a);
    }

    private NewScanQrcodePayActivity open() throws Exception {
        main.findViewById(R.id.home_menu2).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent next = nextStarted(main, NewScanQrcodePayActivity.class);
        screen = Robolectric.buildActivity(NewScanQrcodePayActivity.class, next).setup();
        NewScanQrcodePayActivity pay = screen.get();
        networkChanged(true);
        waitForCode(pay, "");
        return pay;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsServerCardsAndCodesPickerSwitchesAndTillPaymentOpensResult() throws Exception {
        NewScanQrcodePayActivity pay = open();
        String first = PayCodeTest.shownCode(pay);
        assertTrue(first, first.matches("62\\d{16}"));
        assertEquals("校园卡钱包", text(pay, R.id.tv_bankcard));
        assertEquals("校园卡钱包：6230580000001001", text(pay, R.id.ic_qr_code_card_name));
        assertEquals("88.5", text(pay, R.id.tv_qr_code_balance));

        pay.findViewById(R.id.rl_qr_code_type).performClick();
        ViewGroup rows = ShadowDialog.getLatestDialog().findViewById(R.id.pay_account_list);
        assertEquals(2, rows.getChildCount());
        rows.getChildAt(1).performClick();
        String second = waitForCode(pay, first);
        assertNotEquals(first, second);
        assertEquals("云闪付钱包", text(pay, R.id.tv_bankcard));
        assertEquals("20.0", text(pay, R.id.tv_qr_code_balance));

        // the till uses the shown code; the gateway pushes the result to the signed-in screen
        JsonObject till = PayCodeTest.callServer("cloudpay/till?amount=6.80&code=" + second);
        assertEquals(1, till.get("pushed").getAsInt());
        Intent result = nextStarted(pay, ScanPayResult2_0Activity.class);
        Activity shown = Robolectric.buildActivity(ScanPayResult2_0Activity.class, result).setup().get();
        String detail = text(shown, R.id.pay_result_detail);
        assertTrue(detail, detail.contains("6.80") && detail.contains("云闪付钱包") && detail.contains("6230580000002002"));
        assertEquals("code already used", PayCodeTest.callServer("cloudpay/till?amount=1&code=" + second).get("errmsg").getAsString());
    }

    @Test
    public void doorCodeOpensDoorScreenAndWithTheNetworkGoneTheCachedCodesAreShown() throws Exception {
        NewScanQrcodePayActivity pay = open();
        String code = PayCodeTest.shownCode(pay);
        PayCodeTest.pull(pay.findViewById(R.id.refresh_root));
        String online = waitForCode(pay, code);
        assertNotEquals(code, online);

        assertEquals(1, PayCodeTest.callServer("cloudpay/door?code=" + online).get("pushed").getAsInt());
        Intent door = nextStarted(pay, OpenDoorActivity.class);
        Activity shown = Robolectric.buildActivity(OpenDoorActivity.class, door).setup().get();
        assertEquals(View.VISIBLE, shown.findViewById(R.id.codl).getVisibility());
        // the pushed time and the logged-in user, as opened and again after the QR tap
        String time = door.getStringExtra("result");
        assertTrue(time, time.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        for (int tap = 0; tap < 2; tap++) {
            assertEquals(time + " 张三 20190001", text(shown, R.id.codl_time) + " " + text(shown, R.id.codl_name)
                    + " " + text(shown, R.id.codl_code));
            shown.findViewById(R.id.codl_qr).performClick();
        }

        // the network goes: the offline controller shows the next cached code of the current card
        String cached = PrefsUtils.getString("code_bar_list_2_0");
        networkChanged(false);
        String offline = PayCodeTest.shownCode(pay);
        assertNotEquals(online, offline);
        assertTrue(cached, cached.startsWith("[{\"prePayId\":\"" + offline + "\""));
        assertEquals("校园卡钱包", text(pay, R.id.tv_bankcard));
        pay.findViewById(R.id.rl_qr_code_type).performClick();
        assertTrue(!(ShadowDialog.getLatestDialog() instanceof brameza.commerce.component.PayAccountDialog));

        // a minute later the next cached code
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        String later = PayCodeTest.shownCode(pay);
        assertNotEquals(offline, later);
        assertTrue(cached, cached.contains(later));
    }

    @Test
    public void refusedGatewaySignInClosesTheScreen() throws Exception {
        // the session ends on the server (logout page) while the app still keeps its token
        PayCodeTest.get("Login/LogOut?sourcetype=" + brameza.commerce.model.UserMe.load().getToken());
        main.findViewById(R.id.home_menu2).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        screen = Robolectric.buildActivity(NewScanQrcodePayActivity.class, nextStarted(main, NewScanQrcodePayActivity.class)).setup();
        NewScanQrcodePayActivity pay = screen.get();
        networkChanged(true);
        until(pay::isFinishing);
        assertEquals("error签到失败！", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());
        assertEquals("", PayCodeTest.shownCode(pay));
    }
}
