/*
 * Butter Knife binder that returns an OpenDoorActivityUnbinder built from the target, finder and
 * source.
 */
package brameza.commerce.views;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class OpenDoorActivity_ViewBinder implements ViewBinder<OpenDoorActivity> {
  @Override
  public Unbinder bind(Finder finder, OpenDoorActivity target, Object source) {
    return new OpenDoorActivityUnbinder<>(target, finder, source);
  }
}
