/*
 * Keeps HTTP-style sessions in Redis, one hash per session id. Metadata fields hold decimal
 * strings, and attribute fields hold Java-serialized bytes. A single instance serves all threads:
 * setInfo stores the id in a ThreadLocal, and the other methods build the key from it. Each call
 * that writes and then calls renew restarts the key's TTL from the session's m field. Reads do not
 * change the TTL. init must run first so that the pool exists.
 */
package org.dalrodex.plugin.session;

import org.dalrodex.plugin.cache.Redis;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Vector;


import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/**
 * Redis中的session: 每个session一个hash(jkas_session:id), 字段c创建时间, l最后访问时间,
 * m最大不活动时间(秒), a:name为序列化的属性值. The key expires after m seconds without access.
 */
public class RedisSession implements Session {
	private static final String PRE = "jkas_session:";
	private JedisPool pool = null;
	private int maxinterval = 1800;
	/**
	 * Pooled threads keep their value from the previous request until setInfo replaces it.
	 */
	private final ThreadLocal<String> sid = new ThreadLocal<String>();

	/**
	 * host is host[:port] (port 6379 when absent, 127.0.0.1 when empty); an empty pass means none.
	 */
	public void init(String host, String pass, int seconds) {
		// Used as m for new sessions, and as the fallback when a hash has no m field.
		maxinterval = seconds;
		pool = Redis.pool(host, pass);
	}

	public void setInfo(String sessionId) {
		sid.set(sessionId);
		String k = PRE + sessionId;
		String now = String.valueOf(System.currentTimeMillis());
		try(Jedis j = pool.getResource()){
			// hsetnx writes only when the field is absent, so c and m keep their first values. For
			// example, a first access at t=1000 sets c=l=1000 and m=1800. A later access at t=5000
			// leaves c=1000 and sets l=5000.
			j.hsetnx(k, "c", now);
			j.hsetnx(k, "m", String.valueOf(maxinterval));
			j.hset(k, "l", now);
			// Called after the writes, so the TTL counts m seconds from this access.
			renew(j, k);
		}
	}

	public void destroy(String sessionId) {
		try(Jedis j = pool.getResource()){
			// Deletes the whole hash, attributes included.
			j.del(PRE + sessionId);
		}
	}

	public Object getAttribute(String name) {
		try(Jedis j = pool.getResource()){
			// The "a:" prefix keeps attribute names apart from the c, l and m fields, so an
			// attribute named "c" is stored as "a:c".
			byte[] b = j.hget((PRE + sid.get()).getBytes(StandardCharsets.UTF_8), ("a:" + name).getBytes(StandardCharsets.UTF_8));
			return b == null ? null : new ObjectInputStream(new ByteArrayInputStream(b)).readObject();
		}catch(IOException | ClassNotFoundException e){
			throw new RuntimeException(e);
		}
	}

	public Enumeration<String> getAttributeNames() {
		Vector<String> names = new Vector<String>();
		try(Jedis j = pool.getResource()){
			for(String f : j.hkeys(PRE + sid.get())){
				if(f.startsWith("a:")) names.add(f.substring(2));
			}
		}
		return names.elements();
	}

	public long getCreationTime() {
		try(Jedis j = pool.getResource()){
			String v = j.hget(PRE + sid.get(), "c");
			// 0 when the hash is gone, either because it was never created or because it expired.
			return v == null ? 0 : Long.parseLong(v);
		}
	}

	public long getLastAccessedTime() {
		try(Jedis j = pool.getResource()){
			String v = j.hget(PRE + sid.get(), "l");
			return v == null ? 0 : Long.parseLong(v);
		}
	}

	public int getMaxInactiveInterval() {
		try(Jedis j = pool.getResource()){
			String v = j.hget(PRE + sid.get(), "m");
			return v == null ? maxinterval : Integer.parseInt(v);
		}
	}

	public void setMaxInactiveInterval(int interval) {
		String k = PRE + sid.get();
		try(Jedis j = pool.getResource()){
			j.hset(k, "m", String.valueOf(interval));
			// Applies the new interval at once; a value of 0 or less makes the key persistent.
			renew(j, k);
		}
	}

	public void invalidate() {
		destroy(sid.get());
	}

	public void removeAttribute(String name) {
		try(Jedis j = pool.getResource()){
			// Does not call renew, so removing an attribute does not extend the session's life.
			j.hdel(PRE + sid.get(), "a:" + name);
		}
	}

	public void setAttribute(String name, Object value) {
		if(value == null){
			removeAttribute(name);
			return;
		}
		String k = PRE + sid.get();
		try(Jedis j = pool.getResource()){
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bos);
			out.writeObject(value);
			// Flushes the serialized bytes into bos before they are read.
			out.close();
			// Uses the same UTF-8 bytes as the String key given to renew, so both calls address
			// the same hash.
			j.hset(k.getBytes(StandardCharsets.UTF_8), ("a:" + name).getBytes(StandardCharsets.UTF_8), bos.toByteArray());
			renew(j, k);
		}catch(IOException e){
			throw new RuntimeException(e);
		}
	}

	/**
	 * Sets the key to expire after the session's max inactive interval; <= 0 keeps it forever.
	 */
	private void renew(Jedis j, String k) {
		String v = j.hget(k, "m");
		// The hash can lack m when setAttribute created it before any setInfo; the configured
		// default then applies. For example, m=1800 gives EXPIRE 1800.
		int m = v == null ? maxinterval : Integer.parseInt(v);
		if(m > 0) j.expire(k, m);
		else j.persist(k);
	}
}
