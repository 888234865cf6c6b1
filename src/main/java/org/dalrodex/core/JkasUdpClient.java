/*
 * UDP client handler base: setConfig stores a DatagramSocket and a preset packet, both static so
 * every instance shares them. setDatas and D hold the received text and its JSON form, and usendc
 * sends through that packet.
 */
package org.dalrodex.core;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

public class JkasUdpClient extends Jkas {
	private String datas = "";
	private JsonObject jsondatas = null;

	private static DatagramSocket socket = null;
	private static DatagramPacket packet = null;
	
	private static String charset = "UTF-8";

	public static JkasUdpClient INSTANCE = new JkasUdpClient();

	public static JkasUdpClient getInstance(){
		return INSTANCE;
	}

	public final void setConfig(DatagramSocket socket, DatagramPacket packet){
		JkasUdpClient.socket = socket;
		JkasUdpClient.packet = packet;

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
	
	protected final boolean usendc(String message){
		try{
			return usendc(message.getBytes(charset));
		}catch(Exception e){
			return false;
		}
	}

	protected final boolean usendc(byte[] message){
		boolean res = false;
		if(socket != null){
			try{
				// setData swaps in the message buffer and sets the length to its size. The
				// configured address and port stay, and the one packet object is reused for every
				// send.
				packet.setData(message);
				socket.send(packet);
				res = true;
			}catch(Exception e){}
		}
		return res;
	}
}
