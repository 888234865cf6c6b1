/*
 * Keeps a static FIFO queue of MsgEntity: push wraps and enqueues non-null content, returning
 * false for null content, and pop removes the head or returns null when the queue is empty.
 */
package org.dalrodex.core;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 消息服务
 */
public class MsgService {
	private static BlockingQueue<MsgEntity> queues = new LinkedBlockingQueue<MsgEntity>(Integer.MAX_VALUE);
	
	public static boolean push(String to,byte[] content,int type){
		boolean res = false;
		if(content!=null){
			try{
				queues.offer(new MsgEntity(to,content,type));
				res = true;
			}catch(Exception e){
			
			}
		}
		return res;
	}
	
	public static MsgEntity pop(){
		return queues.poll();
	}
	
	public static void drop(){
		queues = null;
	}
}
