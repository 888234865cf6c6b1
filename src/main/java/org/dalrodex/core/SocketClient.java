/*
 * Answers each socket message either with a fixed acknowledgement or by routing a JSON request to
 * a JkasSocketClient subclass chosen by name, and writes the reply on the channel. The channel,
 * package, override flag, charset and both reflection caches are static, so all instances share
 * them and the last initConf or constructor call wins. OnMessage parses and checks app and act,
 * doSocket loads the class and calls the method through cached ReflectASM accessors, and sendc
 * writes the text.
 */
package org.dalrodex.core;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.HashMap;

import com.esotericsoftware.reflectasm.MethodAccess;

@SuppressWarnings("unchecked")
public class SocketClient extends Jkas{
    private static SocketChannel channel = null;
    private static String socket_package = null;
    private static boolean socket_override = false;
    private static String charset = "UTF-8";
    /**
     * Keyed by fully qualified class name, filled on first use and never cleared, so each class is
     * loaded and its MethodAccess built once.
     */
    private static HashMap<String, Class> cacheClass = new HashMap<String, Class>();
    private static HashMap<String, MethodAccess> cacheMethod = new HashMap<String, MethodAccess>();

    public SocketClient(){
        socket_package = C("socket_client_package");
        charset = C("charset");
    }

    public final void initConf(SocketChannel channel,boolean socket_client_override){
        SocketClient.channel = channel;
        socket_override = socket_client_override;
    }

    public void OnConnection(SocketChannel channel) {
    }

    public void OnMessage(SocketChannel channel,byte[] message) {
        // With the override flag set, the content is ignored and every message gets the same
        // success reply.
        if(socket_override){
            sendc("{\"code\":200,\"msg\":\"success\"}");
        }else{
            String msg = "";
            try{
                msg = new String(message,charset);
            }catch(Exception ex){}
            // Only text framed by { and } is treated as a request. Anything else, including text
            // that failed to decode and stayed empty, is just acknowledged.
            if(msg.startsWith("{") && msg.endsWith("}")){
                JsonObject json = null;
                try{
                    // A parse error, or JSON that is not an object, leaves json null and yields
                    // the 500 reply.
                    json = (JsonObject) new JsonParser().parse(msg);
                }catch(Exception ex){}
                if(json==null){
                    sendc("{\"code\":500,\"msg\":\"invalid json data\"}");
                }else{
                    String cmd = "";
                    String app = "";
                    try{
                        cmd = json.get("cmd").getAsString();
                    }catch(Exception ex){}
                    try{
                        app = json.get("app").getAsString();
                    }catch(Exception ex){}
                    // A missing or empty app sends no reply at all.
                    if(app!=null && !"".equals(app)){
                        String act = "";
                        String data = "";
                        try{
                            act = json.get("act").getAsString();
                        }catch(Exception ex){}
                        try{
                            // data is the member's JSON text: {"data":{"id":1}} gives {"id":1},
                            // and {"data":"x"} gives "x" with its quotes.
                            data = json.get("data").toString();
                        }catch(Exception ex){}
                        if(act==null || "".equals(act)) act = "index";
                        String res = "";
                        // app is replaced by validCaseFirst's result. A null result, or an act
                        // rejected by validChars, gives the 404 reply without loading any class.
                        if((app=validCaseFirst(app))!=null && validChars(act)){
                            res = doSocket(app,act,data);
                        }else{
                            res = "{\"code\":404,\"msg\":\"Bad Request\"}";
                        }
                        // An empty result still gets a reply, so once an app is given the sender
                        // always hears back.
                        if(res!=null && !res.equals("")){
                            sendc(res);
                        }else{
                            sendc("{\"code\":200,\"data\":\"\"}");
                        }
                        res = null;
                        act = null;
                        data = null;
                    }
                    cmd = null;
                    app = null;
                }
            }else{
                sendc("{\"code\":200,\"msg\":\"success\"}");
            }
        }
    }

    public void OnClose(SocketChannel channel) {
    }

    public void OnError(SocketChannel channel,String error) {
    }

    public static void sendc(String content){
        try{
            sendc(content.getBytes(charset));
        }catch (Exception ex){}
    }

