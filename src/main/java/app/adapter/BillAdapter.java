/*
 * Lists bill records using the view-holder pattern. Each row shows an icon, the consumption type,
 * the deal time and a signed two-decimal amount. DealMark decides the sign, the amount field and
 * the color. The localized consume mark shows UpMoney as a red debit, and the literal refund mark
 * shows DealMoney as a red debit. Anything else shows DealMoney as a credit in the recharge color.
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
import com.klcxkj.xkpsdk.databean.BillInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class BillAdapter extends BaseAdapter {

    public LayoutInflater inflater;
    public List<BillInfo> bills;
    public Context context;

    /**
     * The list is kept by reference, so after changing it the caller must call setBills or
     * notifyDataSetChanged; getCount reads its size directly, so a null list fails on the first
     * layout.
     */
    public BillAdapter(Context ct, List<BillInfo> datas) {
        inflater = (LayoutInflater) ct.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.bills = datas;
        context = ct;
    }

    public void setBills(ArrayList<BillInfo> datas) {
        this.bills = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return bills.size();
    }

    @Override
    public Object getItem(int position) {
        return bills.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions, so they do not stay the same when the data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BillHolder holder = null;
        // The holder is built once per inflated row and stored in the tag; recycled rows fetch it
        // back instead of calling findViewById again.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.bill_item, parent, false);
            holder = new BillHolder();

            holder.iconView = (ImageView) convertView.findViewById(R.id.bill_icon);
            holder.markView = (TextView) convertView.findViewById(R.id.dealmark_txt);
            holder.timeView = (TextView) convertView.findViewById(R.id.deal_time_txt);
            holder.moneyView = (TextView) convertView.findViewById(R.id.money_txt);
            convertView.setTag(holder);
        } else {
            holder = (BillHolder) convertView.getTag();
        }
        BillInfo info = bills.get(position);

        // When DealMark is null, none of the row's views are updated.
        if (info.DealMark != null) {
            if (info.DealMark.equals(context.getString(R.string.consume_bill))) {
                holder.iconView.setImageResource(R.drawable.consume_bill_normal);
                // The pattern ##0.00 always prints two decimals and at least one integer digit, so
                // 12.3 becomes 12.30 and 0.5 becomes 0.50; a row then reads -12.30 followed by the
                // unit string.
                DecimalFormat df = new DecimalFormat("##0.00");
                String moy = df.format(info.UpMoney);
                holder.moneyView.setText("-" + moy + context.getString(R.string.yuan1));
                holder.moneyView.setTextColor(context.getResources().getColor(R.color.red));
            } else if (info.DealMark.equals("退款")) {
                holder.iconView.setImageResource(R.drawable.recharge_bill_normal);
                DecimalFormat df = new DecimalFormat("##0.00");
                String moy = df.format(info.DealMoney);
                holder.moneyView.setText("-" + moy + context.getString(R.string.yuan1));
                holder.moneyView.setTextColor(context.getResources().getColor(R.color.red));

            } else {
                holder.iconView.setImageResource(R.drawable.recharge_bill_normal);
                DecimalFormat df = new DecimalFormat("##0.00");
                String moy = df.format(info.DealMoney);
                holder.moneyView.setText("+" + moy + context.getString(R.string.yuan1));
                holder.moneyView.setTextColor(context.getResources().getColor(R.color.bill_recharge));
            }
            holder.markView.setText(info.ConsumeType);
            holder.timeView.setText(info.DealDT);
        }

        return convertView;
    }

    static class BillHolder {

        public ImageView iconView;

        public TextView markView;

        public TextView timeView;

        public TextView moneyView;
    }

}
