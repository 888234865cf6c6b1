/*
 * Keeps a static FIFO queue of QueueEntity built from a type, title and data; push returns true
 * unless building or offering throws, and pop returns the head or null.
 */
package org.dalrodex.core;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 队列服务
 */
public class QueueService {
	private static BlockingQueue<QueueEntity> queues = new LinkedBlockingQueue<QueueEntity>(Integer.MAX_VALUE);
	
	public static boolean push(int type,String title,Object data){
		boolean res = false;
		try{
			queues.offer(new QueueEntity(type,title,data));
			res = true;
		}catch(Exception e){
			
		}
		return res;
	}
	
	public static QueueEntity pop(){
		return queues.poll();
	}
	
	public static void drop(){
		queues = null;
	}
}
