/*
 * Runs one client connection per instance on its own thread and routes text messages to
 * application classes by reflection. run reads the first chunk: if it carries a Sec-WebSocket-Key
 * header the connection is upgraded and later frames are decoded by websocketMessage, otherwise
 * each raw read goes straight to OnMessage. OnMessage parses JSON commands, registering a uid on
 * login, closing on close, or loading the class socket_package.app and invoking its act method
 * through doSocket. Static maps shared by all connections link sockets and uids, so send2user can
 * push to another client, and cache loaded classes and method accessors. initConf must run before
 * run, since it sets the socket and the static configuration.
 */
package org.dalrodex.core;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.esotericsoftware.reflectasm.MethodAccess;
import org.dalrodex.plugin.socket.SocketEntity;

/**
 * Calls helpers that are not declared here and have no static import, such as C, sha2byte,
 * base64Encode, validCaseFirst and validChars, so they are inherited from Jkas or its supertypes;
 * subclasses may override OnConnection, OnMessage, OnError and OnClose.
 */
public class SocketService extends Jkas implements Runnable{
    /**
     * The connection this instance serves, set by initConf; the null checks in send and release
     * cover calls made before that.
     */
    private Socket socket = null;
    /**
     * Static, so the last initConf call sets it for every connection; doSocket uses it as the
     * package prefix of the application class.
     */
    private static String socket_package = null;
    /**
     * When true, OnMessage answers every message with the same success JSON and skips all command
     * handling.
     */
    private static boolean socket_override = false;

    /**
     * Set after the handshake is written; send then frames output with wsend, and login stores it
     * in SocketEntity so send2user frames for this client too.
     */
    boolean iswebsock = false;
    boolean ishttp = false;
    boolean hashandshake = false;

    /**
     * Socket output stream, assigned in run; it is also the lock object in send.
     */
    OutputStream out = null;
    InputStream in = null;
    BufferedInputStream bis = null;

    /**
     * Reusable read chunk of 4096 bytes; each read copies only the len bytes filled into a fresh
     * array before handing it on.
     */
    byte[] buf = new byte[4096];
    /**
     * Every known connection mapped to its logged-in uid, or an empty string before login;
     * delCloseUsers treats a socket missing here as closed.
     */
    private static ConcurrentHashMap<Socket, String> sockets = new ConcurrentHashMap<Socket, String>();
    /**
     * uid to connection record; a repeated login with the same uid replaces the earlier socket.
     */
    private static ConcurrentHashMap<String, SocketEntity> users = new ConcurrentHashMap<String, SocketEntity>();
    /**
     * Loaded application classes keyed by full class name, so Class.forName runs once per name.
     */
    private static ConcurrentHashMap<String, Class> cacheClass = new ConcurrentHashMap<String, Class>();
    /**
     * ReflectASM accessors keyed by the same full class name, so each class's accessor is built
     * once.
     */
    private static ConcurrentHashMap<String, MethodAccess> cacheMethod = new ConcurrentHashMap<String, MethodAccess>();
    /**
     * Used to decode incoming bytes and encode replies; initConf overwrites it from config.
     */
    private static String charset = "UTF-8";
    private static boolean logEnabled = false;
    private static boolean traceEnabled = false;

    /**
     * Must be called before run. Every field it sets except socket is static, so the newest
     * connection's config and override flag apply to all connections.
     */
    public final void initConf(Socket socket, Config conf, boolean override) {
        this.socket = socket;
        socket_package = Config.get("socket_package");
        charset = Config.get("charset");
        logEnabled = "1".equals(Config.get("socket_log"));
        traceEnabled = "1".equals(Config.get("socket_log_trace"));
        socket_override = override;
        // Registers the socket with an empty uid until a login command supplies one.
        sockets.put(socket, "");
    }

    /**
     * Hook called once the first read shows the connection type: after the WebSocket handshake, or
     * before the first raw message is dispatched.
     */
    public void OnConnection(Socket socket) {
    }

