package org.dalrodex.plugin.session;

import org.dalrodex.plugin.cache.Memcache;

import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;


import com.whalin.MemCached.MemCachedClient;

/**
 * Memcached中的session(连接池jkas_session): 每个session一个值jkas_session:id, 为
 * Object[]{long[]{创建时间, 最后访问时间, 最大不活动时间(秒)}, HashMap属性}, 每次写入时按最大不活动时间续期.
 */
public class MemSession implements Session {
	private static final String PRE = "jkas_session:";
	private MemCachedClient client = null;
	private int maxinterval = 1800;
	private final ThreadLocal<String> sid = new ThreadLocal<String>();

	/**
	 * host is one or more host:port separated by commas. Memcached's text protocol has no
	 * password, so pass is not used.
	 */
	public void init(String host, String pass, int seconds) {
		maxinterval = seconds;
		client = Memcache.client("jkas_session", host);
	}

	public void setInfo(String sessionId) {
		sid.set(sessionId);
		Object[] s = load();
		((long[])s[0])[1] = System.currentTimeMillis();
		save(s);
	}

	public void destroy(String sessionId) {
		client.delete(PRE + sessionId);
	}

	public Object getAttribute(String name) {
		return ((HashMap<String,Object>)load()[1]).get(name);
	}

	public Enumeration<String> getAttributeNames() {
		return Collections.enumeration(((HashMap<String,Object>)load()[1]).keySet());
	}

	public long getCreationTime() {
		return ((long[])load()[0])[0];
	}

	public long getLastAccessedTime() {
		return ((long[])load()[0])[1];
	}

	public int getMaxInactiveInterval() {
		return (int)((long[])load()[0])[2];
	}

	public void setMaxInactiveInterval(int interval) {
		Object[] s = load();
		((long[])s[0])[2] = interval;
		save(s);
	}

	public void invalidate() {
		destroy(sid.get());
	}

	public void removeAttribute(String name) {
		Object[] s = load();
		if(((HashMap<String,Object>)s[1]).remove(name) != null) save(s);
	}

	public void setAttribute(String name, Object value) {
		if(value == null){
			removeAttribute(name);
			return;
		}
		Object[] s = load();
		((HashMap<String,Object>)s[1]).put(name, value);
		save(s);
	}

	/**
	 * The current thread's session, or a new empty one created now when the store has none.
	 */
	private Object[] load() {
		Object[] s = (Object[])client.get(PRE + sid.get());
		long now = System.currentTimeMillis();
		return s != null ? s : new Object[]{new long[]{now, now, maxinterval}, new HashMap<String,Object>()};
	}

	/**
	 * Memcached reads an expiry up to 30 days as relative seconds and a larger one as an epoch
	 * time; 0 never expires.
	 */
	private void save(Object[] s) {
		long m = ((long[])s[0])[2];
		client.set(PRE + sid.get(), s, new Date(m <= 0 ? 0 : m > 2592000 ? System.currentTimeMillis() + m * 1000 : m * 1000));
	}
}
