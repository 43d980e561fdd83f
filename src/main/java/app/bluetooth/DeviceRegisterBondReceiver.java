/*
 * Handles only bond-state broadcasts on behalf of DeviceRegisterActivity. Once the device reports
 * bonded, the activity's chat service connects to that same device. A bond that falls back to none
 * is reported to the activity and followed by a failure toast, and the in-progress bonding state
 * is only logged.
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
import com.klcxkj.xkpsdk.ui.DeviceRegisterActivity;

public class DeviceRegisterBondReceiver extends BroadcastReceiver {

	public final DeviceRegisterActivity activity;

	public DeviceRegisterBondReceiver(DeviceRegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
			BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			// The bond state comes from the device object at delivery time, not from the intent's
			// bond-state extra.
			switch (btDevice.getBondState()) {
			case BluetoothDevice.BOND_BONDING:
				Log.e("water", "正在配对......");
				break;
			case BluetoothDevice.BOND_BONDED:
				Log.e("water", "完成配对");
				DeviceRegisterActivity.getChatService(activity).connect(btDevice);
				break;
			case BluetoothDevice.BOND_NONE:
				Log.e("water", "取消配对");
				// BOND_NONE is treated as a failed registration: the activity is told first, then
				// a centred toast is shown.
				activity.onBondCancelled();
				Common.showToast(activity, R.string.xiafa_fail, Gravity.CENTER);
				break;
			}
		}
	}

}
