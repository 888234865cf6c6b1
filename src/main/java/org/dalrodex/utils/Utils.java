package org.dalrodex.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.IOUtils;
import org.jsoup.Jsoup;
import org.jsoup.safety.Safelist;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * 工具函数集合: 摘要, 编码, 加解密签名, 进制转换, 随机串, 拼音, html 等
 * 静态函数的字串与字节互转一律用 UTF-8; 失败时多数函数返回异常信息(字串或其字节)
 */
public class Utils {
	private static final String B62 = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private static final String B58 = "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz";
	private static final String[] UNITS = {"Byte", "K", "M", "G", "T", "P"};
	private static final SecureRandom RND = new SecureRandom();
	private String charset = "UTF-8";

	/**
	 * @param charset sysexec 读取命令输出所用的编码
	 */
	public Utils(String charset) {
		if (charset != null) this.charset = charset;
	}

	/* 执行系统命令(windows 用 cmd /c, 其他用 /bin/sh -c), 返回标准输出和错误输出, 失败返回异常信息 */
	public String sysexec(String cmd) {
		try {
			boolean win = System.getProperty("os.name").toLowerCase().contains("win");
			Process p = new ProcessBuilder(win ? new String[]{"cmd", "/c", cmd} : new String[]{"/bin/sh", "-c", cmd})
					.redirectErrorStream(true).start();
			String res = IOUtils.toString(p.getInputStream(), charset);
			p.waitFor();
			return res;
		} catch (Exception e) {
			return e.toString();
		}
	}

	public String strUpperFirst(String str) {
		return strUpperSome(str, 1, 1);
	}

	public String strLowerFirst(String str) {
		return strLowerSome(str, 1, 1);
	}

	/* 从第 pos 个字符(从1起)开始把 count 个字符转大写, 超出字串的部分忽略 */
	public String strUpperSome(String str, int pos, int count) {
		return caseSome(str, pos, count, true);
	}

	/* 从第 pos 个字符(从1起)开始把 count 个字符转小写, 超出字串的部分忽略 */
	public String strLowerSome(String str, int pos, int count) {
		return caseSome(str, pos, count, false);
	}

	private static String caseSome(String str, int pos, int count, boolean up) {
		int len = str.length();
		int b = Math.min(Math.max(pos - 1, 0), len), e = Math.max(b, Math.min(pos - 1 + count, len));
		String s = str.substring(b, e);
		return str.substring(0, b) + (up ? s.toUpperCase() : s.toLowerCase()) + str.substring(e);
	}

	// 摘要: 小写 hex 字串, 失败返回异常信息
	public static String md5(String str) {
		return md5(str, false);
	}

	public static String md5(byte[] str) {
		return hash("MD5", str, null);
	}

	/* isfile 为 true 时 str 是文件路径 */
	public static String md5(String str, boolean isfile) {
		return isfile ? hash("MD5", null, str) : hash("MD5", str.getBytes(StandardCharsets.UTF_8), null);
	}

	/* bit: 1, 256, 384, 512 即 SHA-1, SHA-256, SHA-384, SHA-512 */
	public static String sha(String str, int bit) {
		return sha(str, bit, false);
	}

	public static String sha(byte[] str, int bit) {
		return hash(shaName(bit), str, null);
	}

	public static String sha(String str, int bit, boolean isfile) {
		return isfile ? hash(shaName(bit), null, str) : hash(shaName(bit), str.getBytes(StandardCharsets.UTF_8), null);
	}

	/* 摘要的字节数组, 失败返回异常信息的字节 */
	public static byte[] sha2byte(byte[] str, int bit) {
		try {
			return digest(shaName(bit), str, null);
		} catch (Exception e) {
			return e.toString().getBytes();
		}
	}

	private static String shaName(int bit) {
		return bit == 1 ? "SHA-1" : "SHA-" + bit;
	}

	private static String hash(String alg, byte[] data, String file) {
		try {
			return bytes2HexString(digest(alg, data, file));
		} catch (Exception e) {
			return e.toString();
		}
	}

