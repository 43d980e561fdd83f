/*
 * Routes adapter and bond broadcasts to a WashingActivity through its static helpers and adds a
 * bounded reconnect when a bond fails. Adapter off notifies the activity, stops the service and
 * records state code 31. Adapter on closes the bluetooth dialog, records 32 and calls the
 * activity's enabled hook. A failed bond reconnects to the activity's stored device MAC until the
 * retry counter reaches 3, after which the receiver records 33.
 */
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.klcxkj.xkpsdk.ui.WashingActivity;

import app.device.sdk.DeviceConnection;

public class WashingBluetoothReceiver extends BroadcastReceiver {

	public final WashingActivity activity;

	public WashingBluetoothReceiver(WashingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
			switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)) {
			case BluetoothAdapter.STATE_OFF:
				// 蓝牙已断开
				activity.onBluetoothOff();
				try {
					// Only a connected service is stopped.
					if (WashingActivity.getChatService(activity) != null && WashingActivity.getChatService(activity).getState() == DeviceConnection.STATE_CONNECTED) {
						WashingActivity.getChatService(activity).stop();
					}
				} catch (Exception e) {
				}
				// Each code is set and then read back, so updateBluetoothState always gets the
				// value just stored.
				WashingActivity.setBluetoothState(activity, 31);
				WashingActivity.updateBluetoothState(activity, WashingActivity.getBluetoothState(activity));
				break;
			case BluetoothAdapter.STATE_ON:
				if (activity.bluetoothDialog != null) {
					if (activity.bluetoothDialog.isShowing()) {
						activity.bluetoothDialog.dismiss();
					}
				}
				WashingActivity.setBluetoothState(activity, 32);
				WashingActivity.updateBluetoothState(activity, WashingActivity.getBluetoothState(activity));
				// This hook is called only after state 32 has been stored and shown.
				WashingActivity.onBluetoothEnabled(activity);
				break;
			}
		} else if (intent.getAction().equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
			BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			switch (btDevice.getBondState()) {
			case BluetoothDevice.BOND_BONDING:
				break;
			case BluetoothDevice.BOND_BONDED:
				WashingActivity.getChatService(activity).connect(btDevice);
				break;
			case BluetoothDevice.BOND_NONE:
				// With the counter starting at 0, failures one and two reconnect, and failure
				// three resets the counter to its start, records 33 and returns.
				WashingActivity.increaseBondRetryCount(activity);
				// 重复3次配对 连接
				if (WashingActivity.getBondRetryCount(activity) >= 3) {
					WashingActivity.resetBondRetryCount(activity);
					WashingActivity.setBluetoothState(activity, 33);
					WashingActivity.updateBluetoothState(activity, WashingActivity.getBluetoothState(activity));
					return;
				}
				// The reconnect uses the stored devMac rather than the broadcast's device; an
				// invalid MAC string makes getRemoteDevice throw IllegalArgumentException.
				BluetoothDevice btDev = WashingActivity.getBluetoothAdapter(activity).getRemoteDevice(WashingActivity.getDeviceInfo(activity).devMac);
				WashingActivity.getChatService(activity).connect(btDev);
				break;
			}
		}
	}

}
