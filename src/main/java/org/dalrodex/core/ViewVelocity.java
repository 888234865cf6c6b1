/*
 * Velocity-backed Views singleton. init points the shared engine's file loader at root and
 * initializes it, and fetch and display load a named template in the stored charset and merge
 * params into it. fetchStr evaluates the string on a newly initialized default engine on each
 * call.
 */
package org.dalrodex.core;

import java.io.StringWriter;
import java.util.HashMap;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

public class ViewVelocity extends Views {

	VelocityEngine engine = new VelocityEngine();
	/**
	 * These are static and overwritten by init, so they are shared; fetch reads charset.
	 */
	static String charset = "UTF-8";
	static String root = "";
	
	private ViewVelocity()
	{
		
	}
	
	public static ViewVelocity INSTANCE = new ViewVelocity();

	public void init(String initroot, String initcharset, String suffix) 
	{
		this.charset = initcharset;
		this.root = initroot; 
		try 
		{
			engine.setProperty("resource.loader.file.path", initroot);
			// Errors during initialization are swallowed without any trace.
			engine.init();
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
		VelocityEngine veg = new VelocityEngine();
		veg.init();
		VelocityContext context = new VelocityContext(params); 
		StringWriter sw = new StringWriter();
		veg.evaluate(context, sw, "", tplstr);
		context = null;
		veg = null;
		return sw.toString();
	}

	@Override
	public String fetch(String tpl, HashMap<String, Object> params) {
		StringBuilder sb = new StringBuilder();
		// sb.append(tpl).toString() yields tpl unchanged, and the name is resolved against the
		// loader path set in init.
		Template template = engine.getTemplate(sb.append(tpl).toString(),charset);  
		sb = null;
		VelocityContext context = new VelocityContext(params); 
		StringWriter sw = new StringWriter();
		template.merge(context, sw);
		template = null;
		context = null;
		return sw.toString();
	}

	@Override
	public String display(String tpl, HashMap<String, Object> params) {
		return fetch(tpl,params);
	}
	
	public static ViewVelocity getInstance()
	{
		return INSTANCE;
	}

}
