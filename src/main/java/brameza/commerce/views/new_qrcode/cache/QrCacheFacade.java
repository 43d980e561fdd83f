/*
 * Adds card selection on top of QrCodeCache. The current card is read from storage once at
 * construction, kept in memory, and written back on each selection. Codes are handed out as prepay
 * ids, one per poll, so each read removes a code.
 */
package brameza.commerce.views.new_qrcode.cache;

import java.util.List;

import brameza.commerce.model.CloudPayCardList;
import brameza.commerce.model.CloudPayCode;

public class QrCacheFacade {
	private QrCodeCache cache;
	private CloudPayCardList.ObjsBean currentCard;

	public QrCacheFacade(){
		cache = new QrCodeCache();
		currentCard = cache.getCurrentCard();
	}

	public void saveCards(List<CloudPayCardList.ObjsBean> cardList) {
		cache.saveCardList(cardList);
	}

	public void addPayCodes(List<CloudPayCode.ObjsBean> barcodeList, boolean replace) {
		cache.addBarcodes(barcodeList, replace);
	}

	/**
	 * pos must be a valid index into the cached card list; a null entry there leaves the selection
	 * unchanged and returns false.
	 */
	public boolean selectCard(int pos) {
		CloudPayCardList.ObjsBean card = cache.getCard(pos);
		if(card == null)
			return false;

		currentCard = card;
		cache.saveCurrentCard(currentCard);
		return true;
	}

	public boolean isSelected(int pos) {
		CloudPayCardList.ObjsBean card = cache.getCard(pos);
		// Matches by seqNo rather than identity, because the current card comes from storage
		// separately from the list entries.
		return card != null && (currentCard != null && currentCard.getSeqNo() == card.getSeqNo());
	}

	public CloudPayCardList.ObjsBean getCurrentCard() {
		return currentCard;
	}

	public boolean isCardListEmpty() {
		return cache.getCardList()==null || cache.getCardList().size() == 0;
	}

	/**
	 * Null when the queue is empty; otherwise the head code is removed and its prepay id is
	 * returned.
	 */
	public String pollPrePayId() {
		CloudPayCode.ObjsBean payCodeBean = cache.pollPayCode();
		if(payCodeBean == null)
			return null;

		return payCodeBean.getPrePayId();
	}

	public List<CloudPayCardList.ObjsBean> getCards(){
		return cache.getCardList();
	}

	public int getPayCodeCount() {
		return cache.getBarcodeList().size();
	}

	public void clearPayCodes() {
		cache.clearBarcodes();
	}
}
