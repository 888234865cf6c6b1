package org.dalrodex.it6;

import org.dalrodex.core.C;

/** HTTP actions that push to the services' users and use the client helpers. */
public class Push extends C {
	public String all() {
		return "" + send(P("t"), "to tcp") + usend(P("u"), "to udp") + wsend(P("w"), "to ws") + csend("to peer")
				+ ucsend("to udp peer");
	}

	public String tcp() {
		return socket("127.0.0.1", Integer.parseInt(P("port")), P("msg"));
	}

	public String udp() {
		return udpSocket("127.0.0.1", Integer.parseInt(P("port")), P("msg"));
	}

	public String bc() {
		return udpbroadcast(P("host"), Integer.parseInt(P("port")), P("msg"));
	}

	public String mc() {
		return multibroadcast(P("host"), Integer.parseInt(P("port")), P("msg"));
	}
}
