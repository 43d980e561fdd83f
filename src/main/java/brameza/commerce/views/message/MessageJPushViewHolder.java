/*
 * Holds one row of the push-message list. create() inflates the row layout without attaching it,
 * the constructor binds the four text views, and bind() keeps the RowsBean and writes its title,
 * date and type into them. A tap on rl_data then opens WebMessageActivity with that row's URL, or
 * shows a toast if bind() has not run.
 */
package brameza.commerce.views.message;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brameza.xuepay.entity.RspMessageJPsh;
import com.brameza.xuepay.util.DensityUtil;

import brameza.commerce.R;
import brameza.commerce.views.WebMessageActivity;

/**
 * 推送消息列表项
 */
public class MessageJPushViewHolder extends RecyclerView.ViewHolder {

    public static MessageJPushViewHolder create(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.xp_item_messagejpush, parent, false);
        return new MessageJPushViewHolder(itemView);
    }

    private final Context context;

    private final int widthPx;
    private final int heightPx;

    /**
     * Null until bind() runs; openMessage checks this before reading the URL.
     */
    private RspMessageJPsh.RowsBean item;

    @BindView(R.id.date)
    TextView mDateView;

    @BindView(R.id.title)
    TextView mTitleView;

    @BindView(R.id.date_type)
    TextView date_type;

    @BindView(R.id.date_count)
    TextView date_count;

    private MessageJPushViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        ButterKnife.bind(this, itemView);
        widthPx = DensityUtil.dp2px(96.0F);
        heightPx = DensityUtil.dp2px(72.0F);
    }

    public void bind(@NonNull RspMessageJPsh.RowsBean item) {
        this.item = item;
        mTitleView.setText(this.item.getTitle());
        mDateView.setText(this.item.getDate());
        date_type.setText(this.item.getType());
        // date_count is given the same type value as date_type, through String.valueOf.
        date_count.setText(String.valueOf(this.item.getType()));
    }

    @OnClick(R.id.rl_data)
    void openMessage() {
        if (item != null) {

            Intent intent = new Intent(context, WebMessageActivity.class);
            // The title and the row's URL travel as the "JPush_title" and "url" extras.
            intent.putExtra("JPush_title", "推送消息");
            intent.putExtra("url", item.getUrl());
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "未绑定新闻数据", Toast.LENGTH_SHORT).show();
        }
    }


}
