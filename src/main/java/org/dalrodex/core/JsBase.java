/*
 * Exposes inherited Utils helpers under public final j-prefixed names. Each one passes its
 * argument unchanged to the Utils method of the matching name and returns that method's result.
 */
package org.dalrodex.core;

public class JsBase extends Utils {
	public final String jC(final String k){return super.C(k);}
	
	public final String jsys(final String k){return super.sys(k);}
	
	public final String jgetCharset(){return super.getCharset();}
	
	public final void jlog(String logmsg){log(logmsg);}
	
	public final String jmd5(String str){return md5(str);}
	public final String jsha(String str){return super.sha(str);}
	
	public final String jget(String url){return get(url);}
	public final String jpost(String url, String params){return post(url, params);}
}
