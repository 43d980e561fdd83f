/*
 * Renders one row per application record: a date header, the application type and status labels,
 * the device name, and cancel and check buttons. The date header appears only when the record's
 * raw date differs from the previous row's. Button taps are passed on by position to an
 * ApplyClickListener. Items come from getItem of the BaseListAdapter parent, and the listener is
 * set through setListener or the public field.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.klcxkj.xkpsdk.R;
import com.klcxkj.xkpsdk.databean.ApplyRecordingBean;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ApplyRecordingAdapter extends BaseListAdapter<ApplyRecordingBean> {
	public String placeholder = "";
	public ApplyClickListener listener;
	/**
	 * Callbacks receive only the adapter position of the tapped row, so the host has to look the
	 * record up itself.
	 */
	public interface ApplyClickListener{
		void onCancelClick(int pos);
		void onCheckClick(int pos);
	}
	/**
	 * Treats dateStr as a millisecond count since the epoch and formats it as year-month-day in
	 * the device's default time zone; a non-numeric string makes new Long throw
	 * NumberFormatException.
	 */
	public static String formatDate(String dateStr) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Long timestamp = new Long(dateStr);
		return sdf.format(new Date(timestamp));
	}

    public ApplyRecordingAdapter( Context context) {
        super( context);
    }

    @Override
    public View getView( final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is ignored, so the SparseArray
        // that findView keeps in the tag is rebuilt each time and no state carries over from an
        // earlier row.
        convertView = View.inflate( context, R.layout.item_apply_recording, null);
        TextView itemApplyTime = BaseViewHolder2.findView(convertView, R.id.item_apply_time);
        TextView itemApplyType = BaseViewHolder2.findView(convertView, R.id.item_apply_type);
        TextView itemApplyStatus = BaseViewHolder2.findView(convertView, R.id.item_apply_status);
        TextView itemApplyDev = BaseViewHolder2.findView(convertView, R.id.item_apply_dev);
        RelativeLayout itemApplyCheck = BaseViewHolder2.findView(convertView, R.id.item_apply_check);
        RelativeLayout itemApplyCancle = BaseViewHolder2.findView(convertView, R.id.item_apply_cancle);
        TextView mAppletTime = BaseViewHolder2.findView(convertView, R.id.item_apply_time_info);
        RelativeLayout itemApplyTimeLayout = BaseViewHolder2.findView(convertView, R.id.item_apply_time_layout);
        ApplyRecordingBean data = getItem( position);


        // The header acts as a group break: it is shown for the first row and whenever ApplicateDT
        // differs from the previous item's. The raw strings are compared, so two records on the
        // same calendar day with different timestamps each get a header.
        if(position == 0) {
            itemApplyTimeLayout.setVisibility(View.VISIBLE);
        }else {
            ApplyRecordingBean preData = getItem(position - 1);
            if(preData.getApplicateDT().equals(data.getApplicateDT())) {
                itemApplyTimeLayout.setVisibility(View.GONE);
            }else {
                itemApplyTimeLayout.setVisibility(View.VISIBLE);
            }
        }
        String time = formatDate(data.getApplicateDT());

        itemApplyTime.setText(time);
        mAppletTime.setText(time);

        // Types outside 1 to 4 leave the type label as the layout inflates it.
        switch (data.getApplicateType()){
            case 1:
                itemApplyType.setText("押金退款申请");
                break;
            case 2:
                itemApplyType.setText("租赁申请");
                break;
            case 3:
                itemApplyType.setText("退款申请");
                break;
            case 4:
                itemApplyType.setText("空调申诉");
                break;
        }

        int status = data.getStatus();
        // Every status starts in the normal text color; only status 5 switches it below.
        itemApplyStatus.setTextColor(context.getResources().getColor(R.color.txt_two));
        // Statuses 1 and 2 show the same label and keep the cancel button visible, while 3, 4 and
        // 5 hide it; any other value leaves label and button as inflated.
        switch (status){
            case 1:
                itemApplyStatus.setText("审核中");
                itemApplyCancle.setVisibility(View.VISIBLE);
                break;
            case 2:
                itemApplyStatus.setText("审核中");
                itemApplyCancle.setVisibility(View.VISIBLE);
                break;
            case 3:
                itemApplyStatus.setText("申请成功");
                itemApplyCancle.setVisibility(View.GONE);
                break;
            case 4:
                itemApplyStatus.setText("已取消");
                itemApplyCancle.setVisibility(View.GONE);
                break;
            case 5:
                itemApplyStatus.setText("拒绝");
                itemApplyCancle.setVisibility(View.GONE);
                itemApplyStatus.setTextColor(context.getResources().getColor(R.color.shuangse));
                break;
        }
        itemApplyDev.setText(data.getDevname());
        // position is captured by the anonymous listeners, which is why the parameter is final;
        // with a null listener the taps do nothing.
        itemApplyCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onCancelClick(position);
                }
            }
        });
        itemApplyCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onCheckClick(position);
                }
            }
        });
        return convertView;
    }

	public void setListener(ApplyClickListener listener) {
		this.listener = listener;
	}

}
