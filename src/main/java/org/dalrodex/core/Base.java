/*
 * Serves as the per-request controller base of a servlet web framework. A dispatcher first binds
 * the servlet config, request, response and route names through setServletConfig. Then start reads
 * the locale, prepares the view engine and, for POST bodies, parses multipart, JSON or XML input
 * into the params map. Action methods read input through the P family and the session, cookie and
 * cache helpers, and write output through echo, echojson, display or the image writers, all to the
 * response stream. Static fields such as the root path, charset, language objects, view engine,
 * cache and config flags are set on the first setServletConfig call and shared by every later
 * instance. Most helpers share the scratch builder sb and clear it after use, and destroy closes
 * the streams and removes upload temp files at the end of the request.
 */
package org.dalrodex.core;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.servlet.ServletConfig;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import com.alibaba.fastjson.JSON;

/**
 * Extends Jkas and overrides its echo(Object). The other unqualified helpers called in this class
 * are inherited.
 */
public class Base extends Jkas {
	/**
	 * Response output stream, taken in setServletConfig. The echo methods and several image
	 * writers write here, and destroy closes it.
	 */
	private OutputStream out = null;
	private HttpServletRequest req = null;
	private HttpServletResponse rep = null;
	/**
	 * Route and cross-module parameters handed in by setServletConfig. start merges parsed POST
	 * body fields into this same map, and P falls back to it after the request parameters.
	 */
	private HashMap<String, String> params = null;
	/**
	 * Template variables filled by assign and cleared after each display, fetch or fetch_str.
	 * destroy sets it to null, and assign then recreates it.
	 */
	private HashMap<String, Object> viewparams = new HashMap<>();
	/**
	 * The static fields from here on are process-wide. They are set once, on the first
	 * setServletConfig call, and every later instance reads the same values.
	 */
	private static String ROOT_PATH = null;
	private String WEB_URL = null;
	private static Lang lang = null;
	private static JsLang jslang = null;
	private static boolean module_enable = false;
	private String Mod = null;
	private String App = null;
	private String Act = null;
	private String locale = null;
	private static boolean locale_enable = false;
	private static boolean locale_auto = false;
	private HttpSession sess = null;
	/**
	 * View engine chosen once by viewInit from the view_engine setting. It stays null while
	 * view_enable is not "1".
	 */
	private static Views view = null;
	/**
	 * Non-null only when cache_enable was "1" on the first request.
	 */
	private static Cache cache = null;
	/**
	 * Uploaded file descriptors, plus fpos, a map from field name to index in this list. Both are
	 * filled only by a multipart POST in start.
	 */
	private ArrayList<HashMap<String, String>> files = null;
	private HashMap<String, Integer> fpos = null;
	/**
	 * Parsed from Content-Length in start, only when a Content-Type header is present. Otherwise
	 * it stays 0.
	 */
	private long content_length = 0l;
	// 请求方式
	private boolean IS_POST = false, IS_GET = false, IS_PUT = false, IS_PATCH = false, IS_DELETE = false;
	/**
	 * Shared scratch builder. Every helper that appends to it must clear it afterwards, or the
	 * next caller's output begins with leftover text.
	 */
	private StringBuilder sb = null;
	// 视图默认目录
	private String view_path = null;
	// 视图默认主题
	private String view_theme = null;
	private static String charset = "UTF-8";
	private InputStream ins = null;
	private static ServletConfig scfg = null;
	/**
	 * Guards the one-time static setup in setServletConfig.
	 */
	private static boolean isinited = false;
	
	/**
	 * Request body bytes kept after the first read by getInputByte, because the servlet input
	 * stream can be read only once.
	 */
	private ByteArrayOutputStream baosbody = null;

	/**
	 * Single shared instance returned by getInstance.
	 */
	public static Base INSTANCE = new Base();

	/**
	 * Delegates to start(false), which works on the state already bound by setServletConfig.
	 */
	public final String start(HttpServletRequest request, HttpServletResponse response, String App, String Act,
			HashMap<String, String> params) {
		return start(false);
	}

	/**
	 * Prepares the locale and the view, then parses the POST body according to its Content-Type.
	 * Needs setServletConfig first, since it reads req, params and sess. Returns "" on success, or
	 * the text of the exception that stopped it.
	 */
	public String start(boolean isauth) {
		String res = "";
		localeInit();
		viewInit();
		try{

	        // Body parsing runs only when a Content-Type header is present and the method was
	        // bound as post. Other methods leave params as given.
	        String content_type = req.getHeader("Content-Type");
	        if(content_type != null) {
	        	content_length = toLong(req.getHeader("Content-Length"));
	            // file upload
	            if(IS_POST) {
	            	// Parsed body fields collect here. After the branch they are merged into
	            	// params with putAll, overwriting route params that have the same key.
	            	HashMap<String, String> fields = new HashMap<>();
	                // POST INPUTSTREAM -> params
					int tplen = content_type.length();
					// multipart/form-data, application/json, application/xml
					String ct = "";
					// Only the media type before the first ';' picks the parser, so
					// "application/json; charset=UTF-8" is read as JSON.
					String[] cts = content_type.split(";");
					if(cts.length > 0){
						ct = cts[0].toLowerCase().trim();
					}
					// The boundary is taken from offset 30 onward, which expects the header to
					// read "multipart/form-data; boundary=XYZ" (the first 30 characters are that
					// prefix), giving "XYZ". The length check keeps substring in range.
					if(tplen > 30 && ct.equals("multipart/form-data")){
						String boundary = content_type.substring(30, tplen);
						// Streams saves the parts and reports the files, their field-name
						// positions and the plain form fields. FILE(name) later uses fpos to index
						// into files.
						Streams stms = new Streams(req, sess, getConfig(), boundary, charset);
						stms.save();
						files = stms.getFiles();
						fpos = stms.getFpos();
						fields = stms.getFields();
						stms = null;
					}else if(ct.equals("application/json")){
						// getInputString caches the body, so getInputBytes or getInputString
						// called later in an action still see it after this read.
						String jsonstr = getInputString();
						JsonStream jsonstm = new JsonStream(jsonstr);
						fields = jsonstm.getFields();
						jsonstr = null;
						jsonstm = null;
					}else if(ct.equals("application/xml")){
						String xmlstr = getInputString();
						if(xmlstr != null){
							// Only text that starts with "<?xml" and ends with '>' goes to
							// xml2map. A parse failure leaves error=1 and a message in the fields,
							// and any other text is kept whole under the key "data".
							if(xmlstr.startsWith("<?xml") && xmlstr.endsWith(">")){
								try{
									fields = xml2map(xmlstr);
								}catch(Exception e){
									fields.put("error", "1");
									fields.put("msg", "Wrong xml format!");
								}
							}else{
								fields.put("data", xmlstr);
							}
						}
						xmlstr = null;
					}

	            	// inputstream params temporary save
	                if(fields != null){params.putAll(fields);}
	                fields = null;
	            }
	        }
	    }catch(Exception te){
	        // Exceptions are not rethrown; the caller gets their text as the return value.
	        res = te.toString();
	    }
	    return res;
    }

	// initialization
	public boolean init() {
		return true;
	}

	public void release() {
	}

	// Framework info
	public void v() {
		echo(About.info());
	}

