/*
 * Default filter: doFilter ignores its arguments and returns an empty string.
 */
package org.dalrodex.core;

import javax.servlet.ServletRequest;

public class Filters extends Jkas{
	public String doFilter(ServletRequest req, String paramstrs){
		return "";
	}
}
