/*
 * Shows each CardPackageData in an item_card_pakeage row, reading the value text and the
 * description from the item's CardPackageAll. The row background marks whether the item is chosen.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.klcxkj.xkpsdk.R;
import com.klcxkj.xkpsdk.databean.CardPackageAll;
import com.klcxkj.xkpsdk.databean.CardPackageData;

public class CardPackageAdapter  extends BaseListAdapter<CardPackageData>{
    public CardPackageAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_card_pakeage, null);
        }

        CardPackageData item = getItem(position);
        // getCardPackageAll must not return null, because both texts are read from it right away.
        CardPackageAll cardPackageAll = item.getCardPackageAll();



        LinearLayout itemCardBg = BaseViewHolder2.findView(convertView, R.id.item_card_bg);
        TextView itemCardText1 = BaseViewHolder2.findView(convertView, R.id.item_card_text1);
        TextView itemCardText2 = BaseViewHolder2.findView(convertView, R.id.item_card_text2);

        itemCardText1.setText(cardPackageAll.getTypevalue());
        itemCardText2.setText(cardPackageAll.getDescname());
        // Only the value 1 counts as chosen; every other value gets the unchosen drawable. The
        // background is set on both paths, so a recycled row never keeps the previous item's
        // state.
        if (item.getChosed() == 1) {
            itemCardBg.setBackgroundResource(R.mipmap.card_package_chosed);
        } else {
            itemCardBg.setBackgroundResource(R.drawable.card_pakeage_unchoased);
        }


        return convertView;
    }
}
