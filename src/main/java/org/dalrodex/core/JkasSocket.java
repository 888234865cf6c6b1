/*
 * Handler base for socket connections: setConfig stores the socket and its output stream, setDatas
 * keeps each incoming message and its JSON form when brace-wrapped, and D reads either back. send
 * writes a reply as raw bytes, or as one WebSocket text frame through wsend when iswebsock is set.
 * charset is static, so the latest setConfig on any instance sets it for all.
 */
package org.dalrodex.core;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;

public class JkasSocket extends Jkas {
	private String datas = "";
	private JsonObject jsondatas = null;
	private Socket socket = null;
	boolean iswebsock = false;
	private OutputStream out = null;

	private static String charset = "UTF-8";

	public static JkasSocket INSTANCE = new JkasSocket();

	public static JkasSocket getInstance(){
		return INSTANCE;
	}

	public final void setConfig(Socket socket, OutputStream out, boolean iswebsock){
		this.socket = socket;
		this.out = out;
		this.iswebsock = iswebsock;

		// Every setConfig overwrites the static charset with the result of C("charset");
		// send(String) encodes with it.
		charset = C("charset");
	}

	
	public String index(){return "";}//覆盖此方法代码
	public boolean init(){return true;}//初始化-覆盖

	public void release(){this.jsondatas = null;this.datas = null;}//资源-释放-覆盖

	public final void setDatas(String datas){
		this.datas = datas;
		jsondatas = null;
		// Other text leaves jsondatas null. A null argument throws here, and so does malformed
		// JSON inside braces.
		if(datas.startsWith("{") && datas.endsWith("}")){
			jsondatas = (JsonObject) new JsonParser().parse(datas);
		}
	}

	protected final String D(){return datas;}
	
	protected final String D(String key){
		String res = "";
		// Non-JSON data or a missing key raises an exception, and that exception's toString text
		// is returned in place of a value.
		try{
			res = jsondatas.get(key).getAsString();
		}catch(Exception e){
			res = e.toString();
		}
		return res;
	}

	protected final boolean send(String message){
		try{
			return send(message.getBytes(charset));
		}catch(Exception e){
			return false;
		}
	}

	protected final boolean send(byte[] message) {
		boolean res = false;
		if(socket == null || socket.isClosed() || out == null){
			return res;
		}

		// SocketService.send2user writes to the same stream from other threads.
		synchronized (out) {
		if(iswebsock){
			res = wsend(message, true);
		}else{
			try {
				this.out.write(message);
				res = true;
			} catch (Exception e) {}
		}
		}
		
		return res;
	}
	
	private final boolean wsend(byte[] msg, boolean finalFragment) {
		try{
			ByteBuffer byteBuf = ByteBuffer.allocate(msg.length);
			byteBuf.put(msg);
			int first = 0;
			// 128 + 1 is 0x81, the FIN bit plus the text opcode; send always passes true.
			if (finalFragment) {
				first += 128;
				first += 0x01;
			}
			this.out.write(first);
			// Length header: below 126 takes one byte; up to 65535 takes 126 then two bytes, e.g.
			// 300 gives 126, 0x01, 0x2C; larger takes 127 then eight bytes, with the top four
			// zero. write(int) keeps only the low 8 bits, so each shift selects one byte. The mask
			// bit is never set.
			if (byteBuf.limit() < 126) {
				this.out.write(byteBuf.limit());
			} else if (byteBuf.limit() < 65536) {
				this.out.write(126);
				this.out.write(byteBuf.limit() >>> 8);
				this.out.write(byteBuf.limit() & 0xFF);
			} else { // Integer.MAX_VALUE is 4 bytes
				this.out.write(127);
				this.out.write(0);
				this.out.write(0);
				this.out.write(0);
				this.out.write(0);
				this.out.write(byteBuf.limit() >>> 24);
				this.out.write(byteBuf.limit() >>> 16);
				this.out.write(byteBuf.limit() >>> 8);
				this.out.write(byteBuf.limit() & 0xFF);
			}
	
			this.out.write(byteBuf.array(), 0, byteBuf.limit());
			this.out.flush();
			return true;
		}catch(Exception e){
			return false;
		}
	}
}
