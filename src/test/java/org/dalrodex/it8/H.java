/*
 * Test actions that run inherited helpers on the inputs named s, k, d and others, and answer with
 * JSON. Each action puts its results into r under fixed keys and ends with out, which serializes
 * r. File helpers work inside the folder d, and fw writes their input file first. Most checks pair
 * an encoder with its decoder on its own output, or probe edges such as null values, leading zero
 * bytes, wrong keys and bad syntax.
 */
package org.dalrodex.it8;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.dalrodex.core.C;
import org.dalrodex.core.Config;

/** Helper calls of core/Jkas, each action on the test's own input (s, k, d: a temp folder); results as JSON. */
public class H extends C {
	/**
	 * LinkedHashMap keeps insertion order, so the JSON lists keys in the order each action puts
	 * them.
	 */
	private final HashMap<String, Object> r = new LinkedHashMap<String, Object>();

	private String out() {
		return map2json(r);
	}

	public String hash() {
		String s = P("s"), f = P("d") + "/h.txt";
		fw(f, s);
		r.put("md5", md5(s));
		r.put("sha1", sha1(s));
		r.put("sha2", sha2(s));
		r.put("sha3", sha3(s));
		r.put("sha5", sha5(s));
		r.put("md5f", md5f(f));
		r.put("shaf", shaf(f, 256));
		r.put("b64", base64Encode(s));
		r.put("b64d", base64Decode(base64Encode(s)));
		r.put("b58", base58Encode(s));
		r.put("b58d", base58Decode(base58Encode(s)));
		// Leading zero bytes are a Base58 edge case. b58zd shows decoded bytes in Base64 because
		// they need not be printable.
		r.put("b58z", base58Encode(new byte[] { 0, 0, 1 }));
		r.put("b58zd", base64Encode(base58ToBytes("112")));
		r.put("url", urlencode(s));
		r.put("urld", urldecode(urlencode(s)));
		// The query holds an encoded value and a key "c" that has no '='.
		r.put("u2m", url2map("http://h/p?b=2&a=" + urlencode(s) + "&c"));
		r.put("sort", sorturl("b=2&c=3&a=1"));
		HashMap<String, String> m = new HashMap<String, String>();
		HashMap<String, Object> o = new HashMap<String, Object>();
		// A null value and the non-string values 1 and true go through the two sorting helpers.
		m.put("b", null);
		m.put("a", s);
		o.put("z", 1);
		o.put("y", true);
		r.put("msort", mapsorturl(m) + "|" + mapobjsorturl(o));
		r.put("b64f", base64EncodeFile(f) + " " + base58EncodeFile(f));
		r.put("hex", str2hex(s));
		r.put("hexd", hex2str(str2hex(s)));
		// 3843 = 62 * 62 - 1, the largest number written with two base-62 digits.
		r.put("n62", numto62(3843L));
		r.put("f62", f62tonum("Zz"));
		// 255 is FF in hex, so the two calls run the same negative value in each direction.
		r.put("n16", numconv(-255, 16));
		r.put("c16", convnum("-FF", 16));
		r.put("uni", str2unicode(s));
		r.put("unid", unicode2str(str2unicode(s)));
		return out();
	}

	public String cipher() {
		String s = P("s"), k = P("k"), d = P("d");
		// For each algorithm: encrypt, decrypt with k, decrypt with the wrong key k + "x", then
		// encrypt a file and decrypt it back to text.
		for (String alg : new String[] { "DES", "DESede", "Blowfish", "AES" }) {
			byte[] enc = desEncode(s, k, alg);
			fw(d + "/" + alg, s);
			r.put(alg, base64Encode(enc));
			r.put(alg + "d", desDecode(enc, k, alg));
			r.put(alg + "w", desDecode(enc, k + "x", alg));
			r.put(alg + "f", desEncodeFile(d + "/" + alg, d + "/" + alg + ".enc", k, alg));
			r.put(alg + "fe", base64Encode(frb(d + "/" + alg + ".enc")));
			r.put(alg + "fd", desDecodeFileStr(d + "/" + alg + ".enc", k, alg));
		}
		r.put("des", base64Encode(desEncode(s, k)));
		org.dalrodex.utils.Des des = new org.dalrodex.utils.Des();
		des.encodeFile(d + "/none", d + "/none.enc", k); // fails: no such file
		// Encoding with the same Des object after its failed file call shows whether that failure
		// leaves the object usable.
		r.put("desAfterErr", base64Encode(des.encode(s.getBytes(java.nio.charset.StandardCharsets.UTF_8), k)));
		r.put("aes", base64Encode(aesEncode(s, k)));
		r.put("aesd", aesDecode(aesEncode(s, k), k));
		return out();
	}

