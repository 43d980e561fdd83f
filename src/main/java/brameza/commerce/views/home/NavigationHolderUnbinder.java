/*
 * Binds a NavigationHolder to its row: the constructor fills iconView and textView from the views
 * the Finder locates under keyObject, and sets a debounced click listener on the row view that
 * calls holder.nav(). unbind() reverses this by nulling those fields and removing the listener, so
 * it belongs after the constructor and may run only once.
 */
package brameza.commerce.views.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import brameza.commerce.R;

public final class NavigationHolderUnbinder implements Unbinder {
    private NavigationHolder holder;
    private View clickView;

    public NavigationHolderUnbinder(final NavigationHolder holder, Finder finder, Object keyObject) {
        this.holder = holder;

        holder.iconView = finder.findRequiredViewAsType(keyObject, R.id.home_navigation_icon, "field 'iconView'", ImageView.class);
        holder.textView = finder.findRequiredViewAsType(keyObject, R.id.home_navigation_text, "field 'textView'", TextView.class);
        clickView = finder.findRequiredView(keyObject, R.id.home_navigation_view, "method 'nav'");
        clickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                holder.nav();
            }
        });
    }

    @Override
    public void unbind() {
        NavigationHolder holder = this.holder;
        // The holder field doubles as the bound flag; it is nulled last, so a second unbind()
        // stops here.
        if (holder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        holder.iconView = null;
        holder.textView = null;

        clickView.setOnClickListener(null);
        clickView = null;
        this.holder = null;
    }
}
