/*
 * Thymeleaf-backed Views singleton. fetch and display render a file through a shared
 * FileTemplateResolver whose prefix init sets to root, while fetchStr renders the string itself as
 * the template. Each call copies params into a new Context and builds a new TemplateEngine.
 */
package org.dalrodex.core;

import java.util.HashMap;
import java.util.Map;

import org.thymeleaf.TemplateEngine;
import org.thymeleaf.context.Context;
import org.thymeleaf.templateresolver.FileTemplateResolver;

public class ViewThymeleaf extends Views {

	FileTemplateResolver resolver = new FileTemplateResolver();
	
	private ViewThymeleaf()
	{
		
	}
	
	public static ViewThymeleaf INSTANCE = new ViewThymeleaf();

	public void init(String root, String charset, String suffix) 
	{
		try 
		{
			// The resolver puts root in front of template names, so root plus tpl must form the
			// path; for example, /tpl/ and home.html give /tpl/home.html.
			resolver.setPrefix(root);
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
		Context ctx = new Context();
		if(ctx != null && params != null)
		{
			for (Map.Entry<String, Object> item : params.entrySet()) 
			{
				ctx.setVariable(item.getKey(), item.getValue());
			}
		}
		// No resolver is set here, so the engine falls back to its default string resolver and
		// treats tplstr as the template content.
		return new TemplateEngine().process(tplstr, ctx);
	}

	@Override
	public String fetch(String tpl, HashMap<String, Object> params) {
		Context ctx = new Context();
		if(ctx != null && params != null)
		{
			for (Map.Entry<String, Object> item : params.entrySet()) 
			{
				ctx.setVariable(item.getKey(), item.getValue());
			}
		}
		TemplateEngine templateEngine = new TemplateEngine();
		templateEngine.setTemplateResolver(resolver);
		return templateEngine.process(tpl, ctx);
	}

	@Override
	public String display(String tpl, HashMap<String, Object> params) {
		return fetch(tpl,params);
	}
	
	public static ViewThymeleaf getInstance()
	{
		return INSTANCE;
	}

}
