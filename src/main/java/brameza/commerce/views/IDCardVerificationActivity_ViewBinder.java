/*
 * Used when ButterKnife.bind is called on an IDCardVerificationActivity, since lookup goes by
 * runtime class; it builds an IDCardVerificationActivityBinding.
 */
package brameza.commerce.views;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class IDCardVerificationActivity_ViewBinder implements ViewBinder<IDCardVerificationActivity> {
  @Override
  public Unbinder bind(Finder finder, IDCardVerificationActivity target, Object source) {
    return new IDCardVerificationActivityBinding<>(target, finder, source);
  }
}
