/*
 * Row bean for it4_item. toString joins id, name and qty with colons and adds made as yyyy-MM-dd
 * HH:mm:ss only when it is set.
 */
package org.dalrodex.it4;

import java.util.Date;

/** Row bean of it4_item. */
public class Item {
	private Integer id, qty;
	private String name;
	private Date made;

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }
	public Integer getQty() { return qty; }
	public void setQty(Integer qty) { this.qty = qty; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public Date getMade() { return made; }
	public void setMade(Date made) { this.made = made; }

	@Override
	public String toString() {
		// A null id or qty prints as null. A row with id 1, pear and qty 4 but no date gives
		// 1:pear:4.
		return id + ":" + name + ":" + qty + (made == null ? "" : ":" + new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(made));
	}
}
