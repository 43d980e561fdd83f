/*
 * Binds a CallUsActivity by returning a new CallUsActivityBinding for it as its Unbinder.
 */
package brameza.commerce.views;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class CallUsActivity_ViewBinder implements ViewBinder<CallUsActivity> {
  @Override
  public Unbinder bind(Finder finder, CallUsActivity target, Object source) {
    return new CallUsActivityBinding<>(target, finder, source);
  }
}
