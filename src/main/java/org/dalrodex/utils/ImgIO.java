/*
 * Edits image files in two ways: with hand-written Java2D code and with the Thumbnailator builder.
 * watertxt, waterpic, scale, cutimg and imginfo read a file with ImageIO, work out pixel positions
 * themselves, and report failure through their return value or result string. The other thumb and
 * img methods pass paths and settings to Thumbnails.of(...). They and imgRead store the text of
 * any caught exception in the shared errors field. imgRotate, imgFormat and the first imgWatermark
 * call imgRead only to learn the source size, so their output keeps the original dimensions.
 */
package org.dalrodex.utils;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.AreaAveragingScaleFilter;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import net.coobird.thumbnailator.Thumbnails;
import net.coobird.thumbnailator.geometry.Positions;

public class ImgIO
{
	/**
	 * Holds the exception text of the latest failure in the Thumbnailator-based methods or
	 * imgRead. It is shared by all callers, and successful calls do not clear it, so read it right
	 * after a false or null result.
	 */
	private static String errors="";
	
	public static String getErrors()
	{
		return errors;
	}
	
	/**
	 * Parses the string as hexadecimal digits with no leading '#', so "ff0000" gives red.
	 * Color(int) keeps only the low 24 bits as RGB, and a non-hex string throws
	 * NumberFormatException.
	 */
	public static Color toColorFromString(String colorStr) 
	{  
		Color color = new Color(Integer.parseInt(colorStr,16));  
		return color;  
	} 
	
	/**
	 * Estimates text width in units of the font size. Each character that takes more than one byte
	 * in the platform default charset counts twice, and the total is then halved, rounding up. For
	 * "ab" plus one such character, length is 2+2=4, giving 2; for "abc" it is 3, which also gives
	 * 2.
	 */
	public static int getLength(String text)     
	{  
		int textLength = text.length();  
		int length = textLength;  
		for (int i = 0; i < textLength; i++) 
		{  
		    if (String.valueOf(text.charAt(i)).getBytes().length > 1) 
		    {  
		        length++;  
		    }  
		}  
		return (length % 2 == 0) ? length / 2 : length / 2 + 1;  
    }  
	
	/**
	 * Draws words onto the image at picpath and writes the result back over that same file. Any
	 * exception is printed and turned into false.
	 */
	public static boolean watertxt(String picpath, String words, int pos, String font, int fs, String color, int rotate)
	{
		String fileName=picpath;
		try
		{
			File f=new File(fileName);
	        // A name without a dot makes lastIndexOf return -1, so the whole name becomes the
	        // suffix and the format check below rejects it.
	        String suffix = f.getName().substring(f.getName().lastIndexOf(".") + 1,f.getName().length()).toLowerCase();
	        
	        if(!(suffix.equals("jpg")||suffix.equals("jpeg")||suffix.equals("png")||suffix.equals("gif"))) return false;
	        
	        FileInputStream srcStream = new FileInputStream(fileName);
			// ImageIO.read returns null when no reader accepts the data; the getWidth call below
			// then throws and the catch returns false.
			BufferedImage src = ImageIO.read(srcStream);
			srcStream.close();
			
			int width = src.getWidth(null);
			int height = src.getHeight(null);
			// w is the estimated text width, and wd and hd are the room left beside the text, so x
			// and y start at the bottom-right corner. For a 400x300 image with fs=20 and words
			// "abc", w=40, wd=360 and hd=280. drawString puts the baseline at y, so the top cases
			// use y=h to keep the text below the top edge.
			int w=fs*getLength(words), h=fs, wd=(width-w), hd=(height-h), x=wd, y=hd;
			
			// pos 1 is top-left, 2 top-right, 3 bottom-left and 4 bottom-right; any other value
			// centres the text, giving x=180, y=140 in the example above.
			switch(pos)
			{
				case 1: x=0;y=h;break;
				case 2: x=wd; y=h;break;
				case 3: x=0; y=hd;break;
				case 4: x=wd; y=hd;break;
				default: x=wd/2; y=hd/2;break;
			}
			
			// Images 70 pixels wide or less, or 30 high or less, are left unchanged and reported
			// as false.
			if(width<=70 || height<=30) return false;
			BufferedImage image=new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			Graphics2D g=(Graphics2D)image.getGraphics();
			
			g.setColor(toColorFromString(color));
			g.drawImage(src, 0, 0, width, height, null);
			
			g.setFont(new Font(font, Font.PLAIN, fs));
			// The origin moves to (x, y) before rotating, so the text turns about its own start
			// point; Graphics2D.rotate reads the value as radians.
			g.translate(x, y);
			if(rotate>0) g.rotate(-rotate);
			g.drawString(words, 0, 0);
			
			FileOutputStream out = new FileOutputStream(fileName);
			ImageIO.write(image, suffix.toUpperCase(), out);
			out.close();
			return true;
		}
		catch(Exception e)
		{
			System.out.println(e.toString());
			return false;
		}
	}
	
