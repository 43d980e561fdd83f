/*
 * Renders each BillInfoBean as a row of the item_bill layout. The branch is chosen by which text
 * the deal mark contains, tested in this order: "消费", "充值", "购买月卡", "退款", then a fallback. Every
 * branch sets a background image and an order number, which OrderNumbers builds from the parsed
 * deal time. It then fills amounts through the shared moneyFormat field and shows or hides the
 * optional sub-views. Rows may be recycled, so any view a branch leaves untouched keeps whatever
 * the previous item set on it.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.klcxkj.xkpsdk.R;
import com.klcxkj.xkpsdk.databean.BillInfoBean;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Locale;

import app.util.OrderNumbers;

public class BillAdapter2 extends BaseListAdapter<BillInfoBean> {
    /**
     * The pattern "0.0#" always prints at least one and at most two decimals: 5 gives "5.0", 12.3
     * gives "12.3", and 3.456 rounds to "3.46".
     */
    public DecimalFormat moneyFormat = new DecimalFormat("0.0#");

    public BillAdapter2(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated without a parent only when the list offers no recycled view;
        // otherwise the old row is rebound in place.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_bill, null);
        }
        // Each view is looked up through BaseViewHolder2.findView on the row on every bind, so all
        // branches below work on the same set of views.
        LinearLayout itemBillBg = BaseViewHolder2.findView(convertView, R.id.item_bill_bg);
        TextView itemBillOrder = BaseViewHolder2.findView(convertView, R.id.item_bill_order);
        TextView itemBillDeviceAddress = BaseViewHolder2.findView(convertView, R.id.item_bill_device_address);
        TextView itemBillMoney = BaseViewHolder2.findView(convertView, R.id.item_bill_money);
        RelativeLayout itemBillLayout2 = BaseViewHolder2.findView(convertView, R.id.item_bill_layout_2);
        TextView itemBillWithhold = BaseViewHolder2.findView(convertView, R.id.item_bill_withhold);
        TextView itemBillWithholdStatus = BaseViewHolder2.findView(convertView, R.id.item_bill_withhold_status);
        TextView itemBillCash = BaseViewHolder2.findView(convertView, R.id.item_bill_cash);
        TextView itemBillTime = BaseViewHolder2.findView(convertView, R.id.item_bill_time);
        TextView itemBillFjAddress = BaseViewHolder2.findView(convertView, R.id.item_bill_fj_address);
        TextView itemBillBathOrderHint = BaseViewHolder2.findView(convertView, R.id.item_bill_bath_order_hint);


        BillInfoBean itemData = getItem(position);
        // The contains checks run in order, so a mark holding both "消费" and "充值" is shown as a
        // consumption bill.
        if (itemData.getDealMark().contains("消费")) {//消费账单
            itemBillBg.setBackgroundResource(R.mipmap.bill_consume);

            String dealDT = itemData.getDealDT();
            String orderNo = "";
            // If the deal time cannot be parsed, the stack trace is printed and orderNo stays "",
            // so the row shows the label with no number after it.
            try {
                orderNo = OrderNumbers.formatOrderNo(OrderNumbers.parseDealTime(dealDT));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            itemBillOrder.setText(String.format("订单号：%s", orderNo));

            itemBillOrder.setTextColor(context.getResources().getColor(R.color.base_color));

            // Zero is the default state, so it selects the "待返还" display in the switch below.
            int upState = 0;

            if (itemData != null) {
                upState = itemData.getUpState();
            }


            StringBuilder sb = new StringBuilder();
            // The cash line lists both amounts when both are positive, or only the positive one,
            // and hides itself when neither is. For example, XF 3 and UpLead 1.5 give
            // "现金消费:3.0元,赠送消费:1.5元".
            if (itemData.getUpLeadMoney() > 0 && itemData.getXFmoney() > 0) {
                itemBillCash.setVisibility(View.VISIBLE);
                sb.append("现金消费:").append(moneyFormat.format(itemData.getXFmoney())).append("元").append(",").append("赠送消费:").append(moneyFormat.format(itemData.getUpLeadMoney())).append("元");
            } else {
                if (itemData.getXFmoney() > 0) {
                    itemBillCash.setVisibility(View.VISIBLE);
                    sb.append("现金消费:").append(moneyFormat.format(itemData.getXFmoney())).append("元");
                } else if (itemData.getUpLeadMoney() > 0) {
                    itemBillCash.setVisibility(View.VISIBLE);
                    sb.append("赠送消费:").append(moneyFormat.format(itemData.getUpLeadMoney())).append("元");
                } else {
                    itemBillCash.setVisibility(View.GONE);
                }
            }
            // When both amounts are zero the builder is empty, so the hidden view is also cleared
            // to "".
            itemBillCash.setText(sb.toString());

            // upState selects the pre-charge line. 0 shows the pre-charge as "待返还"; 1 depends on
            // the consume type; 14 shows it as "已结算"; 13 shows it as "未结算". 3 shows the
            // monthly-card deduction using the deal money, 2 hides the line, and any other value
            // also hides it.
            switch (upState) {
                case 0:
                    itemBillLayout2.setVisibility(View.VISIBLE);
                    itemBillWithhold.setText(String.format("预扣费：%s", moneyFormat.format(itemData.getPerMoney()))); //预扣费
                    itemBillWithholdStatus.setText("待返还");
                    itemBillBathOrderHint.setVisibility(View.GONE);

                    itemBillWithholdStatus.setTextColor(context.getResources().getColor(R.color.base_color));
                    break;
                case 1:
                    // With a null consume type this case sets nothing, so a recycled row keeps the
                    // line and texts from its previous item.
                    if (itemData == null || itemData.getConsumeType() == null) {
                    } else {
                        // The "澡堂水表" consume type is shown as settled with an empty pre-charge
                        // text. Every other type shows the pre-charge amount as "已返还".
                        if (itemData.getConsumeType().equals("澡堂水表")) {
                            itemBillLayout2.setVisibility(View.VISIBLE);
                            itemBillWithhold.setText("");
                            itemBillWithholdStatus.setText("已结算");
                            itemBillBathOrderHint.setVisibility(View.GONE);
                            itemBillWithholdStatus.setTextColor(context.getResources().getColor(R.color.txt_two));
                        } else {
                            itemBillWithhold.setText(String.format("预扣费：%s", moneyFormat.format(itemData.getPerMoney())));
                            itemBillWithholdStatus.setText("已返还");
                            itemBillWithholdStatus.setTextColor(context.getResources().getColor(R.color.txt_two));
                            itemBillLayout2.setVisibility(View.VISIBLE);
                            itemBillBathOrderHint.setVisibility(View.GONE);
                        }

                    }
                    break;
                case 14:  //预扣费完成，已结算

                    itemBillLayout2.setVisibility(View.VISIBLE);

                    itemBillWithholdStatus.setText("已结算");

                    itemBillWithhold.setText(String.format("预扣费：%s", moneyFormat.format(itemData.getPerMoney())));
                    itemBillBathOrderHint.setVisibility(View.GONE);
                    itemBillWithholdStatus.setTextColor(context.getResources().getColor(R.color.txt_two));

                    break;
                case 2:
                    itemBillLayout2.setVisibility(View.GONE);
                    itemBillBathOrderHint.setVisibility(View.GONE);
                    break;
                case 13: //预扣费：未结算的
                    itemBillLayout2.setVisibility(View.VISIBLE);
                    itemBillWithhold.setText(String.format("预扣费：%s", moneyFormat.format(itemData.getPerMoney())));

                    itemBillWithholdStatus.setText("未结算");

                    itemBillBathOrderHint.setVisibility(View.GONE);

                    itemBillWithholdStatus.setTextColor(context.getResources().getColor(R.color.txt_three));
                    break;
                case 3://洗衣月卡抵扣
                    itemBillLayout2.setVisibility(View.VISIBLE);
                    // This case uses the deal money rather than the pre-charge amount, and it
                    // clears the status text.
                    itemBillWithhold.setText(String.format("洗衣月卡抵扣：%s元", moneyFormat.format(itemData.getDealMoney())));
                    itemBillWithholdStatus.setText("");
                    itemBillBathOrderHint.setVisibility(View.GONE);
                    break;
                default:
                    itemBillLayout2.setVisibility(View.GONE);
                    break;
            }

            // The shown total is the gift amount plus the cash amount, whatever the upState. For
            // example, 1.5 + 3 gives 4.5, shown as "-4.5元".
            double allMoney = itemData.getUpLeadMoney() + itemData.getXFmoney();


            itemBillDeviceAddress.setText(itemData.getDescription());

            // The minus sign is added here, so a zero total still shows as "-0.0元".
            itemBillMoney.setText(String.format("-%s元", moneyFormat.format(allMoney)));
            itemBillMoney.setTextColor(context.getResources().getColor(R.color.base_color));
            itemBillTime.setText(String.format("时间：%s", itemData.getDealDT()));
            itemBillFjAddress.setVisibility(View.GONE);

        } else if (itemData.getDealMark().contains("充值")) {
            // Recharge rows show the consume type in place of a description and the deal money
            // without a sign. They also hide the cash, room and hint views.
            itemBillBg.setBackgroundResource(R.mipmap.bill_recharge);

            String dealDT = itemData.getDealDT();
            String orderNo = "";
            try {
                orderNo = OrderNumbers.formatOrderNo(OrderNumbers.parseDealTime(dealDT));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            itemBillOrder.setText(String.format("订单号：%s", orderNo));

            itemBillOrder.setTextColor(context.getResources().getColor(R.color.bill_re));
            itemBillDeviceAddress.setText(itemData.getConsumeType()); //充值
            itemBillMoney.setText(String.format("%s元", moneyFormat.format(itemData.getDealMoney())));

            itemBillMoney.setTextColor(context.getResources().getColor(R.color.bill_re));
            // The gift line appears only when zSong is non-zero; it is prefixed with "+", e.g. 10
            // gives "+10.0元".
            if (itemData.getzSong() != 0) {
                itemBillWithhold.setText("充值赠送:");
                itemBillWithholdStatus.setText(String.format("+%s元", moneyFormat.format(itemData.getzSong())));
                itemBillLayout2.setVisibility(View.VISIBLE);
            } else {
                itemBillLayout2.setVisibility(View.GONE);
            }

            itemBillTime.setText(String.format("时间：%s", itemData.getDealDT()));
            itemBillFjAddress.setVisibility(View.GONE);
            itemBillBathOrderHint.setVisibility(View.GONE);
            itemBillCash.setVisibility(View.GONE);


        } else if (itemData.getDealMark().contains("购买月卡")) {
            // Monthly-card purchases always show the second line. Its content depends on whether
            // an area name is present.
            itemBillBg.setBackgroundResource(R.mipmap.bill_mc);

            String dealDT = itemData.getDealDT();
            String orderNo = "";
            try {
                orderNo = OrderNumbers.formatOrderNo(OrderNumbers.parseDealTime(dealDT));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            itemBillOrder.setText(String.format("订单号：%s", orderNo));

            itemBillOrder.setTextColor(context.getResources().getColor(R.color.bill_mc));

            itemBillLayout2.setVisibility(View.VISIBLE);
            itemBillDeviceAddress.setText(itemData.getDescription());

            itemBillMoney.setText(String.format("%s元", moneyFormat.format(itemData.getDealMoney())));


            itemBillMoney.setTextColor(context.getResources().getColor(R.color.bill_mc));
            itemBillTime.setText(String.format("时间：%s", itemData.getDealDT()));
            itemBillBathOrderHint.setVisibility(View.GONE);
            itemBillCash.setVisibility(View.GONE);

            // Without an area name the second line shows only the consume type and the room line
            // is hidden.
            if (itemData.getAreaname() == null || itemData.getAreaname().length() <= 0) {
                itemBillFjAddress.setVisibility(View.GONE);
                itemBillWithhold.setText(itemData.getConsumeType());
                itemBillWithholdStatus.setText("");
            } else {
                itemBillFjAddress.setVisibility(View.VISIBLE);

                if (itemData.getConsumeType() != null) {
                    // A consume type containing "有效期" goes in the room line, and the area name
                    // moves to the hint view. Any other type shows the area name as "房间号：<area>".
                    if (itemData.getConsumeType().contains("有效期")) {
                        itemBillFjAddress.setText(itemData.getConsumeType());
                        itemBillBathOrderHint.setVisibility(View.VISIBLE);
                        itemBillBathOrderHint.setText(itemData.getAreaname());
                    } else {
                        itemBillFjAddress.setText(String.format("房间号：%s", itemData.getAreaname()));
                    }
                } else {
                    itemBillFjAddress.setText(String.format("房间号：%s", itemData.getAreaname()));
                }

                itemBillWithhold.setText(itemData.getOpName());
                // %d requires getCreditMark to return an integer type; a floating value would
                // throw IllegalFormatConversionException here.
                itemBillWithholdStatus.setText(String.format(Locale.getDefault(), "%d张", itemData.getCreditMark()));
                itemBillWithholdStatus.setTextColor(context.getResources().getColor(R.color.txt_two));
            }

        } else if (itemData.getDealMark().contains("退款")) {
            // Refunds share the monthly-card background and colour.
            itemBillBg.setBackgroundResource(R.mipmap.bill_mc);

            String dealDT = itemData.getDealDT();
            String orderNo = "";
            try {
                orderNo = OrderNumbers.formatOrderNo(OrderNumbers.parseDealTime(dealDT));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            itemBillOrder.setText(String.format("订单号：%s", orderNo));

            itemBillOrder.setTextColor(context.getResources().getColor(R.color.bill_mc));

            itemBillLayout2.setVisibility(View.GONE);
            itemBillDeviceAddress.setText(itemData.getConsumeType());
            // Math.abs drops the sign of the deal money, so -12.5 is shown as "12.5元".
            itemBillMoney.setText(String.format("%s元", moneyFormat.format(Math.abs(itemData.getDealMoney()))));
            itemBillMoney.setTextColor(context.getResources().getColor(R.color.bill_mc));

            itemBillWithhold.setText(String.format("预扣费：%s", moneyFormat.format(itemData.getPerMoney())));//预扣费
            itemBillWithholdStatus.setText("待返还");

            itemBillTime.setText(String.format("时间：%s", itemData.getDealDT()));
            itemBillFjAddress.setVisibility(View.GONE);
            itemBillBathOrderHint.setVisibility(View.GONE);
            itemBillCash.setVisibility(View.GONE);

        } else {
            // Any unrecognised mark is laid out like a refund, except that the deal money keeps
            // its sign.
            itemBillBg.setBackgroundResource(R.mipmap.bill_mc);

            String dealDT = itemData.getDealDT();
            String orderNo = "";
            try {
                orderNo = OrderNumbers.formatOrderNo(OrderNumbers.parseDealTime(dealDT));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            itemBillOrder.setText(String.format("订单号：%s", orderNo));

            itemBillOrder.setTextColor(context.getResources().getColor(R.color.bill_mc));
            itemBillLayout2.setVisibility(View.GONE);
            itemBillDeviceAddress.setText(itemData.getConsumeType());
            itemBillMoney.setText(String.format("%s元", moneyFormat.format(itemData.getDealMoney())));

            itemBillMoney.setTextColor(context.getResources().getColor(R.color.bill_mc));
            itemBillWithhold.setText(String.format("预扣费：%s", moneyFormat.format(itemData.getPerMoney()))); //预扣费
            itemBillWithholdStatus.setText("待返还");

            itemBillTime.setText(String.format("时间：%s", itemData.getDealDT()));
            itemBillFjAddress.setVisibility(View.GONE);
            itemBillBathOrderHint.setVisibility(View.GONE);
            itemBillCash.setVisibility(View.GONE);

        }
        return convertView;
    }
}
