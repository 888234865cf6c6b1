/*
 * Downloads a URL, either into a file or into memory. Neither overload throws: a failure shows up
 * as false or as null.
 */
package org.dalrodex.utils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * 下载url
 */
public class FileUrlDownload {

	public FileUrlDownload(){}

	private InputStream open(String url) throws Exception {
		URLConnection conn = new URL(url).openConnection();
		// Connecting may take at most 30 s, and each read may wait at most 60 s. A timeout throws,
		// which is reported as failure.
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(60000);
		return conn.getInputStream();
	}

	/**
	 * 下载url保存至文件
	 * @param url 下载的url
	 * @param filepath 保存的文件，已存在时覆盖，不存在的上级目录会创建；写入中途失败时删除该文件
	 * @return 是否成功
	 */
	public boolean download(String url, String filepath){
		File f = new File(filepath);
		try{
			InputStream in = open(url);
			try{
				// The absolute path gives a parent directory even for a bare file name.
				File dir = f.getAbsoluteFile().getParentFile();
				if(dir != null) dir.mkdirs();
				Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
				return true;
			}catch(Exception e){
				// Removes the partly written file.
				f.delete();
				return false;
			}finally{
				in.close();
			}
		}catch(Exception e){
			return false;
		}
	}

	/**
	 * 下载url
	 * @param url 下载的url
	 * @return 读取的字节，失败时为null
	 */
	public byte[] download(String url){
		try{
			// Any exception from NetworkTool.get is turned into null.
			return new NetworkTool().get(url, true);
		}catch(Exception e){
			return null;
		}
	}
}
