/*
 * Builds the retry fragment's binding for a view source and returns the object whose unbind later
 * removes the click listener.
 */
package brameza.commerce.views.message;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MessageRetryFragment_ViewBinder implements ViewBinder<MessageRetryFragment> {
  @Override
  public Unbinder bind(Finder finder, MessageRetryFragment target, Object source) {
    return new MessageRetryFragmentUnbinder(target, finder, source);
  }
}
