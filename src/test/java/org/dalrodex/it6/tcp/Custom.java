package org.dalrodex.it6.tcp;

import java.net.Socket;

import org.dalrodex.core.SocketService;

/** The socket_class of the socket_override web app. */
public class Custom extends SocketService {
	@Override
	public void OnMessage(Socket socket, byte[] message) {
		send("custom " + new String(message));
	}
}
