package org.dalrodex.it4;

import org.dalrodex.core.M;

/** Model of table it4_item (table_prefix it4_). */
public class ItemM extends M {
	public ItemM() {
		priKey("id");
	}

	public ItemM all(String source) {
		setSource(source);
		return this;
	}

	public ItemM key(String key) {
		priKey(key);
		return this;
	}
}
