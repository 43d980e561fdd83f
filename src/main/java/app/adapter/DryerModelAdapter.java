/*
 * Shows each DryerModelBean in the shared item_ele_model row: the value text, the description as
 * the hint and a highlighted background. The background is chosen by the item's PrjID text.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.klcxkj.xkpsdk.R;
import com.klcxkj.xkpsdk.databean.DryerModelBean;

public class DryerModelAdapter extends BaseListAdapter<DryerModelBean>{
    public DryerModelAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_ele_model, null);
        }

        LinearLayout itemDryerLayout = BaseViewHolder2.findView(convertView, R.id.item_ele_layout);
        TextView itemDryerRate = BaseViewHolder2.findView(convertView, R.id.item_ele_rate);
        TextView itemDryerRateHint = BaseViewHolder2.findView(convertView, R.id.item_ele_rate_hint);


        DryerModelBean modelData = getItem(position);

        itemDryerRateHint.setText(modelData.getDescname());



        // The comparison is an exact string match, so only "0" highlights the row, and getPrjID
        // must not return null. The background is set on both paths, so recycled rows are always
        // reset.
        if (modelData.getPrjID().equals("0")) {
            itemDryerLayout.setBackgroundResource(R.mipmap.card_package_chosed);
        } else {
            itemDryerLayout.setBackgroundResource(R.drawable.card_pakeage_unchoased);
        }

        itemDryerRate.setText(modelData.getTypevalue());


        return convertView;
    }
}
