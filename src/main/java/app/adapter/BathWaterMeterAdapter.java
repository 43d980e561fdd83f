/*
 * Displays water meters in the appointment item layout. Each row shows getWaterName, with an icon
 * and text color picked from getStatus, where 0 means in use and 1 means normal.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.klcxkj.xkpsdk.R;
import com.klcxkj.xkpsdk.databean.BathWaterMeterInfo;

public class BathWaterMeterAdapter extends BaseListAdapter<BathWaterMeterInfo> {

	
	public BathWaterMeterAdapter(Context c) {
		super(c);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is, and findView reads its children from the tag cache built
		// on first use.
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
		BathWaterMeterInfo info = getItem(position);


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
		return convertView;
	}

}
