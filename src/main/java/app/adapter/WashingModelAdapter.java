/*
 * Lists washing-machine programs, each showing its name, a price per duration, a description and
 * an icon chosen by the program's type id.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.klcxkj.xkpsdk.R;
import com.klcxkj.xkpsdk.databean.WashingModelInfo;

public class WashingModelAdapter extends BaseListAdapter<WashingModelInfo> {

	public WashingModelAdapter(Context c) {
		super(c);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_washing_model,
					null);
		}
		WashingModelInfo modeInfo = getItem(position);
		ImageView modeIcon = BaseViewHolder2.findView(convertView,
				R.id.model_icon);
		TextView modeName = BaseViewHolder2
				.findView(convertView, R.id.model_name);
		TextView modeCount = BaseViewHolder2.findView(convertView,
				R.id.model_count);

		TextView modePS = BaseViewHolder2.findView(convertView, R.id.model_ps);
		// A null item leaves the reused row exactly as it was.
		if (modeInfo != null) {
			modeName.setText(modeInfo.getTypename());
			// Money is divided by 1000 as a float and times by 60 as integers. For example, money
			// 3000 with times 2700 shows 3.0 per 45 minutes, and times 90 shows 1 minute.
			// Non-numeric strings throw NumberFormatException.
			modeCount.setText(Float.parseFloat(modeInfo.getMoney()) / 1000
					+ "元/" + Integer.parseInt(modeInfo.getTimes()) / 60 + "分钟");
			modePS.setText(modeInfo.getDescname());

			// Only type ids 33 to 36 have icons; any other id keeps the image the row already has.
			switch (modeInfo.getTypeid()) {
			case 33:
				modeIcon.setImageResource(R.mipmap.model_standard);// 标准模式
				break;
			case 34:
				modeIcon.setImageResource(R.mipmap.model_quick);// 快速模式
				break;
			case 35:
				modeIcon.setImageResource(R.mipmap.model_clear);// 漂清模式
				break;
			case 36:
				modeIcon.setImageResource(R.mipmap.model_big);// 大件模式
				break;

			default:
				break;
			}
		}
		return convertView;
	}

}
