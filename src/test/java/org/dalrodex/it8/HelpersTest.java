/*
 * Starts one web app for the whole class and posts each case's inputs as a form to the h actions.
 * The JSON each action returns is compared with values computed locally through the JDK's digest,
 * cipher, MAC, signature and time classes. start fills the static app and dir before any test
 * runs, and call reads both on every request. stop closes the app after the last test.
 */
package org.dalrodex.it8;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.WeekFields;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.dalrodex.WebApp;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/** The helper API of core/Jkas, called from the application class H in the running web app. */
class HelpersTest {
	/**
	 * Shared by every test through call; set once in start and closed in stop, so tests must not
	 * close or replace it.
	 */
	static WebApp app;
	/**
	 * Path text of the app root's temp folder; call sends it as d, and the XML test builds an
	 * entity URI from it.
	 */
	static String dir;
	/**
	 * One decoder for all Base64 ciphertexts, keys and signatures the actions return.
	 */
	static final Base64.Decoder B64 = Base64.getDecoder();

	@BeforeAll
	static void start() throws Exception {
		// The only setting passed is the package to load actions from.
		app = WebApp.start("app_package=org.dalrodex.it8");
		dir = app.root.resolve("temp").toString();
	}

	@AfterAll
	static void stop() throws Exception {
		app.close();
	}

