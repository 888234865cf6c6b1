/*
 * Starts one web app on the it3 package with a 1 KB upload limit, views in tpl/blue, English
 * locale files, a word filter plus Guard, and the Hooks listener, then drives Index's actions over
 * HTTP and checks the bodies, statuses, headers and images that come back. Most tests share that
 * app. The engine, filter, listener and limit tests also start apps with their own settings, each
 * closed by try-with-resources. Small helpers send a GET with an optional Cookie header, pull the
 * JSESSIONID pair from Set-Cookie, and build multipart bodies for uploads.
 */
package org.dalrodex.it3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import javax.imageio.ImageIO;

import org.dalrodex.WebApp;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Issue 3: request input, output helpers, views, languages, captcha, filter and listener hooks. */
class RequestViewTest {
	/**
	 * The package setting that every app started here shares; each app adds its own settings after
	 * it.
	 */
	static final String APP = "app_package=org.dalrodex.it3\n";
	static WebApp app;

	@BeforeAll
	static void start() throws Exception {
		// view_path plus view_theme put the templates under tpl/blue. upload_max_size=1 is in KB,
		// so uploads of 1024 bytes pass and 1100 bytes fail. The language files of index override
		// those of common for the index controller.
		app = WebApp.start(APP + "upload_max_size=1\nview_enable=1\nview_path=tpl\nview_theme=blue\n"
				+ "locale_enable=1\nlocale=en\nlocale_auto=1\nfilter_enable=1\nfilter_str=evil|drop\n"
				+ "filter_class=org.dalrodex.it3.Guard\nlistener_enable=1\nlistener_class=org.dalrodex.it3.Hooks",
				WebApp.files("tpl/blue/index/show.html", "Hi ${name}, ${name,cut=\"1\"} ${fmt(\"%s=%d\", name, 3)}",
						"tpl/blue/index/fetched.html", "T=${name}", "tpl/blue/other/page.html", "Page ${name}",
						"locale/en/common.l", "hello=Hello\ntitle=Common", "locale/en/index.l", "title=Index",
						"locale/fr/common.l", "hello=Bonjour", "locale/en/common.j", "a=A", "locale/en/index.j", "b=B"));
	}

	@AfterAll
	static void stop() throws Exception {
		app.close();
	}

	/**
	 * The Cookie header is sent only when a cookie is given, so a null cookie lets the server
	 * start a new session.
	 */
	static WebApp.Response get(WebApp a, String path, String cookie) throws Exception {
		return a.request("GET", path, null, null, cookie == null ? null : Collections.singletonMap("Cookie", cookie));
	}

	/**
	 * For "JSESSIONID=abc; Path=/" this returns "JSESSIONID=abc", ready to send back as a Cookie
	 * header. It throws if the header is missing or has no ';' after the pair.
	 */
	static String session(WebApp.Response r) {
		String c = r.header("Set-Cookie");
		int i = c.indexOf("JSESSIONID=");
		return c.substring(i, c.indexOf(';', i));
	}

	@Test
	void requestInput() throws Exception {
		// n parses to 4, x is absent so its default is 7, and Pup upper-cases a, so "q" becomes
		// "Q".
		assertEquals("q,4,7,1.5,true,Q", app.get("/index/in.do?a=q&n=4&f=1.5").body());
		// An absent a gives "" and false, the non-numeric n=x gives 0, the empty x still falls
		// back to 7, and Pup's default "z" is upper-cased to "Z".
		assertEquals(",0,7,0.0,false,Z", app.get("/index/in.do?n=x&x=").body());
		byte[] form = "a=p&n=5".getBytes(StandardCharsets.UTF_8);
		// The same parameters come from a form body, then from a JSON body and an XML body below.
		assertEquals("p,5,7,0.0,true,P", app.post("/index/in.do", "application/x-www-form-urlencoded", form).body());
		byte[] json = "{\"a\":\"j\",\"n\":6}".getBytes(StandardCharsets.UTF_8);
		assertEquals("j,6,7,0.0,true,J", app.post("/index/in.do", "application/json; charset=UTF-8", json).body());
		byte[] xml = "<?xml version=\"1.0\"?><r><a>x</a><n>8</n></r>".getBytes(StandardCharsets.UTF_8);
		assertEquals("x,8,7,0.0,true,X", app.post("/index/in.do", "application/xml", xml).body());
	}

