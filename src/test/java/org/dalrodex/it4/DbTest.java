package org.dalrodex.it4;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.dalrodex.WebApp;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The database layer on MariaDB, through the actions of Db4: one web app on Druid sources in cluster
 * mode (write w, read r, extra a; each marks its connections in @src), one on a JNDI DataSource from
 * jetty-env.xml. The methods run in name order on the rows that t1 lays down.
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class DbTest {
	static final String URL = "jdbc:mariadb://127.0.0.1:3306/dalrodex_test";
	static WebApp app, jndi;

	static String ds(String src) {
		return "driverClassName=org.mariadb.jdbc.Driver\nurl=" + URL + "\nusername=dalrodex\npassword=dalrodex\n"
				+ "initConnectionSqls=SET @src='" + src + "'\n";
	}

	@BeforeAll
	static void start() throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "dalrodex", "dalrodex"); Statement s = c.createStatement()) {
			for (String sql : new String[] { "DROP TABLE IF EXISTS it4_item, it4_tag",
					"CREATE TABLE it4_item (id INT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(40), qty INT, made DATETIME)",
					"CREATE TABLE it4_tag (id INT AUTO_INCREMENT PRIMARY KEY, item_id INT, tag VARCHAR(20))",
					"DROP FUNCTION IF EXISTS it4_twice", "DROP PROCEDURE IF EXISTS it4_sum",
					"CREATE FUNCTION it4_twice(x INT) RETURNS VARCHAR(20) DETERMINISTIC RETURN CONCAT(x * 2, @src)",
					"CREATE PROCEDURE it4_sum(IN a INT, OUT s INT) BEGIN SET s = a + 1; SELECT name FROM it4_item WHERE id = 1; END" }) {
				s.execute(sql);
			}
		}
		String base = "app_package=org.dalrodex.it4\ntable_prefix=it4_\n";
		app = WebApp.start(base + "ds_type=1\ndata_source=w\ndb_cluster=1\ndata_source_write=w\ndata_source_read=r\n"
				+ "db_custom_sql=1\ndb_custom_sql_dir=data/sql/",
				WebApp.files("data/ds/w", ds("w"), "data/ds/r", ds("r"), "data/ds/a", ds("a"),
						"data/ds/one", ds("one") + "maxActive=1\nmaxWait=1000\n", "data/ds/f", ds("f").replace(URL, URL + "?defaultFetchSize=5"), "data/sql/item.m",
						"byqty=select name from it4_item where qty>${min} order by id\nbyname=select qty from it4_item where name=?\n",
						"WEB-INF/classes/mybatis.cfg.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
								+ "<!DOCTYPE configuration PUBLIC \"-//mybatis.org//DTD Config 3.0//EN\" \"http://mybatis.org/dtd/mybatis-3-config.dtd\">\n"
								+ "<configuration><environments default=\"d\"><environment id=\"d\"><transactionManager type=\"JDBC\"/>"
								+ "<dataSource type=\"POOLED\"><property name=\"driver\" value=\"org.mariadb.jdbc.Driver\"/>"
								+ "<property name=\"url\" value=\"" + URL + "\"/><property name=\"username\" value=\"dalrodex\"/>"
								+ "<property name=\"password\" value=\"dalrodex\"/></dataSource></environment></environments>"
								+ "<mappers><mapper class=\"org.dalrodex.it4.ItemMapper\"/></mappers></configuration>"));
		jndi = WebApp.start(base + "ds_type=0\ndata_source=jdbc/it4", WebApp.files("WEB-INF/jetty-env.xml",
				"<?xml version=\"1.0\"?>\n<!DOCTYPE Configure PUBLIC \"-//Jetty//Configure//EN\" \"http://www.eclipse.org/jetty/configure_9_3.dtd\">\n"
						+ "<Configure id=\"wac\" class=\"org.eclipse.jetty.webapp.WebAppContext\">"
						+ "<New class=\"org.eclipse.jetty.plus.jndi.Resource\"><Arg><Ref refid=\"wac\"/></Arg><Arg>jdbc/it4</Arg>"
						+ "<Arg><New class=\"org.mariadb.jdbc.MariaDbDataSource\"><Arg>" + URL
						+ "?user=dalrodex&amp;password=dalrodex</Arg></New></Arg><Call name=\"bindToENC\"><Arg>jdbc/it4</Arg></Call></New>"
						+ "</Configure>"));
	}

	@AfterAll
	static void stop() throws Exception {
		app.close();
		jndi.close();
	}

	static String get(WebApp a, String action) throws Exception {
		WebApp.Response r = a.get("/db4/" + action + ".do");
		assertEquals(200, r.status, r.body());
		return r.body();
	}

	/** Keys of insert/replace, rows of update(map), update(bean) and delete; where/and/or, in/between, join/group/limit, count(), records(), get(pk). */
	@Test
	void t1_model() throws Exception {
		assertEquals("1|2|3|2|1|1|1|[{id=1, name=pear, qty=4}, {id=3, name=kiwi, qty=9}]|[pear]|[{n=2, name=pear}, {n=1, name=kiwi}]|3|1|{id=2, made=null, name=fig2, qty=6}",
				get(app, "model"));
	}

	/** JSON, typed beans (a column without setter; Name's setter at method index 0), B beans with a DATETIME, DbResults totals, JkasResult. */
	@Test
	void t2_results() throws Exception {
		assertEquals("[{\"id\":1,\"name\":\"pear\"},{\"id\":2,\"name\":\"fig2\"}]|[1:pear:4:2024-05-06 07:08:09]|1:pear:4:2024-05-06 07:08:09|2:fig2:6|[fig2]|[kiwi]|[pear, fig2, kiwi]|[fig2, kiwi]|pear 2024-05-06 07:08:09.0|kiwi null|2 3 fig2|kiwi",
				get(app, "results"));
	}

	/** prepareSelect/Insert/Update, a batch of two sets, prepares with two preparesSelect, query, select, batchQuery. */
	@Test
	void t3_prepared() throws Exception {
		assertEquals("[{name=pear}, {name=fig2}]|5|1|[1, 1]|[{name=pear}]|[{name=kiwi}]|2|[{name=plum, qty=11}, {name=b1, qty=2}, {name=b2, qty=2}]|[1, 2]",
				get(app, "prepared"));
	}

	/** Rolled back t1, committed t2 and a batch of two; call then exec on one instance, on the write source. */
	@Test
	void t4_trans() throws Exception {
		assertEquals("true|[1, 1]|true|[t2, t3, t4]|42w|{0=[[{name=pear}]], 2=5}",
				get(app, "trans"));
	}

	/** Named SQL; reads on r, writes on w, source(a) for one connection, setSource(a) for all; JNDI. */
	@Test
	void t5_customAndSources() throws Exception {
		assertEquals("[{name=fig2}, {name=kiwi}]|[{name=kiwi}]|[{qty=9}]",
				get(app, "custom"));
		assertEquals("r|2w|ar|aa", get(app, "sources"));
		assertEquals("kiwi", get(jndi, "one"));
	}

	@Test
	void t6_beansAndMybatis() throws Exception {
		assertEquals("5:x:3|{id=5, made=null, name=x, qty=3}|[kept]",
				get(app, "beans"));
	}

	/** A NULL varchar is JSON null; a short text after a JSON-looking one is still quoted. */
	@Test
	void t7_nullJson() throws Exception {
		assertEquals("[{\"name\":null,\"qty\":1}]|[{\"name\":[1,2]},{\"name\":\"\"},{\"name\":{\"k\":1}},{\"name\":\"y\"},{\"name\":\"c:\\\\t\"}]", get(app, "nullJson"));
	}

	/** A DECIMAL column in B rows. */
	@Test
	void t8_decimal2b() throws Exception {
		assertEquals("[{price=4.00}]", get(app, "decimal2b"));
	}

	/** insert(bean) and update(bean) with a java.util.Date. */
	@Test
	void t9_beanDate() throws Exception {
		assertEquals("2023-11-14 22:13:20|1|2024-01-02 03:04:05", get(app, "beanDate"));
	}

	/** Values with a quote (and a backslash) in map and value-list insert, map update, where, fields/values update, getInfo and dropInfo by a text key. */
	@Test
	void u1_quotes() throws Exception {
		assertEquals("true|1|1|1|1|1|4", get(app, "quotes"));
	}

	/** where then update(map) leaves no where behind; update(where, bean); counts per model; getInfo after a named select; fields with transPrepareUpdate and prepareBatchUpdate. */
	@Test
	void u2_stale() throws Exception {
		assertEquals("1|[w1, w2]|1|2 1|w2|7|[1, 1]|[8, 9]", get(app, "stale"));
	}

	/** prepares twice on a one-connection pool; rows from a streaming (fetch size) source. */
	@Test
	void u3_pool() throws Exception {
		assertEquals("[{qty=8}]|[{name=w1}, {name=w2}]|[w1, w2]", get(app, "pool"));
	}
}