    public static void sendc(byte[] content){
        // Writes to the shared channel set by initConf, whichever channel the event named. With a
        // null channel or a failed write the reply is dropped silently.
        if (channel!=null){
            try{
                channel.write(ByteBuffer.wrap(content));
            }catch (Exception ex){}
        }
    }

    private void release(){
    }

    /**
     * Returns the method's own result on success, a {"code":404,...} string when loading or
     * calling failed, or "" for a null or empty result. For app User and act list under package p,
     * it calls list() on a new p.User.
     */
    private final String doSocket(String app, String act,String data) {
        StringBuilder sb = null;
        String classname = null;
        String info = "";
        String res = "";
        boolean is_err = false;
        JkasSocketClient instance = null;
        if(socket_package!=null && !socket_package.equals("")){
            sb = new StringBuilder(socket_package).append(".").append(app);
            classname = sb.toString();
            sb.delete(0, sb.length());
            String method = act;
            if (method != null && !method.equals("")) {
                Class clz = null;
                MethodAccess methodAccess = null;
                try {
                    clz = cacheClass.get(classname);
                    if (clz == null) {
                        clz = Class.forName(classname);
                        cacheClass.put(classname, clz);
                    }
                    // A new instance is made for every message; only the Class and the
                    // MethodAccess are reused.
                    instance = (JkasSocketClient) clz.newInstance();
                    if (instance.init() == true) {
                        instance.setConfig(channel);
                        try {
                            // 检查当前类方法是否为隐藏内置方法
                            if (method == null
                                    || method.equals("start")
                                    || method.equals("init")
                                    || method.equals("release")
                                    || method.equals("destroy")) {
                                // Lifecycle method names are redirected to index, so a message
                                // cannot call them directly.
                                method = "index";
                            } //内置方法跳转到index
                            // 检查当前类方法是否存在
                            methodAccess = cacheMethod.get(classname);
                            if (methodAccess == null) {
                                methodAccess = MethodAccess.get(clz);
                                cacheMethod.put(classname, methodAccess);
                            }
                            instance.setDatas(data);
                            // getIndex throws IllegalArgumentException for an unknown name,
                            // reported below as Action not found. The method gets no arguments, so
                            // the data reaches it only through setDatas.
                            Object socketres = methodAccess.invoke(instance, methodAccess.getIndex(method), new Object[]{});
                            if (socketres == null) {
                                info = "";
                            } else if (socketres != null) {
                                info = socketres.toString();
                            }
                            socketres = null;
                        } catch (ArrayIndexOutOfBoundsException ame) {
                            info = sb.append(method).append(" Action not found!").toString();
                            is_err = true;
                        } catch (IllegalArgumentException nme) {
                            info = sb.append(method).append(" Action not found!").toString();
                            is_err = true;
                        } catch (Exception me) {
                            info = me.toString();
                            is_err = true;
                        }
                    } else {
                        // is_err stays false here, so this text is returned as the raw reply and
                        // not wrapped in JSON.
                        info = sb.append("false return when init ").append(app).toString();
                    }
                    // release runs after both the success path and the init-false path, but not
                    // when creating the instance threw.
                    instance.release();
                    methodAccess = null;
                } catch (ClassNotFoundException cne) {
                    info = sb.append(classname).append(" Application not found!").toString();
                    is_err = true;
                } catch (ClassCastException cce) {
                    info = sb.append(classname).append(" need extends from JkasSocketClient").toString();
                    is_err = true;
                } catch (Exception ce) {
                    info = ce.toString();
                    is_err = true;
                }

                if (info != null && !info.equals("")) {
                    sb.delete(0, sb.length());
                    if (is_err) {
                        // The error text goes into msg as it is, e.g. {"code":404,"msg":"p.User
                        // Application not found!"}.
                        res = sb.append("{\"code\":404,\"msg\":\"").append(info).append("\"}").toString();
                    } else {
                        res = info;
                    }
                }
            }
            sb = null;
        } else {
            res = "{\"code\":404,\"msg\":\"Please set the package in the configuration file first.\"}";
        }
        return res;
    }
}
