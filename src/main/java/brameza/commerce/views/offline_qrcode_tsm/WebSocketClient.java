/*
 * Keeps one OkHttp websocket to the configured URL and passes each text frame to a MessageListener
 * through a main-thread Handler. The frame is URL-decoded on the socket's own thread first.
 * connectSocket must run first: until it has run, and again after close, webSocket is null and
 * send does nothing. The connected flag is set by the open callback, cleared by the closed and
 * failure callbacks, and cleared at once by close.
 */
package brameza.commerce.views.offline_qrcode_tsm;

import android.os.Handler;
import android.os.Looper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import brameza.commerce.api.ApiConfig;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The pay websocket of the V2 offline code screen (ApiConfig.getWebsocketUrl()): texts arrive URL-encoded; one that
 * starts with "brameza_0" is a door result (onSecureMessage), any other a pay result (onPlainMessage). The listener
 * is called on the main thread.
 */
public class WebSocketClient {

    public interface MessageListener {
        void onSecureMessage(String message);

        void onPlainMessage(String message);
    }

    /**
     * Bound to the main looper, so listener calls run on the UI thread whatever thread OkHttp
     * delivers frames on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private WebSocket webSocket;
    private boolean connected;

    public void connectSocket(final MessageListener listener) {
        Request request = new Request.Builder().url(ApiConfig.getWebsocketUrl()).build();
        webSocket = new OkHttpClient.Builder().build().newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket socket, Response response) {
                connected = true;
            }

            @Override
            public void onMessage(WebSocket socket, String text) {
                try {
                    // Decoding happens before the post, so the brameza_0 prefix test and both
                    // listener methods see the decoded text.
                    final String message = URLDecoder.decode(text, "UTF-8");
                    mainHandler.post(() -> {
                        if (message.startsWith("brameza_0")) {
                            listener.onSecureMessage(message);
                        } else {
                            listener.onPlainMessage(message);
                        }
                    });
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onClosed(WebSocket socket, int code, String reason) {
                connected = false;
            }

            @Override
            public void onFailure(WebSocket socket, Throwable t, Response response) {
                connected = false;
            }
        });
    }

    public void send(String text) {
        if (webSocket != null) {
            webSocket.send(text);
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public void close() {
        connected = false;
        if (webSocket != null) {
            // 1000 is the WebSocket normal-closure code; nulling the field makes later send calls
            // no-ops until connectSocket runs again.
            webSocket.close(1000, "close");
            webSocket = null;
        }
    }
}
