/*
 * Subclass of CachedRowSetImpl; its constructor only calls the parent constructor.
 */
package org.dalrodex.core;

import com.sun.rowset.CachedRowSetImpl;

public class JkasResult extends CachedRowSetImpl{

	public JkasResult() throws Exception{
		super();
	}
}
