package org.dalrodex.it9;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.dalrodex.WebApp;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/** QR codes, barcodes, images, PDF, zip, gzip, mail, HTTP client and files, called by org.dalrodex.it9.Helper. */
class HelpersTest {
	static WebApp app;
	static GreenMail smtp;
	static Path dir;
	static int smtpsPort;

	@BeforeAll
	static void start() throws Exception {
		// the SMTPS client must trust GreenMail's own certificate
		File p12 = File.createTempFile("greenmail", ".p12");
		p12.deleteOnExit();
		try (InputStream in = GreenMail.class.getResourceAsStream("/greenmail.p12")) {
			Files.copy(in, p12.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		System.setProperty("javax.net.ssl.trustStore", p12.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		int smtpPort = WebApp.freePort();
		smtpsPort = WebApp.freePort();
		ServerSetup[] setups = { new ServerSetup(smtpPort, "127.0.0.1", "smtp"), new ServerSetup(smtpsPort, "127.0.0.1", "smtps") };
		for (ServerSetup s : setups) {
			s.setServerStartupTimeout(20000);
		}
		smtp = new GreenMail(setups);
		smtp.start();
		smtp.setUser("app@it9.test", "app", "secret");

		dir = Files.createTempDirectory("it9");
		image(1000, 900, 0xff3366cc, "src.png");
		image(30, 30, 0xffff0000, "logo.png");
		image(80, 80, 0xffff0000, "logo80.png");
		image(100, 50, 0xff00ff00, "w.png");
		image(400, 300, 0xff3366cc, "4x3.png");
		write("a.txt", "text");
		write("c.txt", "attached");
		write("fake.png", "text");
		write("tree/a.txt", "A");
		write("tree/sub/b.txt", "B");
		Files.createDirectories(dir.resolve("tree/empty"));
		try (ZipOutputStream z = new ZipOutputStream(Files.newOutputStream(dir.resolve("evil.zip")))) {
			z.putNextEntry(new ZipEntry("../evil.txt"));
			z.write('x');
			z.putNextEntry(new ZipEntry("ok.txt"));
			z.write('y');
		}
		Files.createDirectories(dir.resolve("unread/sub"));
		Files.createSymbolicLink(dir.resolve("unread/sub/x"), dir.resolve("gone")); // a file that cannot be read
		try (PDDocument pdf = new PDDocument()) {
			pdf.addPage(new PDPage(PDRectangle.LETTER));
			pdf.addPage(new PDPage(new PDRectangle(200, 100)));
			pdf.save(dir.resolve("doc.pdf").toFile());
		}
		app = WebApp.start("app_package=org.dalrodex.it9\nsmtp_host=127.0.0.1\nsmtp_port=" + smtpPort
				+ "\nsmtp_user=app\nsmtp_pass=secret\nsmtp_ssl=0\nsite_name=it9");
	}

	static void image(int w, int h, int rgb, String name) throws Exception {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = img.createGraphics();
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, w, h);
		g.dispose();
		ImageIO.write(img, "png", dir.resolve(name).toFile());
	}

	static void write(String name, String text) throws Exception {
		WebApp.write(dir.resolve(name), text);
	}

	@AfterAll
	static void stop() throws Exception {
		app.close();
		smtp.stop();
	}

	static String call(String action) throws Exception {
		WebApp.Response r = app.get("/helper/" + action + ".do?d=" + dir);
		assertEquals(200, r.status, r.body());
		return r.body();
	}

	@Test
	void qrcodesAndBarcodes() throws Exception {
		assertEquals("[true hello qr [ff0000aa, ffffffcc], true with logo 300x313 logo true, bytes ok, text ok, "
				+ "data:image/jpg;base64, base64 ok, true DRX-12345 200, "
				+ "java.lang.IllegalArgumentException: Unknown barcode format: nosuch / null / com.google.zxing.NotFoundException, hello, 0 0, null truefalse]",
				call("qr"));
	}

	@Test
	void images() throws Exception {
		assertEquals("[300x270, 300x300, file not found!,file type not supported, true200x180, true450x500, true900x1000, "
				+ "[ff3366cc, ffff0000], ff00ff00, trueff00ff00, true200x100, true100x50, truejpg, false true, trueerror, 200x150 80x60, true]",
				call("images"));
	}

	@Test
	void pdfToImages() throws Exception {
		assertEquals("[2 0, true612x792jpg, true200x100png, true400x200, true612x792200x100, true306x3962, 200 falsefalse]",
				call("pdf"));
	}

	@Test
	void zipAndGzip() throws Exception {
		assertEquals("[true true A B true, true true attached B, false false false, false false, gzip 你好 é java.util.zip.ZipException: Not in GZIP format]",
				call("zips"));
	}

	@Test
	void mailPlainAndSsl() throws Exception {
		assertEquals("1 1", app.get("/helper/mails.do?to=bob@it9.test&subject=plain&d=" + dir).body());
		assertEquals("1 1", app.get("/helper/mails.do?to=bob@it9.test&subject=ssl&port=" + smtpsPort + "&d=" + dir).body());
		// a Mail for a port nothing listens on fails rather than sending through an earlier Mail's server
		assertTrue(app.get("/helper/mails.do?to=bob@it9.test&subject=no&plain=1&port=" + WebApp.freePort() + "&d=" + dir).body()
				.startsWith("com.sun.mail.util.MailConnectException"));
		assertTrue(smtp.waitForIncomingEmail(5000, 4));
		MimeMessage[] got = smtp.getReceivedMessages();
		StringBuilder sb = new StringBuilder();
		for (MimeMessage m : got) {
			sb.append(m.getSubject()).append('|').append(m.getFrom()[0]).append('|');
			Object c = m.getContent();
			if (c instanceof MimeMultipart) {
				MimeMultipart mp = (MimeMultipart) c;
				sb.append(mp.getBodyPart(0).getFileName()).append(':').append(mp.getBodyPart(0).getContent());
			} else {
				sb.append(c);
			}
			sb.append(';');
		}
		assertEquals("plain|Sender <app>|<b>body</b>;plain att|it9 <app>|c.txt:attached;"
				+ "ssl|Sender <app>|<b>body</b>;ssl att|it9 <app>|c.txt:attached;", sb.toString());
	}

	@Test
	void httpClient() throws Exception {
		assertEquals("[GET a=1 body=, 3, POST a=x y&z body=, POST a=s body=, POST a= body=plain text, POST a=j body={\"a\":\"j\"}, "
				+ "POST a=x body=<?xml version=\"1.0\"?><r><a>x</a></r>, POST a= body=\u0007\b\t, POST a=x y&z body= f=c.txt:attached, "
				+ "POST a=n body={\"a\":\"n\"}, true 3 3, java.io.IOException: Server returned HTTP response code: 404 for URL: "
				+ app.url("/helper/nothere.do") + " falsefalse null]", call("net"));
	}

	@Test
	void fileHelpers() throws Exception {
		assertEquals("[true true abc\nd [abc, d] 5 UTF-8, trueabc\nd truefalseabc\nd false, true truetruefalse [a.txt] 4 10, "
				+ "5 true pngpdf txt a a.txt true, GBK 你好 4 truefalse true truefalse 0 [] ., truefalse mv]", call("fileops"));
	}
}