	public String hmac() {
		String s = P("s"), k = P("k");
		r.put("HmacMD5", hmacMd5(s, k));
		r.put("HmacSHA1", hmacSha1(s, k));
		r.put("HmacSHA256", hmacSha2(s, k));
		r.put("HmacSHA384", hmacSha3(s, k));
		r.put("HmacSHA512", hmacSha5(s, k));
		r.put("kHmacMD5", hmacMd5Key());
		r.put("kHmacSHA1", hmacSha1Key());
		r.put("kHmacSHA256", hmacSha2Key());
		r.put("kHmacSHA384", hmacSha3Key());
		r.put("kHmacSHA512", hmacSha5Key());
		return out();
	}

	/** Own keys and signatures for the test to check; the test's key (pub, pri), signature (sig) and ciphertext (c) checked here. */
	public String sign() {
		String s = P("s");
		// The key pairs are fresh on every call, so these signatures can only be checked by
		// verifying them.
		HashMap<String, String> rsa = rsaGenerateKey(), dsa = dsaGenerateKey(), ec = EcdsaGenerateKey();
		r.put("rsa", rsa);
		r.put("dsa", dsa);
		r.put("ec", ec);
		String rp = rsa.get("privatekey"), dp = dsa.get("privatekey"), ep = ec.get("privatekey");
		r.put("SHA256withRSA", RsaSignSha2(s, rp));
		r.put("MD5withRSA", RsaSignMd5(s, rp));
		r.put("SHA512withRSA", RsaSignSha5(s, rp));
		r.put("SHA1withDSA", DsaSignSha1(s, dp));
		r.put("SHA256withDSA", DsaSignSha2(s, dp));
		r.put("SHA256withECDSA", EcdsaSign2(s, ep));
		r.put("SHA384withECDSA", EcdsaSign3(s, ep));
		Config.getInstance().set("charset", "GBK"); // a configured charset other than the JVM's default
		r.put("gbk", EcdsaSign2(s, ep));
		// Config is process-wide, so the charset is set back to UTF-8 before the remaining calls.
		Config.getInstance().set("charset", "UTF-8");
		// The first three verify each algorithm's own signature over s. The fourth checks a
		// signature of s against s + "x".
		r.put("own", RsaVerifySha1(s, RsaSignSha1(s, rp), rsa.get("publickey")) + " " + DsaVerifySha5(s, DsaSignSha5(s, dp), dsa.get("publickey"))
				+ " " + EcdsaVerify5(s, EcdsaSign5(s, ep), ec.get("publickey")) + " " + EcdsaVerify(s + "x", EcdsaSign(s, ep), ec.get("publickey")));
		r.put("enc", base64Encode(rsaEncode(rsa.get("publickey"), s)));
		r.put("pem", rsakey2pem(rp, rsa.get("publickey")));
		r.put("dsapem", dsaPubkey2pem(dsa.get("publickey")));
		// The caller's signature is checked against s and against s + "x".
		r.put("verify", RsaVerifySha3(s, P("sig"), P("pub")) + " " + RsaVerifySha3(s + "x", P("sig"), P("pub")));
		r.put("dec", rsaDecode(P("pri"), P("c")));
		// Key size 100 is requested, and only the returned map's keys are reported.
		r.put("bad", EcdsaGenerateKey(100).keySet());
		return out();
	}

