package org.dalrodex.it5;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.dalrodex.core.C;

/** Application class for the session store tests: k name, v value. */
public class Sess extends C {
	public String set() {
		session(P("k"), P("v"));
		return sessionid();
	}

	public String get() {
		String k = P("k");
		return sess2str(k) + "|" + sess2int(k) + "|" + sess2double(k) + "|" + sess(k) + "|" + sessions().keySet();
	}

	public String del() {
		sessdel(P("k"));
		return "ok";
	}

	public String end() {
		sessdel();
		return "ok";
	}

	/** Ends the container session directly, not through the framework. */
	public String kill() {
		((HttpServletRequest) ((HttpServletRequestWrapper) getRequest()).getRequest()).getSession().invalidate();
		return "ok";
	}

	public String info() {
		return sessionMaxInterval() + "|" + getRequest().getSession().isNew() + "|" + (sessionCreateTime() > 0) + "|"
				+ (sessionLastTime() >= sessionCreateTime());
	}
}
