/*
 * Shared contract of the online and offline pay-code controllers: start, timed refresh, card
 * selection and release.
 */
package brameza.commerce.views.new_qrcode;

import java.util.List;

import brameza.commerce.model.CloudPayCardList;

public interface QrController {

	void start();

	void refresh(boolean restartTimer);

	boolean isCardSelected(int pos);

	List<CloudPayCardList.ObjsBean> getCards();

	void selectCard(int index);

	void release();

}
