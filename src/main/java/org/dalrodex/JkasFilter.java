/*
 * Filters every request and forward before it reaches a servlet. It wraps the request in a
 * JkasRequest, turns callers away with 503 when the RD counters exceed the configured request or
 * user limits, and sets UTF-8 on request and response. When keyword filtering is on, it builds one
 * lower-cased string from the path and parameters, checks it against the keyword list and then the
 * optional Filters plugin, and answers 403 with a log line on a hit. init fills the static
 * settings that doFilter reads, so it must run first.
 */
package org.dalrodex;

import java.io.IOException;
import java.util.Map;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.annotation.WebFilter;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.dalrodex.core.Config;
import org.dalrodex.core.CustomSQL;
import org.dalrodex.core.Filters;
import org.dalrodex.core.Jkas;
import org.dalrodex.core.JkasRequest;
import org.dalrodex.core.Loger;
import org.dalrodex.core.RD;

@WebFilter(
	filterName = "JkasFilter", 
	urlPatterns = {
		"/*"
	},
	dispatcherTypes = {
		DispatcherType.REQUEST,
		DispatcherType.FORWARD
	})
public final class JkasFilter implements Filter{
	
	// Set once in init from Config.getInstance and handed to every JkasRequest.
	Config conf = null;
	
	private static ServletContext sc = null;
	private static int MAX_REQUESTS = 0; //最大并发限制，默认没有限制
    private static int MAX_SESSIONS = 0; //最大用户限制，默认没有限制
    private static boolean filter_enable = false;
    private static Filters customFilter = null;
    // Session attribute that marks a session already admitted; sessions carrying it skip the
    // user-limit check.
    private static String sessioned_tag = "---jkas-accessed---";
    // Keywords from filter_str, split on '|'; filter compares them by substring against a
    // lower-cased string, without changing their case.
    private static String[] filterstrs = null;

	// Drops the references set up by init.
	@Override
	public void destroy() {
		conf = null;
		filterstrs = null;
		sessioned_tag = null;
		customFilter = null;
		sc = null;
	}
	
	@Override
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		
		// The session is created here if needed so the marker attribute can be read and set on it.
		JkasRequest jreq = new JkasRequest((HttpServletRequest) request,conf);
		HttpSession sess = jreq.getSession(true);
		
