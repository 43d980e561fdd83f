/*
 * Fills package_item rows from DeciveType entries: getDevname sets the count text and getTypeid
 * picks the row background.
 */
package app.ui.packages;

import app.adapter.BaseListAdapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.klcxkj.xkpsdk.R;
import com.klcxkj.xkpsdk.databean.DeciveType;

public class PackageAdapter extends BaseListAdapter<DeciveType> {

    public PackageAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            // A recycled row keeps its old content, so each field below is set again on every
            // call.
            convertView = View.inflate(context, R.layout.package_item, null);
        }

        TextView countText = (TextView)convertView.findViewById(R.id.package_count_txt);
        LinearLayout currentLayout =  (LinearLayout)convertView.findViewById(R.id.current_package_layout);

        DeciveType deviceType = getItem(position);

        // Every name except 其他 gets 元 appended, so "10" shows as "10元"; a null name would throw
        // here.
        if(!deviceType.getDevname().equals("其他")){
            countText.setText(deviceType.getDevname()+"元");
        }else{
            countText.setText(deviceType.getDevname());
        }

        // typeid 0 gives the light gray background and 1 the blue one; any other value leaves the
        // background unchanged, which on a recycled row is the previous item's.
        switch (deviceType.getTypeid()){
            case 0:
                currentLayout.setBackgroundResource(R.drawable.xcrount_lightgray_5);
                break;
            case 1:
                currentLayout.setBackgroundResource(R.drawable.xcrount_blue_5);
                break;
        }

        return convertView;
    }
}
