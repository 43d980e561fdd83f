/*
 * Gives ButterKnife the binding for MessageJPushViewHolder: bind() returns a new
 * MessageJPushViewHolderBinding over the target and its source as the Unbinder.
 */
package brameza.commerce.views.message;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MessageJPushViewHolder_ViewBinder implements ViewBinder<MessageJPushViewHolder> {
    @Override
    public Unbinder bind(Finder finder, MessageJPushViewHolder target, Object source) {
        return new MessageJPushViewHolderBinding<>(target, finder, source);
    }
}
