/*
 * Starts a private redis-server on a free port and three web apps that cache in process, in that
 * Redis, and in the memcached on 11211. The tests drive the Store and Sess application classes
 * over HTTP. ttl reads a key's remaining lifetime directly from either store, so the tests check
 * both what the app returns and what the store holds. The expiry test sleeps past a minute. The
 * session helper walks one session through set, read, delete and end, then a second through kill.
 */
package org.dalrodex.it5;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import org.dalrodex.WebApp;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import redis.clients.jedis.Jedis;

/**
 * Caches (in-process, Redis, memcached) and session stores (Redis, memcached) through application
 * classes. Redis runs privately with a password, so that cache_pass/session_pass and cacheclear's
 * flush touch no shared server; memcached is the shared one on 11211 (keys start with it5_).
 */
class CacheSessionTest {
	static final String PASS = "it5pass";
	static Process redis;
	static int redisPort;
	static WebApp def, red, mem;

	@BeforeAll
	static void start() throws Exception {
		redisPort = WebApp.freePort();
		redis = new ProcessBuilder("redis-server", "--port", "" + redisPort, "--bind", "127.0.0.1", "--requirepass", PASS,
				"--save", "", "--appendonly", "no").redirectErrorStream(true).redirectOutput(new File("target/it5-redis.log")).start();
		// Polls up to 100 times, 100 ms apart, until Redis answers. ttl gives -3 while the
		// connection or auth fails, and -2 once a lookup finds the key absent.
		for (int i = 0; i < 100 && ttl(true, "it5_none") != -2; i++) {
			Thread.sleep(100);
		}
		String base = "app_package=org.dalrodex.it5\ncache_enable=1\n";
		// cache_expired=1 gives it5_d its one-minute default lifetime in the expiry test.
		def = WebApp.start(base + "cache_type=default\ncache_expired=1");
		String r = "127.0.0.1:" + redisPort;
		// maxconnections=3 is read back as 3,3,3 by propertiesFilesSetThePools.
		// session_maxinterval=5 minutes is the 300-second TTL that redisSessions expects.
		red = WebApp.start(base + "cache_type=redis\ncache_host=" + r + "\ncache_pass=" + PASS + "\nsession_type=redis\nsession_host=" + r
				+ "\nsession_pass=" + PASS + "\nsession_maxinterval=5", WebApp.files("WEB-INF/classes/redis.properties", "maxconnections=3\n"));
		// maxconn=7 and session_maxinterval=4 (240 s) are checked later. session_override with
		// session_class selects It5Session, which is detected through its it5who attribute.
		mem = WebApp.start(base + "cache_type=memcache\ncache_host=127.0.0.1:11211\nsession_type=memcache\nsession_host=127.0.0.1:11211\n"
				+ "session_maxinterval=4\nsession_override=1\nsession_class=org.dalrodex.it5.It5Session",
				WebApp.files("WEB-INF/classes/memcache.properties", "maxconn=7\n"));
	}

	@AfterAll
	static void stop() throws Exception {
		// Null checks cover a start that failed before every app was up.
		for (WebApp a : new WebApp[] { def, red, mem }) {
			if (a != null) {
				a.close();
			}
		}
		redis.destroy();
	}

