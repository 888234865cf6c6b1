package org.dalrodex.it6.udp;

import org.dalrodex.core.JkasUdp;

public class Demo extends JkasUdp {
	public String hello() {
		return "udp hello " + D("name");
	}

	/** Pushes "told" to the UDP user named in data.to. */
	public String tell() {
		usend(D("to"), "told");
		return "";
	}
}
