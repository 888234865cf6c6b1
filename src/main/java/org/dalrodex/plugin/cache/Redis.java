/*
 * Implements the cache backend on a Jedis pool. init builds the pool, and each get, set, delete
 * and empty borrows one connection in try-with-resources, so the connection goes back to the pool
 * even when a step throws. Keys are sent as UTF-8 bytes and values as Java-serialized bytes, so
 * set needs Serializable values and get rebuilds them with ObjectInputStream. The static pool
 * method is also used by the session store. init must run before any other call, because the pool
 * field starts out null.
 */
package org.dalrodex.plugin.cache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;

import org.dalrodex.core.RedisConfig;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.Protocol;

/**
 * Redis缓存, 值以Java序列化保存
 */
public class Redis implements CacheImpl {
	/**
	 * Null until init runs; every other method dereferences it.
	 */
	private JedisPool pool = null;

	/**
	 * host is host[:port] (port 6379 when absent, 127.0.0.1 when empty); an empty pass means none.
	 */
	public void init(String host, String pass) {
		pool = pool(host, pass);
	}

	/**
	 * A pool set from core/RedisConfig; the session store uses it too.
	 */
	public static JedisPool pool(String host, String pass) {
		JedisPoolConfig c = new JedisPoolConfig();
		c.setBlockWhenExhausted(RedisConfig.getBlockWhenExhausted());
		c.setJmxEnabled(RedisConfig.getJmxEnabled());
		c.setLifo(RedisConfig.getLifo());
		c.setMaxIdle(RedisConfig.getMaxIdle());
		c.setMaxTotal(RedisConfig.getMaxTotal());
		c.setMaxWaitMillis(RedisConfig.getMaxWaitMillis());
		c.setMinEvictableIdleTimeMillis(RedisConfig.getMinEvictableIdleTimeMillis());
		c.setMinIdle(RedisConfig.getMinIdle());
		c.setNumTestsPerEvictionRun(RedisConfig.getNumTestsPerEvictionRun());
		c.setSoftMinEvictableIdleTimeMillis(RedisConfig.getSoftMinEvictableIdleTimeMillis());
		c.setTestOnBorrow(RedisConfig.getTestOnBorrow());
		c.setTestWhileIdle(RedisConfig.getTestWhileIdle());
		c.setTimeBetweenEvictionRunsMillis(RedisConfig.getTimeBetweenEvictionRunsMillis());
		// A null or blank host falls back to 127.0.0.1. The port is whatever follows the last
		// colon: "cache:6380" gives host "cache" and port 6380, while "cache" alone gives
		// Protocol.DEFAULT_PORT. A non-numeric port throws NumberFormatException.
		String h = host == null || "".equals(host.trim()) ? "127.0.0.1" : host.trim();
		int i = h.lastIndexOf(':');
		return new JedisPool(c, i < 0 ? h : h.substring(0, i), i < 0 ? Protocol.DEFAULT_PORT : Integer.parseInt(h.substring(i + 1).trim()),
				Protocol.DEFAULT_TIMEOUT, pass == null || "".equals(pass) ? null : pass);
	}

	public Object get(String key) {
		// Closing the Jedis returns it to the pool.
		try(Jedis j = pool.getResource()){
			byte[] b = j.get(key.getBytes(StandardCharsets.UTF_8));
			// A key that is missing, or that Redis has already expired, comes back as null, as
			// CacheImpl requires.
			if(b == null) return null;
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(b));
			return in.readObject();
		}catch(IOException | ClassNotFoundException e){
			// CacheImpl.get declares no checked exceptions, so failures are wrapped in a
			// RuntimeException.
			throw new RuntimeException(e);
		}
	}

	/**
	 * seconds <= 0 stores the value without expiry.
	 */
	public void set(String key, Object value, int seconds) {
		try(Jedis j = pool.getResource()){
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bos);
			out.writeObject(value);
			// Closing the stream flushes its buffer, so bos holds the whole object before
			// toByteArray is read.
			out.close();
			byte[] k = key.getBytes(StandardCharsets.UTF_8);
			// setex stores the value and its TTL in one command. A plain SET drops any TTL the key
			// had, so seconds <= 0 leaves the key with no expiry.
			if(seconds > 0) j.setex(k, seconds, bos.toByteArray());
			else j.set(k, bos.toByteArray());
		}catch(IOException e){
			throw new RuntimeException(e);
		}
	}

	public void delete(String key) {
		try(Jedis j = pool.getResource()){
			j.del(key.getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * Flushes the whole selected database.
	 */
	public void empty() {
		try(Jedis j = pool.getResource()){
			// Removes every key in the selected database, not only the keys this class wrote.
			j.flushDB();
		}
	}
}
