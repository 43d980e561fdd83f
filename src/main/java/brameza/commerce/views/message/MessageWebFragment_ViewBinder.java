/*
 * Creates the web fragment's binding for a view source; the returned Unbinder clears the refresh
 * layout and WebView fields.
 */
package brameza.commerce.views.message;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MessageWebFragment_ViewBinder implements ViewBinder<MessageWebFragment> {
  @Override
  public Unbinder bind(Finder finder, MessageWebFragment target, Object source) {
    return new MessageWebFragmentUnbinder(target, finder, source);
  }
}
