/*
 * Binds an AgreeArticleActivity by returning a new AgreeArticleActivityBinding for it, which
 * serves as that activity's Unbinder.
 */
package brameza.commerce.views;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AgreeArticleActivity_ViewBinder implements ViewBinder<AgreeArticleActivity> {
  @Override
  public Unbinder bind(Finder finder, AgreeArticleActivity target, Object source) {
    return new AgreeArticleActivityBinding<>(target, finder, source);
  }
}
