/*
 * Screen callbacks the controllers drive: loading state, current card, QR content from a prepay
 * id, messages, door opening, pay results and token expiry.
 */
package brameza.commerce.views.new_qrcode;

import brameza.commerce.model.CloudPayCardList;
import brameza.commerce.model.CloudSocketPush;

public interface QrView {
	void openDoor(String doorCode);

	void showCurrentCard(CloudPayCardList.ObjsBean item);

	void showPayResult(CloudSocketPush.MsgContent msgContent);

	void onTokenExpired();

	void showMessage(String msg);

	void onCardsLoadFailed();

	void showErrorMessage(String msg);

	void showLoading();

	void showQrCode(String msg);

	void hideLoading();
}
