/*
 * Handles each incoming UDP datagram as its own Runnable. initConf stores this packet and
 * overwrites the shared static socket and settings. run copies the payload into OnMessage, and
 * replies go back to that packet's sender. OnMessage marks known senders active, registers users
 * on login, and otherwise sends app and act to a JkasUdp handler through doUdp. The static users
 * and addresses maps let usend2user reach a user by tag and let clearInterval drop entities that
 * report invalid.
 */
package org.dalrodex.core;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.esotericsoftware.reflectasm.MethodAccess;
import org.dalrodex.plugin.socket.UdpEntity;

public class UdpService extends Jkas implements Runnable
{
	/**
	 * 每个线程只处理当前这个packet
	 */
	private DatagramPacket udpPacket = null;
	/**
	 * Unlike udpPacket, these fields are static, so each initConf call overwrites the socket,
	 * package, interval, charset and override flag for every instance and for the static senders.
	 */
	private static DatagramSocket socket = null;
	private static String  udp_package  = null;
	private static boolean udp_override = false;
	private static int udp_interval = 0;
	/**
	 * addresses maps a sender key, built from host and port, to a user tag; users maps that tag to
	 * its UdpEntity. Both are concurrent maps, so handler threads and clearInterval can use them
	 * at the same time.
	 */
	private static ConcurrentHashMap<String,String>   addresses = new ConcurrentHashMap<String,String>();
	private static ConcurrentHashMap<String,UdpEntity> users  = new ConcurrentHashMap<String,UdpEntity>();
	private static String charset = "UTF-8";
	
	private static ConcurrentHashMap<String,Class> cacheClass = new ConcurrentHashMap<String,Class>();
	private static ConcurrentHashMap<String,MethodAccess> cacheMethod = new ConcurrentHashMap<String,MethodAccess>();
	
	public final void initConf(DatagramSocket socket, DatagramPacket packet,Config conf,boolean udp_override,int udp_interval)
	{
		this.socket = socket;
		this.udpPacket = packet;
		this.udp_package = Config.get("udp_package");
		this.udp_interval = udp_interval;
		this.charset	  = Config.get("charset");
		this.udp_override = udp_override;
	}
	
	public void OnMessage(DatagramPacket packet,byte[] message)
	{
		// A datagram from an address registered by login calls Access on that user's entity before
		// any other handling. A missing entity is ignored.
		String hostport = strc(packet.getAddress(),":",packet.getPort());
		String usertag = this.addresses.get(hostport);
		if(isEmpty(usertag) == false)
			try{
				this.users.get(usertag).Access();
			}catch(Exception e){}
		usertag = null;

		// In override mode every datagram still gets the activity update above, then a fixed
		// success reply without parsing.
		if(this.udp_override == true)
		{
			usend("{\"code\":200,\"msg\":\"success\"}");
			return;
		}
		String msg = "";
		try
		{
			msg = new String(message,this.charset);
		}
		catch(Exception e){}
		//如果客户端消息的不是一个标准的json数据       默认为心跳数据
		if(msg.startsWith("{") && msg.endsWith("}"))
		{
			JsonObject json = null;
			try{
				json = (JsonObject)new JsonParser().parse(msg);
			}catch(Exception e){ }
			if(json != null)
			{
				String utag = "";
				String cmd = "";
				String app = "";
				try{ utag = json.get("uid").getAsString(); }catch(Exception e){ }
				try{ cmd = json.get("cmd").getAsString(); }catch(Exception e){ }
				try{ app = json.get("app").getAsString(); }catch(Exception e){ }
				// Login needs cmd login and a non-empty uid. For example, cmd login with uid u1
				// stores a UdpEntity for u1 with the configured interval and maps the sender key
				// to u1. A repeated login replaces the entity, and any earlier address entry for
				// u1 stays.
				if("login".equals(cmd) && (utag != null && !utag.equals("")))
				{
					this.users.put(utag,new UdpEntity(packet,this.udp_interval));
					this.addresses.put(hostport, utag);
					usend("{\"code\":200,\"msg\":\"login\"}");
				}
				else if("close".equals(cmd))
				{
					usend("{\"code\":200,\"msg\":\"closed\"}");
					release();
				}
				else if(app != null && !"".equals(app))
				{
					String act  = "";
					String data = "";
					try{ act = json.get("act").getAsString(); }catch(Exception e){ }
					try{ data = json.get("data").toString(); }catch(Exception e){ }
					if(act == null || "".equals(act)) act = "index";
					String res = "";
					//验证是否非法请求 第一个应用必须是大写字母且第一个字符是大写字母
					if((app = validCaseFirst(app)) != null && validChars(act) == true)
					{
						res = doUdp(app,act,data);
					}
					else
					{
						res = "{\"code\":404,\"msg\":\"Bad Request\"}";
					}
					if(res == null || res.equals(""))
					{
						usend("{\"code\":200,\"data\":\"\"}");
					}
					else
					{
						usend(res);
					}
					res = null;act = null;data = null;
				}
				utag = null;
				cmd = null;
				app = null;
			}
			else
			{
				usend("{\"code\":500,\"msg\":\"invalid json data\"}");
			}
		}
		else
		{
			usend("{\"code\":200,\"msg\":\"success\"}");
		}
	}
	