    /**
     * Handles one raw read or one decoded WebSocket payload and answers through send. Text not
     * wrapped in braces gets a plain success reply; a JSON object with none of login, close or app
     * gets no reply.
     */
    public void OnMessage(Socket socket, byte[] message) {
        //Override the same, special Socket protocol
        if(socket_override){
            send("{\"code\":200,\"msg\":\"success\"}");
            return;
        }

        String msg = "";
        try{
            // A decoding failure leaves msg empty, which falls through to the plain success reply.
            msg = new String(message, charset);
        }catch(Exception ige){}
        if(msg.startsWith("{") && msg.endsWith("}")){
            JsonObject json = null;
            try {
                // A parse error leaves json null and produces the invalid json reply.
                json = (JsonObject)(new JsonParser()).parse(msg);
            } catch (Exception je) {}
            if (json != null) {
                String utag = "";
                String cmd = "";
                String app = "";

                // Each field is read in its own try, so a missing key (Gson get returns null and
                // getAsString then throws) leaves only that field empty.
                try {
                    utag = json.get("uid").getAsString();
                } catch (Exception pje) {}
                try {
                    cmd = json.get("cmd").getAsString();
                } catch (Exception pje) {}
                try {
                    app = json.get("app").getAsString();
                } catch (Exception pje) {}

                // Login needs a non-empty uid; the socket is then linked both ways so send2user
                // and delUser can find it.
                if ("login".equals(cmd) && utag != null && !utag.equals("")) {
                    users.put(utag, new SocketEntity(socket, iswebsock));
                    sockets.put(socket, utag);
                    send("{\"code\":200,\"msg\":\"login\"}");
                } else if("close".equals(cmd)){
                    send("{\"code\":200,\"msg\":\"closed\"}");
                    // The reply is sent before release closes the streams.
                    release();
                } else if (app != null && !"".equals(app)) {
                    String act = "";
                    String data = "";

				    try {
                        act = json.get("act").getAsString();
                    } catch (Exception pje) {}
				    try {
                        // data is the JSON text of the value, so an object arrives serialized and
                        // a string value keeps its quotes: "data":"x" becomes "x" with the quotes.
                        data = json.get("data").toString();
                    } catch (Exception pje) {}

				    if (act == null || "".equals(act)) {
                        // An absent act runs the handler's index method.
                        act = "index";
                    }

                    String res = "";
                    // A null from validCaseFirst rejects the request; otherwise its result
                    // replaces app as the class-name suffix, and validChars must accept act before
                    // any class is loaded.
                    if ((app = validCaseFirst(app)) == null || !validChars(act)) {
                        res = "{\"code\":404,\"msg\":\"Bad Request\"}";
                    } else {
                        res = doSocket(app, act, data);
                    }

				    // An empty handler result still gets a code 200 reply, so this request is
				    // answered.
				    if(res == null || res.equals("")){
                        send("{\"code\":200,\"data\":\"\"}");
                    }else{
                        send(res);
                    }

				    res = null;
				    act = null;
				    data = null;
                }

				utag = null;
				cmd = null;
				app = null;
            } else {
                send("{\"code\":500,\"msg\":\"invalid json data\"}");
            }
        }else{
            send("{\"code\":200,\"msg\":\"success\"}");
        }
    }

    /**
     * Default error hook: prints the error text only when socket_log is 1; read, write and
     * handshake failures are routed here.
     */
    public void OnError(Socket socket, String error) {
        if (logEnabled) {
            System.out.println(error);
        }
    }

    public void OnClose(Socket socket) {
    }

