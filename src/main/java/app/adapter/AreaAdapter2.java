/*
 * Lists AreaInfo items by name in a popup list, falling back to devName when AreaName is null, so
 * the same adapter serves area entries and device entries.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.klcxkj.xkpsdk.R;
import com.klcxkj.xkpsdk.databean.AreaInfo;

public class AreaAdapter2 extends BaseListAdapter<AreaInfo> {

    public AreaAdapter2(Context c) {
        super( c);
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent) {
        if(convertView ==null){
            convertView = View.inflate( context, R.layout.pop_listview_item, null);
        }
        TextView itemName = BaseViewHolder2.findView(convertView, R.id.pop_list_item_name);
        AreaInfo data = getItem( position);
        // The text is set in both branches, so a recycled row never keeps the previous item's
        // name.
        if(data.AreaName == null){
            itemName.setText(data.devName);
        }else{
            itemName.setText(data.AreaName);
        }
        
        return convertView;
    }

}