	@Test
	void addresses() throws Exception {// a client on 127.0.0.2 calls the server on 127.0.0.1
		try (Socket so = new Socket("127.0.0.1", app.port, InetAddress.getByName("127.0.0.2"), 0)) {
			// HTTP/1.0 makes the server close the connection after the response, so readAll can
			// read to the end of the stream.
			so.getOutputStream().write(("GET /index/ips.do HTTP/1.0\r\nHost: localhost:" + app.port + "\r\n\r\n").getBytes("UTF-8"));
			String r = new String(WebApp.readAll(so.getInputStream()), "UTF-8");
			// The body follows the blank line after the headers, so the expected text starts with
			// \r\n.
			assertTrue(r.endsWith("\r\n127.0.0.2,127.0.0.1,http://localhost:" + app.port), r);
		}
	}

	/**
	 * A text field t with value tv, then a file field f. The boundary BB must match the one in
	 * upload's content type.
	 */
	static String multipart(String name, String text) {
		return "--BB\r\nContent-Disposition: form-data; name=\"t\"\r\n\r\ntv\r\n--BB\r\nContent-Disposition: form-data; name=\"f\"; filename=\""
				+ name + "\"\r\nContent-Type: text/plain\r\n\r\n" + text + "\r\n--BB--\r\n";
	}

	static String upload(String name, String text) throws Exception {
		return app.post("/index/up.do", "multipart/form-data; boundary=BB", multipart(name, text).getBytes(StandardCharsets.UTF_8)).body();
	}

	@Test
	void uploads() throws Exception {
		assertEquals("1,1,a.txt,5,tv,hello", upload("a.txt", "hello"));
		// The .exe and .doc names are refused with code -1 and size 0, and the text field t is
		// still read.
		assertEquals("1,-1,a.exe,0,tv,", upload("a.exe", "hello"));
		assertEquals("1,-1,a.doc,0,tv,", upload("a.doc", "hello"));
		// 1100 bytes is over the 1 KB limit, so the code is -2.
		assertEquals("1,-2,big.txt,0,tv,", upload("big.txt", new String(new char[1100]).replace('\0', 'x')));
		assertTrue(upload("k.txt", new String(new char[1024]).replace('\0', 'x')).startsWith("1,1,k.txt,1024,tv,x"));// just 1 KB
	}

	@Test
	void outputHelpers() throws Exception {
		WebApp.Response r = app.get("/index/out.do");
		assertEquals(201, r.status);
		assertEquals("yes", r.header("X-It"));
		assertTrue(r.header("Set-Cookie").contains("k=v"), r.header("Set-Cookie"));
		// The three echojson calls run together with no separator. Data that starts with { is
		// inserted as raw JSON, plain text is quoted, and quotes, newlines and backslashes are
		// escaped.
		assertEquals("{\"code\":0,\"data\":{\"a\":1}}{\"code\":1,\"data\":\"plain\",\"msg\":\"m\"}"
				+ "{\"code\":2,\"data\":\"say \\\"hi\\\"\\n\",\"msg\":\"C:\\\\t\"}", r.body());
		r = app.get("/index/go.do");
		assertEquals(302, r.status);
		assertTrue(r.header("Location").endsWith("/index/in.do?a=r"), r.header("Location"));
		assertEquals(418, app.get("/index/err.do").status);
		r = app.get("/index/qr.do");
		assertTrue(r.header("Content-Type").startsWith("image/png"));
		// The size 120 given to qrcodeOut becomes the PNG's width.
		assertEquals(120, ImageIO.read(new ByteArrayInputStream(r.bytes)).getWidth());
		r = app.get("/index/img.do");
		assertEquals(3, ImageIO.read(new ByteArrayInputStream(r.bytes)).getWidth());
	}

