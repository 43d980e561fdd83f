/*
 * Shows PrjIDItem entries by project name in item_pro_lv rows; the list itself comes from
 * BaseListAdapter.setItems.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.klcxkj.xkpsdk.R;
import com.klcxkj.xkpsdk.databean.PrjIDItem;

public class ProjectIdAdapter extends BaseListAdapter<PrjIDItem> {


    public ProjectIdAdapter(Context context) {
        super(context);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_pro_lv, null);
        }

        TextView item_pro_name = BaseViewHolder2.findView(convertView, R.id.item_pro_name);
        // getItem reads the list directly, and getPrjName's result is shown as it is.
        item_pro_name.setText(getItem(position).getPrjName());

        return convertView;
    }


}
