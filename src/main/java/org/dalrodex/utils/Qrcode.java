/*
 * Builds QR code images with ZXing and Java 2D, and reads barcodes back from image files. Calls
 * pass from the file and byte-array wrappers through encodebylt, which adds an optional centred
 * logo and caption. From there they reach the image-level encode, which paints the module matrix
 * that getMatrix requests from ZXing. Most overloads only fill in defaults: dark grey 0xff111111
 * on white, no logo, no caption, square and opaque. Failures mostly come back as values: exception
 * text instead of a path, that text's bytes instead of PNG data, null from the image-level encode,
 * or failure text from decode.
 */
package org.dalrodex.utils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Binarizer;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.Result;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.client.j2se.MatrixToImageConfig;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.util.HashMap;

import javax.imageio.ImageIO;

public class Qrcode {

	/**
	 * Writes ZXing's own rendering of the matrix straight to savepath/filename as PNG, so none of
	 * the round, transparent, logo or caption drawing applies.
	 */
	public static String encode( String str, int size, String savepath, String filename){
		return encode( str,size, 0xff111111, 0xffffffff, savepath, filename );
	}
	public static String encode( String str, int size, int onColor, int offColor, String savepath, String filename){
		String res = "";
		try{
			BitMatrix bitMatrix = getMatrix( str, size,  onColor,  offColor );
			Path path = FileSystems.getDefault().getPath( savepath, filename);
			MatrixToImageWriter.writeToPath(bitMatrix, "PNG", path, new MatrixToImageConfig(onColor, offColor));
			bitMatrix=null;
			// Success returns the written path. Any failure, including a null matrix from
			// getMatrix, returns the exception's text instead.
			res = path.toString();
		} catch ( Exception e) {
			res = e.toString();
		}
		return res;
	}

	public static String encode( String str, int size, String savepath, String filename, String logopath ){
		return encode( str,size, 0xff111111, 0xffffffff, savepath, filename, logopath, null );
	}
  
    public static String encode( String str, int size, String savepath, String filename, String logopath, String text ){
		return encode( str,size, 0xff111111, 0xffffffff, savepath, filename, logopath, text, false, false );
	}

	public static String encode( String str, int size, String savepath, String filename, String logopath, String text, boolean round, boolean transparent ){
		return encode( str,size, 0xff111111, 0xffffffff, savepath, filename, logopath, text, round, transparent );
	}
	
	public static String encode( String str, int size, int onColor, int offColor, String savepath, String filename, String logopath ){
		return encode( str,  size, onColor, offColor, savepath,  filename,  logopath, null );
	}
  
   	public static String encode( String str, int size, int onColor, int offColor, String savepath, String filename, String logopath, String text ) {
		return encode( str,  size, onColor, offColor, savepath,  filename,  logopath, text, false, false );
	}
	
