package org.dalrodex.plugin.cache;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.dalrodex.core.CacheEntity;

/**
 * 进程内缓存, 所有实例共用一个存储
 */
public class Default implements CacheImpl {
	private static final ConcurrentHashMap<String,CacheEntity> store = new ConcurrentHashMap<String,CacheEntity>();

	/**
	 * Nothing to connect: the store is in-process and ready without init.
	 */
	public void init(String host, String pass) {
	}

	public Object get(String key) {
		CacheEntity e = store.get(key);
		if(e == null) return null;
		if(e.expire > 0 && e.expire <= System.currentTimeMillis() / 1000){
			store.remove(key, e);
			return null;
		}
		return e.value;
	}

	/**
	 * The entry keeps its expire time as epoch seconds; 0 means it never expires.
	 */
	public void set(String key, Object value, int seconds) {
		long expire = seconds > 0 ? Math.min(Integer.MAX_VALUE, System.currentTimeMillis() / 1000 + seconds) : 0;
		store.put(key, new CacheEntity(value, (int)expire));
	}

	public void delete(String key) {
		store.remove(key);
	}

	public void empty() {
		store.clear();
	}

	/**
	 * 清除已过期的缓存(CacheCheck定时调用)
	 */
	public static void clearInterval() {
		long now = System.currentTimeMillis() / 1000;
		for(Iterator<CacheEntity> it = store.values().iterator(); it.hasNext();){
			CacheEntity e = it.next();
			if(e.expire > 0 && e.expire <= now) it.remove();
		}
	}
}
