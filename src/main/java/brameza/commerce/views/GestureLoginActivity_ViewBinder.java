/*
 * Binds a GestureLoginActivity by returning a new GestureLoginActivityBinding for it as its
 * Unbinder.
 */
package brameza.commerce.views;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class GestureLoginActivity_ViewBinder implements ViewBinder<GestureLoginActivity> {
  @Override
  public Unbinder bind(Finder finder, GestureLoginActivity target, Object source) {
    return new GestureLoginActivityBinding<>(target, finder, source);
  }
}