	/**
	 * bind servlet config, request, response and route info
	 * 
	 * @param cfg
	 * @param method
	 * @param request
	 * @param response
	 * @param mod
	 * @param App
	 * @param Act
	 * @param params
	 */
	public final void setServletConfig(ServletConfig cfg, String method, HttpServletRequest request, HttpServletResponse response, String mod,
			String App, String Act, HashMap<String, String> params) {
		// scfg is shared, so the latest call's config replaces it, while the one-time block below
		// runs only on the first call.
		scfg = cfg;
		// method must arrive in lower case, because each flag is set with equals. Any other value
		// leaves all five flags false.
		this.IS_POST = method.equals("post");
		this.IS_GET = method.equals("get");
		this.IS_PUT = method.equals("put");
		this.IS_PATCH = method.equals("patch");
		this.IS_DELETE = method.equals("delete");
		sb = new StringBuilder();
		this.Mod = mod;
		this.App = App;
		this.Act = Act;
		this.req = request;
		this.rep = response;
		// param from other module
		this.params = params;
		// Creates a session if none exists, so every request bound here has one.
		sess = request.getSession(true);
		try {
			// If this throws, out stays null and later echo writes end inside their catch blocks.
			out = response.getOutputStream();
		} catch (Exception e) {
		}
		// webroot of this request, with its port unless that is the scheme's default
		sb.append(request.getScheme());
		if ("1".equals(C("use_https")) && sb.charAt(sb.length() - 1) != 's') {
			sb.append("s");
		}
		sb.append("://").append(request.getServerName());
		if (request.getServerPort() != ("https".equals(request.getScheme()) ? 443 : 80)) {
			sb.append(":").append(request.getServerPort());
		}
		// sb is cleared at once because it is the shared scratch builder.
		WEB_URL = sb.toString();
		sb.delete(0, sb.length());
		// These settings are read only once per process. Later changes to them are not picked up
		// by this block.
		if(!isinited){
			locale_enable = "1".equals(C("locale_enable"));
			locale_auto = "1".equals(C("locale_auto"));
			charset = getCharset();
			ROOT_PATH = C("ROOT_PATH");
			// Module Enable
			module_enable = "1".equals(C("module_enable"));
			// Cache Init
			if ("1".equals(C("cache_enable"))) {
				// Cache receives the first request and the config when it is built.
				cache = new Cache(request, getConfig());
			} else {
				cache = null;
			}
			isinited = true;
		}
	}
	
	public void index(){
		echo("Java Kit As Server，Easy、Fast、Powerful");
	}


	/**
	 * Does nothing unless locale_enable was "1". The locale comes from the "locale" cookie when
	 * locale_auto is on, then from the locale setting, then falls back to "zh_CN"; cookie(key)
	 * returns "" for a missing cookie, so these fallbacks apply. The result is written back as a
	 * cookie with the default max age of 30000 seconds. App must be non-null here, since it is
	 * lower-cased for the language objects.
	 */
	protected final void localeInit() {
		if (locale_enable) {
			try {
				locale = locale_auto?cookie("locale"):"";
			} catch (Exception se) {
				locale = "";
			}
			if (locale == null || locale.equals("")) {
				locale = C("locale");
				if (locale == null || locale.equals("")) {
					locale = "zh_CN";
				}
			}
			// reset cookie
			cookie("locale", locale);
			// Both language objects are static and created lazily, but init runs on every call, so
			// they hold the Mod, App and locale of the latest call.
			if (lang == null) {
				lang = Lang.getInstance();
			}
			lang.setMod(Mod);
			lang.setModStatus(module_enable);
			lang.init(ROOT_PATH, App.toLowerCase(), locale, charset);
			if (jslang == null) {
				jslang = JsLang.getInstance();
			}
			jslang.setMod(Mod);
			jslang.setModStatus(module_enable);
			jslang.init(ROOT_PATH, App.toLowerCase(), locale, charset);
		}
	}

	
	// view engine & vars
	protected final void viewInit(String view_path, String view_theme) {
		// With view_enable "1", the first call builds the static engine: thymeleaf, freemarker or
		// velocity by lower-cased name, and Beetl for any other value. view_engine must be set,
		// because its value is lower-cased without a null check. The suffix defaults to "html" and
		// goes to init through strc with ".". Later calls only store the path and theme on this
		// instance, and nothing is stored while views are off.
		if("1".equals(C("view_enable"))){
			if (view == null) {
				String viewengine = C("view_engine").toLowerCase();
				if("thymeleaf".equals(viewengine)){
					view = ViewThymeleaf.getInstance();
				}else if("freemarker".equals(viewengine)){
					view = ViewFreemarker.getInstance();
				}else if("velocity".equals(viewengine)){
					view = ViewVelocity.getInstance();
				}else {
					view = ViewBeetl.getInstance();
				}
				String suffix = C("view_tpl");
				if (isEmpty(suffix))
					suffix = "html";
				view.init(ROOT_PATH, charset, strc(".",suffix));
			}
			this.view_path = view_path;
			this.view_theme = view_theme;
		}
	}

	/**
	 * Fills an empty path or theme from the view_path and view_theme settings before storing them.
	 * Values already set on this instance win.
	 */
	protected final void viewInit() {
		String view_path = this.view_path, view_theme = this.view_theme;
		if (view_path == null || view_path.equals("")) {
			view_path = C("view_path");
		}
		if (view_theme == null || view_theme.equals("")) {
			view_theme = C("view_theme");
		}
		viewInit(view_path, view_theme);
	}

	/*************************************************************************************************
										get jkas info			
	*************************************************************************************************/
	protected final String imgPath() {
		return C("img_save_path");
	}

	protected final boolean isModEnable() {
		return module_enable;
	}
	
	protected final String getMod() {
		return Mod == null ? "" : Mod;
	}

	protected final String getApp() {
		return App;
	}
	
	protected final String getAct(){
		return Act;
	}
	
	// webroot
	protected final String webRoot() {
		return WEB_URL;
	}

	// http://localhost:8055/mod/app/act.do?id=1&pwd=1111&code=xxccc,http://localhost:8055/app/app/act.do
	protected final String getRequestUrl() {
		StringBuilder url = new StringBuilder(req.getRequestURL());
		if ("1".equals(C("use_https")) && url.charAt(4) != 's') {
			url = url.replace(0,4,"https");
		}
		String params = req.getQueryString();
		if(params != null){
			url.append("?").append(params);
		}
		return url.toString();
	}
	// /mod/app/act.do?id=1&pwd=1111&code=xxccc,/app/app/act.do
	protected final String getRequestUri() {
		// Same as getRequestUrl, but path-only and without the https rewrite.
		StringBuilder url = new StringBuilder(req.getRequestURI());
		String params = req.getQueryString();
		if(params != null){
			url.append("?").append(params);
		}
		return url.toString();
	}
	// get request query string
	protected final String getQueryString() {
		return req.getQueryString();
	}

	protected final String getRequestHost() {
		return req.getServerName();
	}

	protected final int getRequestPort() {
		return req.getServerPort();
	}

	protected final String getRequestScheme() {
		return req.getScheme();
	}
	// /mod/app/act.do,/app/app/act.do
	protected final String getRequestPath() {
		return req.getServletPath();
	}
	
	// root path
	protected final String rootPath() {
		return ROOT_PATH;
	}

	/*************************************************************************************************
												lang
	*************************************************************************************************/
	protected final HashMap lang() {
		// Returns null until localeInit has created the shared Lang object.
		if (lang != null) {
			return Lang.toMap();
		}
		return null;
	}

	/**
	 * create capacha ,default 4 digits
	 */
	public final void capacha(){
		capacha(4);
	}

