package org.dalrodex.utils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 由文件头判断文件类型
 */
public class FileType {
	// 文件头十六进制前缀 -> 扩展名，较长的前缀在前
	private static final String[][] MAGIC = {
		{"89504e470d0a1a0a", "png"}, {"ffd8ff", "jpg"}, {"474946383761", "gif"}, {"474946383961", "gif"},
		{"49492a00", "tif"}, {"4d4d002a", "tif"}, {"00000100", "ico"}, {"38425053", "psd"}, {"424d", "bmp"},
		{"25504446", "pdf"}, {"7b5c727466", "rtf"}, {"d0cf11e0a1b11ae1", "doc"}, {"504b0304", "zip"}, {"504b0506", "zip"},
		{"526172211a07", "rar"}, {"377abcaf271c", "7z"}, {"1f8b", "gz"}, {"425a68", "bz2"}, {"fd377a585a00", "xz"},
		{"494433", "mp3"}, {"fffb", "mp3"}, {"fff3", "mp3"}, {"fff2", "mp3"}, {"664c6143", "flac"}, {"4f676753", "ogg"},
		{"4d546864", "mid"}, {"1a45dfa3", "mkv"}, {"464c5601", "flv"}, {"3026b2758e66cf11", "wmv"}, {"000001ba", "mpg"},
		{"000001b3", "mpg"}, {"53514c69746520666f726d6174203300", "sqlite"}, {"cafebabe", "class"}, {"7f454c46", "elf"},
		{"4d5a", "exe"}, {"3c3f786d6c", "xml"}, {"efbbbf3c3f786d6c", "xml"}
	};

	/**
	 * 获取文件类型
	 * @param filepath 文件路径
	 * @return 小写扩展名(如jpg、png、pdf、zip、docx、xls、mp4)，无法识别或读取失败时为空串
	 */
	public static String getFileType(String filepath){
		byte[] head = new byte[512];
		int n = 0;
		try{
			InputStream in = new FileInputStream(filepath);
			try{
				int r;
				while(n < head.length && (r = in.read(head, n, head.length - n)) > 0) n += r;
			}finally{
				in.close();
			}
		}catch(Exception e){
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < Math.min(n, 16); i++) sb.append(String.format("%02x", head[i]));
		String hex = sb.toString(), s = new String(head, 0, n, StandardCharsets.ISO_8859_1);
		if(s.startsWith("RIFF") && n >= 12){
			String t = s.substring(8, 12);
			return "WEBP".equals(t) ? "webp" : "WAVE".equals(t) ? "wav" : "AVI ".equals(t) ? "avi" : "";
		}
		if(n >= 12 && "ftyp".equals(s.substring(4, 8))){
			String b = s.substring(8, 12);
			return b.startsWith("qt") ? "mov" : b.startsWith("M4A") ? "m4a" : b.startsWith("3g") ? "3gp" : b.startsWith("heic") || b.startsWith("mif1") ? "heic" : "mp4";
		}
		if(n >= 262 && s.substring(257, 262).equals("ustar")) return "tar";
		String type = "";
		for(String[] m : MAGIC){
			if(hex.startsWith(m[0])){
				type = m[1];
				break;
			}
		}
		try{
			if("zip".equals(type)){
				// OpenDocument/epub keep an uncompressed "mimetype" first entry; OOXML, jar and apk are told by their entries
				if(s.contains("opendocument.text")) return "odt";
				if(s.contains("opendocument.spreadsheet")) return "ods";
				if(s.contains("opendocument.presentation")) return "odp";
				if(s.contains("application/epub+zip")) return "epub";
				ZipFile zf = new ZipFile(filepath);
				try{
					Enumeration<? extends ZipEntry> en = zf.entries();
					while(en.hasMoreElements()){
						String name = en.nextElement().getName();
						if(name.startsWith("word/")) return "docx";
						if(name.startsWith("xl/")) return "xlsx";
						if(name.startsWith("ppt/")) return "pptx";
						if(name.equals("AndroidManifest.xml")) return "apk";
						if(name.equals("META-INF/MANIFEST.MF")) type = "jar";
					}
				}finally{
					zf.close();
				}
			}else if("doc".equals(type)){
				// OLE2 compound file (doc/xls/ppt): the directory holds the stream names in UTF-16LE
				String all = new String(Files.readAllBytes(Paths.get(filepath)), "UTF-16LE");
				if(all.contains("WordDocument")) return "doc";
				if(all.contains("Workbook") || all.contains("Book\u0000")) return "xls";
				if(all.contains("PowerPoint Document")) return "ppt";
				return "";
			}
		}catch(Exception e){}
		return type;
	}
}