	public void OnError(DatagramPacket packet,String error)
	{
		// Errors are only printed to standard output; no reply is sent.
		System.out.println(error);
	}
	
	/**
	 * 客户端执行udp服务接口
	 * @param appName 应用名称
	 * @param actName 方法名称
	 * @param datas 传入参数
	 * @return 执行结果
	 */
	private final String doUdp(String appName,String actName,String datas)
	{
		String res = "";
		//如果没有设置包名 返回提示
		if(this.udp_package == null || this.udp_package.equals(""))
		{
			res = "{\"code\":404,\"msg\":\"Please set the package in the configuration file first.\"}";
			return res;
		}
		// The handler class is udp_package plus a dot plus appName; for example, app.udp and Chat
		// give app.udp.Chat.
		StringBuilder sb = new StringBuilder(this.udp_package).append(".").append(appName);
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
                JkasUdp handler = (JkasUdp)clz.newInstance();
                if(handler.init() == true)
                {
                	// Each message gets a new handler instance, and setConfig hands it the shared
                	// socket and this task's packet.
                	handler.setConfig(socket, udpPacket);
                	try
                    {
                    	// start, init, release and destroy map to index, so requests cannot reach
                    	// the handler's lifecycle methods.
                    	if(method==null||method.equals("start")||method.equals("init")||method.equals("release")||method.equals("destroy"))
                    	{
                    		method = "index";
                    	}
                		access = cacheMethod.get(classname);
                		if(access == null) { access = MethodAccess.get(clz); cacheMethod.put(classname, access); }
                		handler.setDatas(datas);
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
                	info = sb.append("false return when init ").append(appName).toString();
                }
                // release runs whether init returned true or false. It is skipped when loading,
                // casting, instantiating or init itself throws.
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
				info = sb.append(classname).append(" need extends from JkasUdp").toString();
            	is_err = true;
            }
            catch (Exception ce) 
            {
            	info = ce.toString();
	        	is_err = true;
            }
            // Error text is wrapped as a 404 JSON message. Successful results and the init-false
            // text are returned unchanged.
            if(info != null && !info.equals("")){sb.delete(0, sb.length());if(is_err==true) res = sb.append("{\"code\":404,\"msg\":\"").append(info).append("\"}").toString();
            else res = info;}
        }
		sb = null;
		return res;
	}
	
	@Override
    public final void run(){
    	 try{
			// A missing or closed socket ends the task without handling the packet, and release in
			// finally still runs.
			if(this.socket == null || this.socket.isClosed() == true) return;
			int len = udpPacket.getLength();
			if(len > 0)
			{
				// Exactly getLength bytes are copied from the start of the packet buffer, so
				// OnMessage sees only this datagram's payload. An empty datagram is skipped.
				byte[] buffer = new byte[len];
				System.arraycopy(udpPacket.getData(), 0, buffer, 0, len);
				//执行请求方法 
				OnMessage(udpPacket,buffer);
				buffer = null;
			}
    	 }catch(Exception e){
    		 OnError(udpPacket,e.toString());
    	 }finally{
    		 release();
    	 }
    }
	
	protected final void usend(String msg)
	{
		try
		{
			usend(msg.getBytes(this.charset));
		}
		catch(Exception e){}
	}
	
	
	protected final boolean usend(byte[] content)
	{
		boolean res = false;
		if(this.socket != null)
		{
			try
			{
				// A new packet is addressed to the sender of udpPacket, so the shared socket can
				// reply without changing the received packet.
				DatagramPacket sendPacket = new DatagramPacket(content, content.length, udpPacket.getAddress(), udpPacket.getPort());
				socket.send(sendPacket);
				sendPacket = null;
				res = true;
			}
			catch(Exception e){ }
		}
		return res;
	}
	
	public static final void usend2user(String to,String msg)
	{
		try
		{
			usend2user(to,msg.getBytes(charset));
		}
		catch(Exception e){}
	}
	
	public static final void usend2user(String to,byte[] msg)
	{
		// An unknown tag returns silently. Otherwise the destination is the address and port
		// stored in the entity at login.
		UdpEntity ue = users.get(to);
		if(ue == null) return;
		try
		{
			DatagramPacket sendPacket = new DatagramPacket(msg, msg.length,ue.packet.getAddress(), ue.packet.getPort());
			socket.send(sendPacket);
			sendPacket = null;
		}
		catch(Exception e){}
	}
	
	/**
	 * Sweeps users and removes each entity whose invalid() is true, along with one address entry
	 * mapped to its tag. Concurrent map iteration allows removal during the loop.
	 */
	public static final void clearInterval()
	{
		try
		{
			for(Map.Entry<String,UdpEntity> item:users.entrySet())
			{
				if(item.getValue().invalid()==true)
				{
					users.remove(item.getKey());
					// addresses 以 host:port 为键、用户标识为值
					addresses.values().remove(item.getKey());
				}
			}
		}
		catch(Exception e){}
	}
	
	private final void release()
	{
	}
}
