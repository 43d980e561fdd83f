/*
 * Single-method callback signalled when a pull gesture starts.
 */
package brameza.commerce.views.widget.pulltorefresh;

public interface PullStartListener {
    void onPullStart();
}
