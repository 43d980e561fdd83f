/*
 * Sets OpenDoorActivity's title bar and door layout fields from the source views when constructed,
 * and sets them back to null on unbind. It is generic over T so that subclasses of
 * OpenDoorActivity reuse the same field wiring.
 */
package brameza.commerce.views;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import brameza.commerce.R;
import brameza.commerce.component.TitleBar;
import brameza.commerce.views.widget.CustomOpenDoorLayout;

/**
 * Binds OpenDoorActivity's title bar and door card, and clears them again on unbind.
 */
public class OpenDoorActivityUnbinder<T extends OpenDoorActivity> implements Unbinder {
    protected T target;

    public OpenDoorActivityUnbinder(T target, Finder finder, Object source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view has another type, so a
        // layout without these views fails at bind time.
        target.mTitleBar = finder.findRequiredViewAsType(source, R.id.title_bar, "field 'mTitleBar'", TitleBar.class);
        target.mCodl = finder.findRequiredViewAsType(source, R.id.codl, "field 'mCodl'", CustomOpenDoorLayout.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind finds the target already null and throws, so each binding is cleared
        // only once.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target.mTitleBar = null;
        target.mCodl = null;
        this.target = null;
    }
}
