/*
 * Connects an ID-card verification layout to its activity. Required lookups fill ten view fields.
 * The header back view, both camera buttons and the next button get debounced listeners that call
 * close, frontPhoto, backPhoto and next. Private copies of those four clickable views let unbind
 * remove their listeners once the target's fields are already null. Every id must be present with
 * the expected type, and after one unbind the binding refuses further calls.
 */
package brameza.commerce.views;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import brameza.commerce.R;

public class IDCardVerificationActivityBinding<T extends IDCardVerificationActivity> implements Unbinder {
  protected T target;

  private View viewHeaderBack;

  private View viewCameraFront;

  private View viewCameraBack;

  private View viewIdCardNext;

  /**
   * target is final and captured by the four anonymous listeners, so each click reaches this same
   * activity instance until unbind detaches the listener.
   */
  public IDCardVerificationActivityBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    view = finder.findRequiredView(source, R.id.tv_header_back, "field 'tvHeaderBack' and method 'close'");
    target.tvHeaderBack = finder.castView(view, R.id.tv_header_back, "field 'tvHeaderBack'", TextView.class);
    viewHeaderBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.close();
      }
    });
    // Image and layout fields use findRequiredViewAsType, which looks up and casts in one step.
    // Only the clickable views are fetched and cast separately.
    target.ivIdCardFront = finder.findRequiredViewAsType(source, R.id.iv_idCard_front, "field 'ivIdCardFront'", ImageView.class);
    view = finder.findRequiredView(source, R.id.btn_camera_front, "field 'btnCameraFront' and method 'frontPhoto'");
    target.btnCameraFront = finder.castView(view, R.id.btn_camera_front, "field 'btnCameraFront'", Button.class);
    viewCameraFront = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.frontPhoto();
      }
    });
    target.llIdCardFront = finder.findRequiredViewAsType(source, R.id.ll_idCard_front, "field 'llIdCardFront'", LinearLayout.class);
    target.ivIdCardBack = finder.findRequiredViewAsType(source, R.id.iv_idCard_back, "field 'ivIdCardBack'", ImageView.class);
    view = finder.findRequiredView(source, R.id.btn_camera_back, "field 'btnCameraBack' and method 'backPhoto'");
    target.btnCameraBack = finder.castView(view, R.id.btn_camera_back, "field 'btnCameraBack'", Button.class);
    viewCameraBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backPhoto();
      }
    });
    target.llIdCardBack = finder.findRequiredViewAsType(source, R.id.ll_idCard_back, "field 'llIdCardBack'", LinearLayout.class);
    view = finder.findRequiredView(source, R.id.btn_idCard_next, "field 'btnIdCardNext' and method 'next'");
    target.btnIdCardNext = finder.castView(view, R.id.btn_idCard_next, "field 'btnIdCardNext'", Button.class);
    viewIdCardNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.next();
      }
    });
    // The two uploading layouts come last. If either id is absent, the constructor throws after
    // all earlier fields and listeners are already set.
    target.llFrontUploading = finder.findRequiredViewAsType(source, R.id.ll_front_uploading, "field 'llFrontUploading'", LinearLayout.class);
    target.llBackUploading = finder.findRequiredViewAsType(source, R.id.ll_back_uploading, "field 'llBackUploading'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind: target is nulled at the end, so a repeat call fails here
    // before touching any field.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvHeaderBack = null;
    target.ivIdCardFront = null;
    target.btnCameraFront = null;
    target.llIdCardFront = null;
    target.ivIdCardBack = null;
    target.btnCameraBack = null;
    target.llIdCardBack = null;
    target.btnIdCardNext = null;
    target.llFrontUploading = null;
    target.llBackUploading = null;

    // viewHeaderBack and the other private references are dereferenced without a check. A
    // constructor that returned has set all four.
    viewHeaderBack.setOnClickListener(null);
    viewHeaderBack = null;
    viewCameraFront.setOnClickListener(null);
    viewCameraFront = null;
    viewCameraBack.setOnClickListener(null);
    viewCameraBack = null;
    viewIdCardNext.setOnClickListener(null);
    viewIdCardNext = null;

    this.target = null;
  }
}
