/*
 * Fills HomeFragment3's view fields from source, attaches debounced click listeners that call its
 * settings, person, language and four menu handlers, and reads divider colours, sizes and a label
 * from resources. The clicked views are also held here so unbind can detach their listeners.
 * unbind clears the view fields and works only once.
 */
package brameza.commerce.views.newhome;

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

/**
 * Binds HomeFragment3's title, menu, list and refresh views with their click handlers, and
 * resolves the divider colours, sizes and the "all" label.
 */
public final class HomeFragment3Binder implements Unbinder {
  /**
   * Null after unbind; this is what marks the bindings as cleared.
   */
  private HomeFragment3 target;

  /**
   * Each holds a clicked view so unbind can remove its listener after the target's fields are
   * nulled.
   */
  private View settingsView;
  private View personView;
  private View languageButton;
  private View menu1Button;
  private View menu2Button;
  private View menu3Button;
  private View menu4Button;

  public HomeFragment3Binder(final HomeFragment3 target, Finder finder, Object source, Resources res,
                             Resources.Theme theme) {
    this.target = target;

    // Reused for each clickable view: found once, cast into the target's field, then given its
    // listener.
    View view;
    // findRequiredViewAsType fails with an error naming the field when the id is missing or the
    // view has another type.
    target.titleIconView = finder.findRequiredViewAsType(source, R.id.title, "field 'titleIconView'", ImageView.class);
    target.titleTextView = finder.findRequiredViewAsType(source, R.id.titleTextView, "field 'titleTextView'", TextView.class);
    // The view with id title_divider goes into titleContainerView as a plain View, with no cast.
    target.titleContainerView = finder.findRequiredView(source, R.id.title_divider, "field 'titleContainerView'");
    target.contentView = finder.findRequiredViewAsType(source, R.id.recycleview, "field 'contentView'", RecyclerView.class);
    target.menuContainerView = finder.findRequiredViewAsType(source, R.id.btnViewMenu, "field 'menuContainerView'", ViewGroup.class);
    // The description names both the field and the handler and is used in the error if the view is
    // absent.
    view = finder.findRequiredView(source, R.id.home_setting, "field 'homeSettings' and method 'onSettingsClicked'");
    target.homeSettings = finder.castView(view, R.id.home_setting, "field 'homeSettings'", ImageView.class);
    settingsView = view;
    // Debounced so a rapid second tap does not call onSettingsClicked again before the next frame.
    settingsView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSettingsClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.home_person, "field 'homePerson' and method 'onPersonClicked'");
    target.homePerson = finder.castView(view, R.id.home_person, "field 'homePerson'", ImageView.class);
    personView = view;
    personView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPersonClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.home_language, "field 'languageView' and method 'onLanguageChanged'");
    target.languageView = finder.castView(view, R.id.home_language, "field 'languageView'", ImageView.class);
    languageButton = view;
    languageButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLanguageChanged();
      }
    });
    target.refreshView = finder.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshView'", SmartRefreshLayout.class);
    view = finder.findRequiredView(source, R.id.home_menu1, "field 'menu1View' and method 'onMenu1Clicked'");
    // Menu views need no cast, so the same View goes to the target field and to menu1Button.
    target.menu1View = view;
    menu1Button = view;
    menu1Button.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMenu1Clicked();
      }
    });
    view = finder.findRequiredView(source, R.id.home_menu2, "field 'menu2View' and method 'onMenu2Clicked'");
    target.menu2View = view;
    menu2Button = view;
    menu2Button.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMenu2Clicked();
      }
    });
    view = finder.findRequiredView(source, R.id.home_menu3, "field 'menu3View' and method 'onMenu3Clicked'");
    target.menu3View = view;
    menu3Button = view;
    menu3Button.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMenu3Clicked();
      }
    });
    view = finder.findRequiredView(source, R.id.home_menu4, "field 'menu4View' and method 'onMenu4Clicked'");
    target.menu4View = view;
    menu4Button = view;
    menu4Button.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMenu4Clicked();
      }
    });
    // Colours, sizes and the label are plain values, so unbind does not clear them.
    target.lineDividerColor = Utils.getColor(res, theme, R.color.line_color);
    target.cardDividerColor = Utils.getColor(res, theme, R.color.cardBackgroundColor);
    // getDimensionPixelSize rounds to whole pixels, giving at least 1 for a nonzero size.
    target.lineDividerHeight = res.getDimensionPixelSize(R.dimen.line_divider_height);
    target.lineDividerLeft = res.getDimensionPixelSize(R.dimen.line_divider_left);
    target.cardDividerHeight = res.getDimensionPixelSize(R.dimen.card_divider_height);
    target.navAllText = res.getString(R.string.home_nav_all_title);
  }

  @Override
  public void unbind() {
    HomeFragment3 target = this.target;
    // A second unbind throws, because target is cleared on the next line before anything else.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the view references so the fragment does not hold views of a layout that is gone.
    target.titleIconView = null;
    target.titleTextView = null;
    target.titleContainerView = null;
    target.contentView = null;
    target.menuContainerView = null;
    target.homeSettings = null;
    target.homePerson = null;
    target.languageView = null;
    target.refreshView = null;
    target.menu1View = null;
    target.menu2View = null;
    target.menu3View = null;
    target.menu4View = null;

    // Listeners are removed through the views held here, since the target's fields are already
    // null.
    settingsView.setOnClickListener(null);
    settingsView = null;
    personView.setOnClickListener(null);
    personView = null;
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
