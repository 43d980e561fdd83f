package brameza.commerce.views.offline_qrcode_tsm;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import brameza.commerce.model.UserMe;
import brameza.commerce.utils.PrefsUtils;
import brameza.commerce.views.BarCodeActivity;
import brameza.commerce.views.QrCodeActivity;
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

    /**
     * The bar code screen for the pay type chosen in the V2 list (its account, or the user's when the list has none).
     */
    public static Intent buildBarCodeIntent(Context context, int index, String payType, String ticketId) {
        V2PayList list = loadV2PayList();
        String account = UserMe.load().getAccount();
        if (list != null && list.getObj() != null && list.getObj().getLIST() != null && index < list.getObj().getLIST().size()) {
            account = list.getObj().getLIST().get(index).getACCOUNT() + "";
        }
        Intent intent = new Intent(context, BarCodeActivity.class);
        intent.putExtra("code_num", "");
        intent.putExtra("account", account);
        intent.putExtra("accType", payType);
        intent.putExtra("flag", "00");
        intent.putExtra("ticketId", ticketId);
        return intent;
    }

    /** The big QR screen for the code shown (type 2 when it is the online code alone, else 1). */
    public static Intent buildOfflineQrIntent(Context context, boolean onlineOnly) {
        Intent intent = new Intent(context, QrCodeActivity.class);
        intent.putExtra("type", onlineOnly ? 2 : 1);
        return intent;
    }
}
