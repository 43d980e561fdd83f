/*
 * Fills a BannerHolder with its pager view and with indicator colours and pixel sizes read from
 * the resources and the given theme. unbind() clears only the pager view, since the other fields
 * hold plain values, not views.
 */
package brameza.commerce.views.home;

import android.content.res.Resources;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.Utils;

import com.tmall.ultraviewpager.UltraViewPager;

import brameza.commerce.R;

public final class BannerHolderBinder implements Unbinder {
  private BannerHolder target;

  public BannerHolderBinder(BannerHolder target, Finder finder, Object source, Resources res,
                            Resources.Theme theme) {
    this.target = target;

    target.pagerView = finder.findRequiredViewAsType(source, R.id.home_pager_view, "field 'pagerView'", UltraViewPager.class);
    target.indicatorNormalColor = Utils.getColor(res, theme, R.color.indicator_normal);
    target.indicatorFocusColor = Utils.getColor(res, theme, R.color.indicator_selected);
    // getDimensionPixelSize converts the dimension to whole pixels, rounding and keeping any
    // nonzero size at least one pixel.
    target.indicatorRadius = res.getDimensionPixelSize(R.dimen.indicator_radius);
    target.indicatorBottomMargin = res.getDimensionPixelSize(R.dimen._10dp);
    target.indicatorPadding = res.getDimensionPixelSize(R.dimen.indicator_padding);
  }

  @Override
  public void unbind() {
    BannerHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pagerView = null;
  }
}
