/*
 * Feeds AreaInfo entries to a list or spinner, showing one AreaName per spiner_item row. The row's
 * TextView is cached in a holder stored as the view tag. The list given to the constructor or to
 * setAreas is held by reference and read on every count and getView call.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.klcxkj.xkpsdk.R;
import com.klcxkj.xkpsdk.databean.AreaInfo;

import java.util.ArrayList;

public class AreaAdapter extends BaseAdapter {
	public LayoutInflater inflater;
	public ArrayList<AreaInfo> areas;
	public Context context;
	public AreaAdapter (Context context,ArrayList<AreaInfo> areas){
		this.context=context;
		inflater=(LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.areas=areas;
	}
	
	/**
	 * Swaps in a new list and asks attached views to redraw. The list must not be null, because
	 * getCount calls size() on it directly.
	 */
	public void setAreas(ArrayList<AreaInfo> areas){
		this.areas=areas;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return areas.size();
	}

	@Override
	public Object getItem(int position) {
		return areas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so an item's id changes when the list is reordered.
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AreaViewHolder holder;
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.spiner_item, parent, false);
			holder=new AreaViewHolder();
			holder.nameView=convertView.findViewById(R.id.spiner_txt);
			convertView.setTag(holder);
		} else {
			holder=(AreaViewHolder) convertView.getTag();
		}
		
		AreaInfo area =areas.get(position);
		holder.nameView.setText(area.AreaName);
		
		return convertView;
	}

	static class AreaViewHolder {
		public	TextView	nameView;
	}
}
