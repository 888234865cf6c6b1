package org.dalrodex.utils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;

/**
 * UDP 广播和多点广播数据包发送
 *
 */
public class UdpUtil {
	/***
	 * UDP数据包发送
	 * @param host IP地址
	 * @param port 端口
	 * @param msg 消息
	 * @return 1：成功，其它为错误信息
	 */
	public static String broadcast(String host,int port,byte[] msg) {
		// Every path overwrites this, so the result is either "1" or exception text.
		String res = "0";
		
		DatagramSocket ds = null; 
		try {
			ds = new DatagramSocket();
			
			// Sent to the given host as-is; whether it reaches more than one receiver depends on
			// that address.
			DatagramPacket dp=new DatagramPacket(msg,msg.length,InetAddress.getByName(host),port);
			ds.send(dp);
			res = "1";
		} catch (Exception e) {
			res = e.toString();
		}finally {
			try {
				if(ds!=null) {
					ds.close();
				}
			} catch (Exception e) {
			}
		}
		
		return res;
	}

	/***
	 * UDP多点广播数据包发送
	 * @param host IP地址
	 * @param port 端口
	 * @param msg 消息
	 * @return 1:发送成功，其它为错误提示
	 */
	public static String multibroadcast(String host, int port, byte[] msg) {
		String res = "0";

		MulticastSocket s = null;
		try {
			InetAddress group = InetAddress.getByName(host); // 多播地址
			s = new MulticastSocket();
			// Any failure here, including a non-multicast address, is returned as exception text;
			// closing the socket in finally also ends the membership.
			s.joinGroup(group);
			DatagramPacket dp=new DatagramPacket(msg,msg.length,group,port);
			s.send(dp);
			res = "1";
		} catch (Exception e) {
			res = e.toString();
		}finally {
			try {
				if(s!=null){
					s.close();
				}
			} catch (Exception e) {
			}
		}

		return res;
	}
}
