/*
 * Single-method callback for a request to refresh content.
 */
package brameza.commerce.views.widget.pulltorefresh;

public interface RefreshTrigger {
    void onRefresh();
}