		//并发与用户数限制
		if( MAX_REQUESTS > 0 && RD.requests() >= MAX_REQUESTS){
			((HttpServletResponse) response).sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE,"Service Unavailable,Too many requests, please try again later.");
        }else if((sess.getAttribute(sessioned_tag) == null && MAX_SESSIONS > 0) && RD.sessions() > MAX_SESSIONS){
        	// Discards the session that getSession(true) just created. Only untagged sessions
        	// reach here, so with MAX_SESSIONS=100 a new visitor is refused once RD.sessions()
        	// reaches 101, while tagged sessions keep working.
        	sess.invalidate();
        	((HttpServletResponse) response).sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE,"Service Unavailable,Too many users, please try again later.");
        }else{
		
			// Paired with RD.request(false) below, which runs once the chain has answered or
			// anything on the way has thrown.
			RD.request(true);
			try{
			// Later requests in this session skip the user limit.
			sess.setAttribute(sessioned_tag, true);//标记会话已访问
			
		    jreq.setCharacterEncoding("utf-8");
		    response.setContentType("text/html;charset=utf-8");
			response.setCharacterEncoding("utf-8");
			
		    jreq.setCharacterEncoding("utf-8");
		    response.setContentType("text/html;charset=utf-8");
			response.setCharacterEncoding("utf-8");
			
			String res = "";
			if(filter_enable){
				Map<String,String[]> params = jreq.getParameterMap();
				// Path and parameters are joined with no separators. For example, path /a.do with
				// q=[x,y] gives "/a.doq=xy", so a keyword can match across a name and a value or
				// across two values.
				StringBuilder sb = new StringBuilder();
				sb.append(jreq.getServletPath());
				for (Map.Entry<String,String[]> item : params.entrySet()) {  
		            sb.append(item.getKey()).append("=");
		            for(String v:item.getValue()){
		            	sb.append(v);
		            }
		        }
				params = null;
				
				String fstr = sb.toString().toLowerCase();
				sb.delete(0, sb.length());
				
				if(fstr != null && !"".equals(fstr)){
					// The plugin is consulted only when no keyword matched; any non-empty result
					// blocks the request.
					res = filter(jreq,fstr);
					if(customFilter != null && (res == null || "".equals(res)))
						res = customFilter.doFilter(jreq, fstr);
				}
				
				fstr = null;
			}
			
			if(filter_enable && !"".equals(res)){
				StringBuilder sb = new StringBuilder();
	    		// Comes from X-Forwarded-For when present, so it is the value the client or proxy
	    		// sent.
	    		String ip = getRemoteAddress(jreq);
	    		Loger.notice(String.format("Filters:%s,ip:%s", res,ip));
	    		((HttpServletResponse) response).sendError(HttpServletResponse.SC_FORBIDDEN,sb.append("Sorry, Forbidden, system refused! Your IP:").append(escapeHtml(ip)).toString());
	    		sb.delete(0, sb.length());
			}else{	
				// Downstream code receives the JkasRequest wrapper, not the container's request.
				chain.doFilter(jreq, response);
			}
			}finally{RD.request(false);}
		}
		jreq = null;
		sess = null;
	}

	@Override
	public void init(FilterConfig config) throws ServletException {
		
		sc = config.getServletContext();
		conf = Config.getInstance();
		Jkas.setContext(sc,conf,null);
		// Only the exact value "1" turns filtering on.
		filter_enable = "1".equals(Config.get("filter_enable"));
		if(filter_enable){
			filterstrs = Config.get("filter_str").split("\\|");
			String filterClass = Config.get("filter_class");
			
			//读取扩展过滤功能
			try{
				// A missing or failing filter_class leaves customFilter null, and only the keyword list is
				// used.
				Class<?> clz = Class.forName(filterClass);
				customFilter = (Filters)clz.newInstance();
			}catch(Exception ce){}
		}
		
		try{
			// A missing or non-numeric value falls back to 0, which means no limit.
			MAX_REQUESTS = Integer.valueOf(Config.get("max_requests"));
		}catch(Exception e){
			MAX_REQUESTS = 0;//默认
		}
		
		try{
			MAX_SESSIONS = Integer.valueOf(Config.get("max_sessions"));
		}catch(Exception e){
			MAX_SESSIONS = 0;//默认
		}
		
		if("1".equals(Config.get("db_custom_sql"))){
			// ROOT_PATH and the directory are joined with no separator added.
			String sql_dir = new StringBuilder(Config.get("ROOT_PATH")).append(Config.get("db_custom_sql_dir")).toString();
			CustomSQL.init(sql_dir,Config.get("charset"));
			sql_dir = null;
		}
	}
	
	// Returns the first keyword found in fstr, or "" when none matches or the list is null or
	// empty.
	private final String filter(HttpServletRequest req,String fstr) {
		String res = "";
		if(filterstrs != null && filterstrs.length > 0){
			for(String k:filterstrs){
				if(fstr.indexOf(k) > -1){
					res = k;
					break;
				}
			}
		}
		
		return res;    
    }
	
	private String getRemoteAddress(HttpServletRequest hreq) {
        String ip = hreq.getHeader("x-forwarded-for");
        // Falls back to the socket address when the header is absent, empty or "unknown" in any
        // case.
        if (ip == null || ip.length() == 0 || ip.equalsIgnoreCase("unknown")) {
           ip = hreq.getRemoteAddr();
        }
        return ip;     
    } 
	
	// Replaces the five HTML-special characters with entities and copies everything else; null
	// yields "".
	private static String escapeHtml(String s) {
		if (s == null) return "";
		StringBuilder out = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '&': out.append("&amp;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}
	
	 @Override
	 public final Object clone() throws CloneNotSupportedException{
	    throw new CloneNotSupportedException();  
	 }

}
