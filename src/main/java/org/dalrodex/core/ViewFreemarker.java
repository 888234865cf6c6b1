/*
 * FreeMarker-backed Views singleton. init sets up a shared Configuration that loads files from
 * root in the given encoding, and fetch and display render a named file with params as the data
 * model. fetchStr builds a throwaway Configuration whose only template is the given string.
 * Rendering errors come back as the exception's text instead of being thrown.
 */
package org.dalrodex.core;

import freemarker.cache.StringTemplateLoader;
import freemarker.template.Configuration;
import freemarker.template.Template;

import java.io.File;
import java.io.StringWriter;
import java.util.HashMap;

public class ViewFreemarker extends Views{

	Configuration configuration = null;
	/**
	 * Static and set by init; only fetchStr reads it.
	 */
	static String charset = "UTF-8";
	
	private ViewFreemarker()
	{
		
	}
	
	public static ViewFreemarker INSTANCE = new ViewFreemarker();

	public void init(String root, String initcharset, String suffix) 
	{
		this.charset = initcharset;
		try 
		{
			// Errors here, such as a root that is not a directory, are swallowed, so problems show
			// up only when fetch runs.
			configuration = new Configuration(Configuration.getVersion());
			configuration.setDefaultEncoding(initcharset);
			configuration.setDirectoryForTemplateLoading(new File(root));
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
		Configuration cfg = new Configuration(Configuration.getVersion());
		cfg.setDefaultEncoding(charset);
		StringTemplateLoader stringTemplateLoader=new StringTemplateLoader();
		// The string is registered under the fixed name strtpl and fetched back by that name just
		// below.
		stringTemplateLoader.putTemplate("strtpl",tplstr);
		cfg.setTemplateLoader(stringTemplateLoader);
		StringWriter stringWriter = null;
		// 最后通过 Template 的 process(Object dataModel,Writer out) 方法合并数据模型和模板
		try 
		{
			Template template = cfg.getTemplate("strtpl");
	        stringWriter = new StringWriter();
	        template.process(params, stringWriter);
	        template = null;
		} 
		catch (Exception e) 
		{
			return e.toString();
		}
		stringTemplateLoader = null;
		cfg = null;
		return stringWriter.toString();
	}

	@Override
	public String fetch(String tpl, HashMap<String, Object> params) {
		StringWriter stringWriter = null;
		// 最后通过 Template 的 process(Object dataModel,Writer out) 方法合并数据模型和模板
		try 
		{
			Template template = configuration.getTemplate(tpl);
	        stringWriter = new StringWriter();
	        template.process(params, stringWriter);
	        template = null;
		} 
		catch (Exception e) 
		{
			return e.toString();
		}
		return stringWriter.toString();
	}

	@Override
	public String display(String tpl, HashMap<String, Object> params) {
		return fetch(tpl,params);
	}
	
	public static ViewFreemarker getInstance()
	{
		return INSTANCE;
	}

}
