/*
 * Connects an agreement screen's layout to its activity. The constructor looks up four required
 * views by resource id and stores them in the target's fields, and it routes clicks on the next
 * button to onButtonNextClicked. unbind reverses all of this. Each lookup is required, so the
 * constructor must run after the layout is in place, and unbind may be called only once per
 * binding.
 */
package brameza.commerce.views;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import me.grantland.widget.AutofitTextView;

import brameza.commerce.R;
import brameza.commerce.component.TitleBar;

public class AgreeArticleActivityBinding<T extends AgreeArticleActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind can detach the click listener without going through the target, whose
   * buttonNext field is nulled first.
   */
  private View viewButtonNext;

  public AgreeArticleActivityBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    view = finder.findRequiredView(source, R.id.button_next, "field 'buttonNext' and method 'onButtonNextClicked'");
    target.buttonNext = finder.castView(view, R.id.button_next, "field 'buttonNext'", Button.class);
    viewButtonNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onButtonNextClicked();
      }
    });
    target.checkBoxAgree = finder.findRequiredViewAsType(source, R.id.checkBox_agree, "field 'checkBoxAgree'", CheckBox.class);
    target.titleBar = finder.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", TitleBar.class);
    target.tvContent = finder.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", AutofitTextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.buttonNext = null;
    target.checkBoxAgree = null;
    target.titleBar = null;
    target.tvContent = null;

    viewButtonNext.setOnClickListener(null);
    viewButtonNext = null;

    this.target = null;
  }
}
