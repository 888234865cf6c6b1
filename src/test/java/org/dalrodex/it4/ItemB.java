package org.dalrodex.it4;

import org.dalrodex.core.BModel;

/** MyBatis model: a mapper insert, rolled back, then a commit. */
public class ItemB extends BModel {
	public String run() {
		ItemMapper m = getMapper(ItemMapper.class);
		Item it = new Item();
		it.setName("gone");
		it.setQty(50);
		m.add(it);
		rollback();
		it.setName("kept");
		m.add(it);
		commit();
		String res = m.names(20).toString();
		close();
		return res;
	}
}
