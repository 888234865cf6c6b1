/*
 * Uses PDFBox to count a PDF's pages and to render pages to JPG or PNG files at a chosen scale,
 * which is 1 by default. Every public method loads the document afresh and closes it in a finally
 * block, so no state is kept between calls. The batch methods write every page, numbered from 0.
 * The single-page methods take a 1-based index that toimg clamps into range. The forms that take
 * one full target path first split it into a directory and a base name. Most failures come back as
 * 0, false or null rather than being thrown.
 */
package org.dalrodex.utils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageTree;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

public class PdfToImg {

	/**
	 * Returns 0 when the file cannot be loaded or read, since every exception is swallowed.
	 */
	public static int pages(String filePath) {
		int pages = 0; 
        PDDocument pdf = null;
        try {
            pdf = PDDocument.load(new File(filePath));
            PDPageTree pageTree = pdf.getPages();
            pages = pageTree.getCount();
       	} catch(Exception e) {
        } finally {
            if(pdf != null){
                try {
					pdf.close();
				} catch (Exception e) {
				}
            }
        }
        pdf = null;
        return pages;
	}
	
	public static boolean tojpgs(String filePath, String savePath, String saveName ){
		return tojpgs( 1F, filePath,  savePath,  saveName );
	}
	
	public static boolean tojpgs(float scale, String filePath, String savePath, String saveName ){
        boolean res = false; 
        PDDocument pdf = null;
        StringBuilder sb = new StringBuilder();
        try {
            pdf = PDDocument.load(new File(filePath));
            PDFRenderer pdfRenderer = new PDFRenderer(pdf);
            PDPageTree pageTree = pdf.getPages();
            int pageCounter = 0;
            makedirs(savePath);
            // pageCounter selects the 0-based page to render and also numbers the file, so a
            // three-page PDF yields saveName0.jpg, saveName1.jpg and saveName2.jpg in savePath.
            for (PDPage page : pageTree) {
                BufferedImage bim = pdfRenderer.renderImage(pageCounter, scale, ImageType.RGB);
                sb.delete(0, sb.length());
                FileOutputStream out = new FileOutputStream(new File(sb.append(savePath).append("/").append(saveName).append( pageCounter++ ).append(".jpg").toString() ));
                ImageIO.write(bim, "jpg", out);
                out.close();
            }

            sb = null;
            res = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(pdf != null){
                try {
					pdf.close();
				} catch (Exception e) {
				}
            }
        }
        pdf = null;
        return res;
	}
	
    public static boolean topngs(String filePath, String savePath, String saveName ){
    	return topngs(1F, filePath,  savePath,  saveName );
    }
	
	public static boolean topngs(float scale, String filePath, String savePath, String saveName ){
        boolean res = false; 
        PDDocument pdf = null;
        StringBuilder sb = new StringBuilder();
        try {
            pdf = PDDocument.load(new File(filePath));
            PDFRenderer pdfRenderer = new PDFRenderer(pdf);
            PDPageTree pageTree = pdf.getPages();
            int pageCounter = 0;
            makedirs(savePath);
            // Uses the same naming as tojpgs with a .png suffix; scale 1 gives one pixel per PDF
            // point.
            for (PDPage page : pageTree) {
                BufferedImage bim = pdfRenderer.renderImage(pageCounter, scale, ImageType.RGB);
                sb.delete(0, sb.length());
                FileOutputStream out = new FileOutputStream(new File(sb.append(savePath).append("/").append(saveName).append( pageCounter++ ).append(".png").toString()) );
                ImageIO.write(bim, "png", out);
                out.close();
            }
            sb = null;
            res = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(pdf != null){
                try {
					pdf.close();
				} catch (Exception e) {
				}
            }
        }
        pdf = null;
        return res;
	}

