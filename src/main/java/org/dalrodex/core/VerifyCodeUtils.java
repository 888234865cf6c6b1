package org.dalrodex.core;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * Captcha text and image.
 */
public class VerifyCodeUtils {
	// No 0/O, 1/I/L, so the code reads unambiguously.
	private static final String CHARS = "23456789ABCDEFGHJKMNPQRSTUVWXYZ";
	private static final Random random = new Random();

	/**
	 * @param size number of characters
	 * @return random code of size characters from CHARS
	 */
	public static String generateVerifyCode(int size) {
		StringBuilder sb = new StringBuilder(size);
		for(int i = 0; i < size; i++){
			sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		return sb.toString();
	}

	/**
	 * Draws code on a w x h image with noise and writes it to os as JPEG.
	 */
	public static void outputImage(int w, int h, OutputStream os, String code) throws IOException {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(new Color(230 + random.nextInt(26), 230 + random.nextInt(26), 230 + random.nextInt(26)));
		g.fillRect(0, 0, w, h);
		g.setStroke(new BasicStroke(1.5f));
		for(int i = 0; i < 6; i++){
			g.setColor(new Color(random.nextInt(200), random.nextInt(200), random.nextInt(200)));
			g.drawLine(random.nextInt(w), random.nextInt(h), random.nextInt(w), random.nextInt(h));
		}
		for(int i = 0; i < w * h / 20; i++){
			image.setRGB(random.nextInt(w), random.nextInt(h), random.nextInt(0xFFFFFF));
		}
		int n = code.length();
		if(n > 0){
			int cw = w / n;
			g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(8, h - 6)));
			for(int i = 0; i < n; i++){
				Graphics2D gc = (Graphics2D)g.create();
				gc.setColor(new Color(random.nextInt(150), random.nextInt(150), random.nextInt(150)));
				gc.translate(i * cw + cw / 6, h - h / 5);
				gc.rotate((random.nextDouble() - 0.5) * 0.6);
				gc.drawString(String.valueOf(code.charAt(i)), 0, 0);
				gc.dispose();
			}
		}
		g.dispose();
		ImageIO.write(image, "jpg", os);
	}
}
