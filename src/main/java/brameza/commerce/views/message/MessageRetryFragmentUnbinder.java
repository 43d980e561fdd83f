/*
 * Attaches a debounced click listener to the retry button that calls the fragment's
 * onRetryClicked, and keeps the view so unbind can detach it. unbind clears the listener and both
 * references, and throws if called again.
 */
package brameza.commerce.views.message;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import brameza.commerce.R;

public final class MessageRetryFragmentUnbinder implements Unbinder {
  private MessageRetryFragment target;

  private View retryView;

  public MessageRetryFragmentUnbinder(final MessageRetryFragment target, Finder finder, Object source) {
    this.target = target;

    View view;
    view = finder.findRequiredView(source, R.id.message_retry, "method 'onRetryClicked'");
    retryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRetryClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // Only target is checked, but retryView is cleared alongside it, so the two become null
    // together.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }

    retryView.setOnClickListener(null);
    retryView = null;

    target = null;
  }
}
