/*
 * Declares native init, key-value set and get, and info-string methods, whose bodies exist outside
 * Java.
 */
package org.dalrodex.core;

public class Jkasc {
	private String name = "";
	
	public native boolean init();//初始化

	public native void set(String key, String val);
	public native String get(String key);
	public native String initInfo();
}
