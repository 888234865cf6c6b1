package org.dalrodex.app;

import org.dalrodex.core.C;

/**
 * The README's example: /index.do, /index/7.do and /index/hello/name/bob.do (or /index/hello.do?name=bob).
 */
public class Index extends C {

	public void index() {
		echo(isEmpty(P("id")) ? "Hello" : "Hello " + P("id"));
	}

	public String hello() {
		return "Hello " + P("name");
	}
}
