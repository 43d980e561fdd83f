/*
 * Drives the online pay-code screen. start shows loading and connects a poll-gateway socket. Once
 * connected, it signs in with the stored token, and a successful sign-in loads the pay cards and
 * starts a 30-second heartbeat. Cards pass a token check and are cached in a QrCacheFacade, with
 * card 0 selected if it is not already. refresh then pops one cached prepay id to show and fetches
 * more codes whenever the cache is empty or running low. Socket pushes either open a door page or
 * show a pay result.
 */
package brameza.commerce.views.new_qrcode;

import android.os.Handler;
import android.util.Log;

import com.brameza.xuepay.util.JsonUtil;

import java.util.List;

import brameza.commerce.login.LoginController;
import brameza.commerce.login.PayCodeManager;
import brameza.commerce.login.ResultCallback;
import brameza.commerce.model.CloudPayCardList;
import brameza.commerce.model.CloudPayCode;
import brameza.commerce.model.CloudSocketPush;
import brameza.commerce.model.UserMe;
import brameza.commerce.views.new_qrcode.cache.QrCacheFacade;
import brameza.commerce.views.new_qrcode.socket.PollGatewaySocketManager;
import brameza.commerce.views.new_qrcode.socket.SocketManager;

public class NewQrController implements QrController {

	private QrView view;
	private final SocketManager socket;
	private QrCacheFacade qrCache;
	/**
	 * When fewer than 10 codes remain after one is shown, refresh fetches more in the background.
	 */
	private int minCachedPayCodes =10;
	/**
	 * Set only by release; the async result callbacks return early when it is true so they skip a
	 * released view.
	 */
	private boolean destroyed;
	/**
	 * These counters are never reset, so the limits (2 sign-in retries, 3 card loads, 3 QR loads)
	 * count over the whole controller lifetime, not per attempt.
	 */
	private int signInRetryCount = 0;
	private int cardLoadRetryCount = 0;
	private int qrLoadRetryCount = 0;
	/**
	 * Uses the looper of the constructing thread; both the heartbeat and refresh tasks run here,
	 * and release clears all of them.
	 */
	private Handler handler = new Handler();
	/**
	 * Sends a heartbeat and reposts itself every 30 seconds, from the first successful sign-in
	 * until release.
	 */
	private Runnable heartbeatTask = new Runnable() {
		@Override
		public void run() {
			sendHeartbeat();
			handler.postDelayed(heartbeatTask, 30000);
		}
	};

	public NewQrController(QrView view) {
		Log.e("newScanQrCode", "NewQrController: be Created!");
		this.view = view;

		SocketManager.SocketCallback callback = new SocketManager.SocketCallback() {
			@Override
			public void onConnected() {
				Log.e("newScanQrCode", "onConnected");
				signIn();
			}

			@Override
			public void onError(String errorMsg) {
				Log.e("newScanQrCode", "error：" + errorMsg);
				if (NewQrController.this.view != null) {
					NewQrController.this.view.showErrorMessage("soket error:" + errorMsg);
				}
			}

			@Override
			public void onSignIn(int result) {
				// Result 0 means success; any other value retries sign-in twice more (three
				// attempts in total) before the failure message is shown.
				Log.e("newScanQrCode", result == 0 ? "签到成功" : "签到失败");
				if (result == 0) {
					//签到成功，加载支付方式并开始心跳
					loadCards();
					handler.post(heartbeatTask);
				} else {
					if (signInRetryCount < 2) {
						signInRetryCount++;
						signIn();
					} else {
						if (NewQrController.this.view != null) {
							NewQrController.this.view.showMessage("签到失败！");
						}
					}
				}
			}

			@Override
			public void onHeartbeat(int result) {
				Log.e("newScanQrCode", result == 0 ? "心跳成功" : "心跳失败");
			}

			@Override
			public void onReceived(SocketManager.ReceivedOperate receivedOperate, String msg, CloudSocketPush.MsgContent msgContent) {
				// A non-null msg wins and is passed on as the door code; msgContent is used as a
				// pay result only when msg is null, and receivedOperate is not consulted.
				if (msg != null) {
					//打开开门页
					if (NewQrController.this.view != null) {
						Log.e("newScanQrCode", "open Door！");
						NewQrController.this.view.openDoor(msg);
					}
				} else if (msgContent != null) {
					//打开支付结果页
					if (NewQrController.this.view != null) {
						Log.e("newScanQrCode", "打开支付结果页！");
						NewQrController.this.view.showPayResult(msgContent);
					}
				} else {
					Log.e("newScanQrCode", "接收到的信息格式不正确！");
				}
			}
		};

		// Nothing connects until start calls socket.connect.
		this.socket = new PollGatewaySocketManager(callback);
		this.qrCache = new QrCacheFacade();
		this.destroyed = false;
	}

	@Override
	public void start() {
		view.showLoading();
		socket.connect();
	}


