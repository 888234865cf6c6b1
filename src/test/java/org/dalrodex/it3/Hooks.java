/*
 * Listener subclass whose hooks each append a short tag to one static log, so an action can return
 * that log as text and a test can see which hooks the framework called. Entries for session and
 * application attribute events carry the attribute name.
 */
package org.dalrodex.it3;

import javax.servlet.ServletContextAttributeEvent;
import javax.servlet.ServletRequestEvent;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionEvent;

import org.dalrodex.core.Config;
import org.dalrodex.core.Listener;

/** listener_class: records the events it is called with. */
public class Hooks extends Listener {
	/**
	 * StringBuffer methods are synchronized, which matters because hooks may run on several
	 * request threads at once. The buffer is never cleared, so it keeps growing as requests
	 * arrive.
	 */
	static final StringBuffer log = new StringBuffer();

	public void JkasInit(Config conf) {
		log.append("start;");
	}

	public void requestInit(ServletRequestEvent sre) {
		log.append("request;");
	}

	public void sessionCreate(HttpSessionEvent hse) {
		log.append("session;");
	}

	public void sessionAdd(HttpSessionBindingEvent e) {
		log.append("sadd ").append(e.getName()).append(";");
	}

	public void applicationAdd(ServletContextAttributeEvent e) {
		log.append("app ").append(e.getName()).append(";");
	}
}
