/*
 * Holds the card list and the pay-code queue in memory. Both are loaded from QrCacheStorage at
 * construction and written back after every change, so added and consumed codes survive a restart.
 * The code list works as a FIFO: addBarcodes appends at the end and pollPayCode takes from the
 * front. The current card is not kept here; each read goes to storage.
 */
package brameza.commerce.views.new_qrcode.cache;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import brameza.commerce.model.CloudPayCardList;
import brameza.commerce.model.CloudPayCode;

public class QrCodeCache {
	private final QrCacheStorage storage;
	/**
	 * The getters return these same list objects, so callers see later changes.
	 */
	private final List<CloudPayCardList.ObjsBean> cardList;
	private final List<CloudPayCode.ObjsBean> barcodeList;

	public QrCodeCache() {
		storage = new QrCacheStorage();
		// Falls back to an empty list when the load returns null.
		cardList = storage.loadCardList() != null ? storage.loadCardList() : new ArrayList<>();
		barcodeList = storage.loadBarcodeList() != null ? storage.loadBarcodeList() : new ArrayList<>();
		Log.e("newScanQrCode", "CacheBean initialize: " + cardList + "/ " + barcodeList);
	}

	/**
	 * Uses List.get, so pos must be in range.
	 */
	public CloudPayCardList.ObjsBean getCard(int pos) {
		return cardList.get(pos);
	}

	public CloudPayCode.ObjsBean pollPayCode() {
		Log.e("newScanQrCode", "getAndRemoveCurrentPayCode:barcodeList.size()= " + barcodeList.size());
		if (barcodeList == null || barcodeList.size() == 0) {
			return null;
		}
		CloudPayCode.ObjsBean result = barcodeList.get(0);
		barcodeList.remove(0);
		// Saved after each poll so a handed-out code is not issued again after a restart.
		storage.saveBarcodeList(barcodeList);
		return result;
	}

	public List<CloudPayCardList.ObjsBean> getCardList() {
		return cardList;
	}

	public void saveCardList(List<CloudPayCardList.ObjsBean> list) {
		// Contents are replaced in place so references from getCardList stay valid.
		cardList.clear();
		cardList.addAll(list);
		storage.saveCardList(list);
	}

	public List<CloudPayCode.ObjsBean> getBarcodeList() {
		return barcodeList;
	}

	/**
	 * With [a,b] cached, adding [c,d] gives [a,b,c,d], or just [c,d] when replace is true.
	 */
	public void addBarcodes(List<CloudPayCode.ObjsBean> list, boolean replace) {
		if (replace) {
			barcodeList.clear();
		}
		barcodeList.addAll(list);
		storage.saveBarcodeList(barcodeList);
	}

	public void saveCurrentCard(CloudPayCardList.ObjsBean currentCard) {
		storage.saveCurrentCard(currentCard);
	}

	public CloudPayCardList.ObjsBean getCurrentCard() {
		return storage.loadCurrentCard();
	}


	public void clearBarcodes() {
		barcodeList.clear();
		storage.clearBarcodeList();
	}
}
