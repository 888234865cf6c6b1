package org.dalrodex.plugin.cache;

/**
 * 缓存后端接口
 */
public interface CacheImpl {
	/**
	 * @param host 服务器地址 host:port
	 * @param pass 密码, 空表示无密码
	 */
	public void init(String host, String pass);

	/**
	 * @return 缓存值, 不存在或已过期时为null
	 */
	public Object get(String key);

	/**
	 * @param seconds 有效期(秒), 0或负数表示不过期
	 */
	public void set(String key, Object value, int seconds);

	public void delete(String key);

	public void empty();
}
