package brameza.commerce.views.offline_qrcode_tsm.strategy;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import brameza.commerce.utils.PrefsUtils;
import brameza.commerce.utils.SignUtils;
import brameza.commerce.views.offline_qrcode_tsm.check.AbstractCheckGenerate;
import brameza.commerce.views.offline_qrcode_tsm.check.CheckGenerateEnum;
import brameza.commerce.views.offline_qrcode_tsm.check.OfflineCodeCheck;
import brameza.commerce.views.offlineqrcode.OfflineQrCodeActivity;
import brameza.commerce.views.offlineqrcode.OfflineQrUtils;
import brameza.commerce.views.offlineqrcode.model.KeyResponse;
import brameza.commerce.views.offlineqrcode.model.ParamsResponse;
import brameza.commerce.views.offlineqrcode.model.QrCodeResponse;

/**
 * Runs the check's rules (once: a check that counts generations counts this one) and keeps the result on it. An online
 * code request (OfflineCodeCheck) gives the server's code as it is: the V2 pay list carries no offline key, so no
 * offline part is added. A local offline request that the rules allow (OFFLINE) gives the offline code, built as the
 * offline code screen builds its own; a refused one gives no code.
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
        return result == CheckGenerateEnum.OFFLINE ? offlineCode(check) : null;
    }

    /**
     * The offline packet for the pay list's account, numbered by the check's generation count: the payload from the
     * offline key and params the app keeps, sealed by SignUtils, packed by OfflineQrUtils behind a bar code of zeros
     * (no online code). Null while no key or no account of the pay list is kept, or the key cannot seal it.
     */
    private byte[] offlineCode(AbstractCheckGenerate check) {
        Gson gson = new Gson();
        KeyResponse key = gson.fromJson(PrefsUtils.getString("offline_deskey_sha1_params"), KeyResponse.class);
        ParamsResponse params = gson.fromJson(PrefsUtils.getString("offline_qr_code_params"), ParamsResponse.class);
        if (key == null || check.getPayList().getObj().getLIST().isEmpty()) {
            return null;
        }
        try {
            String orderNum = "" + PrefsUtils.getInt(check.countKey);
            JSONObject payload = OfflineQrCodeActivity.buildPayload(key, params, orderNum);
            payload.put("account", check.getPayList().getObj().getLIST().get(0).getACCOUNT() + "");
            QrCodeResponse sealed = gson.fromJson(SignUtils.signPayload(payload.toString()), QrCodeResponse.class);
            if (!sealed.getMessage().getRetCode().equals("0")) {
                return null;
            }
            return OfflineQrUtils.buildPacket(key.getData().getVer(), key.getData().getAlgorithmId(), key.getData().getKeyId(),
                    orderNum, payload.getString("account"), "00000000000000000000", sealed.getMessage().getData().getCode());
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public boolean isOnlineOnly() {
        return onlineOnly;
    }
}