	/**
	 * create capacha ,digits = size
	 * @param size
	 */
	public final void capacha(int size) {
		// Writes a 100x30 JPEG of a new code of size characters, with no-cache headers. The code
		// is stored lower-cased in the session under verCode, replacing any earlier one, so only
		// the latest image can be verified. Image write failures are swallowed.
		header("Content-Type", "image/jpeg");
		// No cache
		header("Pragma", "No-cache");
		header("Cache-Control", "no-cache");
		header("Expires", "0");
		String verifyCode = VerifyCodeUtils.generateVerifyCode(size);
		session("verCode", null);
		session("verCode", verifyCode.toLowerCase());
		int w = 100;// verCodeImage width
		int h = 30;// verCodeImage height
		try {
			VerifyCodeUtils.outputImage(w, h, out, verifyCode);
		} catch (Exception e) {
		}
	}
	
	protected final OutputStream getOutputStream(){
		return out;
	}
	
	/**
	 * Returns null if the stream cannot be obtained. getInputByte then fails inside its try and
	 * leaves the body unset.
	 */
	protected final InputStream getInputStream(){
		try{
			ins= req.getInputStream();
		}catch(Exception e){}
		return ins;
	}
	
	/**
	 * Decodes the cached body with the shared charset. Returns "" when the body could not be read,
	 * and the exception text when decoding fails.
	 */
	protected final String getInputString(){
		String res = "";
		ByteArrayOutputStream bytes = getInputByte();
		if(bytes != null){
			try{
				res = new String(bytes.toByteArray(), charset);
			}catch(Exception e){
				res = e.toString();
			}
		}
		return res;
	}
	
	/**
	 * Returns an empty array when the body could not be read.
	 */
	protected final byte[] getInputBytes(){
		byte[] res = new byte[]{};
		ByteArrayOutputStream bytes = getInputByte();
		if(bytes != null){
			try{
				res = bytes.toByteArray();
			}catch(Exception e){
				res = e.toString().getBytes();
			}
		}
		return res;
	}
	
	// reads the request body once and keeps it for later calls
	protected final ByteArrayOutputStream getInputByte(){
		// If reading throws, baosbody stays null and the next call tries the stream again.
		if(baosbody == null){
			ByteArrayOutputStream outSteam = new ByteArrayOutputStream(); 
			try{
				byte[] buffer = new byte[1024]; //buffer store 缓冲数据  
                int len = 0;
                ins = getInputStream();
                // Copies in 1024-byte chunks until read returns -1 at end of stream.
                while((len = ins.read(buffer)) != -1){
                	outSteam.write(buffer, 0, len); 
                }
                baosbody = outSteam;
   
			}catch(Exception e){
				
			}finally{
				try{
					outSteam.close();
				}catch(Exception e){
					
				}
			}
		}
		return baosbody;
	}

	/**
	 * invoke view for js & ajax locale
	 */
	public final void jslang() {
		// Prints the text of the shared JsLang, which exists only after localeInit has run with
		// locale enabled.
		header("Content-Type", "text/javascript");
		if (jslang != null) {
			echo(jslang.get());
		} else {
			echo("Locale is disabled");
		}
	}

	// client ip
	protected final String clientIp() {
		return clientIp(null);
	}
	
