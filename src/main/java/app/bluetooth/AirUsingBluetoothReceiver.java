/*
 * Forwards adapter on/off and bond-state broadcasts to the AirUsingActivity it was built with,
 * mostly through that activity's static helpers. When the adapter turns off, the receiver tells
 * the activity, stops a connected chat service and records state code 31. When it turns on, the
 * receiver dismisses the bluetooth dialog and records 32. Each code is stored with
 * setBluetoothState and then read back into updateBluetoothState, so the stored value and the one
 * passed on always match.
 */
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.klcxkj.xkpsdk.ui.AirUsingActivity;

import app.device.sdk.DeviceConnection;

public class AirUsingBluetoothReceiver extends BroadcastReceiver {

	public final AirUsingActivity activity;

	public AirUsingBluetoothReceiver(AirUsingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
			// A missing EXTRA_STATE reads as 0, which matches no case, so nothing happens; the
			// turning-on and turning-off states are ignored the same way.
			switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)) {
			case BluetoothAdapter.STATE_OFF:
				// 蓝牙已断开
				activity.onBluetoothOff();
				try {
					if (AirUsingActivity.getChatService(activity) != null && AirUsingActivity.getChatService(activity).getState() == DeviceConnection.STATE_CONNECTED) {
						AirUsingActivity.getChatService(activity).stop();
					}
				} catch (Exception e) {
				}
				AirUsingActivity.setBluetoothState(activity, 31);
				AirUsingActivity.updateBluetoothState(activity, AirUsingActivity.getBluetoothState(activity));
				break;
			case BluetoothAdapter.STATE_ON:
				if (activity.bluetoothDialog != null) {
					if (activity.bluetoothDialog.isShowing()) {
						activity.bluetoothDialog.dismiss();
					}
				}
				AirUsingActivity.setBluetoothState(activity, 32);
				AirUsingActivity.updateBluetoothState(activity, AirUsingActivity.getBluetoothState(activity));
				break;
			}
		} else if (intent.getAction().equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
			BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			switch (btDevice.getBondState()) {
			case BluetoothDevice.BOND_BONDING:
				Log.e("AirUsingActivity", "BOND_BONDING");
				break;
			case BluetoothDevice.BOND_BONDED:
				Log.e("AirUsingActivity", "BOND_BONDED");
				// The connection targets the device carried in the broadcast, so the device that
				// just bonded is the one connected.
				AirUsingActivity.getChatService(activity).connect(btDevice);
				break;
			case BluetoothDevice.BOND_NONE:
				// A dropped bond bumps the retry counter and clears it straight away, then records
				// state code 33; no reconnect is attempted here.
				AirUsingActivity.increaseBondRetryCount(activity);
				AirUsingActivity.resetBondRetryCount(activity);
				AirUsingActivity.setBluetoothState(activity, 33);
				AirUsingActivity.updateBluetoothState(activity, AirUsingActivity.getBluetoothState(activity));
				break;
			}
		}
	}

}
