/*
 * Wraps ZXing for barcodes. The first encode maps a loosely written format name to a BarcodeFormat
 * and renders the resulting matrix as an image. The file overload calls it and writes the image
 * through ImageIO. decode reads an image file and runs MultiFormatReader on it. The file and
 * decode methods catch every exception and return its toString, so their String result is either
 * data or error text.
 */
package org.dalrodex.utils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;

import javax.imageio.ImageIO;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.HybridBinarizer;

/**
 * 条形码
 */
public class Barcode {

	/**
	 * 将字符串编码成条形码图像
	 * @param contents 内容
	 * @param format zxing的BarcodeFormat名，不分大小写，下划线可省(如CODE_128、code128、EAN13、qr_code)，为空时用CODE_128
	 * @param width 宽
	 * @param height 高
	 * @return 图像
	 * @throws Exception 格式名未知或内容不合该格式
	 */
	public static BufferedImage encode(String contents, String format, int width, int height) throws Exception {
		BarcodeFormat fmt = null;
		// Characters other than letters and digits are stripped, so "qr-code" becomes "qrcode" and
		// "EAN_13" becomes "EAN13".
		String f = format == null || format.isEmpty() ? "CODE128" : format.replaceAll("[^A-Za-z0-9]", "");
		for(BarcodeFormat b : BarcodeFormat.values()){
			// Enum names are compared without underscores and ignoring case, so "qrcode" matches
			// QR_CODE.
			if(b.name().replace("_", "").equalsIgnoreCase(f)) fmt = b;
		}
		if(fmt == null) throw new IllegalArgumentException("Unknown barcode format: " + format);
		HashMap<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		// Content is encoded as UTF-8 wherever the format accepts a character set.
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		return MatrixToImageWriter.toBufferedImage(new MultiFormatWriter().encode(contents, fmt, width, height, hints));
	}

	/**
	 * 将字符串编码成条形码保存成文件，图像格式取文件扩展名(无扩展名时为png)
	 * @return 成功时为保存的路径，失败时为异常信息
	 */
	public static String encode(String contents, String format, int width, int height, String savepath, String filename){
		try{
			File f = new File(savepath, filename);
			int pos = filename.lastIndexOf('.');
			// pos > 0 makes a name such as ".png" count as having no extension, so it is written
			// as png. "code.JPG" gives "jpg".
			String ext = pos > 0 ? filename.substring(pos + 1).toLowerCase() : "png";
			if(f.getParentFile() != null) f.getParentFile().mkdirs();
			// ImageIO.write returns false rather than throwing when no writer exists for the
			// extension.
			if(!ImageIO.write(encode(contents, format, width, height), ext, f)) return "No image writer for " + ext;
			return f.getPath();
		}catch(Exception e){
			return e.toString();
		}
	}

	/**
	 * 将条形码图像解码成文本
	 * @param path 图像文件路径
	 * @return 文本，失败时为异常信息
	 */
	public static String decode(String path){
		try{
			BufferedImage image = ImageIO.read(new File(path));
			// ImageIO.read returns null instead of throwing for files it cannot read as images.
			if(image == null) return "Not an image: " + path;
			HashMap<DecodeHintType, Object> hints = new HashMap<DecodeHintType, Object>();
			hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
			// TRY_HARDER makes the reader spend more time searching for a barcode.
			hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
			// When no barcode is found, the reader throws, and the catch below returns that
			// exception's text.
			return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(image))), hints).getText();
		}catch(Exception e){
			return e.toString();
		}
	}
}
