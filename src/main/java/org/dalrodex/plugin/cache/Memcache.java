package org.dalrodex.plugin.cache;

import java.util.Date;

import org.dalrodex.core.MemcacheConfig;

import com.whalin.MemCached.MemCachedClient;
import com.whalin.MemCached.SockIOPool;

/**
 * Memcached缓存, 使用名为jkas_cache的连接池
 */
public class Memcache implements CacheImpl {
	private MemCachedClient client = null;

	/**
	 * host is one or more host:port separated by commas. Memcached's text protocol has no
	 * password, so pass is not used.
	 */
	public void init(String host, String pass) {
		client = client("jkas_cache", host);
	}

	/**
	 * A client on the named pool, set from core/MemcacheConfig on first use; the session store
	 * uses its own pool.
	 */
	public static MemCachedClient client(String name, String host) {
		SockIOPool pool = SockIOPool.getInstance(name);
		if(!pool.isInitialized()){
			pool.setServers((host == null || "".equals(host.trim()) ? "127.0.0.1:11211" : host.trim()).split("\\s*,\\s*"));
			pool.setFailover(MemcacheConfig.getFailover());
			pool.setInitConn(MemcacheConfig.getInitConn());
			pool.setMinConn(MemcacheConfig.getMinConn());
			pool.setMaxConn(MemcacheConfig.getMaxConn());
			pool.setMaxIdle(MemcacheConfig.getMaxIdle());
			pool.setMaintSleep(MemcacheConfig.getMaintSleep());
			pool.setNagle(MemcacheConfig.getNagle());
			pool.setSocketTO(MemcacheConfig.getSocketTO());
			pool.setAliveCheck(MemcacheConfig.getAliveCheck());
			pool.initialize();
		}
		return new MemCachedClient(name);
	}

	public Object get(String key) {
		return client.get(key);
	}

	/**
	 * Memcached reads an expiry up to 30 days as relative seconds and a larger one as an epoch
	 * time; 0 never expires.
	 */
	public void set(String key, Object value, int seconds) {
		long ms = seconds <= 0 ? 0 : seconds > 2592000 ? System.currentTimeMillis() + seconds * 1000L : seconds * 1000L;
		client.set(key, value, new Date(ms));
	}

	public void delete(String key) {
		client.delete(key);
	}

	/**
	 * Flushes every server of the pool.
	 */
	public void empty() {
		client.flushAll();
	}
}
