/*
 * At context start, picks a session back end and an optional user listener from configuration,
 * then forwards session lifecycle and attribute events to them. contextInitialized fills the
 * static fields that every other hook reads, so events arriving before it see the defaults: type
 * default, no back end, no user listener. Only the memcache and redis types create a back end, and
 * destroyed sessions are then also removed from it by id.
 */
package org.dalrodex.core;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.annotation.WebListener;
import javax.servlet.http.HttpSessionAttributeListener;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.dalrodex.plugin.session.MemSession;
import org.dalrodex.plugin.session.RedisSession;
import org.dalrodex.plugin.session.Session;

@WebListener
public class SessionListener implements ServletContextListener,HttpSessionListener,HttpSessionAttributeListener{
    private static String listenerClass = null;
    private static boolean listener_enable = false;
    private static Config conf = Config.getInstance();
    private static Listener jkasListener = null;
    private static String type = "default";
    private static Session sess = null;
    private static int maxinterval = 30 * 60;
    private static boolean isdefault = false;
    
	@Override
	public void contextInitialized(ServletContextEvent event) {
		Jkas.setContext(event.getServletContext());
		type = Config.get("session_type");
            if(type==null || "".equals(type)){
                type = "default";
            }
            isdefault = "default".equals(type);
            if(!isdefault){
                try{
                // session_maxinterval is in minutes, so 20 becomes 1200 seconds; a missing or
                // non-numeric value keeps the 30 × 60 = 1800-second default.
                maxinterval = Integer.parseInt(Config.get("session_maxinterval"));
                maxinterval = maxinterval * 60;
                }catch(Exception ex){}
                if("memcache".equals(type)){
                    sess = new MemSession();
                }else if("redis".equals(type)){
                    sess = new RedisSession();
                }
                // Any other non-default type leaves sess null, so no back end is set up. Both the
                // Redis and the Memcache configs are loaded from ROOT_PATH whichever back end was
                // chosen.
                if(sess!=null){
                    RedisConfig.initConfig(Config.get("ROOT_PATH"));
                    MemcacheConfig.initConfig(Config.get("ROOT_PATH"));
                    sess.init(Config.get("session_host"),Config.get("session_pass"),maxinterval);
                }
            }
            listener_enable = "1".equals(Config.get("listener_enable"));
            if(listener_enable){
                listenerClass = Config.get("listener_class");
                try{
                    // A class that cannot be loaded, created or cast to Listener leaves
                    // jkasListener null, which silently turns off every forwarding hook below.
                    Class clz = Class.forName(listenerClass);
                    jkasListener = (Listener)clz.newInstance();
                }catch(Exception ex){}
            }
	}

	@Override
	public void contextDestroyed(ServletContextEvent event) {

	}

	@Override
	public synchronized void sessionCreated(HttpSessionEvent hse) {
		RD.session(true);
		// Unlike the other hooks, an exception thrown by sessionCreate is not caught here.
		if(listener_enable && jkasListener!=null) jkasListener.sessionCreate(hse);
	}

	@Override
	public synchronized void sessionDestroyed(HttpSessionEvent hse) {
		RD.session(false);
            try{
                if(listener_enable && jkasListener!=null) jkasListener.sessionDestroy(hse);
            }catch(Exception ex){}
            // The back-end entry is removed only after the user listener has seen the event.
            if(!isdefault && sess!=null){
                sess.destroy(hse.getSession().getId());
            }
	}

	@Override
	public void attributeAdded(HttpSessionBindingEvent hsbe) {
		try{
		if(listener_enable && jkasListener!=null) jkasListener.sessionAdd(hsbe);
		}catch(Exception ex){}
	}

	@Override
	public void attributeRemoved(HttpSessionBindingEvent hsbe) {
		try{
		if(listener_enable && jkasListener!=null) jkasListener.sessionRemove(hsbe);
		}catch(Exception ex){}
	}

	@Override
	public void attributeReplaced(HttpSessionBindingEvent hsbe) {
		try{
		if(listener_enable && jkasListener!=null) jkasListener.sessionUpdate(hsbe);
		}catch(Exception ex){}
	}
}
