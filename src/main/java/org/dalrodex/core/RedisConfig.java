/*
 * Loads redis.properties from ROOT_PATH/WEB-INF/classes into a static Properties through
 * initConfig, and exposes getters for pool settings. Each getter reads a shorter key than its name
 * suggests: getMaxTotal reads "maxconnections", and getTimeBetweenEvictionRunsMillis reads
 * "evictionmillis". Absent keys give fixed defaults, and before initConfig or without the file
 * every getter returns its default.
 */
package org.dalrodex.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Redis配置文件
 */
public class RedisConfig {
	private static Properties properties = new Properties();
	
	public static void initConfig(String ROOT_PATH){
		FileInputStream fis = null;
		InputStreamReader isr = null;
		File f = new File(new StringBuilder(ROOT_PATH).append("/WEB-INF/classes/redis.properties").toString());
		if(f.exists()){
			try{
				fis = new FileInputStream(f);
				isr = new InputStreamReader(fis,"UTF-8");
				properties.load(isr);
			}catch(Exception e){
				
			}finally{
				// Each close is guarded separately because a failed open leaves the stream null.
				try{
					fis.close();
				}catch(Exception e){
					
				}
				try{
					isr.close();
				}catch(Exception e){
					
				}
			}
			fis = null;
			isr = null;
		}
		f = null;
	}
	
	public static boolean getBlockWhenExhausted() {
		// Only the exact text "1" counts as true, so "true" or "yes" read as false.
		return properties.containsKey("block")?"1".equals(properties.get("block").toString()):true;
	}

	public static boolean getJmxEnabled() {
		return properties.containsKey("jmxenabled")?"1".equals(properties.get("jmxenabled").toString()):true;
	}

	public static boolean getLifo() {
		return properties.containsKey("lifo")?"1".equals(properties.get("lifo").toString()):true;
	}

	public static int getMaxIdle() {
		return properties.containsKey("maxidle")?toInt(properties.get("maxidle")):8;
	}

	public static int getMaxTotal() {
		return properties.containsKey("maxconnections")?toInt(properties.get("maxconnections")):8;
	}

	public static int getMaxWaitMillis() {
		// Default is -1 when maxwaitmillis is missing.
		return properties.containsKey("maxwaitmillis")?toInt(properties.get("maxwaitmillis")):-1;
	}

	public static int getMinEvictableIdleTimeMillis() {
		// Default is 1000*60*30 = 1800000.
		return properties.containsKey("minidlemillis")?toInt(properties.get("minidlemillis")):1000*60*30;
	}

	public static int getMinIdle() {
		return properties.containsKey("minidle")?toInt(properties.get("minidle")):0;
	}

	public static int getNumTestsPerEvictionRun() {
		return properties.containsKey("maxevictionnum")?toInt(properties.get("maxevictionnum")):3;
	}

	public static int getSoftMinEvictableIdleTimeMillis() {
		// Same default as getMinEvictableIdleTimeMillis: 1800000.
		return properties.containsKey("softminmillis")?toInt(properties.get("softminmillis")):1000*60*30;
	}

	public static boolean getTestOnBorrow() {
		return properties.containsKey("onborrow")?"1".equals(properties.get("onborrow").toString()):false;
	}

	public static boolean getTestWhileIdle() {
		return properties.containsKey("whileidle")?"1".equals(properties.get("whileidle").toString()):false;
	}

	public static int getTimeBetweenEvictionRunsMillis() {
		// Default is -1 when evictionmillis is missing.
		return properties.containsKey("evictionmillis")?toInt(properties.get("evictionmillis")):-1;
	}
	
	/**
	 * Trims before parsing, so " 8 " gives 8; text that does not parse gives 0 instead of the
	 * default.
	 */
	private static int toInt(Object value){
		try{
			return Integer.parseInt(value.toString().trim());
		}catch(Exception e){
			return 0;
		}
	}
}
