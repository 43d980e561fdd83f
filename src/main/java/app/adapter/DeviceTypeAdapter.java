/*
 * Binds DeciveType items to spiner_item rows, showing each type's devname. The holder caches the
 * text, image and layout views when a row is first inflated and is read back from the tag when the
 * row is reused. Only the text view is written here, so the icon and layout keep whatever the
 * layout file gives them.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.klcxkj.xkpsdk.R;
import com.klcxkj.xkpsdk.databean.DeciveType;

import java.util.List;

public class DeviceTypeAdapter extends BaseAdapter {
	public LayoutInflater inflater;
	public List<DeciveType> types;
	public Context context;
	public DeviceTypeAdapter (Context context,List<DeciveType> types){
		this.context=context;
		inflater=(LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.types=types;
	}
	
	/**
	 * Points the adapter at a new list and notifies observers. The list must be non-null, since
	 * getCount calls size() on it.
	 */
	public void setTypes(List<DeciveType> types){
		this.types=types;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return types.size();
	}

	@Override
	public Object getItem(int position) {
		return types.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DeviceTypeViewHolder holder;
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.spiner_item, parent, false);
			// All three child views are looked up once per inflated row, so a recycled row needs
			// no further findViewById calls.
			holder=new DeviceTypeViewHolder();
			holder.nameView=convertView.findViewById(R.id.spiner_txt);
			holder.iconView=convertView.findViewById(R.id.spiner_image);
			holder.layoutView=convertView.findViewById(R.id.spiner_layout);
			convertView.setTag(holder);
		} else {
			holder=(DeviceTypeViewHolder) convertView.getTag();
		}
		
		DeciveType type =types.get(position);
		String	typeName=type.getDevname();
		holder.nameView.setText(typeName);
		
		return convertView;
	}

	static class DeviceTypeViewHolder {
		public	TextView	nameView;
		public	ImageView	iconView;
		public	RelativeLayout	layoutView;
	}
}
