/*
 * Holds one message as public fields: a target string, its raw bytes and an integer socket type.
 */
package org.dalrodex.core;

/**
 * 消息实体
 */
public class MsgEntity {
	public String to = null;
	public byte[] content = null;
	public int socktype = 0;
	public MsgEntity(String to,byte[] content,int socktype){
		this.to = to;
		this.content = content;
		this.socktype = socktype;
	}
}