	/**
	 * showed is the body expected from show, strTpl is sent as s to be rendered as a string
	 * template, and fetched is the expected fetch|fetch_str pair.
	 */
	static void views(WebApp a, String showed, String strTpl, String fetched) throws Exception {
		for (int i = 0; i < 2; i++) {// the configured folders hold on the second request too
			assertEquals(showed, a.get("/index/show.do?n=Bob").body());
		}
		assertEquals(fetched, a.get("/index/fetched.do?s=" + URLEncoder.encode(strTpl, "UTF-8")).body());
	}

	@Test
	void beetlViewsWithFolders() throws Exception {
		// cut="1" turns Bob into "B..." and fmt("%s=%d", name, 3) gives "Bob=3".
		views(app, "Hi Bob, B... Bob=3", "S=${name}", "T=F|S=S");
		assertEquals("Page Sub", app.get("/index/other.do").body());
		// imports puts the file under the configured view folder and theme.
		assertTrue(app.get("/index/imp.do").body().endsWith("/tpl/blue/css/a.css\"/>"));
		String t = URLEncoder.encode("${url(\"rt/show\",\"a=1\")} ${\"\",Default=\"-\"}", "UTF-8");
		// url turns "a=1" into path segments, giving rt/show/a/1.do, and an empty value with
		// Default prints "-".
		assertEquals("T=F|rt/show/a/1.do -", app.get("/index/fetched.do?s=" + t).body());
		t = URLEncoder.encode("${1572864,byte=\"m\"} ${\"a\",mask} ${1234567.89,price} ${1.005,num}", "UTF-8");
		// 1572864 is 1.5 × 1048576, so the byte format shows 1.5M. mask keeps the first character,
		// and num rounds 1.005 to 1.01.
		assertEquals("T=F|1.5M a**** $1234567.89 1.01", app.get("/index/fetched.do?s=" + t).body());
	}

	@Test
	void otherEngines() throws Exception {
		String b = "<b th:text=\"${name}\">x</b>";
		// Each row holds the engine name, the show template, the fetched and string template, the
		// expected show body, the expected fetched body, a template for msg, and its expected text
		// when msg is unset.
		String[][] engines = { { "freemarker", "Hi ${name}", "${name}", "Hi Bob", "F|S", "${msg!}", "" }, { "velocity", "Hi $name", "$name", "Hi Bob", "F|S", "$!msg", "" },
				{ "thymeleaf", "<p th:text=\"'Hi ' + ${name}\">x</p>", b, "<p>Hi Bob</p>", "<b>F</b>|<b>S</b>", "<b th:text=\"${msg}\">x</b>", "<b></b>" } };
		for (String[] e : engines) {
			// No view_path is set here, so the templates are placed under themes/green.
			try (WebApp a = WebApp.start(APP + "view_enable=1\nview_engine=" + e[0] + "\nview_theme=green",
					WebApp.files("themes/green/index/show.html", e[1], "themes/green/index/fetched.html", e[2]))) {
				views(a, e[3], e[2], e[4]);
				String m = "/index/msg.do?s=" + URLEncoder.encode(e[5], "UTF-8");
				assertTrue(a.get(m + "&msg=first").body().contains("first"));
				assertEquals(e[6], a.get(m).body());// a variable of the request before is gone
			}
		}
	}

	@Test
	void languages() throws Exception {
		assertEquals("Hello,Index", app.get("/index/words.do").body());
		// The cookie switches the locale to fr. French has no title key, so L gives "undefined".
		assertEquals("Bonjour,undefined", get(app, "/index/words.do", "locale=fr").body());
		// The .jl request returns the .j entries of common and index merged into one JS object
		// named JL.
		WebApp.Response r = app.get("/index/jslang.jl");
		assertTrue(r.header("Content-Type").startsWith("text/javascript"));
		String js = r.body();
		assertTrue(js.startsWith("var JL={") && js.contains("\"a\":\"A\"") && js.contains("\"b\":\"B\""), js);
	}