    /**
     * Resolves socket_package.app to a class, creates a fresh handler per request, and calls its
     * public no-argument method named act through a cached MethodAccess. Failures come back as a
     * 404 JSON with the failure text as msg; a normal result is the toString of the method's
     * return value, and a null return yields an empty string.
     */
    private final String doSocket(String app, String act, String data) {
        String res = "";

        if (socket_package == null || socket_package.equals("")) {
            res = "{\"code\":404,\"msg\":\"Please set the package in the configuration file first.\"}";
        } else {
            // Example: socket_package org.demo and app Chat give org.demo.Chat.
            StringBuilder sb = new StringBuilder(socket_package).append(".").append(app);
            String classname = sb.toString();
            String info = "";
            boolean is_err = false;
            // The builder is emptied so the error messages below start from scratch.
            sb.delete(0, sb.length());

            String method = act;
            if ((method != null) && !method.equals("")) {
                Class<?> clazz = null;
                MethodAccess access = null;

                try {
                    clazz = cacheClass.get(classname);

				if(clazz == null){
					clazz = Class.forName(classname);

					cacheClass.put(classname, clazz);
				}

                    // A class that does not extend JkasSocket fails this cast and lands in the
                    // ClassCastException branch.
                    JkasSocket handler = (JkasSocket)clazz.newInstance();
                    if (handler.init()) {
					// setConfig hands the handler this socket, output stream and mode so it can
					// write to the client directly.
					handler.setConfig(socket, out, iswebsock);

					try {
						// Lifecycle method names are mapped to index so a client cannot call them
						// as actions.
						if (method == null || method.equals("start")
							|| method.equals("init") || method.equals("release")
							|| method.equals("destroy")) {
							method = "index";
						}

						access = cacheMethod.get(classname);

						if(access == null){
							access = MethodAccess.get(clazz);

							cacheMethod.put(classname, access);
						}

						// Input reaches the handler through setDatas because the method is invoked
						// with no arguments.
						handler.setDatas(data);
						// getIndex fails for a name the class lacks, which the next two catches
						// report as action not found.
						Object socketres = access.invoke(handler, access.getIndex(method), new Object[0]);
						if ((socketres != null)) {
							info = socketres.toString();
						}

					    socketres = null;
					} catch (ArrayIndexOutOfBoundsException ame) {
                            info = sb.append(method).append(" Action not found!").toString();
							is_err = true;
					} catch (IllegalArgumentException nme) {
                            info = sb.append(method).append(" Action not found!").toString();
							is_err = true;
					}catch (Exception me) {
                            info = me.toString();
							is_err = true;
					}
                    } else {
                    	info = sb.append("false return when init ").append(app).toString();
                    }

				// Runs after both the init-true and init-false paths.
				handler.release();
				access = null;
                } catch (ClassNotFoundException cne) {
                    info = sb.append(classname).append(" Application not found!").toString();
				is_err = true;
                } catch (ClassCastException cce) {
                    info = sb.append(classname).append(" need extends from JkasSocket").toString();
				is_err = true;
                } catch (Exception ce) {
                    info = ce.toString();
				is_err = true;
                }

                // Empty info leaves res empty, which OnMessage turns into the code 200 empty data
                // reply.
                if(info != null && !info.equals("")){
                    sb.delete(0, sb.length());
                    if (is_err == true) {
                        // Example: a missing org.demo.Chat gives code 404 with msg org.demo.Chat
                        // Application not found!
                        res = sb.append("{\"code\":404,\"msg\":\"").append(info).append("\"}").toString();
                    } else {
				     res = info;
                    }
                }
            }

		sb = null;
        }

        return res;
    }

    /**
     * Thread body for one connection: the first read picks WebSocket or raw mode, reading then
     * continues until end of stream or close, and the finally block calls release on every exit.
     */
    public final void run() {
        try {
            ishttp = false;
            if(ishttp){
                doHttp();
            }else{
                out = socket.getOutputStream();
                in = socket.getInputStream();

                bis = new BufferedInputStream(in);
                int len = 0;
                byte[] buffer = null;

                    // The first read may hold an HTTP upgrade request or an ordinary message; its
                    // bytes are copied out so buf can be reused.
                    len = bis.read(buf, 0, buf.length);
                    String msg = "";
                    if(len > 0){
                        buffer = new byte[len];
                        System.arraycopy(buf, 0, buffer, 0, len);

                        try{
                            msg = new String(buffer, charset);
                        }catch(Exception ige){}

                        int pos = msg.indexOf("Sec-WebSocket-Key:");
                        String swk = null;
                        String swp = null;
                        if (pos >= 0) {
                            swk = msg.substring(pos);
                            // Sec-WebSocket-Key: is 18 characters, so substring(18) starts at the
                            // value, cut at the line end and trimmed: Sec-WebSocket-Key: abc==
                            // gives abc==.
                            swk = swk.substring(18, swk.indexOf("\r\n")).trim();

                            // Sec-WebSocket-Protocol: is 23 characters and is handled the same
                            // way; swp stays null when the header is absent.
                            pos = msg.indexOf("Sec-WebSocket-Protocol:");
                            if(pos > 0){
                                swp = msg.substring(pos);
                                swp = swp.substring(23, swp.indexOf("\r\n")).trim();
                            }

                            websocketHandShake(swk, swp);
                            // iswebsock is set after the handshake, which is written straight to
                            // out, and before OnConnection, so replies sent from that hook are
                            // framed.
                            iswebsock = true;
                            OnConnection(socket);
                            hashandshake = true;
                        }else{
                            // In raw mode the first chunk is also a message, so it is dispatched
                            // right after OnConnection.
                            OnConnection(socket);
                            OnMessage(socket, buffer);
                        }
                    }

                    if(iswebsock){
                        websocketMessage(in);
                    }else{
                        // Each read becomes one message, so message boundaries follow read sizes
                        // rather than the sender's writes.
                        while ( socket != null && !socket.isClosed() && (len = bis.read(buf, 0, buf.length)) != -1) {
                            buffer = new byte[len];
                            System.arraycopy(buf, 0, buffer, 0, len);

                            OnMessage(socket, buffer);

					buffer = null;
                        }
                    }
            }

        } catch (Exception e) {
            OnError(socket, e.toString());
            if (traceEnabled) {
                e.printStackTrace();
            }
        } finally {
            release();
        }

	buf = null;
    }

