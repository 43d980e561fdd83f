/*
 * Pager adapter that builds one page per CardpakageMine entry. It keeps each position's built
 * CardView in a parallel list so a CardSource consumer such as CardPageTransformer can reach the
 * cards by index. Entries with a non-empty YKname get a filled card layout through bindCard; the
 * others get a placeholder page whose buy button forwards to the BuyListener. The first inflated
 * card fixes baseElevation, and every card's max elevation is set to six times that value to leave
 * room for the scroll-driven shadow.
 */
package app.ui.carousel;

import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.klcxkj.xkpsdk.R;
import com.klcxkj.xkpsdk.databean.CardpakageMine;

import java.util.ArrayList;
import java.util.List;

public class CardPagerAdapter extends PagerAdapter implements CardSource {

    /**
     * One entry per page. cardViews has the same size and index order, which addCard and setCards
     * keep by adding an empty view slot with each card.
     */
    public List<CardpakageMine> cards = new ArrayList<>();

    /**
     * A slot stays null until instantiateItem fills it and becomes null again after destroyItem,
     * so getCardView can return null.
     */
    public List<CardView> cardViews = new ArrayList<>();

    /**
     * Zero until the first page is instantiated, then read from that card's layout elevation.
     */
    public float baseElevation;

    public void addCard(CardpakageMine item) {
        cardViews.add(null);
        cards.add(item);
    }

    /**
     * Replaces both lists with new ones holding just this item and one empty view slot, so
     * previously built views are no longer reachable by index.
     */
    public void setCards(CardpakageMine item) {
        cards = new ArrayList<>();
        cardViews = new ArrayList<>();
        cardViews.add(null);
        cards.add(item);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Pages are the very view objects returned by instantiateItem.
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Clearing the slot stops the transformer from touching a removed view.
        cardViews.set(position, null);
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // A null or empty YKname selects the placeholder layout with the buy button instead of a
        // bound card.
        View itemView = null;
        //logo1 YKname  空白页
        if (cards.get(position).getYKname() != null && cards.get(position).getYKname().length() > 0) {
            itemView = LayoutInflater.from(container.getContext())
                    .inflate(R.layout.item_viewpager_card, container, false);

            bindCard(cards.get(position), itemView);

        } else {
            itemView = LayoutInflater.from(container.getContext())
                    .inflate(R.layout.item_viewpager, container, false);
            Button card_buy_btn = (Button) itemView.findViewById(R.id.card_buy_btn);
            card_buy_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (buyListener != null) {
                        buyListener.onBuyClick();
                    }
                }
            });
        }

        container.addView(itemView);

        // Both layouts must contain a CardView with id cardView, because the cast and the
        // elevation calls below rely on it.
        CardView cardView = (CardView) itemView.findViewById(R.id.cardView);

        // Zero means not yet captured; a card whose own elevation is 0 leaves it at 0, so it is
        // read again from the next page.
        if (baseElevation == 0) {
            baseElevation = cardView.getCardElevation();
        }

        // Six times base is the top of the range CardPageTransformer sets (base plus five times
        // base), so shadow space is reserved in advance.
        cardView.setMaxCardElevation(baseElevation * 6.0f);
        cardViews.set(position, cardView);
        return itemView;
    }

    @Override
    public void startUpdate(ViewGroup container) {
        super.startUpdate(container);
    }

    @Override
    public float getBaseElevation() {
        return baseElevation;
    }

    @Override
    public CardView getCardView(int position) {
        // Throws for positions outside the list, and returns null for pages not currently built.
        return cardViews.get(position);
    }

    public final void bindCard(CardpakageMine item, View view) {
        TextView card_purchase_txt = (TextView) view.findViewById(R.id.viewpager_txt_11);
        TextView card_txt_2 = (TextView) view.findViewById(R.id.viewpager_txt_22);
        TextView card_txt_3 = (TextView) view.findViewById(R.id.viewpager_txt_33);
        card_txt_3.setText(item.getYKname());
        RelativeLayout card_show_bg = (RelativeLayout) view.findViewById(R.id.card_show_bg);
        // Deposittype picks the background: 6 and 9 have their own images, and any other value
        // gets the default device image.
        switch (item.getDeposittype()) {
            case 6:
                card_show_bg.setBackgroundResource(R.mipmap.card_washing_deafult1);
                break;
            case 9:
                card_show_bg.setBackgroundResource(R.mipmap.air_card_4);
                card_txt_3.setText(item.getYKname());
                break;
            default:
                card_show_bg.setBackgroundResource(R.mipmap.card_decive_deafult1);
                break;
        }
    }

    /**
     * Optional; while null, taps on the placeholder buy button do nothing.
     */
    public BuyListener buyListener;

    public void setBuyListener(BuyListener listener) {
        buyListener = listener;
    }

    public interface BuyListener {

        /**
         * 当用户点击购买的时候调用
         */
        void onBuyClick();
    }

}
