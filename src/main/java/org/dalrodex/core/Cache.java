/*
 * Stores and fetches cached objects through one shared backend chosen by cache_type: default,
 * redis or memcache. The first instance built reads the host, password, expiry and type from the
 * config; later constructors skip this because every field is static. Expiry is given in minutes
 * and converted to seconds before it reaches the backend.
 */
package org.dalrodex.core;

import javax.servlet.http.HttpServletRequest;

import org.dalrodex.plugin.cache.CacheImpl;
import org.dalrodex.plugin.cache.Default;
import org.dalrodex.plugin.cache.Memcache;
import org.dalrodex.plugin.cache.Redis;

/**
 * 一个存取缓存的类
 */

public class Cache {
    
    private static String host = null;
    private static int expired = 0;
    private static String cachetype = null;
    private static String pass = null;
    private static CacheImpl caches = null;
    private static boolean inited = false;
    
    public Cache(HttpServletRequest request,Config conf) {
        if(!this.inited){
            this.host = conf.get("cache_host");
            this.pass = conf.get("cache_pass");
            try {
                // A missing or non-numeric cache_expired makes the default expiry 0.
                this.expired = Integer.valueOf(conf.get("cache_expired"));
            } catch (Exception ie) {
                this.expired = 0;
            }
            this.cachetype = conf.get("cache_type").trim();
            // Config.get returns "" for a missing key, so an absent cache_type selects the default
            // backend.
            if (this.cachetype == null || this.cachetype.equals("") || this.cachetype.equals("default")) {
                this.cachetype = "default";
                this.caches = new Default();
            } else if (this.cachetype.trim().equals("redis")) {
                this.caches = new Redis();
                this.caches.init(host,this.pass);
            }else if (this.cachetype.equals("memcache")) {
                this.caches = new Memcache();
                this.caches.init(host,this.pass);
            }
            this.inited = true;
        }       
    }  
    
    /**
     * 根据键获取缓存
     * @param key 键
     * @return 缓存值
     */
    public Object get(String key) {
        return this.caches.get(key);
    }   
    
    /**
     * 根据键保存数据到缓存中(使用配置的默认有效期)
     * @param key 键
     * @param value 缓存值
     */
    public void set(String key, Object value) {
        this.set(key, value, this.expired);
    }
    
    /**
     * 根据键保存数据到缓存中
     * @param key 键
     * @param value 缓存值
     * @param expired 有效期(分钟)
     */
    public void set(String key, Object value, int expired) {
        if(value!=null){
            // Converts minutes to seconds, so 5 becomes 300. A null value deletes the key instead
            // of storing anything.
            expired = expired * 60;
            this.caches.set(key, value, expired);
        }else{
            this.delete(key);
        }
    }
    
    /**
     * 删除一个缓存
     * @param key 键
     */
    public void delete(String key) {
        this.caches.delete(key);
    }
    
    /**
     * 清空缓存
     */
    public void empty() {
        this.caches.empty();
    }
}
