/*
 * RPC target: add sums two ints, and fail always throws.
 */
package org.dalrodex.it6;

import org.dalrodex.core.JkasRpc;

public class Adder extends JkasRpc {
	public int add(int a, int b) {
		return a + b;
	}

	public String fail() {
		throw new IllegalStateException("boom");
	}
}
