/*
 * Base for servlet event handlers. Every hook, covering the Config-taking JkasInit and
 * JkasDestroy, session creation, attribute changes and destruction, request lifecycle, and request
 * and context attribute changes, has an empty body, so a subclass overrides only the events it
 * needs. init returns true, and INSTANCE is the shared default.
 */
package org.dalrodex.core;

import javax.servlet.ServletContextAttributeEvent;
import javax.servlet.ServletRequestAttributeEvent;
import javax.servlet.ServletRequestEvent;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionEvent;

public class Listener extends Jkas {
	public static Listener INSTANCE = new Listener();

	public static Listener getInstance() {
		return INSTANCE;
	}

	
	public void index(){}//覆盖此方法代码
	public boolean init(){return true;}//初始化-覆盖
	public void release(){}//资源-释放-覆盖
	
	
	public void JkasInit(Config conf){}
	public void JkasDestroy(Config conf){}
	
	
	/**
	 * Session hooks receive session events, while add, update and remove receive attribute binding
	 * events.
	 */
	public void sessionCreate(HttpSessionEvent hse){}
	
	public void sessionAdd(HttpSessionBindingEvent hsbe){}
	public void sessionUpdate(HttpSessionBindingEvent hsbe){}
	public void sessionRemove(HttpSessionBindingEvent hsbe){}
	
	public void sessionDestroy(HttpSessionEvent hse){}
	
	
	public void requestInit(ServletRequestEvent sre){}
	
	public void requestAdd(ServletRequestAttributeEvent srae){}
	
	public void requestUpdate(ServletRequestAttributeEvent srae){}
	
	public void requestRemove(ServletRequestAttributeEvent srae){}
	
	public void requestDestroy(ServletRequestEvent sre){}
	
	
	public void applicationAdd(ServletContextAttributeEvent scae){}
	
	public void applicationUpdate(ServletContextAttributeEvent scae){}
	
	public void applicationRemove(ServletContextAttributeEvent scae){}
}
