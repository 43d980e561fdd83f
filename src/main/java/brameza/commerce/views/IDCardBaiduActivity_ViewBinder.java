/*
 * Gives ButterKnife.bind the binding for IDCardBaiduActivity; each bind call builds a new
 * IDCardBaiduActivityBinding over the target's views.
 */
package brameza.commerce.views;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class IDCardBaiduActivity_ViewBinder implements ViewBinder<IDCardBaiduActivity> {
  @Override
  public Unbinder bind(Finder finder, IDCardBaiduActivity target, Object source) {
    return new IDCardBaiduActivityBinding<>(target, finder, source);
  }
}
