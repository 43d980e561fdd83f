/*
 * Callbacks for pull stages: progress by distance, start, release, reset and finish.
 */
package brameza.commerce.views.widget.pulltorefresh;

public interface SwipeStateListener {
    void onPullProgress(int pullDistance, boolean fromTouch, boolean isReleased);
    void onPullStart();
    void onPullRelease();
    void onReset();
    void onFinish();
}
