package org.dalrodex.plugin.websocket.handshake;

public interface ClientHandshake extends Handshakedata {
	
	 /**
	  * Contains the resource descriptor string which is a part of the request line.
	  * 
	  * @return resource descriptor string
	  * */
	 public String getResourceDescriptor();
	 
}
