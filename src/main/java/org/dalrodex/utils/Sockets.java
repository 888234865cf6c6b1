/*
 * Sends a string to one fixed host and port and returns a single reply, over TCP with send or over
 * UDP with udpSend. Each call creates its socket when the field is null, then closes and nulls it
 * in finally, so every exchange uses a fresh connection. Errors come back as the returned String:
 * either exception text or errmsg, which holds the last socket-creation failure.
 */
package org.dalrodex.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;

/**
 * Socket 通信
 *
 */
public class Sockets {
    private Socket tcpsocket = null;
    private DatagramSocket udpsocket = null;
    private String errmsg = "";

    private String host = "";
    private int port = 0;

    /**Socket 构造函数
     * @param ip Socket 服务器端的 IP 地址
     * @param port Socket 服务器端端口
     */
    public Sockets(String ip, int port){
        host = ip;
        this.port = port;
    }

    /** TCP Socket 结果读取
     * @param str 发送的字符信息
     * @return 返回读取的一行结果或错误信息
     */
    public String send(String str){
        String res = "";
        if(tcpsocket == null){
            try {
                tcpsocket = new Socket(host, port);
            } catch (Exception e) {
                errmsg = e.toString();
            }
        }

        if(tcpsocket != null){
            OutputStream write = null;
            BufferedReader in = null;
            try {
                write = tcpsocket.getOutputStream();
                in = new BufferedReader(new InputStreamReader(tcpsocket.getInputStream()));

                write.write(str.getBytes());
                write.flush();
                // Half-closes the connection so the server sees end of input while the reply can
                // still be read; a server that reads until end of stream would otherwise keep
                // waiting.
                tcpsocket.shutdownOutput();

                // Only the first line of the reply is kept; this is null if the server closes
                // without sending one.
                res = in.readLine();
            } catch (Exception e) {
                res = e.toString();
            }finally {
                // write or in is still null if opening a stream threw; the empty catch absorbs
                // that NullPointerException.
                try {
                    write.close();
                } catch (Exception e) {
                }

                try {
                    in.close();
                } catch (Exception e) {
                }

                try {
                    tcpsocket.close();
                } catch (Exception e) {
                }
                // Cleared so the next send connects again.
                tcpsocket = null;
            }
        } else {
            res = errmsg;
        }

        return res;
    }

    /**
     * UDP 通信
     * @param str 发送的字符信息
     * @return 返回字符结果
     */
    public String udpSend(String str){
        String res = "";
        if(udpsocket == null){
            try {
                udpsocket = new DatagramSocket();
            } catch (Exception e) {
                errmsg = e.toString();
            }
        }

        if(udpsocket != null){
            try {
                InetAddress inaddr = InetAddress.getByName(host);
                byte[] data = str.getBytes();
                DatagramPacket packet = new DatagramPacket(data, data.length, inaddr, port);

                // receive waits at most 30000 ms, and a timeout comes back as the exception text.
                udpsocket.setSoTimeout(30000);
                udpsocket.send(packet);
                // A reply longer than 1024 bytes is cut to that length.
                byte[] result = new byte[1024];
                packet = new DatagramPacket(result, result.length);
                udpsocket.receive(packet);
                res = new String(result,0,packet.getLength());
                inaddr = null;
                packet = null;
            } catch (Exception e) {
                res = e.toString();
            }finally {
                try {
                    udpsocket.close();
                } catch (Exception e) {
                }
                udpsocket = null;
            }
        } else {
            res = errmsg;
        }

        return res;
    }
}
