/*
 * Shows DeciveInfo2 items in spiner_item rows, writing each item's typename2 into the text and
 * hiding the row's icon. Views are cached in a holder kept as the row tag. The list given to the
 * constructor or to setItems is read by reference on every call.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.klcxkj.xkpsdk.R;
import com.klcxkj.xkpsdk.databean.DeciveInfo2;

import java.util.List;

public class DeviceInfoAdapter extends BaseAdapter {
	public LayoutInflater inflater;
	public List<DeciveInfo2> items;
	public Context context;
	public DeviceInfoAdapter (Context context,List<DeciveInfo2> items){
		this.context=context;
		inflater=(LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items=items;
	}
	
	/**
	 * Replaces the list reference and notifies the attached view. The list must be non-null,
	 * because getCount reads its size directly.
	 */
	public void setItems(List<DeciveInfo2> items){
		this.items=items;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DeviceInfoViewHolder holder;
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.spiner_item, parent, false);
			holder=new DeviceInfoViewHolder();
			holder.nameView=convertView.findViewById(R.id.spiner_txt);
			holder.iconView=convertView.findViewById(R.id.spiner_image);
			convertView.setTag(holder);
		} else {
			holder=(DeviceInfoViewHolder) convertView.getTag();
		}
		
		// The icon is hidden on every bind, new or recycled, so the image never takes space in
		// these rows.
		holder.iconView.setVisibility(View.GONE);
		
		DeciveInfo2 item =items.get(position);
		String	typename2=item.getTypename2();
		holder.nameView.setText(typename2);
		
		return convertView;
	}

	static class DeviceInfoViewHolder {
		public	TextView	nameView;
		public	ImageView	iconView;
	}
}
