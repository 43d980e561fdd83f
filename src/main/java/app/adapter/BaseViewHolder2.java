package app.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/**
 * View holder that is never bound to a real item view; the static findView helper is what the list
 * adapters use.
 */
public class BaseViewHolder2 extends RecyclerView.ViewHolder {

	/** Finds a child view by id, caching the lookups in the view's tag. */
	@SuppressWarnings("unchecked")
	public static <T> T findView(View view, int id) {
		// The tag must be either unset or this SparseArray; a view whose tag holds something else
		// fails the cast.
		SparseArray<View> holder = (SparseArray<View>) view.getTag();
		if (holder == null) {
			holder = new SparseArray<View>();
			view.setTag(holder);
		}
		View child = holder.get(id);
		if (child == null) {
			child = view.findViewById(id);
			holder.put(id, child);
		}
		return (T) child;
	}

	protected BaseViewHolder2() {
		// Passes a null item view, so this constructor can only serve subclasses that never hand
		// it to a RecyclerView.
		super(null);
	}

}
