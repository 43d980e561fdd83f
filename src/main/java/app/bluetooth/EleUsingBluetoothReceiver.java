/*
 * Routes adapter and bond broadcasts to an EleUsingActivity through its static helpers and adds a
 * bounded retry when bonding fails. Adapter off notifies the activity, stops a connected chat
 * service and records state 31. Adapter on closes the bluetooth dialog, records 32 and then calls
 * the activity's enabled hook. A failed bond reconnects to the activity's stored device until the
 * retry counter reaches 3, and at that point the receiver records 33 instead.
 */
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.klcxkj.xkpsdk.ui.EleUsingActivity;

import app.device.sdk.DeviceConnection;

public class EleUsingBluetoothReceiver extends BroadcastReceiver {

	public final EleUsingActivity activity;

	public EleUsingBluetoothReceiver(EleUsingActivity activity) {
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
					if (EleUsingActivity.getChatService(activity) != null && EleUsingActivity.getChatService(activity).getState() == DeviceConnection.STATE_CONNECTED) {
						EleUsingActivity.getChatService(activity).stop();
					}
				} catch (Exception e) {
				}
				EleUsingActivity.setBluetoothState(activity, 31);
				EleUsingActivity.updateBluetoothState(activity, EleUsingActivity.getBluetoothState(activity));
				break;
			case BluetoothAdapter.STATE_ON:
				if (activity.bluetoothDialog != null) {
					if (activity.bluetoothDialog.isShowing()) {
						activity.bluetoothDialog.dismiss();
					}
				}
				EleUsingActivity.setBluetoothState(activity, 32);
				EleUsingActivity.updateBluetoothState(activity, EleUsingActivity.getBluetoothState(activity));
				// The hook runs only after state 32 has been stored and pushed to the UI.
				EleUsingActivity.onBluetoothEnabled(activity);
				break;
			}
		} else if (intent.getAction().equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
			BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			switch (btDevice.getBondState()) {
			case BluetoothDevice.BOND_BONDING:
				break;
			case BluetoothDevice.BOND_BONDED:
				EleUsingActivity.getChatService(activity).connect(btDevice);
				break;
			case BluetoothDevice.BOND_NONE:
				// Starting from a count of 0, the first failure (1) and the second (2) retry the
				// connection, and the third (3) resets the counter, records 33 and returns without
				// connecting.
				EleUsingActivity.increaseBondRetryCount(activity);
				// 重复3次配对 连接
				if (EleUsingActivity.getBondRetryCount(activity) >= 3) {
					EleUsingActivity.resetBondRetryCount(activity);
					EleUsingActivity.setBluetoothState(activity, 33);
					EleUsingActivity.updateBluetoothState(activity, EleUsingActivity.getBluetoothState(activity));
					return;
				}
				// The retry targets the MAC in the activity's device info, not the broadcast's
				// device; getRemoteDevice throws IllegalArgumentException if that string is not a
				// valid Bluetooth address.
				BluetoothDevice btDev = EleUsingActivity.getBluetoothAdapter(activity).getRemoteDevice(EleUsingActivity.getDeviceInfo(activity).devMac);
				EleUsingActivity.getChatService(activity).connect(btDev);
				break;
			}
		}
	}

}