	/**
	 * Same flow and position codes as watertxt, but the overlay is the image read from waterpic,
	 * whose own size sets w and h. The source file is overwritten here too.
	 */
	public static boolean waterpic(String picpath, String waterpic, int pos, int rotate)
	{
		String fileName=picpath;
		try
		{
			File f=new File(fileName);
	        String suffix = f.getName().substring(f.getName().lastIndexOf(".") + 1,f.getName().length()).toLowerCase();
	        
	        if(!(suffix.equals("jpg")||suffix.equals("jpeg")||suffix.equals("png")||suffix.equals("gif"))) return false;
	        
	        FileInputStream srcStream = new FileInputStream(fileName);
			BufferedImage src = ImageIO.read(srcStream);
			srcStream.close();
			
			FileInputStream waterStream = new FileInputStream(waterpic);
			BufferedImage watersrc = ImageIO.read(waterStream);
			waterStream.close();
			
			int width = src.getWidth(null);
			int height = src.getHeight(null);
			int w=watersrc.getWidth(null), h=watersrc.getHeight(null), wd=(width-w), hd=(height-h), x=wd, y=hd;
			
			switch(pos)
			{
				case 1: x=0;y=h;break;
				case 2: x=wd; y=h;break;
				case 3: x=0; y=hd;break;
				case 4: x=wd; y=hd;break;
				default: x=wd/2; y=hd/2;break;
			}
			
			if(width<=70 || height<=30) return false;
			BufferedImage image=new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			Graphics2D g=(Graphics2D)image.getGraphics();
			g.drawImage(src, 0, 0, width, height, null);
			g.translate(x, y);
			if(rotate>0) g.rotate(-rotate);
			g.drawImage(watersrc, 0, 0, w, h, null);
			
			FileOutputStream out = new FileOutputStream(fileName);
			ImageIO.write(image, suffix.toUpperCase(), out);
			out.close();
			return true;
		}
		catch(Exception e)
		{
			System.out.println(e.toString());
			return false;
		}
	}
	
	/**
	 * Writes a copy of srcpath, scaled to fit w x h, to despath and returns an empty string on
	 * success or the error text. Without fillwhite the output is exactly the fitted size; with it,
	 * the output is w x h with the picture centred on white.
	 */
	public static String scale(String srcpath,String despath,int w, int h, boolean fillwhite)
	{
		String res="";
		try
		{
			File f=new File(srcpath);
			
			if(f==null || !f.exists()) return "file not found!";
			String suffix = f.getName().substring(f.getName().lastIndexOf(".") + 1,f.getName().length()).toLowerCase();
	        
	        if(!(suffix.equals("jpg")||suffix.equals("jpeg")||suffix.equals("png")||suffix.equals("gif"))) return "file type not supported";
	        
			BufferedImage src = ImageIO.read(f);
			int width = src.getWidth();
			int height = src.getHeight();
			int tw=w, th=h, tx=0, ty=0;
			double scale = (double)width / height;
			// A zero side is derived from the other through the aspect ratio: for 1200x800 with
			// w=300 and h=0, scale is 1.5 and h becomes 200. w is derived first, so with w=0 the
			// h==0 test sees the new w. Images that already fit keep their size, because the code
			// never enlarges.
			if(w==0) w=(int)(h*scale);
			if(h==0) h=(int)(w/scale);
			if(width<=w && height<=h)
			{
				tw=width;
				th=height;
			}
			else
			{
				// The larger ratio picks the limiting side. For 1200x800 into 300x300, 4 > 2.67, so
				// tw=300 and th=300/1.5=200.
				if((double)width/w>(double)height/h)
				{
					tw=w;
					th=(int)(tw/scale);
				}
				else
				{
					tw=(int)(h*scale);
					th=h;
				}
			}
			
			if(fillwhite)
			{
				// The spare room is split evenly: a 300x200 picture in a 300x300 box gets tx=0 and
				// ty=50.
				tx=(w-tw)/2;
				ty=(h-th)/2;
			}
			else
			{
				w=tw;
				h=th;
			}
			
			ImageFilter filter = new AreaAveragingScaleFilter(tw, th);
			ImageProducer producer = new FilteredImageSource(src.getSource(), filter);
			
			Image newImage = Toolkit.getDefaultToolkit().createImage(producer);
			// Toolkit images are produced asynchronously. ImageIcon waits for loading, so the
			// image is complete before it is drawn.
			ImageIcon imageIcon = new ImageIcon(newImage);
			
			Image scaleImage = imageIcon.getImage();
			
			BufferedImage thumbnail = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g2d = thumbnail.createGraphics();
			g2d.setColor(Color.WHITE);
		    g2d.fillRect(0, 0, w, h);
		    
			g2d.drawImage(scaleImage.getScaledInstance(tw, th, Image.SCALE_SMOOTH), tx, ty, null);
			
			g2d.dispose();
			FileOutputStream out = new FileOutputStream(despath);
			ImageIO.write(thumbnail, suffix.toUpperCase(), out);
			out.close();
		}
		catch(Exception e)
		{
			res =e.toString();
		}
		return res;
	}
	