    /**
     * Reads the request line and dispatches GET or POST: the first four characters trimmed give
     * the method, so GET /a HTTP/1.1 gives GET and requestPath /a. The socket is closed
     * afterwards.
     */
    private void doHttp(){
        try {
            DataInputStream reader = new DataInputStream(socket.getInputStream());
            String line = reader.readLine();
            System.out.println(line);
            String method = line.substring(0,4).trim();

            OutputStream httpout = socket.getOutputStream();
            requestPath = line.split(" ")[1];

            if("GET".equalsIgnoreCase(method)){
                try {
                    doGet(reader, httpout);
                } catch (Exception jke) {
                }
            }else if("POST".equalsIgnoreCase(method)) {
                try {
                    doPost(reader, httpout);
                } catch (Exception jke) {
                }
            }

            socket.close();
        } catch (Exception e) {
        }
    }

    private String requestPath="";
    private int contentLength=0;
    private String boundary = "";

    /**
     * Consumes header lines up to the blank line, then writes a fixed HTML page echoing
     * requestPath and closes the writer and reader.
     */
    private void doGet(DataInputStream reader, OutputStream out) throws Exception{
        String CRLF = "\r\n";  // 2 chars: CR, LF
        String line = reader.readLine();
        while (line != null) {
            System.out.println(line);
            line = reader.readLine();
            if (("").equals(line)) {
                break;
            }
        }
        // 发送一个response到客户端（浏览器）
        OutputStreamWriter pw = new OutputStreamWriter(out, "utf-8");
        pw.write("HTTP/1.0 200 OK" + CRLF);
        //服务器要告诉浏览器。服务器传送的响应报文主体是什么类型的，不然，浏览器就不知道把这个响应的数据如何解析。
        pw.write("Content-Type:text/html;charset=" + charset + CRLF);
        pw.write("Set-Cookie: JSESSIONID=sessRsewjuuo35sdfzfdfs; Expires=Tue, 25 Jan 2025 18:36:01 GMT; Path=/; Domain=localhost; HttpOnly" + CRLF);

        // The blank line ends the response headers; everything after it is body.
        pw.write(CRLF);
        pw.write("<h1 style='color: green'> This is Jkas Server</h1>");
        pw.write("Request path is: " + requestPath + "<br>");
        pw.close();
        reader.close();
    }

    /**
     * Like doGet, but also reads Content-Length and that many body bytes, which are printed before
     * the same page is sent.
     */
    private void doPost(DataInputStream reader, OutputStream out) throws Exception{
        String CRLF = "\r\n";  // 2 chars: CR, LF
        String line = reader.readLine();
        while (line != null) {
            System.out.println(line);
            line = reader.readLine();
            if (("").equals(line)) {
                break;
            } else if (line.indexOf("Content-Length") != -1) {
                // Adding 16 skips Content-Length: (14 letters plus colon and space), so
                // Content-Length: 42 gives 42.
                contentLength = Integer.parseInt(line.substring(line.indexOf("Content-Length") + 16));
            }
        }
        // 获得POST数据长度
        byte[] buf = new byte[0];
        int c = 0, size = 0;
        if (contentLength != 0) {
            buf = new byte[contentLength];
            // The loop stops early at end of stream, so size can be below contentLength and only
            // size bytes are printed.
            while (size < contentLength) {
                c = reader.read();
                if (c == -1)
                    break;
                else
                    buf[size ++] = (byte) c;
            }
            System.out.println(CRLF + new String(buf, 0, size));
        }

        // 发送一个response到客户端（浏览器）
        OutputStreamWriter pw = new OutputStreamWriter(out, "utf-8");
        pw.write("HTTP/1.0 200 OK" + CRLF);
        //服务器要告诉浏览器。服务器传送的响应报文主体是什么类型的，不然，浏览器就不知道把这个响应的数据如何解析。
        pw.write("Content-Type:text/html;charset=" + charset + CRLF);
        pw.write("Set-Cookie: JSESSIONID=sessRsewjuuo35sdfzfdfs; Expires=Tue, 15 Jan 2022 16:35:01 GMT; Path=/; Domain=localhost; HttpOnly" + CRLF);

        pw.write(CRLF);
        pw.write("<h1 style='color: green'> This is Jkas Server</h1>");
        pw.write("Request path is: " + requestPath + "<br>");
        pw.close();
        reader.close();
    }