	public String check() {
		// Cases: a fitting pattern, a failing one, a null pattern, null text, and identity with
		// the Valid singleton.
		return valid("\\d{3}", P("s")) + " " + valid("[a-z]+", "ab1") + " " + valid(null, "x") + " " + valid("x", null)
				+ " " + (valid() == org.dalrodex.utils.Valid.getInstance());
	}

	public String text() {
		String s = P("s");
		r.put("num", randNum(8));
		r.put("str", randStr(12));
		r.put("src", randStr(9, "xy"));
		r.put("zh", randChineseStr(6));
		r.put("first", String.valueOf(firstLetter(s)));
		r.put("each", eachFirstLetter(s));
		r.put("py", pinyin(s));
		r.put("full", fullSpell(s));
		r.put("words", wordsSplit(P("w")));
		return out();
	}

	public String html() {
		String s = P("h"), e = P("e"), n = P("n");
		r.put("esc", escape(e));
		r.put("unesc", unescape(escape(e)));
		r.put("ent", htmlentities(n));
		r.put("unent", htmlunentities(htmlentities(n)));
		r.put("text", html2text(s));
		r.put("safe", safeHtml(s));
		r.put("img", safeWithImageHtml(s));
		r.put("clean", cleanHtml(s));
		r.put("iconv", iconv(iconv(P("z"), "UTF-8", "ISO-8859-1"), "ISO-8859-1", "UTF-8"));
		String w = P("w");
		r.put("case", strc(struf(w), "|", strlf(stru(w)), "|", stru(w, 2, 3), "|", strul(w, 2), "|", strur(w, 2), "|",
				strl(stru(w), 2, 3), "|", strll(stru(w), 2), "|", strlr(stru(w), 9)));
		r.put("cut", strc(strr(w), "|", stra(w), "|", strd(w), "|", stra(strs(w)), "|", strNumbers("a1.5b22c"), "|", strNumberOne("x7y8")));
		return out();
	}

	public String misc() throws Exception {
		int ip = ip2int(P("ip"));
		r.put("ip", ip);
		r.put("ip2", int2ip(ip));
		HashMap<String, Object> m = new HashMap<String, Object>();
		m.put("a", new ArrayList<Object>(java.util.Arrays.asList(1, "b")));
		// The bytes {1, 2} are not a serialized object.
		r.put("ser", unserialize(serialize(m)).equals(m) + " " + unserialize(new byte[] { 1, 2 }));
		r.put("java", sys("java.version"));
		r.put("os", sys().get("os.name"));
		r.put("exec", sysexec("echo " + P("s")));
		r.put("mem", jvmmemory());
		r.put("uuid", uuid());
		// 1536 = 1.5 * 1024. 5L << 30 is 5 * 2^30, and 3L << 20 = 3 * 2^20 is asked for in K,
		// which is 3072 K.
		r.put("bytes", byteformat(1536) + " " + byteformat(5L << 30) + " " + byteformat(3L << 20, "K") + " " + byteformatnum(1536));
		// 1.005f cannot be held exactly as a float, which makes it a rounding edge case.
		r.put("price", price(1.005f) + " " + jsonStr(java.util.Arrays.asList(1, "b")));
		r.put("calcu", calcu(P("e")));
		// If calcu throws on the unclosed parenthesis, its message is stored under the same key.
		try {
			r.put("calcuErr", calcu("2*(1+2"));
		} catch (NumberFormatException e) {
			r.put("calcuErr", e.getMessage());
		}
		return out();
	}

