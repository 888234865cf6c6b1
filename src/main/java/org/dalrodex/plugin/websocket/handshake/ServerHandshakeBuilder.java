package org.dalrodex.plugin.websocket.handshake;

public interface ServerHandshakeBuilder extends HandshakeBuilder, ServerHandshake {

	/**
	 * Setter for the status code of this http handshake
	 * @param status The status code of the http handshake 
	 **/
	public void setHttpStatus(short status) ;

	/**
	 * Setter for the status message of this http handshake
	 * @param message The status message
	 */
	public void setHttpStatusMessage(String message) ;
}
