/*
 * Binds a NewsHolder to its news row: the constructor fills the icon, title, content, date and
 * badge fields from views found under keyObject, and makes a debounced tap on the row view call
 * holder.news(). unbind() nulls those five fields and removes the listener, and throws if it runs
 * a second time.
 */
package brameza.commerce.views.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import brameza.commerce.R;

public final class NewsHolderUnbinder implements Unbinder {
    private NewsHolder holder;
    private View clickView;

    public NewsHolderUnbinder(final NewsHolder holder, Finder finder, Object keyObject) {
        this.holder = holder;

        holder.iconView = finder.findRequiredViewAsType(keyObject, R.id.home_news_icon, "field 'iconView'", ImageView.class);
        holder.titleView = finder.findRequiredViewAsType(keyObject, R.id.home_news_title, "field 'titleView'", TextView.class);
        holder.contentView = finder.findRequiredViewAsType(keyObject, R.id.home_news_content, "field 'contentView'", TextView.class);
        holder.dateView = finder.findRequiredViewAsType(keyObject, R.id.home_news_date, "field 'dateView'", TextView.class);
        // badge is looked up as a plain View, with no type check, unlike the four typed lookups
        // above.
        holder.badge = finder.findRequiredView(keyObject, R.id.badge, "field 'badge'");
        // The click view is kept in a field only so unbind() can remove its listener.
        clickView = finder.findRequiredView(keyObject, R.id.home_news_view, "method 'news'");
        clickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                holder.news();
            }
        });
    }

    @Override
    public void unbind() {
        NewsHolder holder = this.holder;
        if (holder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        holder.iconView = null;
        holder.titleView = null;
        holder.contentView = null;
        holder.dateView = null;
        holder.badge = null;

        clickView.setOnClickListener(null);
        clickView = null;
        this.holder = null;
    }
}
