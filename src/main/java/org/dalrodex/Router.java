/*
 * Front-controller servlet for *.do, *.action, *.jl and /jkas.js. init reads configuration into
 * static fields: application package, charset, URL ending, modules, aliases, listener and Auth.
 * service sends each supported HTTP method to a doX handler, which calls forward with the method
 * name in lower case. forward parses the path into module, class, method and parameters, loads and
 * caches the class under app_package, and runs a fresh Base instance through setServletConfig,
 * start, init, the action, release and destroy. It writes the action's return value; errors become
 * 404 and unroutable paths 400, while /jkas.js gets a generated script.
 */
package org.dalrodex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.annotation.WebInitParam;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.esotericsoftware.reflectasm.MethodAccess;
import org.dalrodex.core.Alias;
import org.dalrodex.core.Auth;
import org.dalrodex.core.AuthInterface;
import org.dalrodex.core.Base;
import org.dalrodex.core.Config;
import org.dalrodex.core.Listener;
import org.dalrodex.core.MemcacheConfig;
import org.dalrodex.core.RedisConfig;

@WebServlet(name = "routerServlet",urlPatterns = {"*.do","*.action","*.jl","/jkas.js"},
    initParams = {
       @WebInitParam(name = "author", value = "sample")
},loadOnStartup=1)
public final class Router extends HttpServlet {
	
	private static String app_package = "org.dalrodex.app"; //application root
	private static Config conf = null;//环境相关配置
	private static String charset = "UTF-8";//charset
	private static String content_type = "text/html;charset=utf-8";//content_type
	
	// Both caches are keyed by full class name and filled lazily in forward; writes are
	// synchronized on the servlet, reads are not.
	private static HashMap<String,Class> cacheClass = new HashMap<String,Class>();//缓存class
    private static HashMap<String, MethodAccess> cacheMethod = new HashMap<String, MethodAccess>();//缓存方法
    private static boolean module_enable = false;//默认没有分模块
    private static boolean module_full = false;//是否全部加载
    private static String default_module = "default";//默认分模块
    // Names listed in module_list, each mapped to 1, which modExists tests.
    private static HashMap<String,Integer> modules = new HashMap<String,Integer>();//分模块
    // Suffix a routed URL must end with, besides ".jl"; empty means URLs without an extension.
    private static String endwith = "";//url支持的结尾内容
    // Indexes of the class and method segments in the split path; init shifts both by one when
    // modules are on, so in /shop/Cart/add.do segment 0 is the module.
    private static int clsindex = 0;
    private static int methodindex = 1;
    // Built once in init and written verbatim for /jkas.js.
    private static String jsstr = "";//输出jkas.js
    private static ServletConfig scfg = null;
    
    //缓存
    private static final String HEADER_IFMODSINCE = "If-Modified-Since";
    private static final String HEADER_LASTMOD = "Last-Modified";
    
    private static boolean isurlalias = false;//是否启用url别名
    
    private static String listenerClass = null;//监听器
    private static Listener listener = null;//监听器实例
    private static boolean listener_enable = false;
	
	public void init(ServletConfig config) {
		
		scfg = config;
		// Runs before Config is read; any failure inside it is swallowed.
		initClass();
		
		conf = Config.getInstance();
		RedisConfig.initConfig(Config.get("ROOT_PATH"));//初始化redis配置文件
		MemcacheConfig.initConfig(Config.get("ROOT_PATH"));//初始化memcache配置文件
		
		//监听器
		listener_enable = "1".equals(Config.get("listener_enable"));
		listenerClass = Config.get("listener_class");
		
		// A class that fails to load or cast leaves listener null, so JkasInit and JkasDestroy are
		// skipped.
		if(listener_enable){
			try{
				Class<?> clz = Class.forName(listenerClass);
				listener = (Listener)clz.newInstance();
			}catch(Exception e){}
		}
		
		if(listener != null){
			listener.JkasInit(conf);
		}
		
		//初始化登录验证参数
		Auth.init(conf);
		
		String package_init = Config.get("app_package");//可以在配置文件配置
		if(package_init != null && !"".equals(package_init)){
			app_package = package_init;
		}
		
		endwith = Config.get("url_endwith");
		if(endwith == null || "".equals(endwith)) endwith = "";
		
		charset = Config.get("charset");
		
		// jkas.url turns params into path segments. For example, jkas.url('/a','x=&y=2') gives
		// '/a/x/ /y/2' plus endwith, and forward turns the " " placeholder back into an empty
		// value.
		jsstr = new StringBuilder()
		.append("var jkas={};jkas.url=function(url,params){var res=url;if(typeof(params)!='undefined'){res+='/'+params.replace(/=/g,'/').replace(/&/g,'/').replace(/\\/\\//g,'/ /');} res+='")
		.append(endwith)
		.append("';return res;};jkas.price=function(p,s){if(s==null || typeof s=='undefined'){s='")
		.append(Config.get("currency_symbol"))
		.append("';} return s+p.toFixed(2);}")
		.toString();
		
		content_type = new StringBuilder("text/html;charset=").append(charset).toString();
		
		module_enable = "1".equals(Config.get("module_enable"));
		
		if(module_enable){
			// The first path segment becomes the module, pushing class and method one place right.
			clsindex++;
			methodindex++;
			default_module = Config.get("default_module");
			String module_list = Config.get("module_list");
			// An empty list or "*" admits every module name.
			if(module_list == null || module_list.equals("") || module_list.equals("*")){
				module_full = true;
			}else{
				String[] module_arr = module_list.split(",");
				for(String v:module_arr){
					modules.put(v, 1);
				}
				module_arr = null;
			}
			if(default_module == null || "".equals(default_module))
				default_module = "default";
		}
		
		if("1".equals(Config.get("url_alias"))){
			isurlalias = true;
			Alias.init(new StringBuilder(Config.get("ROOT_PATH")).append("data/alias").toString(), charset);
		}
	}
	
