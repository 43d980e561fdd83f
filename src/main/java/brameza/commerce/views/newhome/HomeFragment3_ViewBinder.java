/*
 * Gets the Context from the bind source through the finder, reads its Resources and Theme, and
 * hands them with target, finder and source to a HomeFragment3Binder, which is returned as the
 * Unbinder.
 */
package brameza.commerce.views.newhome;

import android.content.Context;
import android.content.res.Resources;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Found by ButterKnife.bind for HomeFragment3; resolves colours under the bound view's theme.
 */
public final class HomeFragment3_ViewBinder implements ViewBinder<HomeFragment3> {
  @Override
  public Unbinder bind(final Finder finder, final HomeFragment3 target, Object source) {
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    Resources.Theme theme = context.getTheme();
    return new HomeFragment3Binder(target, finder, source, res, theme);
  }
}
