/*
 * Starts one shared web app with queue, cron, file listener and application log switched on, plus
 * a seeded crontab and filestab. The tests drive it through the /bg actions of Bg and read what
 * lands in temp/logs. The static app, the watched file, Tick's run count and Jobs.seen are shared
 * by every test. The @Order numbers matter: the cron log test must see the seeded entries before
 * crontabEditing clears data/crontab, and the blank-line test then overwrites that file. The
 * charset and bad-queue tests start their own short-lived apps.
 */
package org.dalrodex.it7;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import org.dalrodex.WebApp;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Queue, cron jobs, crontab editing, file listener and application log in one running web app. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BackgroundTest {
	static WebApp app;
	/**
	 * The path is absolute, so the filestab lines name the same file whatever the app's root is.
	 */
	static Path watched = Paths.get("target", "it7-watched.txt").toAbsolutePath();

	@BeforeAll
	static void start() throws Exception {
		// The watched file gets its content before the app starts reading filestab.
		Files.write(watched, "v0".getBytes("UTF-8"));
		// Each filestab line is path|App act|description, and this prefix is its first field.
		String w = watched + "|";
		// Every cron line fires each second except the year-2000 one: Tick beat runs, while Nope,
		// Tick gone and Jobs each fail in a different logged way. The filestab lines likewise
		// cover a working listener, a missing class, a missing action and a wrong base class.
		app = WebApp.start("app_package=org.dalrodex.it7\nqueue_enable=1\nqueue_interval=10\n"
				+ "queue_class=org.dalrodex.it7.Jobs\ncron_enable=1\ncron_package=org.dalrodex.it7\ncron_log_enable=1\n"
				+ "flistener_enable=1\nflistener_package=org.dalrodex.it7\nlog_enable=1\nlog_maxsize=1",
				WebApp.files("data/crontab",
						"* * * * * ?|Tick beat|every second\n* * * * * ?|Nope index|no class\n"
								+ "* * * * * ?|Tick gone|no act\n* * * * * ?|Jobs index|not a Cron\n0 0 0 1 1 ? 2000|Past index|never\n",
						"data/filestab", w + "Watch changed|watched\n" + w + "Nope index|x\n" + w + "Watch gone|x\n"
								+ w + "Tick index|x\n"));
	}

	@AfterAll
	static void stop() throws Exception {
		app.close();
	}

	/** Concatenated text of the files in temp/logs whose names start with prefix. */
	static String logs(String prefix) throws Exception {
		StringBuilder sb = new StringBuilder();
		// listFiles gives null while the folder does not exist, which counts as no files, so early
		// polls see "".
		File[] fs = app.root.resolve("temp/logs").toFile().listFiles();
		for (File f : fs == null ? new File[0] : fs) {
			if (f.getName().startsWith(prefix)) {
				sb.append(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
			}
		}
		return sb.toString();
	}

	/** Polls every 200 ms until the check holds or the seconds run out. */
	static boolean waitFor(int seconds, Callable<Boolean> check) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		// The check runs before any sleep, so a condition that already holds returns at once. With
		// 5 seconds the loop makes about 25 checks before giving up.
		while (!check.call()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(200);
		}
		return true;
	}

	static String cron(String query) throws Exception {
		// The query is appended unencoded, so callers pass cron expressions through enc.
		return app.get("/bg/cron.do?op=" + query).body();
	}

	static String enc(String s) throws Exception {
		// For example "0 0 1 * * ?" becomes "0+0+1+*+*+%3F": spaces turn into '+', '?' into %3F,
		// and '*' is kept.
		return URLEncoder.encode(s, "UTF-8");
	}

	@Test
	void queueReachesDoQueueInOrder() throws Exception {
		assertEquals("true true true", app.get("/bg/push.do").body());
		// Jobs throws on title b, yet "2 b y" is recorded and job 3 still follows, so one failing
		// job does not stop the queue.
		assertTrue(waitFor(5, () -> app.get("/bg/seen.do").body().equals("1 a x,2 b y,3 c z")),
				app.get("/bg/seen.do").body());
	}

	@Test
	@Order(1)
	void cronJobsRunOnScheduleAndAreLogged() throws Exception {
		// Tick.beat returns its running count, so result:2 means the every-second entry ran at
		// least twice. "sucess" is matched as the log spells it.
		assertTrue(waitFor(10, () -> logs("jkas_cron_").contains("sucess run cron Tick.beat result:2")), logs("jkas_cron_"));
		String log = logs("jkas_cron_");
		assertTrue(log.contains("notice:") && log.contains("org.dalrodex.it7.Nope Application not found!"), log);
		assertTrue(log.contains("gone Action not found!"), log);
		// The year-2000 entry never runs, so "Past" must be absent.
		assertTrue(log.contains("org.dalrodex.it7.Jobs need extends from Cron") && !log.contains("Past"), log);
	}

	@Test
	@Order(2)
	void crontabEditing() throws Exception {
		// Replies are res + " " + cronErrors(): errors read null after clear and are empty after a
		// successful add or edit.
		assertEquals("true null", cron("clear"));
		assertEquals("", cron("list"));
		// 61 is outside the seconds field's range.
		String bad = cron("add&e=" + enc("61 * * * * ?") + "&app=Tick&act=beat&d=x");
		assertTrue(bad.startsWith("false java.text.ParseException"), bad);
		assertEquals("false wrong app or act", cron("add&e=" + enc("0 0 1 * * ?") + "&app=Tick&act=&d=x"));
		assertEquals("true ", cron("add&e=" + enc("0 0 1 * * ?") + "&app=Tick&act=beat&d=one"));
		assertEquals("true ", cron("add&e=" + enc("0 0 2 * * ?") + "&app=Tick&act=index&d=two"));
		// Indices start at 1, so i=2 is the second added line.
		assertEquals("true ", cron("edit&i=2&e=" + enc("0 30 2 * * ?") + "&app=Tick&act=beat&d=two2"));
		// Only two entries exist, so i=3 fails.
		assertFalse(cron("edit&i=3&e=" + enc("0 0 3 * * ?") + "&app=Tick&act=beat&d=x").startsWith("true"));
		assertTrue(cron("edit&i=1&e=bad&app=Tick&act=beat&d=x").startsWith("false java.text.ParseException"));
		// Index 0 is refused by both edit and del.
		assertEquals("false  false  ", cron("edit&i=0&e=" + enc("0 0 3 * * ?") + "&app=Tick&act=beat&d=x") + cron("del&i=0"));
		assertEquals("0 0 1 * * ?|Tick beat|one;0 30 2 * * ?|Tick beat|two2;", cron("list"));
		// Deleting index 1 moves the remaining entry to index 1, which the next del removes.
		assertEquals("true ", cron("del&i=1"));
		assertEquals("0 30 2 * * ?|Tick beat|two2;", cron("list"));
		assertEquals("true ", cron("del&i=1"));
		assertEquals("", cron("list"));
		assertFalse(cron("del&i=1").startsWith("true"));
	}

	@Test
	@Order(3)
	void crontabEditingSkipsBlankLines() throws Exception {
		Path tab = app.root.resolve("data/crontab");
		Files.write(tab, "0 0 1 * * ?|Tick beat|one\n".getBytes("UTF-8"));
		assertEquals("true ", cron("add&e=" + enc("0 0 2 * * ?") + "&app=Tick&act=beat&d=two"));
		// add writes its line after the existing newline and leaves no trailing one.
		assertEquals("0 0 1 * * ?|Tick beat|one\n0 0 2 * * ?|Tick beat|two", new String(Files.readAllBytes(tab), "UTF-8"));
		// The blank line between the two entries must not count as an entry.
		Files.write(tab, "0 0 1 * * ?|Tick beat|one\n\n0 0 2 * * ?|Tick beat|two\n".getBytes("UTF-8"));
		assertEquals("0 0 1 * * ?|Tick beat|one;0 0 2 * * ?|Tick beat|two;", cron("list"));
		// Here i=2 reaches the second real entry, not the blank line.
		assertEquals("true ", cron("edit&i=2&e=" + enc("0 0 3 * * ?") + "&app=Tick&act=beat&d=three"));
		assertEquals("true ", cron("del&i=1"));
		assertEquals("0 0 3 * * ?|Tick beat|three", new String(Files.readAllBytes(tab), "UTF-8"));
	}

	@Test
	void crontabEditingKeepsTheConfiguredCharset() throws Exception {
		// This separate app is configured for GBK, and try-with-resources closes it.
		try (WebApp b = WebApp.start("app_package=org.dalrodex.it7\ncharset=GBK")) {
			Path tab = b.root.resolve("data/crontab");
			String one = "0 0 1 * * ?|Tick beat|\u4e00\u6b21", gbk = "GBK";
			// The first description is non-ASCII text written in GBK, so rewriting it in any other
			// charset would change its bytes.
			Files.write(tab, (one + "\n0 0 2 * * ?|Tick beat|two\n0 0 3 * * ?|Tick beat|x").getBytes(gbk));
			assertEquals("true ", b.get("/bg/cron.do?op=edit&i=2&e=" + enc("0 0 4 * * ?") + "&app=Tick&act=beat&d=four").body());
			// The edit keeps the first line intact and rejoins the lines with \r\n.
			assertEquals(one + "\r\n0 0 4 * * ?|Tick beat|four\r\n0 0 3 * * ?|Tick beat|x", new String(Files.readAllBytes(tab), gbk));
			assertEquals("true ", b.get("/bg/cron.do?op=del&i=3").body());
			assertEquals(one + "\r\n0 0 4 * * ?|Tick beat|four", new String(Files.readAllBytes(tab), gbk));
			// The list reply is decoded as GBK as well.
			assertEquals(one + ";0 0 4 * * ?|Tick beat|four;", new String(b.get("/bg/cron.do?op=list").bytes, gbk));
		}
	}

	@Test
	void queueClassThatCannotBeMadeIsShownAndLaterServicesStart() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Output printed during start-up is captured in buf.
		System.setOut(new PrintStream(buf, true));
		// Tick extends Cron rather than JkasQueue, so it cannot be the queue_class.
		try (WebApp b = WebApp.start("app_package=org.dalrodex.it7\nqueue_enable=1\nqueue_class=org.dalrodex.it7.Tick")) {
			// System.out is restored at once; finally restores it again if start throws.
			System.setOut(out);
			assertTrue(buf.toString().contains("java.lang.ClassCastException: class org.dalrodex.it7.Tick"), buf.toString());
			// A status of 200 shows the app still serves requests after the failed queue class.
			assertEquals(200, b.get("/bg/seen.do").status);
		} finally {
			System.setOut(out);
		}
	}

	@Test
	void fileListenerRunsOnChangeAndLogs() throws Exception {
		int[] n = { 0 };
		assertTrue(waitFor(10, () -> {
			// Each poll writes new content (v1, v2, ...), so every attempt is a real change. The
			// one-element array lets the lambda keep the counter.
			Files.write(watched, ("v" + ++n[0]).getBytes("UTF-8"));
			String log = logs("jkas_fl_");
			// Watch.changed returns the description "watched", a space, then the file content,
			// which gives this prefix.
			return log.contains("sucess run filelistener Watch.changed result:watched v")
					&& log.contains("org.dalrodex.it7.Tick need extends from JkasFileListener");
		}), logs("jkas_fl_"));
		String log = logs("jkas_fl_");
		assertTrue(log.contains("org.dalrodex.it7.Nope Application not found!"), log);
		assertTrue(log.contains("gone Action not found!"), log);
	}

	@Test
	void applicationLogRollsOverPastMaxsize() throws Exception {
		assertEquals("ok", app.get("/bg/log.do").body());
		File dir = app.root.resolve("temp/logs").toFile();
		// The prefix "log" leaves out the jkas_cron_ and jkas_fl_ files. On failure the message is
		// only the length.
		assertTrue(waitFor(20, () -> logs("log").contains("ERRORS:it7 after")), logs("log").length() + "");
		// Rolled files carry a number after .log, while the current file ends in .log.
		File[] rolled = dir.listFiles((d, name) -> name.matches("log\\d{6}\\.log\\d+"));
		assertEquals(1, rolled.length);
		String old = new String(Files.readAllBytes(rolled[0].toPath()), "UTF-8");
		// 1100 * 1024 = 1,126,400 x's exceed 1024 * 1024 = 1,048,576, so the first file held both
		// early entries and "it7 after" began the new one.
		assertTrue(old.startsWith("INFO:it7 first ") && old.length() > 1024 * 1024 && !old.contains("it7 after"));
		File[] current = dir.listFiles((d, name) -> name.matches("log\\d{6}\\.log"));
		String now = new String(Files.readAllBytes(current[0].toPath()), "UTF-8");
		// The one-argument log call is expected at the ERRORS level.
		assertTrue(now.startsWith("ERRORS:it7 after "), now);
	}
}
