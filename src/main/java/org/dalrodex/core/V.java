/*
 * Views implementation that renders nothing: init and assign have no effect, and fetchStr, fetch
 * and display each return null.
 */
package org.dalrodex.core;

import java.util.HashMap;

public class V extends Views {

	@Override
	public void init(String root, String charset, String suffix) {

	}

	@Override
	public void assign(String k, Object v) {

	}

	@Override
	public String fetchStr(String tplstr, HashMap<String, Object> params) {
		return null;
	}

	@Override
	public String display(String tpl, HashMap<String, Object> params) {
		return null;
	}

	@Override
	public String fetch(String tpl, HashMap<String, Object> params) {
		return null;
	}

}