	/**
	 * A failure to close replaces the result with error text.
	 */
	public static String encode( String str, int size, int onColor, int offColor, String savepath, String filename, String logopath, String text, boolean round, boolean transparent ){
		String res = "";
		OutputStream output = null;
		try {
			BufferedImage bm =  encodebylt(str, size,  onColor, offColor, logopath, text, round, transparent  );
            // The file is opened only after the image is built, so a failure inside encodebylt
            // creates no file.
            output = new BufferedOutputStream(new FileOutputStream(new File(savepath, filename)));
			ImageIO.write(bm, "PNG", output);
			// The result is savepath joined with filename as given, not made absolute.
			res = new File(savepath, filename).getPath();
        } catch (Exception exception) {
			res = exception.toString();
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException ex) {
                    res=ex.toString();
                }
            }
        }
		return res;
	}
	
	
    public static BufferedImage encodebylt( String str, int size, String logopath){
    	return encodebylt(str, size, 0xff111111, 0xffffffff, logopath, null);
    }
    
    public static BufferedImage encodebylt( String str, int size, String logopath, String desc){
    	return encodebylt(str, size, 0xff111111, 0xffffffff, logopath, desc);
    }

	public static BufferedImage encodebylt( String str, int size, int onColor, int offColor, String logopath ){
    	return encodebylt(str, size, onColor, offColor, logopath, null);
    }
    public static BufferedImage encodebylt(String str, int size, int onColor, int offColor, String logopath, String desc ){
    	return encodebylt(str, size, onColor, offColor, logopath, desc, false, false);
    }

	public static BufferedImage encodebylt(String str, int size, int onColor, int offColor, String logopath, String desc, boolean round, boolean transparent ){
		// A caption is drawn only for non-empty desc. It makes encode add a 13-pixel strip below
		// the size by size code.
		boolean hastext = desc!=null && !"".equals(desc);
		BufferedImage bm = encode( str, size,   hastext,  onColor,  offColor, round, transparent  );	
		Graphics2D g2 = bm.createGraphics();
		if( logopath!=null ){
			File logoFile = new File(logopath);
			// A missing logo file is skipped silently, as is any failure while reading or drawing
			// it, which leaves the plain code.
			if( logoFile!=null && logoFile.exists() ){
				try{
					BufferedImage logoImg = ImageIO.read(logoFile);

					int logosize = logoImg.getWidth();
					
					float ratio = 0.18f;
					if ( ratio > 0) {
						// The logo is capped at 18% of size, judged by its width only, and drawn
						// square. At size 300, a 200-pixel logo becomes 54 pixels placed at
						// 123,123, while a 40-pixel logo keeps its size.
						logosize =  logosize > (size* ratio)? (int)(size * ratio): logosize;
					}
					
					int x =(size - logosize)/2;
					int y =(size - logosize)/2;
					
					g2.setComposite(AlphaComposite.Src);
				
					g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
					g2.setColor(new Color(0xffeeeeee));
					// A pale rounded square with corner arcs of a fifth of the logo size is
					// painted first, so the logo sits on a frame over the modules it hides. Level
					// H error correction in getMatrix keeps the code readable.
					g2.fill( new RoundRectangle2D.Float(x,  y, logosize, logosize, logosize/5,logosize/5 ) );
					
					g2.setComposite(AlphaComposite.SrcAtop);
					// The clip, inset by one pixel, keeps the logo inside that frame with the same
					// rounded corners.
					g2.setClip(new RoundRectangle2D.Float(x+1,  y+1, logosize-2, logosize-2, logosize/5,logosize/5 ));
					g2.drawImage(logoImg, x+1, y+1,  logosize-2, logosize-2, null);
				} catch (Exception e){
				}
			}
		}
        if(hastext){
        	try {
	        	//可选参数 ============================================
				int whiteWidth = 1;//文字下方空白格数
	        	String family = "Arial";
	        	Font font = new Font( family, Font.BOLD, 13);
				//字体信息 ===========================================
	        	FontMetrics fm = g2.getFontMetrics(font);
				int fontHeight = fm.getHeight();
				g2.dispose();//先销毁之前的图片对象

				g2 = bm.createGraphics();
				g2.setColor(Color.GRAY);
				g2.setFont(font);
		        int widthf = fm.stringWidth(desc);
				// The caption is centred by its measured width, with its baseline at size +
				// fontHeight/2 + 1; a 16-pixel font height puts it at size + 9. Any exception
				// leaves the image without a caption.
				g2.drawString(desc, (size - widthf) / 2, (size + fontHeight/2 + whiteWidth) );//写下方白色边框文字外区域
        	} catch (Exception e){
        	}
		}
        g2.dispose(); 
		return bm;
    	
	}

	public static BufferedImage encode( String str, int size){
		return encode( str, size, false,  0xff111111, 0xffffffff  );
	}

	public static BufferedImage encode( String str, int size, int onColor, int offColor){
		return encode( str, size,  false, onColor, offColor, false, false  );
	}

	public static BufferedImage encode( String str, int size, boolean hastext, int onColor, int offColor){
		return encode( str, size, hastext, onColor, offColor, false, false  );
	}

	public static BufferedImage encode( String str, int size, int onColor, int offColor, boolean round ){
		return encode( str, size,  false, onColor, offColor, round, false  );
	
	}
	
	public static BufferedImage encode( String str, int size, int onColor, int offColor, boolean round, boolean trans ){
		return encode( str, size,  false, onColor, offColor, round, trans  );
	
	}


	/**
	 * The matrix and the pixel loop are both size by size, so each module pixel is one fillRect.
	 * On any exception, such as content too long for a code, null is returned.
	 */
	public static BufferedImage encode( String str, int size, boolean hastext, int onColor, int offColor, boolean round, boolean trans ){
		BufferedImage image = null;
		
		// Equal colours would make the modules invisible, so both are reset to the defaults.
		if( onColor==offColor)  {
			onColor =0xff111111;
			offColor =0xffffffff;
		} 
		
		try {
			//hastext:需要显示文字
			int w = size;
			// With a caption the image is 13 pixels taller than the code. The extra strip gets the
			// background fill but no modules.
			int h = hastext ? (size + 13) :size;

			BitMatrix byteMatrix = getMatrix( str,  size,  onColor,  offColor );
			// This opaque RGB image supplies the device configuration; the round and transparent
			// branches replace it with a translucent compatible image.
			image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g2 = image.createGraphics();

			if( !trans ){
				if( round ){
					image = g2.getDeviceConfiguration().createCompatibleImage(w, h, Transparency.TRANSLUCENT);
					g2.dispose();
					
					g2 = image.createGraphics();
					g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
					// The whole w by h area, caption strip included, is clipped to a rounded
					// rectangle with arcs of size/10, so the corners stay transparent after the
					// fill.
					g2.setClip(new RoundRectangle2D.Float(0, 0, w, h, size/10, size/10));
				} 
				g2.setColor(new Color(offColor));
				g2.fillRect(0, 0, w, h);
			} else {
				// Transparent mode skips the background fill, so only the modules are painted and
				// round has no effect.
				image = g2.getDeviceConfiguration().createCompatibleImage(w, h, Transparency.TRANSLUCENT);
				g2.dispose();
				
				g2 = image.createGraphics();
				
			}
			g2.setColor(new Color(onColor));
            for (int i = 0; i < size; i++){
                for (int j = 0; j < size; j++){
                   // Modules are tested by x then y and each is painted as one pixel in onColor. A
                   // null matrix throws here, and the method returns null.
                   if( byteMatrix.get(i, j) )
						g2.fillRect(i, j, 1, 1);
				}
			}
		g2.dispose(); 
		} catch (Exception e){
			image = null;
		}
		return image;
	}

	public static byte[] encode2bytes( String str, int size){
		return encode2bytes( str,  size,  0xff111111,  0xffffffff );
	}

	public static byte[] encode2bytes( String str, int size, int onColor, int offColor){
		try {
			BufferedImage image = encode( str, size,  onColor,  offColor  );
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			return out.toByteArray();
		} catch ( Exception e){
			// Failure returns the exception text as bytes in the platform default charset, so
			// callers cannot tell it apart from PNG data by type.
			return e.toString().getBytes();
		}
	}

	public static byte[] encode2bytes( String str, int size, String logopath, String text){
		// This default uses pure black 0xff000000 rather than the 0xff111111 of the other
		// overloads.
		return encode2bytes( str,  size,  0xff000000,  0xffffffff, logopath, text );
	}

	public static byte[] encode2bytes( String str, int size, int onColor, int offColor, String logopath, String text){
		return encode2bytes( str,  size,  onColor,  offColor,  logopath, text, false, false );
	}
	
	public static byte[] encode2bytes( String str, int size, int onColor, int offColor, String logopath, String text, boolean round, boolean transparent ){
		try {
			BufferedImage image = encodebylt( str, size,  onColor,  offColor, logopath, text, round, transparent );
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			return out.toByteArray();
		} catch ( Exception e){
			return e.toString().getBytes();
		}
	}

	private static BitMatrix getMatrix( String str, int size ){
		return getMatrix(  str,  size,   0xff111111,  0xffffffff );
	}
	private static BitMatrix getMatrix( String str, int size, int onColor, int offColor ){
		// Returns null on any encoding failure; the colour arguments play no part in the matrix.
		BitMatrix bitMatrix = null;
		try {

            // Level H restores up to 30% of the code, so a logo drawn over the centre leaves it
            // readable. UTF-8 keeps non-ASCII text intact. Margin 1 keeps a one-module quiet zone.
            ErrorCorrectionLevel level = ErrorCorrectionLevel.H;
            HashMap<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            hints.put( EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put( EncodeHintType.MARGIN, 1);
            hints.put( EncodeHintType.ERROR_CORRECTION, level);

	        // Width and height are both size, and ZXing pads and scales the modules to fill that
	        // area. The matrix is therefore size by size pixels, as the painting loop expects.
	        bitMatrix = new MultiFormatWriter().encode( str, BarcodeFormat.QR_CODE, size, size, hints);
		} catch ( Exception e){
		}
		return bitMatrix;

	}


    public static String decode(String filePath) {
		String retStr="";
		// Only an empty path returns "" here. A null path fails when the stream is opened and
		// returns the exception text.
		if( "".equalsIgnoreCase(filePath) && filePath.length()==0 ){
			return "";
		}
        BufferedImage bufferedImage;
        try (FileInputStream in = new FileInputStream(filePath)) {
            bufferedImage = ImageIO.read(in);
            // If ImageIO finds no reader, bufferedImage is null and building the luminance source
            // throws, which gives exception text.
            LuminanceSource source = new BufferedImageLuminanceSource(bufferedImage);
            Binarizer binarizer = new HybridBinarizer(source);
            BinaryBitmap bitmap = new BinaryBitmap(binarizer);
            HashMap<DecodeHintType, Object> hints = new HashMap<DecodeHintType, Object>();
            hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
            
            // MultiFormatReader tries every format it supports, so barcodes other than QR are also
            // decoded. The UTF-8 hint sets how byte content is read as text.
            Result result = new MultiFormatReader().decode(bitmap, hints);//对图像进行解码
            retStr = result.getText();//输出解码的内容
			result = null; 
			binarizer =  null;
			bitmap =null;
        }catch (Exception e) {
			retStr = e.toString();
		}
        return  retStr;
    }
}
