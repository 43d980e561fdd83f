/*
 * Shows MsgPush items in item_message_center rows with push time, title and content text, on top
 * of BaseListAdapter's list handling. Each bind looks up five views through
 * BaseViewHolder2.findView and writes three of them. The type layout and the icon are fetched but
 * left as the layout file or a recycled row set them.
 */
package app.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.klcxkj.xkpsdk.R;
import com.klcxkj.xkpsdk.databean.MsgPush;

public class MessageCenterAdapter extends BaseListAdapter<MsgPush> {


    public MessageCenterAdapter(Context context) {
        super(context);
    }


    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that builds the adapter. Its handleMessage only calls the default.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_message_center, null);
        }

        MsgPush item = getItem(position);

        TextView timeView = BaseViewHolder2.findView(convertView, R.id.push_msg_time);
        RelativeLayout typeLayout = BaseViewHolder2.findView(convertView, R.id.message_type_1);
        ImageView iconView = BaseViewHolder2.findView(convertView, R.id.message_icon);
        TextView titleView = BaseViewHolder2.findView(convertView, R.id.message_title);
        TextView contentView = BaseViewHolder2.findView(convertView, R.id.message_content);

        //时间
        timeView.setText(item.getPushDT());
        titleView.setText(item.getPushtitle());

        contentView.setText(item.getContentTxt());


        return convertView;
    }


}
