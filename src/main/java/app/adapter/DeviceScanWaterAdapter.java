/*
 * Lists scanned water devices for linking, with each row showing the device's name and MAC. The
 * link button is enabled or greyed out by comparing the device's project id with the current
 * user's. A tap on an enabled button posts message 999 with the DeviceInfo to the supplied
 * Handler, and the actual linking is left to the handler's owner.
 */
package app.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.klcxkj.xkpsdk.R;
import com.klcxkj.xkpsdk.common.Common;
import com.klcxkj.xkpsdk.databean.DeviceInfo;
import com.klcxkj.xkpsdk.databean.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class DeviceScanWaterAdapter extends BaseAdapter {

    public LayoutInflater inflater;
    public java.util.List<DeviceInfo> devices;
    public UserInfo userInfo;//用户信息
    public Handler handler;
    public SharedPreferences preferences;

    /**
     * The user is read from the adminInfo preferences only once, here, and every later row
     * compares against that same object.
     */
    public DeviceScanWaterAdapter(Context ct, List<DeviceInfo> datas, Handler handler) {
        inflater = (LayoutInflater) ct.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.devices = datas;
        this.handler = handler;
        preferences = ct.getSharedPreferences("adminInfo", Context.MODE_PRIVATE);
        userInfo = Common.getUserInfo(preferences);
    }

    public void setDevices(ArrayList<DeviceInfo> datas) {
        this.devices = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder caches the child views in the row's tag, so recycled rows skip findViewById.
        DeviceHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.scan_water_device_item, parent, false);
            holder = new DeviceHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.name_txt);
            holder.macView = (TextView) convertView.findViewById(R.id.mac_txt);
            holder.linkButton = (Button) convertView.findViewById(R.id.link_btn);
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.user_scan_list_layout);
            convertView.setTag(holder);
        } else {
            holder = (DeviceHolder) convertView.getTag();
        }
        DeviceInfo device = devices.get(position);
        // Devices with PrjID 0 belong to no project and can be linked by anyone.
        if (device.PrjID != 0) {
            // A row is disabled only when both ids are nonzero and differ. For example, device 5
            // stays enabled for user 5 or user 0, but for user 7 it is shown in the hint color and
            // cannot be tapped.
            if (device.PrjID != userInfo.PrjID) {
                if (userInfo.PrjID == 0) {
                    //未绑定楼栋
                    holder.layout.setBackgroundResource(R.color.white);
                    holder.linkButton.setEnabled(true);
                } else {
                    //绑定楼栋与其他不一致
                    holder.layout.setBackgroundResource(R.color.text_hint);
                    holder.linkButton.setEnabled(false);
                }
            } else {
                //绑定楼栋与其他一致
                holder.layout.setBackgroundResource(R.color.white);
                holder.linkButton.setEnabled(true);
            }
        } else {
            // Every branch sets both the background and the enabled state, so a recycled row never
            // keeps the previous device's look.
            holder.layout.setBackgroundResource(R.color.white);
            holder.linkButton.setEnabled(true);
        }
        holder.nameView.setText(device.DevName);
        holder.macView.setText("MAC：" + device.devMac);
        // The device travels in the button's tag, so the click reads the device bound at the most
        // recent getView rather than one captured earlier.
        holder.linkButton.setTag(device);
        holder.linkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceInfo device = (DeviceInfo) v.getTag();
                Message msg = new Message();
                msg.obj = device;
                // 999 is the what code the handler's owner must match, and handler must not be
                // null, because it is used without a check.
                msg.what = 999;
                handler.sendMessage(msg);
            }
        });
        return convertView;
    }

    static class DeviceHolder {

        public TextView macView;

        public TextView nameView;

        public Button linkButton;

        public RelativeLayout layout;

    }

}
