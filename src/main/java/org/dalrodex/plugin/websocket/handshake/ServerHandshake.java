package org.dalrodex.plugin.websocket.handshake;

public interface ServerHandshake extends Handshakedata {
	
	/**
	 * Getter for the http status code
	 * @return The http status code
	 */
	public short getHttpStatus();

	/**
	 * Getter for the http status message
	 * @return The http status message
	 **/
	public String getHttpStatusMessage();
	
}
