/*
 * Beetl-backed Views singleton. init builds a GroupTemplate over a file loader rooted at root,
 * using Beetl's default configuration. fetch and display render a named file after binding every
 * params entry. fetchStr builds a new string-loader GroupTemplate on each call that reuses the
 * configuration from init, so init needs to run first.
 */
package org.dalrodex.core;

import java.util.HashMap;
import java.util.Map;

import org.beetl.core.Configuration;
import org.beetl.core.GroupTemplate;
import org.beetl.core.Template;
import org.beetl.core.resource.FileResourceLoader;
import org.beetl.core.resource.StringTemplateResourceLoader;

public class ViewBeetl extends Views {
	private GroupTemplate gt = null;
	private Configuration cfg = null;
	
	private ViewBeetl()
	{
		
	}
	/**
	 * Created eagerly; the private constructor makes this the only instance.
	 */
	public static ViewBeetl INSTANCE = new ViewBeetl();

	public void init(String root, String charset, String suffix) 
	{
		// Failures are swallowed and leave gt unset, so later fetch calls fail with a
		// NullPointerException.
		try {
			FileResourceLoader fl = new FileResourceLoader(root, charset);
			cfg = Configuration.defaultConfiguration();
			gt = new GroupTemplate(fl, cfg);
			fl = null;
		} 
		catch (Exception e) 
		{
		
		}
	}

	@Override
	public void assign(String k, Object v) {
		
	}

	@Override
	public String fetchStr(String tplstr, HashMap<String, Object> params) {
		StringTemplateResourceLoader sl = new StringTemplateResourceLoader();
		// With a string loader, the tplstr key is the template text itself.
		GroupTemplate gst = new GroupTemplate(sl, cfg);
		Template st = gst.getTemplate(tplstr);
		if(st != null && params != null)
		{
			for (Map.Entry<String, Object> item : params.entrySet()) 
			{
				st.binding(item.getKey(), item.getValue());
			}
		}
		String res = st.render();
		st = null;
		return res;
	}

	@Override
	public String fetch(String tpl, HashMap<String, Object> params) {
		Template t = gt.getTemplate(tpl);
		if(t != null && params != null)
		{
			for (Map.Entry<String, Object> item : params.entrySet()) 
			{
				t.binding(item.getKey(), item.getValue());
			}
		}
		String res = t.render();
		t = null;
		return res;
	}

	@Override
	public String display(String tpl, HashMap<String, Object> params) {
		return fetch(tpl,params);
	}
	
	public static ViewBeetl getInstance()
	{
		return INSTANCE;
	}

}