	@Test
	void captcha() throws Exception {
		WebApp.Response r = app.get("/index/capacha.do");
		assertEquals(200, r.status, r.body());
		assertTrue(r.header("Content-Type").startsWith("image/jpeg"));
		assertEquals(100, ImageIO.read(new ByteArrayInputStream(r.bytes)).getWidth());
		// The session cookie from the image request carries the drawn code to code.do and
		// check.do.
		String s = session(r);
		String code = get(app, "/index/code.do", s).body();
		assertEquals(4, code.length());
		// A wrong code fails. A new image is drawn before the passing check, so that check
		// compares against a fresh code.
		assertEquals("false", get(app, "/index/check.do?code=" + code + "x", s).body());
		get(app, "/index/capacha.do", s);
		code = get(app, "/index/code.do", s).body();
		assertEquals("true", get(app, "/index/check.do?code=" + code.toUpperCase(), s).body());// as drawn
		assertEquals("false", get(app, "/index/check.do?code=" + code, s).body());// used once
	}

	@Test
	void filterAndListener() throws Exception {
		// The filter word list matches "EVIL" whatever its case, "drop" inside "xdropx", and
		// Guard's non-empty result for "blocked"; each gives 403.
		assertEquals(403, app.get("/index/in.do?a=EVIL").status);
		assertEquals(403, app.get("/index/in.do?a=xdropx").status);
		assertEquals(403, app.get("/index/in.do?a=blocked").status);
		assertEquals(200, app.get("/index/in.do?a=fine").status);
		assertEquals(400, app.get("/index/in.do?a=%").status);// and it is not left counted as running
		String counts = "";
		// Polls up to 100 times, 20 ms apart, until only the counts request itself is counted as
		// running.
		for (int i = 0; i < 100 && !counts.startsWith("1,"); i++) {
			Thread.sleep(20);
			counts = app.get("/index/counts.do").body();
		}
		assertTrue(counts.startsWith("1,"), counts);
		String log = app.get("/index/events.do").body();
		// The first events call shows the hooks fired so far, including session creation and
		// session attribute adds.
		assertTrue(log.contains("start;") && log.contains("request;") && log.contains("session;") && log.contains("sadd "), log);
		log = app.get("/index/events.do").body();
		// The second call also shows the hooks fired by the first call's application and session
		// sets.
		assertTrue(log.contains("app k3;") && log.contains("sadd s3;"), log);
		try (WebApp a = WebApp.start(APP + "listener_class=org.dalrodex.it3.Hooks")) {
			assertEquals("", a.get("/index/events.do").body());// listener_enable off: no hook runs
		}
	}

	@Test
	void requestAndSessionLimits() throws Exception {
		try (WebApp a = WebApp.start(APP + "max_requests=2\nmax_sessions=2")) {
			// One session is opened first and shared, so the two slow requests hold both request
			// slots without taking a second session.
			String s = session(a.get("/index/counts.do"));
			Thread[] slow = new Thread[2];
			String[] bodies = new String[2];
			for (int i = 0; i < 2; i++) {
				final int n = i;
				slow[i] = new Thread(() -> {
					try {
						bodies[n] = get(a, "/index/slow.do", s).body();
					} catch (Exception e) {
						bodies[n] = e.toString();
					}
				});
				slow[i].start();
			}
			int status = 0;
			// While both slow requests wait, a third request is refused with 503 by
			// max_requests=2. The loop stops as soon as 503 is seen.
			for (int i = 0; i < 100 && status != 503; i++) {
				Thread.sleep(50);
				status = get(a, "/index/counts.do", s).status;
			}
			assertEquals(503, status);
			// Writing temp/go releases both slow requests.
			WebApp.write(a.root.resolve("temp/go"), "");
			for (Thread t : slow) {
				t.join(15000);
			}
			assertEquals("slow,slow", bodies[0] + "," + bodies[1]);
			// the filter counts a request down after its response has gone out
			String counts = "";
			for (int i = 0; i < 100 && !"1,1".equals(counts); i++) {
				Thread.sleep(20);
				counts = get(a, "/index/counts.do", s).body();
			}
			assertEquals("1,1", counts);
			// A request without a cookie opens the second session, which is allowed; the next one
			// would be a third, so it gets 503.
			assertEquals(200, a.get("/index/counts.do").status);
			assertEquals(503, a.get("/index/counts.do").status);
			// The shared cookie still gets through, and the counts now show two sessions.
			assertEquals("1,2", get(a, "/index/counts.do", s).body());
		}
	}
}
