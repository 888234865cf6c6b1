/*
 * A websocket handler: hello adds D("name") to a greeting, and data returns D() whole.
 */
package org.dalrodex.it6.ws;

import org.dalrodex.core.Websocket;

public class Demo extends Websocket {
	public String hello() {
		return "ws hello " + D("name");
	}

	public String data() {
		return D();
	}
}
