/*
 * Keeps a CardPackageFragment's header in step with its card pager: each selected page sets the
 * title, subtitle, action button text and stored deposit type. Page 0 shows the 购买月卡 header with
 * no subtitle and an empty deposit type. Page p shows card p-1 from getCards, so the list must
 * hold at least p cards.
 */
package app.bill.ui;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.klcxkj.xkpsdk.databean.CardpakageMine;

import java.util.List;

public class CardPagerChangeListener implements ViewPager.OnPageChangeListener{
    public final CardPackageFragment cardFragment;

    public CardPagerChangeListener(CardPackageFragment cardFragment) {
        this.cardFragment = cardFragment;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The selection is stored for every page, page 0 included, before the views change.
        cardFragment.setSelectedPosition(position);
        if (position != 0) {
            List<CardpakageMine> cards = cardFragment.getCards();
            // Deposit type 9 shows the getKtyxq text with a 购卡 button. Any other type shows
            // remaining uses and days with a 续费 button: MonthHadTimes 5 and Monthbuyday 30 give
            // 5次/30天. Both branches store getDepositxtype as text.
            if(cards.get(position - 1).getDeposittype()==9){
                cardFragment.getTitleView().setText("空调卡有效期");
                cardFragment.getSubtitleView().setText(cardFragment.getCards().get(position - 1).getKtyxq());
                cardFragment.getSubtitleView().setVisibility(View.VISIBLE);
                cardFragment.getActionButton().setText("购卡");
                cardFragment.setDepositType(cardFragment.getCards().get(position - 1).getDepositxtype() + "");
            }else{
                cardFragment.getTitleView().setText("剩余使用次数/天数");
                cardFragment.getSubtitleView().setText(cardFragment
                        .getCards().get(position - 1).getMonthHadTimes() + "次/"
                        + cardFragment.getCards().get(position - 1).getMonthbuyday() + "天");
                cardFragment.getSubtitleView().setVisibility(View.VISIBLE);
                cardFragment.getActionButton().setText("续费");
                cardFragment.setDepositType(cardFragment.getCards().get(position - 1).getDepositxtype() + "");
            }
        } else  if (position == 0) {
            cardFragment.getTitleView().setText("购买月卡");
            cardFragment.getSubtitleView().setVisibility(View.GONE);
            cardFragment.getActionButton().setText("购卡");
            cardFragment.setDepositType("");
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
