package org.dalrodex.plugin.session;

import java.util.Enumeration;

/**
 * 共享存储的session. One instance serves every request: setInfo binds the current thread to a
 * session id, and the other methods (except destroy) act on that session.
 */
public interface Session {
	/**
	 * @param host 服务器地址
	 * @param pass 密码
	 * @param seconds 默认最大不活动时间(秒), 0或负数表示不过期
	 */
	public void init(String host, String pass, int seconds);

	/**
	 * Binds the current thread to the session and marks it accessed now (created on first use).
	 */
	public void setInfo(String sessionId);

	/**
	 * Removes the stored data of the given session.
	 */
	public void destroy(String sessionId);

	public Object getAttribute(String name);

	public Enumeration<String> getAttributeNames();

	/**
	 * @return 毫秒时间戳
	 */
	public long getCreationTime();

	/**
	 * @return 毫秒时间戳
	 */
	public long getLastAccessedTime();

	/**
	 * @return 秒
	 */
	public int getMaxInactiveInterval();

	public void setMaxInactiveInterval(int interval);

	public void invalidate();

	public void removeAttribute(String name);

	/**
	 * A null value removes the attribute. Values must be Serializable.
	 */
	public void setAttribute(String name, Object value);
}
