package org.dalrodex.it6;

import org.dalrodex.core.C;
import org.dalrodex.core.SocketService;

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

	/**
	 * Registers a socket, then gives each kind of handler a JSON message and then a plain one: are
	 * a ws handler's data its own, and do the others still read name "a"?
	 */
	public String handlers() {
		SocketService.addSocket(new java.net.Socket());
		String j = "{\"name\":\"a\"}";
		org.dalrodex.it6.ws.Demo w = new org.dalrodex.it6.ws.Demo(), w2 = new org.dalrodex.it6.ws.Demo();
		org.dalrodex.it6.tcp.Demo t = new org.dalrodex.it6.tcp.Demo();
		org.dalrodex.it6.sc.Demo sc = new org.dalrodex.it6.sc.Demo();
		org.dalrodex.it6.udp.Demo u = new org.dalrodex.it6.udp.Demo();
		org.dalrodex.it6.uc.Demo uc = new org.dalrodex.it6.uc.Demo();
		w.setDatas(j);
		w2.setDatas("b");
		String res = "" + j.equals(w.data());
		w.setDatas("b");
		t.setDatas(j);
		t.setDatas("b");
		sc.setDatas(j);
		sc.setDatas("b");
		u.setDatas(j);
		u.setDatas("b");
		uc.setDatas(j);
		uc.setDatas("b");
		for (String h : new String[] { w.hello(), t.hello(), sc.hello(), u.hello(), uc.hello() }) {
			res += " " + h.endsWith(" a");
		}
		return res;
	}

	public String mc() {
		return multibroadcast(P("host"), Integer.parseInt(P("port")), P("msg"));
	}
}
