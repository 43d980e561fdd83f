/*
 * Feeds a RecyclerView with message rows, one MessageJPushViewHolder per row. The list stays null
 * until setItems or addItems supplies rows, and getItemCount reports zero until then. The
 * RecyclerView callbacks delegate to public helpers that create and bind holders. Every data
 * change redraws the whole list through notifyDataSetChanged.
 */
package brameza.commerce.views.message;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.brameza.xuepay.entity.RspMessageJPsh;

import java.util.ArrayList;
import java.util.List;

public class MessageJPushAdapter extends RecyclerView.Adapter {
    /**
     * Holds the caller's list itself rather than a copy, so addItems appends into that same list.
     */
    private List<RspMessageJPsh.RowsBean> messages;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createMessageViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createMessageViewHolder is where this adapter's holders come
        // from.
        renderViewHolder((MessageJPushViewHolder)holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        renderViewHolderWithPayloads((MessageJPushViewHolder)holder, position, payloads);
    }

    @Override
    public int getItemCount() {
        return messages == null ? 0 : messages.size();
    }

    /**
     * Replaces the list by reference; passing null makes the list show nothing.
     */
    public void setItems(List<RspMessageJPsh.RowsBean> messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }

    /**
     * Appends the rows of a further page after those listed.
     */
    public void addItems(List<RspMessageJPsh.RowsBean> more) {
        // Creates a list when none was set, so the first page can be added without an earlier
        // setItems.
        if (messages == null) {
            messages = new ArrayList<>();
        }
        messages.addAll(more);
        notifyDataSetChanged();
    }

    @NonNull
    public MessageJPushViewHolder createMessageViewHolder(@NonNull ViewGroup parent, int viewType) {
        return MessageJPushViewHolder.create(parent);
    }

    public void renderViewHolder(@NonNull MessageJPushViewHolder holder, int position) {
        holder.bind(messages.get(position));
    }

    public void renderViewHolderWithPayloads(@NonNull MessageJPushViewHolder holder, int position, @NonNull List<Object> payloads) {
        // The base implementation forwards to onBindViewHolder(holder, position), so payloads are
        // ignored and the row is bound in full.
        super.onBindViewHolder(holder, position, payloads);
    }

}
