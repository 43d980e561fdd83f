/*
 * ButterKnife's view binder for V2OfflineQrCodeActivity: bind looks up no views itself and only
 * builds an unbinder.
 */
package brameza.commerce.views.offline_qrcode_tsm;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class V2OfflineQrCodeActivity_ViewBinder implements ViewBinder<V2OfflineQrCodeActivity> {
    @Override
    public Unbinder bind(Finder finder, V2OfflineQrCodeActivity target, Object source) {
        // Each call returns a new unbinder, given the target, finder and source as received.
        return new V2OfflineQrCodeActivityUnbinder<>(target, finder, source);
    }
}
