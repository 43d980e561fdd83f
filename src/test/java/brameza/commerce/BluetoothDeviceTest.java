/*
 * Drives campus devices from search to use, playing the system's Bluetooth role through shadows.
 * Every test first signs in through campus() or opens a screen directly with screen(). found() and
 * bond() then broadcast discovery and bond events and idle the main looper. bondAndConnect()
 * attaches a MeterStandIn to the connected socket's streams, so the app's frames reach it and its
 * answers come back. Results that arrive on other threads are polled with waitFor(). The frames
 * the meter received are read with last().
 */
package brameza.commerce;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.klcxkj.xkpsdk.R;
import com.klcxkj.xkpsdk.databean.DeviceInfo;
import com.klcxkj.xkpsdk.ui.Bath2Activity;
import com.klcxkj.xkpsdk.ui.DeviceRegisterActivity;
import com.klcxkj.xkpsdk.ui.DeviceScanRegisterActivity;
import com.klcxkj.xkpsdk.ui.DeviceUseActivity;
import com.klcxkj.xkpsdk.ui.EleUsingActivity;
import com.klcxkj.xkpsdk.ui.MainAdminActivity;
import com.klcxkj.xkpsdk.ui.MainUserActivity;
import com.klcxkj.xkpsdk.ui.SearchAdminDeviceActivity;
import com.klcxkj.xkpsdk.ui.SearchBratheDeviceActivity;
import com.klcxkj.xkpsdk.ui.WashingActivity;
import com.klcxkj.xkpsdk.zxing.zxing.activity.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.Callable;

