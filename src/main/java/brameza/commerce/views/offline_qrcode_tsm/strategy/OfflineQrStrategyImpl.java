package brameza.commerce.views.offline_qrcode_tsm.strategy;

import java.nio.charset.StandardCharsets;

import brameza.commerce.views.offline_qrcode_tsm.check.AbstractCheckGenerate;
import brameza.commerce.views.offline_qrcode_tsm.check.CheckGenerateEnum;
import brameza.commerce.views.offline_qrcode_tsm.check.OfflineCodeCheck;

/**
 * Runs the check's rules and keeps the result on it. An online code request (OfflineCodeCheck) gives the server's
 * code as it is: the V2 pay list carries no offline key, so no offline part is added. A local offline request gives
 * no code, for the same reason.
 */
public class OfflineQrStrategyImpl implements OfflineQrStrategy {

    private boolean onlineOnly;

    @Override
    public byte[] generate(AbstractCheckGenerate check) {
        CheckGenerateEnum result = check.checkGenerate();
        check.setResult(result);
        onlineOnly = check instanceof OfflineCodeCheck;
        if (onlineOnly && check.getErrorMessage() != null && !check.getErrorMessage().isEmpty()) {
            return check.getErrorMessage().getBytes(StandardCharsets.UTF_8);
        }
        return null;
    }

    @Override
    public boolean isOfflineOnly() {
        return onlineOnly;
    }
}