	/** Seconds left on a key in the private Redis or the shared memcached; -2 when absent. */
	static int ttl(boolean inRedis, String key) {
		// Redis answers -2 for an absent key and -1 for a key without expiry. Any connection or
		// auth failure maps to -3, so a failure never looks like absence.
		if (inRedis) {
			try (Jedis j = new Jedis("127.0.0.1", redisPort)) {
				j.auth(PASS);
				return (int) j.ttl(key);
			} catch (Exception e) {
				return -3;
			}
		}
		try (Socket s = new Socket("127.0.0.1", 11211)) {
			s.setSoTimeout(5000);
			// A meta get with the t flag answers HD t<seconds> on a hit, so the number starts at
			// index 4; HD t240 gives 240. Any other reply, such as a miss, counts as absent.
			s.getOutputStream().write(("mg " + key + " t\r\n").getBytes(StandardCharsets.US_ASCII));
			String line = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII)).readLine();
			return line.startsWith("HD t") ? Integer.parseInt(line.substring(4)) : -2;
		} catch (Exception e) {
			return -3;
		}
	}

	static String get(WebApp app, String path, String cookie) throws Exception {
		// A null cookie sends no headers, so the request belongs to a fresh session.
		Map<String, String> h = cookie == null ? null : Collections.singletonMap("Cookie", cookie);
		WebApp.Response r = app.request("GET", path, null, null, h);
		assertEquals(200, r.status, path + " " + r.body());
		return r.body();
	}

	@Test
	void cacheReadsDeleteAndClearInEachStore() throws Exception {
		for (WebApp a : new WebApp[] { def, red, mem }) {
			get(a, "/store/put.do?k=it5_n&v=42", null);
			get(a, "/store/put.do?k=it5_s&v=abc&m=5", null);
			// The stored text 42 reads back through every numeric accessor. The non-numeric abc
			// yields zeros, and a deleted or cleared key yields an empty string and no object.
			assertEquals("42|42|42|42.0|42.0|String", get(a, "/store/get.do?k=it5_n", null));
			assertEquals("abc|0|0|0.0|0.0|String", get(a, "/store/get.do?k=it5_s", null));
			get(a, "/store/del.do?k=it5_n", null);
			assertEquals("|0|0|0.0|0.0|null", get(a, "/store/get.do?k=it5_n", null));
			get(a, "/store/put.do?k=it5_n&v=1", null);
			get(a, "/store/clear.do", null);
			// clear must also drop it5_s, which was stored with its own five-minute lifetime.
			assertEquals("|0|0|0.0|0.0|null", get(a, "/store/get.do?k=it5_n", null));
			assertEquals("|0|0|0.0|0.0|null", get(a, "/store/get.do?k=it5_s", null));
		}
	}

	@Test
	void entriesExpireAndTheDefaultStoreIsSwept() throws Exception {
		// t0 is taken before the one-minute puts, so the later sleep surely outlasts them.
		long t0 = System.currentTimeMillis();
		for (WebApp a : new WebApp[] { def, red, mem }) {
			get(a, "/store/put.do?k=it5_e&v=x&m=1", null);
			get(a, "/store/put.do?k=it5_k&v=y&m=0", null);
		}
		get(def, "/store/put.do?k=it5_d&v=z", null); // cache_expired=1: one minute
		get(mem, "/store/put.do?k=it5_l&v=z&m=43201", null); // past 30 days memcached takes an epoch time
		// 43201 minutes is 2592060 seconds, just over 30 days. A TTL near 2592060 shows the entry
		// got that lifetime rather than a 1970 timestamp that would expire at once.
		assertTrue(Math.abs(ttl(false, "it5_l") - 2592060) < 10);
		assertEquals("z|0|0|0.0|0.0|String", get(mem, "/store/get.do?k=it5_l", null));
		// Plants it5_old in the in-process map one second past its expiry, without going through a
		// read.
		assertEquals("true", get(def, "/store/raw.do?k=it5_old&stale=1", null));
		// m=0 keeps the entry; it is still present after the minute-long wait below.
		assertEquals("y|0|0|0.0|0.0|String", get(red, "/store/get.do?k=it5_k", null));
		// Waits until 61 s after t0, past the one-minute lifetimes of it5_e and it5_d.
		Thread.sleep(Math.max(0, t0 + 61000 - System.currentTimeMillis()));
		// Polls up to 60 more seconds for the background sweep. Only the sweep can remove it5_old,
		// since raw reads the map without an expiry check.
		for (int i = 0; i < 60 && !"false".equals(get(def, "/store/raw.do?k=it5_old", null)); i++) {
			Thread.sleep(1000);
		}
		assertEquals("false", get(def, "/store/raw.do?k=it5_old", null));
		for (WebApp a : new WebApp[] { def, red, mem }) {
			assertEquals("|0|0|0.0|0.0|null", get(a, "/store/get.do?k=it5_e", null));
			assertEquals("y|0|0|0.0|0.0|String", get(a, "/store/get.do?k=it5_k", null));
		}
		assertEquals("|0|0|0.0|0.0|null", get(def, "/store/get.do?k=it5_d", null));
	}

	@Test
	void propertiesFilesSetThePools() throws Exception {
		// These are the cache pool and the JkasSession and SessionListener store pools, each with
		// getMaxTotal 3 from redis.properties.
		assertEquals("3,3,3", get(red, "/store/pools.do", null));
		// These are the named cache and session SockIOPools, each with maxconn 7.
		assertEquals("7,7", get(mem, "/store/pools.do", null));
	}

	@Test
	void redisSessions() throws Exception {
		sessions(red, true, 300);
	}

	@Test
	void memcachedSessionsWithSessionClass() throws Exception {
		String c = sessions(mem, false, 240);
		// The returned cookie is still live, so the override class answers the it5who read.
		assertEquals("It5Session", get(mem, "/sess/get.do?k=it5who", c).split("\\|")[0]);
	}

	/** Session attributes per user and across requests, kept in the store; returns a live session's cookie. */
	static String sessions(WebApp a, boolean inRedis, int seconds) throws Exception {
		// set returns the session id as the body. The cookie's first segment is resent by later
		// requests.
		WebApp.Response r = a.get("/sess/set.do?k=it5a&v=42");
		String id = r.body(), c = r.header("Set-Cookie").split(";")[0];
		String key = inRedis ? "jkas_session:" + id : URLEncoder.encode("jkas_session:" + id, "UTF-8"); // the client escapes keys
		// With the cookie the value reads back as string, int, double and object, and the key set
		// lists it5a. Without the cookie a new session is empty.
		assertEquals("42|42|42.0|42|[it5a]", get(a, "/sess/get.do?k=it5a", c));
		assertEquals("|0|0.0|null|[]", get(a, "/sess/get.do?k=it5a", null));
		int t = ttl(inRedis, key);
		// The store TTL must equal the max interval in seconds, with ten seconds of slack for
		// elapsed time.
		assertTrue(t > seconds - 10 && t <= seconds, "ttl " + t);
		if (inRedis) {
			try (Jedis j = new Jedis("127.0.0.1", redisPort)) {
				j.auth(PASS);
				// Redis keeps the session as a hash whose attribute fields carry an a: prefix.
				assertTrue(j.hexists(key, "a:it5a"));
			}
		}
		// info reports the max interval, isNew, a positive create time, and a last access no
		// earlier than creation.
		assertEquals(seconds + "|false|true|true", get(a, "/sess/info.do", c));
		// Without a cookie the container session is new.
		assertTrue(get(a, "/sess/info.do", null).startsWith(seconds + "|true|"));
		get(a, "/sess/del.do?k=it5a", c);
		assertEquals("|0|0.0|null|[]", get(a, "/sess/get.do?k=it5a", c));
		get(a, "/sess/set.do?k=it5b&v=1", c);
		get(a, "/sess/end.do", c);
		// Ending the session through the framework removes the stored key at once.
		assertEquals(-2, ttl(inRedis, key));
		assertEquals("|0|0.0|null|[]", get(a, "/sess/get.do?k=it5b", c));
		r = a.get("/sess/set.do?k=it5a&v=1");
		c = r.header("Set-Cookie").split(";")[0];
		// A new session gets a new id, so the store key is rebuilt from it.
		key = key.replace(id, r.body());
		assertTrue(ttl(inRedis, key) > 0);
		get(a, "/sess/kill.do", c); // the container session ends: SessionListener drops the stored one
		assertEquals(-2, ttl(inRedis, key));
		r = a.get("/sess/set.do?k=it5a&v=1");
		// Starts one more session to hand back, since the two before it have ended.
		return r.header("Set-Cookie").split(";")[0];
	}
}
