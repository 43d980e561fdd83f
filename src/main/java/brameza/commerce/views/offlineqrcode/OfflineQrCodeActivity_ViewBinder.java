/*
 * Serves as the Butter Knife entry point for OfflineQrCodeActivity. It builds an
 * OfflineQrCodeActivityUnbinder, whose constructor performs every binding, and returns it so the
 * caller can unbind later.
 */
package brameza.commerce.views.offlineqrcode;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class OfflineQrCodeActivity_ViewBinder implements ViewBinder<OfflineQrCodeActivity> {
    @Override
    public Unbinder bind(Finder finder, OfflineQrCodeActivity target, Object source) {
        return new OfflineQrCodeActivityUnbinder<>(target, finder, source);
    }
}