    /**
     * Header parsing as in doPost; a multipart header also records the boundary and reads the
     * body.
     */
    private void doPosts(DataInputStream reader, OutputStream out) throws Exception{
        String line = reader.readLine();
        while (line != null) {
            System.out.println(line);
            line = reader.readLine();
            if (("").equals(line)) {
                break;
            } else if (line.indexOf("Content-Length") != -1) {
                contentLength = Integer.parseInt(line.substring(line
                        .indexOf("Content-Length") + 16));
            } else if (line.indexOf("multipart/form-data") != -1) {
                // Adding 9 skips boundary=, so boundary=abc gives abc.
                boundary = line.substring(line.indexOf("boundary") + 9);
                if (contentLength != 0) {
                    byte[] buffer = new byte[contentLength];
                    int num = 0, size = 0;
                    while (num < contentLength) {
                        size = reader.read(buffer, num, contentLength - num);
                        num = num + size;
                    }
                }
                break;
            }
        }
        // 获得POST数据长度
        byte[] buf = new byte[0];
        int c = 0, size = 0;     
        if (contentLength != 0) {
        buf = new byte[contentLength];
        while (size < contentLength) {
            c = reader.read();            
            buf[size ++] = (byte) c;
            }
        }
        // 发送一个response到客户端（浏览器）
        String response = "";

        response += "HTTP/1.1 200 OK/n";
        response += "Server: Sunpache 1.0/n";
        response += "Content-Type: text/html/n";
        response += "Last-Modified: Mon, 11 Dec 1984 18:18:18 GMT/n";
        response += "Accept-ranges: bytes";
        response += "/n";

        String body = "<html>" +
                "<head><title>Jkas server</title></head>" +
                "<body>" +
                "<p>It's work:</p>"+new String(buf, 0, size) +
                "</body>" +
                "</html>";
        
        System.out.println(body);
        out.write(response.getBytes());
        out.write(body.getBytes());
        out.flush();
        reader.close();
        out.close();
    }

    /**
     * Reads headers for Content-Length and boundary, then fills buf with contentLength body bytes
     * through repeated read calls.
     */
    private void doMultiPart(DataInputStream reader, OutputStream out) throws Exception{
        System.out.println("doMultiPart ......");
        String line = reader.readLine();
        while (line != null) {
            System.out.println(line);
            line = reader.readLine();
            if (("").equals(line)) {
                break;
            } else if (line.indexOf("Content-Length") != -1) {
                contentLength = Integer.parseInt(line.substring(line
                        .indexOf("Content-Length") + 16));
                System.out.println("contentLength: " + contentLength);
            } else if (line.indexOf("boundary") != -1) {
                boundary = line.substring(line.indexOf("boundary") + 9);
            }
        }
        // 获得POST数据长度
        byte[] buf = new byte[0];
        int c = 0, totalRead = 0;

        if (contentLength != 0) {
            buf = new byte[contentLength];

            while (totalRead < contentLength) {
                c = reader.read(buf, totalRead, contentLength - totalRead);
                totalRead = totalRead + c;
            }

            String data = new String(buf, 0, totalRead);

            int pos = data.indexOf(boundary);

            pos = data.indexOf("/n", pos) + 1; // ------4166999172491
            pos = data.indexOf("/n", pos) + 1; // Content-Disposition:form-data; name="file"; filename="abc.txt"
            pos = data.indexOf("/n", pos) + 1; // Content-Type: text/plain
            pos = data.indexOf("/n", pos) + 1; // 空行

            // 去掉前部
            int start = data.substring(0, pos).getBytes().length;
            pos = data.indexOf(boundary, pos) - 4;
            // 去掉后部
            int end = data.substring(0, pos).getBytes().length;

            // 解析上传文件名
            int fileNameBegin = data.indexOf("filename") + 10;
            int fileNameEnd = data.indexOf("/n", fileNameBegin);

            String fileName = data.substring(fileNameBegin, fileNameEnd);

            if (fileName.lastIndexOf("//") != -1) {
                fileName = fileName.substring(fileName.lastIndexOf("//") + 1);
            }
            fileName = fileName.substring(0, fileName.length() - 2);
            OutputStream fileOut = new FileOutputStream("c://" + fileName);
            fileOut.write(buf, start, end - start);
            fileOut.close();

            fileOut.close();
        }

        // 发送一个response到客户端（浏览器）
        String response = "";
        response += "HTTP/1.1 200 OK/n";
        response += "Server: Jkas 1.0/n";
        response += "Content-Type: text/html/n";
        response += "Last-Modified: Mon, 11 Dec 1984 18:18:18 GMT/n";
        response += "Accept-ranges: bytes";
        response += "/n";
        out.write(("<html>" +
                "<head><title>Jkas server</title></head>" +
                "<body><p>it's work!</p></body>" +
                "</html>").getBytes());
        out.flush();
        reader.close();
    }

