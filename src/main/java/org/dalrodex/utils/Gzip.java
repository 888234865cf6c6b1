/*
 * Gzips a string into bytes in memory and restores raw bytes. Turning those bytes back into text
 * is left to the caller, who must use the charset that was given to compress.
 */
package org.dalrodex.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Gzip压缩/解压缩
 */
public class Gzip {

	/**
	 * 压缩字串
	 * @param str 字串
	 * @param charset 字串编码，为空时用UTF-8
	 * @return 压缩后的字节，str为null或编码无效时为null
	 */
	public static byte[] compress(String str, String charset){
		if(str == null) return null;
		try{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			GZIPOutputStream gz = new GZIPOutputStream(bos);
			gz.write(str.getBytes(charset == null || charset.isEmpty() ? "UTF-8" : charset));
			// Closing writes the gzip trailer, so it must come before toByteArray.
			gz.close();
			return bos.toByteArray();
		}catch(IOException e){
			// An unknown charset raises UnsupportedEncodingException, an IOException, and so also
			// returns null.
			return null;
		}
	}

	/**
	 * 解压缩
	 * @param data gzip数据
	 * @return 解压后的字节
	 */
	public static byte[] uncompress(byte[] data) throws IOException {
		// The constructor reads the gzip header; input that is not gzip throws ZipException here.
		GZIPInputStream gz = new GZIPInputStream(new ByteArrayInputStream(data));
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while((n = gz.read(buf)) > 0) bos.write(buf, 0, n);
		gz.close();
		return bos.toByteArray();
	}
}
