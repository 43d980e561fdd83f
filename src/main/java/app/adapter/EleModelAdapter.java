/*
 * Shows each EleModelBean in an item_ele_model row: the value text, the description as the hint
 * and a background chosen by PrjID. Rows rebind the same way as for dryer models.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.klcxkj.xkpsdk.R;
import com.klcxkj.xkpsdk.databean.EleModelBean;

public class EleModelAdapter  extends BaseListAdapter<EleModelBean>{
    public EleModelAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_ele_model, null);
        }

        LinearLayout itemEleLayout = BaseViewHolder2.findView(convertView, R.id.item_ele_layout);
        TextView itemEleRate = BaseViewHolder2.findView(convertView, R.id.item_ele_rate);
        TextView itemEleRateHint = BaseViewHolder2.findView(convertView, R.id.item_ele_rate_hint);


        EleModelBean modelData = getItem(position);

        itemEleRateHint.setText(modelData.getDescname());



        // Only the exact string "0" gets the chosen background, and getPrjID must not return null.
        // Both branches set a background, so a recycled row never keeps the old one.
        if (modelData.getPrjID().equals("0")) {
            itemEleLayout.setBackgroundResource(R.mipmap.card_package_chosed);
        } else {
            itemEleLayout.setBackgroundResource(R.drawable.card_pakeage_unchoased);
        }

        itemEleRate.setText(modelData.getTypevalue());

        return convertView;
    }
}
