package brameza.commerce.views.offline_qrcode_tsm;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import brameza.commerce.utils.PrefsUtils;
import brameza.commerce.views.offline_qrcode_tsm.model.V2PayList;

/**
 * V2 脱机码支付列表的本地缓存(设置项 offline_v2_pay_list, JSON)
 */
public class OfflineQrCodeHelper {
    private static final String KEY_V2_PAY_LIST = "offline_v2_pay_list";

    public static void saveV2PayList(V2PayList payList) {
        PrefsUtils.putString(KEY_V2_PAY_LIST, payList == null ? "" : new Gson().toJson(payList));
    }

    /**
     * @return 缓存的列表, 没有缓存时为 null
     */
    public static V2PayList loadV2PayList() {
        String json = PrefsUtils.getString(KEY_V2_PAY_LIST);
        if (json.isEmpty()) {
            return null;
        }
        try {
            return new Gson().fromJson(json, V2PayList.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }
}
