/*
 * Binds a HomeFragment to its layout: it looks up the header, title, language, refresh, list and
 * four menu views into the fragment's fields, hooks seven of them to click handlers on the
 * fragment, and copies divider colours, divider sizes and a label string out of resources. Views
 * that take clicks are also kept in this binder's own fields, so unbind() can remove their
 * listeners after the fragment's fields are nulled. unbind() works once; a second call throws.
 */
package brameza.commerce.views.home;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import brameza.commerce.R;

public final class HomeFragmentBinder implements Unbinder {
  /**
   * Null after unbind(); the click listeners capture the constructor parameter, not this field, so
   * they keep calling the fragment until unbind() detaches them.
   */
  private HomeFragment target;

  private View personView;
  private View settingsView;
  private View languageButton;
  private View menu1Button;
  private View menu2Button;
  private View menu3Button;
  private View menu4Button;

  public HomeFragmentBinder(HomeFragment target, Finder finder, Object source, Resources res,
                            Resources.Theme theme) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the layout; the descriptive string is what
    // its error message names.
    view = finder.findRequiredView(source, R.id.home_person, "field 'homePerson' and method 'onPersonClicked'");
    // castView checks the found view's type and throws with the field name if it is not an
    // ImageView, so one lookup serves both the field and the click binding.
    target.homePerson = finder.castView(view, R.id.home_person, "field 'homePerson'", ImageView.class);
    personView = view;
    // DebouncingOnClickListener ignores further clicks until the main thread has handled the
    // first, so a rapid double tap runs onPersonClicked() once.
    personView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPersonClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.home_settings, "field 'homeSettings' and method 'onSettingsClicked'");
    target.homeSettings = finder.castView(view, R.id.home_settings, "field 'homeSettings'", ImageView.class);
    settingsView = view;
    settingsView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSettingsClicked();
      }
    });
    target.titleContainerView = finder.findRequiredView(source, R.id.home_title_container, "field 'titleContainerView'");
    target.titleTextView = finder.findRequiredViewAsType(source, R.id.home_title_text, "field 'titleTextView'", TextView.class);
    target.titleIconView = finder.findRequiredViewAsType(source, R.id.home_title_icon, "field 'titleIconView'", ImageView.class);
    view = finder.findRequiredView(source, R.id.home_language, "field 'languageView' and method 'onLanguageChanged'");
    target.languageView = finder.castView(view, R.id.home_language, "field 'languageView'", ImageView.class);
    languageButton = view;
    languageButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLanguageChanged();
      }
    });
    target.refreshView = finder.findRequiredViewAsType(source, R.id.home_refresh, "field 'refreshView'", SmartRefreshLayout.class);
    target.contentView = finder.findRequiredViewAsType(source, R.id.home_content, "field 'contentView'", RecyclerView.class);
    target.menuContainerView = finder.findRequiredViewAsType(source, R.id.home_menu_container, "field 'menuContainerView'", ViewGroup.class);
    // Menu views are stored as plain View with no castView, so any view type is accepted for these
    // ids.
    view = finder.findRequiredView(source, R.id.home_menu_1, "field 'menu1View' and method 'onMenu1Clicked'");
    target.menu1View = view;
    menu1Button = view;
    menu1Button.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMenu1Clicked();
      }
    });
    view = finder.findRequiredView(source, R.id.home_menu_2, "field 'menu2View' and method 'onMenu2Clicked'");
    target.menu2View = view;
    menu2Button = view;
    menu2Button.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMenu2Clicked();
      }
    });
    view = finder.findRequiredView(source, R.id.home_menu_3, "field 'menu3View' and method 'onMenu3Clicked'");
    target.menu3View = view;
    menu3Button = view;
    menu3Button.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMenu3Clicked();
      }
    });
    view = finder.findRequiredView(source, R.id.home_menu_4, "field 'menu4View' and method 'onMenu4Clicked'");
    target.menu4View = view;
    menu4Button = view;
    menu4Button.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMenu4Clicked();
      }
    });
    target.imageYZYD = finder.findRequiredViewAsType(source, R.id.home_image_yzyd, "field 'imageYZYD'", ImageView.class);
    // Colours and sizes are resolved once, at bind time, against the theme passed in; the fragment
    // keeps plain ints, which unbind() leaves as they are.
    target.cardDividerColor = Utils.getColor(res, theme, R.color.home_card_divider);
    target.lineDividerColor = Utils.getColor(res, theme, R.color.home_line_divider);
    target.cardDividerHeight = res.getDimensionPixelSize(R.dimen.home_card_divider_height);
    target.lineDividerHeight = res.getDimensionPixelSize(R.dimen.home_line_divider_height);
    target.lineDividerLeft = res.getDimensionPixelSize(R.dimen.home_line_divider_left);
    // The label is likewise looked up in the resources of the context given at bind time, so it
    // follows that context's configuration.
    target.navAllText = res.getString(R.string.all_text);
  }

  @Override
  public void unbind() {
    HomeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.homePerson = null;
    target.homeSettings = null;
    target.titleContainerView = null;
    target.titleTextView = null;
    target.titleIconView = null;
    target.languageView = null;
    target.refreshView = null;
    target.contentView = null;
    target.menuContainerView = null;
    target.menu1View = null;
    target.menu2View = null;
    target.menu3View = null;
    target.menu4View = null;
    target.imageYZYD = null;

    // Listeners are removed after the fragment fields are nulled, so a view still referenced
    // elsewhere no longer calls into the fragment.
    personView.setOnClickListener(null);
    personView = null;
    settingsView.setOnClickListener(null);
    settingsView = null;
    languageButton.setOnClickListener(null);
    languageButton = null;
    menu1Button.setOnClickListener(null);
    menu1Button = null;
    menu2Button.setOnClickListener(null);
    menu2Button = null;
    menu3Button.setOnClickListener(null);
    menu3Button = null;
    menu4Button.setOnClickListener(null);
    menu4Button = null;
  }
}
