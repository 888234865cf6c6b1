/*
 * Each public action calls helpers on files under the folder in parameter d, gathers one result
 * per step in a list, and returns its toString, so the whole action is checked as one string. The
 * files it reads must already be in place, and the files a step writes are often read by a later
 * step in the same action. show and bin are request targets that net calls back on the same
 * server. mails writes SMTP settings to the Config instance before sending.
 */
package org.dalrodex.it9;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

import org.dalrodex.core.C;
import org.dalrodex.core.Config;
import org.dalrodex.utils.FileIO;
import org.dalrodex.utils.NetUtil;
import org.dalrodex.utils.Qrcode;

/** Calls the helper API of issue 9 on files under the folder given as d; each action reports what it saw. */
public class Helper extends C {

	/**
	 * Joins P("d"), a slash and name; name may hold subfolders such as f/x/a.txt.
	 */
	private String d(String name) {
		return P("d") + "/" + name;
	}

	/** the distinct colours of an image, as hex */
	private String colours(BufferedImage img) {
		// A sorted set keeps the report stable and free of repeats whatever the scan order.
		TreeSet<String> s = new TreeSet<String>();
		for (int x = 0; x < img.getWidth(); x++)
			for (int y = 0; y < img.getHeight(); y++)
				s.add(Integer.toHexString(img.getRGB(x, y)));
		// More than four colours, as from anti-aliased text, is reported only as a count; two
		// colours print as e.g. [ff3366cc, ffff0000].
		return s.size() > 4 ? s.size() + " colours" : s.toString();
	}

	private String wh(String path) {
		HashMap<String, Object> i = imginfo(path);
		// Any error key wins over the size, so an unreadable file reports just error.
		return i.containsKey("error") ? "error" : i.get("width") + "x" + i.get("height");
	}

	private String bytes2file(byte[] b, String name) {
		// Writes the bytes and decodes them as a QR code, so each byte-returning encoder is
		// checked by a round trip.
		fw(d(name), b);
		return qrDecode(d(name));
	}

	public String qr() {
		List<Object> r = new ArrayList<Object>();
		String a = qrcode("hello qr", 200, 0xff0000aa, 0xffffffcc, P("d"), "a.png");
		r.add(a.equals(d("a.png")) + " " + qrDecode(a) + " " + colours(imgRead(a)));
		String b = qrcode("with logo", 300, 0xff0000aa, 0xffffffcc, P("d"), "b.png", d("logo.png"), "caption");
		BufferedImage bi = imgRead(d("b.png"));
		r.add(b.equals(d("b.png")) + " " + qrDecode(d("b.png")) + " " + bi.getWidth() + "x" + bi.getHeight()
				+ " logo " + (bi.getRGB(150, 150) == 0xffff0000));
		r.add(bytes2file(qrcode2bytes("bytes ok", 150), "c.png"));
		r.add(bytes2file(qrcodetext2bytes("text ok", 150, "t"), "t.png"));
		String b64 = qrcode2base64("base64 ok", 150);
		// Keeps the text up to and including the first comma and decodes the rest; with no comma,
		// indexOf gives -1 and the whole string is decoded.
		r.add(b64.substring(0, b64.indexOf(',') + 1) + " " + bytes2file(base64ToBytes(b64.substring(b64.indexOf(',') + 1)), "e.png"));
		String bar = barcode("DRX-12345", "code128", 300, 80, P("d"), "bar.png");
		// Only the second barcode's image width is reported, not its content.
		r.add(bar.equals(d("bar.png")) + " " + barDecode(bar) + " " + barcode("DRX", "CODE_39", 200, 50).getWidth());
		// An unknown format, non-digit input for ean13, and an image with no code each report
		// their failure as text.
		r.add(barcode("x", "nosuch", 100, 50, P("d"), "n.png") + " / " + barcode("12ab", "ean13", 100, 50) + " / "
				+ qrDecode(d("logo.png")));
		r.add(qrDecode(qrcode("hello", 300, P("d"), "l.png", d("logo80.png"), null)));
		r.add(Integer.toHexString(Qrcode.encode("round", 100, 0xff000000, 0xffffffff, true).getRGB(0, 0)) + " " // round and transparent codes leave the corner clear
				+ Integer.toHexString(Qrcode.encode("trans", 100, 0xff000000, 0xffffffff, false, true).getRGB(0, 0)));
		// new char[3000] holds NUL chars; replace turns them into 3000 x's.
		String big = new String(new char[3000]).replace('\0', 'x'); // too long for a QR code
		// The second call's result is checked only for a java.lang. prefix; fe then shows whether
		// long.png was still written.
		r.add(qrcode(big, 100) + " " + qrcode(big, 100, P("d"), "long.png", null, "t").startsWith("java.lang.") + fe(d("long.png")));
		return r.toString();
	}

