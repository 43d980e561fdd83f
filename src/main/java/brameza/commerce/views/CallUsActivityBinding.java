/*
 * Looks up the required title bar view in the source, stores it on a CallUsActivity, and clears
 * that field in unbind. A second unbind throws IllegalStateException, because the first one sets
 * target to null.
 */
package brameza.commerce.views;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import brameza.commerce.R;
import brameza.commerce.component.TitleBar;

public class CallUsActivityBinding<T extends CallUsActivity> implements Unbinder {
  protected T target;

  public CallUsActivityBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.titleBar = finder.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", TitleBar.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.titleBar = null;

    this.target = null;
  }
}
