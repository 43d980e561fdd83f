/*
 * Forwards adapter and bond broadcasts to a TestWaterActivity. Unlike the receivers that store
 * numeric state codes, this one just asks the activity to refresh its bluetooth state after each
 * change. Adapter off notifies the activity and stops a connected chat service. Adapter on closes
 * the bluetooth dialog. Bond events drive the activity's pairing flow: bonding is reported, a
 * completed bond connects, and a lost bond ends any pairing in progress.
 */
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.klcxkj.xkpsdk.ui.TestWaterActivity;

import app.device.sdk.DeviceConnection;

public class TestWaterBluetoothReceiver extends BroadcastReceiver {

	public final TestWaterActivity activity;

	public TestWaterBluetoothReceiver(TestWaterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
			switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)) {
			case BluetoothAdapter.STATE_OFF:
				// 蓝牙已断开
				activity.onBluetoothOff();
				// Failures while checking or stopping the service are ignored, so the state
				// refresh still happens.
				try {
					if (TestWaterActivity.getChatService(activity) != null && TestWaterActivity.getChatService(activity).getState() == DeviceConnection.STATE_CONNECTED) {
						TestWaterActivity.getChatService(activity).stop();
					}
				} catch (Exception e) {
				}
				TestWaterActivity.updateBluetoothState(activity);
				break;
			case BluetoothAdapter.STATE_ON:
				if (activity.bluetoothDialog != null) {
					if (activity.bluetoothDialog.isShowing()) {
						activity.bluetoothDialog.dismiss();
					}
				}
				TestWaterActivity.updateBluetoothState(activity);
				break;
			}
		} else if (intent.getAction().equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
			BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			switch (btDevice.getBondState()) {
			case BluetoothDevice.BOND_BONDING:
				Log.e("water", "正在配对......");
				TestWaterActivity.onBonding(activity);
				break;
			case BluetoothDevice.BOND_BONDED:
				Log.e("water", "完成配对");
				TestWaterActivity.getChatService(activity).connect(btDevice);
				break;
			case BluetoothDevice.BOND_NONE:
				Log.e("water", "取消配对");
				// The flag is read before it is cleared below, so the cancel callback fires only
				// when pairing was in progress; the flag is then cleared in every case.
				if (TestWaterActivity.isPairing(activity)) {
					TestWaterActivity.onPairingCancelled(activity);
				}
				TestWaterActivity.setPairing(activity, false);
				TestWaterActivity.updateBluetoothState(activity);
				break;
			}
		}
	}

}
