/*
 * Creates a NavigationHolderUnbinder for the holder and source; the caller later releases the
 * bindings through the returned Unbinder.
 */
package brameza.commerce.views.home;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class NavigationHolder_ViewBinder implements ViewBinder<NavigationHolder> {
  @Override
  public Unbinder bind(final Finder finder, final NavigationHolder target, Object source) {
    return new NavigationHolderUnbinder(target, finder, source);
  }
}
