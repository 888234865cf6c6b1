/*
 * A TCP socket handler whose hello answers "tcp hello " plus D("name").
 */
package org.dalrodex.it6.tcp;

import org.dalrodex.core.JkasSocket;

public class Demo extends JkasSocket {
	public String hello() {
		return "tcp hello " + D("name");
	}
}
