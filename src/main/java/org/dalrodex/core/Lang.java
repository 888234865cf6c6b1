/*
 * Loads locale strings into one static Properties table that get and toMap read. Each init
 * replaces the table and loads common.l, then the enabled module's common.l, then the app's .l
 * file, so later files override earlier keys. Module name and status are static and only take
 * effect on the next init.
 */
package org.dalrodex.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class Lang {
	private static Properties strings = null;//语言集合
	InputStreamReader isr = null;

	private static boolean module_enable = false;//模块开启
	private static String Mod = "";//模块

	private static Lang INSTANCE = new Lang();

	// 应用目录下的语言存放地址
	public void init(final String root_path, final String app, final String locale, String charset) {
		if (charset == null || charset.equals("")) {
			charset = "UTF-8";
		}

		strings = null;
		strings = new Properties();//每次切换语言都会重新初始化此变量

		StringBuilder sb = new StringBuilder();
		sb.append(root_path);
		if (!root_path.endsWith("/")) {
			sb.append("/");
		}
		// Example: root /web, locale zh, module shop and app home load /web/locale/zh/common.l,
		// then /web/locale/zh/shop/common.l, then /web/locale/zh/shop/home.l.
		sb.append("locale/").append(locale);

		String lanpath = sb.toString();
		String commfile = sb.append("/common.l").toString();//common file
		String modcommfile = null;

		// Module lookup needs both setModStatus(true) and a non-empty module name.
		if (module_enable && Mod != null && !Mod.equals("")) {//有模块
			sb.delete(0,sb.length());
			sb.append(lanpath).append("/").append(Mod);

			lanpath = sb.toString();
			modcommfile = sb.append("/common.l").toString();
		}

		sb.delete(0,sb.length());
		
		final String appfile = sb.append(lanpath).append("/").append(app).append(".l").toString();
		sb = null;
		
		File file = null;
		FileInputStream fis = null;

		try {

			file = new File(commfile);
			// Absent files are skipped and load errors ignored, so a bad file leaves the table
			// with whatever was read before it.
			if (file.exists()){
				fis = new FileInputStream(file);
				isr = new InputStreamReader(fis, charset);
				try { strings.load(isr); } finally { fis.close(); }
			}

		} catch (Exception e) {}

		if(modcommfile != null){
			try {
				file = new File(modcommfile);
				if (file.exists()){
					fis = new FileInputStream(file);
					isr = new InputStreamReader(fis, charset);
					try { strings.load(isr); } finally { fis.close(); }
				}

			} catch (Exception e) {}
		}

		try {
			file = new File(appfile);
			if (file.exists()){
				fis = new FileInputStream(file);
				isr = new InputStreamReader(fis, charset);
				try { strings.load(isr); } finally { fis.close(); }
			}

		} catch (Exception e) {}

		// fis stays null when no file existed; the resulting exception is swallowed.
		try {
			fis.close();
			isr.close();
		} catch (Exception e) {}
		
		fis = null;isr = null;
	}
	
	//设置模块名加载该模块语言
	public void setMod(String mod) {Mod = mod;}
	//设置模块开启状态
	public void setModStatus(boolean status) {module_enable = status;}
	
	/**
	 * ********************************************************************************
	 * 方法	 | getInstance(), get(), toMap()
	 * ------+-------------------------------------------------------------------------
	 * 说明	 | getInstance 获取实例; get 获取某个语言; toMap 获取语言集合
	 * ********************************************************************************
	 */

	public static String get(String k) {
		// A missing key returns the text "undefined". strings is null until init has run.
		String v = "undefined";
		final Object object = strings.get(k);
		if (object != null) {
			v = object.toString();
		}

		return v;
	}
	
	public static HashMap<String, String> toMap(){
		// Copies the table into a new map, so changes to the result don't touch the loaded
		// strings. Before init, strings is null and the HashMap constructor throws.
		return new HashMap<String, String>((Map)strings);
	}

	public static Lang getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new Lang();
		}

		return INSTANCE;
	}
}
