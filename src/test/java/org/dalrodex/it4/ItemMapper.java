/*
 * MyBatis annotated mapper on it4_item. names lists the names with qty above min in id order, and
 * add inserts one Item.
 */
package org.dalrodex.it4;

import java.util.List;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Select;

public interface ItemMapper {
	@Select("select name from it4_item where qty > #{min} order by id")
	List<String> names(int min);

	@Insert("insert into it4_item(name, qty) values(#{name}, #{qty})")
	int add(Item item);
}
