/*
 * Runs Robolectric tests of two offline code screens, the new-card screen and the V2 screen, each
 * started directly with the intent the home page gives the offline code screen. setUp resets two
 * process-wide singletons by reflection and logs in the offline-code user. Each test then builds a
 * screen and keeps its controller in screen, so tearDown closes it. The shown packet is read back
 * from the drawn QR bitmap with zxing and sent as hex to the server's till endpoint, which answers
 * with the decoded payload or an errmsg. Waiting and navigation reuse NewPayCodeTest's until and
 * nextStarted helpers.
 */
package brameza.commerce;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import brameza.commerce.model.UserMe;
import brameza.commerce.views.MainActivity;
import brameza.commerce.views.BarCodeActivity;
import brameza.commerce.views.offline_qrcode_new_card.NewCardOfflineQrCodeActivity2;
import brameza.commerce.views.offline_qrcode_tsm.OfflineQrCodeHelper;
import brameza.commerce.views.offline_qrcode_tsm.V2OfflineQrCodeActivity;
import brameza.commerce.views.offlineqrcode.OfflineQrCodeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issues 8 and 22: the new-card and the V2 offline code screens. Nothing in the app starts either, so each is started as the
 * home page starts the offline code screen (extra key=HOME), by the offline-code user logged in through the login page.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineNewCardTest {

    /**
     * The one controller tearDown closes; it has a wildcard type because tests open different
     * screen classes. Controllers that a test builds and destroys itself are not stored here.
     */
    private ActivityController<?> screen;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // V2OfflineInit's instance is cleared before the login, so that the main screen's resume
        // during startLoggedIn fetches the pay list again for this test's new application.
        Field init = brameza.commerce.views.offline_qrcode_tsm.model.V2OfflineInit.class.getDeclaredField("instance");
        init.setAccessible(true);
        init.set(null, null);
        main = OfflineCodeTest.startLoggedIn();
        // SecurityMonitor's instance is nulled only after the login has run, in the same order
        // OfflineCodeTest's setUp uses.
        Field monitor = brameza.commerce.views.SecurityMonitor.class.getDeclaredField("instance");
        monitor.setAccessible(true);
        monitor.set(null, null);
    }

    @After
    public void tearDown() {
        // Skipped when a test built no screen, or when the screen is already destroyed.
        if (screen != null && !screen.get().isDestroyed()) screen.pause().stop().destroy();
    }

    private static Intent fromHome(Class<?> c) {
        // Later putExtra calls with "key" replace this value, as the coupon case in the last test
        // does.
        return new Intent(org.robolectric.RuntimeEnvironment.getApplication(), c).putExtra("key", "HOME");
    }

    /**
     * The QR on screen, read as a whole generated image (zxing's PURE_BARCODE hint; without it the reader misses about
     * one random packet in twenty).
     */
    private static com.google.zxing.Result shownQr(ImageView qr) throws Exception {
        // Assumes the image view holds a BitmapDrawable, so it fails while no QR has been drawn.
        // getPixels copies every ARGB pixel row by row into an array of width times height.
        android.graphics.Bitmap bitmap = ((android.graphics.drawable.BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(
                new com.google.zxing.common.HybridBinarizer(new com.google.zxing.RGBLuminanceSource(
                        bitmap.getWidth(), bitmap.getHeight(), pixels))),
                java.util.Collections.singletonMap(com.google.zxing.DecodeHintType.PURE_BARCODE, Boolean.TRUE));
    }

    /** The bytes the QR on screen carries. */
    @SuppressWarnings("unchecked")
    private static byte[] shownPacket(ImageView qr) throws Exception {
        // BYTE_SEGMENTS holds the raw bytes of the QR's byte-mode segments. getText would pass
        // binary bytes through a charset, so this is used instead. Only the first segment is
        // returned, so the packet is taken to be one segment.
        return ((java.util.List<byte[]>) shownQr(qr).getResultMetadata().get(com.google.zxing.ResultMetadataType.BYTE_SEGMENTS)).get(0);
    }

    private static JsonObject till(byte[] packet) throws Exception {
        StringBuilder hex = new StringBuilder();
        // Masking with 0xff keeps negative bytes as two upper-case digits, so byte -1 becomes "FF"
        // and not a sign-extended value.
        for (byte x : packet) hex.append(String.format("%02X", x & 0xff));
        return PayCodeTest.callServer("offline/till?amount=2.00&packet=" + hex);
    }

    @Test
    public void newCardScreenShowsTheCodeOfTheServersKeyWhichTheTillOpens() throws Exception {
        ActivityController<NewCardOfflineQrCodeActivity2> c =
                Robolectric.buildActivity(NewCardOfflineQrCodeActivity2.class, fromHome(NewCardOfflineQrCodeActivity2.class)).setup();
        screen = c;
        ImageView qr = c.get().findViewById(R.id.offline_img_qr_code);
        // until never fails on timeout, so the assertions that follow check that the QR was
        // actually drawn and that the loading dialog then closed.
        NewPayCodeTest.until(() -> qr.getDrawable() != null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // the packet carries the account's card data and is signed with the account's key, as the server sealed it
        byte[] packet = shownPacket(qr);
        // The 20 zero characters fill the bar-code field that OfflineCodeTest's barCode reads, and
        // "SO" sits at bytes 20 and 21 of the packet.
        assertEquals("00000000000000000000SO", new String(packet, 0, 22, StandardCharsets.US_ASCII));
        assertEquals("100235", till(packet).get("account").getAsString());
        // The same packet is sent a second time, and the till refuses it because the code is
        // already used.
        assertEquals("code already used", till(packet).get("errmsg").getAsString());
        // the account's key (the stand-in's record) is kept in no setting
        assertFalse(android.preference.PreferenceManager.getDefaultSharedPreferences(c.get()).getAll().toString()
                .contains("0123456789ABCDEFFEDCBA98765432100011223344556677"));
    }

    @Test
    public void newCardScreenWithoutNetworkClosesItsLoadingDialogAndSaysTheCodeIsUnavailable() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is removed before setup, so the screen's first load already sees no active
        // network.
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<NewCardOfflineQrCodeActivity2> c =
                Robolectric.buildActivity(NewCardOfflineQrCodeActivity2.class, fromHome(NewCardOfflineQrCodeActivity2.class)).setup();
        screen = c;
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.ll_qr_fail_notice).getVisibility());
    }

    @Test
    public void newCardScreenSaysWhenTheKeyRequestFailsAndOpensTheBarCodeScreen() throws Exception {
        ActivityController<NewCardOfflineQrCodeActivity2> c =
                Robolectric.buildActivity(NewCardOfflineQrCodeActivity2.class, fromHome(NewCardOfflineQrCodeActivity2.class));
        screen = c;
        // the pay server answers nothing: the key request fails
        StandIn.whileDown(() -> {
            c.setup();
            NewPayCodeTest.until(() -> ShadowToast.showedToast("数据加载失败"));
            return null;
        });
        NewCardOfflineQrCodeActivity2 card = c.get();
        // This is checked again because until only stops waiting after about 20 s; it does not
        // fail.
        assertTrue(ShadowToast.showedToast("数据加载失败"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(((ImageView) card.findViewById(R.id.offline_img_qr_code)).getDrawable());

        card.findViewById(R.id.offline_bar_code).performClick();
        Intent bar = NewPayCodeTest.nextStarted(card, BarCodeActivity.class);
        // The bar code screen gets the logged-in user's account from UserMe and the flag "00".
        assertEquals(UserMe.load().getAccount(), bar.getStringExtra("account"));
        assertEquals("00", bar.getStringExtra("flag"));
    }

    @Test
    public void v2WithoutNetworkShowsOfflineCodesTheTillOpensUpToThePayListsLimit() throws Exception {
        // the user has shown the offline code screen once online: the app keeps the account's key
        NewPayCodeTest.until(() -> OfflineQrCodeHelper.loadV2PayList() != null);
        main.findViewById(R.id.home_menu2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The offline screen is opened once while online so that the key is cached. It is
        // destroyed before the network goes, so only the V2 screen stays live.
        ActivityController<OfflineQrCodeActivity> offline = Robolectric.buildActivity(OfflineQrCodeActivity.class,
                NewPayCodeTest.nextStarted(main, OfflineQrCodeActivity.class)).setup();
        NewPayCodeTest.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        offline.pause().stop().destroy();

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<V2OfflineQrCodeActivity> c =
                Robolectric.buildActivity(V2OfflineQrCodeActivity.class, fromHome(V2OfflineQrCodeActivity.class)).setup();
        screen = c;
        V2OfflineQrCodeActivity v2 = c.get();
        ImageView qr = v2.findViewById(R.id.bc_offline_ll_qr_code_image);
        TextView notice = v2.findViewById(R.id.bc_offline_ll_qr_offline_notice);
        // OFFLINENUMBER 3 (the pay list): the first code on opening, two more by pulling, each one the till opens
        for (int i = 1; i <= 3; i++) {
            if (i > 1) PayCodeTest.pull(v2.findViewById(R.id.scan_refreshLayout));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.VISIBLE, qr.getVisibility());
            assertTrue(notice.getText().toString(), notice.getText().toString().contains("剩余：" + (3 - i)));
            JsonObject payload = till(shownPacket(qr)).getAsJsonObject("payload");
            assertEquals("100235", payload.get("account").getAsString());
            assertEquals(String.valueOf(i), payload.get("order_num").getAsString());
        }
        // A fourth pull goes past the limit, so the QR is hidden with INVISIBLE rather than GONE.
        PayCodeTest.pull(v2.findViewById(R.id.scan_refreshLayout));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, qr.getVisibility());
    }

    @Test
    public void v2ScreenShowsTheServersPayListAccountAndItsOnlineCode() throws Exception {
        // a coupon entry names the coupon in place of the account; the next entry, one without a key, is a HOME entry
        ActivityController<V2OfflineQrCodeActivity> coupon = Robolectric.buildActivity(V2OfflineQrCodeActivity.class,
                fromHome(V2OfflineQrCodeActivity.class).putExtra("key", "COUPON").putExtra("QuanID", "7").putExtra("content", "满10减2")).setup();
        NewPayCodeTest.until(() -> "满10减2".equals(((TextView) coupon.get().findViewById(R.id.account_name)).getText().toString()));
        coupon.pause().stop().destroy();
        // This intent carries no key extra, and the screen shows the pay list's account name as it
        // does for HOME.
        ActivityController<V2OfflineQrCodeActivity> keyless = Robolectric.buildActivity(V2OfflineQrCodeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), V2OfflineQrCodeActivity.class).putExtra("QuanID", "7")).setup();
        NewPayCodeTest.until(() -> "校园卡账户".equals(((TextView) keyless.get().findViewById(R.id.account_name)).getText().toString()));
        // Each extra screen is destroyed before the next one is built, so only c is left for
        // tearDown.
        keyless.pause().stop().destroy();

        ActivityController<V2OfflineQrCodeActivity> c =
                Robolectric.buildActivity(V2OfflineQrCodeActivity.class, fromHome(V2OfflineQrCodeActivity.class)).setup();
        screen = c;
        V2OfflineQrCodeActivity v2 = c.get();
        ImageView qr = v2.findViewById(R.id.bc_offline_ll_qr_code_image);
        // the pay list's first account is shown, then its online code is fetched and drawn as a QR
        NewPayCodeTest.until(() -> qr.getDrawable() != null);
        assertEquals("校园卡账户", ((TextView) v2.findViewById(R.id.account_name)).getText().toString());
        assertEquals(android.view.View.VISIBLE, qr.getVisibility());
        assertEquals(android.view.View.VISIBLE, v2.findViewById(R.id.bc_offline_ll_qr_account).getVisibility());
        String code = shownQr(qr).getText();
        // The online code is 20 digits: "29" and then 18 more, the same "29" prefix the online bar
        // code has in OfflineCodeTest.
        assertTrue(code, code.matches("29\\d{18}"));
    }
}
