/*
 * HttpSession that keeps attributes either in the container session or in a plugin Session chosen
 * by config session_type: "memcache" and "redis" pick MemSession or RedisSession, while an empty
 * value or "default" keeps the container. initSession must be called before any other method; the
 * first call reads config into static fields shared by every instance, and every call binds the
 * wrapper to its container session and id. Any other type leaves the plugin null, so every method
 * falls back to the container session.
 */
package org.dalrodex.core;

import java.util.Enumeration;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionContext;

import org.dalrodex.plugin.session.MemSession;
import org.dalrodex.plugin.session.RedisSession;
import org.dalrodex.plugin.session.Session;

public class JkasSession implements HttpSession {
    private static Config conf = null;
    private static int maxinterval = 1800;
    private static boolean isdefault = true;
    private static String type = "default";
    private static Session sess = null;
    private static boolean inited = false;
	String sessionid = null;
	HttpSession session = null;

	public final void initSession(HttpSession session,Config conf){
		this.session = session;
		// The id is taken from the container session only once per wrapper.
		if(sessionid==null)sessionid = session.getId();
		if(!inited){
			JkasSession.conf = conf;
			type = Config.get("session_type");
			if(type==null || "".equals(type))type = "default";
			isdefault = "default".equals(type);

			if(!isdefault){
				try {
					maxinterval = Integer.parseInt(Config.get("session_maxinterval"));
					// The config value is in minutes: 30 becomes 1800 seconds; a missing or
					// non-numeric value falls back to the container session's timeout.
					maxinterval = maxinterval*60;
				} catch (Exception e) {
					maxinterval = session.getMaxInactiveInterval();
				}

				if("memcache".equals(type)){
					sess = new MemSession();
				}else if("redis".equals(type)){
					sess = new RedisSession();
				}
				if(sess!=null)sess.init(Config.get("session_host"), Config.get("session_pass"), maxinterval);
			}
			inited = true;
		}
		
		// The shared plugin is pointed at this wrapper's id on every call, since one static
		// Session serves all requests.
		if(!isdefault && sess!=null)sess.setInfo(sessionid);
	}
	
    public Object getAttribute(String name){return isdefault||sess==null?session.getAttribute(name):sess.getAttribute(name);}
    public Enumeration<String> getAttributeNames(){return isdefault||sess==null?session.getAttributeNames():sess.getAttributeNames();}
    public long getCreationTime(){return isdefault||sess==null?session.getCreationTime():sess.getCreationTime();}
    public String getId(){return sessionid;}
    public long getLastAccessedTime(){return isdefault||sess==null?session.getLastAccessedTime():sess.getLastAccessedTime();}
    public int getMaxInactiveInterval(){return isdefault||sess==null?session.getMaxInactiveInterval():sess.getMaxInactiveInterval();}
    public ServletContext getServletContext(){return session.getServletContext();}
    /**
     * Invalidation clears the plugin copy first and then the container session.
     */
    public void invalidate(){if(!isdefault && sess!=null)sess.invalidate();session.invalidate();}
    public boolean isNew(){return session.isNew();}
    public void removeAttribute(String name){
    	if(!isdefault && sess!=null){sess.removeAttribute(name);}else{session.removeAttribute(name);}
	}
    public void setAttribute(String name, Object value){
    	if(!isdefault && sess!=null){sess.setAttribute(name, value);}else{session.setAttribute(name, value);}
	}
    public void setMaxInactiveInterval(int interval){
    	// The container timeout is always updated; the plugin is updated too when it is in use.
    	session.setMaxInactiveInterval(interval);
    	if(isdefault || sess==null)return;
    	sess.setMaxInactiveInterval(interval);
	}
	
    //deprecated    
    @Deprecated public HttpSessionContext getSessionContext(){return session.getSessionContext();}
    @Deprecated public void putValue(String name, Object value){setAttribute(name,value);}
    @Deprecated public String[] getValueNames(){return session.getValueNames();}
    
    @Deprecated public Object getValue(String name){return getAttribute(name);}
    @Deprecated public void removeValue(String name){removeAttribute(name);}
}
