package org.dalrodex.it3;

import javax.servlet.ServletRequest;

import org.dalrodex.core.Filters;

/** filter_class: refuses any request whose text holds "blocked". */
public class Guard extends Filters {
	public String doFilter(ServletRequest req, String text) {
		return text.contains("blocked") ? "blocked" : "";
	}
}
