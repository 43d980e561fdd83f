/*
 * ButterKnife's view binder for NewCardOfflineQrCodeActivity2: every bind call builds and returns
 * one new unbinder for the given target.
 */
package brameza.commerce.views.offline_qrcode_new_card;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class NewCardOfflineQrCodeActivity2_ViewBinder implements ViewBinder<NewCardOfflineQrCodeActivity2> {
    @Override
    public Unbinder bind(Finder finder, NewCardOfflineQrCodeActivity2 target, Object source) {
        // Target, finder and source are passed on unchanged, and the diamond takes its type
        // argument from the target.
        return new NewCardOfflineQrCodeActivity2Unbinder<>(target, finder, source);
    }
}
