/*
 * Encrypts and decrypts byte arrays, files and classpath resources with a symmetric cipher in CBC
 * mode with PKCS5 padding, using DES unless setCipher picks another algorithm. Every operation
 * builds its key from a password string through getKey and its IV through getIvPS, so the
 * algorithm and charset set on the instance must match between encryption and decryption. Failures
 * are caught rather than thrown: some are recorded in the shared errors field, and the byte or
 * string results then carry exception text in place of data.
 */
package org.dalrodex.utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.Key;
import java.security.SecureRandom;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Des {

	private String charset = "UTF-8";
	private String KEY_ALGORITHM = "DES";
	private String CIPHER_ALGORITHM = "DES/CBC/PKCS5Padding";
	private static final String IV = "67262f4db2ccdc7465bfc08f2b2d753e";
	/**
	 * Key sizes in bits handed to KeyGenerator.init, looked up by algorithm name; a name missing
	 * here makes getKey fail and return null.
	 */
	private static final HashMap<String, Integer> keylen=new HashMap<String, Integer>(); 
	
	/**
	 * 函数执行的错误记录
	 */
	private String errors = "";
	
	//静态赋值
	static {
		keylen.put("DES", 56);
		keylen.put("DESede", 168);
		keylen.put("Blowfish", 128);
		keylen.put("AES", 128);
	}
	
	/**
	 * 获取错误信息
	 * @return
	 */
	public String getErrors() {
		return errors;
	}
	
	/**
	 * 设置解析编码
	 * @param charset UTF-8 GBK
	 */
	public void setCharset(String charset) {
		this.charset = charset;
	}
	
	/**
	 * 设置加密算法模式
	 * @param cipher DES 占用8bytes AES 占用16bytes 默认: DES
	 */
	public void setCipher(String cipher) {
		// For example setCipher("AES") yields "AES/CBC/PKCS5Padding" with key algorithm "AES", so
		// getKey uses 128 bits and getIvPS a 16-byte IV.
		this.CIPHER_ALGORITHM = new StringBuilder(cipher).append("/CBC/PKCS5Padding").toString();
		this.KEY_ALGORITHM = cipher;
	}
	
	/**
	 * 字节数组加密
	 * @param data byte[]
	 * @param key "密码"
	 * @return byte[] 加密成功反馈加密后的byte[] , 加密失败反馈出错信息
	 * 
	 */
	public byte[] encode(byte[] data,String key) {
		byte[] res = null;
		// Cleared so that only errors recorded by this call's getKey or getIvPS are seen at the
		// check below.
		errors = "";
		try {
			Cipher	cipher = Cipher.getInstance(CIPHER_ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE, getKey(key),getIvPS());
			res = cipher.doFinal(data);
		} catch (Exception e) {
			res = e.toString().getBytes();
		}
		// When key or IV derivation recorded an error, its text replaces the exception text
		// produced by the failed init.
		if(!errors.equals("")){
			res = errors.getBytes();
		}
		return res;
	}
	
	/**
	 * 文件加密
	 * @param filepath 加密文件地址
	 * @param desfile 加密后保存地址
	 * @param key "密码"
	 * @return boolean 加密成功反馈true , 加密失败false
	 * 
	 */
	public boolean encodeFile(String filepath, String desfile, String key) {
		boolean res = false;
		int bufsize = 1024;
		InputStream is = null;
		OutputStream out = null;
		CipherInputStream cis = null;
		try {
			is = new FileInputStream(filepath);
			out = new FileOutputStream(desfile);
			Cipher	cipher = Cipher.getInstance(CIPHER_ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE, getKey(key),getIvPS());
			cis = new CipherInputStream(is,cipher);

		    byte[] buffer = new byte[bufsize];
		    int r,rlen = 0;
		    // Streams plaintext through the cipher; the final padded block comes out when the
		    // cipher stream reaches the end of input.
		    while ((r = cis.read(buffer)) > 0) {
		      out.write(buffer, 0, r);
		    }
		    res = true;
		} catch (Exception e) {
			errors = e.toString();
		}finally{
			// Each close is separate and swallows its own exception, so a stream left null by an
			// early failure does not stop the others from closing.
			try {is.close();} catch (Exception e) {}
			try {cis.close();} catch (Exception e) {}
			try {out.close();} catch (Exception e) {}
		}
		return res;
		}

	/**
	 * 字节数组解密
	 * @param data byte[]
	 * @param key "密码"
	 * @return byte[] 解密成功反馈解密后的byte[] , 解密失败反馈出错信息
	 * 
	 */
	public byte[] decode(byte[] data,String key) {
		byte[] res = null;
		try {
			Cipher	cipher = Cipher.getInstance(CIPHER_ALGORITHM);
			// Unlike encode, errors is neither cleared nor consulted here; any failure returns the
			// exception text as bytes.
			cipher.init(Cipher.DECRYPT_MODE, getKey(key), getIvPS());
			res = cipher.doFinal(data);
		} catch (Exception e) {
			res = e.toString().getBytes();
		}
		return res;
	}
	
	/**
	 * 文件解密
	 * @param filepath 解密文件地址
	 * @param key "密码"
	 * @return byte[] 解密成功反馈解密后的byte[] , 解密失败反馈出错信息
	 * 
	 */
	public byte[] decodeFile(String filepath,String key){
		byte[] res = null;
		int bufsize = 1024;
		InputStream is = null;
		CipherInputStream cis = null;
		ByteArrayOutputStream bos = null;
		try{
			File file = new File(filepath);
			// A missing file leaves res null and errors unchanged.
			if(file.exists()) {
				long fileSize = file.length();
				// Presizes the buffer to the encrypted length, which bounds the plaintext size
				// because padding only adds bytes.
				bos = new ByteArrayOutputStream((int)fileSize);
				is = new FileInputStream(filepath);
				Cipher	cipher = Cipher.getInstance(CIPHER_ALGORITHM);
				cipher.init(Cipher.DECRYPT_MODE, getKey(key), getIvPS());
				cis = new CipherInputStream(is,cipher);
				byte[] buffer = new byte[bufsize];
				int len = 0;
				while( -1 != (len = cis.read(buffer,0,bufsize)) ) {
			        bos.write(buffer,0,len);
				}
				res = bos.toByteArray();
			}
		} catch (Exception e) {
			errors = e.toString();
			res = errors.getBytes();
		}finally{
			try {is.close();} catch (Exception e) {}
			try {cis.close();} catch (Exception e) {}
			try {bos.close();} catch (Exception e) {}
		}
		return res;
	}
	
	/**
	 * 解密资源文件
	 * @param name 资源命名
	 * @param key "密码"
	 * @return String
	 */
	public String decodeResourceFile(String name,String key){
		String data = "";
		InputStream is = null;
		CipherInputStream cis = null;
		try
		{
			is = this.getClass().getResourceAsStream(name);
			Cipher	cipher = Cipher.getInstance(CIPHER_ALGORITHM);
			cipher.init(Cipher.DECRYPT_MODE, getKey(key), getIvPS());
			cis = new CipherInputStream(is, cipher);
			// Bytes are decoded with the platform default charset rather than the charset field,
			// and lines are joined without their line breaks.
			BufferedReader reader = new BufferedReader(new InputStreamReader(cis));
			String line = null;
			StringBuilder cb = new StringBuilder();
			while ((line=reader.readLine())!=null) {
				cb.append(line);
			}
			reader.close();
			data = cb.toString();
		}catch(Exception e){
			data  = e.toString();
		}finally{
			try {is.close();} catch (Exception e) {}
			try {cis.close();} catch (Exception e) {}
		}
		return data;
	}
		
	/*
	 * 生成密钥
	 */
	private Key getKey(String keyRule) {
		Key key = null;
		try {
			// The password is first passed through Utils.sha with 512, and that result, encoded in
			// charset, seeds the random source that drives key generation.
			keyRule = Utils.sha(keyRule,512);
			KeyGenerator keygen = KeyGenerator.getInstance(KEY_ALGORITHM);
			byte[] kc = keyRule.getBytes(charset);
			SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
			sr.setSeed(kc);
			// Unboxing the map value throws when the algorithm is not in keylen; the catch records
			// it in errors and null is returned.
			keygen.init(keylen.get(KEY_ALGORITHM), sr);
			SecretKey original_key = keygen.generateKey();
			byte[] raw = original_key.getEncoded();
			key = new SecretKeySpec(raw, KEY_ALGORITHM);
			kc = null;
		} catch (Exception e) {
			errors = e.toString();
		}
		return key;
	}
	
	/*
	 * AES默认向量偏移128b
	 * DES默认向量偏移64b
	 */
	private IvParameterSpec getIvPS() {
		try {
			// DES takes the first 8 characters of IV and AES the first 16, matching each cipher's
			// block size; every other algorithm also gets 8.
			int len = KEY_ALGORITHM.equals("AES")?16:8;
			return new IvParameterSpec(IV.substring(0,len).getBytes(charset));
		} catch (Exception e) {
			errors = e.toString();
		}
		return null;
	}
}