	/**
	 * The token check runs before the card download; any result other than backStatus 0 on a live
	 * controller falls into the token-expired branch, which does nothing once release has nulled
	 * the view.
	 */
	private void loadCards() {
		LoginController.getInstance().checkToken(new ResultCallback() {
			@Override
			public void onResult(int status, int backStatus, Object object) {
				if (backStatus == 0 && destroyed != true) {
					PayCodeManager.getInstance().loadCloudPayCards(new ResultCallback() {
						@Override
						public void onResult(int status, int backStatus, Object object) {
							if (destroyed) {
								return;
							}
							view.hideLoading();
							if (backStatus == 0) {
								List<CloudPayCardList.ObjsBean> cardList = (List<CloudPayCardList.ObjsBean>) object;
								Log.e("newScanQrCode", "下载支付列表成功：" + cardList);
								// An empty list returns before caching, so the old card list stays
								// and no codes are fetched.
								if (cardList.size() == 0) {
									view.showMessage("请添加支付方式");
									return;
								}

								qrCache.saveCards(cardList);
								// If card 0 is not the current selection, cached codes belong to
								// another card, so they are cleared before card 0 is selected.
								if (!qrCache.isSelected(0)) {
									//重置
									qrCache.clearPayCodes();
									qrCache.selectCard(0);
								}
								if (view != null) {//view == null situations exit current view
									view.showCurrentCard(cardList.get(0));
								}

								// Shows a cached code or fetches new ones, without touching the
								// refresh timer.
								refresh(false);
							} else {
								Log.e("newScanQrCode", "下载支付列表失败！");
								if (view != null) {
									if (cardLoadRetryCount < 3) {
										cardLoadRetryCount++;
										// Each retry repeats the token check as well as the
										// download.
										loadCards();
									} else {
										view.onCardsLoadFailed();
										view.showErrorMessage(object.toString());
									}
								}
							}
						}
					});
				} else {
					Log.e("newScanQrCode", "token失效，跳转登录,关闭当前页面！");
					if (view != null) {
						view.onTokenExpired();
					}
				}
			}
		});
	}

	/**
	 * Fetches codes for the current card's account, pay-product and product codes on the "APP"
	 * channel; replaceBarcodes true discards the old codes when new ones arrive, as on a card
	 * switch.
	 */
	private void loadQrCode(boolean replaceBarcodes) {
		if (view != null) {
			view.showLoading();
		}
		final CloudPayCardList.ObjsBean current = qrCache.getCurrentCard();
		PayCodeManager.getInstance().fetchAccountBarCode(
				current.getPayAcctId(),
				current.getPayPrdCode(),
				current.getPrdCode(),
				"APP",
				new ResultCallback() {
					@Override
					public void onResult(int status, int backStatus, Object object) {
										if (destroyed) {
											return;
										}
										view.hideLoading();
										// A non-zero status only hides the loading state; no retry
										// or message follows.
										if (status == 0) {
											// An empty code list counts as a failed load, so it cannot loop back into refresh.
											if (backStatus == 0 && object instanceof org.json.JSONArray && ((org.json.JSONArray) object).length() > 0) {
												Log.e("newScanQrCode", "下载新的二维码成功：" + JsonUtil.fromJsonList(object.toString(), CloudPayCode.ObjsBean.class));
												qrCache.addPayCodes(JsonUtil.fromJsonList(object.toString(), CloudPayCode.ObjsBean.class), replaceBarcodes);
												// Shows one of the new codes and tops up again if
												// the cache is still short. For example, 5 codes
												// arrive, one is shown, 4 remain, and 4 < 10 starts
												// another appending fetch.
												refresh(false);
											} else {
												if (qrLoadRetryCount < 3) {
													qrLoadRetryCount++;
													loadQrCode(replaceBarcodes);
												} else {
													if (view != null) {
														view.onCardsLoadFailed();
														view.showErrorMessage("下载QRCode列表失败");
													}
												}
											}
										}
					}
				});
	}

	private void sendHeartbeat() {
		// Sent as a form-style query string over the socket.
		String heart = "method=brameza.cloudcard.pollgw.heartbeat&format=json&encoding=utf-8&v=2.0";
		Log.e("ZFPT-newScanQrCode", "sendHeart= " + heart);
		socket.send(heart);
	}

	private void signIn() {
		// The token goes raw into app_key, so the log line below masks it.
		String sign = "method=brameza.cloudcard.pollgw.signin.app&app_key=" + UserMe.load().getToken();
		// token不写入日志
		Log.e("ZFPT-newScanQrCode", "sign= method=brameza.cloudcard.pollgw.signin.app&app_key=***");
		socket.send(sign);
	}

	/**
	 * Reposts itself every 60 seconds; it is scheduled only when refresh is called with
	 * restartTimer true.
	 */
	private Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			refresh(false);
			handler.postDelayed(refreshTask, 60000);
		}
	};

	@Override
	public void refresh(boolean restartTimer) {
		// Cancels any pending run and reschedules it a full 60 seconds from now.
		if (restartTimer) {
			handler.removeCallbacks(refreshTask);
			handler.postDelayed(refreshTask, 60000);
		}

		if (qrCache.isCardListEmpty()) {
			// loadCards calls refresh again once cards arrive.
			loadCards();
			return;
		}

		// Each call removes the code it returns, so a code is never shown twice.
		String prePayId = qrCache.pollPrePayId();
		Log.e("newScanQrCode", "onRefresh: "+prePayId);
		if (prePayId == null) {
			loadQrCode(false);
		} else {
			if (view != null) {
				view.showQrCode(prePayId);
			}
			if (qrCache.getPayCodeCount() < minCachedPayCodes) {
				loadQrCode(false);
			}
		}
	}


	@Override
	public void release() {
		// destroyed is set first so in-flight callbacks bail out; the handler's heartbeat and
		// refresh tasks are dropped before disconnecting.
		destroyed = true;
		handler.removeCallbacksAndMessages(null);
		socket.disconnect();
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
		// Picking the current card is a no-op; any other choice switches card and replaces the
		// cached codes with ones for the new card.
		if (qrCache.isSelected(index)) {
			return;
		}
		qrCache.selectCard(index);
		if (view != null) {
			view.showCurrentCard(qrCache.getCurrentCard());
		}
		loadQrCode(true);
	}
}
