/*
 * Shows the user's cards in a ViewPager whose page 0 is a blank card, and keeps the title,
 * subtitle and button below it in step through a CardPagerChangeListener built around this
 * fragment. initView binds the views, reads the user info and draws whatever list is held.
 * onResume asks the server for "cardPackageMine" while no list is held, and onDataReceived stores
 * the parsed list and redraws. selectedPosition is set from outside and picks the page that each
 * redraw opens on.
 */
package app.bill.ui;

import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.TextView;

import com.klcxkj.xkpsdk.R;
import com.klcxkj.xkpsdk.common.Common;
import com.klcxkj.xkpsdk.databean.CardpakageMine;
import com.klcxkj.xkpsdk.response.CardPackageEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.base.ApiFragment;
import app.common.json.JsonUtils;
import app.net.request.ApiRequest;
import app.ui.carousel.CardPageTransformer;
import app.ui.carousel.CardPagerAdapter;

/**
 * 卡包：请求用户的卡（cardPackageMine），第 0 页是购卡页，其后每页一张卡（CardPagerAdapter）；
 * 翻页时 CardPagerChangeListener 更新下方的标题、剩余次数/天数与按钮。
 */
public class CardPackageFragment extends ApiFragment {

    public ViewPager viewPager;
    public TextView titleView;
    public TextView subtitleView;
    public Button actionButton;
    public CardPagerAdapter cardAdapter;
    public CardPageTransformer transformer;
    public CardPagerChangeListener changeListener;
    public List<CardpakageMine> cards;
    public int selectedPosition;
    public String depositType = "";

    @Override
    public int getLayoutId() {
        return R.layout.fragment_card_package;
    }

    @Override
    public void initView() {
        viewPager = mView.findViewById(R.id.card_viewpager);
        titleView = mView.findViewById(R.id.card_title_txt);
        subtitleView = mView.findViewById(R.id.card_subtitle_txt);
        actionButton = mView.findViewById(R.id.card_action_btn);
        userInfo2 = Common.getUserInfo(prefs);
        changeListener = new CardPagerChangeListener(this);
        // On first creation cards is null, so only the blank page appears; if the view is rebuilt
        // after data arrived, the list already held is drawn again.
        showCards(cards);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The request goes out only while no list is held and a user is known; a failed or empty
        // reply keeps cards null, so the next resume asks again.
        if (cards == null && userInfo2 != null) {
            Map<String, String> params = new HashMap<>();
            params.put("accId", String.valueOf(userInfo2.AccID));
            params.put("prjId", String.valueOf(userInfo2.PrjID));
            // The server gets the phone number and the login code joined by a comma.
            params.put("loginCode", userInfo2.TelPhone + "," + userInfo2.loginCode);
            ((ApiRequest) presenter).request("cardPackageMine", params);
        }
    }

    @Override
    public void onDataReceived(String data, String Act) {
        CardPackageEntity entity = JsonUtils.fromJson(data, CardPackageEntity.class);
        // A reply that does not parse (JsonUtils gives null) or carries no data leaves the current
        // list and pages as they are.
        if (entity != null && entity.getData() != null) {
            cards = entity.getData();
            showCards(cards);
        }
    }

    @Override
    public void onRequestError() {
    }

    /**
     * 第 0 页为空白卡（购卡页），之后依次是用户的卡。
     */
    public final void showCards(List<CardpakageMine> list) {
        // A new adapter replaces every page; the blank card at index 0 shifts the list by one, so
        // list item i becomes page i+1.
        cardAdapter = new CardPagerAdapter();
        cardAdapter.addCard(new CardpakageMine());
        if (list != null) {
            for (CardpakageMine card : list) {
                cardAdapter.addCard(card);
            }
        }
        viewPager.setAdapter(cardAdapter);
        transformer = new CardPageTransformer(viewPager, cardAdapter);
        viewPager.setPageTransformer(false, transformer);
        // Clearing first stops repeated calls from stacking extra copies of the transformer and
        // change listener on the pager.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(transformer);
        viewPager.addOnPageChangeListener(changeListener);
        // Clamps the remembered page to the last one: selectedPosition 3 with two cards (count 3)
        // gives page 2, and with no cards (count 1) it gives page 0.
        int position = Math.min(selectedPosition, cardAdapter.getCount() - 1);
        viewPager.setCurrentItem(position, false);
        // Called directly so the labels are filled even when the index does not change, because
        // setCurrentItem does not always report a selection in that case.
        changeListener.onPageSelected(position);
    }

    /**
     * Takes effect on the next showCards call and does not move the pager itself.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public List<CardpakageMine> getCards() {
        return cards;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getSubtitleView() {
        return subtitleView;
    }

    public Button getActionButton() {
        return actionButton;
    }

    public void setDepositType(String depositType) {
        this.depositType = depositType;
    }
}
