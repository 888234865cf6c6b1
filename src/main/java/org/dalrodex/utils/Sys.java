/*
 * Adds local host facts to the JVM's own system Properties object once, at class load: IP address,
 * host name, the MAC of the interface bound to that address, and three environment variables. Any
 * exception in the static block silently stops the additions, leaving the later keys unset. Both
 * get methods then read that shared object.
 */
package org.dalrodex.utils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * 　系统相关函数
 *
 */
public class Sys {
	private static Properties props = System.getProperties();
	static {
		try {
			/**
			 * 获取本机IP
			 */
			InetAddress addr = InetAddress.getLocalHost();
			props.setProperty("ip", addr.getHostAddress().toString());
			props.setProperty("hostname", addr.getHostName().toString());
			
			/**
			 *  获取MAC地址
			 *　获取网络接口卡
             */
			NetworkInterface ni = NetworkInterface.getByInetAddress(addr);
			
			/**
			 * 获取MAC地址，MAC地址存于byte中
			 */
			byte[] mac = ni.getHardwareAddress();
			String sMAC = "";
			Formatter formatter = new Formatter();
			 
			/**
			 * 把byte中的每个字节转化为字符串
			 */
			for (int i = 0; i < mac.length; i++) {
				// The Formatter accumulates its output, so each call returns the whole string so
				// far, for example 00-1A-2B after three bytes.
				sMAC = formatter.format(Locale.getDefault(), "%02X%s", mac[i], (i < mac.length - 1) ? "-" : "").toString();
			}
			props.setProperty("mac", sMAC);
			Map<String, String> map = System.getenv();
			props.setProperty("username", map.get("USERNAME"));
			props.setProperty("computername", map.get("COMPUTERNAME"));
			props.setProperty("userdomain", map.get("USERDOMAIN"));
		} catch (Exception e) {
		}
	}
	
	/**
	 * 　获取系统信息
	 * @param key key，如：user.name,user.home
	 * @return 返回系统信息
	 */
	public static String get(String key){
		return props.getProperty(key);
	}
	
	/**
	 * 　获取系统信息
	 * @return 返回系统所有信息
	 */
	public static HashMap<String, String> get(){
		return new HashMap<String, String>((Map) props);
	}
}
