// Stand-in for autobahn's WebSocketConnection (de.tavendo.autobahn, not served), replacing the
// library class with only the members the app calls. The payment screens keep a list of these
// connections that nothing fills; they only ask whether one is connected and disconnect it.
package de.tavendo.autobahn;

public class WebSocketConnection {
	private boolean connected;

	public boolean isConnected() {
		return connected;
	}

	public void disconnect() {
		connected = false;
	}
}
