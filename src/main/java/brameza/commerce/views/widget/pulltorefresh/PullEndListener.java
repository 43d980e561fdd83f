/*
 * Single-method callback signalled when a pull gesture ends.
 */
package brameza.commerce.views.widget.pulltorefresh;

public interface PullEndListener {
    void onPullEnd();
}
