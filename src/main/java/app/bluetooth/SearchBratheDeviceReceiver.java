/*
 * Feeds discovery results and adapter on/off events to SearchBratheDeviceActivity. A discovered
 * device is added when its name has the fixed prefix, its MAC starts with "00", and it has not
 * been seen before. Adapter on restarts the search and closes the bluetooth dialog. Adapter off
 * stops the search and resets three status texts.
 */
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.klcxkj.xkpsdk.MyApp;
import com.klcxkj.xkpsdk.R;
import com.klcxkj.xkpsdk.ui.SearchBratheDeviceActivity;

public class SearchBratheDeviceReceiver extends BroadcastReceiver {

	public final SearchBratheDeviceActivity activity;

	public SearchBratheDeviceReceiver(SearchBratheDeviceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent data) {
		String action = data.getAction();
		if (BluetoothDevice.ACTION_FOUND.equals(action)) {
			BluetoothDevice device = data.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			// The device is looked up again through the activity's adapter by the broadcast's
			// address before the null checks.
			device = SearchBratheDeviceActivity.getBluetoothAdapter(activity).getRemoteDevice(device.getAddress());
			if (device == null || device.getAddress() == null) {
				return;
			}
			try {
				String address = device.getAddress();
				String name = device.getName();
				String addressPrefix = address.substring(0, 2);
				// 只添加名称前缀匹配且MAC地址以00开头的新设备
				if (name != null && name.startsWith("KLCXKJ") && addressPrefix.equals("00") && !SearchBratheDeviceActivity.getFoundAddresses(activity).contains(address)) {
					// Modes 0 and 1 both add the device; any other value of MyApp.searchMode, for
					// example 2, adds nothing.
					switch (MyApp.searchMode) {
					case 0:
						SearchBratheDeviceActivity.addDevice(activity, address);
						break;
					case 1:
						SearchBratheDeviceActivity.addDevice(activity, address);
						break;
					}
				}
			} catch (Exception e) {
				// Any exception while reading the name or address ends handling of this broadcast.
				return;
			}
		} else if (android.bluetooth.BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
			switch (data.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)) {
			case BluetoothAdapter.STATE_ON: // 已打开
				SearchBratheDeviceActivity.startSearch(activity);
				if (SearchBratheDeviceActivity.getBluetoothDialog(activity) != null) {
					if (SearchBratheDeviceActivity.getBluetoothDialog(activity).isShowing()) {
						SearchBratheDeviceActivity.getBluetoothDialog(activity).dismiss();
					}
				}
				break;
			case BluetoothAdapter.STATE_OFF: // 已关闭
				// This branch stops the search and changes only texts; it leaves the device list
				// and the seen-address set as they are.
				SearchBratheDeviceActivity.stopSearch(activity);
				SearchBratheDeviceActivity.getSearchText(activity).setText(R.string.bluetooth_search);
				SearchBratheDeviceActivity.getStateText(activity).setText(R.string.bluetooth_state_disconnect);
				SearchBratheDeviceActivity.getHintText(activity).setText(R.string.no_shuibiao1);
				break;
			}
		}
	}

}
