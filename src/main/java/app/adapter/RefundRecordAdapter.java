/*
 * Renders refund records in item_refund_record rows with status, amount, apply time and an
 * explanation. Taps on a row's refund and cancel buttons go to a RefundActionListener, identified
 * by position. The status code picks the status text and the explanation string, and code 3 also
 * restyles the refund button. The listener is optional and is read at tap time, so it can be set
 * or replaced after rows are bound.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.klcxkj.xkpsdk.R;
import com.klcxkj.xkpsdk.databean.RecordListBean;

/**
 * 退款订单列表adapter
 */
public class RefundRecordAdapter extends BaseListAdapter<RecordListBean> {

    /**
     * Null until setListener is called; taps before then do nothing.
     */
    public RefundActionListener listener;

    public RefundRecordAdapter(Context context) {
        super(context);
    }

    public void setListener(RefundActionListener listener) {
        this.listener = listener;
    }

    /**
     * A cancelled refund's row (its button greyed and disabled) is a view type of its own, so it
     * is reused only for another cancelled refund.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Status 3 maps to type 1, and every other status, including codes outside 0 to 3, maps to
        // type 0. For example, statuses 0, 3 and 1 give types 0, 1 and 0.
        return getItem(position).getStatus() == 3 ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_refund_record, null);
        }

        TextView item_refund_1 = BaseViewHolder2.findView(convertView, R.id.item_refund_1);//退款状态
        TextView item_refund_2 = BaseViewHolder2.findView(convertView, R.id.item_refund_2);//退款金额
        TextView item_refund_3 = BaseViewHolder2.findView(convertView, R.id.item_refund_3);//申请时间
        TextView item_refund_4 = BaseViewHolder2.findView(convertView, R.id.item_refund_4);//说明
        TextView item_refund_btn = BaseViewHolder2.findView(convertView, R.id.item_refund_btn);//退款按钮
        TextView item_refund_cancel_btn = BaseViewHolder2.findView(convertView, R.id.item_refund_cancel_btn);//退款取消按钮

        RecordListBean item = getItem(position);

        // Only statuses 0 to 3 set the status and explanation texts, and only status 3 changes the
        // refund button (rows of the other statuses are never reused from a status-3 row).
        switch (item.getStatus()) {
            case 0:
                item_refund_1.setText("退款待处理");//退款状态
                item_refund_4.setText(context.getString(R.string.money_refund_3));//说明

                break;
            case 1:
                item_refund_1.setText("退款成功");//退款状态
                item_refund_4.setText(context.getString(R.string.money_refund_4));//说明

                break;
            case 2:
                item_refund_1.setText("退款申请失败");//退款状态
                item_refund_4.setText(context.getString(R.string.money_refund_5));//说明


                break;
            case 3:
                item_refund_1.setText("退款已取消");//退款状态
                item_refund_4.setText(context.getString(R.string.money_refund_6));//说明
                item_refund_btn.setBackgroundResource(R.drawable.bianjiziliao_btn);
                item_refund_btn.setText("已取消");

                item_refund_btn.setTextColor(context.getResources().getColor(R.color.txt_three));
                item_refund_btn.setEnabled(false);


                break;
        }

        // Concatenating with an empty string turns the amount into text for setText, whatever its
        // numeric type.
        item_refund_2.setText(item.getAmount() + "");
        item_refund_3.setText(item.getApplyTime());

        // A new listener is attached on each bind and replaces the one from whatever position this
        // recycled row showed before, so taps report the current position.
        item_refund_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The listener gets the position, not the record, and has to look the record
                    // up in the adapter's current list.
                    listener.onRefundClick(position);
                }

            }
        });


        item_refund_cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancelClick(position);
                }
            }
        });

        return convertView;
    }


    public interface RefundActionListener {
        void onRefundClick(int position);

        void onCancelClick(int position);
    }


}
