/*
 * Binds a list of string maps to card rows in a RecyclerView. Each map supplies a "cardId", which
 * is shown as-is, and a "status" code, which onBindViewHolder turns into a Chinese label and a
 * text color. Row views are inflated from item_card_view, and CardViewHolder looks up their text
 * views once so later binds reuse them. A tap on a whole row is passed to the OnItemClickListener
 * given through setOnItemClickListener, along with the bound position, so that listener has to be
 * set before rows are tapped.
 */
package com.brameza.xuepay.vivowalletnfc.ui.activity;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brameza.xuepay.vivowalletnfc.R;
import com.brameza.xuepay.vivowalletnfc.ui.view.CircleImageView;

import java.util.List;
import java.util.Map;

public class CardAdapter extends RecyclerView.Adapter<CardAdapter.CardViewHolder> {
    private Context context;
    /**
     * Each map is one card row, and only its "cardId" and "status" keys are read. The list may be
     * null, in which case no rows are shown.
     */
    private List<Map<String, String>> items;
    private OnItemClickListener listener;

    public CardAdapter(Context context, List<Map<String, String>> items) {
        this.context = context;
        this.items = items;
    }


    @NonNull
    @Override
    public CardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. Passing parent still
        // lets the layout's own layout params take effect.
        View view = LayoutInflater.from(context).inflate(R.layout.item_card_view, parent, false);
        return new CardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final CardViewHolder holder, final int position) {
        Map<String, String> map = items.get(position);
        holder.cardIdText.setText(map.get("cardId"));
        // Code "1" becomes a normal label in white. Codes 2 to 4 and 1000 to 1003 each get their
        // own label and the error color. Any other value, null included, passes through unchanged,
        // so an unknown code such as "7" is shown as the raw "7" and the text color is not set.
        String status = map.get("status");
        if (status != null && status.equals("1")) {
            status = "正常";
            holder.statusText.setTextColor(ContextCompat.getColor(context, R.color.white));
        } else if (status != null && status.equals("2")) {
            status = "卡片冻结";
            holder.statusText.setTextColor(ContextCompat.getColor(context, R.color.wallet_card_status_error));
        } else if (status != null && status.equals("3")) {
            status = "卡片失效";
            holder.statusText.setTextColor(ContextCompat.getColor(context, R.color.wallet_card_status_error));
        } else if (status != null && status.equals("4")) {
            status = "余额待更新";
            holder.statusText.setTextColor(ContextCompat.getColor(context, R.color.wallet_card_status_error));
        } else if (status != null && status.equals("1000")) {
            status = "开卡失败";
            holder.statusText.setTextColor(ContextCompat.getColor(context, R.color.wallet_card_status_error));
        } else if (status != null && status.equals("1001")) {
            status = "充值失败";
            holder.statusText.setTextColor(ContextCompat.getColor(context, R.color.wallet_card_status_error));
        } else if (status != null && status.equals("1002")) {
            status = "删除失败";
            holder.statusText.setTextColor(ContextCompat.getColor(context, R.color.wallet_card_status_error));
        } else if (status != null && status.equals("1003")) {
            status = "余额更新失败";
            holder.statusText.setTextColor(ContextCompat.getColor(context, R.color.wallet_card_status_error));
        }
        holder.statusText.setText(status);
        // A new listener is set on every bind, so a recycled row reports the position it was most
        // recently bound to.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return items == null ? 0 : items.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Caches the row's three child views so that binding does not search the view tree each time.
     * The background image is looked up here, but this adapter never sets it.
     */
    static class CardViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView background;
        private TextView cardIdText;
        private TextView statusText;

        CardViewHolder(@NonNull View itemView) {
            super(itemView);
            background = itemView.findViewById(R.id.wallet_item_card_bg);
            cardIdText = itemView.findViewById(R.id.wallet_item_card_id);
            statusText = itemView.findViewById(R.id.wallet_item_card_status);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
