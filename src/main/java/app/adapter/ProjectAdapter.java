/*
 * Lists ProjectInfo entries by PrjName in pop_listview_item rows, using BaseListAdapter for the
 * list.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.klcxkj.xkpsdk.R;
import com.klcxkj.xkpsdk.databean.ProjectInfo;

public class ProjectAdapter extends BaseListAdapter<ProjectInfo> {


    public ProjectAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        if (convertView == null) {
            convertView = View.inflate(context, R.layout.pop_listview_item, null);
        }


        // Found through BaseViewHolder2.findView on every bind, new or recycled.
        TextView nameView = BaseViewHolder2.findView(convertView, R.id.pop_list_item_name);

        ProjectInfo item = getItem(position);

        String projectName = item.PrjName;
        // A null name leaves the text view untouched, so a recycled row keeps the name of the
        // project it showed before.
        if (projectName != null) {
            nameView.setText(projectName);
        }
        return convertView;
    }


}
