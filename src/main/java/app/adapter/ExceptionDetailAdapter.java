/*
 * Lists ExceptionDetailData records in exception__detail_item rows, showing the device name, a
 * time formatted from UpStatusDT by Common.timeconvertHHmm, and the status name. There is no
 * setter, so the list given to the constructor is the only data source. Any change made to that
 * same list needs a notifyDataSetChanged call before the view shows it.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.klcxkj.xkpsdk.R;
import com.klcxkj.xkpsdk.common.Common;
import com.klcxkj.xkpsdk.databean.ExceptionDetailData;

import java.util.ArrayList;

public class ExceptionDetailAdapter extends BaseAdapter {
	public LayoutInflater inflater;
	public ArrayList<ExceptionDetailData> data;
	public Context context;
	public ExceptionDetailAdapter (Context context,ArrayList<ExceptionDetailData> data){
		this.context=context;
		inflater=(LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.data=data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ExceptionViewHolder holder;
		
		// Child views are found once per new row and kept in the holder tag; recycled rows reuse
		// them.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.exception__detail_item, parent, false);
			holder=new ExceptionViewHolder();
			holder.addressView=convertView.findViewById(R.id.exception_device_address_txt);
			holder.timeView=convertView.findViewById(R.id.exception_time_txt);
			holder.reasonView=convertView.findViewById(R.id.exception_reason_txt);
			convertView.setTag(holder);
		} else {
			holder=(ExceptionViewHolder) convertView.getTag();
		}
		
		ExceptionDetailData detail =data.get(position);
		holder.addressView.setText(detail.DevName);
		// The raw UpStatusDT value goes through Common.timeconvertHHmm before it is displayed; the
		// device name and status name are shown unchanged.
		holder.timeView.setText(Common.timeconvertHHmm(detail.UpStatusDT));
		holder.reasonView.setText(detail.StatusName);
		
		
		return convertView;
	}

	static class ExceptionViewHolder {
		public	TextView	addressView;
		public	TextView	timeView;
		public	TextView	reasonView;
	}
}
