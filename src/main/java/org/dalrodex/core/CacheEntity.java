package org.dalrodex.core;

import java.io.Serializable;

/**
 * 写缓存的模型
 */
public class CacheEntity implements Serializable{

    /**
     * Fields are public and read directly; there are no accessors.
     */
    public Object value = null;
    public int expire = 0;
    /**
     * 构造函数
     * @param value 缓存值
     * @param expire 过期时间戳
     */
    public CacheEntity(Object value,int expire) {
        this.value = value;
        this.expire = expire;
    }
}
