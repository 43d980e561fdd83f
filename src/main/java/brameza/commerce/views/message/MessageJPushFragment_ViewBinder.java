/*
 * Gives ButterKnife the binding for MessageJPushFragment: bind() wraps the target and its Finder
 * lookups in a MessageJPushFragmentBinding and returns it as the Unbinder.
 */
package brameza.commerce.views.message;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MessageJPushFragment_ViewBinder implements ViewBinder<MessageJPushFragment> {
    @Override
    public Unbinder bind(Finder finder, MessageJPushFragment target, Object source) {
        return new MessageJPushFragmentBinding<>(target, finder, source);
    }
}
