/*
 * Screen for using one device. On create it loads the user from the "adminInfo" preferences and
 * the device from the DeviceInfo extra, registers the subclass receiver for adapter-state and
 * bond-state broadcasts, and then either connects (bonding first when needed) or shows the
 * Bluetooth-off dialog. Connection events and incoming bytes reach the main-thread handler: a
 * connected state sends the query frame, and each frame read goes through onFrame, which
 * dispatches by command byte to the DeviceCallback methods. The query answer stores deviceKey and
 * deviceSeed, which startUse checks for and which the registration frame uses. Subclasses supply
 * pageTitle and createReceiver, and they may override fillRequest and onDeviceReady.
 */
package com.klcxkj.xkpsdk.ui;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.klcxkj.xkpsdk.R;
import com.klcxkj.xkpsdk.common.Common;
import com.klcxkj.xkpsdk.databean.DeviceInfo;
import com.klcxkj.xkpsdk.databean.UserInfo;

import java.io.IOException;
import java.util.Arrays;

import app.device.protocol.CommandFrames;
import app.device.protocol.DeviceCallback;
import app.device.sdk.DeviceConnection;
import app.device.sdk.RequestParams;
import app.ui.dialog.DialogBuilder;

/**
 * 使用一台设备的页面（extra "DeviceInfo"）：配对、经蓝牙连接（getChatService）、连上后查询设备
 * （buildQueryFrame，应答带来密钥与随机数），"开始使用"发 buildRequestFrame，"结束使用"发 buildResetFrame；
 * 设备的应答经 DeviceCallback 显示。蓝牙状态码：31 已关闭、32 已打开、33 配对失败。
 */
public abstract class DeviceUseActivity extends FragmentActivity implements DeviceCallback {

    public SharedPreferences prefs;
    public UserInfo userInfo;
    public DeviceInfo deviceInfo;
    public BluetoothAdapter bluetoothAdapter;
    public DeviceConnection chatService;
    public Dialog bluetoothDialog;
    /**
     * The last code set through setBluetoothState; onBluetoothEnabled reconnects only when this
     * value is 32.
     */
    public int bluetoothState;
    /**
     * Changed by the static increase and reset helpers and read through getBondRetryCount.
     */
    public int bondRetryCount;
    /**
     * Made by createReceiver in onCreate and unregistered in onDestroy.
     */
    public BroadcastReceiver receiver;
    public TextView nameText;
    public TextView stateText;
    public TextView resultText;
    public ListView modelList;
    /** The device's key (6 bytes) and seed (2 bytes), from its answer to the query. */
    public byte[] deviceKey;
    public byte[] deviceSeed;