	@Override
    protected void service(HttpServletRequest req, HttpServletResponse resp)
                                      throws ServletException, IOException{
        String method = req.getMethod();
        // The first letter of the method name, or the second when the first is 'P' (80). GET=71
        // 'G', DELETE=68 'D', PATCH=65 'A', POST=79 'O', PUT=85 'U'. Only 'G' and 'D' count as a
        // first letter, so OPTIONS, UNLOCK or ACL gets 501 like anything else.
        switch (getMethodIndex(method)) {
        case 71:
            doGet(req, resp);
            break;
        case 68:
            doDelete(req, resp);
            break;
        case 65:
            doPatch(req, resp);
            break;
        case 79:
            doPost(req, resp);
            break;
        case 85:
            doPut(req, resp);
            break;
        default:
            resp.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED,"Request not support");
            break;
        }
   }
	
	private void setLastModified(HttpServletResponse resp, long lastModified) {  
        if (resp.containsHeader(HEADER_LASTMOD))  
            return;  
        if (lastModified >= 0)  
            resp.setDateHeader(HEADER_LASTMOD, lastModified);  
    }  
  
    // getLastModified here returns -1, so the first branch always runs and 304 is never sent.
    protected void doGet(HttpServletRequest request,  
            HttpServletResponse response) throws ServletException, IOException {  
    	long lastModified = getLastModified(request);  
        if (lastModified == -1) {  
            // servlet doesn't support if-modified-since, no reason  
            // to go through further expensive logic  
            forward(request, response, "get");
        } else {  
            long ifModifiedSince = request.getDateHeader(HEADER_IFMODSINCE);  
            if (ifModifiedSince < (lastModified / 1000 * 1000)) {  
                // If the servlet mod time is later, forward the request  
                // Round down to the nearest second for a proper compare  
                // A ifModifiedSince of -1 will always be less  
                setLastModified(response, lastModified);  
                forward(request, response, "get");
            } else {  
                response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);  
            }  
        }  
    }
    
    protected void doPost(HttpServletRequest request,  
            HttpServletResponse response) throws ServletException, IOException {
    	forward(request,response,"post");
    }
    
    // HEAD, OPTIONS and TRACE are not in service's switch, so these empty handlers are never
    // called from it.
    protected void doHead(HttpServletRequest request,  
            HttpServletResponse response) throws ServletException, IOException {
    	
    }
    
    protected void doPut(HttpServletRequest request,  
            HttpServletResponse response) throws ServletException, IOException {
    	forward(request,response,"put");
    }
    
    protected void doPatch(HttpServletRequest request,  
            HttpServletResponse response) throws ServletException, IOException {
    	forward(request,response,"patch");
    }
    
    protected void doDelete(HttpServletRequest request,  
            HttpServletResponse response) throws ServletException, IOException {
    	forward(request,response,"delete");
    }
    
    protected void doOptions(HttpServletRequest request,  
            HttpServletResponse response) throws ServletException, IOException {
    	
    }
    
    protected void doTrace(HttpServletRequest request,  
            HttpServletResponse response) throws ServletException, IOException {
    	
    }
    
    // reqmethod is the lower-case HTTP method name passed on to the Base instance.
    private void forward(HttpServletRequest request,  
    		HttpServletResponse response,String reqmethod) throws ServletException, IOException {
    	
    	String urlpath = request.getServletPath();
		if(urlpath == null || "".equals(urlpath)){
			// With extension mappings the servlet path holds the whole path; path info is the
			// fallback when it is empty.
			urlpath = request.getPathInfo();
		}
		
	    request.setCharacterEncoding(charset);
		response.setContentType(content_type);
		response.setCharacterEncoding(charset);//!Important
		
	    request.setCharacterEncoding(charset);
		response.setContentType(content_type);
		response.setCharacterEncoding(charset);//!Important
		
		OutputStream out = response.getOutputStream();
		String errmsg = null;
		if("/jkas.js".equals(urlpath)){
			// Replaces the HTML content type set above for this one response.
			response.setHeader("Content-Type","text/javascript");
			try{
				out.write(jsstr.getBytes(charset));
			}catch(Exception e){}
		}else{
		
			//解析url路由
			StringBuilder sb = new StringBuilder();
			boolean isValid = true;
			
			// Strips a leading slash and everything from the last dot. For example,
			// "/shop/Cart/add/5.do" yields suffix ".do" and path "shop/Cart/add/5"; without a dot
			// the suffix is "".
			int s = urlpath.charAt(0) == '/' ? 1 : 0;
			int e = urlpath.lastIndexOf(".");
			String suffix = "";
			if(e > 0){
				suffix = urlpath.substring(e);
				urlpath = urlpath.substring(s,e);
			}else{
				urlpath = urlpath.substring(s);
			}
			
			String[] router = urlpath.split("/");
			
			String mod = default_module;
			String cls = "Index";
			String method = "index";
			HashMap<String,String> params = new HashMap<String,String>();
			
			int len = router.length;
			int clsi = clsindex;
			int methodi = methodindex;
			int psi = methodindex + 1;
			
			// Any other suffix is answered with 400.
			if(suffix.equals(endwith) || ".jl".equals(suffix)){
				
				if(len > 0 && module_enable && !router[0].isEmpty()){
					mod = router[0];
					// An unknown module sets mod to null and resets the indexes, so segment 0 is
					// read as the class name and no module package is used.
					if(!modExists(mod)){
						mod = null; //禁止访问
						clsi = 0;
						methodi = 1;
						psi = methodi + 1;
					}
				}
				
				if(len > clsi && !router[clsi].isEmpty()){
					cls = router[clsi];
				}
				
				if(len > methodi && !router[methodi].isEmpty()){
					method = router[methodi];
				}
				
				// validOrNumber returns 0 for an invalid name, 1 for a name and 2 when it starts
				// with a digit.
				int ismethod = validOrNumber(method);
				cls = validCaseFirst(cls);
				// ".jl" URLs may call only the jslang method.
				if(cls == null || ismethod == 0 || ((".jl".equals(suffix) && !"jslang".equals(method)))) isValid = false;
				
				// "/Cart/42.do" becomes class Cart, method index and id=42.
				if(ismethod == 2){ //数字作为id
					params.put("id", method);
		            method = "index";
				}
				
				if(isurlalias && isValid){
					//别名
					String[] alias = Alias.get(sb.append(cls).append(".").append(method).toString(), cls, method);
					cls = alias[0];
					if(alias.length > 1)
						method = alias[1];
					alias = null;
					sb.delete(0, sb.length());
				}
			}else{
				isValid = false;
			}
			
			if(isValid){
				String pn = "";
				String pv = "";
				// An odd count of segments after the method makes the first one the id. For
				// example, after "add", the segments "7/color/red" give id=7 and color=red.
				if((len - psi) % 2 > 0){
					params.put("id", router[psi]);
					psi++;
				}
					
				for(int i = psi;i < len;i += 2){
					pn = router[i];
					try{
						pv = router[i+1];
					}catch(ArrayIndexOutOfBoundsException oe){
						pv = "";
					}
					if(pv.equals(" ")) pv = "";
					params.put(pn, pv);
				}
				
				 try {
					
					// Builds app_package[.module].Class, for example org.dalrodex.app.shop.Cart.
					sb.append(app_package);
					if(module_enable && modExists(mod)){
						sb.append(".").append(mod);
					}
					
					sb.append(".").append(cls);
			        String classfullname = sb.toString();
			        sb.delete(0, sb.length());
			        
			        Class<?> clz = cacheClass.get(classfullname);
			        // Two threads may both load the class; the put is synchronized and the same
			        // Class object results.
			        if(clz == null){ 
			        	clz = Class.forName(classfullname);
			        	synchronized(this){
			        		cacheClass.put(classfullname, clz);
			        	}
			        }

			        Base o=(Base)(clz.newInstance());
					
					o.setServletConfig(scfg,reqmethod,request, response,mod,cls,method,params);
					
					// A non-empty message from start skips the action and becomes a 404.
					errmsg = o.start(Auth.getAuth());
					
					if(!method.isEmpty() && (errmsg == null || errmsg.equals(""))){
						if(o.init()){
							// Lifecycle method names cannot be called as actions; index runs
							// instead.
							if(method == null || method.equals("start") || method.equals("init") || method.equals("release") || method.equals("destroy")){
								//空方法检查
								o.index();
							}else{
								MethodAccess m = null;
								try{
									m = cacheMethod.get(classfullname);
									if(m == null){
										m = MethodAccess.get(clz);
										synchronized(this){
											cacheMethod.put(classfullname, m);
										}
									}
									// Looks up a method with this name and no parameters;
									// ReflectASM throws IllegalArgumentException when none exists,
									// reported as "Action Not Found".
									Object res = m.invoke(o, m.getIndex(method, 0), new Object[]{ });
									if(res != null){
										out.write(res.toString().getBytes(charset));
									}
									res = null;
								}catch(ArrayIndexOutOfBoundsException ame){
									errmsg = sb.append(method).append(" Action Not Found").toString();
									sb.delete(0, sb.length());
								}catch(IllegalArgumentException nme){
									errmsg = sb.append(method).append(" Action Not Found").toString();
									sb.delete(0, sb.length());
								}catch(Exception me){
							    	errmsg = me.toString();
							    }
								m = null;
							}
						}
						// Runs whenever start succeeded, whatever init returned.
						o.release();
					}
					
					//一个error统一解决方案
					if(errmsg != null && !errmsg.equals("")){
						response.sendError(HttpServletResponse.SC_NOT_FOUND,errmsg);
						// Cleared so the check after the try block does not send a second error.
						errmsg = null;
					}
					
					//释放资源
					classfullname = null;
					o.destroy();
					o = null;
					clz = null;
				}catch(ClassNotFoundException cne){
					errmsg = sb.append(cls).append(" Application Not Found").toString();
					sb.delete(0, sb.length());
				}catch(Exception ce){
			    	errmsg = ce.toString();
			    }
				
				if(errmsg != null && !errmsg.equals("")){
					response.sendError(HttpServletResponse.SC_NOT_FOUND,errmsg);
					errmsg = null;
				}
			}else{
				//其他错误统一显示
				response.sendError(HttpServletResponse.SC_BAD_REQUEST,"Bad Request");
			}
			sb = null;
		}
		try{
			// The stream is closed, so the response is finished here; after sendError the container
			// writes the error page itself.
			if(response.getStatus() < 400) out.close();
		}catch(Exception e){}
		out = null;
	}
    
	//从Auth.bin加载类
	ClassLoader loader = new ClassLoader() {
	    public Class<?> findClass(String name) {
	        InputStream in = null;
	        byte[] data = null;
	        
	        int bufsize = 1024;
	        
	        try { 
	            in = getClass().getResourceAsStream("/org/dalrodex/core/Auth.bin"); 
	            byte[] buffer = new byte[bufsize];  
				int i = 0;
				int j = 0;
				int dlen = 0;
				byte[] temp = null;
	            while ((i = in.read(buffer)) != -1) { 
	            	if(j == 0){
	            		data = new byte[i];
	            		System.arraycopy(buffer, 0, data, 0, i);
	            	}else{
	            		temp = new byte[dlen + i];
	            		System.arraycopy(data, 0, temp, 0, dlen);
	            		System.arraycopy(buffer, 0, temp, dlen, i);
	            		data = temp;
	            		temp = null;
	            	}
	            	dlen = data.length;
	            	j++;
	            } 
	        } catch (Exception e) {  
	        }finally {  
	            if (in != null) { 
	                try { 
	                    in.close(); 
	                } catch (IOException e) { 
	                } 
	            } 
	        } 
	        Class<?> clz = defineClass(name, data, 0, data.length); 
	        return clz; 
	    }
	};
	
	// Only when this file exists relative to the working directory does it load
	// org.dalrodex.core.Auth through a URLClassLoader and instantiate it as AuthInterface. Parent
	// delegation means findClass, and so getClassData, is reached only for classes the parent
	// cannot find.
	private final void initClass(){
		URL[] urls = new URL[1];
	    File file = new File("JKAS.jar!/org/dalrodex/core/AuthInterface.class");
		if(file.exists()){
			try {
				urls[0] = file.toURI().toURL();;
				URLClassLoader loader = new URLClassLoader(urls){
		    	    public Class<?> findClass(String name) {
		    	        byte[] data = getClassData(name);
		    	        Class<?> clz = defineClass(name, data, 0, data.length);
		    	        return clz;
		    	    }
		    	};
		    	Class<?> clz = loader.loadClass("org.dalrodex.core.Auth");
		    	AuthInterface ai = (AuthInterface)clz.newInstance();
			} catch (Exception e) {}	
	    }
	}
	
	// Reads the resource named from the class name with dots turned into slashes and ".bin" added,
	// such as /org/dalrodex/core/Auth.bin; returns null if reading fails.
	private byte[] getClassData(String name) {
        InputStream in = null;
        ByteArrayOutputStream bos = null;
        byte[] data = null;
        
        int bufsize = 1024;
        
        try { 
            in = getClass().getResourceAsStream(new StringBuilder("/").append(name.replace(".", "/")).append(".bin").toString()); 
            
            byte[] buffer = new byte[bufsize];  
			int i = 0;
			int j = 0;
			int dlen = 0;
			byte[] temp = null;
            while ((i = in.read(buffer)) != -1) { 
            	if(j == 0){
            		data = new byte[i];
            		System.arraycopy(buffer, 0, data, 0, i);
            	}else{
            		temp = new byte[dlen + i];
            		System.arraycopy(data, 0, temp, 0, dlen);
            		System.arraycopy(buffer, 0, temp, dlen, i);
            		data = temp;
            		temp = null;
            	}
            	dlen = data.length;
            	j++;
            } 
        } catch (Exception e) { 
            System.out.println(e.toString());
        }finally {  
            if (in != null) { 
                try { 
                    in.close(); 
                } catch (IOException e) { 
                } 
                
                try { 
                    bos.close(); 
                } catch (Exception e) { 
                } 
            } 
        } 
        return data; 
    }
	
	// A leading digit returns 2 without checking the rest, as in "42abc". Letters, digits, '_' and
	// '-' return 1, as in "add-item", and any other character returns 0; an empty string returns
	// 1.
	private int validOrNumber(String str){
		int res = 1;
		int len = str.length();
		char c = 0;
		for(int i=0;i<len;i++){
			c = str.charAt(i);
			if(i == 0 && c >= 48 && c <= 57){
				res = 2;
				break;
			}else if(c == 95 || c == 45 || (c >= 48 && c <= 57) || (c >= 97 && c <= 122) || (c >= 65 && c <= 90)){
				continue;
			}else{
				res = 0;
				break;
			}
		}
		
		return res;
	}
	
	// Same character set as validOrNumber; it upper-cases a lower-case first letter ("cart" gives
	// "Cart") and returns null on any other character.
	private String validCaseFirst(String str){
		String res = "";
		int len = str.length();
		char[] chars = new char[len];
		char c = 0;
		for(int i=0;i<len;i++){
			c = str.charAt(i);
			if(c == 95 || c == 45 || (c >= 48 && c <= 57) || (c >= 97 && c <= 122) || (c >= 65 && c <= 90)){
				if(i == 0 && c >= 97 && c <= 122){
					c -= 32;
				}
				chars[i] = c;
			}else{
				res = null;
				break;
			}
		}
		if(res != null)
			res = String.valueOf(chars);
		chars = null;
		return res;
	}
    
    // An unlisted name makes modules.get return null, and the unboxing exception is caught, giving
    // false.
    private boolean modExists(String mod){
    	boolean res = false;
    	try{
    		if(module_full)
    			res = true;
    		else if(mod !=null && !mod.equals("") && modules.get(mod) > 0)
    			res = true;
    	}catch(Exception e){}
    	
    	return res;
    }
    
    private final int getMethodIndex(String method){
        int l = method.charAt(0);
        return l == 80 ? method.charAt(1): (l == 71 || l == 68 ? l : 0);
   }
    
    // -1 means the modification time is unknown.
    public long getLastModified(HttpServletRequest request) {  
        return -1;  
    }
    
    // Gives the listener loaded in init a chance to clean up.
    public void destroy() {
		if(listener != null){
			listener.JkasDestroy(conf);
		}
	}
    
    @Override  
    public final Object clone() throws CloneNotSupportedException {  
       throw new CloneNotSupportedException();  
    }

}
