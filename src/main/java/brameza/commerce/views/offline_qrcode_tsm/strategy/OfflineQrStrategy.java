package brameza.commerce.views.offline_qrcode_tsm.strategy;

import brameza.commerce.views.offline_qrcode_tsm.check.AbstractCheckGenerate;

/** Turns a checked code request into the bytes the QR shows (null: no code may be shown). */
public interface OfflineQrStrategy {
    byte[] generate(AbstractCheckGenerate check);

    /** Whether the last code was the online code alone (no offline part). */
    boolean isOnlineOnly();
}
