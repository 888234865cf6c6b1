/*
 * Client-side handler base: setConfig stores a SocketChannel and refreshes the static charset from
 * C("charset"). setDatas keeps each received message with its JSON form when brace-wrapped, and D
 * reads either back. sendc encodes text with that charset and writes it to the channel.
 */
package org.dalrodex.core;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

public class JkasSocketClient extends Jkas {
	private String datas = "";
	private JsonObject jsondatas = null;

	/**
	 * channel is static, so every instance sends through the one from the latest setConfig call.
	 */
	private static SocketChannel channel = null;
	private static String charset = "UTF-8";

	public static JkasSocketClient INSTANCE = new JkasSocketClient();

	public static JkasSocketClient getInstance(){
		return INSTANCE;
	}

	public final void setConfig(SocketChannel channel){
		JkasSocketClient.channel = channel;
		charset = C("charset");
	}

	
	public String index(){return "";}//覆盖此方法代码
	public boolean init(){return true;}//初始化-覆盖

	public void release(){this.jsondatas = null;this.datas = null;}//资源-释放-覆盖

	public final void setDatas(String datas){
		this.datas = datas;
		jsondatas = null;
		if(datas.startsWith("{") && datas.endsWith("}")){
			jsondatas = (JsonObject) new JsonParser().parse(datas);
		}
	}

	protected final String D(){return datas;}
	
	protected final String D(String key){
		String res = "";
		try{
			// Non-JSON data or a missing key returns the exception's text in place of a value.
			res = jsondatas.get(key).getAsString();
		}catch(Exception e){
			res = e.toString();
		}
		return res;
	}

	protected final boolean sendc(String message){
		try{
			return sendc(message.getBytes(charset));
		}catch(Exception e){
			return false;
		}
	}

	protected final boolean sendc(byte[] message) {
		boolean res = false;
		// With no channel nothing is written and the result is false. A write exception also gives
		// false; otherwise one write call is made and true is returned.
		if(channel != null){
			try {
				channel.write(ByteBuffer.wrap(message));
				res = true;
			} catch (Exception e) {}
		}

		return res;
	}
}