	/**
	 * Crops a w x h region at (x, y) from src into descpath and returns ImageIO.write's result,
	 * which is false when no writer matches the format. Any exception also yields false.
	 */
	public static boolean cutimg(String src, int x, int y, int w, int h, String descpath)
	{
		boolean res=false;
		String sufix="jpg";
		// The format comes from descpath's extension, and "jpeg" or an empty extension maps to
		// "jpg". With no dot, lastIndexOf returns -1 and the whole path becomes the format name.
		try{sufix=descpath.substring(descpath.lastIndexOf(".")+1);}
		catch(Exception e){sufix="jpg";}
		try
		{
			if(sufix==null || sufix.equals("jpeg") || sufix.equals("")) sufix="jpg";
			File f=new File(src);
			FileInputStream inputStream = new FileInputStream(f);
			BufferedImage bufferedImage = ImageIO.read(inputStream);
			int ow	=bufferedImage.getWidth();
			int oh	=bufferedImage.getHeight();
			// An origin past the edge resets to 0, and the size is clipped to the edge: with
			// ow=100, x=80 and w=50, w becomes 20. Negative values are not adjusted, so
			// getSubimage throws and false is returned.
			if(x>=ow) x=0;
			if(y>=oh) y=0;
			if((x+w)>ow) w=ow-x;
			if((h+y)>oh) h=oh-y;
			bufferedImage = bufferedImage.getSubimage(x, y, w, h);
			File file = new File(descpath);
			res = ImageIO.write(bufferedImage, sufix, file);
			bufferedImage = null;
			inputStream.close();
			file=null;
			f =null;
		}
		catch(Exception e){}
		return res;
	}
	
	/**
	 * Returns "size" (file length in bytes), "width" and "height", or only "error" with the
	 * exception text when the file cannot be opened or decoded.
	 */
	public static HashMap<String,Object> imginfo(String imgpath)
	{
		HashMap<String,Object> res=new HashMap<String,Object>();
		try
		{
			File f=new File(imgpath);
			FileInputStream inputStream = new FileInputStream(f);
			BufferedImage image = ImageIO.read(inputStream);
			int width	=image.getWidth();
			int height	=image.getHeight();
			res.put("size",f.length());
			res.put("width",width);
			res.put("height",height);
			inputStream.close();
			image=null;
			f=null;
		}
		catch(Exception e)
		{
			res.put("error",e.toString());
		}
		return res;
	}
	
	/**
	 * 更改缩略图尺寸
	 * @param srcpath 源路径
	 * @param w 生成的缩略图宽度
	 * @param h 生成的缩略图高度
	 * @param despath 生成的缩略图路径
	 * @param quality 缩略图质量，可用0至1.0
	 * @param keepRatio 是否保持长宽比
	 * @param rotate 旋转角度
	 * @return boolean类型，true表示成功，false 失败
	 */
	public static boolean thumbSize(String srcpath,int w,int h,String despath,float quality,boolean keepRatio,int rotate)
	{
		boolean res=true;
		try
		{
			Thumbnails.of(srcpath).size(w, h).keepAspectRatio(keepRatio).rotate(rotate).outputQuality(quality).toFile(despath);
		}
		catch(Exception e){errors=e.toString();res=false;}
		return res;
	}
	
