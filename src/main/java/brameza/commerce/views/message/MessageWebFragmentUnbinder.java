/*
 * Finds the refresh layout and the WebView in the fragment's view and assigns them to its
 * annotated fields, throwing if either id is missing. unbind nulls both fields and throws on a
 * second call, so the fragment must finish using its WebView before unbinding.
 */
package brameza.commerce.views.message;

import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import brameza.commerce.R;

public final class MessageWebFragmentUnbinder implements Unbinder {
  private MessageWebFragment target;

  public MessageWebFragmentUnbinder(MessageWebFragment target, Finder finder, Object source) {
    this.target = target;

    target.refreshView = finder.findRequiredViewAsType(source, R.id.refresh_view, "field 'refreshView'", SmartRefreshLayout.class);
    target.webView = finder.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", WebView.class);
  }

  @Override
  public void unbind() {
    MessageWebFragment target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }

    target.refreshView = null;
    target.webView = null;

    this.target = null;
  }
}
