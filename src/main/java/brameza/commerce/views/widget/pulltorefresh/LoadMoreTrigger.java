/*
 * Single-method callback for a request to load more content.
 */
package brameza.commerce.views.widget.pulltorefresh;

public interface LoadMoreTrigger {
    void onLoadMore();
}
