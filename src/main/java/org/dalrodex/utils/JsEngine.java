/*
 * Runs JavaScript through one Nashorn engine held in static fields, so every JsEngine shares one
 * global scope, script charset and errors text. init and initFile first define a global jkas
 * object of org.dalrodex.core.JsBase and then evaluate the given code. call and eval then reach
 * the functions and values those scripts defined.
 */
package org.dalrodex.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

public class JsEngine
{
	private static ScriptEngineManager manager = new ScriptEngineManager();
    private static ScriptEngine engine = manager.getEngineByName("nashorn");
    private static String charset = "UTF-8";
    private static String errors="";
    
    /**
     * The charset set here applies to later initFile calls on every instance.
     */
    public JsEngine(String charset)
    {
    	JsEngine.charset=charset;
    }
	
    private void initJkas()
    {
    	try
    	{
    		engine.eval("var JsBase = Java.type('org.dalrodex.core.JsBase'); var jkas=new JsBase();");
    	}
    	catch(Exception e){}
    }
    
	public boolean init(String jsstr)
	{
		boolean res=false;
		initJkas();
		try
		{
			engine.eval(jsstr);
			res=true;
		}
		catch(Exception e)
		{
			errors=e.toString();
		}
		return res;
	}
	
	public String eval(String jsstr)
	{
		String res="";
		try
		{
			// A script whose result is null, such as a var statement, makes toString throw, so the
			// exception text is returned instead.
			res = engine.eval(jsstr).toString();
		}catch(Exception e)
		{
			res = e.toString();
		}
		return res;
	}
	
	public boolean initFile(String filepath)
	{
		initJkas();
		boolean res=false;
		File jsfile = new File(filepath);
		if(jsfile.exists())
		{
			FileInputStream fileInputStream = null;
			Reader scriptReader = null;
			try
			{
				fileInputStream = new FileInputStream(jsfile);
				scriptReader = new InputStreamReader(fileInputStream,charset);
				engine.eval(scriptReader);
				res=true;
			}
			catch(Exception e)
			{
				errors=e.toString();
			}
			finally
			{
				try{scriptReader.close();}catch(Exception e){}
				try{fileInputStream.close();}catch(Exception e){}
			}
		}
		return res;
	}
	
	public String call(String method)
	{
		return call(method,new Object[]{});
	}
	
	public String call(String method,Object[] params)
	{
		String res="";
		try
		{
			if(engine instanceof Invocable)
			{
				Invocable invocable = (Invocable) engine;
				res=invocable.invokeFunction(method,params).toString();
			}
		}catch(Exception e){res = e.toString();}
		return res;
	}
	
	public String getError()
	{
		return errors;
	}
}
