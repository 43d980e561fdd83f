/*
 * Tracks a ViewPager's scroll progress and, on each scroll callback, adjusts the shadow of the
 * card leaving focus and the card coming in. While enlarged mode is on, it also scales those two
 * cards. Cards and the base elevation come from a CardSource. The constructor registers the object
 * as a page-change listener of the pager, so it reacts without further wiring. Only onPageScrolled
 * and setEnlarged carry logic, and lastOffset is kept between successive scroll callbacks to tell
 * the drag direction.
 */
package app.ui.carousel;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.view.View;

public class CardPageTransformer implements ViewPager.OnPageChangeListener, ViewPager.PageTransformer {

    /**
     * Pager whose current item picks the card that setEnlarged animates.
     */
    public ViewPager viewPager;

    public CardSource cardSource;

    /**
     * When true, scroll callbacks also rescale cards between 1.0 and 1.1.
     */
    public boolean enlarged;

    /**
     * positionOffset from the previous onPageScrolled call, starting at 0; a stored value larger
     * than the new one means the drag moves toward the lower page.
     */
    public float lastOffset;

    public CardPageTransformer(ViewPager viewPager, CardSource source) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        this.cardSource = source;
    }

    /**
     * Animates only on a change of state: the current card scales to 1.1 when switching on and
     * back to 1 when switching off. A repeated value only gets stored. A null card is skipped, yet
     * the flag still changes.
     */
    public void setEnlarged(boolean enlarge) {
        if (enlarged && !enlarge) {
            CardView currentCard = cardSource.getCardView(viewPager.getCurrentItem());
            if (currentCard != null) {
                currentCard.animate().scaleY(1f);
                currentCard.animate().scaleX(1f);
            }
        } else if (!enlarged && enlarge) {
            CardView currentCard = cardSource.getCardView(viewPager.getCurrentItem());
            if (currentCard != null) {
                currentCard.animate().scaleY(1.1f);
                currentCard.animate().scaleX(1.1f);
            }
        }
        enlarged = enlarge;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int realCurrentPosition;
        // 默认取到的是前一个页面,如果往左滑动, 需要切换页面
        int nextPosition;
        float baseElevation = cardSource.getBaseElevation();
        float realOffset;
        // Direction comes from comparing offsets, e.g. last 0.6 and now 0.4 means going left.
        boolean goingLeft = lastOffset > positionOffset;

        // If we're going backwards, onPageScrolled receives the last position
        // instead of the current one

        if (goingLeft) {
            // Example going left with position 2 and offset 0.3: the focused card is 3, the next
            // is 2 and realOffset is 0.7, so card 3 gets 2.5 times base elevation and card 2 gets
            // 4.5 times.
            realCurrentPosition = position + 1;
            nextPosition = position;
            realOffset = 1 - positionOffset;
        } else {
            nextPosition = position + 1;
            realCurrentPosition = position;
            realOffset = positionOffset;
        }

        // Avoid crash on overscroll
        if (nextPosition > cardSource.getCount() - 1
                || realCurrentPosition > cardSource.getCount() - 1) {
            // Returning here also skips the lastOffset update below, so the next call compares
            // against the older offset.
            return;
        }

        CardView currentCard = cardSource.getCardView(realCurrentPosition);

        // Elevation below runs from 6 times base at realOffset 0 down to base at 1; the adapter
        // reserves this range by setting max elevation to six times base.
        if (currentCard != null) {

            if (enlarged) {
                // Scale falls linearly from 1.1 at realOffset 0 to 1.0 at 1, e.g. realOffset 0.25
                // gives 1.075.
                currentCard.setScaleX((float) (1 + 0.1 * (1 - realOffset)));
                currentCard.setScaleY((float) (1 + 0.1 * (1 - realOffset)));
            }
            // Dynamically change shadows of both focused and next card
            currentCard.setCardElevation(baseElevation + baseElevation
                    * 5
                    * (1 - realOffset));
        }

        CardView nextCard = cardSource.getCardView(nextPosition);


        // We might be scrolling fast enough so that the next (or previous) card
        // was already destroyed or a card from a previous scroll
        // was not yet initialized
        if (nextCard != null) {
            if (enlarged) {

                // Mirror of the focused card: the next card grows from 1.0 to 1.1 and from base to
                // 6 times base elevation as realOffset goes to 1.
                nextCard.setScaleX((float) (1 + 0.1 * (realOffset)));
                nextCard.setScaleY((float) (1 + 0.1 * (realOffset)));
            }
            nextCard.setCardElevation(baseElevation + 5 * baseElevation * (realOffset));
        }

        // Stored last so the next callback can compare direction.
        lastOffset = positionOffset;
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void transformPage(View page, float position) {
    }

}