    /**
     * Splits an already-read request into lines: the first gives method and path, later ones
     * become headers. It writes the fixed page, drains the rest of the header block from in, and
     * releases the connection.
     */
    private final void httpMessage(InputStream in, String msg, byte[] buffer){
        String method = "GET";
        String params = null;

        String[] datas = msg.split("\r\n");
        HashMap<String, String> headers = new HashMap<String, String>();

        int lineIndex = 0;
        String[] parts = null;
        for(String datum : datas){
            if(lineIndex > 0){
                // A line is kept as a header only when splitting on colons gives exactly two
                // parts, so Host: a:80, with three, is skipped.
                parts = datum.split(":");

                if(parts.length == 2){
                    headers.put(parts[0].trim(), parts[1].trim());
                }
            }else{
                parts = datum.split(" ");

                method = parts[0];
                params = parts[1];
            }

            lineIndex ++;
        }

        int len = 0;

        System.out.println(new String(buffer));

        try{
            OutputStreamWriter pw = new OutputStreamWriter(out, "utf-8");
            pw.write("HTTP/1.0 200 OK\r\n");
            //服务器要告诉浏览器。服务器传送的响应报文主体是什么类型的，不然，浏览器就不知道把这个响应的数据如何解析。
            pw.write("Content-Type:text/html;charset=" + charset + "\r\n");
            pw.write("\r\n");
            pw.write("<h1 style='color: green'> This is Jkas Server</h1>");
            pw.write("Request path is: " + params + "<br>");
        }catch(Exception je){}

        try{
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in, "utf-8"));
            String line = null;
            while((line = bufferedReader.readLine()) != null) {
                 System.out.println(line);

                 if(line.equals("")){
                    break;
                 }
            }
        }catch(Exception je){
        }

        release();
    }

    /**
     * Decodes client frames one at a time: opcode from the first byte, length from the second plus
     * any extended bytes, then the four-byte mask and masked payload, each payload going to
     * OnMessage. The FIN bit is not read, so each fragment arrives as its own message.
     */
    private final void websocketMessage(InputStream in){
        try{
            byte[] first = new byte[1];
            int read = in.read(first, 0, 1);

            while (read > 0) {
                // Read the first byte. The opcode is stored in the second half
                int b = first[0] & 0xFF;
                byte opCode = (byte) (b & 0x0F);
                // Opcode 8 is close; closing the output stream ends the connection and run's
                // finally releases the rest.
                if (opCode == 8/*ws.opCodeClose*/) {
                    socket.getOutputStream().close();
                    // The ws.opCodeClose flag is sent
                    return;
                }

                b = in.read();
                // Read the second byte, the first bit is always set
                int payloadLength = b & 0x7F;

                if (payloadLength == 126) {
                    // If it's 126, the length has 2 bytes
                    byte[] extended = new byte[2];
                    in.read(extended, 0, 2);

                    int shift = 0;
                    payloadLength = 0;

                    for (int i = extended.length-1; i >= 0; i--) {
                        // Big-endian, shifting from the last byte: 0x01 0x2C give 1*256 + 44 =
                        // 300.
                        payloadLength = payloadLength + ((extended[i] & 0xFF) << shift);
                        shift = shift + 8;
                    }
                } else if (payloadLength == 127) {
                    // If it's 127, the length has 8 bytes
                    byte[] extended = new byte[8];
                    in.read(extended, 0, 8);

                    int shift = 0;
                    long length = 0;

                    for (int i = extended.length-1; i >= 0; i--) {
                        length = length + ((long) (extended[i] & 0xFF) << shift);
                        shift = shift + 8;
                    }
                    // A length beyond an int cannot be held in one buffer: this throws and the
                    // connection is closed, as when the buffer below cannot be allocated.
                    payloadLength = Math.toIntExact(length);
                }

                // Read the key for demasking
                byte[] mask = new byte[4];
                // Each payload byte is XORed with mask[i % 4] for its 0-based position i;
                // readThisFragment starts at 1, hence the minus one.
                in.read(mask, 0, 4);

                int readThisFragment = 1;

                ByteBuffer byteBuf  = ByteBuffer.allocate(payloadLength);

                while (payloadLength > 0) {
                    b = in.read();
                    b = b ^ (mask[(readThisFragment - 1) % 4]& 0xFF);
                    byteBuf.put((byte)b);
                    readThisFragment++;
                    payloadLength--;
                }

                // allocate sized the buffer to the payload, so array() passes exactly the decoded
                // bytes.
                byteBuf.flip();

                OnMessage(socket, byteBuf.array());

            // OnMessage may have released the socket on a close command, so the next read is
            // skipped then.
            if (socket != null && !socket.isClosed()) {
                read = in.read(first, 0, 1);
            }else{
                return;
            }
        }
        }catch(Exception | OutOfMemoryError je){
            // An OutOfMemoryError from a huge declared length is caught too, so the connection is
            // closed instead of the thread dying.
            OnError(socket, je.toString());

            release();
        }
    }

    /**
     * Answers the upgrade request with 101 Switching Protocols. If C("socket_protocol") is
     * non-empty and differs from the client's protocol, the connection is released with no
     * response; otherwise the reply names that configured value, or echoes the client's protocol
     * when none is configured.
     */
    private final void websocketHandShake(String key, String protocol){
        String server_protocol = C("socket_protocol");

            if (server_protocol != null && !"".equals(server_protocol) && !server_protocol.equals(protocol)) {
                release();
                return;
            }

        StringBuilder res = new StringBuilder("HTTP/1.1 101 Switching Protocols\r\n")
                .append("Sec-WebSocket-Server: JKAS websocket\r\n").append("Sec-WebSocket-Version: 13\r\n")
            .append("Upgrade: websocket\r\n").append("Connection: Upgrade\r\n").append("Sec-WebSocket-Accept: ").append(generateShakeKey(key));
            if (server_protocol != null && !"".equals(server_protocol)) {
            res.append("\r\nSec-WebSocket-Protocol: ").append(server_protocol);
        } else {
            if (protocol != null && !"".equals(protocol)) {
            res.append("\r\nSec-WebSocket-Protocol: ").append(protocol);
            }
            }

        res.append("\r\n\r\n");

            if(socket != null && out != null){
            try{
            out.write(res.toString().getBytes(charset));
                out.flush();
            }catch(Exception je){
                    OnError(socket, je.toString());
        }
         }
    }

    private final String generateShakeKey(String seckey){
        // Appends the fixed GUID the WebSocket handshake defines, then passes the bytes through
        // sha2byte and base64Encode to form Sec-WebSocket-Accept.
        String acc = seckey + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
        return base64Encode(sha2byte(acc.getBytes()));
    }

    /**
     * Frames to this connection's stream and reports any returned error text to OnError.
     */
    private final void wsend(byte[] msg, boolean finalFragment) {
        String error = wsend(out, msg, finalFragment);
        if(error != null && !"".equals(error)){
            OnError(socket, error);
    }
    }

    /**
     * Writes one unmasked server frame and returns the error text, or an empty string on success;
     * static so send2user can frame onto another client's stream.
     */
    private final static String wsend(OutputStream out, byte[] msg, boolean finalFragment) {
        String res = "";

        try{
            ByteBuffer byteBuf = ByteBuffer.allocate(msg.length);
            byteBuf.put(msg);
            int first = 0;

            // A final frame gets first byte 0x81, the FIN bit plus opcode 1 (text); otherwise the
            // byte is 0, a continuation frame.
            if (finalFragment) {
                first += 0x80;
                first++;
            }

            out.write(first);

            // Under 126 bytes the length fits one byte; up to 65535 it is 126 then two bytes;
            // larger is 127 then eight bytes whose top four are zero. Example: 300 gives 126,
            // 0x01, 0x2C, since write(int) keeps only the low 8 bits.
            if (byteBuf.limit() < 126) {
                out.write(byteBuf.limit());
            } else if (byteBuf.limit() < 65536) {
                out.write(126);
                out.write(byteBuf.limit() >>> 8);
                out.write(byteBuf.limit() & 0xFF);
            } else {
                out.write(127);
                out.write(0);
                out.write(0);
                out.write(0);
                out.write(0);
                out.write(byteBuf.limit() >>> 24);
                out.write(byteBuf.limit() >>> 16);
                out.write(byteBuf.limit() >>> 8);
                out.write(byteBuf.limit() & 0xFF);
            }

            out.write(byteBuf.array(), 0, byteBuf.limit());
            out.flush();
        }catch(Exception je){
            res = je.toString();
        }

        return res;
    }

    /**
     * Encodes with charset and sends; encoding failures are dropped without a reply.
     */
    protected final void send(String msg){
        try{
            send(msg.getBytes(charset));
        }catch(Exception je){
        }
    }

    protected final void send(byte[] content){
        // Frames the bytes in WebSocket mode, else writes them raw; nothing is sent before run has
        // opened out.
        if (socket != null && out != null) {
            // send2user writes to the same stream from other threads
            synchronized (out) {
                if(iswebsock){
                    wsend(content, true);
                }else{
                    try{
                        out.write(content);
                        out.flush();
                    }catch(Exception je){
                        OnError(socket, je.toString());
                    }
                }
            }
            }
    }

    /**
     * Unregisters the socket and its uid, closes the input streams, calls OnClose, then closes the
     * socket and output. Nothing records that it has run; the close command and run's finally can
     * both reach it for one connection.
     */
    private final void release(){
            removeSocket(socket);

        // Each close has its own try so one failure does not skip the later ones.
        try{
        if(bis != null){
            bis.close();
        }
        }catch(Exception je){}
        try{
        if(in != null){
            in.close();
        }
        }catch(Exception je){}

        try{
            if (socket != null) {
                OnClose(socket);
                socket.close();
            }
 	    }catch(Exception je){
	    }

   	    try{
            if (out != null) {
                out.close();
            }
	    }catch(Exception je){
	    }
    }

    /**
     * Registers a socket with an empty uid, as initConf does.
     */
    public static final void addSocket(Socket socket) {
        sockets.put(socket, "");
    }

    /**
     * Closes every registered socket, then sets the map to null, which is why removeSocket checks
     * sockets for null.
     */
    public static final void closeSockets() {
        Socket sock = null;
        try{
            for (Map.Entry<Socket, String> item : sockets.entrySet()) {
                sock = item.getKey();

                if(sock != null && !sock.isClosed()){
                    try{
                        sock.close();
                    }catch(Exception je){}
                }
            }
        }catch(Exception je){}

        sockets = null;
    }

    public static void removeSocket(Socket socket) {
        if(socket != null && sockets != null){
            // delUser matches by the socket stored in users, so it runs independently of this map.
            delUser(socket);
                try{
                sockets.remove(socket);
                }catch(Exception je){
            }
        }
    }

    /**
     * Pushes to the connection logged in under uid to; an unknown uid sends nothing.
     */
    public static void send2user(String to, String str){
        try{
            send2user(to, str.getBytes(charset));
        }catch(Exception je){}
    }

    public static void send2user(String to, byte[] content){
        SocketEntity entity = users.get(to);
        if(entity != null){
            Socket target = entity.socket;
            if(target != null){
                try{
                OutputStream os = target.getOutputStream();

                    synchronized (os) {
                    // Frames by the target's own mode recorded at login, not by the caller's.
                    if(entity.iswebsock){
                    wsend(os, content, true);
                }else{
                    os.write(content);
                }
                    }
                    os = null;
            }catch(Exception je){
                    System.out.println(je.toString());
                }
            }
        }
    }

    /**
     * Removes one uid; a null uid is ignored.
     */
    private static void delUser(String utag) {
        if(utag != null){
            try{
        users.remove(utag);
        }catch(Exception je){}
        }
    }

    /**
     * Scans users for the first entry holding this socket and removes only that one, so a socket
     * logged in under two uids keeps the other.
     */
    private static void delUser(Socket socket) {
        try{
            Iterator iterator = users.entrySet().iterator();
            Map.Entry<String, SocketEntity> item;
            while (iterator.hasNext()) {
                item = (Map.Entry<String, SocketEntity>) iterator.next();
                SocketEntity entity = item.getValue();

                if(entity.socket == socket){
                    users.remove(item.getKey());
                    return;
                }
            }
        }catch(Exception je){}
    }

    /**
     * Drops every user whose socket is no longer a key in sockets; removing during iteration is
     * allowed by ConcurrentHashMap's weakly consistent iterators.
     */
    public static void delCloseUsers() {
        try{
            for (Map.Entry<String, SocketEntity> item : users.entrySet()) {
                SocketEntity entity = item.getValue();

                if(sockets.get(entity.socket) == null){
                    users.remove(item.getKey());
                }
            }
        }catch(Exception je){}
    }
}
