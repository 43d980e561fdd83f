/*
 * Shows a list of AirCardBuildBean items with one name per row in the shared pop_list_view layout;
 * the items come from BaseListAdapter.setItems.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.klcxkj.xkpsdk.R;
import com.klcxkj.xkpsdk.databean.AirCardBuildBean;

public class AirCardBuildAdapter extends BaseListAdapter<AirCardBuildBean> {


    public AirCardBuildAdapter(Context context) {
        super(context);
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Only a null convertView inflates a new pop_list_view; a recycled row is reused as it is
        // and its text is overwritten below.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.pop_list_view, null);
        }

        TextView nameView = BaseViewHolder2.findView(convertView, R.id.pop_txt);
        nameView.setText(getItem(position).getName());



        return convertView;
    }


}
