package org.dalrodex.utils;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import org.dalrodex.core.Config;

/**
 * 椭圆曲线数字签名算法
 * 密钥长度值必须是112到571之间的整数（包含两端）
 */
public class Ecdsa {
	/* SHA1: 20bytes */
	private static final String SIGNATURE_ALGORITHM_SHA1 = "SHA1withECDSA";
	/* SHA256: 32bytes */
	private static final String SIGNATURE_ALGORITHM_SHA2 = "SHA256withECDSA";
	/* SHA384: 48bytes */
	private static final String SIGNATURE_ALGORITHM_SHA3 = "SHA384withECDSA";
	/* SHA512: 64bytes */
	private static final String SIGNATURE_ALGORITHM_SHA5 = "SHA512withECDSA";
	
	public static Map<String, byte[]> generateKeyBytes() {
		return generateKeyBytes(256);
	}
	
	/**
	 * 生成密钥对
	 * @param keysize 密钥长度
	 * @return map key: publickey byte[] privatekey byte[] error byte[] 出错情况下存在
	 */
	public static Map<String, byte[]> generateKeyBytes(int keysize) {
		Map<String,byte[]> keyMap = new HashMap<String,byte[]>();
		if(keysize >= 112 && keysize <= 571) {
			try {
				KeyPair keyPair = getKeyPair(keysize);
				ECPublicKey ecPublicKey = getECPublicKey(keyPair);
				ECPrivateKey ecPrivateKey = getECPrivateKey(keyPair);
				ecPublicKey.getEncoded();
				ecPrivateKey.getEncoded();
				keyMap.put("publickey", ecPublicKey.getEncoded());
				keyMap.put("privatekey", ecPrivateKey.getEncoded());
			} catch (NoSuchAlgorithmException e) {
				keyMap.put("error", e.toString().getBytes());
			}
		}
		return keyMap;
	}

	/**
	 * 验证签名是否有效
	 * @param src 原文
	 * @param result 签名数据
	 * @param publicKeyEnc 公钥
	 * @return Java错误的情况下验证失败
	 */
	public static boolean verify( String src, byte[] result, byte[] publicKeyEnc ) {
		return verify(src, result, publicKeyEnc, SIGNATURE_ALGORITHM_SHA1);
	}
	
	/**
	 * SHA1 签名
	 * @param src 原文
	 * @param privateKeyEnc 私钥
	 * @return 签名数据 出错时反馈byte[]为错误信息
	 */
	public static byte[] sign( String src, byte[] privateKeyEnc ) {
		return sign(src,privateKeyEnc,SIGNATURE_ALGORITHM_SHA1);
	}
	
	/**
	 * 验证签名是否有效
	 * @param src 原文
	 * @param result 签名数据
	 * @param publicKeyEnc 公钥
	 * @return Java错误的情况下验证失败
	 */
	public static boolean verify2( String src, byte[] result, byte[] publicKeyEnc ) {
		return verify(src, result, publicKeyEnc, SIGNATURE_ALGORITHM_SHA2);
	}
	
	/**
	 * SHA256 签名
	 * @param src 原文
	 * @param privateKeyEnc 私钥
	 * @return 签名数据 出错时反馈byte[]为错误信息
	 */
	public static byte[] sign2( String src, byte[] privateKeyEnc ) {
		return sign(src,privateKeyEnc,SIGNATURE_ALGORITHM_SHA2);
	}
	
	/**
	 * 验证签名是否有效
	 * @param src 原文
	 * @param result 签名数据
	 * @param publicKeyEnc 公钥
	 * @return Java错误的情况下验证失败
	 */
	public static boolean verify3( String src, byte[] result, byte[] publicKeyEnc ) {
		return verify(src, result, publicKeyEnc, SIGNATURE_ALGORITHM_SHA3);
	}
	
	/**
	 * SHA384 签名
	 * @param src 原文
	 * @param privateKeyEnc 私钥
	 * @return 签名数据 出错时反馈byte[]为错误信息
	 */
	public static byte[] sign3( String src, byte[] privateKeyEnc ) {
		return sign(src,privateKeyEnc,SIGNATURE_ALGORITHM_SHA3);
	}
	
	/**
	 * 验证签名是否有效
	 * @param src 原文
	 * @param result 签名数据
	 * @param publicKeyEnc 公钥
	 * @return Java错误的情况下验证失败
	 */
	public static boolean verify5( String src, byte[] result, byte[] publicKeyEnc ) {
		return verify(src, result, publicKeyEnc, SIGNATURE_ALGORITHM_SHA5);
	}
	
	/**
	 * SHA512 签名
	 * @param src 原文
	 * @param privateKeyEnc 私钥
	 * @return 签名数据 出错时反馈byte[]为错误信息
	 */
	public static byte[] sign5( String src, byte[] privateKeyEnc ) {
		return sign(src,privateKeyEnc,SIGNATURE_ALGORITHM_SHA5);
	}
	
	/*
	 * 验证签名是否有效
	 */
	public static boolean verify( String src, byte[] result, byte[] publicKeyEnc, String type) {
		boolean res = false;
		try {
			X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(publicKeyEnc);
			KeyFactory keyFactory = KeyFactory.getInstance("EC");
			PublicKey publicKey = keyFactory.generatePublic(x509EncodedKeySpec);
			Signature signature = Signature.getInstance(type);
			signature.initVerify(publicKey);
			signature.update(src.getBytes(Config.get("charset")));
			res = signature.verify(result);
		} catch (Exception e) {}
		return res;
	}
	
	/*
	 * 签名
	 */
	public static byte[]  sign(String src, byte[] privateKeyEnc, String type) {
		byte[] result = null;
		try {
			KeyFactory keyFactory = KeyFactory.getInstance("EC");
			PKCS8EncodedKeySpec pkcs8EncodedKeySpec = new PKCS8EncodedKeySpec(privateKeyEnc);
			PrivateKey priKey = keyFactory.generatePrivate(pkcs8EncodedKeySpec);
			Signature signature = Signature.getInstance(type);
			signature.initSign(priKey);
			signature.update(src.getBytes(Config.get("charset")));
			result = signature.sign();
		} catch (Exception e) {
			result = e.toString().getBytes();
		}
		return result;
	}

	private static ECPrivateKey getECPrivateKey(KeyPair keyPair) {
		return (ECPrivateKey)keyPair.getPrivate();
	}

	private static ECPublicKey getECPublicKey(KeyPair keyPair) {
		return (ECPublicKey)keyPair.getPublic();
	}

	/*
	 * 生成密钥对
	 */
	private static KeyPair getKeyPair(int keysize) throws NoSuchAlgorithmException {
		KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("EC");
		keyPairGenerator.initialize(keysize);
		return keyPairGenerator.generateKeyPair();
	}
}
