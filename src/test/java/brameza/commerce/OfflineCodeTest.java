package brameza.commerce;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import brameza.commerce.utils.PrefsUtils;
import brameza.commerce.views.MainActivity;
import brameza.commerce.views.QrCodeActivity;
import brameza.commerce.views.ScanPayResultActivity;
import brameza.commerce.views.WebLoginActivity;
import brameza.commerce.views.offline_qrcode_tsm.OfflineQrCodeHelper;
import brameza.commerce.views.offline_qrcode_tsm.check.CheckGenerateEnum;
import brameza.commerce.views.offline_qrcode_tsm.check.OfflineGenerateCheck;
import brameza.commerce.views.offlineqrcode.NoticeDialogFragment;
import brameza.commerce.views.offlineqrcode.OfflineQrCodeActivity;
import brameza.commerce.views.offlineqrcode.popup.RadioSelectionDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The offline code screen, opened from the home page's pay-code shortcut by a user whose account the server
 * supports for offline codes (checked at login). The packet QR is built from the server's key and params through the
 * app's SignUtils module and OfflineQrUtils; a till or door reader on the stand-in takes the packet (the bytes the big
 * QR screen is given) and pushes the result on the websocket to the screen that showed the code.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineCodeTest {

    private MainActivity main;
    private ActivityController<OfflineQrCodeActivity> screen;

    /** A start of the app with the offline-code user logged in through the login page. */
    static MainActivity startLoggedIn() throws Exception {
        PayCodeTest.launch();
        WebLoginActivity login = Robolectric.buildActivity(WebLoginActivity.class).setup().get();
        com.tencent.smtt.sdk.WebView web = login.findViewById(R.id.webView);
        String page = PayCodeTest.get("Phone/Login?account=20190002&password=campus02");
        String next = page.substring(page.indexOf("url=") + 4, page.indexOf('"', page.indexOf("url=")));
        web.getWebViewClient().shouldOverrideUrlLoading(web, next);
        NewPayCodeTest.until(() -> "true".equals(PrefsUtils.getString("is_support_offline_qr_code")));
        return PayCodeTest.launch();
    }

    @Before
    public void setUp() throws Exception {
        // V2OfflineInit fetches once per process: a new singleton for each test's new application
        Field init = brameza.commerce.views.offline_qrcode_tsm.model.V2OfflineInit.class.getDeclaredField("instance");
        init.setAccessible(true);
        init.set(null, null);
        main = startLoggedIn();
        Field monitor = brameza.commerce.views.SecurityMonitor.class.getDeclaredField("instance");
        monitor.setAccessible(true);
        monitor.set(null, null);
    }

    @After
    public void tearDown() {
        if (screen != null && !screen.get().isDestroyed()) screen.pause().stop().destroy();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private OfflineQrCodeActivity open() throws Exception {
        main.findViewById(R.id.home_menu2).performClick();
        idle();
        Intent next = NewPayCodeTest.nextStarted(main, OfflineQrCodeActivity.class);
        assertEquals("HOME", next.getStringExtra("key"));
        screen = Robolectric.buildActivity(OfflineQrCodeActivity.class, next).setup();
        OfflineQrCodeActivity offline = screen.get();
        // the loading dialog closes once the code is shown and its bar code is sent on the websocket
        NewPayCodeTest.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(barCode(packet(offline)).startsWith("29"));
        return offline;
    }

    /** The packet the QR shows, as the big-QR screen gets it when the code is tapped. */
    private static byte[] packet(OfflineQrCodeActivity offline) {
        try {
            offline.findViewById(R.id.offline_img_QRCode).performClick();
        } catch (RuntimeException e) {
            return new byte[0]; // no code built yet: the tap finds no packet
        } finally {
            idle(); // ButterKnife takes the next tap once the main thread has run
        }
        Intent big = shadowOf(offline).getNextStartedActivity();
        while (big != null && !big.getComponent().getClassName().equals(QrCodeActivity.class.getName())) {
            big = shadowOf(offline).getNextStartedActivity(); // a screen the main screen opened on its own
        }
        if (big == null) return new byte[0];
        return big.getByteArrayExtra("code_num");
    }

    private static String barCode(byte[] packet) {
        return packet.length < 22 ? "" : new String(packet, 0, 20, StandardCharsets.US_ASCII);
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02X", x & 0xff));
        return sb.toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsPacketFromServerKeyAndParamsAndTillPaymentOpensResult() throws Exception {
        OfflineQrCodeActivity offline = open();
        byte[] packet = packet(offline);
        assertEquals("SO", new String(packet, 20, 2, StandardCharsets.US_ASCII));
        assertEquals("校园卡账户", text(offline, R.id.offline_tv_account_name));

        // the till opens the packet with the account's key: the payload the app signed
        JsonObject till = PayCodeTest.callServer("offline/till?amount=3.50&packet=" + hex(packet));
        JsonObject payload = till.getAsJsonObject("payload");
        assertEquals("100235", payload.get("account").getAsString());
        assertEquals("3", payload.get("key_id").getAsString());
        assertEquals("1", payload.get("order_num").getAsString());
        assertEquals("10000001", payload.get("qrcode_issuer_code").getAsString());
        // the key requests (the login's offline check and the screen's) log no parameter values, such as the token
        for (org.robolectric.shadows.ShadowLog.LogItem log : org.robolectric.shadows.ShadowLog.getLogsForTag("是否支持脱机码")) {
            assertFalse(log.msg, log.msg.contains("request="));
        }
        assertEquals(1, till.get("pushed").getAsInt());
        // the screen opens the result and closes, on the websocket's thread
        NewPayCodeTest.until(offline::isFinishing);
        Intent result = NewPayCodeTest.nextStarted(offline, ScanPayResultActivity.class);
        assertTrue(result.getStringExtra("PayResult"), result.getStringExtra("PayResult").contains("\"amount\":\"3.50\""));
        assertEquals("code already used", PayCodeTest.callServer("offline/till?amount=1&packet=" + hex(packet))
                .get("errmsg").getAsString());

        // each test is a new install against the one stand-in: this install's first offline code is number 1, as the
        // other tests' are, and opens at the till all the same
        OfflineQrCodeActivity again = open();
        shadowOf((ConnectivityManager) again.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PayCodeTest.pull(again.findViewById(R.id.offline_refresh));
        idle();
        till = PayCodeTest.callServer("offline/till?amount=1.00&packet=" + hex(packet(again)));
        assertEquals("1", till.getAsJsonObject("payload").get("order_num").getAsString());
    }

    @Test
    public void switchingAccountRebuildsThePacketAndADoorPushOpensDoorScreen() throws Exception {
        OfflineQrCodeActivity offline = open();
        byte[] first = packet(offline);

        android.graphics.drawable.Drawable shown = ((android.widget.ImageView) offline.findViewById(R.id.offline_img_QRCode)).getDrawable();
        offline.findViewById(R.id.offline_ll_qr_account).performClick();
        RadioSelectionDialog dialog = (RadioSelectionDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.radio_dialog_list);
        shadowOf(list).performItemClick(1);
        NewPayCodeTest.until(() -> "电子钱包".equals(text(offline, R.id.offline_tv_account_name)));
        // the new code is drawn, then its bar code is sent on the websocket
        NewPayCodeTest.until(() -> ((android.widget.ImageView) offline.findViewById(R.id.offline_img_QRCode)).getDrawable() != shown);
        StandIn.settle();
        byte[] second = packet(offline);
        assertNotEquals(barCode(first), barCode(second));
        assertEquals("电子钱包", text(offline, R.id.offline_tv_account_name));

        JsonObject door = PayCodeTest.callServer("offline/door?packet=" + hex(second));
        assertEquals(1, door.get("pushed").getAsInt());
        Intent opened = NewPayCodeTest.nextStarted(offline, brameza.commerce.views.OpenDoorSucActivity.class);
        Activity result = Robolectric.buildActivity(brameza.commerce.views.OpenDoorSucActivity.class, opened).setup().get();
        assertEquals("李雷你好，认证成功", text(result, R.id.tv_name));
    }

    @Test
    public void withTheNetworkGoneCodesAreCountedWarnedAtThreeLeftAndStopAtTheLimit() throws Exception {
        OfflineQrCodeActivity offline = open();
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);

        // limit 5 (server params): pulls make codes 1..5 from the cached key and params; at 2 used, 3 are left
        View refresh = offline.findViewById(R.id.offline_refresh);
        String[] orders = new String[5];
        for (int i = 0; i < 5; i++) {
            PayCodeTest.pull(refresh);
            idle();
            byte[] p = packet(offline);
            assertEquals("00000000000000000000", barCode(p));
            JsonObject till = PayCodeTest.callServer("offline/till?amount=1.00&packet=" + hex(p));
            orders[i] = till.getAsJsonObject("payload").get("order_num").getAsString();
            assertEquals(0, till.get("pushed").getAsInt());
            boolean notice = offline.getSupportFragmentManager().findFragmentByTag("NoticeDialog") instanceof NoticeDialogFragment;
            assertEquals("notice after pull " + (i + 1), i >= 2, notice);
        }
        assertEquals("[1, 2, 3, 4, 5]", Arrays.toString(orders));
        assertEquals(View.GONE, offline.findViewById(R.id.ll_qr_fail_notice).getVisibility());

        PayCodeTest.pull(refresh);
        idle();
        assertEquals(View.VISIBLE, offline.findViewById(R.id.ll_qr_fail_notice).getVisibility());
        assertNotNull(offline);

        // online again, a pull shows the server's code and starts the count again; offline once more, the next code
        // is number 1 again: a new code the till opens, while the same code used twice is refused
        shadowOf(cm).setActiveNetworkInfo(online);
        PayCodeTest.pull(refresh);
        StandIn.settle();
        assertTrue(barCode(packet(offline)).startsWith("29"));
        shadowOf(cm).setActiveNetworkInfo(null);
        PayCodeTest.pull(refresh);
        idle();
        String again = hex(packet(offline));
        JsonObject till = PayCodeTest.callServer("offline/till?amount=1.00&packet=" + again);
        assertEquals("1", till.getAsJsonObject("payload").get("order_num").getAsString());
        assertEquals("code already used", PayCodeTest.callServer("offline/till?amount=1.00&packet=" + again)
                .get("errmsg").getAsString());
    }

    @Test
    public void mainScreenResumeFetchesTheV2PayListAndTheOfflineRulesCountGenerations() throws Exception {
        // the main screen's resume (V2OfflineInit) kept the server's V2 pay list
        NewPayCodeTest.until(() -> OfflineQrCodeHelper.loadV2PayList() != null);
        assertEquals("电子钱包", OfflineQrCodeHelper.loadV2PayList().getObj().getLIST().get(1).getSNAME());

        // OFFLINENUMBER 3: three offline generations pass the rules, the fourth is refused
        for (int i = 0; i < 3; i++) {
            assertEquals(CheckGenerateEnum.OFFLINE, new OfflineGenerateCheck().checkGenerate());
        }
        assertEquals(CheckGenerateEnum.CANNOTGENERTAE_OFFLINE_OVER_FLOW_MAX_NUMBER, new OfflineGenerateCheck().checkGenerate());

        // a 40024 answer prohibits; with no cached list the rules say so instead of failing
        new OfflineGenerateCheck().setProhibited(true);
        assertEquals(CheckGenerateEnum.CANNOTGENERTAE_OFFLINE_40024, new OfflineGenerateCheck().checkGenerate());
        OfflineQrCodeHelper.saveV2PayList(null);
        assertEquals(CheckGenerateEnum.CANNOTGENERTAE_OFFLINE_NO_CACHE, new OfflineGenerateCheck().checkGenerate());
    }
}
