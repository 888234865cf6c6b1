/*
 * A UDP client handler whose hello answers "uc hello " plus D("name").
 */
package org.dalrodex.it6.uc;

import org.dalrodex.core.JkasUdpClient;

public class Demo extends JkasUdpClient {
	public String hello() {
		return "uc hello " + D("name");
	}
}
