/*
 * Loads route aliases from a properties file and uses them to rewrite app and action names on
 * lookup.
 */
package org.dalrodex.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class Alias{

	private static Properties routers = new Properties();

	/**
	 * A null or empty path or a missing file leaves the table unchanged; repeated calls load into
	 * the same shared table.
	 */
	public static void init(String router_file,String charset){
		if(router_file!=null&&!"".equals(router_file)){
			File f = new File(router_file);
			if(f.exists()){
				FileInputStream fis = null;
				InputStreamReader isr = null;
				try{
					fis = new FileInputStream(f);
					isr = new InputStreamReader(fis,charset);
					routers.load(isr);
				}catch(Exception e){
					System.out.println(e.toString());
				}finally{
					try{fis.close();}catch(Exception e){}
					try{isr.close();}catch(Exception e){}
				}
				f=null;fis=null;isr=null;
			}
		}
	} 

	/**
	 * A key entry such as Chat.say is split on dots into the new app and action; failing that, an
	 * entry for app renames only the app.
	 */
	public static String[] get(String key,String app,String act){
		String[] res = {app,act};

		Object obj = routers.get(key);
		if(obj!=null){
			res = obj.toString().split("\\.");
		}else{
			obj = routers.get(app);
			if(obj!=null){
				res[0]=obj.toString();
			}
		}
		return res;
	}
}
