/*
 * Holds the list, context and inflater that the generic list adapters share. Subclasses supply
 * only getView, and setItems replaces the list and triggers a redraw.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseListAdapter<T>  extends BaseAdapter  {
	public List<T> items = null;
	public Context context = null;
	public LayoutInflater inflater;

	public BaseListAdapter(Context context) {
		this.context = context;
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setItems(List<T> items) {		
		this.items = items;
		this.notifyDataSetChanged();
	}

	@Override
    public int getCount() {
	    // A null list, as before the first setItems, counts as empty, so no row and no getItem
	    // call is requested.
	    return items == null ? 0 : items.size();
    }

	@Override
    public T getItem(int position) {
	    return this.items.get(position);
    }

	@Override
    public long getItemId(int position) {
	    return position;
    }

}
