/*
 * Dispatches UDP client messages to handler classes by reflection and replies through a shared
 * socket and packet. The constructor reads the package prefix and charset, and initConf must then
 * supply the socket and packet, because usendc sends nothing while the socket is null. OnMessage
 * treats non-JSON text as a heartbeat. For a JSON object with an app field it calls doSocket,
 * which loads prefix.App as a JkasUdpClient and invokes the act method through a cached
 * MethodAccess.
 */
package org.dalrodex.core;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.HashMap;

import com.esotericsoftware.reflectasm.MethodAccess;

public class UdpClient extends Jkas
{
	/**
	 * These fields are static, so the socket, packet and override flag from the latest initConf,
	 * and the settings read by the constructor, are shared by every instance and by the static
	 * usendc.
	 */
	private static DatagramPacket packet = null;
	private static DatagramSocket socket = null;
	private static String  socket_package = null;
	private static boolean socket_override = false; 
	private static String charset = "UTF-8";
	
	/**
	 * Class and MethodAccess caches are keyed by the full class name, such as pkg.Chat. They are
	 * filled on first use and never cleared.
	 */
	private static HashMap<String,Class> cacheClass = new HashMap<String,Class>();
	private static HashMap<String,MethodAccess> cacheMethod = new HashMap<String,MethodAccess>();
	
	public UdpClient()
	{
		socket_package = C("udp_client_package");
		charset = C("charset");
	}
	
	public final void initConf(DatagramSocket socket,DatagramPacket packet,boolean socket_client_override)
	{
		this.socket = socket;
		this.packet = packet;
		this.socket_override = socket_client_override;
	}
	
	public void OnMessage(DatagramPacket packet,byte[] message)
	{
		//重写socket 客户端
		if(socket_override == true)
		{
			// With override on, every datagram gets the same success reply, with no parsing or
			// dispatch.
			usendc("{\"code\":200,\"msg\":\"success\"}");
			return;
		}
		String msg = "";
		try
		{
			// A decoding failure leaves msg empty, so the message falls through to the heartbeat
			// reply below.
			msg = new String(message,this.charset);
		}
		catch(Exception e){}
		//如果客户端消息的不是一个标准的json数据 默认为心跳数据
		if(msg.startsWith("{") && msg.endsWith("}"))
		{
			JsonObject json = null;
			try{
				// A parse error leaves json null and yields the 500 reply. A parsed object without
				// a usable app field gets no reply.
				json = (JsonObject)new JsonParser().parse(msg);
			}catch(Exception e){ }
			String cmd = "";
			String app = "";
			if(json != null)
			{
				try{ cmd = json.get("cmd").getAsString(); }catch(Exception e){ }
				try{ app = json.get("app").getAsString(); }catch(Exception e){ }
				if(app != null && !"".equals(app))
				{
					String act  = "";
					String data = "";
					try{ act = json.get("act").getAsString(); }catch(Exception e){ }
					// data holds the field's JSON text, so "data":"hi" gives the quoted string
					// "hi". A missing field leaves data empty.
					try{ data = json.get("data").toString(); }catch(Exception e){ }
					if(act == null || "".equals(act)) act = "index";
					String res = "";
					//验证是否非法请求 第一个应用必须是大写字母且第一个字符是大写字母
					if((app = validCaseFirst(app)) != null && validChars(act) == true)
					{
						res = doSocket(app,act,data);
					}
					else
					{
						res = "{\"code\":404,\"msg\":\"Bad Request\"}";
					}
					if(res == null || res.equals(""))
					{
						usendc("{\"code\":200,\"data\":\"\"}");
					}
					else
					{
						usendc(res);
					}
					res = null;act = null;data = null;
				}
				cmd = null;
				app = null;
			}
			else
			{
				usendc("{\"code\":500,\"msg\":\"invalid json data\"}");
			}
		}
		else
		{
			usendc("{\"code\":200,\"msg\":\"success\"}");
		}
	}
	
	public void OnError(DatagramPacket packet,String error)
	{
		
	}
	
