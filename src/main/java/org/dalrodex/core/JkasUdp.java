/*
 * UDP server handler base: setConfig stores the DatagramSocket and the received packet, setDatas
 * keeps the message text and its JSON form, D reads them back, and usend replies. socket and
 * charset are static and shared by all instances, but udpPacket is per instance, so a reply goes
 * to the sender recorded in the packet given to that instance.
 */
package org.dalrodex.core;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

public class JkasUdp extends Jkas {
	private String datas = "";
	private JsonObject jsondatas = null;
	private DatagramPacket udpPacket = null;
	
	private static DatagramSocket socket = null;

	private static String charset = "UTF-8";

	public static JkasUdp INSTANCE = new JkasUdp();

	public static JkasUdp getInstance(){
		return INSTANCE;
	}

	public final void setConfig(DatagramSocket socket, DatagramPacket udpPacket){
		JkasUdp.socket = socket;
		this.udpPacket = udpPacket;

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
			res = jsondatas.get(key).getAsString();
		}catch(Exception e){
			res = e.toString();
		}
		return res;
	}
	
	protected final boolean usend(String message){
		try{
			return usend(message.getBytes(charset));
		}catch(Exception e){
			return false;
		}
	}

	protected final boolean usend(byte[] message){
		boolean res = false;
		if(socket != null){
			try{
				// Address and port come from udpPacket; if it is unset, the exception is caught
				// and false is returned.
				DatagramPacket sendPacket = new DatagramPacket(message, message.length, udpPacket.getAddress(), udpPacket.getPort());
				socket.send(sendPacket);
				sendPacket = null;
				res = true;
			}catch(Exception e){}
		}
		return res;
	}
}
