package org.dalrodex.core;

import java.util.HashMap;

public abstract class Views {
	
	/**
	 * 初始化模版参数（经常安全文件夹，安全后缀）
	 */
	public abstract void init(String root,String charset,String suffix);
	
	/**
	 * 设置模版参数
	 */
	public abstract void assign(String k,Object v);
	
	/**
	 * 从字符串解析通过模版
	 */
	public abstract String fetchStr(String tplstr,HashMap<String,Object> params);
	
	/**
	 * 从文件输出模版 同时向页面输出 与 fetch 区别再与是否将结果返回
	 * 不过大多数模版引擎中 display与 fetch差不多
	 */
	public abstract String display(String tpl,HashMap<String,Object> params);
	
	/**
	 * 返回解析后模版文件内容
	 */
	public abstract String fetch(String tpl,HashMap<String,Object> params);
	
	
}
