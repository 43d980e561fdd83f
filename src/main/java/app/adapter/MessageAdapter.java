/*
 * Lists MessageData entries in message_item rows and shows only message_content. The content view
 * is cached in a holder stored as the row tag. The list from the constructor or from setMessages
 * is held by reference and read on every count and bind.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.klcxkj.xkpsdk.R;
import com.klcxkj.xkpsdk.databean.MessageData;

import java.util.ArrayList;

public class MessageAdapter extends BaseAdapter {
	public LayoutInflater inflater;
	public ArrayList<MessageData> messages;
	public Context context;
	public MessageAdapter (Context context,ArrayList<MessageData> messages){
		this.context=context;
		inflater=(LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.messages=messages;
	}
	
	/**
	 * Replaces the list and notifies observers. A null list would fail on the next getCount, which
	 * calls size() directly.
	 */
	public void setMessages(ArrayList<MessageData> messages){
		this.messages=messages;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageViewHolder holder;
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.message_item, parent, false);
			holder=new MessageViewHolder();
			holder.contentView=convertView.findViewById(R.id.message_content_txt);
			convertView.setTag(holder);
		} else {
			holder=(MessageViewHolder) convertView.getTag();
		}
		
		MessageData message =messages.get(position);
		// Only the content text is bound, and a recycled row has it overwritten, so no earlier
		// message's text remains.
		holder.contentView.setText(message.message_content);
		
		return convertView;
	}

	static class MessageViewHolder {
		public	TextView	contentView;
	}
}
