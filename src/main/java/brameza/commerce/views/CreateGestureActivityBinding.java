/*
 * Wires a gesture-creation screen. The constructor fills six view fields on the target from
 * required lookups and attaches debounced click listeners: the reset button calls resetLockPattern
 * and the header back view calls closePage. unbind clears the fields, detaches both listeners and
 * drops the target, so the binding cannot be reused. The listeners capture target directly, so
 * they keep calling it until unbind removes them.
 */
package brameza.commerce.views;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import brameza.commerce.R;
import brameza.commerce.views.widget.LockPatternIndicator;
import brameza.commerce.views.widget.LockPatternView;

public class CreateGestureActivityBinding<T extends CreateGestureActivity> implements Unbinder {
  protected T target;

  /**
   * Holds the reset button apart from target.resetBtn, so its listener can still be removed after
   * that field is nulled.
   */
  private View viewResetBtn;

  /**
   * The header back view has no target field, so this reference is the only way unbind can reach
   * it to remove the closePage listener.
   */
  private View viewHeaderBack;

  public CreateGestureActivityBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.lockPatternIndicator = finder.findRequiredViewAsType(source, R.id.lockPatterIndicator, "field 'lockPatternIndicator'", LockPatternIndicator.class);
    target.lockPatternView = finder.findRequiredViewAsType(source, R.id.createLockPatternView, "field 'lockPatternView'", LockPatternView.class);
    view = finder.findRequiredView(source, R.id.resetBtn, "field 'resetBtn' and method 'resetLockPattern'");
    target.resetBtn = finder.castView(view, R.id.resetBtn, "field 'resetBtn'", Button.class);
    viewResetBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.resetLockPattern();
      }
    });
    target.messageTv = finder.findRequiredViewAsType(source, R.id.messageTv, "field 'messageTv'", TextView.class);
    target.settingTitle = finder.findRequiredViewAsType(source, R.id.in_gesture_title, "field 'settingTitle'", RelativeLayout.class);
    target.settingGestureTitle = finder.findRequiredViewAsType(source, R.id.tv_header_title, "field 'settingGestureTitle'", TextView.class);
    // This view is looked up only for its click handler, so it is not cast and no target field is
    // set.
    view = finder.findRequiredView(source, R.id.tv_header_back, "method 'closePage'");
    viewHeaderBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.closePage();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.lockPatternIndicator = null;
    target.lockPatternView = null;
    target.resetBtn = null;
    target.messageTv = null;
    target.settingTitle = null;
    target.settingGestureTitle = null;

    viewResetBtn.setOnClickListener(null);
    viewResetBtn = null;
    viewHeaderBack.setOnClickListener(null);
    viewHeaderBack = null;

    this.target = null;
  }
}