	public String images() {
		String src = d("src.png"), w = d("w.png");
		List<Object> r = new ArrayList<Object>();
		r.add(thumb(src, d("t1.png"), 300, 300, false) + wh(d("t1.png")));
		r.add(thumb(src, d("t2.png"), 300, 300, true) + wh(d("t2.png")));
		// A missing file and a text file named as images give the two error texts.
		r.add(thumb(d("none.png"), d("x.png"), 10, 10, false) + "," + thumb(d("a.txt"), d("x.png"), 10, 10, false));
		r.add(thumbSize(src, 200, 200, d("t3.jpg"), 0.8f, true, 0) + wh(d("t3.jpg")));
		r.add(thumbScale(src, 0.5f, d("t4.png"), 1f, 90) + wh(d("t4.png")));
		r.add(imgRotate(src, 90, d("r.png")) + wh(d("r.png")));
		// The text and picture watermarks each get their own copy, so src.png stays unchanged for
		// later steps.
		fc(src, d("wt.png"));
		watertxt(d("wt.png"), "WATER", 4, "Dialog", 40, "FF0000", 0);
		r.add(colours(imgRead(d("wt.png"))));
		fc(src, d("wp.png"));
		waterpic(d("wp.png"), w, 1, 0);
		r.add(Integer.toHexString(imgRead(d("wp.png")).getRGB(5, 55)));
		// (995, 895) is five pixels in from the bottom-right corner of the 1000x900 source.
		r.add(imgWatermark(src, w, d("wm.png"), 8, 1f) + Integer.toHexString(imgRead(d("wm.png")).getRGB(995, 895)));
		r.add(imgCut(src, d("c1.png"), 4, 200, 100, 200, 100, true) + wh(d("c1.png")));
		r.add(cutimg(src, 900, 0, 200, 50, d("c2.png")) + wh(d("c2.png")));
		r.add(imgFormat(src, d("f.jpg"), "jpg") + ft(d("f.jpg")));
		// imgErrors is read right after the failed rotate.
		r.add(imgRotate(d("none.png"), 90, d("y.png")) + " " + imgErrors().startsWith("java.lang.NullPointerException"));
		r.add(imginfo(src).get("size").equals(fsize(src)) + wh(d("a.txt")));
		// A zero width or height is taken from the other side and the aspect ratio: 400x300 scaled
		// to width 200 gives 200x150, and to height 60 gives 80x60.
		r.add(thumb(d("4x3.png"), d("t5.png"), 200, 0, false) + wh(d("t5.png")) + " "
				+ thumb(d("4x3.png"), d("t6.png"), 0, 60, false) + wh(d("t6.png")));
		// fake.png holds plain text, so it has an image name but no image data.
		r.add(thumb(d("fake.png"), d("t7.png"), 10, 10, false).startsWith("java.lang.NullPointerException")); // not an image
		return r.toString();
	}

	public String pdf() {
		String pdf = d("doc.pdf");
		List<Object> r = new ArrayList<Object>();
		// a.txt is not a PDF, which shows the page count on bad input.
		r.add(pdfpages(pdf) + " " + pdfpages(d("a.txt")));
		r.add(pdf2jpg(1, pdf, d("one.png")) + wh(d("one.jpg")) + ft(d("one.jpg")));
		// 99 is past the two pages of doc.pdf.
		r.add(pdf2png(99, pdf, P("d"), "last") + wh(d("last.png")) + ft(d("last.png")));
		r.add(pdf2png(2, 2f, pdf, P("d"), "big") + wh(d("big.png")));
		r.add(pdf2jpgs(pdf, d("all"), "p") + wh(d("all/p0.jpg")) + wh(d("all/p1.jpg")));
		// The last value counts the files written to half.
		r.add(pdf2pngs(0.5f, pdf, d("half"), "q") + wh(d("half/q0.png")) + flist(d("half")).size());
		r.add(pdf2img(2, pdf).getWidth() + " " + pdf2jpg(1, d("a.txt"), P("d"), "bad") + pdf2png(1, d("a.txt"), d("bad.png")));
		return r.toString();
	}

	public String zips() {
		List<Object> r = new ArrayList<Object>();
		// Zips a tree with a subfolder and an empty folder, then checks the contents and that the
		// empty folder survives.
		r.add(zip(d("tree"), d("t.zip")) + " " + unzip(d("t.zip"), d("out")) + " " + fr(d("out/tree/a.txt")) + " "
				+ fr(d("out/tree/sub/b.txt")) + " " + isdir(d("out/tree/empty")));
		// Sources are comma-separated and include a missing file.
		r.add(zip(d("c.txt") + "," + d("missing.txt") + "," + d("tree/sub"), d("m.zip")) + " " + unzip(d("m.zip"), d("out2"))
				+ " " + fr(d("out2/c.txt")) + " " + fr(d("out2/sub/b.txt")));
		// evil.zip has an entry named ../evil.txt; out3/../evil.txt is d/evil.txt, so fe shows
		// whether an entry escaped the target.
		r.add(unzip(d("evil.zip"), d("out3")) + " " + fe(d("evil.txt")) + " " + unzip(d("none.zip"), d("out4")));
		// unread holds a link to a missing file; the second zip targets an existing folder.
		r.add(zip(d("unread") + "," + d("c.txt"), d("b.zip")) + " " + zip(d("c.txt"), d("tree")));
		byte[] gz = gzip("gzip 你好");
		// The charset must match on both sides; plain bytes are not gzip data and give the error
		// text.
		r.add(ungzip(gz) + " " + ungzip(gzip("é", "ISO-8859-1"), "ISO-8859-1") + " " + ungzip("plain".getBytes()));
		return r.toString();
	}

