/*
 * Relays Bluetooth adapter and bond broadcasts to a Bath2Activity through its static helpers. An
 * adapter turning off notifies the activity, stops the chat service if it is connected, and
 * records state code 31. An adapter turning on closes an open bluetooth dialog and records 32. A
 * bond that completes connects the chat service to that device, and a bond that drops resets the
 * retry counter and records 33.
 */
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.klcxkj.xkpsdk.ui.Bath2Activity;

import app.device.sdk.DeviceConnection;

public class Bath2BluetoothReceiver extends BroadcastReceiver {

	public final Bath2Activity activity;

	public Bath2BluetoothReceiver(Bath2Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
			switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)) {
			case BluetoothAdapter.STATE_OFF:
				// 蓝牙已断开
				activity.onBluetoothOff();
				// Any exception while checking or stopping the service is swallowed, so the state
				// update below still runs.
				try {
					if (Bath2Activity.getChatService(activity) != null && Bath2Activity.getChatService(activity).getState() == DeviceConnection.STATE_CONNECTED) {
						Bath2Activity.getChatService(activity).stop();
					}
				} catch (Exception e) {
				}
				// The code is stored first and then read back, so updateBluetoothState receives
				// exactly the value just set.
				Bath2Activity.setBluetoothState(activity, 31);
				Bath2Activity.updateBluetoothState(activity, Bath2Activity.getBluetoothState(activity));
				break;
			case BluetoothAdapter.STATE_ON:
				if (activity.bluetoothDialog != null) {
					if (activity.bluetoothDialog.isShowing()) {
						activity.bluetoothDialog.dismiss();
					}
				}
				Bath2Activity.setBluetoothState(activity, 32);
				Bath2Activity.updateBluetoothState(activity, Bath2Activity.getBluetoothState(activity));
				break;
			}
		} else if (intent.getAction().equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
			BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			// The bond state is read from the device when the broadcast arrives, not from the
			// intent's bond-state extra.
			switch (btDevice.getBondState()) {
			case BluetoothDevice.BOND_BONDING:
				Log.e("Bath2Activity", "BOND_BONDING");
				break;
			case BluetoothDevice.BOND_BONDED:
				Log.e("Bath2Activity", "BOND_BONDED");
				Bath2Activity.getChatService(activity).connect(btDevice);
				break;
			case BluetoothDevice.BOND_NONE:
				Bath2Activity.increaseBondRetryCount(activity);
				Bath2Activity.resetBondRetryCount(activity);
				Bath2Activity.setBluetoothState(activity, 33);
				Bath2Activity.updateBluetoothState(activity, Bath2Activity.getBluetoothState(activity));
				break;
			}
		}
	}

}
