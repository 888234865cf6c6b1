/*
 * Action that echoes "shop cart" followed by P's value for id.
 */
package org.dalrodex.app.shop;

import org.dalrodex.core.C;

public class Cart extends C {
	public void index() {
		echo("shop cart " + P("id"));
	}
}