	public String mails() {
		if (!isEmpty(P("port"))) {
			// ssl is 1 unless plain is set; both settings are written before either mail call, so
			// both sends use them.
			Config.getInstance().set("smtp_ssl", isEmpty(P("plain")) ? "1" : "0");
			Config.getInstance().set("smtp_port", P("port"));
		}
		return mail(P("to"), P("subject"), "<b>body</b>", "Sender") + " "
				+ mail(P("to"), P("subject") + " att", "<i>att</i>", null, d("c.txt"));
	}

	public String show() {
		HashMap<String, String> f = FILE("f");
		return getRequest().getMethod() + " a=" + P("a") + " body=" + getInputString()
				+ (f.isEmpty() ? "" : " f=" + f.get("filename") + ":" + fr(f.get("temp_name")).trim());
	}

	public void bin() {
		// 0xff is stored as the signed byte -1.
		echo(new byte[] { 1, 2, (byte) 0xff });
	}

	public String net() throws Exception {
		// Calls back into this same server on its own port.
		String u = "http://127.0.0.1:" + getRequestPort() + "/helper/";
		HashMap<String, Object> p = new HashMap<String, Object>();
		p.put("a", "x y&z");
		HashMap<String, String> f = new HashMap<String, String>();
		f.put("f", d("c.txt"));
		List<Object> r = new ArrayList<Object>();
		r.add(get(u + "show.do?a=1"));
		r.add(get(u + "bin.do", true).length);
		r.add(post(u + "show.do", p));
		r.add(post(u + "show.do", "a=s&b=t"));
		// The same endpoint gets plain text, JSON and XML bodies, each with its own int argument.
		r.add(post(u + "show.do", "plain text", 0));
		r.add(post(u + "show.do", "{\"a\":\"j\"}", 1));
		r.add(post(u + "show.do", "<?xml version=\"1.0\"?><r><a>x</a></r>", 2));
		r.add(post(u + "show.do", new byte[] { 7, 8, 9 }));
		// Params plus a file map send a form with the file c.txt.
		r.add(post(u + "show.do", p, f));
		r.add(new NetUtil().postJson(u + "show.do", "{\"a\":\"n\"}"));
		r.add(download(u + "bin.do", d("dl/bin")) + " " + fsize(d("dl/bin")) + " " + download(u + "bin.do").length);
		// Each 404 variant is reported, with fe showing whether dl/no was written.
		r.add(get(u + "nothere.do") + " " + download(u + "nothere.do", d("dl/no")) + fe(d("dl/no")) + " " + download(u + "nothere.do"));
		return r.toString();
	}

	public String fileops() {
		List<Object> r = new ArrayList<Object>();
		// f/x does not exist yet, so the first write must create folders.
		String p = d("f/x/a.txt");
		r.add(fw(p, "ab") + " " + fa(p, "c\nd") + " " + fr(p) + " " + frl(p) + " " + fsize(p) + " " + fcode(p));
		r.add(fc(p, d("f/y/b.txt")) + fr(d("f/y/b.txt")) + " " + fm(d("f/y/b.txt"), d("f/z/c.log")) + fe(d("f/y/b.txt"))
				+ fr(d("f/z/c.log")) + " " + fc(d("f/nope"), d("f/q")));
		r.add(mkdir(d("f/m/n")) + " " + isdir(d("f/m/n")) + isfile(p) + isfile(d("f/m")) + " " + flist(d("f/x")) + " "
				+ files(d("f")).length + " " + dsize(d("f")));
		r.add(finfo(p).get("size") + " " + finfo(d("f/nope")).containsKey("error") + " " + ft(d("src.png")) + ft(d("doc.pdf")) + ft(p)
				+ " " + fs(p) + " " + fn(p) + " " + fns(p) + " " + fp(p).equals(d("f/x")));
		// Four raw non-ASCII bytes give fcode and the charset-aware reads input that is not UTF-8.
		fw(d("f/gbk.txt"), new byte[] { (byte) 0xc4, (byte) 0xe3, (byte) 0xba, (byte) 0xc3 });
		r.add(fcode(d("f/gbk.txt")) + " " + fr(d("f/gbk.txt"), true) + " " + dfrs(d("f/gbk.txt")) + " " + df(p) + df(p) + " "
				+ dd(d("f/x")) + " " + fd(d("f")) + fe(d("f")) + " " + frb(d("f/nope")).length + " " + frl(d("f/nope")) + " " + fp("x.txt"));
		// fe after the move shows whether the source is gone.
		r.add(fw(d("mv/a.txt"), "mv") + FileIO.move(d("mv/a.txt"), d("mv/b.txt")) + fe(d("mv/a.txt")) + " " + fr(d("mv/b.txt")));
		return r.toString();
	}
}
