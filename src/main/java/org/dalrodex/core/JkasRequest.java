/*
 * Wraps a servlet request so getSession returns a JkasSession, or an instance of the class named
 * by session_class when session_override is "1".
 */
package org.dalrodex.core;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpSession;

public class JkasRequest extends HttpServletRequestWrapper{
	private HttpSession session = null;
	private static Config conf = null;
	private static boolean session_override = false;
	private static String session_class = null;
	
	public JkasRequest(HttpServletRequest request,Config conf) {
		super(request);
		// The container session is created at construction, so getSession(false) still returns a
		// session.
		this.session = super.getSession(true);
		JkasRequest.conf = conf;
		session_override = "1".equals(Config.get("session_override"));
		session_class = Config.get("session_class");
	}

	public HttpSession getSession() {
		return getSession(true);
	}

	@Override
	public HttpSession getSession(boolean create) {
		JkasSession jsess = new JkasSession();
		// Each call builds a new wrapper; if the named class cannot be loaded, instantiated or
		// cast, the plain JkasSession is kept.
		if(session_override && session_class!=null && !"".equals(session_class)){
			try {
				Class<?> clz = Class.forName(session_class);
		        if(clz!=null){
		        	jsess = (JkasSession) clz.newInstance();
		        }
			} catch (Exception e) {
				System.out.println(e.toString());
			}
		}
		jsess.initSession(session,conf);
		return jsess;
	}
}
