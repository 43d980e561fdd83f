/*
 * Creates a NewsHolderUnbinder for the holder and source; the returned Unbinder is what later
 * releases the bindings.
 */
package brameza.commerce.views.home;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class NewsHolder_ViewBinder implements ViewBinder<NewsHolder> {
  @Override
  public Unbinder bind(final Finder finder, final NewsHolder target, Object source) {
    return new NewsHolderUnbinder(target, finder, source);
  }
}
