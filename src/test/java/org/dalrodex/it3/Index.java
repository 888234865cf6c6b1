/*
 * Test actions that each show one framework helper by what they return or write. Actions that
 * return a String or boolean put that value in the response body; void actions write through
 * headers, cookies, status, JSON, redirects, errors, images and templates. Several actions set
 * state that a later request reads: the captcha code in the session, template variables,
 * application and session attributes that fire the Hooks listener. The slow action holds its
 * request open until a file appears, so a test can keep the request and session limits full.
 */
package org.dalrodex.it3;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import org.dalrodex.core.C;

/** Issue 3's application class: request input, output helpers, views, languages, captcha, counts, hooks. */
public class Index extends C {

	public String in() {
		return P("a") + "," + Pint("n") + "," + Pint("x", 7) + "," + Pfloat("f") + "," + Phas("a") + "," + Pup("a", "z");
	}

	public String ips() {
		return clientIp() + "," + serverIp() + "," + webRoot();
	}

	public String up() throws Exception {
		HashMap<String, String> f = FILE("f");
		// A size of "0" means the upload was refused (codes -1 and -2 in the tests), so no temp
		// file is read.
		String text = "0".equals(f.get("size")) ? "" : new String(Files.readAllBytes(new File(f.get("temp_name")).toPath()), "UTF-8");
		return FILES().size() + "," + f.get("code") + "," + f.get("filename") + "," + f.get("size") + "," + P("t") + "," + text;
	}

	public void out() {
		header("X-It", "yes");
		cookie("k", "v");
		setStatus(201);
		echojson(0, "{\"a\":1}");
		echojson(1, "plain", "m");
		echojson(2, "say \"hi\"\n", "C:\\t");
	}

	public void go() {
		redirect("/index/in.do?a=r");
	}

	public void err() {
		sendError(418, "teapot");
	}

	public void qr() {
		qrcodeOut("hi", 120);
	}

	public void img() {
		imgOut(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png");
	}

	public void show() {
		assign("name", P("n", "Bob"));
		display();
	}

	public void other() {
		assign("name", "Sub");
		display("other/page");
	}

	public String fetched() {
		assign("name", "F");
		// The first fetch renders this action's own template with name F before name is set to S
		// for the string template.
		String a = fetch();
		assign("name", "S");
		return a + "|" + fetch_str(P("s"));
	}

	public String msg() {
		if (Phas("msg")) {
			assign("msg", P("msg"));
		}
		return fetch_str(P("s"));
	}

	public String imp() {
		return imports("css", "a.css");
	}

	public String words() {
		return L("hello") + "," + L("title");
	}

	public String code() {
		return sess2str("verCode");
	}

	public boolean check() {
		return verifyCapacha(P("code"));
	}

	public String counts() {
		return getRequestCount() + "," + getSessionCount();
	}

	// waits (at most 10 s) until the test writes temp/go
	public String slow() throws Exception {
		// Polls every 100 ms, at most 100 times, so each held request keeps its slot until
		// requestAndSessionLimits writes the file.
		for (int i = 0; i < 100 && !new File(rootPath(), "temp/go").exists(); i++) {
			Thread.sleep(100);
		}
		return "slow";
	}

	public String events() {
		// These sets fire applicationAdd and sessionAdd, so their entries appear only in the log
		// that a later call returns.
		application("k3", "1");
		session("s3", "1");
		return Hooks.log.toString();
	}
}