	/** POSTs the form k1=v1&... (plus d, a temp folder) to /h/action.do. */
	static String call(String action, String... kv) throws Exception {
		// d always comes first; every value after it is UTF-8 URL-encoded, but keys are appended
		// raw, so keys must already be URL-safe.
		StringBuilder sb = new StringBuilder("d=" + URLEncoder.encode(dir, "UTF-8"));
		// The i + 1 bound drops a trailing key that has no value: with three arguments, i = 0
		// appends one pair and i = 2 fails 2 + 1 < 3.
		for (int i = 0; i + 1 < kv.length; i += 2) {
			sb.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		WebApp.Response r = app.post("/h/" + action + ".do", "application/x-www-form-urlencoded", sb.toString().getBytes(StandardCharsets.UTF_8));
		// The body is the failure message, so a server error shows its output instead of just the
		// status.
		assertEquals(200, r.status, r.body());
		return r.body();
	}

	static JSONObject json(String action, String... kv) throws Exception {
		return JSON.parseObject(call(action, kv));
	}

	static String hex(byte[] b) {
		// BigInteger(1, b) reads b as unsigned, and a width of two digits per byte keeps leading
		// zero bytes: {0x00, 0x0f} is 15, formatted with %04x as 000f.
		return String.format("%0" + 2 * b.length + "x", new BigInteger(1, b));
	}

	static String hex(String alg, byte[] b) throws Exception {
		return hex(MessageDigest.getInstance(alg).digest(b));
	}

	@Test
	void hashingAndEncodings() throws Exception {
		// Mixes ASCII, CJK and the form-reserved characters & = ? so every encoding round trip
		// meets multibyte UTF-8 and escaping.
		String s = "dal rodex 中文&=?";
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		JSONObject r = json("hash", "s", s);
		assertEquals(hex("MD5", b), r.get("md5"));
		assertEquals(hex("SHA-1", b), r.get("sha1"));
		assertEquals(hex("SHA-256", b), r.get("sha2"));
		assertEquals(hex("SHA-384", b), r.get("sha3"));
		assertEquals(hex("SHA-512", b), r.get("sha5"));
		// md5f and shaf must match the same digests as md5 and sha2, so both ways of hashing are
		// held to one result.
		assertEquals(hex("MD5", b), r.get("md5f"));
		assertEquals(hex("SHA-256", b), r.get("shaf"));
		assertEquals(Base64.getEncoder().encodeToString(b), r.get("b64"));
		assertEquals(URLEncoder.encode(s, "UTF-8"), r.get("url"));
		assertEquals(hex(b), r.get("hex"));
		StringBuilder u = new StringBuilder();
		for (char c : s.toCharArray()) {
			u.append(String.format("\\u%04x", (int) c));
		}
		assertEquals(u.toString(), r.get("uni"));
		// Each decoder must give back the exact original, so any lossy step in an encode/decode
		// pair fails here.
		for (String k : new String[] { "b64d", "b58d", "urld", "hexd", "unid" }) {
			assertEquals(s, r.get(k), k);
		}
		// Compared as parsed objects, so key order does not matter; c must map to an empty string,
		// not be left out.
		assertEquals(JSON.parseObject("{\"b\":\"2\",\"a\":\"" + s + "\",\"c\":\"\"}"), r.getJSONObject("u2m"));
		assertEquals("a=1&b=2&c=3", r.get("sort"));
		assertEquals("a=" + s + "&b=|y=true&z=1", r.get("msort"));
		assertEquals(r.get("b64") + " " + r.get("b58"), r.get("b64f"));
		// In Base58 each leading '1' is one zero byte, so "112" is the bytes 00 00 01, and those
		// three bytes are "AAAB" in Base64.
		assertEquals("112", r.get("b58z"));
		assertEquals("AAAB", r.get("b58zd"));
		// A fixed input, so the Base58 alphabet and byte order are checked independently of s.
		assertEquals("2NEpo7TZRRrLZSi2U", json("hash", "s", "Hello World!").get("b58"));
		assertEquals("ZZ", r.get("n62"));
		// Two base-62 digits, 61 and 35, give 61 * 62 + 35 = 3817.
		assertEquals(61 * 62 + 35, r.getLongValue("f62"));
		// The sign is kept in front of the magnitude, as Long.toString does: -255 gives -ff, not a
		// two's-complement form.
		assertEquals(Long.toString(-255, 16), r.get("n16"));
		assertEquals(Long.parseLong("-FF", 16), r.getLongValue("c16"));
	}

	@Test
	void symmetricCiphers() throws Exception {
		String s = "cipher 密文 text", k = "secret";
		JSONObject r = json("cipher", "s", s, "k", k);
		for (String alg : new String[] { "DES", "DESede", "Blowfish", "AES" }) {
			byte[] enc = B64.decode(r.getString(alg));
			// PKCS5 padding always adds at least one byte, so ciphertext is a whole number of
			// blocks and longer than the input: s is 18 UTF-8 bytes, giving 32 for AES and 24 for
			// the 8-byte-block ciphers.
			int block = alg.equals("AES") ? 16 : 8;
			assertTrue(enc.length % block == 0 && enc.length > s.getBytes(StandardCharsets.UTF_8).length, alg);
			assertEquals(s, r.get(alg + "d"), alg);
			// The w result must differ from s, so decrypting under the wrong key cannot return the
			// plaintext.
			assertNotEquals(s, r.get(alg + "w"), alg);
			assertEquals(true, r.get(alg + "f"), alg);
			// fe must equal the first ciphertext exactly, so encryption is deterministic for a
			// fixed key and input.
			assertEquals(r.get(alg), r.get(alg + "fe"), alg);
			assertEquals(s, r.get(alg + "fd"), alg);
		}
		assertEquals(r.get("DES"), r.get("des"));
		assertEquals(r.get("DES"), r.get("desAfterErr"), "an instance's earlier file error is not returned as the ciphertext");
		assertEquals(r.get("AES"), r.get("aes"));
		assertEquals(s, r.get("aesd"));
		// the documented scheme: a key from SHA1PRNG seeded with the SHA-512 hex of the password, CBC with the fixed IV
		SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
		// The seed is the UTF-8 bytes of the 128-char lowercase hex digest, not the 64 raw digest
		// bytes; seeding SHA1PRNG before any output makes its stream, and so the key, repeatable.
		sr.setSeed(hex("SHA-512", k.getBytes(StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
		KeyGenerator g = KeyGenerator.getInstance("AES");
		g.init(128, sr);
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// The IV is the 16 ASCII bytes of this string, one AES block.
		c.init(Cipher.DECRYPT_MODE, g.generateKey(), new IvParameterSpec("67262f4db2ccdc74".getBytes(StandardCharsets.UTF_8)));
		assertEquals(s, new String(c.doFinal(B64.decode(r.getString("AES"))), StandardCharsets.UTF_8));
	}

	@Test
	void hmac() throws Exception {
		// é makes the key 4 UTF-8 bytes, so the server must take key bytes as UTF-8 to match.
		String s = "The quick brown fox", k = "kéy";
		JSONObject r = json("hmac", "s", s, "k", k);
		for (String alg : new String[] { "HmacMD5", "HmacSHA1", "HmacSHA256", "HmacSHA384", "HmacSHA512" }) {
			Mac m = Mac.getInstance(alg);
			m.init(new SecretKeySpec(k.getBytes(StandardCharsets.UTF_8), alg));
			assertEquals(hex(m.doFinal(s.getBytes(StandardCharsets.UTF_8))), r.get(alg), alg);
			String key = r.getString("k" + alg);
			// A generated key must be lowercase hex with twice as many digits as the default-size
			// key the JDK KeyGenerator makes for the same algorithm.
			assertTrue(key.matches("[0-9a-f]+") && key.length() == 2 * KeyGenerator.getInstance(alg).generateKey().getEncoded().length, key);
		}
	}

	@Test
	void rsaDsaEcdsa() throws Exception {
		String s = "sign 签名 me";
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		// A 1024-bit modulus is 128 bytes; PKCS#1 v1.5 padding takes 11, leaving 117 plaintext
		// bytes per block.
		g.initialize(1024);
		KeyPair kp = g.generateKeyPair();
		Signature sig = Signature.getInstance("SHA384withRSA");
		sig.initSign(kp.getPrivate());
		sig.update(s.getBytes(StandardCharsets.UTF_8));
		String msg = String.join("", java.util.Collections.nCopies(40, "长文本ab")); // 320 bytes: three RSA blocks
		Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		c.init(Cipher.ENCRYPT_MODE, kp.getPublic());
		ByteArrayOutputStream enc = new ByteArrayOutputStream();
		byte[] mb = msg.getBytes(StandardCharsets.UTF_8);
		// The 320-byte message splits into 117, 117 and 86 bytes, and each block encrypts to 128
		// bytes, so c is 384 bytes.
		for (int i = 0; i < mb.length; i += 117) {
			enc.write(c.doFinal(mb, i, Math.min(117, mb.length - i)));
		}
		Base64.Encoder e = Base64.getEncoder();
		// Sends the test's own key pair, a signature over s and the blocked ciphertext, so the
		// server must read X.509 public and PKCS#8 private keys as Base64.
		JSONObject r = json("sign", "s", s, "pub", e.encodeToString(kp.getPublic().getEncoded()), "pri",
				e.encodeToString(kp.getPrivate().getEncoded()), "sig", e.encodeToString(sig.sign()), "c", e.encodeToString(enc.toByteArray()));
		assertEquals("true false", r.get("verify"));
		assertEquals(msg, r.get("dec"));
		assertEquals("true true true false", r.get("own"));
		assertEquals("[\"error\"]", r.getString("bad"));
		for (String alg : new String[] { "SHA256withRSA", "MD5withRSA", "SHA512withRSA", "SHA1withDSA", "SHA256withDSA", "SHA256withECDSA", "SHA384withECDSA" }) {
			// The key algorithm is the text after with; ECDSA keys are under ec and need the EC
			// key factory, the others are under rsa or dsa.
			String ka = alg.substring(alg.indexOf("with") + 4);
			JSONObject keys = r.getJSONObject(ka.equals("ECDSA") ? "ec" : ka.toLowerCase());
			Signature v = Signature.getInstance(alg);
			v.initVerify(KeyFactory.getInstance(ka.equals("ECDSA") ? "EC" : ka).generatePublic(new X509EncodedKeySpec(B64.decode(keys.getString("publickey")))));
			v.update(s.getBytes(StandardCharsets.UTF_8));
			assertTrue(v.verify(B64.decode(r.getString(alg))), alg);
			if (alg.equals("SHA256withECDSA")) {
				// verify resets the Signature to its state after initVerify, so the same object
				// can check the second, GBK-encoded signature.
				v.update(s.getBytes("GBK"));
				assertTrue(v.verify(B64.decode(r.getString("gbk"))), "ECDSA in the configured charset");
			}
		}
		JSONObject rsa = r.getJSONObject("rsa");
		Cipher d = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		// Decrypting enc with the returned PKCS#8 private key proves the server encrypted with the
		// matching public key.
		d.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(B64.decode(rsa.getString("privatekey")))));
		assertEquals(s, new String(d.doFinal(B64.decode(r.getString("enc"))), StandardCharsets.UTF_8));
		String[] pem = r.getJSONArray("pem").toArray(new String[0]);
		assertPem(pem[0], "PUBLIC", rsa.getString("publickey"));
		assertPem(pem[1], "PRIVATE", rsa.getString("privatekey"));
		assertPem(r.getString("dsapem"), "PUBLIC", r.getJSONObject("dsa").getString("publickey"));
	}

	static void assertPem(String pem, String kind, String key) {
		// Only \n separates lines, and trim removes outer whitespace before the header and footer
		// are checked.
		String[] lines = pem.trim().split("\n");
		assertEquals("-----BEGIN " + kind + " KEY-----", lines[0]);
		assertEquals("-----END " + kind + " KEY-----", lines[lines.length - 1]);
		// The 64-char limit covers every line; header and footer are shorter, so it bites only on
		// the body.
		assertTrue(Arrays.stream(lines).allMatch(l -> l.length() <= 64), pem);
		// Joining the body lines must give back the bare Base64 key, so wrapping may only insert
		// line breaks.
		assertEquals(key, String.join("", Arrays.copyOfRange(lines, 1, lines.length - 1)));
	}

	@Test
	void validation() throws Exception {
		assertEquals("true false false false true", call("check", "s", "123"));
		assertEquals("false false false false true", call("check", "s", "1234"));
	}

	@Test
	void randomPinyinAndWords() throws Exception {
		JSONObject r = json("text", "s", "中国北京ab", "w", "我来到北京清华大学");
		// Random values are checked by shape only: 8 digits, 12 letters or digits, 9 chars from x
		// and y, and 6 CJK chars that GB2312 can encode.
		assertTrue(r.getString("num").matches("[0-9]{8}"), r.getString("num"));
		assertTrue(r.getString("str").matches("[0-9a-zA-Z]{12}"), r.getString("str"));
		assertTrue(r.getString("src").matches("[xy]{9}"), r.getString("src"));
		String zh = r.getString("zh");
		assertTrue(zh.matches("[\u4e00-\u9fa5]{6}") && Charset.forName("GB2312").newEncoder().canEncode(zh), zh);
		assertEquals("z", r.get("first"));
		assertEquals("zgbjab", r.get("each"));
		// Syllables carry tone marks and are separated by spaces, while the ASCII run ab stays one
		// token; full drops both tones and spaces.
		assertEquals("zhōng guó běi jīng ab", r.get("py"));
		assertEquals("zhongguobeijingab", r.get("full"));
		assertEquals("[\"我\",\"来到\",\"北京\",\"清华大学\"]", r.getString("words"));
	}

	@Test
	void htmlAndText() throws Exception {
		String h = "<p onclick=\"x()\">a (b)<script>alert(1)</script><img src=\"http://h/i.png\"></p>";
		// e covers each escape form: space → %20, U+0300 → %u0300, × → %d7, 中 → %u4e2d, % → %25, 1
		// kept as is, U+0FFF → %u0fff.
		String e = "a b\u0300\u00d7\u4e2d%1\u0fff", n = "<a href='x'>b c;</a>";
		JSONObject r = json("html", "h", h, "e", e, "n", n, "z", "中文", "w", "hello World");
		assertEquals("a%20b%u0300%d7%u4e2d%251%u0fff", r.get("esc"));
		assertEquals(e, r.get("unesc"));
		// Beyond < > and quotes, spaces become &nbsp; and the semicolon &semi;, so unent must
		// reverse all of them.
		assertEquals("&lt;a&nbsp;href=&apos;x&apos;&gt;b&nbsp;c&semi;&lt;/a&gt;", r.get("ent"));
		assertEquals(n, r.get("unent"));
		// Tags are removed but the script's text is kept, and parentheses are dropped as well.
		assertEquals("a balert1", r.get("text"));
		// safe and img drop the onclick attribute and the script but keep the image; clean drops
		// the image too.
		assertEquals("<p>a (b)<img src=\"http://h/i.png\"></p>", r.get("safe"));
		assertEquals("<p>a (b)<img src=\"http://h/i.png\"></p>", r.get("img"));
		assertEquals("<p>a (b)</p>", r.get("clean"));
		assertEquals("中文", r.get("iconv"));
		assertEquals("Hello World|hELLO WORLD|hELLo World|HEllo World|hello WorLD|HellO WORLD|heLLO WORLD|HEllo world", r.get("case"));
		// Char sort puts the space first and W before lowercase letters, giving " Wdehllloor".
		char[] c = "hello World".toCharArray();
		Arrays.sort(c);
		String sorted = new String(c);
		assertEquals("dlroW olleh|" + sorted + "|" + new StringBuilder(sorted).reverse() + "|" + sorted + "|[1.5, 22]|7", r.get("cut"));
	}

	@Test
	void ipSerializeSystemAndCalcu() throws Exception {
		// 2*(3+4) - 5/2 + -1 = 14 - 2.5 - 1 = 10.5, so division must be floating and a minus after
		// + must be read as unary.
		JSONObject r = json("misc", "ip", "192.168.1.254", "s", "hi", "e", "2*(3+4)-5/2+-1");
		// Big-endian signed int: 0xC0A801FE has its top bit set, so the expected value is
		// -1062731266.
		assertEquals(ByteBuffer.wrap(InetAddress.getByName("192.168.1.254").getAddress()).getInt(), r.getIntValue("ip"));
		assertEquals("192.168.1.254", r.get("ip2"));
		assertEquals("true null", r.get("ser"));
		assertEquals(System.getProperty("java.version"), r.get("java"));
		assertEquals(System.getProperty("os.name"), r.get("os"));
		assertEquals("hi\n", r.get("exec"));
		JSONObject m = r.getJSONObject("mem");
		assertEquals(Runtime.getRuntime().maxMemory(), m.getLongValue("max"));
		// used is defined as total minus free, not read on its own.
		assertEquals(m.getLongValue("total") - m.getLongValue("free"), m.getLongValue("used"));
		assertEquals(r.get("uuid"), UUID.fromString(r.getString("uuid")).toString());
		assertEquals("1.5K 5.0G 3072.0K 1.5", r.get("bytes"));
		assertEquals("1.01 [1,\"b\"]", r.get("price"));
		assertEquals(10.5, r.getDoubleValue("calcu"));
		assertTrue(r.getString("calcuErr").startsWith("missing )"), r.getString("calcuErr"));
	}

	@Test
	void javascriptEngine() throws Exception {
		JSONObject r = json("js", "s", "bob");
		assertEquals(true, r.get("init"));
		assertEquals(true, r.get("file"));
		assertEquals("5.0 hi bob abab", r.get("call"));
		assertEquals("42 " + hex("MD5", "bob".getBytes(StandardCharsets.UTF_8)), r.get("eval"));
		assertEquals(false, r.get("bad"));
		assertTrue(r.getString("err").contains("ScriptException"), r.getString("err"));
		assertTrue(r.getString("nofn").contains("NoSuchMethodException"), r.getString("nofn"));
	}

	@Test
	void xml() throws Exception {
		JSONObject r = json("xml", "x", "<list><item><name>n1</name><price>2</price></item></list>", "m",
				"<xml><a>1</a><b><![CDATA[x<y]]></b></xml>");
		assertEquals(JSON.parseObject("{\"name\":\"n1\",\"price\":\"2\"}"), r.getJSONObject("parse"));
		assertEquals("n1", r.get("file"));
		assertEquals("list null null", r.get("str"));
		// The CDATA section is unwrapped to its plain text x<y.
		assertEquals("{\"a\":\"1\",\"b\":\"x<y\"}", r.getString("x2m"));
		// Text content is escaped with &lt; and &amp;, and the element b is written empty.
		assertEquals("<xml><a>1&lt;2 &amp; 3</a><b></b></xml>", r.get("m2x"));
		// external entities are not read
		r = json("xml", "x", "<!DOCTYPE list [<!ENTITY e SYSTEM \"file://" + dir + "/a.xml\">]><list><item><name>n&e;</name></item></list>", "m", "<xml/>");
		assertEquals("n", r.getJSONObject("parse").get("name"));
	}

	@Test
	void timeAndDate() throws Exception {
		JSONObject r = json("dates", "t", "2020-12-31 10:20:30", "t2", "2020-02-29 08:00:00", "lunar",
				"2024-02-10,2023-03-22,2025-07-25,2025-01-28,2000-01-01");
		DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
		LocalDateTime t = LocalDateTime.of(2020, 12, 31, 10, 20, 30);
		// The server runs in this JVM, so both sides turn the local time into epoch seconds with
		// the same default zone.
		long epoch = t.atZone(ZoneId.systemDefault()).toEpochSecond();
		assertEquals(epoch, r.getLongValue("t"));
		assertEquals(epoch * 1000, r.getLongValue("l"));
		assertEquals("2020-12-31 10:20:30|2020/12/31 10:20|2020-12-31 10:20:30|2020-12-31 10:20:30", r.get("date"));
		StringBuilder am = new StringBuilder(), bm = new StringBuilder();
		// Offsets cross year ends (12, 24) and land in February (+14 gives 2022-02-28 10:20:30),
		// where LocalDateTime clamps the 31st to the last valid day.
		for (int n : new int[] { 1, 11, 12, 13, 14, 23, 24, 25 }) {
			am.append(f.format(t.plusMonths(n))).append('|');
			bm.append(f.format(t.minusMonths(n))).append('|');
		}
		assertEquals(am.toString(), r.get("am"));
		assertEquals(bm.toString(), r.get("bm"));
		// A leap day plus one year clamps to Feb 28, while four years back lands on another Feb
		// 29.
		assertEquals("2021-02-28 08:00:00|2016-02-29 08:00:00|2020-02-29 08:00:00", r.get("ay"));
		assertEquals(f.format(t.plusDays(40)) + "|" + f.format(t.minusDays(40)), r.get("ad"));
		// 2020-12-31 is a Thursday, so w is 4 when Monday counts as 1.
		assertEquals(JSON.parseObject("{\"s\":30,\"d\":31,\"w\":4,\"h\":10,\"y\":2020,\"i\":20,\"m\":12}"), r.getJSONObject("info"));
		assertEquals("2020 12 31 10 20 30 4", r.get("parts"));
		// Week numbers are computed with Monday as first day and the JVM Calendar's minimal days,
		// so the expectation follows the default locale.
		WeekFields w = WeekFields.of(DayOfWeek.MONDAY, Calendar.getInstance().getMinimalDaysInFirstWeek());
		assertEquals("true false 29 30 366 366 " + t.get(w.weekOfWeekBasedYear()) + " " + t.get(w.weekOfMonth()), r.get("cal"));
		assertEquals(1.5, r.getDoubleValue("iv"));
		assertEquals(JSON.parseObject("{\"d\":1,\"h\":1,\"m\":1,\"s\":1}"), r.getJSONObject("dhms"));
		// The offset is in seconds, with one second of slack.
		assertTrue(Math.abs(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000 - r.getIntValue("utc")) <= 1, r.getString("utc"));
		// 28800000 ms is eight hours.
		assertEquals("28800000 " + TimeZone.getDefault().getID() + " " + TimeZone.getDefault().getRawOffset(), r.get("tz"));
		// Entries whose label has 闰 end in 1, the others in 0.
		assertEquals("[\"甲辰年正月初一 2024-1-1-0\",\"癸卯年闰二月初一 2023-2-1-1\",\"乙巳年闰六月初一 2025-6-1-1\",\"甲辰年腊月廿九 2024-12-29-0\","
				+ "\"己卯年冬月廿五 1999-11-25-0\"]", r.getString("lunar"));
	}
}