	/**
	 * 按比例缩放图片
	 * @param srcpath 源路径
	 * @param scale 缩放比例
	 * @param despath 生成的缩略图路径
	 * @param quality 缩略图质量，可用0至1.0
	 * @param rotate 旋转角度
	 * @return boolean类型，true成功，false 失败
	 */
	public static boolean thumbScale(String srcpath,float scale,String despath,float quality,int rotate)
	{
		boolean res=true;
		try
		{
			Thumbnails.of(srcpath).scale(scale).rotate(rotate).outputQuality(quality).toFile(despath);
		}
		catch(Exception e){res=false;errors=e.toString();}
		return res;
	}
	
	/**
	 * 旋转图片
	 * @param srcpath 源路径
	 * @param rotate 旋转角度
	 * @param despath 生成的缩略图路径
	 * @return boolean类型，true表示成功，false 失败
	 */
	public static boolean imgRotate(String srcpath,int rotate,String despath)
	{
		boolean res=true;
		try
		{
			BufferedImage img=imgRead(srcpath);
			// Thumbnailator needs a size or scale before it will write, so the source's own
			// dimensions are passed so that no resizing is asked for. If imgRead returned null,
			// getWidth throws here and errors is overwritten with that exception's text.
			Thumbnails.of(srcpath).size(img.getWidth(), img.getHeight()).rotate(rotate).toFile(despath);
			img=null;
		}
		catch(Exception e){res=false;errors=e.toString();}
		return res;
	}
	
	/**
	 * 添加指定图片到源图片，产生水印
	 * @param srcpath 源路径
	 * @param waterpath 水印图片路径
	 * @param despath 生成的目标图片路径
	 * @param pos 水印位置 0-8
	 * @param opacity 水印透明度
	 * @return boolean类型，true成功，false 失败
	 */
	public static boolean imgWatermark(String srcpath,String waterpath,String despath,int pos,float opacity)
	{
		boolean res=true;
		// Keys 0-8 run left to right and top to bottom in a 3x3 grid, so 4 is the centre and 8 the
		// bottom-right. These codes differ from the 1-4 corner codes of watertxt and waterpic, and
		// a pos outside 0-8 gives a null position.
		HashMap<Integer,Positions> poss=new HashMap<Integer,Positions>();
		poss.put(0, Positions.TOP_LEFT);
		poss.put(1, Positions.TOP_CENTER);
		poss.put(2, Positions.TOP_RIGHT);
		poss.put(3, Positions.CENTER_LEFT);
		poss.put(4, Positions.CENTER);
		poss.put(5, Positions.CENTER_RIGHT);
		poss.put(6, Positions.BOTTOM_LEFT);
		poss.put(7, Positions.BOTTOM_CENTER);
		poss.put(8, Positions.BOTTOM_RIGHT);

		// imgRead catches its own errors, so this call outside the try never throws. A null result
		// makes getWidth throw inside the try, and the method returns false.
		BufferedImage img=imgRead(srcpath);
		try
		{
			Thumbnails.of(srcpath).size(img.getWidth(), img.getHeight()).watermark(poss.get(pos), ImageIO.read(new File(waterpath)), opacity).toFile(despath);
		}
		catch(Exception e){res=false;errors=e.toString();}
		img=null;
		return res;
	}
	
	/**
	 * 添加指定图片到源图片，产生水印（带尺寸调整）
	 * @param srcpath 源路径
	 * @param waterpath 水印图片路径
	 * @param despath 生成的目标图片路径
	 * @param pos 水印位置 0-8
	 * @param opacity 水印透明度
	 * @param w 调整尺寸宽
	 * @param h 调整尺寸高
	 * @return boolean类型，true表示成功，false 失败
	 */
	public static boolean imgWatermark(String srcpath,String waterpath,String despath,int pos,float opacity,int w,int h)
	{
		boolean res=true;
		HashMap<Integer,Positions> poss=new HashMap<Integer,Positions>();
		poss.put(0, Positions.TOP_LEFT);
		poss.put(1, Positions.TOP_CENTER);
		poss.put(2, Positions.TOP_RIGHT);
		poss.put(3, Positions.CENTER_LEFT);
		poss.put(4, Positions.CENTER);
		poss.put(5, Positions.CENTER_RIGHT);
		poss.put(6, Positions.BOTTOM_LEFT);
		poss.put(7, Positions.BOTTOM_CENTER);
		poss.put(8, Positions.BOTTOM_RIGHT);
		
		try
		{
			Thumbnails.of(srcpath).watermark(poss.get(pos), ImageIO.read(new File(waterpath)), opacity).size(w, h).toFile(despath);
		}
		catch(Exception e){res=false;errors=e.toString();}
		return res;
	}
	
