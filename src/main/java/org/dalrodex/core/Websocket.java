/*
 * Base for WebSocket handlers: it stores the servlet context, the connection and the payload
 * (parsed when it looks like a JSON object), reads fields back through D, and sends through wsend
 * when a connection is set.
 */
package org.dalrodex.core;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import javax.servlet.ServletContext;

import org.java_websocket.WebSocket;

public class Websocket extends Jkas
{
	
	/**
	 * Static, so the context from the latest setConfig is shared by all instances.
	 */
	private static ServletContext sctx = null;
	private String datas = "";
	JsonObject    jsondatas = null;
	private WebSocket conn = null;
	
	public static Websocket INSTANCE = new Websocket();
	public static Websocket getInstance()
	{
	    
	    return INSTANCE;
	}
	
	public String index() {
		return "";
	}

	public boolean init() {
		return true;
	}

	public void release() {
		jsondatas   = null;
		datas = null;
	}
	
	public final void setDatas(String datas)
	{
		this.datas = datas;
		jsondatas = null;
		// datas must be non-null. Brace-wrapped text that fails to parse throws to the caller.
		if(datas.startsWith("{") && datas.endsWith("}"))
		{
			jsondatas 			= (JsonObject)new JsonParser().parse(datas);
		}
	}
	
	protected final String D()
	{
		return this.datas;
	}
	
	protected final String D(String key)
	{
		String res = "";
		try{
			res = jsondatas.get(key).getAsString();
		}catch(Exception e){ res = e.toString(); }
		return res;
	}
	
	
	/**
	 * 注入配置信息
	 * @param ctx
	 * @param conn
	 */
	public final void setConfig(ServletContext ctx,WebSocket conn)
	{
		this.sctx    = ctx;
		this.conn 	 = conn;
	}
	
	protected final void wsend(String str)
	{
	   if(this.conn != null) this.conn.send(str);
	}
	
	protected final void wsend(byte[] content)
	{
	   if(this.conn != null) this.conn.send(content);
	}
}
