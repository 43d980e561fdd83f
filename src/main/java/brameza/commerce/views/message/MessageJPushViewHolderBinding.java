/*
 * Wires a message row view into its holder. Four text views go into the holder's fields, and a
 * click on the row container calls openMessage through a debouncing listener. unbind nulls the
 * fields and detaches the listener so the view no longer references the holder. A second unbind
 * throws.
 */
package brameza.commerce.views.message;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import brameza.commerce.R;

public class MessageJPushViewHolderBinding<T extends MessageJPushViewHolder> implements Unbinder {
    protected T target;
    /**
     * Kept so unbind can detach the click listener from the same view.
     */
    private View viewRlData;

    public MessageJPushViewHolderBinding(final T target, Finder finder, Object source) {
        this.target = target;

        target.mTitleView = finder.findRequiredViewAsType(source, R.id.title, "field 'mTitleView'", TextView.class);
        target.mDateView = finder.findRequiredViewAsType(source, R.id.date, "field 'mDateView'", TextView.class);
        target.date_type = finder.findRequiredViewAsType(source, R.id.date_type, "field 'date_type'", TextView.class);
        target.date_count = finder.findRequiredViewAsType(source, R.id.date_count, "field 'date_count'", TextView.class);
        // The description names the method this view serves and appears in the error raised when
        // rl_data is missing.
        this.viewRlData = finder.findRequiredView(source, R.id.rl_data, "method 'openMessage'");
        this.viewRlData.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.openMessage();
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        target.mTitleView = null;
        target.mDateView = null;
        target.date_type = null;
        target.date_count = null;

        this.viewRlData.setOnClickListener(null);
        this.viewRlData = null;

        this.target = null;
    }
}
