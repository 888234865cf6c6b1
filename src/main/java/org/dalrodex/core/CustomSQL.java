/*
 * Loads named SQL texts from properties files and returns them by model and key. init must run
 * first: it reads each regular file ending in ".m" in the given directory with the given charset
 * and stores it in the static map under the file name with every ".m" removed, so "user.m" becomes
 * model "user". get then looks up a key in that model's properties and returns "" for an unknown
 * model or key.
 */
package org.dalrodex.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Properties;

public class CustomSQL {
	private static HashMap<String,Properties> sqls = new HashMap<String,Properties>();
	private static boolean enable = false;
	private static String errors = null;
	
	public static void init(String sql_dir,String charset){
		// enable is set before the directory is checked, so after a failed init get returns the
		// recorded error text instead of the disabled message.
		enable = true;
		
		if(sql_dir==null || "".equals(sql_dir)){
			errors = "sql dir is null!";
			return;
		}
		
		File f = new File(sql_dir);
		if(!f.isDirectory() || sql_dir.equals(".") || sql_dir.equals("..")){
			errors = "sql dir is not a directory!";
			return;
		}
		
    	FileInputStream fis = null;
    	InputStreamReader isr = null;
    	File []files = f.listFiles();
    	String fname = "";
    	Properties p = null;
		try {
			for(File file:files){
				fname = file.getName();
				if(!file.isFile() || !fname.endsWith(".m"))continue;
				
				p = new Properties();
				fis = new FileInputStream(file);
				isr = new InputStreamReader(fis,charset);
				p.load(isr);
				sqls.put(fname.replace(".m", ""), p);
			}
		} catch (Exception e) {
			// An exception ends the loop; files loaded before it stay in the map.
			errors = e.toString();
		}finally{
			try {
				files = null;
				fis.close();
			} catch (Exception e) {}
			try {
				isr.close();
			} catch (Exception e) {}
		}
		
		f = null;
		fis = null;
		isr = null;
	}
	
	public static String get(String model,String key){
		String sqlstr = ""; 
		if(enable){
			if(errors==null){
				Properties sql = sqls.get(model);
				if(sql!=null){
					sqlstr = (String) sql.get(key);
					sqlstr = sqlstr==null?"":sqlstr;
				}
				sql = null;
			}else{
				sqlstr = errors;
			}
		}else{
			sqlstr = "Custom sql is disabled,please enable it first!";
		}
		
		return sqlstr;
	}
	
}