	/* file 不为 null 时按流读取该文件计算 */
	private static byte[] digest(String alg, byte[] data, String file) throws Exception {
		MessageDigest md = MessageDigest.getInstance(alg);
		if (file == null) return md.digest(data);
		InputStream in = new FileInputStream(file);
		try {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; ) md.update(buf, 0, n);
		} finally {
			in.close();
		}
		return md.digest();
	}

	// RSA: 公钥 X.509, 私钥 PKCS#8 编码字节; 按密钥长度分块, 失败返回异常信息的字节
	public static byte[] RsaEncode(byte[] pubkey, byte[] data) {
		return rsa(Cipher.ENCRYPT_MODE, pubkey, data);
	}

	public static byte[] RsaDecode(byte[] prikey, byte[] data) {
		return rsa(Cipher.DECRYPT_MODE, prikey, data);
	}

	private static byte[] rsa(int mode, byte[] key, byte[] data) {
		try {
			KeyFactory kf = KeyFactory.getInstance("RSA");
			boolean enc = mode == Cipher.ENCRYPT_MODE;
			Key k = enc ? kf.generatePublic(new X509EncodedKeySpec(key)) : kf.generatePrivate(new PKCS8EncodedKeySpec(key));
			Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			c.init(mode, k);
			int block = (((RSAKey) k).getModulus().bitLength() + 7) / 8 - (enc ? 11 : 0);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int i = 0; i < data.length; i += block) out.write(c.doFinal(data, i, Math.min(block, data.length - i)));
			return out.toByteArray();
		} catch (Exception e) {
			return e.toString().getBytes();
		}
	}

	public static byte[] RsaSignMd5(byte[] src, byte[] prikey) { return sign("MD5withRSA", src, prikey); }
	public static byte[] RsaSignSha1(byte[] src, byte[] prikey) { return sign("SHA1withRSA", src, prikey); }
	public static byte[] RsaSignSha2(byte[] src, byte[] prikey) { return sign("SHA256withRSA", src, prikey); }
	public static byte[] RsaSignSha3(byte[] src, byte[] prikey) { return sign("SHA384withRSA", src, prikey); }
	public static byte[] RsaSignSha5(byte[] src, byte[] prikey) { return sign("SHA512withRSA", src, prikey); }
	public static boolean RsaVerifyMd5(byte[] src, byte[] sig, byte[] pubkey) { return verify("MD5withRSA", src, sig, pubkey); }
	public static boolean RsaVerifySha1(byte[] src, byte[] sig, byte[] pubkey) { return verify("SHA1withRSA", src, sig, pubkey); }
	public static boolean RsaVerifySha2(byte[] src, byte[] sig, byte[] pubkey) { return verify("SHA256withRSA", src, sig, pubkey); }
	public static boolean RsaVerifySha3(byte[] src, byte[] sig, byte[] pubkey) { return verify("SHA384withRSA", src, sig, pubkey); }
	public static boolean RsaVerifySha5(byte[] src, byte[] sig, byte[] pubkey) { return verify("SHA512withRSA", src, sig, pubkey); }
	public static byte[] DsaSignSha1(byte[] src, byte[] prikey) { return sign("SHA1withDSA", src, prikey); }
	public static byte[] DsaSignSha2(byte[] src, byte[] prikey) { return sign("SHA256withDSA", src, prikey); }
	public static byte[] DsaSignSha3(byte[] src, byte[] prikey) { return sign("SHA384withDSA", src, prikey); }
	public static byte[] DsaSignSha5(byte[] src, byte[] prikey) { return sign("SHA512withDSA", src, prikey); }
	public static boolean DsaVerifySha1(byte[] src, byte[] sig, byte[] pubkey) { return verify("SHA1withDSA", src, sig, pubkey); }
	public static boolean DsaVerifySha2(byte[] src, byte[] sig, byte[] pubkey) { return verify("SHA256withDSA", src, sig, pubkey); }
	public static boolean DsaVerifySha3(byte[] src, byte[] sig, byte[] pubkey) { return verify("SHA384withDSA", src, sig, pubkey); }
	public static boolean DsaVerifySha5(byte[] src, byte[] sig, byte[] pubkey) { return verify("SHA512withDSA", src, sig, pubkey); }

	/* 签名, 失败返回异常信息的字节; 密钥算法取自签名算法 with 之后的部分 */
	private static byte[] sign(String alg, byte[] src, byte[] prikey) {
		try {
			Signature s = Signature.getInstance(alg);
			s.initSign(KeyFactory.getInstance(alg.substring(alg.indexOf("with") + 4)).generatePrivate(new PKCS8EncodedKeySpec(prikey)));
			s.update(src);
			return s.sign();
		} catch (Exception e) {
			return e.toString().getBytes();
		}
	}

	private static boolean verify(String alg, byte[] src, byte[] sig, byte[] pubkey) {
		try {
			Signature s = Signature.getInstance(alg);
			s.initVerify(KeyFactory.getInstance(alg.substring(alg.indexOf("with") + 4)).generatePublic(new X509EncodedKeySpec(pubkey)));
			s.update(src);
			return s.verify(sig);
		} catch (Exception e) {
			return false;
		}
	}

	// ECDSA: 交给 Ecdsa, 签名结果为 base64 字串
	public static String EcdsaSign(String src, byte[] prikey) { return base64Encode(Ecdsa.sign(src, prikey)); }
	public static String EcdsaSign2(String src, byte[] prikey) { return base64Encode(Ecdsa.sign2(src, prikey)); }
	public static String EcdsaSign3(String src, byte[] prikey) { return base64Encode(Ecdsa.sign3(src, prikey)); }
	public static String EcdsaSign5(String src, byte[] prikey) { return base64Encode(Ecdsa.sign5(src, prikey)); }
	public static boolean EcdsaVerify(String src, byte[] sig, byte[] pubkey) { return Ecdsa.verify(src, sig, pubkey); }
	public static boolean EcdsaVerify2(String src, byte[] sig, byte[] pubkey) { return Ecdsa.verify2(src, sig, pubkey); }
	public static boolean EcdsaVerify3(String src, byte[] sig, byte[] pubkey) { return Ecdsa.verify3(src, sig, pubkey); }
	public static boolean EcdsaVerify5(String src, byte[] sig, byte[] pubkey) { return Ecdsa.verify5(src, sig, pubkey); }

	/* 密钥对: publickey(X.509), privatekey(PKCS#8) 均为 base64; 失败时只有 error */
	public static HashMap<String, String> RsaGenerateKey(int keysize) {
		return generateKey("RSA", keysize);
	}

	public static HashMap<String, String> DsaGenerateKey(int keysize) {
		return generateKey("DSA", keysize);
	}

	public static HashMap<String, String> EcdsaGenerateKey(int keysize) {
		HashMap<String, String> res = new HashMap<String, String>();
		try {
			for (Map.Entry<String, byte[]> e : Ecdsa.generateKeyBytes(keysize).entrySet())
				res.put(e.getKey(), "error".equals(e.getKey()) ? new String(e.getValue()) : base64Encode(e.getValue()));
			if (res.isEmpty()) res.put("error", "keysize must be 112 to 571: " + keysize);
		} catch (Exception e) {
			res.put("error", e.toString());
		}
		return res;
	}

	private static HashMap<String, String> generateKey(String alg, int keysize) {
		HashMap<String, String> res = new HashMap<String, String>();
		try {
			KeyPairGenerator g = KeyPairGenerator.getInstance(alg);
			g.initialize(keysize);
			KeyPair kp = g.generateKeyPair();
			res.put("publickey", base64Encode(kp.getPublic().getEncoded()));
			res.put("privatekey", base64Encode(kp.getPrivate().getEncoded()));
		} catch (Exception e) {
			res.put("error", e.toString());
		}
		return res;
	}

	/* base64 密钥转 pem, type 1 私钥(PKCS#8), 0 公钥(X.509) */
	public static String rsakey2pem(String key, int type) {
		String label = type == 1 ? "PRIVATE KEY-----\n" : "PUBLIC KEY-----\n";
		return "-----BEGIN " + label + Base64.getMimeEncoder(64, new byte[]{'\n'}).encodeToString(base64ToBytes(key))
				+ "\n-----END " + label;
	}

	/* PKCS#8 和 X.509 的 pem 标签与算法无关, 同 rsakey2pem */
	public static String dsakey2pem(String key, int type) {
		return rsakey2pem(key, type);
	}

	// DES/DESede/Blowfish/AES: 每次新建 Des, algorithm 为其加密算法
	public static byte[] DesEncode(byte[] data, String key, String algorithm) {
		return des(algorithm).encode(data, key);
	}

	public static byte[] DesDecode(byte[] data, String key, String algorithm) {
		return des(algorithm).decode(data, key);
	}

	public static boolean DesEncodeFile(String filepath, String desfile, String key, String algorithm) {
		return des(algorithm).encodeFile(filepath, desfile, key);
	}

	public static byte[] DesDecodeFile(String filepath, String key, String algorithm) {
		return des(algorithm).decodeFile(filepath, key);
	}

	public static String DesDecodeResourceFile(String name, String key, String algorithm) {
		return des(algorithm).decodeResourceFile(name, key);
	}

	private static Des des(String algorithm) {
		Des des = new Des();
		des.setCipher(algorithm);
		return des;
	}

	/* 小写 hex, 每字节两位 (Hmac's form) */
	public static String bytes2HexString(byte[] b) {
		return Hmac.bytes2HexString(b);
	}

	public static String str2Hex(String str) {
		return bytes2HexString(str.getBytes(StandardCharsets.UTF_8));
	}

	public static String hex2Str(String str) {
		byte[] b = new byte[str.length() / 2];
		for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(str.substring(2 * i, 2 * i + 2), 16);
		return new String(b, StandardCharsets.UTF_8);
	}

	/* 取根元素下各子元素的 名称 -> 文本; 解析失败抛 IllegalArgumentException */
	public static HashMap<String, String> xmlToMap(String xmlstr) {
		HashMap<String, String> res = new LinkedHashMap<String, String>();
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Node n = f.newDocumentBuilder().parse(new InputSource(new StringReader(xmlstr))).getDocumentElement().getFirstChild();
			for (; n != null; n = n.getNextSibling()) {
				if (n.getNodeType() == Node.ELEMENT_NODE) res.put(n.getNodeName(), n.getTextContent());
			}
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
		return res;
	}

	/* 生成 <xml><键>值</键>...</xml>, 值中的 & < > 转义 */
	public static String mapToXml(HashMap<String, String> data) {
		StringBuilder sb = new StringBuilder("<xml>");
		for (Map.Entry<String, String> e : data.entrySet()) {
			String v = e.getValue() == null ? "" : e.getValue().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
			sb.append('<').append(e.getKey()).append('>').append(v).append("</").append(e.getKey()).append('>');
		}
		return sb.append("</xml>").toString();
	}

	// base58(比特币字母表)
	public static String base58Encode(String str) {
		return base58Encode(str.getBytes(StandardCharsets.UTF_8));
	}

	public static String base58Encode(byte[] str) {
		StringBuilder sb = new StringBuilder();
		BigInteger n = new BigInteger(1, str), b = BigInteger.valueOf(58);
		for (; n.signum() > 0; n = n.divide(b)) sb.append(B58.charAt(n.mod(b).intValue()));
		for (int i = 0; i < str.length && str[i] == 0; i++) sb.append('1');
		return sb.reverse().toString();
	}

	public static String base58Decode(String str) {
		return new String(base58ToBytes(str), StandardCharsets.UTF_8);
	}

	/* 非 base58 字符抛 IllegalArgumentException */
	public static byte[] base58ToBytes(String str) {
		str = str.trim();
		BigInteger n = BigInteger.ZERO, b = BigInteger.valueOf(58);
		int zeros = 0;
		while (zeros < str.length() && str.charAt(zeros) == '1') zeros++;
		for (int i = 0; i < str.length(); i++) {
			int d = B58.indexOf(str.charAt(i));
			if (d < 0) throw new IllegalArgumentException("invalid base58 character: " + str.charAt(i));
			n = n.multiply(b).add(BigInteger.valueOf(d));
		}
		byte[] t = n.signum() == 0 ? new byte[0] : n.toByteArray();
		int off = t.length > 0 && t[0] == 0 ? 1 : 0;
		byte[] res = new byte[zeros + t.length - off];
		System.arraycopy(t, off, res, zeros, t.length - off);
		return res;
	}

	// base64(标准字母表), 解码时忽略换行等非字母表字符
	public static String base64Encode(String str) {
		return base64Encode(str.getBytes(StandardCharsets.UTF_8));
	}

	public static String base64Encode(byte[] str) {
		return Base64.getEncoder().encodeToString(str);
	}

	public static String base64Decode(String str) {
		return new String(base64ToBytes(str), StandardCharsets.UTF_8);
	}

	public static byte[] base64ToBytes(String str) {
		return Base64.getMimeDecoder().decode(str);
	}

	/* 失败返回异常信息 */
	public static String urlencode(String str, String charset) {
		try {
			return URLEncoder.encode(str, charset);
		} catch (Exception e) {
			return e.toString();
		}
	}

	public static String urldecode(String str, String charset) {
		try {
			return URLDecoder.decode(str, charset);
		} catch (Exception e) {
			return e.toString();
		}
	}

	/* a=1&b=2 (可带 ?之前的地址) 转 map, 键值按 UTF-8 解码, 保持原顺序 */
	public static HashMap<String, String> url2map(String params) {
		HashMap<String, String> res = new LinkedHashMap<String, String>();
		for (String kv : params.substring(params.indexOf('?') + 1).split("&")) {
			int i = kv.indexOf('=');
			if (!kv.isEmpty()) res.put(urldecode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : urldecode(kv.substring(i + 1), "UTF-8"));
		}
		return res;
	}

	/* url 参数按键名排序后以 & 连接, 值为解码后的原文 */
	public static String sorturl(String params) {
		return mapsorturl(url2map(params));
	}

	/* 键名排序后拼成 k1=v1&k2=v2, 值不编码, null 作空串 */
	public static String mapsorturl(HashMap<String, ?> params) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, ?> e : new TreeMap<String, Object>(params).entrySet()) {
			sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue());
		}
		return sb.toString();
	}

	public static String mapobjsorturl(HashMap<String, Object> params) {
		return mapsorturl(params);
	}

	public static String getUUID() {
		return UUID.randomUUID().toString();
	}

	/* jvm 内存(字节): total, free, max, used */
	public static HashMap<String, Long> memoryInfo() {
		Runtime r = Runtime.getRuntime();
		HashMap<String, Long> res = new HashMap<String, Long>();
		res.put("total", r.totalMemory());
		res.put("free", r.freeMemory());
		res.put("max", r.maxMemory());
		res.put("used", res.get("total") - res.get("free"));
		return res;
	}

	/* 如 1536 -> "1.5K"; unit 取首字母 B/K/M/G/T/P(不分大小写), 为 null 或空时自动选择 */
	public static String byteFormat(long size, String unit) {
		return byteFormatNum(size, unit) + UNITS[unitIndex(size, unit)];
	}

	/* 按单位换算, 保留两位小数(四舍五入) */
	public static float byteFormatNum(long size, String unit) {
		return new BigDecimal(size).divide(BigDecimal.valueOf(1024).pow(unitIndex(size, unit)), 2, RoundingMode.HALF_UP).floatValue();
	}

	private static int unitIndex(long size, String unit) {
		int i = 0;
		if (unit == null || unit.isEmpty()) {
			while (i < 5 && Math.abs(size) >= 1L << (10 * (i + 1))) i++;
			return i;
		}
		i = "BKMGTP".indexOf(Character.toUpperCase(unit.charAt(0)));
		if (i < 0) throw new IllegalArgumentException("unknown unit: " + unit);
		return i;
	}

	/* 四则运算 + - * / 和括号, 支持小数和正负号; 表达式错误抛 NumberFormatException */
	public static double calcu(String str) {
		String s = str.replaceAll("\\s+", "");
		int[] p = {0};
		double v = calcu(s, p, 0);
		if (p[0] != s.length()) throw new NumberFormatException("bad expression at " + p[0] + ": " + str);
		return v;
	}

	/* lv 0: 加减, 1: 乘除, 2: 正负号/括号/数字 */
	private static double calcu(String s, int[] p, int lv) {
		char c = p[0] < s.length() ? s.charAt(p[0]) : 0;
		if (lv == 2) {
			if (c == '-' || c == '+') {
				p[0]++;
				return c == '-' ? -calcu(s, p, 2) : calcu(s, p, 2);
			}
			if (c == '(') {
				p[0]++;
				double v = calcu(s, p, 0);
				if (p[0] >= s.length() || s.charAt(p[0]++) != ')') throw new NumberFormatException("missing ) in " + s);
				return v;
			}
			int b = p[0];
			while (p[0] < s.length() && (Character.isDigit(s.charAt(p[0])) || s.charAt(p[0]) == '.')) p[0]++;
			return Double.parseDouble(s.substring(b, p[0]));
		}
		double v = calcu(s, p, lv + 1);
		while (p[0] < s.length()) {
			c = s.charAt(p[0]);
			if (lv == 0 ? c != '+' && c != '-' : c != '*' && c != '/') break;
			p[0]++;
			double r = calcu(s, p, lv + 1);
			v = c == '+' ? v + r : c == '-' ? v - r : c == '*' ? v * r : v / r;
		}
		return v;
	}

	/* 按字符排序, desc 0 升序, 1 降序 */
	public static String strSort(String str, int desc) {
		char[] c = str.toCharArray();
		Arrays.sort(c);
		String res = new String(c);
		return desc == 1 ? new StringBuilder(res).reverse().toString() : res;
	}

	public static String strShuffle(String str) {
		char[] c = str.toCharArray();
		for (int i = c.length - 1; i > 0; i--) {
			int j = RND.nextInt(i + 1);
			char t = c[i];
			c[i] = c[j];
			c[j] = t;
		}
		return new String(c);
	}

	/* 字串中的所有数字(整数或小数, 不含符号) */
	public static ArrayList<String> getStrNumbers(String str) {
		ArrayList<String> res = new ArrayList<String>();
		Matcher m = Pattern.compile("\\d+(?:\\.\\d+)?").matcher(str);
		while (m.find()) res.add(m.group());
		return res;
	}

	/* 第一个数字, 没有则为空串 */
	public static String getStrNumberOne(String str) {
		ArrayList<String> res = getStrNumbers(str);
		return res.isEmpty() ? "" : res.get(0);
	}

	/* java 序列化, 失败返回 null */
	public static byte[] serialize(Object object) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bos);
			out.writeObject(object);
			out.close();
			return bos.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}

	/* java 反序列化, 失败返回 null */
	public static Object unserialize(byte[] bytes) {
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	/* 62进制: 0-9a-zA-Z */
	public static String numto62(long num) {
		return numconv(num, 62);
	}

	public static long f62tonum(String str) {
		return convnum(str, 62);
	}

	/* 数字转 scale(2-62)进制字串, 数位为 0-9a-zA-Z, 负数带 - */
	public static String numconv(long num, int scale) {
		if (scale < 2 || scale > 62) throw new IllegalArgumentException("scale must be 2 to 62: " + scale);
		StringBuilder sb = new StringBuilder();
		boolean neg = num < 0;
		do {
			sb.append(B62.charAt((int) Math.abs(num % scale)));
			num /= scale;
		} while (num != 0);
		return (neg ? sb.append('-') : sb).reverse().toString();
	}

	/* scale(2-62)进制字串转数字, scale 不大于36时不分大小写; 非法或溢出抛异常 */
	public static long convnum(String str, int scale) {
		if (scale < 2 || scale > 62) throw new IllegalArgumentException("scale must be 2 to 62: " + scale);
		String s = scale <= 36 ? str.trim().toLowerCase() : str.trim();
		boolean neg = s.startsWith("-");
		int i = neg || s.startsWith("+") ? 1 : 0;
		if (i >= s.length()) throw new NumberFormatException("no digits: " + str);
		long n = 0;
		for (; i < s.length(); i++) {
			int d = B62.indexOf(s.charAt(i));
			if (d < 0 || d >= scale) throw new NumberFormatException("invalid digit for scale " + scale + ": " + str);
			n = Math.subtractExact(Math.multiplyExact(n, scale), d);
		}
		return neg ? n : Math.negateExact(n);
	}

	/* 每个字符转成 \\uxxxx */
	public static String str2Unicode(String str) {
		StringBuilder sb = new StringBuilder();
		for (char c : str.toCharArray()) sb.append(String.format("\\u%04x", (int) c));
		return sb.toString();
	}

	/* \\uxxxx 还原为字符, 其他字符不变 */
	public static String unicode2Str(String unicode) {
		StringBuffer sb = new StringBuffer();
		Matcher m = Pattern.compile("\\\\u([0-9a-fA-F]{4})").matcher(unicode);
		while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
		return m.appendTail(sb).toString();
	}

	// html: 交给 HtmlUtil 和 jsoup
	public static String escape(String str) {
		return HtmlUtil.escape(str);
	}

	public static String unescape(String enstr) {
		return HtmlUtil.unescape(enstr);
	}

	public static String htmlentities(String str) {
		return HtmlUtil.entities(str);
	}

	public static String htmlunentities(String enstr) {
		return HtmlUtil.unentities(enstr);
	}

	public static String html2text(String htmlstr) {
		return HtmlUtil.totext(htmlstr);
	}

	/* 基础文本标签和图片 */
	public static String safeWithImageHtml(String htmlstr) {
		return Jsoup.clean(htmlstr, Safelist.basicWithImages());
	}

	/* 尽量保留结构的宽松白名单(表格, 标题, 图片等), 去掉脚本和事件属性 */
	public static String safeHtml(String htmlstr) {
		return Jsoup.clean(htmlstr, Safelist.relaxed());
	}

	/* 只保留基础文本标签 */
	public static String cleanHtml(String htmlstr) {
		return Jsoup.clean(htmlstr, Safelist.basic());
	}

	/* 把按 fromcharset 取得的字节以 tocharset 解读, 失败返回异常信息 */
	public static String iconv(String str, String fromcharset, String tocharset) {
		try {
			return new String(str.getBytes(fromcharset), tocharset);
		} catch (Exception e) {
			return e.toString();
		}
	}

	public static String int2ip(int ip) {
		return IPv4Util.int2ip(ip);
	}

	public static int ip2int(String ip) {
		return IPv4Util.ip2int(ip);
	}

	/* num 为 true 时纯数字, 否则 0-9a-zA-Z */
	public static String randStr(int size, boolean num) {
		return randStr(size, B62, num);
	}

	/* 从 sources 中随机取 size 个字符; num 为 true 时只取其中的数字 */
	public static String randStr(int size, String sources, boolean num) {
		String src = num ? sources.replaceAll("\\D", "") : sources;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < size; i++) sb.append(src.charAt(RND.nextInt(src.length())));
		return sb.toString();
	}

	/* GB2312 一级字库(常用字)中的随机汉字 */
	public static char randomChineseChar() {
		byte[] b = {(byte) (0xB0 + RND.nextInt(39)), (byte) (0xA1 + RND.nextInt(94))};
		return new String(b, Charset.forName("GB2312")).charAt(0);
	}

	public static String randChineseStr(int size) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < size; i++) sb.append(randomChineseChar());
		return sb.toString();
	}

	// 拼音: 多音字取第一个读音, 非汉字原样保留
	/* 首字符的首字母(汉字为拼音首字母, 小写), 空串返回 '\0' */
	public static char firstLetter(String str) {
		return str.isEmpty() ? '\0' : eachFirstLetter(str.substring(0, 1)).charAt(0);
	}

	/* 每个汉字换成拼音首字母(小写) */
	public static String eachFirstLetter(String str) {
		return spell(str, false, true, "");
	}

	/* 带声调的拼音, 音节之间以空格分隔, 如 中国 -> zhōng guó */
	public static String pinyin(String str) {
		return spell(str, true, false, " ");
	}

	/* 不带声调的全拼(小写, ü 写作 v), 如 中国 -> zhongguo */
	public static String fullSpell(String str) {
		return spell(str, false, false, "");
	}

	private static String spell(String str, boolean tone, boolean first, String sep) {
		HanyuPinyinOutputFormat f = new HanyuPinyinOutputFormat();
		f.setToneType(tone ? HanyuPinyinToneType.WITH_TONE_MARK : HanyuPinyinToneType.WITHOUT_TONE);
		f.setVCharType(tone ? HanyuPinyinVCharType.WITH_U_UNICODE : HanyuPinyinVCharType.WITH_V);
		StringBuilder sb = new StringBuilder();
		boolean last = false;
		for (char c : str.toCharArray()) {
			String[] py = null;
			try {
				py = PinyinHelper.toHanyuPinyinStringArray(c, f);
			} catch (Exception e) {}
			boolean cur = py != null && py.length > 0;
			if ((cur && sb.length() > 0) || (!cur && last)) sb.append(sep);
			// pinyin4j marks the third tone with a breve (ă ĕ ĭ ŏ ŭ); pinyin writes it with a caron (ǎ ě ǐ ǒ ǔ)
			if (cur) sb.append(first ? py[0].substring(0, 1) : py[0].replace('ă', 'ǎ').replace('ĕ', 'ě').replace('ĭ', 'ǐ').replace('ŏ', 'ǒ').replace('ŭ', 'ǔ'));
			else sb.append(c);
			last = cur;
		}
		return sb.toString();
	}
}
