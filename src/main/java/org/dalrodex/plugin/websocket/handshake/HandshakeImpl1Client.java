package org.dalrodex.plugin.websocket.handshake;

import org.java_websocket.handshake.HandshakedataImpl1;
public class HandshakeImpl1Client extends HandshakedataImpl1 implements ClientHandshakeBuilder {

	private String resourcedescriptor;

	/**
	 * sets a new resource descriptor.
	 * 
	 * @param resourcedescriptor
	 *            the part of the first line of the HTTP request handshake e.g.
	 *            ("GET /demo HTTP/1.1") which is the resource descriptor("/demo").
	 */
	 @Override
	 public void setResourceDescriptor(String resourcedescriptor) throws IllegalArgumentException {
		this.resourcedescriptor = resourcedescriptor;
	 }

	 /**
	  * Contains the resource descriptor string which is a part of the request line.
	  * 
	  * @return resource descriptor string
	  * */
	 @Override
	 public String getResourceDescriptor() {
		return resourcedescriptor;
	 }

}
