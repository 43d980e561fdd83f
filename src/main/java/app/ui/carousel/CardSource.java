package app.ui.carousel;

import android.support.v7.widget.CardView;

/**
 * 该类是外部数据的接口 提供附加信息
 */

public interface CardSource {

    float getBaseElevation();

    /**
     * May return null, so callers check the result before using the card.
     */
    CardView getCardView(int position);

    int getCount();

}
