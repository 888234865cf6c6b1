/*
 * Loads memcache.properties from ROOT_PATH/WEB-INF/classes into a static Properties when
 * initConfig is called, and exposes typed getters for pool settings. Each getter returns a fixed
 * default when its key is absent. Flags are true only for the exact text "1", and numbers are
 * trimmed and parsed. Before initConfig, or when the file does not exist, every getter gives its
 * default.
 */
package org.dalrodex.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Memcache配置文件
 */
public class MemcacheConfig {
	private static Properties properties = new Properties();
	
	public static void initConfig(String ROOT_PATH){
		FileInputStream fis = null;
		InputStreamReader isr = null;
		// ROOT_PATH is joined to a path that starts with "/", so a trailing separator on ROOT_PATH
		// yields a double slash.
		File f = new File(new StringBuilder(ROOT_PATH).append("/WEB-INF/classes/memcache.properties").toString());
		if(f.exists()){
			try{
				fis = new FileInputStream(f);
				isr = new InputStreamReader(fis,"UTF-8");
				properties.load(isr);
			}catch(Exception e){
				
			}finally{
				// Each close has its own catch because either stream may still be null if opening
				// failed.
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
	
	/**
	 * 是否故障转移 0不使用 1使用(默认)
	 */
	public static boolean getFailover() {
		return properties.containsKey("failover")?"1".equals(properties.get("failover").toString()):true;
	}

	/**
	 * 初始的连接数
	 */
	public static int getInitConn() {
		return properties.containsKey("initconn")?toInt(properties.get("initconn")):10;
	}
	
	/**
	 * 最小连接数
	 */
	public static int getMinConn() {
		return properties.containsKey("minconn")?toInt(properties.get("minconn")):5;
	}
	
	/**
	 * 最大连接数
	 */
	public static int getMaxConn() {
		return properties.containsKey("maxconn")?toInt(properties.get("maxconn")):250;
	}

	/**
	 * 连接池的最大等待时间
	 */
	public static int getMaxIdle() {
		// Default is 3600000*3 = 10800000.
		return properties.containsKey("maxidle")?toInt(properties.get("maxidle")):3600000*3;
	}
	
	public static int getMaintSleep() {
		return properties.containsKey("maintsleep")?toInt(properties.get("maintsleep")):30;
	}
	
	/**
	 * 是否使用Nagle算法 0不使用(默认) 1使用
	 */
	public static boolean getNagle() {
		return properties.containsKey("nagle")?"1".equals(properties.get("nagle").toString()):false;
	}
	
	/**
	 * 连接池的读取等待时间
	 */
	public static int getSocketTO() {
		return properties.containsKey("socketto")?toInt(properties.get("socketto")):3000;
	}
	
	/**
	 * 是否检查连接可用 0不使用 1使用(默认)
	 */
	public static boolean getAliveCheck() {
		return properties.containsKey("alivecheck")?"1".equals(properties.get("alivecheck").toString()):true;
	}
	
	/**
	 * A present but unparseable value gives 0, not the getter's default: " 12 " gives 12, "abc"
	 * gives 0.
	 */
	private static int toInt(Object value){
		try{
			return Integer.parseInt(value.toString().trim());
		}catch(Exception e){
			return 0;
		}
	}
}
