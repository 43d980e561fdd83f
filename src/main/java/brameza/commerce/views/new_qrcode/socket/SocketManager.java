package brameza.commerce.views.new_qrcode.socket;

import brameza.commerce.model.CloudSocketPush;

/**
 * A socket to the cloud-card poll gateway: text requests out, sign-in / heartbeat answers and
 * pushes in, reported through SocketCallback on the main thread.
 */
public interface SocketManager {

	/** What a received push asks for. */
	enum ReceivedOperate {
		OPEN_DOOR,
		PAY_RESULT
	}

	interface SocketCallback {
		void onConnected();

		void onError(String errorMsg);

		/** 0 = signed in, anything else = refused. */
		void onSignIn(int result);

		/** 0 = heartbeat answered, anything else = refused. */
		void onHeartbeat(int result);

		/** A door push carries msg (msgContent null); a pay push carries msgContent (msg null). */
		void onReceived(ReceivedOperate receivedOperate, String msg, CloudSocketPush.MsgContent msgContent);
	}

	void connect();

	void send(String message);

	void disconnect();
}
