/*
 * Binds a face-photo screen. Required lookups fill seven view fields on the target, including a
 * CircleImageView for the photo, and three debounced listeners forward clicks to close, takePhoto
 * and nextStep. Each of the three clickable views is also held in a private field, so unbind can
 * detach its listener after the target's references are nulled. unbind clears the fields, then the
 * listeners, then target, and a second call throws IllegalStateException.
 */
package brameza.commerce.views;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import brameza.commerce.R;
import com.brameza.xuepay.vivowalletnfc.ui.view.CircleImageView;

public class IDFaceBaiduActivityBinding<T extends IDFaceBaiduActivity> implements Unbinder {
  protected T target;

  private View viewHeaderBack;

  private View viewCameraFace;

  private View viewIdFaceNext;

  /**
   * Lookups run in the same order in which unbind clears the fields. Any required id missing from
   * the source throws and stops binding at that point.
   */
  public IDFaceBaiduActivityBinding(final T target, Finder finder, Object source) {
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
    target.tvHeaderTitle = finder.findRequiredViewAsType(source, R.id.tv_header_title, "field 'tvHeaderTitle'", TextView.class);
    target.tvNotification = finder.findRequiredViewAsType(source, R.id.tv_notification, "field 'tvNotification'", TextView.class);
    // findRequiredViewAsType throws if the view under iv_id_face is not a CircleImageView, so a
    // layout change to another image type breaks binding here.
    target.ivIdFace = finder.findRequiredViewAsType(source, R.id.iv_id_face, "field 'ivIdFace'", CircleImageView.class);
    view = finder.findRequiredView(source, R.id.btn_camera_face, "field 'btnCameraFace' and method 'takePhoto'");
    target.btnCameraFace = finder.castView(view, R.id.btn_camera_face, "field 'btnCameraFace'", Button.class);
    viewCameraFace = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.takePhoto();
      }
    });
    target.llIdFace = finder.findRequiredViewAsType(source, R.id.ll_id_face, "field 'llIdFace'", LinearLayout.class);
    // The next button forwards to nextStep, so renaming that activity method requires changing the
    // call below too.
    view = finder.findRequiredView(source, R.id.btn_idFace_next, "field 'btnIdFaceNext' and method 'nextStep'");
    target.btnIdFaceNext = finder.castView(view, R.id.btn_idFace_next, "field 'btnIdFaceNext'", Button.class);
    viewIdFaceNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.nextStep();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvHeaderBack = null;
    target.tvHeaderTitle = null;
    target.tvNotification = null;
    target.ivIdFace = null;
    target.btnCameraFace = null;
    target.llIdFace = null;
    target.btnIdFaceNext = null;

    // Listeners are removed in the order they were attached: header back, camera, then next.
    viewHeaderBack.setOnClickListener(null);
    viewHeaderBack = null;
    viewCameraFace.setOnClickListener(null);
    viewCameraFace = null;
    viewIdFaceNext.setOnClickListener(null);
    viewIdFaceNext = null;

    this.target = null;
  }
}
