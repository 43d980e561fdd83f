/*
 * Feeds discovery results and adapter on/off events to SearchAdminDeviceActivity. Each found
 * device is added once, and only when its name has the fixed prefix and its MAC begins with "00".
 * Turning the adapter on starts a search. Turning it off stops the search, resets the status
 * texts, and empties both the device list and the set of seen addresses.
 */
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.klcxkj.xkpsdk.R;
import com.klcxkj.xkpsdk.ui.SearchAdminDeviceActivity;

public class SearchAdminDeviceReceiver extends BroadcastReceiver {

	public final SearchAdminDeviceActivity activity;

	public SearchAdminDeviceReceiver(SearchAdminDeviceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent data) {
		String action = data.getAction();
		if (BluetoothDevice.ACTION_FOUND.equals(action)) {
			BluetoothDevice device = data.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			// The device is looked up again through the activity's adapter by its address, and the
			// null checks below apply to that lookup.
			device = SearchAdminDeviceActivity.getBluetoothAdapter(activity).getRemoteDevice(device.getAddress());
			if (device == null || device.getAddress() == null)
				return;
			try {
				String address = device.getAddress();
				String name = device.getName();
				// For "00:1A:7D:DA:71:13" the prefix is "00" and the device can pass; for
				// "A4:C1:38:00:00:01" it is "A4" and the device is skipped. Any exception in this
				// block is dropped.
				String addressPrefix = address.substring(0, 2);
				// 只添加名称前缀匹配且MAC地址以00开头的新设备
				if (!SearchAdminDeviceActivity.getFoundAddresses(activity).contains(address) && name != null && name.startsWith("KLCXKJ") && addressPrefix.equals("00")) {
					SearchAdminDeviceActivity.addDevice(activity, address);
				}
			} catch (Exception e) {
			}
		} else if (android.bluetooth.BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
			switch (data.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)) {
			case BluetoothAdapter.STATE_ON: // 已打开
				SearchAdminDeviceActivity.startSearch(activity);
				break;
			case BluetoothAdapter.STATE_OFF: // 已关闭
				SearchAdminDeviceActivity.stopSearch(activity);
				SearchAdminDeviceActivity.getSearchText(activity).setText(R.string.bluetooth_search1);
				SearchAdminDeviceActivity.getStateText(activity).setText(R.string.bluetooth_state_disconnect);
				SearchAdminDeviceActivity.getHintText(activity).setText(R.string.no_shuibiao1);
				// The list is emptied before it is handed to the adapter so the view shows no
				// devices.
				SearchAdminDeviceActivity.getDeviceList(activity).clear();
				SearchAdminDeviceActivity.getDeviceAdapter(activity).setDevices(SearchAdminDeviceActivity.getDeviceList(activity));
				// Clearing the seen addresses lets the same devices pass the duplicate check again
				// once a new search runs.
				SearchAdminDeviceActivity.getFoundAddresses(activity).clear();
				SearchAdminDeviceActivity.refreshView(activity);
				break;
			}
		}
	}

}
