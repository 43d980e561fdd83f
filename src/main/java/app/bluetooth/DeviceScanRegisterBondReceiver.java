/*
 * Handles bond-state broadcasts for the scan-based registration screen,
 * DeviceScanRegisterActivity. A bonded device is handed straight to the activity's chat service to
 * connect. A bond that returns to none is reported to the activity and shown as a failure toast,
 * and the bonding phase is only logged.
 */
package app.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;

import com.klcxkj.xkpsdk.R;
import com.klcxkj.xkpsdk.common.Common;
import com.klcxkj.xkpsdk.ui.DeviceScanRegisterActivity;

/**
 * 设备扫码注册
 */
public class DeviceScanRegisterBondReceiver extends BroadcastReceiver {

	public final DeviceScanRegisterActivity activity;

	public DeviceScanRegisterBondReceiver(DeviceScanRegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
			BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			// This reads the device's current bond state; any action other than a bond change
			// falls through untouched.
			switch (btDevice.getBondState()) {
			case BluetoothDevice.BOND_BONDING:
				Log.e("water", "正在配对......");
				break;
			case BluetoothDevice.BOND_BONDED:
				Log.e("water", "完成配对");
				// The device from the broadcast is the one connected, so pairing and connecting
				// use the same address.
				DeviceScanRegisterActivity.getChatService(activity).connect(btDevice);
				break;
			case BluetoothDevice.BOND_NONE:
				Log.e("water", "取消配对");
				// BOND_NONE counts as failure; the activity callback runs before the centred
				// toast.
				activity.onBondCancelled();
				Common.showToast(activity, R.string.xiafa_fail, Gravity.CENTER);
				break;
			}
		}
	}

}
