package brameza.commerce.views;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Gives ButterKnife.bind the binding for IDFaceBaiduActivity; each call builds a new
 * IDFaceBaiduActivityBinding.
 */
public final class IDFaceBaiduActivity_ViewBinder implements ViewBinder<IDFaceBaiduActivity> {
  @Override
  public Unbinder bind(Finder finder, IDFaceBaiduActivity target, Object source) {
    return new IDFaceBaiduActivityBinding<>(target, finder, source);
  }
}
