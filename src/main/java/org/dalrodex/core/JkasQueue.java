/*
 * Queue hook held as a shared instance: initConf stores the servlet context statically, and
 * doQueue only prints the title, ignoring type and data.
 */
package org.dalrodex.core;

import javax.servlet.ServletContext;

public class JkasQueue extends Jkas{
	private static ServletContext sctx = null;
	private static String charset = "UTF-8";
	
	public static JkasQueue INSTANCE = new JkasQueue();
	public static JkasQueue getInstance() {
		return INSTANCE;		
	}
	
	public void initConf(ServletContext sctx){
		JkasQueue.sctx = sctx;
		JkasQueue.charset = C("charset");
	}
	
	public void doQueue(int type,String title,Object data){
		System.out.println(title);
	}
	
}
