/*
 * Looks up the required title bar and WebView in the source and stores them on a
 * WebABCPayActivity, and unbind clears both.
 */
package brameza.commerce.views;

import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import brameza.commerce.R;
import brameza.commerce.component.TitleBar;

public final class WebABCPayActivityBinding implements Unbinder {
  private WebABCPayActivity target;

  public WebABCPayActivityBinding(WebABCPayActivity target, Finder finder, Object source) {
    this.target = target;

    target.titleBar = finder.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", TitleBar.class);
    target.webView = finder.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", WebView.class);
  }

  @Override
  public void unbind() {
    WebABCPayActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Here target is cleared before the fields, which are nulled afterwards through the local
    // copy. A repeat call still fails at the guard above.
    this.target = null;

    target.titleBar = null;
    target.webView = null;
  }
}
