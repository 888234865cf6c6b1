/*
 * Acts as a web listener that stores the servlet context in Jkas at startup. It forwards request
 * lifecycle and request-attribute events to an optional Listener named in configuration. Each
 * event callback calls the matching Listener method only when the feature is enabled and an
 * instance exists, and it discards any exception that method throws.
 */
package org.dalrodex.core;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.ServletRequestAttributeEvent;
import javax.servlet.ServletRequestAttributeListener;
import javax.servlet.ServletRequestEvent;
import javax.servlet.ServletRequestListener;
import javax.servlet.annotation.WebListener;

/**
 * 请求监听器
 */
@WebListener
public class RequestListener implements ServletContextListener,ServletRequestListener,ServletRequestAttributeListener{
	private static int sessionCount = 0;
	private static String sessioned_tag = "---jkas-accessed---";
	private static String listenerClass = null;
	private static boolean listener_enable = false;
	private static Config conf = Config.getInstance();
	private static Listener listener = null;
	
	public void contextInitialized(ServletContextEvent event) {
		Jkas.setContext(event.getServletContext());
		// The custom listener is created only when listener_enable is "1". listener_class must
		// name a Listener with a public no-argument constructor. Any failure leaves listener null, and
		// every callback then does nothing.
		listener_enable = "1".equals(Config.get("listener_enable"));
		if(listener_enable){
			listenerClass = Config.get("listener_class");
			try{
				// With listener_class unset, forName receives null and throws, which the catch
				// absorbs.
				Class<?> clz = Class.forName(listenerClass);
				listener = (Listener)clz.newInstance();
				
			}catch(Exception e){
			
			}
		}
	}

	/**
	 * Does nothing; the created Listener stays referenced.
	 */
	public void contextDestroyed(ServletContextEvent event) {
	}
	
	/**
	 * Attribute add, remove and replace events map to requestAdd, requestRemove and requestUpdate.
	 */
	public void attributeAdded(ServletRequestAttributeEvent srae){
		try{
			if(listener_enable&&listener!=null)listener.requestAdd(srae);
		}catch(Exception e){
		
		}
	}
	
	public void attributeRemoved(ServletRequestAttributeEvent srae){
		try{
			if(listener_enable&&listener!=null)listener.requestRemove(srae);
		}catch(Exception e){
		
		}
	}
	
	public void attributeReplaced(ServletRequestAttributeEvent srae){
		try{
			if(listener_enable&&listener!=null)listener.requestUpdate(srae);
		}catch(Exception e){
		
		}
	}
	
	/**
	 * The servlet container calls this when a request leaves scope, and requestInitialized below
	 * when one enters.
	 */
	public void requestDestroyed(ServletRequestEvent sre){
		try{
			if(listener_enable&&listener!=null)listener.requestDestroy(sre);
		}catch(Exception e){
		
		}
	}
	
	public void requestInitialized(ServletRequestEvent  sre){
		try{
			if(listener_enable&&listener!=null)listener.requestInit(sre);
		}catch(Exception e){
		
		}
	}
	
	
}
