package org.dalrodex.plugin.websocket.handshake;

public interface ClientHandshakeBuilder extends HandshakeBuilder, ClientHandshake {
	
	/**
	 * sets a new resource descriptor.
	 * 
	 * @param resourcedescriptor
	 *            the part of the first line of the HTTP request handshake e.g.
	 *            ("GET /demo HTTP/1.1") which is the resource descriptor("/demo").
	 */
	 public void setResourceDescriptor(String resourcedescriptor);
}
