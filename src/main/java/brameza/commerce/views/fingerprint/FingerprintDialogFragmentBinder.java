/*
 * Looks up the dialog's status text and cancel button in source, stores them in the dialog's
 * fields and forwards cancel clicks to onCancelClicked; unbind undoes this once.
 */
package brameza.commerce.views.fingerprint;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import brameza.commerce.R;
import com.brameza.xuepay.ui.dialog.FingerprintDialogFragment;

/**
 * Binds the fingerprint dialog: the status text and the cancel button, whose click calls
 * onCancelClicked().
 */
public class FingerprintDialogFragmentBinder<T extends FingerprintDialogFragment> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can detach the click listener from the same view.
   */
  private View viewCancel;

  public FingerprintDialogFragmentBinder(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.statusText = finder.findRequiredViewAsType(source, R.id.fingerprint_status, "field 'statusText'", TextView.class);
    // findRequired lookups fail with an error naming the field if the id is absent from the
    // layout.
    view = finder.findRequiredView(source, R.id.fingerprint_cancel, "field 'cancelButton' and method 'onCancelClicked'");
    target.cancelButton = finder.castView(view, R.id.fingerprint_cancel, "field 'cancelButton'", Button.class);
    viewCancel = view;
    // The debouncing listener ignores further clicks until the next frame, so a double tap cancels
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancelClicked();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is cleared at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.statusText = null;
    target.cancelButton = null;

    viewCancel.setOnClickListener(null);
    viewCancel = null;

    this.target = null;
  }
}
