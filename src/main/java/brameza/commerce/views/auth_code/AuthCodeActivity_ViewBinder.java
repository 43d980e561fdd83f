package brameza.commerce.views.auth_code;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Found by ButterKnife.bind for AuthCodeActivity; builds the binding that fills its app bar,
 * refresh layout, web view and title, and wires the back and refresh buttons.
 */
public final class AuthCodeActivity_ViewBinder implements ViewBinder<AuthCodeActivity> {
  @Override
  public Unbinder bind(Finder finder, AuthCodeActivity target, Object source) {
    return new AuthCodeActivityBinder(target, finder, source);
  }
}
