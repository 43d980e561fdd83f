/*
 * Shows PackageData amounts as selectable rows and tracks selection in selectedMap, keyed by the
 * PackageData objects. getView adds a false entry for each item it draws. select replaces the
 * whole map with one entry and refreshes, so after a select at most one item is marked.
 * setPackages swaps in a new list and drops all selection.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.klcxkj.xkpsdk.R;
import com.klcxkj.xkpsdk.databean.PackageData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PackageAdapter extends BaseAdapter{
    public ArrayList<PackageData> packages;
    public Context context;
    /**
     * Keys are looked up by PackageData's equals and hashCode, so two equal items share one
     * selection flag.
     */
    public Map<PackageData, Boolean> selectedMap = new HashMap<PackageData, Boolean>();
    public PackageAdapter(Context context, ArrayList<PackageData> mList){
        this.context = context;
        this.packages = mList;
    }

    public Map<PackageData, Boolean> getSelectedMap(){
        return this.selectedMap;
    }
    @Override
    public int getCount() {
        return packages.size();
    }

    @Override
    public Object getItem(int i) {
        return getPackageAt(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        PackageHolder holder = null;
        if(view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.package_item, null);
            holder = new PackageHolder();
            holder.countText = (TextView)view.findViewById(R.id.package_count_txt);
            holder.currentLayout = (LinearLayout)view.findViewById(R.id.current_package_layout);
            view.setTag(holder);
        }else{
            holder = (PackageHolder)view.getTag();
        }

        PackageData data = packages.get(i);

        // Seeding false here keeps the get below from unboxing null for an item never selected.
        if(!selectedMap.containsKey(data))
            selectedMap.put(data, false);

        if(selectedMap.get(data))
            holder.currentLayout.setSelected(true);
        else
            holder.currentLayout.setSelected(false);

        // An item with package_id -1 is the "other" entry and shows the string resource. All other
        // items show the amount followed by the yuan1 string, e.g. 50 gives "50" plus that string.
        if(data.package_id == -1)
            holder.countText.setText(R.string.other);
        else
            holder.countText.setText(data.package_account+context.getString(R.string.yuan1));

        return view;
    }

    public PackageData getPackageAt(int index){
        return packages.get(index);
    }

    /**
     * Clearing first deselects every other item. Calling this with flag false leaves nothing
     * selected.
     */
    public void select(PackageData data, boolean flag){
        selectedMap.clear();
        selectedMap.put(data, flag);
        this.notifyDataSetChanged();
    }

    static class PackageHolder{
        public TextView countText;
        public LinearLayout currentLayout;
    }

    /**
     * The old selection is dropped with the old list, since its keys would not match the new
     * items.
     */
    public void setPackages(ArrayList<PackageData> packageList){
        this.packages = packageList;
        selectedMap.clear();
        this.notifyDataSetChanged();
    }
}
