package org.dalrodex.plugin.socket;

import java.net.Socket;

/**
 * A logged-in socket user: its connection and whether it speaks the websocket frame format.
 */
public class SocketEntity {
	public Socket socket = null;
	public boolean iswebsock = false;

	public SocketEntity(Socket socket, boolean iswebsock) {
		this.socket = socket;
		this.iswebsock = iswebsock;
	}
}
