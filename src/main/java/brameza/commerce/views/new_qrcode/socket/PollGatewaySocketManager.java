/*
 * Opens one WebSocket per connect, turns each incoming JSON text into a single SocketCallback
 * call, and hands every callback to the main thread. The closed flag, set by disconnect and
 * cleared by connect, guards that hand-off so nothing is delivered after disconnect. send writes
 * text only while a socket exists.
 */
package brameza.commerce.views.new_qrcode.socket;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.brameza.xuepay.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import brameza.commerce.api.ApiConfig;
import brameza.commerce.model.CloudSocketPush;

/**
 * Poll-gateway socket over an OkHttp WebSocket at the school's push URL
 * (ApiConfig.getWebsocketUrl()). Requests are sent as they are given (form-style text such as
 * "method=brameza.cloudcard.pollgw.signin.app&app_key=..."); the gateway answers in JSON:
 * <pre>
 * {"method":"brameza.cloudcard.pollgw.signin.app","respCode":"0000"}   sign-in answer
 * {"method":"brameza.cloudcard.pollgw.heartbeat","respCode":"0000"}    heartbeat answer
 * {"method":"brameza.cloudcard.pollgw.push","msgType":"door","msg":"..."}           door push
 * {"method":"brameza.cloudcard.pollgw.push","msgType":"pay","msgContent":{...}}     pay push
 * </pre>
 * respCode "0000" is success (as the cloud-card HTTP answers). Every callback runs on the main
 * thread.
 */
public class PollGatewaySocketManager implements SocketManager {

	private static final String TAG = "PollGatewaySocket";
	private static final String METHOD_SIGN_IN = "brameza.cloudcard.pollgw.signin.app";
	private static final String METHOD_HEARTBEAT = "brameza.cloudcard.pollgw.heartbeat";
	private static final String METHOD_PUSH = "brameza.cloudcard.pollgw.push";

	private final SocketCallback callback;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private WebSocket webSocket;
	/**
	 * Checked on the main thread just before each callback runs; true drops it.
	 */
	private boolean closed;

	public PollGatewaySocketManager(SocketCallback callback) {
		this.callback = callback;
	}

	@Override
	public void connect() {
		// Cleared first so this connection's callbacks are delivered even after an earlier
		// disconnect.
		closed = false;
		Request request;
		try {
			// OkHttp rejects an invalid URL here with IllegalArgumentException, which is reported
			// as an error without opening a socket.
			request = new Request.Builder().url(ApiConfig.getWebsocketUrl()).build();
		} catch (IllegalArgumentException e) {
			post(() -> callback.onError("bad gateway url: " + e.getMessage()));
			return;
		}
		// A new client is built on each connect; the listener methods run on OkHttp's threads, not
		// the main thread.
		webSocket = new OkHttpClient.Builder().build().newWebSocket(request, new WebSocketListener() {
			@Override
			public void onOpen(WebSocket socket, Response response) {
				post(callback::onConnected);
			}

			@Override
			public void onMessage(WebSocket socket, String text) {
				handleMessage(text);
			}

			@Override
			public void onFailure(WebSocket socket, Throwable t, Response response) {
				Log.e(TAG, "onFailure " + t);
				// String.valueOf turns a null message into the text "null".
				post(() -> callback.onError(String.valueOf(t.getMessage())));
			}
		});
	}

	private void handleMessage(String text) {
		Log.e(TAG, "received " + text);
		JSONObject json;
		try {
			// Text that is not a JSON object is reported as onReceived with all nulls.
			json = new JSONObject(text);
		} catch (JSONException e) {
			post(() -> callback.onReceived(null, null, null));
			return;
		}
		String method = json.optString("method");
		// Any respCode other than "0000", including a missing one, gives 1.
		final int result = "0000".equals(json.optString("respCode")) ? 0 : 1;
		if (METHOD_SIGN_IN.equals(method)) {
			post(() -> callback.onSignIn(result));
		} else if (METHOD_HEARTBEAT.equals(method)) {
			post(() -> callback.onHeartbeat(result));
		} else if (METHOD_PUSH.equals(method) && "door".equals(json.optString("msgType")) && json.has("msg")) {
			final String msg = json.optString("msg");
			post(() -> callback.onReceived(ReceivedOperate.OPEN_DOOR, msg, null));
		} else if (METHOD_PUSH.equals(method) && json.optJSONObject("msgContent") != null) {
			// Parsed on the socket thread, before the result is posted.
			final CloudSocketPush.MsgContent content = JsonUtil.fromJson(
					json.optJSONObject("msgContent").toString(), CloudSocketPush.MsgContent.class);
			post(() -> callback.onReceived(ReceivedOperate.PAY_RESULT, null, content));
		} else {
			post(() -> callback.onReceived(null, null, null));
		}
	}

	private void post(Runnable task) {
		// closed is tested when the task runs, not when it is posted, so work queued just before
		// disconnect is also dropped.
		mainHandler.post(() -> {
			if (!closed) {
				task.run();
			}
		});
	}

	@Override
	public void send(String message) {
		// Before connect, or after disconnect, the message is silently dropped.
		if (webSocket != null) {
			webSocket.send(message);
		}
	}

	@Override
	public void disconnect() {
		closed = true;
		// Drops every callback still queued on this handler.
		mainHandler.removeCallbacksAndMessages(null);
		if (webSocket != null) {
			// 1000 is the WebSocket normal-closure code; the field is then nulled so send stops
			// writing.
			webSocket.close(1000, "over");
			webSocket = null;
		}
	}
}
