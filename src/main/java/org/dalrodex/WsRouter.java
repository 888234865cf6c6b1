/*
 * Runs a WebSocket server that answers JSON text messages and dispatches them to handler classes
 * by name. onMessage parses each frame and handles cmd login and close itself. Otherwise it turns
 * the app field into a class name under the configured package and the act field into a method
 * name, and doWebsocket loads, caches and invokes that method through reflectasm. Logged-in
 * connections are kept in a shared static map keyed by uid so send can push to a user, and onClose
 * removes the entry. setPackage and setContext should be called before messages arrive, since
 * dispatch reads both.
 */
package org.dalrodex;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.InetSocketAddress;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContext;

import com.esotericsoftware.reflectasm.MethodAccess;
import org.dalrodex.core.Websocket;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class WsRouter extends WebSocketServer{
    
    /**
     * Maps each uid to its connection; a later login with the same uid replaces the earlier
     * connection, and one connection logged in under several uids holds several entries.
     */
    private static ConcurrentHashMap<String,WebSocket> users = new ConcurrentHashMap<String,WebSocket>();
    /**
     * Package prefix put before app names; while it is null or empty every dispatch answers with
     * the 404 configuration message.
     */
    private static String ws_package = null;
    /**
     * Class and MethodAccess caches keyed by fully qualified class name and shared by every router
     * instance, so each handler class is loaded and indexed once.
     */
    private static ConcurrentHashMap<String,Class> cacheClass = new ConcurrentHashMap<String,Class>();
    private static ConcurrentHashMap<String,MethodAccess> cacheMethod = new ConcurrentHashMap<String,MethodAccess>();
    /**
     * Handed to every handler through setConfig together with the calling connection.
     */
    private static ServletContext sctx = null;
    
    public WsRouter(int port){
        super(new InetSocketAddress(port));
    }
    public WsRouter( InetSocketAddress address ) {
        super( address );
    }
    public void setPackage(String wspackage){
        // The field is static, so this value is shared by all router instances.
        this.ws_package=wspackage;
    }
    public void setContext(ServletContext sctx){
        this.sctx=sctx;
    }
    @Override
    public void onOpen( WebSocket conn, ClientHandshake handshake ) {
        // No uid is registered here; a connection only becomes reachable through send after a
        // login command.
        conn.send("{\"code\":200,\"msg\":\"connected\"}");
    }
    @Override
    public void onClose( WebSocket conn, int code, String reason, boolean remote ) {
        // Drops this connection's uid entry so send no longer reaches a closed socket.
        this.delUser(conn);
    }
    @Override
    public void onMessage(WebSocket conn, String message) {
        // Only text wrapped in braces is parsed; any other text gets a generic success reply.
        if(message.startsWith("{") && message.endsWith("}")){
            JsonObject json = null;
            try{
                // A parse failure leaves json null, which leads to the 500 reply below.
                json = (JsonObject)new JsonParser().parse(message);
            }catch(Exception e){}
            if(json != null){
                String utag = "";
                String cmd = "";
                String app = "";
                // Each field is read in its own try, so a missing or non-string member leaves that
                // value empty instead of aborting the message.
                try{
                    utag=json.get("uid").getAsString();
                }catch(Exception e){}
                try{
                    cmd=json.get("cmd").getAsString();
                }catch(Exception e){}
                try{
                    app=json.get("app").getAsString();
                }catch(Exception e){}
                // Login is checked before app dispatch, so a message carrying both cmd login and
                // an app only registers the uid.
                if("login".equals(cmd) && utag!=null && !utag.equals("")){
                    users.put(utag, conn);
                    conn.send("{\"code\":200,\"msg\":\"login\"}");
                }else if("close".equals(cmd)){
                    conn.send("{\"code\":200,\"msg\":\"closed\"}");
                    conn.close();
                }else if(app!=null && !"".equals(app)){
                    String act = "";
                    String data = "";
                    try{
                        act=json.get("act").getAsString();
                    }catch(Exception e){}
                    try{
                        // data keeps the JSON text of that member, so an object arrives as JSON
                        // and a string arrives with its quotes.
                        data=json.get("data").toString();
                    }catch(Exception e){}
                    if(act==null || "".equals(act)){
                        act="index";
                    }
                    String res = "";
                    // validCaseFirst both checks the app name and uppercases its first letter; a
                    // name holding anything other than ASCII letters, digits, underscore or hyphen
                    // gets the 404 reply.
                    if((app=validCaseFirst(app))!=null && valid(act)){
                        res=doWebsocket(app,act,data,conn);
                    }else{
                        res="{\"code\":404,\"msg\":\"Bad Request\"}";
                    }
                    // An empty handler result sends nothing back to the client.
                    if(res!=null && !res.equals("")){
                        conn.send(res);
                    }
                    res=null;
                    act=null;
                    data=null;
                }
                utag=null;
                cmd=null;
                app=null;
            }else{
                conn.send("{\"code\":500,\"msg\":\"invalid json data\"}");
            }
        }else{
            conn.send("{\"code\":200,\"msg\":\"success\"}");
        }
    }
    @Override
    public void onError( WebSocket conn, Exception ex ) {
        System.out.println("websocket errors:"+ex.toString());
    }
    /**
     * Pushes to the connection last registered for utag; an unknown utag is ignored.
     */
    public void send(String utag,String str){
        WebSocket  conn = users.get(utag);
        if(conn != null){
            conn.send(str);
        }
    }
    public void send(String utag,byte[] content){
        WebSocket  conn = users.get(utag);
        if(conn != null){
            conn.send(content);
        }
    }
    /**
     * Removes the first entry whose value is this same connection object, compared by identity,
     * and then stops scanning.
     */
    private void delUser(WebSocket conn){
        try{
            Iterator iterator = users.entrySet().iterator();
            Map.Entry<String, WebSocket> item;
            while (iterator.hasNext()) {
                item = (Map.Entry) iterator.next();
                if(item.getValue()==conn){
                    users.remove(item.getKey());
                    break;
                }
            }
        }catch(Exception e){}
    }
    /**
     * Creates a fresh handler instance for every message and returns either the action's result
     * text or a JSON 404 body describing the failure.
     */
    private String doWebsocket(String app,String act,String data,WebSocket conn){
        String res="";
        if(this.ws_package==null || this.ws_package.equals("")){
            res="{\"code\":404,\"msg\":\"Please set the package in the configuration file first.\"}";
        }else{
            StringBuilder sb = new StringBuilder(this.ws_package);
            sb.append(".").append(app);
            String classname = sb.toString();
            String method = null;
            String info = "";
            boolean is_err = false;
            // sb is cleared here and reused below to build error text.
            sb.delete(0, sb.length());
            if((method=act)!=null && !method.equals("")){
                Class<?> clz = null;
                MethodAccess access = null;
                try{
                    clz = cacheClass.get(classname);
                    if(clz==null){
                        clz = Class.forName(classname);
                        cacheClass.put(classname,clz);
                    }
                    // A class that does not extend Websocket fails this cast and ends in the
                    // ClassCastException branch.
                    Websocket handler = (Websocket)clz.newInstance();
                    // When init returns false the action is skipped and the message is returned as
                    // a plain result rather than a 404 body, since is_err stays false.
                    if(handler.init()){
                        handler.setConfig(this.sctx,conn);
                        try{
                            // lifecycle methods are not callable as actions
                            if(method==null||method.equals("start")||method.equals("init")||method.equals("release")||method.equals("destroy")){
                                method="index";
                            }
                            access = cacheMethod.get(classname);
                            if(access==null){
                                // MethodAccess indexes the class's methods once; getIndex then
                                // resolves the action by name on each call.
                                access = MethodAccess.get(clz);
                                cacheMethod.put(classname,access);
                            }
                            // Data must be set before the invoke so the action can read it.
                            handler.setDatas(data);
                            // The action is called with no arguments, and its return value's
                            // toString becomes the reply.
                            Object socketres = access.invoke(handler, access.getIndex(method));
                            if(socketres != null){
                                info=socketres.toString();
                            }
                            socketres=null;
                        }catch(ArrayIndexOutOfBoundsException ame){
                            info=sb.append(method).append(" Action not found!").toString();
                            is_err=true;
                        }catch(IllegalArgumentException nme){
                            info=sb.append(method).append(" Action not found!").toString();
                            is_err=true;
                        }catch(Exception me){
                            info=me.toString();
                            is_err=true;
                        }
                    }else{
                        info=sb.append("false return when init ").append(app).toString();
                    }
                    // release runs whether init succeeded or not, but is never reached when
                    // loading or instantiating the class throws.
                    handler.release();
                    access=null;
                }catch(ClassNotFoundException cne){
                    info=sb.append(classname).append(" Application not found!").toString();
                    is_err=true;
                }catch(ClassCastException cce){
                    info=sb.append(classname).append(" need extends from Websocket").toString();
                    is_err=true;
                }catch(Exception ce){
                    info=ce.toString();
                    is_err=true;
                }
                // Error text is placed inside the JSON msg string as is, while a successful result
                // is returned unchanged.
                if(info!=null && !info.equals("")){
                    sb.delete(0, sb.length());
                    if(is_err){
                        res=sb.append("{\"code\":404,\"msg\":\"").append(info).append("\"}").toString();
                    }else{
                        res=info;
                    }
                }
            }
            sb=null;
        }
        return res;
    }
    /**
     * Accepts only ASCII letters, digits, underscore and hyphen; an empty string passes.
     */
    private boolean valid(String str){
        boolean res=true;
        int len = str.length();
        char c = 0;
        for(int i = 0;i<len;i++){
            c=str.charAt(i);
            if(c!='_' && c!='-' && !(c>='0' && c <= '9') && !(c>='a' && c<='z') && !(c>='A' && c<='Z')){
                res=false;
                break;
            }
        }
        return res;
    }
    /**
     * Applies the same character check as valid but returns null on failure; otherwise a lowercase
     * first letter is raised by 0x20, so chat becomes Chat and Chat stays Chat.
     */
    private String validCaseFirst(String str){
        String res="";
        int len = str.length();
        char[] chars = new char[len];
        char c = 0;
        for(int i = 0;i<len;i++){
            c=str.charAt(i);
            if(c!='_' && c!='-' && !(c>='0' && c <= '9') && !(c>='a' && c<='z') && !(c>='A' && c<='Z')){
                res=null;
                break;
            }else if(i==0 && c>='a' && c<='z'){
                c-=0x20;
            }
            chars[i]=c;
        }
        if(res!=null){
            res=String.valueOf(chars);
        }
        chars=null;
        return res;
    }
    @Override
    public final Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }
}
