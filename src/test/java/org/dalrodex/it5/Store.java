/*
 * HTTP actions over the framework cache. put, get, del and clear map the k, v and m parameters
 * onto cache calls and return plain text for the tests to compare. get renders one key through
 * every typed accessor plus the stored object's class. raw and pools read framework statics by
 * reflection: the in-process map, and the pool objects that the properties files size.
 */
package org.dalrodex.it5;

import java.lang.reflect.Field;
import java.util.Map;

import org.dalrodex.core.C;
import org.dalrodex.core.CacheEntity;

/** Application class for the cache tests: k key, v value, m minutes. */
public class Store extends C {
	public String put() {
		// Without m the store's default lifetime applies. Otherwise m is minutes, so m=1 lasts one
		// minute.
		if (isEmpty(P("m"))) {
			cache(P("k"), P("v"));
		} else {
			cache(P("k"), P("v"), toInt(P("m")));
		}
		return "ok";
	}

	public String get() {
		String k = P("k");
		Object o = cache(k);
		// The class name prints as null when the key is missing, which tells absence apart from an
		// empty string.
		return cacheStr(k) + "|" + cache2int(k) + "|" + cache2long(k) + "|" + cache2float(k) + "|" + cache2double(k) + "|"
				+ (o == null ? "null" : o.getClass().getSimpleName());
	}

	public String del() {
		cachedel(P("k"));
		return "ok";
	}

	public String clear() {
		cacheclear();
		return "ok";
	}

	/** The in-process store as it is, without the expiry check of a read; stale=1 first puts an expired entry. */
	@SuppressWarnings("unchecked")
	public String raw() throws Exception {
		// store is a static field, hence the null receiver on get.
		Field f = Class.forName("org.dalrodex.plugin.cache.Default").getDeclaredField("store");
		f.setAccessible(true);
		Map<String, CacheEntity> store = (Map<String, CacheEntity>) f.get(null);
		if ("1".equals(P("stale"))) {
			// Expiry is in epoch seconds, set one second ago, so the entry is stale from the
			// start.
			store.put(P("k"), new CacheEntity("old", (int) (System.currentTimeMillis() / 1000) - 1));
		}
		return String.valueOf(store.containsKey(P("k")));
	}

	/** The pool sizes that redis.properties / memcache.properties set. */
	public String pools() throws Exception {
		Object c = field(Class.forName("org.dalrodex.core.Cache"), null, "caches");
		// Under redis three pools are read: the cache's pool and the static sess pools of
		// JkasSession and SessionListener, joined with commas.
		if ("redis".equals(C("cache_type"))) {
			Object pool = field(c.getClass(), c, "pool");
			String res = "" + pool.getClass().getMethod("getMaxTotal").invoke(pool);
			for (String owner : new String[] { "JkasSession", "SessionListener" }) {
				Object s = field(Class.forName("org.dalrodex.core." + owner), null, "sess");
				Object spool = field(s.getClass(), s, "pool");
				res += "," + spool.getClass().getMethod("getMaxTotal").invoke(spool);
			}
			return res;
		}
		// Otherwise the two memcached pools are looked up by their names.
		return com.whalin.MemCached.SockIOPool.getInstance("jkas_cache").getMaxConn() + ","
				+ com.whalin.MemCached.SockIOPool.getInstance("jkas_session").getMaxConn();
	}

	/**
	 * A null o reads a static field.
	 */
	private static Object field(Class<?> c, Object o, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
