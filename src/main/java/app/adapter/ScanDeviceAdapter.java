/*
 * Lists scanned DeviceInfo entries with a bind button. The button is enabled or greyed by
 * comparing the device's PrjID with that of the user read from the given preferences in the
 * constructor. A tap on an enabled bind button sends a Message with what 998, carrying the device,
 * to the supplied handler, which does the actual binding. setDevices replaces the list and
 * refreshes.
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

public class ScanDeviceAdapter extends BaseAdapter{
    public List<DeviceInfo> devices;
    public Context context;
    public LayoutInflater inflater;
    public Handler handler;
    public UserInfo userInfo;
    public ScanDeviceAdapter(Context context, List<DeviceInfo> devices, Handler handler, SharedPreferences sp){
        this.context = context;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.devices = devices;
        // The user is read once, here, so later project changes are seen only by a new adapter.
        userInfo = Common.getUserInfo(sp);
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int i) {
        return devices.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ScanDeviceHolder holder = null;
        if(view == null) {
            view = inflater.inflate(R.layout.scan_brathe_device_item, viewGroup, false);
            holder = new ScanDeviceHolder();
            holder.nameText = (TextView)view.findViewById(R.id.name_txt);
            holder.macText = (TextView)view.findViewById(R.id.mac_txt);
            holder.bindButton = (Button)view.findViewById(R.id.bind_btn);
            holder.userLayout=(RelativeLayout) view.findViewById(R.id.user_decive_layout);
            view.setTag(holder);
        }else{
            holder = (ScanDeviceHolder)view.getTag();
        }

        DeviceInfo info = devices.get(i);
        int deviceprjId = info.PrjID;
        // Devices with PrjID 0 belong to no project and can be bound by anyone.
        if (deviceprjId != 0) {
            // A device in another project is disabled only when the user belongs to a non-zero
            // project. For example, device 7 with user 3 is greyed out, device 7 with user 0 is
            // enabled, and device 7 with user 7 is enabled.
            if (deviceprjId != userInfo.PrjID) {
                if (userInfo.PrjID == 0) {
                    holder.userLayout.setBackgroundResource(R.color.white);
                    holder.bindButton.setEnabled(true);
                } else {
                    holder.userLayout.setBackgroundResource(R.color.text_hint);
                    holder.bindButton.setEnabled(false);
                }
            }else {
                holder.userLayout.setBackgroundResource(R.color.white);
                holder.bindButton.setEnabled(true);
            }
        } else {
            holder.userLayout.setBackgroundResource(R.color.white);
            holder.bindButton.setEnabled(true);
        }
        holder.nameText.setText(info.DevName);
        holder.macText.setText("MAC："+info.devMac);

        // The text is reset on every bind, so the string check in the listener always matches for
        // a row shown here.
        holder.bindButton.setText(R.string.bind);
        // The device travels in the button's tag, so the listener reads the row's current device
        // even when the row is recycled.
        holder.bindButton.setTag(info);
        holder.bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DeviceInfo model = (DeviceInfo)view.getTag();
                String btnText = ((TextView)view).getText().toString();
                // The label is compared with the localised bind string, so any other text makes a
                // tap do nothing.
                if(btnText.equals(getContext().getString(R.string.bind))) {
                    Message msg = new Message();
                    msg.obj = model;
                    // The receiving handler tells this event apart by what 998 and reads the
                    // DeviceInfo from obj.
                    msg.what = 998;
                    getHandler().sendMessage(msg);
                }
            }
        });

        return view;
    }

    /**
     * The new list replaces the one given to the constructor; notifyDataSetChanged redraws the
     * rows.
     */
    public void setDevices(ArrayList<DeviceInfo> devices) {
        this.devices = devices;
        this.notifyDataSetChanged();
    }



    static class ScanDeviceHolder{
        public TextView nameText, macText;
        public Button bindButton;
        public RelativeLayout userLayout;
    }

    private Context getContext(){
        return this.context;
    }

    private Handler getHandler(){
        return this.handler;
    }
}
