/*
 * Builds the JavaScript text var JL={...} from locale property files. init stores root path, app,
 * locale and charset in static fields and must run before get, because root_path.endsWith would
 * otherwise throw. get layers common.j, then the module's common.j when modules are on, then the
 * app file, and later files override keys from earlier ones.
 */
package org.dalrodex.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import net.sf.json.JSONArray;

public class JsLang {
	private static String app = null;//APP名字
	private static String root_path = null;//根目录
	private static String locale = null;//语言字串
	private static String charset = "UTF-8";//编码

	private static boolean module_enable = false;//模块开启
	private static String Mod = "";//模块

	private static JsLang INSTANCE = new JsLang();

	private void JsLang() {}

	public void init(final String root_path, final String app, final String locale, String charset) {
		if (charset == null || charset.equals("")) {
			charset = "UTF-8";
		}

		JsLang.charset = charset;
		JsLang.root_path = root_path;
		JsLang.app = app;
		JsLang.locale = locale;
	}

	public String get() {
		Properties strings = new Properties();
		strings.setProperty("jkas","jkas");//保证集合至少有一项
		StringBuilder sb = new StringBuilder();

		sb.append(root_path);
		if (!root_path.endsWith("/")) {
			sb.append("/");
		}
		// Example: root /web, locale en, module shop and app home give /web/locale/en/common.j,
		// /web/locale/en/shop/common.j and /web/locale/en/shop/home.j.
		sb.append("locale/").append(locale);

		String lanpath = sb.toString();
		final String commfile = sb.append("/common.j").toString();//common file
		String modcommfile = null;

		if (module_enable && Mod != null && !Mod.equals("")) {//有模块
			sb.delete(0,sb.length());
			sb.append(lanpath).append("/").append(Mod);

			lanpath = sb.toString();
			modcommfile = sb.append("/common.j").toString();
		}

		sb.delete(0,sb.length());
		
		final String appfile = sb.append(lanpath).append("/").append(app).append(".j").toString();
		sb.delete(0,sb.length());

		File file = null;
		FileInputStream fis = null;
		InputStreamReader isr = null;

		try {

			file = new File(commfile);
			// Missing files are skipped and read errors swallowed, so get still returns the
			// entries loaded so far.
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

		// If no file existed, fis is null, so the NullPointerException here is caught and ignored.
		try {
			fis.close();
			isr.close();
		} catch (Exception e) {}


		fis = null;isr = null;

		// fromObject wraps the map in a one-element array such as [{"jkas":"jkas"}]; cutting the
		// first and last character leaves the object text.
		String res = JSONArray.fromObject(strings).toString();
		int len = res.length();
		res = res.substring(1, len - 1);
		
		res = sb.append("var JL=").append(res).toString();
		sb = null;

		return res;
	}

	public void setMod(String mod) {
		Mod = mod;
	}

	public void setModStatus(boolean status) {
		module_enable = status;
	}

	public static JsLang getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new JsLang();
		}

		return INSTANCE;
	}
}
