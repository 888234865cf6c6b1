/*
 * Log record holding a short type, its creation time as Date.toString text, and message data;
 * toString renders data, a space, the time and CRLF.
 */
package org.dalrodex.core;

import java.util.Date;

/*日志对象*/
public class LogEntity {
	public short type = 0;//类型
	public String time = "";//时间	
	public String data = null;//数据

	public LogEntity(short type, String data) {
		this.type = type;
		time = new Date().toString();
		this.data = data;
	}

	@Override
	public String toString() {
		return new StringBuilder(data).append(" ").append(time).append("\r\n").toString();
	}
}
