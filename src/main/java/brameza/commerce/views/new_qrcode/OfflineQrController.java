/*
 * Shows stored pay codes with no network. start runs refreshTask at once, and it then repeats
 * every 60 seconds. Each refresh shows the cached current card and pops one stored prepay id. When
 * there is no current card or no code left, a message is shown instead, and choosing another card
 * only reports an error.
 */
package brameza.commerce.views.new_qrcode;

import android.os.Handler;
import android.util.Log;

import java.util.List;

import brameza.commerce.model.CloudPayCardList;
import brameza.commerce.views.new_qrcode.cache.QrCacheFacade;

/**
 * 此时用不到socket了
 */
public class OfflineQrController implements QrController {

	private QrView view;
	private QrCacheFacade qrCache;
	private boolean destroyed;
	private Handler handler = new Handler();
	private Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			refresh(false);
			handler.postDelayed(refreshTask, 60000);
		}
	};

	public OfflineQrController(QrView view) {
		Log.e("newScanQrCode", "NewQrControllerNotNet: be Created!");
		this.view = view;
		this.qrCache = new QrCacheFacade();
		this.destroyed = false;
	}

	@Override
	public void start() {
		handler.post(refreshTask);
	}

	@Override
	public void refresh(boolean restartTimer) {
		if (restartTimer) {
			handler.removeCallbacks(refreshTask);
			handler.postDelayed(refreshTask, 60000);
		}

		// release nulls the view, so timer runs after it stop here.
		if (view == null) {
			return;
		}

		if (qrCache.getCurrentCard() == null) {
			view.showMessage("暂无信息！");
			return;
		} else {
			view.showCurrentCard(qrCache.getCurrentCard());
		}

		// The pop is persisted, so a shown code will not reappear later.
		String prePayId = qrCache.pollPrePayId();
		Log.e("newScanQrCode", "onRefresh: " + prePayId);
		if (prePayId == null) {
			view.showMessage("请联网！");
		} else {
			view.showQrCode(prePayId);
		}
	}

	@Override
	public void release() {
		destroyed = true;
		handler.removeCallbacksAndMessages(null);
		view = null;
	}

	@Override
	public List<CloudPayCardList.ObjsBean> getCards() {
		return qrCache.getCards();
	}

	@Override
	public boolean isCardSelected(int pos) {
		return qrCache.isSelected(pos);
	}

	@Override
	public void selectCard(int index) {
		// Switching cards would need newly fetched codes, so only an error is shown; the destroyed
		// check keeps this off the nulled view after release.
		if (!destroyed) {
			view.showErrorMessage("请联网！");
		}
	}
}
