/*
 * A socket-client handler whose hello answers "sc hello " plus D("name").
 */
package org.dalrodex.it6.sc;

import org.dalrodex.core.JkasSocketClient;

public class Demo extends JkasSocketClient {
	public String hello() {
		return "sc hello " + D("name");
	}
}
