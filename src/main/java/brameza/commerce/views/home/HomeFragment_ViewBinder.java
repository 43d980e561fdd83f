/*
 * Resolves the Context for the bind source and supplies its Resources and Theme, which
 * HomeFragmentBinder needs for its colour, dimension and string lookups.
 */
package brameza.commerce.views.home;

import android.content.Context;
import android.content.res.Resources;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class HomeFragment_ViewBinder implements ViewBinder<HomeFragment> {
  @Override
  public Unbinder bind(final Finder finder, final HomeFragment target, Object source) {
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    Resources.Theme theme = context.getTheme();
    return new HomeFragmentBinder(target, finder, source, res, theme);
  }
}
