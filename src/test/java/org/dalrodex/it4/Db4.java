/*
 * Database actions for DbTest, each running a fixed series of ItemM calls on the it4 tables and
 * returning every result joined by |. The o helper makes results comparable as text by sorting map
 * keys, expanding int arrays and reducing Name beans to their name. The actions build on each
 * other's rows, so their expected text depends on DbTest running them in name order. Most actions
 * use a new ItemM. stale uses two models to check that query state does not leak from one call to
 * the next.
 */
package org.dalrodex.it4;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.dalrodex.core.B;
import org.dalrodex.core.C;
import org.dalrodex.core.DbResults;
import org.dalrodex.core.JkasResult;

/** Database jobs, one action each; every action returns what it saw, joined by |. */
public class Db4 extends C {

	/** Maps sorted by key, recursively, so the text is stable. */
	static Object o(Object x) {
		if (x instanceof Map) {
			// A TreeMap orders keys by their natural order, so a HashMap row prints the same way
			// each time, e.g. {id=1, name=pear, qty=4}.
			TreeMap<Object, Object> t = new TreeMap<>();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) x).entrySet()) t.put(e.getKey(), o(e.getValue()));
			return t;
		}
		if (x instanceof List) {
			List<Object> r = new ArrayList<>();
			for (Object e : (List<?>) x) r.add(o(e));
			return r;
		}
		// Int arrays such as batch counts print as [1, 1], Name beans print as their name, and
		// every other value is kept as it is.
		return x instanceof int[] ? Arrays.toString((int[]) x) : x instanceof Name ? ((Name) x).name : x;
	}

	static <K> HashMap<K, Object> map(Object... kv) {
		HashMap<K, Object> m = new HashMap<>();
		// Arguments alternate between key and value. An odd count throws
		// ArrayIndexOutOfBoundsException at the last key.
		for (int i = 0; i < kv.length; i += 2) m.put((K) kv[i], kv[i + 1]);
		return m;
	}

	static String join(Object... parts) {
		StringBuilder b = new StringBuilder();
		// A | is added before every part after the first non-empty text.
		for (Object p : parts) b.append(b.length() > 0 ? "|" : "").append(o(p));
		return b.toString();
	}

	public String model() {
		ItemM m = new ItemM();
		// The tables start empty, which is why the first three inserts return the keys 1, 2 and 3.
		m.clear();
		m.query("truncate table it4_tag");
		int a = m.fields("name,qty,made").values("pear", 2, "2024-05-06 07:08:09").insert();
		int b = m.insert(Db4.<String>map("name", "fig", "qty", 5));
		Item it = new Item();
		it.setName("kiwi");
		it.setQty(7);
		int c = m.insert(it);
		// A REPLACE on an existing id deletes and then inserts, so MariaDB reports 2 affected
		// rows.
		int rep = m.fields("id,name,qty").values(2, "fig2", 6).replace();
		int upMap = m.update(Db4.<String>map("id", 1, "qty", 4));
		it = new Item();
		it.setId(3);
		it.setQty(9);
		int upBean = m.update(it);
		m.fields("name,qty").values("tmp", 1).insert();
		int del = m.delete("name='tmp'");
		// Matches pear (id 1) and kiwi (qty 9); fig2 fails the like.
		Object where = m.where("qty", ">", 5).and("name like 'k%'").or("id", "=", 1).order("id").fields("id,name,qty").select();
		// Only ids 1 and 2 are checked; pear's qty 4 is within 1 to 5 but fig2's 6 is not, giving
		// [pear].
		Object inBetween = m.fields("name").in("id", 1, 2).between("qty", 1, 5).getCols();
		m.query("insert into it4_tag(item_id,tag) values(1,'a'),(1,'b'),(3,'c')");
		Object joined = m.as("i").fields("i.name,count(t.id) n").join("tag t", "i.id", "t.item_id").group("i.name")
				.order("n desc").limit(0, 2).select();
		// Rows with qty>1 number 3, which getCount later reports despite limit 1.
		m.count().where("qty>1").order("id").limit(0, 1).select();
		return join(a, b, c, rep, upMap, upBean, del, where, inBetween, joined, m.getCount(),
				m.where("qty", "<", 5).records(), m.get(2));
	}

	public String results() throws Exception {
		ItemM m = new ItemM();
		B b = m.fields("id,name,made").where("id=1").select2b().get(0);
		B g = m.get2b(3);
		DbResults d = m.count().fields("name").where("qty>1").order("id").limit(0, 2).select2();
		JkasResult j = m.fields("name").where("id=3").rs();
		// The cursor must be moved to the first row before getString can read it.
		j.next();
		return join(m.fields("id,name").where("id<3").order("id").selectJson(),
				m.fields("id,name,qty,made,qty*2 dbl").where("id=1").select(Item.class), m.get(1, Item.class),
				m.prepareRows("select id,name,qty,made,1 x from it4_item where id=?", Item.class, 2),
				m.fields("name,qty").where("id=2").select(Name.class),
				m.prepareSelect("select name,qty from it4_item where id=?", Name.class, 3),
				m.fields("name").order("id").getCols(Name.class),
				m.prepareCols("select name from it4_item where id>? order by id", Name.class, 1),
				b.get("name") + " " + b.get("made"), g.get("name") + " " + g.get("made"),
				d.getCount() + " " + d.getTotalCount() + " " + d.get(1, "name"), j.getString("name"));
	}

	public String prepared() {
		ItemM m = new ItemM();
		Object sel = m.prepareSelect("select name from it4_item where qty>? and id<? order by id", 1, 3);
		int ins = m.fields("name,qty").prepareInsert("plum", 8);
		int upd = m.fields("qty").where("name='plum'").prepareUpdate(11);
		ArrayList<HashMap<Integer, Object>> rows = new ArrayList<>();
		rows.add(Db4.<Integer>map(1, "b1", 2, 1));
		rows.add(Db4.<Integer>map(1, "b2", 2, 1));
		// Each map binds the two ? marks by 1-based index, so the batch inserts b1 and b2 with qty
		// 1.
		int[] batch = m.fields("name,qty").values("?,?").prepareBatchInsert(rows);
		m.prepares("select name from it4_item where id=?");
		// The statement set by prepares is reused for both selects, id 1 and then id 3.
		Object s1 = m.preparesSelect(Db4.<Integer>map(1, 1));
		Object s2 = m.preparesSelect(Db4.<Integer>map(1, 3));
		int q = m.query("update it4_item set qty=qty+1 where name like 'b%'");
		Object after = m.select("select name,qty from it4_item where name like 'b%' or qty>10 order by id");
		int[] bq = m.batchQuery(new ArrayList<>(Arrays.asList("delete from it4_item where name='b1'",
				"update it4_item set qty=0 where name in ('b2','plum')")));
		return join(sel, ins, upd, batch, s1, s2, q, after, bq);
	}

	public String trans() {
		ItemM m = new ItemM();
		m.transStart();
		m.transQuery("insert into it4_item(name,qty) values('t1',1)");
		// t1 is rolled back, so only t2, t3 and t4 remain later.
		boolean rb = m.transRollback();
		m.transEnd();
		m.transStart();
		m.transQuery("insert into it4_item(name,qty) values('t2',1)");
		ArrayList<HashMap<Integer, Object>> rows = new ArrayList<>();
		rows.add(Db4.<Integer>map(1, "t3"));
		rows.add(Db4.<Integer>map(1, "t4"));
		int[] batch = m.transPrepareBatchQuery("insert into it4_item(name,qty) values(?,2)", rows);
		boolean cm = m.transCommit();
		m.transEnd();
		return join(rb, batch, cm, m.getCols("select name from it4_item where name like 't%' order by id"),
				m.call("it4_twice(?)", Db4.<Integer>map(1, 21)),
				m.exec("it4_sum(?,?)", Db4.<String>map("1", 4, "2>", "integer")));
	}

	public String custom() {
		ItemM m = new ItemM();
		return join(m.sql("byqty", Db4.<String>map("min", 5)).select(), m.select("byqty", Db4.<String>map("min", 8)),
				m.preSelect("byname", "kiwi"));
	}

	public String sources() {
		ItemM m = new ItemM();
		// Each source's init SQL sets @src, so the value shows which connection ran the statement:
		// a read comes from r, the function call from w.
		String read = m.getOne("select @src");
		String write = m.call("it4_twice(?)", Db4.<Integer>map(1, 1));
		m.source("a");
		// source("a") covers one statement, so the result is "ar"; all("a") below covers both,
		// giving "aa".
		String once = m.getOne("select @src") + m.getOne("select @src");
		m.all("a");
		return join(read, write, once, m.getOne("select @src") + m.getOne("select @src"));
	}

	public String beans() {
		// Text "5" for id is converted into the bean's field.
		Item it = map2bean(Db4.<String>map("id", "5", "name", "x", "qty", 3), Item.class);
		return join(it, bean2map(it, new HashMap<String, Object>()), new ItemB().run());
	}

	public String one() {
		return new ItemM().getOne("select name from it4_item where id=3");
	}

	public String nullJson() {
		ItemM m = new ItemM();
		// Only qty is given, so name stays NULL, which becomes JSON null.
		int k = m.fields("qty").values(1).insert();
		m.query("insert into it4_item (name) values ('[1,2]'),(''),('{\"k\":1}'),('y'),('c:\\\\t')");
		return join(m.fields("name,qty").where("id=" + k).selectJson(), m.fields("name").where("id>" + k).order("id").selectJson());
	}

	public String decimal2b() {
		return new ItemM().fields("cast(qty as decimal(10,2)) price").where("id=1").select2b().toString();
	}

	public String beanDate() throws Exception {
		ItemM m = new ItemM();
		java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Item it = new Item();
		it.setName("d");
		it.setMade(f.parse("2023-11-14 22:13:20"));
		int k = m.insert(it);
		String ins = m.getOne("select made from it4_item where id=" + k);
		it.setId(k);
		it.setMade(f.parse("2024-01-02 03:04:05"));
		return join(ins, m.update(it), m.getOne("select made from it4_item where id=" + k));
	}

	public String quotes() {
		ItemM m = new ItemM();
		// Quotes must survive in map inserts, value lists, updates, where, getInfo and dropInfo by
		// a text key.
		int k = m.insert(Db4.<String>map("name", "o'k", "qty", 1));
		m.fields("name,qty").values("o'v", 2).insert();
		return join(k > 0, m.update(Db4.<String>map("id", k, "name", "o'k2")), m.fields("qty").where("name", "=", "o'k2").getOne(),
				m.fields("name,qty").where("name='o''v'").values("o'w", 3).update(),
				new ItemM().key("name").getInfo((Object) "o'k2").get("qty"), new ItemM().key("name").dropInfo("o'k2"),
				m.fields("name,qty").insert("q'\\", 4) > 0 ? m.fields("qty").where("name", "=", "q'\\").getOne() : "");
	}

	public String stale() {
		ItemM m = new ItemM(), b = new ItemM();
		m.insert(Db4.<String>map("name", "w1", "qty", 1));
		m.insert(Db4.<String>map("name", "w2", "qty", 1));
		// The where must apply only to this update. The next getCols shows that the update changed
		// w1 alone.
		int up = m.where("name", "=", "w1").update(Db4.<String>map("qty", 5));
		Object cols = m.fields("name").where("name like 'w%'").order("id").getCols();
		Item it = new Item();
		it.setQty(6);
		int upb = m.update("name='w2'", it);
		m.count().where("name like 'w%'").select();
		// Two models count separately: 2 rows for m, 1 for b.
		b.count().where("name='w1'").select();
		String counts = m.getCount() + " " + b.getCount();
		b.key("name").select("byqty", Db4.<String>map("min", 0));
		Object info = b.getInfo((Object) "w2").get("name");
		m.transStart();
		// The map binds 7 to qty at index 1.
		m.fields("qty").where("name='w2'").transPrepareUpdate(Db4.<Integer>map(1, 7));
		m.transCommit();
		m.transEnd();
		String tu = m.getOne("select qty from it4_item where name='w2'");
		ArrayList<HashMap<Integer, Object>> rows = new ArrayList<>();
		rows.add(Db4.<Integer>map(1, 8, 2, "w1"));
		rows.add(Db4.<Integer>map(1, 9, 2, "w2"));
		// Each row binds qty at index 1 and name at index 2 to the where's ?.
		return join(up, cols, upb, counts, info, tu, m.fields("qty").where("name=?").prepareBatchUpdate(rows),
				m.fields("qty").where("name like 'w%'").order("id").getCols());
	}

	public String pool() {
		// Source one allows a single connection, so both prepares calls below must share it.
		ItemM p = new ItemM().all("one");
		p.prepares("select name from it4_item where name=?");
		p.prepares("select qty from it4_item where name=?");
		// Source f streams rows with a fetch size of 5, and every row must still come back.
		return join(p.preparesSelect(Db4.<Integer>map(1, "w1")),
				new ItemM().all("f").prepareSelect("select name from it4_item where name like ? order by id", "w%"),
				new ItemM().all("f").fields("name").where("name like 'w%'").order("id").getCols());
	}
}
