/*
 * Assigns the fragment's tab layout and non-scrollable pager from its view by id, throwing if
 * either is missing, and nulls both on unbind. Calling unbind twice throws IllegalStateException.
 */
package brameza.commerce.views.message;

import android.support.design.widget.TabLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import brameza.commerce.R;
import brameza.commerce.views.widget.NonScrollableViewPager;

public final class MessagePagerFragmentBinding implements Unbinder {
  private MessagePagerFragment target;

  public MessagePagerFragmentBinding(MessagePagerFragment target, Finder finder, Object source) {
    this.target = target;

    target.tabView = finder.findRequiredViewAsType(source, R.id.message_tab, "field 'tabView'", TabLayout.class);
    target.pagerView = finder.findRequiredViewAsType(source, R.id.message_pager, "field 'pagerView'", NonScrollableViewPager.class);
  }

  @Override
  public void unbind() {
    // Read into a local first so the null check and the clears see the same reference.
    MessagePagerFragment target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }

    target.tabView = null;
    target.pagerView = null;

    this.target = null;
  }
}
