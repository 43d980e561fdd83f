/*
 * Wires an AuthCodeActivity to its layout: the constructor looks up the app bar, refresh layout,
 * web view and title into the activity's fields and routes taps on the back and refresh views to
 * back() and refresh(). unbind() undoes this and works only once, because it nulls target first
 * and a second call finds it null and throws.
 */
package brameza.commerce.views.auth_code;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import brameza.commerce.R;

public final class AuthCodeActivityBinder implements Unbinder {
  /**
   * Set to null by unbind(); a null value marks the bindings as already released.
   */
  private AuthCodeActivity target;

  private View backButton;
  private View refreshButton;

  public AuthCodeActivityBinder(AuthCodeActivity target, Finder finder, Object source) {
    this.target = target;

    target.appbar = finder.findRequiredView(source, R.id.appbar, "field 'appbar'");
    target.refreshView = finder.findRequiredViewAsType(source, R.id.refresh_view, "field 'refreshView'", SmartRefreshLayout.class);
    target.webView = finder.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", WebView.class);
    target.title = finder.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    // Kept in this binder rather than on the activity so unbind() can detach the listener later.
    backButton = finder.findRequiredView(source, R.id.back, "method 'back'");
    backButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
    refreshButton = finder.findRequiredView(source, R.id.refresh, "method 'refresh'");
    refreshButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.refresh();
      }
    });
  }

  @Override
  public void unbind() {
    AuthCodeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appbar = null;
    target.refreshView = null;
    target.webView = null;
    target.title = null;

    backButton.setOnClickListener(null);
    backButton = null;
    refreshButton.setOnClickListener(null);
    refreshButton = null;
  }
}