    /**
     * Bound to the main looper so the connection's messages can update views. A connected state
     * sends the query at once, and the answer comes back later as MESSAGE_READ, which fills the
     * key and seed through onFrame. Other connection states are ignored.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DeviceConnection.MESSAGE_STATE_CHANGE) {
                if (msg.arg1 == DeviceConnection.STATE_CONNECTED) {
                    stateText.setText("已连接设备");
                    CommandFrames.buildQueryFrame(chatService, false);
                } else if (msg.arg1 == DeviceConnection.STATE_CONNECTING) {
                    stateText.setText("正在连接设备…");
                }
            } else if (msg.what == DeviceConnection.MESSAGE_READ) {
                onFrame((byte[]) msg.obj);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_use);
        prefs = getSharedPreferences("adminInfo", Context.MODE_PRIVATE);
        userInfo = Common.getUserInfo(prefs);
        // The DeviceInfo extra is required: devName and devMac are used just below and again in
        // connectDevice.
        deviceInfo = (DeviceInfo) getIntent().getSerializableExtra("DeviceInfo");
        ((TextView) findViewById(R.id.device_title_txt)).setText(pageTitle());
        nameText = findViewById(R.id.device_name_txt);
        stateText = findViewById(R.id.device_state_txt);
        resultText = findViewById(R.id.device_result_txt);
        modelList = findViewById(R.id.device_model_list);
        nameText.setText(deviceInfo.DevName + "  MAC：" + deviceInfo.devMac);
        findViewById(R.id.device_start_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startUse();
            }
        });
        findViewById(R.id.device_stop_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the reset frame; the device's end answer, command 0x22, then shows the
                // amount through onFrame.
                CommandFrames.buildResetFrame(chatService, false);
            }
        });
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // The connection posts its state changes and the bytes it reads to handler.
        chatService = new DeviceConnection(handler);
        receiver = createReceiver();
        // The receiver is registered before connectDevice so that the bond-state change caused by
        // createBond reaches it.
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        registerReceiver(receiver, filter);
        if (bluetoothAdapter.isEnabled()) {
            connectDevice();
        } else {
            onBluetoothOff();
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration and the connection made in onCreate, before super runs.
        unregisterReceiver(receiver);
        chatService.stop();
        super.onDestroy();
    }

    public abstract String pageTitle();

    public abstract BroadcastReceiver createReceiver();

    /** Bonds with the device first; a bonded device is connected at once. */
    public void connectDevice() {
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(deviceInfo.devMac);
        // A device that is not bonded only gets createBond here; the connection starts when this
        // method is called again with the device bonded.
        if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
            chatService.connect(device);
        } else {
            stateText.setText("正在配对设备…");
            device.createBond();
        }
    }

    /** Bluetooth is off: the dialog asks to switch it on. */
    public void onBluetoothOff() {
        // The dialog is built once and reused on later calls.
        if (bluetoothDialog == null) {
            DialogBuilder dialog = DialogBuilder.newInstance(this);
            dialog.withTitle(getString(R.string.tips)).withMessage(getString(R.string.bluetooth_open_tips))
                    .withButtonText(getString(R.string.bluetooth_open)).setButtonClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Asks the system to turn Bluetooth on; the outcome arrives as the
                            // adapter-state broadcast that onCreate registered for, not as an
                            // activity result.
                            startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
                        }
                    });
            bluetoothDialog = dialog;
        }
        stateText.setText(R.string.bluetooth_state_disconnect);
        bluetoothDialog.show();
    }

    /** "开始使用": the request frame, with the key and seed the device gave. */
    public void startUse() {
        // Both a live connection and a key from the query answer are needed. Otherwise the user is
        // told, and with Bluetooth on a new connect or bond starts, so the query is sent again
        // once connected.
        if (chatService.getState() != DeviceConnection.STATE_CONNECTED || deviceKey == null) {
            resultText.setText("设备未连接");
            if (bluetoothAdapter.isEnabled()) connectDevice();
            return;
        }
        RequestParams params = new RequestParams();
        params.deviceId = deviceInfo.DevID;
        // The MAC without colons: its 17 characters become 12 hex digits.
        params.servicePortHex = deviceInfo.devMac.replace(":", "");
        // Seconds since the epoch, cut to int: 1,700,000,000,123 ms becomes 1,700,000,000.
        params.epochSeconds = (int) (System.currentTimeMillis() / 1000);
        // A subclass returns false to stop here, and nothing is sent.
        if (!fillRequest(params)) return;
        try {
            CommandFrames.buildRequestFrame(chatService, false, params, userInfo.PrjID, userInfo.AccID, deviceInfo.Dsbtypeid,
                    deviceKey, deviceSeed);
            resultText.setText("正在启动设备…");
        } catch (IOException e) {
            resultText.setText("启动失败");
        }
    }

    /** Fills what the device type adds to the request; false when the user still has to choose. */
    public boolean fillRequest(RequestParams params) {
        return true;
    }

    /** The device answered the query and gave its key: ready to use. */
    public void onDeviceReady() {
        resultText.setText("设备空闲，可以开始使用");
    }

    /** A frame from the device (60 00 len 80 cmd 00 payload cs 16), handed to the DeviceCallback methods. */
    public void onFrame(byte[] frame) {
        // A frame shorter than 8 bytes cannot hold the 6 header bytes plus the checksum and end
        // byte, so it is dropped.
        if (frame == null || frame.length < 8) return;
        // p is the payload between the header (indexes 0–5) and the last two bytes; a 20-byte
        // frame gives indexes 6–17, which is 12 bytes.
        byte[] p = Arrays.copyOfRange(frame, 6, frame.length - 2);
        // The command byte is at index 4 and is masked so that 0x86 compares as 134 rather than as
        // a negative byte.
        switch (frame[4] & 0xff) {
            case 0x23:
                // Reads the payload as follows: byte 0 as S, bytes 1–4 as a big-endian id, bytes
                // 5–10 as the 6-byte key and bytes 11–12 as the 2-byte seed, so the payload needs
                // at least 13 bytes.
                chaxueNewshebeiOnback(true, 0, 0, intAt(p, 1), p[0], Arrays.copyOfRange(p, 5, 11),
                        Arrays.copyOfRange(p, 11, 13), 0, 0, 0, 0, "");
                break;
            case 0x21:
                // A payload byte 0 of 0 counts as accepted; any other value shows the rejection.
                if (p[0] == 0) {
                    startDeal(true);
                } else {
                    resultText.setText("设备拒绝启动（校验失败）");
                }
                break;
            case 0x22:
                // The first four payload bytes are the amount in hundredths: 00 00 01 2C gives
                // 300, shown as 3.0 元, and then the use is marked as ended.
                jieshufeilvOnback(true, intAt(p, 0));
                stopDeal(true);
                break;
            case 0x31:
                xiafafeilvOnback(true);
                break;
            case 0x86:
                fanhuicunchuOnback(true);
                break;
            default:
                break;
        }
    }

    private static int intAt(byte[] p, int from) {
        // Big-endian; each byte is masked to 0–255 before shifting so a byte such as 0x80 does not
        // sign-extend, and 00 00 01 2C gives 300.
        return ((p[from] & 0xff) << 24) | ((p[from + 1] & 0xff) << 16) | ((p[from + 2] & 0xff) << 8) | (p[from + 3] & 0xff);
    }

    @Override
    public void caijishujuOnback(boolean responderControl, String strid, int I, int V, int w, String J, int wh, String data, String j,
            String t, String u) {
    }

    @Override
    public void chaxueNewshebeiOnback(boolean responderControl, int mService, int cToken, int id, int S, byte[] p1, byte[] p2, int wh,
            int power, int v, int point, String connectKey) {
        // Stored whatever the status is, so after any query answer the key check in startUse
        // passes.
        deviceKey = p1;
        deviceSeed = p2;
        // An S of 0 runs onDeviceReady, which the registration subclasses use to send their
        // configuration; any other value shows the device as in use.
        if (S == 0) {
            onDeviceReady();
        } else {
            resultText.setText("设备使用中");
        }
    }

    @Override
    public void fanhuicunchuOnback(boolean responderControl) {
    }

    @Override
    public void jieshufeilvOnback(boolean responderControl, int rate) {
        // Dividing by 100.0 keeps the fraction: 250 becomes 2.5.
        resultText.setText("本次消费 " + rate / 100.0 + " 元");
    }

    @Override
    public void xiafafeilvOnback(boolean responderControl) {
        resultText.setText("下发成功");
    }

    @Override
    public void startDeal(boolean responderControl) {
        resultText.setText("使用中");
    }

    @Override
    public void stopDeal(boolean responderControl) {
        stateText.setText("已结束使用");
    }

    /** The screen that uses a device of the type (Dsbtypeid 4, 5 bath; 6 washing; 7, 8 electricity; 9 air). */
    public static Class<? extends DeviceUseActivity> screenFor(int type) {
        switch (type) {
            case 4:
            case 5:
                return Bath2Activity.class;
            case 6:
                return WashingActivity.class;
            case 7:
            case 8:
                return EleUsingActivity.class;
            case 9:
                return AirUsingActivity.class;
            default:
                return null;
        }
    }

    public static DeviceConnection getChatService(DeviceUseActivity a) {
        return a.chatService;
    }

    public static BluetoothAdapter getBluetoothAdapter(DeviceUseActivity a) {
        return a.bluetoothAdapter;
    }

    public static DeviceInfo getDeviceInfo(DeviceUseActivity a) {
        return a.deviceInfo;
    }

    public static void setBluetoothState(DeviceUseActivity a, int state) {
        a.bluetoothState = state;
    }

    public static int getBluetoothState(DeviceUseActivity a) {
        return a.bluetoothState;
    }

    public static void updateBluetoothState(DeviceUseActivity a, int state) {
        switch (state) {
            case 31:
                a.stateText.setText(R.string.bluetooth_state_disconnect);
                break;
            case 32:
                a.stateText.setText("蓝牙已打开");
                break;
            case 33:
                a.stateText.setText("配对失败，请重试");
                break;
            // Any other code leaves the state line as it is.
            default:
                break;
        }
    }

    /**
     * Reconnects only when the stored state is 32, so setBluetoothState has to be called first
     * with the new state.
     */
    public static void onBluetoothEnabled(DeviceUseActivity a) {
        if (a.bluetoothState == 32) a.connectDevice();
    }

    public static void increaseBondRetryCount(DeviceUseActivity a) {
        a.bondRetryCount++;
    }

    public static void resetBondRetryCount(DeviceUseActivity a) {
        a.bondRetryCount = 0;
    }

    public static int getBondRetryCount(DeviceUseActivity a) {
        return a.bondRetryCount;
    }
}
