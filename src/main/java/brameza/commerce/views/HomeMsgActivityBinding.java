/*
 * Fills a HomeMsgActivity's title bar, recycler list and pull-to-refresh layout from required
 * lookups in the source, and clears them again in unbind. There are no click listeners, so unbind
 * only nulls the three fields and the target. Calling unbind twice throws IllegalStateException.
 */
package brameza.commerce.views;

import android.support.v7.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import brameza.commerce.R;
import brameza.commerce.component.TitleBar;

public class HomeMsgActivityBinding<T extends HomeMsgActivity> implements Unbinder {
  protected T target;

  public HomeMsgActivityBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.title = finder.findRequiredViewAsType(source, R.id.title, "field 'title'", TitleBar.class);
    target.homeContent = finder.findRequiredViewAsType(source, R.id.home_content, "field 'homeContent'", RecyclerView.class);
    target.homeRefresh = finder.findRequiredViewAsType(source, R.id.home_refresh, "field 'homeRefresh'", SmartRefreshLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.title = null;
    target.homeContent = null;
    target.homeRefresh = null;

    this.target = null;
  }
}
