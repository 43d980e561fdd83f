/*
 * Binds a gesture-login screen to its activity. Required lookups fill fourteen view fields on the
 * target, and six views get debounced click listeners that forward to forgetGesturePassWord,
 * changeAccount, login, changeUser, showFingerPrint and closePage. Each clickable view is also
 * kept in a private field, so unbind can detach its listener after the target's fields are nulled.
 * Lookups run in a fixed sequence, and the first missing or mistyped view stops the constructor.
 * unbind works once and then throws IllegalStateException.
 */
package brameza.commerce.views;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import brameza.commerce.R;
import brameza.commerce.views.widget.LockPatternView;

public class GestureLoginActivityBinding<T extends GestureLoginActivity> implements Unbinder {
  protected T target;

  /**
   * One reference per clickable view. The last two, viewLockFinger and viewHeaderBack, point at
   * views that have no target field at all.
   */
  private View viewForgetGestureBtn;

  private View viewChangeAccount;

  private View viewFingerDisabled;

  private View viewChangeUser;

  private View viewLockFinger;

  private View viewHeaderBack;

  /**
   * If a lookup throws partway through, the fields set before it stay assigned on the target and
   * no binding object is returned, so there is no unbind to clear them.
   */
  public GestureLoginActivityBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.lockPatternView = finder.findRequiredViewAsType(source, R.id.lockPatternView, "field 'lockPatternView'", LockPatternView.class);
    target.messageTv = finder.findRequiredViewAsType(source, R.id.messageTv, "field 'messageTv'", TextView.class);
    view = finder.findRequiredView(source, R.id.forgetGestureBtn, "field 'forgetGestureBtn' and method 'forgetGesturePassWord'");
    target.forgetGestureBtn = finder.castView(view, R.id.forgetGestureBtn, "field 'forgetGestureBtn'", Button.class);
    viewForgetGestureBtn = view;
    // DebouncingOnClickListener drops a click that arrives while an earlier click on any such
    // listener is still pending in the same frame, so a fast double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.forgetGesturePassWord();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_changeAccount, "field 'changeAccount' and method 'changeAccount'");
    target.changeAccount = finder.castView(view, R.id.btn_changeAccount, "field 'changeAccount'", Button.class);
    viewChangeAccount = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.changeAccount();
      }
    });
    target.avatarImage = finder.findRequiredViewAsType(source, R.id.iv_gesture_avatar, "field 'avatarImage'", ImageView.class);
    target.gestureBottomButton = finder.findRequiredViewAsType(source, R.id.ll_gesture_button, "field 'gestureBottomButton'", LinearLayout.class);
    target.inGestureTitle = finder.findRequiredViewAsType(source, R.id.in_gesture_login_title, "field 'inGestureTitle'", RelativeLayout.class);
    target.loginGestureTitle = finder.findRequiredViewAsType(source, R.id.tv_header_title, "field 'loginGestureTitle'", TextView.class);
    target.llFingerPrint = finder.findRequiredViewAsType(source, R.id.ll_finger_print, "field 'llFingerPrint'", LinearLayout.class);
    target.llGesture = finder.findRequiredViewAsType(source, R.id.ll_gesture, "field 'llGesture'", LinearLayout.class);
    // Stored as a plain View with no cast, so any view type under this id is accepted.
    target.viewGestureLine = finder.findRequiredView(source, R.id.view_gesture_line, "field 'viewGestureLine'");
    view = finder.findRequiredView(source, R.id.finger_disabled, "field 'fingerDisabled' and method 'login'");
    target.fingerDisabled = finder.castView(view, R.id.finger_disabled, "field 'fingerDisabled'", TextView.class);
    viewFingerDisabled = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.login();
      }
    });
    view = finder.findRequiredView(source, R.id.changeUser, "field 'changeUser' and method 'changeUser'");
    target.changeUser = finder.castView(view, R.id.changeUser, "field 'changeUser'", TextView.class);
    viewChangeUser = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.changeUser();
      }
    });
    target.llFingerError = finder.findRequiredViewAsType(source, R.id.ll_finger_error, "field 'llFingerError'", LinearLayout.class);
    // lock_finger and tv_header_back are found only for their listeners, and neither is cast or
    // given a target field.
    view = finder.findRequiredView(source, R.id.lock_finger, "method 'showFingerPrint'");
    viewLockFinger = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showFingerPrint();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_header_back, "method 'closePage'");
    viewHeaderBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.closePage();
      }
    });
  }

  /**
   * Nulls the target's fields before detaching listeners. The order does not change the result,
   * because the private view fields keep their own references. A second call throws, since target
   * is null by then.
   */
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.lockPatternView = null;
    target.messageTv = null;
    target.forgetGestureBtn = null;
    target.changeAccount = null;
    target.avatarImage = null;
    target.gestureBottomButton = null;
    target.inGestureTitle = null;
    target.loginGestureTitle = null;
    target.llFingerPrint = null;
    target.llGesture = null;
    target.viewGestureLine = null;
    target.fingerDisabled = null;
    target.changeUser = null;
    target.llFingerError = null;

    // Each listener captured target, so removing it stops later clicks from reaching an activity
    // whose fields are already null.
    viewForgetGestureBtn.setOnClickListener(null);
    viewForgetGestureBtn = null;
    viewChangeAccount.setOnClickListener(null);
    viewChangeAccount = null;
    viewFingerDisabled.setOnClickListener(null);
    viewFingerDisabled = null;
    viewChangeUser.setOnClickListener(null);
    viewChangeUser = null;
    viewLockFinger.setOnClickListener(null);
    viewLockFinger = null;
    viewHeaderBack.setOnClickListener(null);
    viewHeaderBack = null;

    this.target = null;
  }
}
