package org.dalrodex.it5;

import org.dalrodex.core.JkasSession;

/** The session_class of the override test: names itself under one attribute. */
public class It5Session extends JkasSession {
	@Override
	public Object getAttribute(String name) {
		return "it5who".equals(name) ? "It5Session" : super.getAttribute(name);
	}
}
