/*
 * Lists BankListBean entries by bank name, one per row in pop_list_view, with the data set through
 * BaseListAdapter.setItems.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.klcxkj.xkpsdk.R;
import com.klcxkj.xkpsdk.databean.BankListBean;

/**
 * 银行列表adapter
 */
public class BankListAdapter extends BaseListAdapter<BankListBean> {


    public BankListAdapter(Context context) {
        super(context);
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.pop_list_view, null);
        }

        // The text view is looked up through BaseViewHolder2.findView on each call, whether the
        // row is new or recycled.
        TextView bank_name_tv = BaseViewHolder2.findView(convertView, R.id.pop_txt);
        bank_name_tv.setText(getItem(position).getBankName());



        return convertView;
    }


}
