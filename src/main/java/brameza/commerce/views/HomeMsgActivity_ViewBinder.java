package brameza.commerce.views;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Found by ButterKnife.bind for HomeMsgActivity; builds the binding that fills its title bar,
 * list and refresh layout.
 */
public final class HomeMsgActivity_ViewBinder implements ViewBinder<HomeMsgActivity> {
  @Override
  public Unbinder bind(Finder finder, HomeMsgActivity target, Object source) {
    return new HomeMsgActivityBinding<>(target, finder, source);
  }
}
