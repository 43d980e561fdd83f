package brameza.commerce;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import brameza.commerce.model.UserMe;
import brameza.commerce.views.BarCodeActivity;
import brameza.commerce.views.offline_qrcode_new_card.NewCardOfflineQrCodeActivity2;
import brameza.commerce.views.offline_qrcode_tsm.V2OfflineQrCodeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 8: the new-card and the V2 offline code screens. Nothing in the app starts either, so each is started as the
 * home page starts the offline code screen (extra key=HOME), by the offline-code user logged in through the login page.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineNewCardTest {

    private ActivityController<?> screen;

    @Before
    public void setUp() throws Exception {
        Field init = brameza.commerce.views.offline_qrcode_tsm.model.V2OfflineInit.class.getDeclaredField("instance");
        init.setAccessible(true);
        init.set(null, null);
        OfflineCodeTest.startLoggedIn();
        Field monitor = brameza.commerce.views.SecurityMonitor.class.getDeclaredField("instance");
        monitor.setAccessible(true);
        monitor.set(null, null);
    }

    @After
    public void tearDown() {
        if (screen != null && !screen.get().isDestroyed()) screen.pause().stop().destroy();
    }

    private static Intent fromHome(Class<?> c) {
        return new Intent(org.robolectric.RuntimeEnvironment.getApplication(), c).putExtra("key", "HOME");
    }

    @Test
    public void newCardScreenEndsAtTheKeyRequestsFailureAndOpensTheBarCodeScreen() throws Exception {
        ActivityController<NewCardOfflineQrCodeActivity2> c =
                Robolectric.buildActivity(NewCardOfflineQrCodeActivity2.class, fromHome(NewCardOfflineQrCodeActivity2.class)).setup();
        screen = c;
        NewCardOfflineQrCodeActivity2 card = c.get();
        shadowOf(Looper.getMainLooper()).idle();
        // no service is named for the new card's key: the request fails, its text is shown and no code is drawn
        assertEquals("数据加载失败", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(((ImageView) card.findViewById(R.id.offline_img_qr_code)).getDrawable());

        card.findViewById(R.id.offline_bar_code).performClick();
        Intent bar = NewPayCodeTest.nextStarted(card, BarCodeActivity.class);
        assertEquals(UserMe.load().getAccount(), bar.getStringExtra("account"));
        assertEquals("00", bar.getStringExtra("flag"));
    }

    @Test
    public void v2ScreenShowsTheServersPayListAccountAndItsOnlineCode() throws Exception {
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
        android.graphics.Bitmap bitmap = ((android.graphics.drawable.BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String code = new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(
                new com.google.zxing.common.HybridBinarizer(new com.google.zxing.RGBLuminanceSource(
                        bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        assertTrue(code, code.matches("29\\d{18}"));
    }
}
