/*
 * Runs the card test console against a wallet service bound in the same process and the test
 * server. installWallet makes the package manager resolve the service by its action, marks the
 * phone as having an eSE through a system property, and routes bindService for that component to
 * the service's own binder. clickAndRead presses one button and returns only the log text added
 * since, waiting for a "CallResult" line. The main test takes one card through create, duplicate
 * create, list, recharge and delete, carrying its id between steps; the others cover an
 * unsupported phone, the sign request and the pass client without a wallet app.
 */
package brameza.commerce;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.EditText;
import android.widget.TextView;

import com.brameza.xuepay.vivowalletnfc.sign.SignUtil;
import com.brameza.xuepay.vivowalletnfc.ui.activity.TestActivity;
import com.vivo.pay.base.openapi.service.VivoOpenApiService;
import com.huawei.wallet.hmspass.service.WalletPassApiResponse;
import com.wallet.pass.WalletPassClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wallet card test console over ZenmeTiaApi, the wallet stand-in and the sign server. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    /**
     * The action must match both the service's intent filter and the intent given to onBind.
     */
    private static final String ACTION = "com.vivo.openapi.campus.RemoteService";
    private static final ComponentName WALLET =
            new ComponentName("com.vivo.wallet", "com.vivo.pay.base.openapi.service.VivoOpenApiService");

    /** The phone has the wallet app with its campus card service and an eSE. */
    private static void installWallet(Application app) {
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(WALLET);
        shadowOf(app.getPackageManager()).addIntentFilterForService(WALLET, new IntentFilter(ACTION));
        // Without this property the console treats the phone as unsupported, as the second test
        // shows.
        ShadowSystemProperties.override("persist.vivo.support.ese", "true");
        VivoOpenApiService wallet = Robolectric.setupService(VivoOpenApiService.class);
        // Any bindService for WALLET now receives this binder, so calls reach the service
        // directly.
        shadowOf(app).setComponentNameAndServiceForBindService(WALLET, wallet.onBind(new Intent(ACTION)));
    }

    private static String clickAndRead(TestActivity console, int button) throws Exception {
        TextView log = console.findViewById(com.brameza.xuepay.vivowalletnfc.R.id.log);
        // Reading only what follows this length keeps earlier "CallResult" lines from ending the
        // wait at once.
        int before = log.getText().length();
        console.findViewById(button).performClick();
        // Up to 10 rounds of settle; if the answer has not arrived the partial text is returned
        // and shown by the failing assertion.
        for (int i = 0; i < 10 && !log.getText().toString().substring(before).contains("CallResult"); i++) {
            StandIn.settle(); // a loaded machine may need more than one round for the signed call
        }
        return log.getText().toString().substring(before);
    }

    @Test
    public void consoleCreatesListsRechargesAndDeletesACard() throws Exception {
        Application app = StandIn.pointAppAtServer();
        installWallet(app);
        ActivityController<TestActivity> c = Robolectric.buildActivity(TestActivity.class).setup();
        TestActivity console = c.get();
        StandIn.settle();

        // The id parsed from the create answer is typed into the input field for the recharge and
        // delete steps.
        String created = clickAndRead(console, com.brameza.xuepay.vivowalletnfc.R.id.create_card);
        assertTrue(created, created.contains("开卡结果：------>CallResult{isSuccess=true"));
        Matcher m = Pattern.compile("cardId=(\\d+)").matcher(created);
        assertTrue(created, m.find());
        String cardId = m.group(1);
        String again = clickAndRead(console, com.brameza.xuepay.vivowalletnfc.R.id.create_card);
        // Creating while a card exists is refused with errorCode=1002.
        assertTrue(again, again.contains("errorCode=1002"));

        String listed = clickAndRead(console, com.brameza.xuepay.vivowalletnfc.R.id.get_card_infos);
        assertTrue(listed, listed.contains("cardId=" + cardId) && listed.contains("sno=21008"));

        ((EditText) console.findViewById(com.brameza.xuepay.vivowalletnfc.R.id.input)).setText(cardId);
        String recharged = clickAndRead(console, com.brameza.xuepay.vivowalletnfc.R.id.update_card);
        // After the recharge the card is reported with balance=1.00.
        assertTrue(recharged, recharged.contains("isSuccess=true") && recharged.contains("balance=1.00"));

        String deleted = clickAndRead(console, com.brameza.xuepay.vivowalletnfc.R.id.delete_card);
        assertTrue(deleted, deleted.contains("删除卡片结果：------>CallResult{isSuccess=true}"));
        String empty = clickAndRead(console, com.brameza.xuepay.vivowalletnfc.R.id.get_card_infos);
        // After the delete the card list comes back empty.
        assertTrue(empty, empty.contains("dataList=[]"));
        // Runs the lifecycle to destroy so the console releases its service connection.
        c.pause().stop().destroy();
    }

    @Test
    public void unsupportedPhoneShowsItsMessageAndClosesCleanly() {
        // No installWallet here: no service, no eSE property.
        Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // a real phone refuses to unbind a connection that was never bound
        shadowOf(app).setUnbindServiceShouldThrowIllegalArgument(true);
        ActivityController<TestActivity> c = Robolectric.buildActivity(TestActivity.class).setup();
        TextView log = c.get().findViewById(com.brameza.xuepay.vivowalletnfc.R.id.log);
        // The support check's outcome is posted to the main thread; idle runs it before the log is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("此机型不支持校园卡功能", log.getText().toString());
        assertFalse(c.get().findViewById(com.brameza.xuepay.vivowalletnfc.R.id.create_card).isEnabled());
        // Destroy must not throw even though unbindService now throws for a connection never
        // bound.
        c.pause().stop().destroy();
    }

    @Test
    public void signServerSignsKnownSpIdsAndReportsFailures() throws Exception {
        StandIn.pointAppAtServer();
        Object[] ok = new Object[2];
        // The request is URL-encoded and its callback runs before requestSign returns; a known SP
        // id gives code 0 and a 64-character result.
        SignUtil.getInstance().requestSign("spID%3DYOUR_SP_ID%26timestamp%3D1", (code, result) -> { ok[0] = code; ok[1] = result; });
        assertEquals(0, ok[0]);
        assertEquals(64, ((String) ok[1]).length());
        Object[] bad = new Object[1];
        // An unknown SP id is answered with code 1.
        SignUtil.getInstance().requestSign("spID%3Dnobody", (code, result) -> bad[0] = code);
        assertEquals(1, bad[0]);
    }

    @Test
    public void walletPassClientAnswersInstallTheWalletWhenItsAppIsMissing() throws Exception {
        Application app = StandIn.pointAppAtServer();
        // No wallet app is installed, so each call answers code "9"; modifyNFCCard answers through
        // its callback before it returns.
        WalletPassClient client = new WalletPassClient(app);
        assertEquals("9", client.canAddPass("app", "card").getReturnCode());
        assertEquals("Please install wallet app", client.addPass("{}").getReturnRes());
        WalletPassApiResponse[] told = new WalletPassApiResponse[1];
        client.modifyNFCCard("app", "1", "p", "app", "{}", r -> told[0] = r);
        assertEquals("9", told[0].getReturnCode());
    }
}
