/*
 * Binds a CreateGestureActivity by returning a new CreateGestureActivityBinding for it as its
 * Unbinder.
 */
package brameza.commerce.views;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class CreateGestureActivity_ViewBinder implements ViewBinder<CreateGestureActivity> {
  @Override
  public Unbinder bind(Finder finder, CreateGestureActivity target, Object source) {
    return new CreateGestureActivityBinding<>(target, finder, source);
  }
}
