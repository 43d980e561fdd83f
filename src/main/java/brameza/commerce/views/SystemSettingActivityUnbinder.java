/*
 * Binds the settings screen's "call us" row to rlCallus and routes its clicks to onViewClicked().
 * unbind() clears the field and the click listener, and a second unbind() throws.
 */
package brameza.commerce.views;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import brameza.commerce.R;

/**
 * Binds the "call us" row of the settings screen; a click on it calls onViewClicked().
 */
public class SystemSettingActivityUnbinder<T extends SystemSettingActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind can remove the click listener even after target.rlCallus is nulled.
   */
  private View viewRlCallus;

  public SystemSettingActivityUnbinder(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // findRequiredView throws if the row is missing from the layout.
    view = finder.findRequiredView(source, R.id.rl_callus, "field 'rlCallus' and method 'onViewClicked'");
    target.rlCallus = finder.castView(view, R.id.rl_callus, "field 'rlCallus'", RelativeLayout.class);
    viewRlCallus = view;
    // DebouncingOnClickListener drops extra clicks that arrive right after one has been handled,
    // so a quick double tap calls onViewClicked() once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rlCallus = null;

    // Removing the listener drops the listener's hold on the target.
    viewRlCallus.setOnClickListener(null);
    viewRlCallus = null;

    this.target = null;
  }
}
