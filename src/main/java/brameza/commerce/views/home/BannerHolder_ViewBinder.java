/*
 * Resolves the Context behind the bind source and hands its Resources and Theme to
 * BannerHolderBinder, so theme-dependent colours resolve against that context's theme.
 */
package brameza.commerce.views.home;

import android.content.Context;
import android.content.res.Resources;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class BannerHolder_ViewBinder implements ViewBinder<BannerHolder> {
  @Override
  public Unbinder bind(final Finder finder, final BannerHolder target, Object source) {
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    Resources.Theme theme = context.getTheme();
    return new BannerHolderBinder(target, finder, source, res, theme);
  }
}
