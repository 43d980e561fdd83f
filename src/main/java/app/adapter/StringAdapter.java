/*
 * Shows plain strings, one per pop_listview_item row, with the list supplied through
 * BaseListAdapter.setItems.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.klcxkj.xkpsdk.R;

public class StringAdapter extends BaseListAdapter<String> {


    public StringAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        if (convertView == null) {
            convertView = View.inflate(context, R.layout.pop_listview_item, null);
        }


        TextView nameView = BaseViewHolder2.findView(convertView, R.id.pop_list_item_name);
        // The text is replaced on every bind, so a recycled row shows only the current string.
        nameView.setText(getItem(position));

        return convertView;
    }


}
