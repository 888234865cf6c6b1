package org.dalrodex.plugin.websocket.handshake;

public interface HandshakeBuilder extends Handshakedata {
	
	/**
	 * Sets the content of the HTTP data.
	 * 
	 * @param content
	 *            the content
	 * */
	 public void setContent( byte[] content );
	
	 /**
	  * Associates a string with a particular HTTP header field.
	  * 
	  * @param name
	  *            the name of the HTTP header field
	  * @param value
	  *            the text to be associated with name
	  * */
	 public void put( String name, String value );
	
}
