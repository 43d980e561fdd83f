/*
 * Shows appointment devices, each with an icon and name whose image and text color tell whether
 * the device is free, plus a background that marks the selected item. mode is fixed at
 * construction and decides which fields are read. Modes 0 and 1 use getDevName and treat any
 * nonzero getIsDevUsed as occupied. Mode 2 uses getWaterName and getStatus, where 0 means in use
 * and 1 means free.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.klcxkj.xkpsdk.R;
import com.klcxkj.xkpsdk.databean.WashingQueryBean;

public class AppointmentAdapter extends BaseListAdapter<WashingQueryBean> {
	public int mode;// 0洗浴，1洗衣，2饮水

	public AppointmentAdapter(Context c, int mode) {
		super(c);
		this.mode = mode;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused, and findView returns the children already cached in the
		// recycled view's tag, so each branch below sets both icon and color.
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.item_appointment_layout, null);
		}

		ImageView itemIcon = BaseViewHolder2.findView(convertView,
				R.id.item_appoint_icon);
		TextView itemName = BaseViewHolder2.findView(convertView,
				R.id.item_appoint_name);
		LinearLayout itemLayout = BaseViewHolder2.findView(convertView,
				R.id.item_appointment_layout);
		WashingQueryBean info = getItem(position);

		// An unknown mode sets neither name nor icon; only the selection background is applied.
		switch (mode) {
		case 0:// 洗浴
			itemName.setText(info.getDevName());
			if (info.getIsDevUsed() != 0) {
				// 已占用
				itemIcon.setImageResource(R.mipmap.appoint_water_using);
				itemName.setTextColor(context.getResources().getColor(
						R.color.txt_three));
			} else {
				// 未被占用
				itemIcon.setImageResource(R.mipmap.appoint_water_deafult);
				itemName.setTextColor(context.getResources().getColor(
						R.color.base_color));

			}
			break;
		case 1:// 洗衣
			itemName.setText(info.getDevName());
			if (info.getIsDevUsed() != 0) {
				// 已占用
				itemIcon.setImageResource(R.mipmap.appoint_washing_using);
				itemName.setTextColor(context.getResources().getColor(
						R.color.txt_three));
			} else {
				// 未被占用
				itemIcon.setImageResource(R.mipmap.appoint_washing_deafult);
				itemName.setTextColor(context.getResources().getColor(
						R.color.base_color));

			}
			break;
		case 2:// 饮水
			itemName.setText(info.getWaterName());
			int waterStatus = info.getStatus();// 设备状态 0：使用中，1：正常
			// Status values other than 0 and 1 set neither icon nor text color.
			switch (waterStatus) {
			case 0:
				// 在使用中
				itemIcon.setImageResource(R.mipmap.appoint_water_using);
				itemName.setTextColor(context.getResources().getColor(
						R.color.txt_three));
				break;

			case 1:// 正常
				// 未被占用
				itemIcon.setImageResource(R.mipmap.appoint_water_deafult);
				itemName.setTextColor(context.getResources().getColor(
						R.color.base_color));

				break;

			default:
				break;
			}
			break;

		default:
			break;
		}

		// 是否选中 0-未选中，1-选中
		int selected = info.getIsChose();
		// Values other than 0 and 1 leave the background unchanged.
		switch (selected) {
		case 1:
			itemLayout.setBackgroundResource(R.drawable.bath_chose_bg_appointment);
			break;

		case 0:
			itemLayout.setBackgroundResource(R.drawable.bath_chose_bg_default);
			break;

		default:
			break;
		}
		return convertView;
	}

}