	public String js() {
		String d = P("d") + "/f.js";
		fw(d, "function twice(x){ return x + x; }");
		r.put("init", jsinit("function add(a,b){ return a + b; } var greet = function(n){ return 'hi ' + n; };"));
		// The first jsinit got script source, and this one gets a file path; the calls below use
		// functions from both.
		r.put("file", jsinit(d));
		r.put("call", jscall("add", 2, 3) + " " + jscall("greet", P("s")) + " " + jscall("twice", "ab"));
		r.put("eval", eval("6*7") + " " + eval("jkas.jmd5('" + P("s") + "')"));
		// Broken script is loaded before jserrors is read, and nothere is never defined.
		r.put("bad", jsinit("function ("));
		r.put("err", jserrors());
		r.put("nofn", jscall("nothere"));
		return out();
	}

	public String xml() {
		String d = P("d") + "/a.xml";
		fw(d, P("x"));
		r.put("parse", xmlparse(d, "item"));
		r.put("file", xmlfile(d).getChild("item").getChildText("name"));
		// The malformed "<a>" and a path with no file are appended as their results come.
		r.put("str", xmlstr(P("x")).getName() + " " + xmlstr("<a>") + " " + xmlfile(d + "x"));
		r.put("x2m", xml2map(P("m")));
		HashMap<String, String> m = new LinkedHashMap<String, String>();
		// These characters must be escaped in XML, b carries a null value, and insertion order
		// keeps a before b.
		m.put("a", "1<2 & 3");
		m.put("b", null);
		r.put("m2x", map2xml(m));
		return out();
	}

	public String dates() {
		int t = time(P("t"));
		long l = microtime(P("t"));
		r.put("t", t);
		r.put("l", l);
		r.put("date", date(t) + "|" + date(l, "yyyy/MM/dd HH:mm") + "|" + date(t, "Y-m-d H:i:s") + "|" + date(time(getdate(P("t")))));
		String am = "", bm = "";
		// These month counts cross year ends: 11, 12, 13 and 23, 24, 25.
		for (int n : new int[] { 1, 11, 12, 13, 14, 23, 24, 25 }) {
			am += date(afterMonthsTime(t, n)) + "|";
			bm += date(beforeMonthsTime(l, n)) + "|";
		}
		r.put("am", am);
		r.put("bm", bm);
		int t2 = time(P("t2"));
		r.put("ay", date(afterYearsTime(t2, 1)) + "|" + date(beforeYearsTime(t2 * 1000L, 4)) + "|" + date(afterYearsTime(t2, 0)));
		r.put("ad", date(afterDaysTime(t, 40)) + "|" + date(beforeDaysTime(l, 40)));
		r.put("info", dateinfo(t));
		r.put("parts", year(getdate(t)) + " " + month(getdate(t)) + " " + day(getdate(t)) + " " + hour(getdate(t)) + " "
				+ minute(getdate(t)) + " " + second(getdate(t)) + " " + week(getdate(t)));
		// Known calendar answers: 2000 is a leap year, 1900 is not, February 2024 has 29 days,
		// September 2023 has 30, and 2024 has 366 days.
		r.put("cal", isleapyear(2000) + " " + isleapyear(1900) + " " + monthdays(2024, 2) + " " + monthdays(2023, 9) + " "
				+ yeardays(2024) + " " + dayofyear(t) + " " + weekofyear(t) + " " + weekofmonth(t));
		// 129600 is 1.5 * 86400, and 90061 is 86400 + 3600 + 60 + 1, one each of day, hour, minute
		// and second.
		r.put("iv", intervalDays(t + 129600, t));
		r.put("dhms", intervalDHMS(t, t + 90061));
		r.put("tz", getTimeZone("Asia/Shanghai").getRawOffset() + " " + getTimeZoneStr() + " " + getTimeRawOffset());
		r.put("utc", time() - utctime());
		ArrayList<Object> lunar = new ArrayList<Object>();
		for (String day : P("lunar").split(",")) {
			// Each lunar date is taken at 12:00:00 of the given day.
			HashMap<String, Integer> i = lunarInfo(getdate(day + " 12:00:00"));
			lunar.add(lunarDate(getdate(day + " 12:00:00")) + " " + i.get("year") + "-" + i.get("month") + "-" + i.get("day") + "-" + i.get("leap"));
		}
		r.put("lunar", lunar);
		return out();
	}
}
