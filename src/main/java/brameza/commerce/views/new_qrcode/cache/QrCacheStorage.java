/*
 * Persists the card list, the pay-code list and the current card as JSON strings in preferences
 * under fixed keys, and reads them back through JsonUtil.
 */
package brameza.commerce.views.new_qrcode.cache;

import com.brameza.xuepay.util.JsonUtil;

import java.util.List;

import brameza.commerce.model.CloudPayCardList;
import brameza.commerce.model.CloudPayCode;
import brameza.commerce.utils.PrefsUtils;

public class QrCacheStorage {

	public void saveCardList(List<CloudPayCardList.ObjsBean> cardList) {
		PrefsUtils.putString("card_list_2_0", JsonUtil.toJson(cardList));
	}

	public void saveBarcodeList(List<CloudPayCode.ObjsBean> barcodeList) {
		PrefsUtils.putString("code_bar_list_2_0", JsonUtil.toJson(barcodeList));
	}

	public List<CloudPayCardList.ObjsBean> loadCardList() {
		return JsonUtil.fromJsonList(PrefsUtils.getString("card_list_2_0"), CloudPayCardList.ObjsBean.class);
	}

	public List<CloudPayCode.ObjsBean> loadBarcodeList() {
		return JsonUtil.fromJsonList(PrefsUtils.getString("code_bar_list_2_0"), CloudPayCode.ObjsBean.class);
	}

	public void saveCurrentCard(CloudPayCardList.ObjsBean currentCard) {
		PrefsUtils.putString("current_card_list_item_2_0", JsonUtil.toJson(currentCard));
	}

	public CloudPayCardList.ObjsBean loadCurrentCard() {
		return JsonUtil.fromJson(PrefsUtils.getString("current_card_list_item_2_0"), CloudPayCardList.ObjsBean.class);
	}

	/**
	 * Removes the card and code lists but leaves the current-card entry in place.
	 */
	public void clearAll() {
		PrefsUtils.remove("card_list_2_0");
		PrefsUtils.remove("code_bar_list_2_0");
	}

	public void clearBarcodeList() {
		PrefsUtils.remove("code_bar_list_2_0");
	}
}
