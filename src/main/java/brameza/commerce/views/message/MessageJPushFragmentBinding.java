/*
 * Looks up the status layout, the pull-to-refresh layout and the message list in a fragment's
 * view, and assigns them to the fragment's package-visible fields. Each lookup throws if its id is
 * absent from the layout. unbind nulls the fields and may run only once; a second call throws
 * because target is already null.
 */
package brameza.commerce.views.message;

import android.support.v7.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.brameza.xuepay.ui.widget.status.StatusLayout;

import brameza.commerce.R;

public class MessageJPushFragmentBinding<T extends MessageJPushFragment> implements Unbinder {
    protected T target;

    public MessageJPushFragmentBinding(T target, Finder finder, Object source) {
        this.target = target;

        target.mStatusView = finder.findRequiredViewAsType(source, R.id.message_page_status_layout, "field 'mStatusView'", StatusLayout.class);
        target.mRefreshLayout = finder.findRequiredViewAsType(source, R.id.message_page_refresh_layout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
        target.mMessagesView = finder.findRequiredViewAsType(source, R.id.message_page_messages, "field 'mMessagesView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        // Copied to a local so the check and the clears use one reference; clearing this.target
        // last is what makes a second unbind fail.
        T target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        target.mStatusView = null;
        target.mRefreshLayout = null;
        target.mMessagesView = null;

        this.target = null;
    }
}