    /**
     * savePath is made absolute and then split at its last separator into a directory and a base
     * name. For example, "out/cover.jpg" under /work becomes directory /work/out and name cover,
     * and ".jpg" is added back later. A dot only counts when it comes after the last separator, so
     * /work/v1.2/cover keeps the name cover. Any exception returns false.
     */
    public static boolean tojpg(int index, String filePath, String savePath){
    	try {
			File f = new File(savePath);
			savePath = f.getAbsolutePath();
			int spos = savePath.lastIndexOf(File.separator);
			int epos = savePath.lastIndexOf(".");
			String path = savePath.substring(0,spos);
			String filename  = epos>spos ? savePath.substring(spos+1,epos) : savePath.substring(spos+1);
			return tojpg(index, filePath, path , filename);
    	} catch( Exception e) {
    		return false;
    	}

    }
    
    public static boolean tojpg(int index, String filePath, String savePath, String saveName ){
    	return tojpg( index, 1F, filePath,  savePath,  saveName );
    }

    public static boolean tojpg(int index, float scale, String filePath, String savePath, String saveName ){
        boolean res = false; 

        try {
    		BufferedImage bim = toimg( index, scale, filePath );
    		makedirs(savePath);
    		// The file is saveName plus .jpg. A null image from toimg makes ImageIO.write throw,
    		// which lands in the catch and returns false.
    		FileOutputStream out = new FileOutputStream(new File(new StringBuilder(savePath).append("/").append(saveName).append(".jpg").toString()));
        	ImageIO.write(bim, "jpg", out);
        	out.close();
        	res = true;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    
    /**
     * Uses the same path split as the JPG form, ending in a PNG file.
     */
    public static boolean topng(int index, String filePath, String savePath){
    	try {
			File f = new File(savePath);
			savePath = f.getAbsolutePath();
			int spos = savePath.lastIndexOf(File.separator);
			int epos = savePath.lastIndexOf(".");
			String path = savePath.substring(0,spos);
			String filename  = epos>spos ? savePath.substring(spos+1,epos) : savePath.substring(spos+1);
			return topng(index, filePath, path , filename);
    	} catch( Exception e) {
    		return false;
    	}
    }	
	
    public static boolean topng(int index, String filePath, String savePath, String saveName ){
    	return topng( index, 1F, filePath,  savePath,  saveName );
    }
    
    public static boolean topng(int index, float scale, String filePath, String savePath, String saveName ){
        boolean res = false; 
        try {
        	BufferedImage bim = toimg( index, scale, filePath );
    		makedirs(savePath);
    		FileOutputStream out = new FileOutputStream(new File(new StringBuilder(savePath).append("/").append(saveName).append(".png").toString()));
	        ImageIO.write(bim, "png", out);
	        out.close();
	        res = true;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public static BufferedImage toimg(int index, String filePath) {
    	return toimg(index, 1F, filePath);
    }
    
	public static BufferedImage toimg(int index,float scale, String filePath) {
		PDDocument pdf = null;
		BufferedImage bim = null;
		try {
			pdf = PDDocument.load(new File(filePath));
			PDFRenderer pdfRenderer = new PDFRenderer(pdf);
			PDPageTree pageTree = pdf.getPages();
			int pages = pageTree.getCount();
			// index is 1-based and clamped: with 5 pages, 9 renders page 5 and 0 renders page 1.
			// It is then lowered by one for PDFRenderer's 0-based index. Returns null when loading
			// or rendering throws IOException.
			index = index>pages ? pages : index;
			index = index<1 ? 1 : index;
			index--;
			bim = pdfRenderer.renderImage(index, scale, ImageType.RGB);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(pdf != null){
				try {
					pdf.close();
				} catch (Exception e) {
				}
			}
		}
		pdf = null;
		return bim;
	}


	/**
	 * Creates the directory and any missing parents, returning true only when it created them. The
	 * callers go on either way, so FileOutputStream fails if the directory is still missing.
	 */
	private static boolean makedirs( String path){
		boolean res = false;
		File f = new File(path);
		if( !f.exists() ){
			res = f.mkdirs();
		}
		f = null;
		return res;
	}
}
