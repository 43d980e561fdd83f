/*
 * Gives ButterKnife the binding for MessagePagerFragment: bind() returns a new
 * MessagePagerFragmentBinding over the target and source as the Unbinder.
 */
package brameza.commerce.views.message;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MessagePagerFragment_ViewBinder implements ViewBinder<MessagePagerFragment> {
    @Override
    public Unbinder bind(Finder finder, MessagePagerFragment target, Object source) {
        return new MessagePagerFragmentBinding(target, finder, source);
    }
}
