package org.dalrodex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Routing through the README's example class and a module class, in the packaged web app. */
class RouterTest {
	static WebApp app;

	@BeforeAll
	static void start() throws Exception {
		app = WebApp.start("module_enable=1\nmodule_list=shop\ndefault_module=default\nurl_alias=1\ncurrency_symbol=EUR",
				WebApp.files("data/alias", "Greet=Index\nIndex.hi=Index.hello\n"));
	}

	@AfterAll
	static void stop() throws Exception {
		app.close();
	}

	@Test
	void actionsParamsAndReturnedValues() throws Exception {
		assertEquals("Hello", app.get("/index.do").body());
		assertEquals("Hello 7", app.get("/index/7.do").body());
		assertEquals("Hello bob", app.get("/index/hello/name/bob.do").body());
		assertEquals("Hello Caf\u00e9", app.get("/index/hello/name/Caf%C3%A9.do").body());
		assertEquals("Hello bob", app.get("/index/hello.do?name=bob").body());
	}

	@Test
	void moduleAndAlias() throws Exception {
		assertEquals("shop cart 3", app.get("/shop/cart/index/3.do").body());
		assertEquals("Hello ann", app.get("/greet/hello/name/ann.do").body());
		assertEquals("Hello cy", app.get("/index/hi/name/cy.do").body());
	}

	@Test
	void errors() throws Exception {
		WebApp.Response r = app.get("/nothere.do");
		assertEquals(404, r.status);
		assertTrue(r.body().contains("Nothere Application Not Found"), r.body());
		r = app.get("/index/nothere.do");
		assertEquals(404, r.status);
		assertTrue(r.body().contains("nothere Action Not Found"), r.body());
		assertEquals(400, app.get("/in$dex.do").status);
		assertEquals(400, app.get("/index.action").status);
		assertEquals(501, app.request("OPTIONS", "/index.do", null, null, null).status);
	}

	@Test
	void clientHelperAndAbout() throws Exception {
		String js = app.get("/jkas.js").body();
		assertTrue(js.contains("res+='.do'") && js.contains("s='EUR'"), js);
		assertTrue(app.get("/readme").body().contains("2.22"));
		assertTrue(app.get("/index/v.do").body().contains("2.22"));
	}
}
