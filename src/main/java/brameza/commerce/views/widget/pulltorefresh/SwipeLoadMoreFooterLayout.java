/*
 * Empty FrameLayout base for a footer that receives the load-more request and every pull-stage
 * callback. All six overrides do nothing, so a subclass overrides just the stages it reacts to.
 * The shorter constructors chain to the three-argument one, passing null attributes and style 0.
 */
package brameza.commerce.views.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SwipeLoadMoreFooterLayout extends FrameLayout implements LoadMoreTrigger, SwipeStateListener {
    public SwipeLoadMoreFooterLayout(Context context) {
        this(context, null);
    }

    public SwipeLoadMoreFooterLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLoadMoreFooterLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onPullProgress(int pullDistance, boolean fromTouch, boolean isReleased) {
    }

    @Override
    public void onPullStart() {
    }

    @Override
    public void onPullRelease() {
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onFinish() {
    }
}