import app.device.protocol.CommandFrames;
import app.device.sdk.FrameParams;
import app.ui.dialog.DialogBuilder;
import brameza.commerce.views.MainActivity;
import brameza.commerce.views.WebLoginActivity;
import brameza.commerce.views.WebMessageActivity;
import standin.MeterStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Campus devices over Bluetooth: search, bind, connect, and use a meter (the stand-in at the link's far end). */
@RunWith(RobolectricTestRunner.class)
public class BluetoothDeviceTest {

    /**
     * The fixed addresses of the test devices. They share the 00:15:83 start and differ only in
     * the last byte.
     */
    private static final String BATH = "00:15:83:00:00:01";
    private static final String WASHER = "00:15:83:00:00:02";
    private static final String NEW = "00:15:83:00:00:07";
    private static final String METER = "00:15:83:00:00:08";
    private static final String OTHER = "00:15:83:00:00:09";
    /**
     * The same KEY and SEED go to each MeterStandIn and to the direct frame build in the third
     * test.
     */
    private static final byte[] KEY = {0x11, 0x22, 0x33, 0x44, 0x55, 0x66};
    private static final byte[] SEED = {0x7a, 0x3c};

    /**
     * Covers the user path. An account with no project binds a device from the my page, and the
     * search lists the found meters without repeats. Linking the bath stores it, opens
     * Bath2Activity, bonds and connects. A start and a stop then complete one bath.
     */
    @Test
    public void aSearchFromTheMyPageListsTheMetersFoundAndLinkingOneBondsConnectsAndRunsABath() throws Exception {
        // an account not bound to a project: the "my" page offers to bind a device
        MainUserActivity home = open(campus("20190002", "campus02", "isSynjones=0&isOpUser=0"), MainUserActivity.class);
        home.findViewById(R.id.my_quzhi_layout).performClick();
        ((DialogBuilder) ShadowDialog.getLatestDialog()).rightButton.performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        // The my page opens the search with capture_type 4.
        assertEquals(4, next.getIntExtra("capture_type", 0));
        SearchBratheDeviceActivity search = Robolectric.buildActivity(SearchBratheDeviceActivity.class, next).setup().get();
        // Opening the search screen starts discovery.
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());

        // Five reports, one repeating BATH, one from an address outside 00:15:83 and one named
        // Phone, must leave exactly two rows.
        found(search, BATH, "KLCXKJ-B01");
        found(search, WASHER, "KLCXKJ-W02");
        found(search, BATH, "KLCXKJ-B01");
        found(search, "11:15:83:00:00:04", "KLCXKJ-B04");
        found(search, "00:15:83:00:00:05", "Phone");
        ListAdapter rows = ((ListView) search.findViewById(R.id.search_device_list)).getAdapter();
        // The rows fill in only after the server answers, so the test polls instead of checking at
        // once.
        waitFor(() -> rows.getCount() == 2);
        assertEquals(2, rows.getCount());
        View first = row(rows, BATH);
        assertEquals("东区浴室1号", ((TextView) first.findViewById(R.id.name_txt)).getText().toString());
        assertEquals("MAC：" + BATH, ((TextView) first.findViewById(R.id.mac_txt)).getText().toString());
        assertEquals("找到 2 台设备", ((TextView) search.findViewById(R.id.search_hint_txt)).getText().toString());

        first.findViewById(R.id.link_btn).performClick();
        // Idling runs the work the click posted, so the next started activity is in place.
        shadowOf(Looper.getMainLooper()).idle();
        next = shadowOf(search).getNextStartedActivity();
        assertEquals(Bath2Activity.class.getName(), next.getComponent().getClassName());
        // Linking saves the device's address in the adminInfo preferences under the user's key.
        assertTrue(search.getSharedPreferences("adminInfo", Context.MODE_PRIVATE).getString("user_brathe13800000002", "").contains(BATH));
        Bath2Activity bath = Robolectric.buildActivity(Bath2Activity.class, next).setup().get();
        // The bath screen starts by bonding, so it shows the pairing text before any bond event.
        assertEquals("正在配对设备…", text(bath, R.id.device_state_txt));

        MeterStandIn meter = bondAndConnect(bath, BATH);
        assertEquals("设备空闲，可以开始使用", text(bath, R.id.device_result_txt));
        bath.findViewById(R.id.device_start_btn).performClick();
        // The meter's reply comes on the link's thread, so the status is polled.
        waitFor(() -> "使用中".equals(text(bath, R.id.device_result_txt)));
        byte[] request = last(meter);
        assertEquals(0x21, request[4] & 0xff);
        // the request carries the device's id (its address) first and the token last
        assertEquals("001583000001", MeterStandIn.text(request).substring(12, 24));

        bath.findViewById(R.id.device_stop_btn).performClick();
        waitFor(() -> "已结束使用".equals(text(bath, R.id.device_state_txt)));
        assertEquals("本次消费 1.5 元", text(bath, R.id.device_result_txt));
    }

    /**
     * Covers the admin path. A QR scan opens the registration of the scanned device. The admin
     * search lists three devices, each with its own buttons, and registration sends a
     * configuration frame. A washer runs the quick mode. Turning Bluetooth off drops the link, and
     * turning it on again reconnects.
     */
    @Test
    public void theAdminSearchRegistersANewMeterAndOpensAWasherThatWashesUntilBluetoothIsSwitchedOff() throws Exception {
        MainAdminActivity admin = open(campus("20190001", "campus01", "isSynjones=0&isOpUser=1"), MainAdminActivity.class);
        // the device's QR code holds its address: scanning it opens the registration of that device
        admin.findViewById(R.id.scan_device_qrcode).performClick();
        CaptureActivity capture = open(admin, CaptureActivity.class);
        // The scanner's callback is a private field of the barcode view, so reflection reaches it
        // to deliver a result the way a camera scan would.
        BarcodeCallback scanner = ReflectionHelpers.getField(
                ReflectionHelpers.<DecoratedBarcodeView>getField(capture, "barcodeView").getBarcodeView(), "callback");
        scanner.barcodeResult(new BarcodeResult(new Result(NEW, null, null, BarcodeFormat.QR_CODE), null));
        Intent scanned = shadowOf(capture).getNextStartedActivity();
        assertEquals(DeviceScanRegisterActivity.class.getName(), scanned.getComponent().getClassName());
        assertEquals(NEW, ((DeviceInfo) scanned.getSerializableExtra("DeviceInfo")).devMac);

        admin.findViewById(R.id.device_register_layout).performClick();
        SearchAdminDeviceActivity search = open(admin, SearchAdminDeviceActivity.class);
        found(search, WASHER, "KLCXKJ-W02");
        found(search, NEW, "KLCXKJ-N07");
        found(search, OTHER, "KLCXKJ-D09");
        ListAdapter rows = ((ListView) search.findViewById(R.id.search_device_list)).getAdapter();
        waitFor(() -> rows.getCount() == 3);
        assertEquals(3, rows.getCount());
        // a device of a type with no usage screen: its usage button opens nothing
        shadowOf(search).clearNextStartedActivities();
        row(rows, OTHER).findViewById(R.id.water_btn).performClick();
        assertNull(shadowOf(search).getNextStartedActivity());
        View fresh = row(rows, NEW);
        assertEquals("新设备", ((TextView) fresh.findViewById(R.id.name_txt)).getText().toString());
        assertEquals("注册", ((TextView) fresh.findViewById(R.id.bind_btn)).getText().toString());
        // A device not yet registered shows the new device name, a register button and no usage
        // button.
        assertEquals(View.GONE, fresh.findViewById(R.id.water_btn).getVisibility());

        // register: bond, connect, and the configuration frame goes to the meter
        fresh.findViewById(R.id.bind_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<DeviceRegisterActivity> registering = Robolectric.buildActivity(DeviceRegisterActivity.class,
                shadowOf(search).getNextStartedActivity()).setup();
        DeviceRegisterActivity register = registering.get();
        MeterStandIn newMeter = bondAndConnect(register, NEW);
        waitFor(() -> "下发成功".equals(text(register, R.id.device_result_txt)));
        byte[] config = last(newMeter);
        assertEquals(0x31, config[4] & 0xff);
        // The configuration frame is 72 bytes long.
        assertEquals(72, config.length);
        // The registration screen is taken through its whole lifecycle, so it plays no part in the
        // washer steps below.
        registering.pause().stop().destroy();

        View washer = row(rows, WASHER);
        // An already registered device offers update instead of register.
        assertEquals("更新", ((TextView) washer.findViewById(R.id.bind_btn)).getText().toString());
        washer.findViewById(R.id.water_btn).performClick();
        WashingActivity wash = open(search, WashingActivity.class);
        ListView modes = wash.findViewById(R.id.device_model_list);
        // The modes come from the server's washingModel answer, hence the wait.
        waitFor(() -> modes.getAdapter().getCount() == 2);
        assertEquals(2, modes.getAdapter().getCount());
        View quick = modes.getAdapter().getView(1, null, modes);
        assertEquals("3.0元/30分钟", ((TextView) quick.findViewById(R.id.model_count)).getText().toString());
        MeterStandIn meter = bondAndConnect(wash, WASHER);
        wash.findViewById(R.id.device_start_btn).performClick();
        // Starting without a chosen mode is refused with the prompt.
        assertEquals("请先选择洗衣模式", text(wash, R.id.device_result_txt));
        // The click goes through the list's item listener, which stores the quick mode as
        // chosenModel.
        modes.performItemClick(quick, 1, 1);
        wash.findViewById(R.id.device_start_btn).performClick();
        waitFor(() -> "使用中".equals(text(wash, R.id.device_result_txt)));
        String request = MeterStandIn.text(last(meter));
        // the quick mode: 1800 s of running time, type 34 in the request
        assertEquals("00000708", request.substring(12 + 2 * 28, 12 + 2 * 32));
        assertEquals("0022", request.substring(12 + 2 * 42, 12 + 2 * 44));

        // The shadow adapter is switched off first, so the screen sees a disabled adapter when the
        // state broadcast arrives.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        wash.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        DialogBuilder dialog = (DialogBuilder) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("蓝牙未打开，请打开蓝牙后再连接设备", dialog.messageText.getText().toString());
        assertEquals("蓝牙已关闭", text(wash, R.id.device_state_txt));
        // Switching Bluetooth off brings the chat service's state back to 0.
        assertEquals(0, DeviceUseActivity.getChatService(wash).getState());
        // the dialog's button asks the system to switch Bluetooth on; once it is on, the washer is connected again
        dialog.leftButton.performClick();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(wash).getNextStartedActivity().getAction());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ShadowBluetoothDevice.reset(); // a new link (socket)
        wash.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog closes on its own once Bluetooth is on, and the link reaches state 3 again
        // without any further clicks.
        assertFalse(dialog.isShowing());
        waitFor(() -> DeviceUseActivity.getChatService(wash).getState() == 3);
    }

    /**
     * Shows how a lost bond is handled on each kind of screen. An electric meter screen retries,
     * with the retry count going to 1 and a new connection. The third loss ends in failure and
     * resets the count. A bath fails at the first loss, and a registration reports a cancelled
     * pairing together with a toast. The test also builds a frame directly from a short device id.
     */
    @Test
    public void aLostBondIsRetriedTwiceOnAMeterButEndsABathAtOnceAndFailsARegistration() throws Exception {
        StandIn.pointAppAtServer();
        // Screens here are opened directly, so the connect permission and an enabled adapter are
        // set by hand.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        EleUsingActivity ele = screen(EleUsingActivity.class, METER, 7);
        bond(ele, METER, BluetoothDevice.BOND_NONE);
        assertEquals(1, DeviceUseActivity.getBondRetryCount(ele));
        // the retry connects again to the stored address
        assertTrue(DeviceUseActivity.getChatService(ele).getState() >= 2);
        bond(ele, METER, BluetoothDevice.BOND_NONE);
        bond(ele, METER, BluetoothDevice.BOND_NONE);
        // After the third loss the count is back to 0 and the failure text is shown.
        assertEquals(0, DeviceUseActivity.getBondRetryCount(ele));
        assertEquals("配对失败，请重试", text(ele, R.id.device_state_txt));

        Bath2Activity bath = screen(Bath2Activity.class, BATH, 4);
        bond(bath, BATH, BluetoothDevice.BOND_NONE);
        assertEquals("配对失败，请重试", text(bath, R.id.device_state_txt));

        DeviceRegisterActivity register = screen(DeviceRegisterActivity.class, NEW, 4);
        bond(register, NEW, BluetoothDevice.BOND_NONE);
        assertEquals("配对已取消", text(register, R.id.device_state_txt));
        assertEquals("下发失败，请重试", ShadowToast.getTextOfLatestToast());

        // a device id shorter than the frame's 6 bytes is padded, not read past
        FrameParams params = new FrameParams();
        params.equipId = "83000007";
        params.delay = "1&2";
        // An 8-character id must still give a full-length frame of 144 characters, with no
        // exception from reading past its end.
        assertEquals(144, CommandFrames.buildDataFrame(null, params, 101, 4, 0, KEY, SEED, true).length());
    }

    /** A device screen opened for the device, as the search lists open it. */
    private static <T extends DeviceUseActivity> T screen(Class<T> type, String mac, int kind) {
        // Builds the DeviceInfo extra that the search lists pass on: the address, a fixed name and
        // kind as Dsbtypeid. That type decides how a lost bond is handled.
        DeviceInfo device = new DeviceInfo();
        device.devMac = mac;
        device.DevName = "KLCXKJ";
        device.Dsbtypeid = kind;
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra("DeviceInfo", device))
                .setup().get();
    }

    // --- the system's side of Bluetooth, and the meter ---

    /** The system reports a device found in discovery. */
    private static void found(Activity a, String mac, String name) {
        // The shadow device gets the name as well, because the receiver may read it from the
        // device or from EXTRA_NAME.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        a.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_NAME, name));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The system reports the device's new bond state. */
    private static void bond(Activity a, String mac, int state) {
        // Both the shadow's bond state and the broadcast carry the new state. Idling then lets the
        // screen's receiver react before the method returns.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setBondState(state);
        a.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, state));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Bonding completes; the link comes up with the meter at its far end, which answers the app's query. */
    private static MeterStandIn bondAndConnect(DeviceUseActivity a, String mac) throws Exception {
        // Resetting the shadow devices gives this device a fresh socket, so earlier links' streams
        // are not reused.
        ShadowBluetoothDevice.reset(); // a new link (socket) for this device
        bond(a, mac, BluetoothDevice.BOND_BONDED);
        // Bonding starts the connection in the background; state 3 is awaited before the socket is
        // read.
        waitFor(() -> DeviceUseActivity.getChatService(a).getState() == 3);
        BluetoothSocket socket = DeviceUseActivity.getChatService(a).getSocket();
        ShadowBluetoothSocket link = shadowOf(socket);
        MeterStandIn meter = new MeterStandIn(3001, KEY, SEED, 150);
        // The meter reads what the app writes to the socket and writes its answers into the app's
        // input stream.
        meter.attach(link.getOutputStreamSink(), link.getInputStreamFeeder());
        // deviceKey is set only once the meter's answer has been read, so the returned screen is
        // ready for start and stop.
        waitFor(() -> a.deviceKey != null);
        return meter;
    }

    /** The list row of the device with the address (rows come in the order the server answers). */
    private static View row(ListAdapter rows, String mac) {
        // Each call inflates a fresh view, and a match is found by the end of the row's MAC text,
        // which carries a "MAC：" prefix.
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getView(i, null, null);
            if (((TextView) row.findViewById(R.id.mac_txt)).getText().toString().endsWith(mac)) return row;
        }
        throw new AssertionError("no row for " + mac);
    }

    private static byte[] last(MeterStandIn meter) {
        List<byte[]> frames = meter.frames();
        // Takes the newest frame; a meter with no frames makes get(-1) throw.
        return frames.get(frames.size() - 1);
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Polls up to 250 times at 20 ms, about five seconds, idling the main looper between
        // checks. The final assertion fails if the condition never became true.
        for (int i = 0; i < 250 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    // --- signing in and the campus route, as the web page opens it ---

    /** Signs the app in with the account and feeds a web page's client the campus URL; returns the page. */
    private static Activity campus(String account, String password, String query) throws Exception {
        // Follows the app from launch, through a web login, to the page that routes campus URLs.
        // The login answer's location.href URL is fed to the login page's client, which sets up
        // the session. The message page's client must then take the campus URL, which carries the
        // query and app_url = base + "xkp/". The next started activity is read from the returned
        // page.
        Application app = StandIn.pointAppAtServer();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        String base = brameza.commerce.utils.PrefsUtils.getString("BASE_URL");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        open(splash, MainActivity.class);
        StandIn.settle();
        WebLoginActivity login = Robolectric.buildActivity(WebLoginActivity.class).setup().get();
        // The login URL is taken from the server's redirect script, the same one a browser would
        // follow.
        String url = LoginTest.find("location.href=\"([^\"]+)\"", LoginTest.http(base + "Phone/Login", "account=" + account + "&password=" + password));
        client(login).shouldOverrideUrlLoading(view(login), url);
        StandIn.settle();
        Intent page = new Intent(app, WebMessageActivity.class).putExtra("url", base + "Phone/Message/Index?type=1");
        Activity web = Robolectric.buildActivity(WebMessageActivity.class, page).setup().get();
        String campus = "https://campus.example/brameza.intelligence.campus?" + query + "&app_url=" + base + "xkp/";
        // shouldOverrideUrlLoading must return true, meaning the app handles the campus URL
        // instead of the web page loading it.
        assertTrue(client(web).shouldOverrideUrlLoading(view(web), campus));
        StandIn.settle();
        return web;
    }

    private static <T extends Activity> T open(Activity from, Class<T> type) {
        // Each call consumes the next started intent from the source activity, so calls must
        // follow the order of the starts.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static android.webkit.WebView view(Activity web) {
        // The page's WebView wraps a system WebView, and the shadow's client is read from that
        // inner view.
        return (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) web.findViewById(brameza.commerce.R.id.webView)).getView();
    }

    private static WebViewClient client(Activity web) {
        return shadowOf(view(web)).getWebViewClient();
    }
}
