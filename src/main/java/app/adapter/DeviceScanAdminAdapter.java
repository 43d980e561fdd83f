/*
 * Lists scanned devices for an administrator, showing each device's name and MAC. A device whose
 * name equals the new-device string gets a register button. Any other device gets an update button
 * plus a second button that opens a usage screen chosen by Dsbtypeid. Register and update taps are
 * posted to the supplied Handler as message 1001 carrying the DeviceInfo. The second button starts
 * the activity directly and passes the device as the DeviceInfo extra.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.klcxkj.xkpsdk.R;
import com.klcxkj.xkpsdk.common.Common;
import com.klcxkj.xkpsdk.databean.DeviceInfo;
import com.klcxkj.xkpsdk.databean.UserInfo;
import com.klcxkj.xkpsdk.ui.AirUsingActivity;
import com.klcxkj.xkpsdk.ui.Bath2Activity;
import com.klcxkj.xkpsdk.ui.EleUsingActivity;
import com.klcxkj.xkpsdk.ui.WashingActivity;

import java.util.ArrayList;
import java.util.List;

public class DeviceScanAdminAdapter extends BaseAdapter {

    public LayoutInflater inflater;
    public java.util.List<DeviceInfo> devices;
    public Context context;
    public UserInfo userInfo;//用户信息
    public Handler handler;

    /**
     * handler must not be null, because button taps send to it without a check. userInfo is read
     * from the adminInfo preferences file, not from the preferences argument.
     */
    public DeviceScanAdminAdapter(Context ct, List<DeviceInfo> datas, Handler handler, SharedPreferences preferences) {
        context = ct;
        inflater = (LayoutInflater) ct.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.devices = datas;
        this.handler = handler;
        userInfo = Common.getUserInfo(context.getSharedPreferences("adminInfo", Context.MODE_PRIVATE));
    }

    /**
     * Replaces the list reference and redraws the list; the caller's list is not copied.
     */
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
        // Views are looked up once per inflated row and kept in an AdminDeviceHolder stored in the
        // tag.
        AdminDeviceHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.scan_admin_device_item, parent, false);
            holder = new AdminDeviceHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.name_txt);
            holder.macView = (TextView) convertView.findViewById(R.id.mac_txt);
            holder.bindButton = (Button) convertView.findViewById(R.id.bind_btn);
            holder.waterButton = (Button) convertView.findViewById(R.id.water_btn);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.admin_decive_layout);
            convertView.setTag(holder);
        } else {
            holder = (AdminDeviceHolder) convertView.getTag();
        }
        DeviceInfo device = devices.get(position);
        holder.nameView.setText(device.DevName);
        holder.macView.setText("MAC：" + device.devMac);
        // Both branches set the background, the label and the water button's visibility, so a
        // recycled row never keeps the previous device's state.
        if (device.DevName.equals(context.getString(R.string.new_device))) {
            holder.bindButton.setBackgroundResource(R.drawable.dialog_btn4_selecter);
            holder.bindButton.setText(R.string.register);
            holder.waterButton.setVisibility(View.GONE);
        } else {
            holder.bindButton.setBackgroundResource(R.drawable.dialog_btn3_selecter);
            holder.bindButton.setText(R.string.update);
            holder.waterButton.setVisibility(View.VISIBLE);
        }
        // The device is stored in the button's tag on every bind, so the shared click code reads
        // the device currently shown, even after the row has been recycled for another position.
        holder.bindButton.setTag(device);
        holder.bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceInfo info = (DeviceInfo) v.getTag();
                Message msg = new Message();
                // 1001 is the what code the handler's owner must match to handle register and
                // update requests.
                msg.what = 1001;
                msg.obj = info;
                handler.sendMessage(msg);
            }
        });
        holder.waterButton.setTag(device);
        holder.waterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceInfo info = (DeviceInfo) v.getTag();
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // Types 4 and 5 share one screen, as do 7 and 8; for example, a device with
                // Dsbtypeid 8 opens EleUsingActivity.
                switch (info.Dsbtypeid) {
                    case 4:
                        intent.setClass(context, Bath2Activity.class);
                        break;
                    case 5:
                        intent.setClass(context, Bath2Activity.class);
                        break;
                    case 6:
                        intent.setClass(context, WashingActivity.class);
                        break;
                    case 7:
                        intent.setClass(context, EleUsingActivity.class);
                        break;
                    case 8:
                        intent.setClass(context, EleUsingActivity.class);
                        break;
                    case 9:
                        intent.setClass(context, AirUsingActivity.class);
                        break;

                    // Any other type has no usage screen, so the tap opens nothing.
                    default:
                        return;
                }
                // putSerializable requires DeviceInfo to be Serializable. No new-task flag is set
                // on the intent, so context has to be an Activity for startActivity to succeed.
                bundle.putSerializable("DeviceInfo", info);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    static class AdminDeviceHolder {
        public TextView macView;
        public TextView nameView;
        public Button bindButton;
        public Button waterButton;
        public LinearLayout layout;
    }

}