	public static boolean usendc(String content)
	{
		try
		{
			return usendc(content.getBytes(charset));
		}
		catch(Exception e){}
		return false;
	}
	public static boolean usendc(byte[] content)
	{
		boolean res = false;
		if(socket != null)
		{
			try
			{
				// The shared packet is reused: setData replaces its buffer and length, and the
				// reply goes to whatever address that packet holds.
				packet.setData(content);
				socket.send(packet);
				res = true;
			}
			catch(Exception e){ }
		}
		return res;
	}
	
	private void release()
	{
	}
	
	/**
	 * 客户端执行udp服务接口
	 * @param appName 应用名称
	 * @param actName 方法名称
	 * @param datas 传入参数
	 * @return 执行结果
	 */
	private final String doSocket(String appName,String actName,String datas)
	{
		String res = "";
		//如果没有设置包名 返回提示
		if(this.socket_package == null || this.socket_package.equals(""))
		{
			res = "{\"code\":404,\"msg\":\"Please set the package in the configuration file first.\"}";
			return res;
		}
		// With prefix app.udp and appName Chat, classname is app.udp.Chat. sb is then cleared so
		// it can be reused for error messages.
		StringBuilder sb = new StringBuilder(this.socket_package).append(".").append(appName);
		String classname = sb.toString();
		Class<?> clz = null;
		MethodAccess access = null;
		//捕获执行过程中的错误
		String info = "";
		//是否调用错误
		boolean is_err = false;
		sb.delete(0, sb.length());
		String method = actName;
		if(method!=null && !method.equals(""))
        {
			try 
            {
				clz = cacheClass.get(classname);
				if(clz == null) { clz = Class.forName(classname); cacheClass.put(classname, clz); }
                // A new handler is created per message. A class that does not extend JkasUdpClient
                // fails this cast and lands in the ClassCastException branch.
                JkasUdpClient handler = (JkasUdpClient)clz.newInstance();
                if(handler.init() == true)
                {
                	handler.setConfig(socket, packet);
                	try
                    {
                    	// Lifecycle names are redirected to index, so a request cannot call start,
                    	// init, release or destroy on the handler.
                    	if(method==null||method.equals("start")||method.equals("init")||method.equals("release")||method.equals("destroy"))
                    	{
                    		method = "index";
                    	}
                		access = cacheMethod.get(classname);
                		if(access == null) { access = MethodAccess.get(clz); cacheMethod.put(classname, access); }
                		handler.setDatas(datas);
                		// An unknown or unusable method name surfaces as one of the next two
                		// exceptions, and both are reported as Action not found.
                		Object socketres 	= access.invoke(handler, access.getIndex(method));
                 		if(socketres!=null) info = socketres.toString();
                 		socketres = null;
                    }
                    catch(ArrayIndexOutOfBoundsException ame)
                    {
                    	info = sb.append(method).append(" Action not found!").toString();
            			is_err = true;
                    }
                    catch(IllegalArgumentException nme)
                    {
                    	info = sb.append(method).append(" Action not found!").toString();
            			is_err = true;
                    }
                    catch(Exception me)
                    {
                    	info = me.toString();
            			is_err = true;
                    }
                }
                else
                {
                	// is_err stays false here, so this text itself is returned as the reply
                	// instead of being wrapped in a 404 object.
                	info = sb.append("false return when init ").append(appName).toString();
                }
                handler.release();
                access = null;
            }
            catch (ClassNotFoundException cne) 
            {
            	info = sb.append(classname).append(" Application not found!").toString();
    			is_err = true;
            } 
			catch (ClassCastException cce) 
            {
				info = sb.append(classname).append(" need extends from JkasUdpClient").toString();
            	is_err = true;
            }
            catch (Exception ce) 
            {
            	info = ce.toString();
	        	is_err = true;
            }
            // Error text is wrapped as code 404 with info as msg, for example "foo Action not
            // found!". A non-error result is returned verbatim, and an empty info leaves res
            // empty.
            if(info != null && !info.equals("")){sb.delete(0, sb.length());if(is_err==true) res = sb.append("{\"code\":404,\"msg\":\"").append(info).append("\"}").toString();
            else res = info;}
        }
		sb = null;
		return res;
	}
}
