/*
 * Serializable map from string keys to int values; toString returns an empty string.
 */
package org.dalrodex.core;

import java.io.Serializable;
import java.util.HashMap;

public class KeyEntity implements Serializable {
	private HashMap<String, Integer> data = new HashMap<>();
	
	public void set(String k, int v) {
		data.put(k, v);
	}

	/**
	 * A missing key unboxes null, which throws, so 0 is returned.
	 */
	public int get(String k) {
		try {
			return data.get(k);
		} catch (Exception e) {
			return 0;
		}
	}

	@Override
	public String toString() {
		return "";
	}
}
