/*
 * Counts requests and sessions in static ints. The synchronized methods add or subtract one and
 * return the value before the change: with a count of 3, request(true) returns 3 and leaves 4.
 */
package org.dalrodex.core;

/**
 * 运行统计
 */
public class RD {
	private static int session = 0;
	private static int request = 0;
	
	public RD(){
		
	}
	
	public static int requests(){
		return RD.request;
	}
	
	public static int sessions(){
		return RD.session;
	}
	
	public static synchronized int request(boolean isplus){
		if(isplus){
			return RD.request++;
		}else{
			return RD.request--;
		}
	}
	
	public static synchronized int session(boolean isplus){
		if(isplus){
			return RD.session++;
		}else{
			return RD.session--;
		}
	}
}