	// client ip
	protected final String clientIp(String headerName){
		String ip = null;
		if(headerName != null && !headerName.equals("")){
			ip = req.getHeader(headerName);
		}else{
			ip = req.getHeader("x-forwarded-for");
			if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
				ip = req.getHeader("Proxy-Client-IP");
			}
			if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
				ip = req.getHeader("WL-Proxy-Client-IP");
			}
			if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
				ip = req.getRemoteAddr();
			}
		}
		return ip;
	}

	// server ip
	protected final String serverIp() {
		return req.getLocalAddr();
	}

	/*************************************************************************************************************************
																	views
	*************************************************************************************************************************/
	// get page scripts css ; type:css,js,rescss,resjs
	protected final String imports(String type, String res) {
		return imports(type, res, true);
	}
	
	protected final String imports(String type, String res, boolean tag) {
		String str = "";
		String baseurl = null;
		String res_root = C("res_root_path");
		if (res_root == null || res_root.equals("")) {
			res_root = "static";
		}
		if (type.equals("css")) {
			if(tag){sb.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"");}
			baseurl = C("css_domain");
			if (baseurl != null && !baseurl.equals("")) {
				sb.append(baseurl);
			} else {
				sb.append(WEB_URL);
			}
			// A slash is added only when view_path lacks one, so "themes" and "/themes" both give
			// a single separator.
			if(!view_path.startsWith("/")){
				sb.append("/");
			}
			sb.append(view_path).append("/").append(view_theme).append("/css/").append(res);
			if(tag){sb.append("\"/>");}
		} else if (type.equals("js")) {
			if(tag){sb.append("<script type=\"text/javascript\" src=\"");}
			baseurl = C("js_domain");
			if (baseurl != null && !baseurl.equals("")) {
				sb.append(baseurl);
			} else {
				sb.append(WEB_URL);
			}
			if(!view_path.startsWith("/")){
				sb.append("/");
			}
			sb.append(view_path).append("/").append(view_theme).append("/js/").append(res);
			if(tag){sb.append("\"></script>");}
		} else if (type.equals("resjs")) {
			if(tag){sb.append("<script type=\"text/javascript\" src=\"");}
			baseurl = C("resjs_domain");
			if (baseurl != null && !baseurl.equals("")) {
				sb.append(baseurl).append("/");
			} else {
				sb.append(WEB_URL).append("/").append(res_root).append("/js/");
			}
			sb.append(res);
			if(tag){sb.append("\"></script>");}
		} else if (type.equals("rescss")) {
			if(tag){sb.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"");}
			baseurl = C("rescss_domain");
			if (baseurl != null && !baseurl.equals("")) {
				sb.append(baseurl).append("/");
			} else {
				sb.append(WEB_URL).append("/").append(res_root).append("/css/");
			}
			sb.append(res);
			if(tag){sb.append("\"/>");}
		}
		str = sb.toString();
		sb.delete(0, sb.length());
		return str;
	}

	protected final String viewPath() {
		return view_path;
	}

	protected final void viewPath(String viewPath) {
		this.view_path = viewPath;
	}

	protected final String viewTheme() {
		return view_theme;
	}

	protected final void viewTheme(String viewTheme) {
		this.view_theme = viewTheme;
	}

	protected final long contentLength() {
		return content_length;
	}

	// Http Request
	protected final boolean IS_POST() {
		return this.IS_POST;
	}

	/**
	 * Each IS_X and isX pair returns the same flag, set from the method name in setServletConfig.
	 */
	protected final boolean isPost() {
		return this.IS_POST;
	}
	
	protected final boolean IS_GET() {
		return this.IS_GET;
	}

	protected final boolean isGet() {
		return this.IS_GET;
	}
	
	protected final boolean IS_PUT() {
		return this.IS_PUT;
	}

	protected final boolean isPut() {
		return this.IS_PUT;
	}
	
	protected final boolean IS_PATCH() {
		return this.IS_PATCH;
	}

	protected final boolean isPatch() {
		return this.IS_PATCH;
	}
	
	protected final boolean IS_DELETE() {
		return this.IS_DELETE;
	}

	protected final boolean isDelete() {
		return this.IS_DELETE;
	}

	/**
	 * Reads the scheme of the request itself, so use_https has no effect here.
	 */
	protected final boolean IS_HTTPS() {
		return req.getScheme().equals("https");
	}

	protected final boolean isHttps() {
		return req.getScheme().equals("https");
	}

	protected final HttpServletRequest getRequest(){
		return req;
	}
	
	protected final HttpServletResponse getResponse(){
		return rep;
	}

	/**
	 * 返回请求网址
	 * 
	 * @param app
	 *            控制器类名称
	 * @param act
	 *            处理方法名称
	 * @param params
	 *            参数集合 new HashMap<String,String>() { private static final long
	 *            serialVersionUID = 1L; { put("age", "26");put("name", "jkas");}},
	 *            /app/act/age/26/name/jkas.do
	 */
	protected final String url(String app, String act, HashMap<String, String> params) {
		return url("", app, act, params);
	}

	/**
	 * 
	 * @param mod
	 *            模块名称
	 * @param app
	 *            控制器类名称
	 * @param act
	 *            处理方法名称
	 * @param params
	 *            参数集合 new HashMap<String,String>() { private static final long
	 *            serialVersionUID = 1L; { put("age", "26");put("name", "jkas");}}
	 */
	protected final String url(String mod, String app, String act, HashMap<String, String> params) {
		// clear builder
		sb.delete(0, sb.length());
		// Builds /[mod/]app/act, then /key/value for each entry whose value isEmpty does not
		// report as empty, then the url_endwith suffix. Example: url("", "user", "list", {age=26})
		// gives "/user/list/age/26.do". params must be non-null.
		sb.append("/");
		if (mod != null && !"".equals(mod)) {
			sb.append(mod).append("/");
		}
		sb.append(app).append("/").append(act);
		String v = "";
		// Pairs follow HashMap iteration order, which need not match the order of insertion.
		for (Map.Entry<String, String> item : params.entrySet()) {
			v = item.getValue();
			if (!isEmpty(v)) {
				sb.append("/").append(item.getKey()).append("/").append(item.getValue());
			}
		}
		v = null;
		String url_endwith = C("url_endwith");
		// Only a missing setting gives ".do"; an empty setting leaves the URL with no suffix.
		if (url_endwith == null) {
			url_endwith = ".do";
		}

		sb.append(url_endwith);
		String url = sb.toString();
		sb.delete(0, sb.length());
		return url;
	}
	
	/**
	 * Same as url(urlstr, ""): a route with no params, unless urlstr is "img" or a resource type.
	 */
	protected final String url(String urlstr) {
		return url(urlstr, "");
	}

	/**
	 * 
	 * @param type
	 *            类型
	 * @param res
	 *            参数
	 */
	protected final String url(String type, String res) {
		// For "img", uses img_domain, or else WEB_URL/img_save_path (default "images"). For css,
		// js, rescss and resjs, returns the bare URL from imports. Any other type is a route: the
		// type, then res with '&' and '=' turned into '/', then the suffix. Example:
		// url("user/list", "id=1&x=2") gives "user/list/id/1/x/2.do", with no leading slash,
		// unlike the four-argument url.
		String str = "";
		if (type.equals("img")) {
			String baseurl = C("img_domain");
			if (baseurl != null && !baseurl.equals("")) {
				sb.append(baseurl).append("/");
			} else {
				String imgpath = C("img_save_path");
				if (imgpath == null || imgpath.equals("")) {
					imgpath = "images";
				}
				sb.append(WEB_URL).append("/").append(imgpath).append("/");
			}
			sb.append(res);
			str = sb.toString();
			sb.delete(0, sb.length());
		} else if ("css,js,rescss,resjs".contains(type)) {
			str = imports(type, res, false);
		} else {
			sb.append(type);
			if (!isEmpty(res))
				sb.append("/").append(res.replace("&", "/").replace("=", "/"));
			String url_endwith = C("url_endwith");
			if (url_endwith == null) {
				url_endwith = ".do";
			}
			sb.append(url_endwith);
			str = sb.toString();
			sb.delete(0, sb.length());
		}
		return str;
	}

	/**
	 * img
	 * 
	 * @param res
	 *            response img info
	 */
	protected final String img(String res) {
		return url("img", res);
	}

	/**
	 * print2Client
	 * 
	 * @param data
	 *            byte[]
	 */
	protected final void echo(byte[] data) {
		// A write failure is reported by writing the exception text through echo(String).
		try{
			out.write(data);
		}catch(Exception e){
			echo(e.toString());
		}
	}

	/**
	 * print2Client
	 * 
	 * @param obj
	 *            Object
	 */
	@Override
	protected final void echo(Object obj) {
		// Joins a String[] with commas, so {"a","b"} prints "a,b"; any other object prints its
		// toString. A null obj throws inside the try, and the exception text is printed instead.
		try{
			if(obj instanceof String[]){
				int i = 0;
				for(String str:(String[])obj){
					if(i>0){sb.append(",");}
					sb.append(str);
					i++;
				}
				echo(sb.toString());
				sb.delete(0, sb.length());
			}else{
				echo(obj.toString());
			}

		}catch(Exception e){
			echo(e.toString());
		}
	}

	/**
	 * print2Client
	 * 
	 * @param str
	 *            String
	 */
	protected final void echo(String str) {
		// Encodes with the shared charset. On failure it tries to write the exception text, and
		// drops it if that fails too.
		try{
			out.write(str.getBytes(charset));
		}catch(Exception e){
			try{
				out.write(e.toString().getBytes(charset));
			} catch (Exception e1) {}
		}
	}

	// echo Format(byte,char,int,float,long,boolean,Object)
	protected final void echo(Object obj, Object... objs) {
		// Concatenates obj and every extra value into one write, so echo("code=", 5) writes
		// "code=5". A value whose toString throws contributes the exception text instead, and sb
		// is cleared after both paths.
		try{
			sb.append(obj.toString());
			int len = objs.length, i = 0;
			for(i=0;i<len;i++){
				try{
					sb.append(objs[i].toString());
				}catch(Exception e){
					sb.append(e.toString());
				}
			}
			echo(sb.toString());
		}catch(Exception e){
			echo(e.toString());
		}
		sb.delete(0, sb.length());
	}

	/**
	 * print2Client
	 * 
	 * @param str
	 *            String
	 */
	protected final void echoln(String str) {
		// Adds CRLF after the text.
		echo(str);
		echo("\r\n");
	}

	// print json to client; format:{code:"",data:[...],}
	protected final void echojson(int code, String data) {
		// Text that starts and ends with braces or brackets is embedded raw as JSON, and anything
		// else is quoted through fastjson. Example: echojson(0, "ok") writes
		// {"code":0,"data":"ok"}, while echojson(0, "[1]") writes {"code":0,"data":[1]}. data must
		// be non-null.
		if (data.startsWith("{") && data.endsWith("}") || data.startsWith("[") && data.endsWith("]")) {
			echo("{\"code\":", code, ",\"data\":", data, "}");
		} else {
			echo("{\"code\":", code, ",\"data\":", JSON.toJSONString(data), "}");
		}
	}

	// like echojson(...) but params more;format:{code:"",data:[...],msg:""}
	protected final void echojson(int code, String data, String msg) {
		// Same rule for data; msg is quoted in both branches.
		if (data.startsWith("{") && data.endsWith("}") || data.startsWith("[") && data.endsWith("]")) {
			echo("{\"code\":", code, ",\"data\":", data, ",\"msg\":", JSON.toJSONString(msg), "}");
		} else {
			echo("{\"code\":", code, ",\"data\":", JSON.toJSONString(data), ",\"msg\":", JSON.toJSONString(msg), "}");
		}
	}

	/**
	 * set respone status
	 * 
	 * @param status
	 */
	protected final void setStatus(int status) {
		// setStatus, sendError, forward and redirect swallow any exception, so a call made after
		// the response is committed has no visible effect.
		try {
			rep.setStatus(status);
		} catch (Exception e) {
		}
	}

	/**
	 * send respone error
	 * 
	 * @param status
	 * @param errors
	 */
	protected final void sendError(int status, String errors) {
		try {
			// destroy skips closing out when the status is 400 or more, which leaves the container
			// free to write this error page.
			rep.sendError(status, errors);
		} catch (Exception e) {
		}
	}

	protected final void forward(String url) {
		try {
			req.getRequestDispatcher(url).forward(req, rep);
		} catch (Exception e) {
		}
	}

	protected final void redirect(String url) {
		try {
			rep.sendRedirect(url);
		} catch (Exception e) {
		}

	}

	/*************************************************************************************************************************
																	request
	*************************************************************************************************************************/
	protected final HashMap<String, String> headers() {
		// Collects every header name through getHeader, which yields only the first value of a
		// repeated header.
		HashMap<String, String> res = new HashMap<>();
		Enumeration e = req.getHeaderNames();
		String name = null, value = null;
		while (e.hasMoreElements()) {
			name = (String) e.nextElement();
			value = req.getHeader(name);
			res.put(name, value);
		}
		e = null;
		name = null;
		value = null;
		return res;
	}
	
	// find specified respective value by key
	protected final String header(String key){
		return req.getHeader(key);
	}
	
	// print header,setHeader
	protected final void header(String key, String value) {
		// Sets the header, replacing any earlier value under the same name.
		rep.setHeader(key, value);
	}
	
	protected final void header(HashMap<String, String> params) {
		for (Map.Entry<String, String> item : params.entrySet()) {
			rep.setHeader(item.getKey(), item.getValue());
		}
	}

	// get all cookies by HashMap
	protected final HashMap<String, String> cookies() {
		// When a cookie name is sent twice, the later value is kept. Returns an empty map when no
		// cookies were sent.
		HashMap<String, String> res = new HashMap<>();
		Cookie[] allCookies = req.getCookies();
		Cookie temp = null;
		int i = 0;
		if (allCookies != null) {
			for (i = 0; i < allCookies.length; i++) {
				temp = allCookies[i];
				res.put(temp.getName(), temp.getValue());
			}
		}
		allCookies = null;
		return res;
	}

	// find specified respective value by key
	protected final String cookie(String key) {
		// Returns the first cookie with that name, or "" when none match.
		String res = "";
		Cookie[] allCookies = req.getCookies();
		Cookie temp = null;
		int i = 0;
		if (allCookies != null) {
			for (i = 0; i < allCookies.length; i++) {
				temp = allCookies[i];
				if (temp.getName().equals(key)) {
					res = temp.getValue();
					break;
				}
			}
		}
		return res;
	}

	// set cookie
	protected final void cookie(String key, String value) {
		// Default max age is 30000 seconds, on path "/".
		cookie(key, value, 30000, "/");
	}

	// set cookie
	protected final void cookie(String key, String value, int expired) {
		cookie(key, value, expired, "/");
	}

	// set cookie, delete it if expired <= 0 or value is null
	protected final void cookie(String key, String value, int expired, String path) {
		// A delete must use the same path the cookie was set with, or the browser keeps the
		// original cookie.
		if (expired > 0 && value != null) {
			Cookie tcookie = new Cookie(key, value);
			tcookie.setMaxAge(expired);
			tcookie.setPath(path);
			rep.addCookie(tcookie);
			tcookie = null;
		} else {
			deleteCookie(key, path);
		}
	}
	
	// 删除键值为key的cookie
	protected final void cookiedel(String key) {
		deleteCookie(key, "/");
	}

	/**
	 * Sends a null-valued cookie with max age 0 on the given path, which tells the browser to drop
	 * it.
	 */
	protected final void deleteCookie(String key, String path) {
		Cookie tcookie = new Cookie(key, null);
		tcookie.setPath(path);
		tcookie.setMaxAge(0);
		rep.addCookie(tcookie);
		tcookie = null;
	}
	
	/**
	 * Returns "" for a missing key, because toString on null throws and the exception is caught.
	 */
	protected final String sess2str(String key) {
		String res = "";
		try {
			res = session(key).toString();
		} catch (Exception e) {
		}
		return res;
	}

	/**
	 * sess2int, sess2long, sess2float and sess2double read the attribute directly and return 0
	 * when it is missing. The text is converted by toInt and its sibling helpers.
	 */
	protected final int sess2int(String key) {
		int res = 0;
		try {
			res = toInt(sess.getAttribute(key).toString());
		} catch (Exception e) {
		}
		return res;
	}

	protected final long sess2long(String key) {
		long res = 0;
		try {
			res = toLong(sess.getAttribute(key).toString());
		} catch (Exception e) {
		}
		return res;
	}

	protected final float sess2float(String key) {
		float res = 0;
		try {
			res = toFloat(sess.getAttribute(key).toString());
		} catch (Exception e) {
		}
		return res;
	}

	protected final double sess2double(String key) {
		double res = 0;
		try {
			res = toDouble(sess.getAttribute(key).toString());
		} catch (Exception e) {
		}
		return res;
	}

	/**
	 * Copies every attribute except empty names and the reserved "---jkas-accessed---" key, which
	 * the session helpers also refuse to read or write.
	 */
	protected final HashMap<String, Object> sessions() {
		HashMap<String, Object> res = new HashMap<>();
		Enumeration<String> e = sess.getAttributeNames();
		String name = null;
		while (e.hasMoreElements()) {
			name = e.nextElement();
			if(!isEmpty(name)){
				if (!name.equals("---jkas-accessed---")) {
					res.put(name, session(name));
				}
			}
		}
		e = null;
		return res;
	}

	/**
	 * The cast is unchecked, so a wrong T is not caught here; the ClassCastException surfaces
	 * where the caller uses the value.
	 */
	@SuppressWarnings("unchecked")
	protected final <T> T sess(String key) {
		T res = null;
		if (!key.equals("---jkas-accessed---")) {
			try {
				res = (T) sess.getAttribute(key);
			} catch (Exception e) {
			}
		}
		return res;
	}

	protected final Object session(String key) {
		Object res = null;
		if (!key.equals("---jkas-accessed---")) {
			try {
				res = sess.getAttribute(key);
			} catch (Exception e) {
			}
		}
		return res;
	}

	/**
	 * A null value removes the key, and the reserved key is never written.
	 */
	protected final void session(String key, Object value) {
		if (!key.equals("---jkas-accessed---")) {
			if (value != null) {
				sess.setAttribute(key, value);
			} else {
				sess.removeAttribute(key);
			}
		}
	}
	//getId - the session identifier assigned by the servlet container
	protected final String sessionid() {
		return sess.getId();
	}
	// timestamp 创建时间
	protected final long sessionCreateTime(){
		return sess.getCreationTime();
	}
	// timestamp 超时前最后发送请求时间
	protected final long sessionLastTime(){
		return sess.getLastAccessedTime();
	}
	//返回 会话存活时间
	protected final int sessionMaxInterval(){
		return sess.getMaxInactiveInterval();
	}
	// session timeout interval
	protected final void sessionMaxInterval(int interval){
		sess.setMaxInactiveInterval(interval);
	}

	// session remove by key
	protected final void sessdel(String key) {
		session(key, null);
	}

	/**
	 * Invalidates the whole session, not a single key.
	 */
	protected final void sessdel() {
		sess.invalidate();
	}

	// verify capacha (id char or string)
	protected final boolean verifyCapacha(String verCode) {
		// Single use: the stored code is removed whether or not it matches, so a retry needs a new
		// image. An empty stored code never matches, and the comparison ignores case.
		boolean res = false;
		String code = sess2str("verCode");
		// not null,not empty
		if (!isEmpty(code) && code.equalsIgnoreCase(verCode)) {
			res = true;
		}
		// remove verCode
		session("verCode", null);
		return res;
	}

	// verify capacha (id int)
	protected final boolean verifyCapacha(int verCode) {
		// A missing or non-numeric stored code reads as 0 through sess2int.
		boolean res = false;
		int code = sess2int("verCode");
		if (code == verCode) {
			res = true;
		}
		// remove verCode
		session("verCode", null);
		return res;
	}

	// verify capacha by click position
	protected final boolean verifyCapacha(int verX, int verY) {
		return verifyCapacha(verX, verY, 32, 32);
	}

	/**
	 * Uses an 18 by 18 hit box instead of the 32 by 32 default.
	 */
	protected final boolean verifyLetterPos(int posX, int posY) {
		return verifyCapacha(posX, posY, 18, 18);
	}

	/**
	 * The session holds the target as int[]{x, y}. A click passes when its x lies strictly between
	 * x and x+dx and its y strictly between y-dy and y. Example: stored {100, 50} with dx = dy =
	 * 32 accepts (110, 40), since 100 < 110 < 132 and 18 < 40 < 50. A zero box size becomes 32,
	 * and a click with both coordinates at most 0 fails. A missing or non-array code fails inside
	 * the try, and the code is removed either way.
	 */
	protected final boolean verifyCapacha(int verX, int verY, int dx, int dy) {
		boolean res = false;
		if (dx == 0) {
			dx = 32;
		}
		if (dy == 0) {
			dy = 32;
		}
		if (verX > 0 || verY > 0) {
			try {
				// session x,y
				int[] oxy = (int[]) session("verCode");
				if (verX > oxy[0] && verX < (oxy[0] + dx) && verY < oxy[1] && verY > (oxy[1] - dy)) {
					res = true;
				}
			} catch (Exception e) {
			}
		}
		// remove verCode
		session("verCode", null);
		return res;
	}

	// print L10n L(String)
	protected final String L(String lan) {
		// Returns "Locale is disabled" until localeInit has created the shared Lang.
		String lanstr = "Locale is disabled";
		if (lang != null) {
			lanstr = Lang.get(lan);
		}
		return lanstr;
	}

	/*************************************************************************************************
								param(trim,int,float,long)
	*************************************************************************************************/
	// params
	protected final HashMap<String, String> P() {
		// Merges every request parameter, joining multi-valued ones with commas, so a=1&a=2 gives
		// "1,2". Body fields parsed in start are already in params.
		Map<String, String[]> p = req.getParameterMap();
		HashMap<String, String> ps = new HashMap<>();
		String[] values = null;
		String value = "";
		int len = 0, i = 0;
		if(p != null){
			for (Map.Entry<String, String[]> item : p.entrySet()) {
				values = item.getValue();
				if(values != null){
					len = values.length;
					for (i = 0; i < len; i++) {
						if (i > 0) {
							sb.append(",");
						}
						sb.append(values[i]);
					}
					ps.put(item.getKey(), sb.toString());
					sb.delete(0, sb.length());
				}
			}
		}
		// Route params are put last, so they win over a request parameter with the same name.
		ps.putAll(this.params);// get params from other module
		return ps;
	}
	
	/**
	 * True if the key is a request parameter or in params; a present but empty value still counts.
	 */
	protected final boolean Phas(String key){
		Map<String, String[]> p = req.getParameterMap();
		if(p.containsKey(key) || params.containsKey(key)){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Ptrim and the other string variants below apply one transform to the value from P, so they
	 * share its request-then-params-then-default lookup.
	 */
	protected final String Ptrim(String p) {
		return P(p).trim();
	}

	protected final String Ptrim(String p, String v) {
		return P(p, v).trim();
	}

	/**
	 * Returns 0 when the value is missing or not a number; the two-argument form returns the given
	 * default instead, including for an empty value. Pdouble, Pint and Plong follow the same rule.
	 * Example: Pint("page", 1) gives 1 for page=abc or an absent page, and 3 for page=3.
	 */
	protected final float Pfloat(String p) {
		float v = 0.0f;
		try {
			v = Float.parseFloat(P(p));
		} catch (Exception e) {
		}
		return v;
	}

	protected final float Pfloat(String p, float v) {
		try {
			String pv = P(p);
			if (!isEmpty(pv)) {
				v = Float.parseFloat(pv);
			}
		} catch (Exception e) {
		}
		return v;
	}

	protected final double Pdouble(String p) {
		double v = 0.0D;
		try {
			v = Double.parseDouble(P(p));
		} catch (Exception e) {
		}
		return v;
	}

	protected final double Pdouble(String p, double v) {
		try {
			String pv = P(p);
			if (!isEmpty(pv)) {
				v = Double.parseDouble(pv);
			}
		} catch (Exception e) {
		}
		return v;
	}

	protected final int Pint(String p) {
		int v = 0;
		try {
			v = Integer.parseInt(P(p));
		} catch (Exception e) {
		}
		return v;
	}

	protected final int Pint(String p, int v) {
		try {
			String pv = P(p);
			if (!isEmpty(pv)) {
				v = Integer.parseInt(pv);
			}
		} catch (Exception e) {
		}
		return v;
	}

	protected final long Plong(String p) {
		long v = 0l;
		try {
			v = Long.parseLong(P(p));
		} catch (Exception e) {
		}
		return v;
	}

	protected final long Plong(String p, long v) {
		try {
			String pv = P(p);
			if (!isEmpty(pv)) {
				v = Long.parseLong(pv);
			}
		} catch (Exception e) {
		}
		return v;
	}

	protected final String Plow(String p) {
		return P(p).toLowerCase();
	}

	protected final String Plow(String p, String v) {
		return P(p, v).toLowerCase();
	}

	protected final String Pup(String p) {
		return P(p).toUpperCase();
	}

	protected final String Pup(String p, String v) {
		return P(p, v).toUpperCase();
	}

	/**
	 * The separator is a regular expression for String.split, so a pipe must be escaped. An absent
	 * parameter gives a one-element array holding "".
	 */
	protected final String[] Parr(String p) {
		return Parr(p, ",");
	}

	protected final String[] Parr(String p, String c) {
		return P(p).split(c);
	}

	protected final String Pescape(String p) {
		return escape(P(p));
	}

	protected final String Pescape(String p, String v) {
		return escape(P(p, v));
	}

	protected final String Phtml(String p) {
		return htmlentities(P(p));
	}

	protected final String Phtml(String p, String v) {
		return htmlentities(P(p, v));
	}

	// html text only
	protected final String Punhtml(String p) {
		return html2text(P(p)).trim();
	}

	protected final String Punhtml(String p, String v) {
		return html2text(P(p, v)).trim();
	}

	// 移除html标签内的特殊字符
	protected final String Psafehtml(String p) {
		return safeHtml(P(p)).trim();
	}

	protected final String Psafehtml(String p, String v) {
		return safeHtml(P(p, v)).trim();
	}
	
	// 移除html标签内的特殊字符(保留帮顶img显示类型)
	protected final String Psafeimghtml(String p){
		return safeWithImageHtml(P(p)).trim();
		
	}
	
	protected final String Psafeimghtml(String p,String v){
		return safeWithImageHtml(P(p, v)).trim();
	}

	// 完全移除html 包括标签内的内容
	protected final String Pcleanhtml(String p) {
		return cleanHtml(P(p)).trim();
	}

	protected final String Pcleanhtml(String p, String v) {
		return cleanHtml(P(p, v)).trim();
	}

	protected final String Preplace(String p, String str, String newstr) {
		return P(p).replace(str, newstr);
	}

	protected final String Preplace(String p, String str, String newstr, String v) {
		return P(p, v).replace(str, newstr);
	}

	// param string-value
	protected final String P(String p) {
		return P(p, "");
	}

	// param string-value,defaultvalue
	protected final String P(String p, String defaultvalue) {
		// Lookup order is the request parameter (multi-values joined with commas), then params
		// from the route or POST body, then defaultvalue. Any exception yields "" rather than the
		// default.
		String v = null;
		Map<String, String[]> pv = req.getParameterMap();
		try {
			String[] values = pv.get(p);
			if (values != null) {
				if (values.length > 1) {
					int len = values.length, i = 0;
					for (i = 0; i < len; i++) {
						if (i > 0) {
							sb.append(",");
						}
						sb.append(values[i]);
					}
					v = sb.toString();
					sb.delete(0, sb.length());
				} else {
					v = values[0];
				}
			}
			//request not found,search from other module params
			if (v == null) {
				// Only consulted when the request has no parameter of that name at all.
				v = this.params.get(p);
			}
			// not found value,so value = defaultvalue;
			if (v == null) {
				v = defaultvalue;
			}
			values = null;
		} catch (Exception e) {
			v = "";
		}
		pv = null;
		return v;
	}

	/*************************************************************************************************
												tools
	*************************************************************************************************/
	protected final void pdf2jpgOut(int page, String pdfpath) {
		pdf2imgOut(page, 1f, pdfpath, "jpg");
	}

	protected final void pdf2jpgOut(int page, final float scale, String pdfpath) {
		pdf2imgOut(page, scale, pdfpath, "jpg");
	}

	// jpg,png,...
	protected final void pdf2imgOut(int page, final float scale, String pdfpath, String type) {
		// Sets the Content-Type from type through strc, then renders the page at the given scale.
		// Failures are only logged, after the header has been set.
		header("Content-Type", strc("image/", type));
		try {
			ImageIO.write(pdf2img(page, scale, pdfpath), type, out);
		} catch (Exception e) {
			log(e.toString());
		}
	}

	// jpg,png,...
	protected final void imgOut(BufferedImage img, String type) {
		header("Content-Type", strc("image/", type));
		try {
			ImageIO.write(img, type, out);
		} catch (Exception e) {
			log(e.toString());
		}
	}

	// qrcode
	protected final void qrcodeOut(String str, int size) {
		// Each qrcode writer below streams PNG data to rep.getOutputStream() and only logs
		// failures. The overloads differ in which qrcode, qrcodelogo or qrcodetext arguments they
		// pass on.
		header("Content-Type", "image/png");
		try {
			ImageIO.write(qrcode(str, size), "png", rep.getOutputStream());
		} catch (Exception e) {
			log(e.toString());
		}
	}

	protected final void qrcodeOut(String str, int size, String logo) {
		header("Content-Type", "image/png");
		try {
			ImageIO.write(qrcodelogo(str, size, logo, null), "png", rep.getOutputStream());
		} catch (Exception e) {
			log(e.toString());
		}
	}

	protected final void qrcodeOut(String str, int size, String logo, String text) {
		header("Content-Type", "image/png");
		try {
			ImageIO.write(qrcodelogo(str, size, logo, text), "png", rep.getOutputStream());
		} catch (Exception e) {
			log(e.toString());
		}
	}

	// onColor ,offColor setting
	protected final void qrcodeOut(String str, int size, int onColor, int offColor) {
		header("Content-Type", "image/png");
		try {
			ImageIO.write(qrcode(str, size, onColor, offColor), "png", rep.getOutputStream());
		} catch (Exception e) {
			log(e.toString());
		}
	}

	// onColor ,offColor setting
	protected final void qrcodeOut(String str, int size, int onColor, int offColor, String logo) {
		header("Content-Type", "image/png");
		try {
			ImageIO.write(qrcodelogo(str, size, onColor, offColor, logo), "png", rep.getOutputStream());
		} catch (Exception e) {
			log(e.toString());
		}
	}

	// onColor ,offColor setting
	protected final void qrcodeOut(String str, int size, int onColor, int offColor, String logo, String text) {
		header("Content-Type", "image/png");
		try {
			ImageIO.write(qrcodelogo(str, size, onColor, offColor, logo, text), "png", rep.getOutputStream());
		} catch (Exception e) {
			log(e.toString());
		}
	}

	// boolean isround,isTransparent(圆角/透明)
	protected final void qrcodeOut(String str, int size, int onColor, int offColor, String logo, String text, boolean round,
			boolean transparent) {
		header("Content-Type", "image/png");
		try {
			ImageIO.write(qrcodelogo(str, size, onColor, offColor, logo, text, round, transparent), "png",
					rep.getOutputStream());
		} catch (Exception e) {
			log(e.toString());
		}
	}

	// qrcode with text
	protected final void qrcodeTextOut(String str, int size, String text) {
		header("Content-Type", "image/png");
		try {
			ImageIO.write(qrcodetext(str, size, text), "png", rep.getOutputStream());
		} catch (Exception e) {
			log(e.toString());
		}
	}

	protected final void qrcodeTextOut(String str, int size, int onColor, int offColor, String text) {
		header("Content-Type", "image/png");
		try {
			ImageIO.write(qrcodetext(str, size, onColor, offColor, text), "png", rep.getOutputStream());
		} catch (Exception e) {
			log(e.toString());
		}
	}

	// barcode as png
	protected final void barcodeOut(String contents, String format, int width, int height) {
		// format is passed to barcode unchanged, and the output is written as PNG.
		header("Content-Type", "image/png");
		try {
			ImageIO.write(barcode(contents, format, width, height), "png", out);
		} catch (Exception e) {
			log(e.toString());
		}
	}

	// assign vars
	protected final void assign(String k, Object v) {
		// Recreates the map if destroy has already cleared it. A key assigned twice keeps its last
		// value.
		if (viewparams == null) {
			viewparams = new HashMap<>();
		}
		viewparams.put(k, v);
	}

	// fetch html page do not echo
	protected final String fetch_str(String str) {
		// Renders the given template text with the assigned vars, then clears them, so vars must
		// be assigned again before every render. Needs views enabled, because view is null
		// otherwise.
		String res = view.fetchStr(str, viewparams);
		viewparams.clear();
		return res;
	}

	// fetch html page do not echo = fetch(Act)
	protected final String fetch() {
		// Builds the template path as view_path/view_theme/[Mod/]App/Act.suffix, with the defaults
		// "themes", "default" and "html", and lower-cases all of it. Example: App "User" and Act
		// "List" with no module give "themes/default/user/list.html". The defaults are also
		// written back into view_path and view_theme.
		String res = "View is disabled";
		if (view != null) {
			String view_tpl = C("view_tpl"), tplpath = null;
			if (view_tpl == null || view_tpl.equals("")) {
				view_tpl = "html";
			}
			if (view_path == null || view_path.equals("")) {
				view_path = "themes";
			}
			if (view_theme == null || view_theme.equals("")) {
				view_theme = "default";
			}
			String tpl = Act;
			// An Act that contains a slash or backslash is used as a path below the theme, with no
			// App prefix.
			if (tpl.indexOf("/") == -1 && tpl.indexOf("\\") == -1) {
				if(module_enable){
					if(Mod != null && !Mod.equals("")){
						sb.append(Mod).append("/");
					}
				}
				tpl = sb.append(App).append("/").append(tpl).toString();
				sb.delete(0, sb.length());
			}
			tplpath =sb.append(view_path).append("/").append(view_theme).append("/").append(tpl).append(".").append(view_tpl).toString();
			tplpath = tplpath.toLowerCase();
			sb.delete(0, sb.length());
			res = fetch(tplpath);
			tplpath = null;
			view_tpl = null;
			tpl = null;
		}
		return res;
	}

	// fetch html page do not echo
	protected final String fetch(String tpl) {
		// tpl is resolved against ROOT_PATH for the existence check. A missing file returns the
		// "Template ... not found!" text instead of rendering, and the assigned vars are cleared
		// either way.
		String res = sb.append("Template ").append(tpl).append(" not found!").toString();
		sb.delete(0, sb.length());
		// judge tpl:view or others
		File tf = new File(ROOT_PATH, tpl);
		if(tf.exists()){
			res = view.display(tpl, viewparams);
		}
		tf = null;
		viewparams.clear();
		return res;

	}

	// invoke view for page pages
	protected final void display() {
		// Renders the template named after the current action.
		display(Act);
	}

	// invoke view by display(tpl);tpl:views's path, without suffix
	protected final void display(String tpl) {
		// Follows the same path rules as fetch(), but writes the rendered page or the not-found
		// message to the client, and prints "View is disabled" when no engine exists. Vars are
		// cleared in all three cases.
		if (view != null) {
			String view_tpl = C("view_tpl"), tplpath = null;
			if (view_tpl == null || view_tpl.equals("")) {
				view_tpl = "html";
			}
			if (view_path == null || view_path.equals("")) {
				view_path = "themes";
			}
			if (view_theme == null || view_theme.equals("")) {
				view_theme = "default";
			}
			if (tpl.indexOf("/") == -1 && tpl.indexOf("\\") == -1) {//-1 is not found
				if(module_enable){
					if(Mod != null && !Mod.equals("")){
						sb.append(Mod).append("/");
					}
				}
				tpl = sb.append(App).append("/").append(tpl).toString();
				sb.delete(0, sb.length());
			}
			tplpath = sb.append(view_path).append("/").append(view_theme).append("/").append(tpl).append(".").append(view_tpl).toString();
			tplpath = tplpath.toLowerCase();
			sb.delete(0, sb.length());
			// judge tpl:view or others
			File tf = new File(ROOT_PATH, tplpath);
			if(tf.exists()){
				echo(view.display(tplpath, viewparams));
			}else{
				echo(sb.append("Template ").append(tplpath).append(" not found!").toString());
				sb.delete(0, sb.length());
			}
			tf = null;
		} else {
			echo("View is disabled");
		}
		viewparams.clear();
	}

	/*************************************************************************************************
											cache
	*************************************************************************************************/

	// search value by key
	protected final String cacheStr(String key) {
		// Returns "" when caching is off or the key is absent, and String.valueOf of the value
		// otherwise.
		if (cache != null) {
			Object obj = cache.get(key);
			if (obj != null) {
				return String.valueOf(obj);
			}
		}
		return "";
	}

	/**
	 * A wrong T is not detected here, because the generic cast is erased; the caller sees the
	 * ClassCastException when it uses the value.
	 */
	@SuppressWarnings("unchecked")
	protected final <T> T cache(String key) {
		if (cache != null) {
			try {
				return (T) cache.get(key);
			}catch (ClassCastException cce) {
			} catch (Exception e) {
			}
		}
		return null;
	}
	/**
	 * These four read cache directly, so they need cache_enable "1"; with caching off, cache is
	 * null.
	 */
	protected final int cache2int(String key) {
		return toInt(cache.get(key));
	}

	protected final long cache2long(String key) {
		return toLong(cache.get(key));
	}

	protected final float cache2float(String key) {
		return toFloat(cache.get(key));
	}

	protected final double cache2double(String key) {
		return toDouble(cache.get(key));
	}

	// set cache, delete it if value is null
	protected final void cache(String key, Object value) {
		// Does nothing when caching is off, and a null value deletes the key.
		if (cache != null) {
			if (value == null) {
				cache.delete(key);
			} else {
				cache.set(key, value);
			}
		}
	}

	// clear cache by key
	protected final void cachedel(String key) {
		if (cache != null) {
			cache.delete(key);
		}
	}

	// clear cache
	protected final void cacheclear() {
		if (cache != null) {
			cache.empty();
		}
	}

	// clear cache
	protected final void cacheclean() {
		if (cache != null) {
			cache.empty();
		}
	}

	// clear cache by t value
	protected final void cache(int t) {
		// Only t == 0 empties the cache; other values do nothing.
		if (t == 0)
			if (cache != null) {
				cache.empty();
			}
	}

	// set cache with expiry
	protected final void cache(String key, Object value, int expired) {
		// A null value is passed on as is here, not turned into a delete as in cache(key, value).
		if (cache != null) {
			cache.set(key, value, expired);
		}
	}

	// get files
	protected final ArrayList<HashMap<String, String>> FILES() {
		// Null unless the request was a multipart POST.
		return this.files;
	}

	// get file by field name
	protected final HashMap<String, String> FILE(String name) {
		// Looks up the field's index in fpos. An unknown name unboxes null, throws, is caught and
		// leaves index at -1, so the result is an empty map rather than null.
		HashMap<String, String> res = new HashMap<>();
		if(this.fpos != null && this.files != null){
			if(!this.files.isEmpty()){
				int index = -1;
				try{
					index = this.fpos.get(name);
				}catch(Exception e){}
				if(index > -1){
					res = this.files.get(index);
				}
			}

		}
		return res;
	}

	// get initParam by name
	protected final String getInitParam(String key) {
		// Returns "" before any config is bound, and also when the parameter is absent.
		String res = "";
		if (scfg != null) {
			res = scfg.getInitParameter(key);
		}
		return res == null ? "" : res;
	}

	// get count of requests
	protected final int getRequestCount() {
		return RD.requests();
	}

	protected final int getSessionCount() {
		return RD.sessions();
	}
	/**
	 * Needs a bound config, since scfg is null before the first setServletConfig.
	 */
	protected final String serverInfo(){
		return scfg.getServletContext().getServerInfo();
	}
	
	
	public static Base getInstance() {
		return INSTANCE;
	}

	/**
	 * Ends the request. It drops sb, closes out for statuses below 400, closes the body streams,
	 * nulls the view vars and deletes each upload's temp_name file, also removing the jkasupgress
	 * session attribute. Helpers that use sb need setServletConfig again, which creates a new
	 * builder.
	 */
	public final void destroy() {
		sb = null;
		try{if(rep.getStatus() < 400) out.close();}catch(Exception e){}// after sendError the container writes the error page
		// ins is null when the body was never read, and the catch absorbs that case.
		try{ins.close();}catch(Exception e){}
		if(baosbody != null){
			try{baosbody.close();}catch(Exception e){}
		}
		baosbody = null;
		out = null;
		viewparams = null;
		if(files != null){
			try{
				for(HashMap<String, String> file:files){
					if(file != null){
						String filepath = file.get("temp_name");
						// An entry without temp_name makes new File throw, which stops the loop;
						// the exception is logged.
						File f = new File(filepath);
						if(f.exists()){f.delete();}
						sess.removeAttribute("jkasupgress");//删除session对象
					}
				}
			}catch(Exception e){
				log(e.toString());
			}
		}
	}

}