	/**
	 * 剪裁图片
	 * @param srcpath 源路径
	 * @param despath 生成的缩略图路径
	 * @param pos 剪裁位置 0-8
	 * @param cw 剪裁宽
	 * @param ch 剪裁高
	 * @param sw 调整尺寸宽
	 * @param sh 调整尺寸高
	 * @param keepRatio 是否保持长宽比
	 * @return boolean类型，true成功，false 失败
	 */
	public static boolean imgCut(String srcpath,String despath,int pos,int cw,int ch,int sw,int sh,boolean keepRatio)
	{
		boolean res=true;
		HashMap<Integer,Positions> poss=new HashMap<Integer,Positions>();
		poss.put(0, Positions.TOP_LEFT);
		poss.put(1, Positions.TOP_CENTER);
		poss.put(2, Positions.TOP_RIGHT);
		poss.put(3, Positions.CENTER_LEFT);
		poss.put(4, Positions.CENTER);
		poss.put(5, Positions.CENTER_RIGHT);
		poss.put(6, Positions.BOTTOM_LEFT);
		poss.put(7, Positions.BOTTOM_CENTER);
		poss.put(8, Positions.BOTTOM_RIGHT);
		
		try
		{
			// Uses the same 3x3 grid as imgWatermark: sourceRegion cuts a cw x ch area anchored at
			// that position, and size then scales the cut to sw x sh.
			Thumbnails.of(srcpath).sourceRegion(poss.get(pos), cw, ch).size(sw, sh).keepAspectRatio(keepRatio).toFile(despath);
		}
		catch(Exception e){res=false;errors=e.toString();}
		return res;
	}
	
	/**
	 * 剪裁图片
	 * @param srcpath 源路径
	 * @param despath 生成的缩略图路径
	 * @param x 剪裁x坐标
	 * @param y 剪裁y坐标
	 * @param cw 剪裁宽
	 * @param ch 剪裁高
	 * @param sw 调整尺寸宽
	 * @param sh 调整尺寸高
	 * @param keepRatio 是否保持长宽比
	 * @return boolean类型，true表示成功，false 失败
	 */
	public static boolean imgCut(String srcpath,String despath,int x,int y,int cw,int ch,int sw,int sh,boolean keepRatio)
	{
		boolean res=true;
		try
		{
			Thumbnails.of(srcpath).sourceRegion(x, y, cw, ch).size(sw, sh).keepAspectRatio(keepRatio).toFile(despath);
		}
		catch(Exception e){res=false;errors=e.toString();}
		return res;
	}
	
	/**
	 * 转换图片格式
	 * @param srcpath 源路径
	 * @param despath 转换后生成图片路径
	 * @param format 图片格式
	 * @return boolean类型，true表示成功，false 失败
	 */
	public static boolean imgFormat(String srcpath,String despath,String format)
	{
		boolean res=true;
		try
		{
			BufferedImage img=imgRead(srcpath);
			Thumbnails.of(srcpath).size(img.getWidth(), img.getHeight()).outputFormat(format).toFile(despath);
			img=null;
		}
		catch(Exception e){res=false;errors=e.toString();}
		return res;
	}
	/**
	 * 读取图片
	 * @param srcpath 图片文件路径
	 * @return BufferedImage，失败时为null
	 */
	public static BufferedImage imgRead(String srcpath)
	{
		// Callers must check for null, because every failure returns null and leaves the exception
		// text in errors.
		BufferedImage image=null;
		try
		{
			File f=new File(srcpath);
			FileInputStream inputStream = new FileInputStream(f);
			image = ImageIO.read(inputStream);
			try{inputStream.close();}catch(Exception e){}
			inputStream=null;
			f=null;
		}
		catch(Exception e){errors=e.toString();}
		return image;
	}
}
