package org.dalrodex.plugin.websocket.handshake;

import java.util.Iterator;

public interface Handshakedata {
	
	/**
	 * Iterator for http fields included in this handshake's HTTP header
	 * @return An Iterator&lt;String&gt; for the http field names
	 */
	public Iterator<String> iterateHttpFields();

	/**
	 * Getter for the value of a particular http field
	 * @param name The name of the http field
	 * @return The value for this field
	 */
	public String getFieldValue( String name );

	/**
	 * Tells you, whether a http field is available or not.
	 *
	 * @param name The name of the http field
	 * @return true, if available false if not.
	 */
	public boolean hasFieldValue( String name );

	/**
	 * Returns the content of the handshake.
	 * 
	 * @return the content
	 **/
	public byte[] getContent();
	
}
