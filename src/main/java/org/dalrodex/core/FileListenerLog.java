/*
 * Appends timestamped lines to a monthly log file for the file listener. Every public logging
 * method goes through log, which does nothing unless config cron_log_enable is "1" and otherwise
 * writes to ROOT_PATH/temp/logs/jkas_fl_yyyy-MM.log, so a new file starts each month. getInstance
 * only keeps the Config; the static methods can be called without it.
 */
package org.dalrodex.core;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileListenerLog {
	private static Config lconf = null;
	private static FileListenerLog INSTANCE = null;
	
	private FileListenerLog(Config conf) {
		lconf = conf;
	}
	
	public static void err(String logmsg){ log(logmsg, "error:"); }
	public static void error(String logmsg){ log(logmsg, "error:"); }
	public static void info(String logmsg){ log(logmsg, "info:"); }
	public static void notice(String logmsg){ log(logmsg, "notice:"); }

	public static void log(String logmsg,String type){
		String log_enabled = Config.get("cron_log_enable"); 
		if(log_enabled==null || !log_enabled.equals("1"))return;

		// A null type is logged as an error, which also adds caller details below.
		if(type==null)type="error:"; 
		
		StringBuilder sb = new StringBuilder();
		Date dt = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String now = sdf.format(dt);	
		sdf = new SimpleDateFormat("yyyy-MM");

		String logpath = sb.append(Config.get("ROOT_PATH")).append("temp/logs/").toString();
		sb.delete(0, sb.length());

		String logname = sb.append("jkas_fl_").append(sdf.format(dt)).append(".log").toString();
		sb.delete(0, sb.length());
	
		sb.append(type).append(now).append(" ").append(logmsg);

		// For errors, the class, method, file and line of the stack frame at index 6 are appended
		// after the message.
		int level = 6;
		if(type.equals("error:")){
			StackTraceElement[] stacks = Thread.currentThread().getStackTrace(); 
			if(stacks[level]!=null){
				sb.append(" ").append(stacks[level].getClassName())
				.append(" ").append(stacks[level].getMethodName())
				.append(" ").append(stacks[level].getFileName())
				.append(" ").append(stacks[level].getLineNumber());
			}
			stacks = null;
		}
	
		sb.append("\n");
	
		logmsg = sb.toString();
	
		sb.delete(0, sb.length());
	
		// The error text returned by append is not used here.
		append(logpath, logname, logmsg.getBytes());

		logmsg = null; 
		sdf = null;
		dt = null;
	}
	
	private static String append(String filePath,String logname, byte[] content){

		String res = "";
		try {
		    File file = new File(filePath, logname);
		    // Missing log directories are created before the file.
		    makedirs(filePath);
	    	if (!file.exists()) {
	    		file.createNewFile();
	    	}
	    	
	    	RandomAccessFile aFile = new RandomAccessFile(file, "rw");
	    	FileChannel inChannel = aFile.getChannel();
	    	
	    	// Positioning at the current size makes each write land at the end of the file, after
	    	// earlier lines.
	    	inChannel.position(inChannel.size());
	    	
	    	ByteBuffer sendBuffer = ByteBuffer.wrap(content);
	    	inChannel.write(sendBuffer);
	    	
	    	sendBuffer.clear();
	    	inChannel.close();
	    	aFile.close();
		} catch (Exception e) {
			res = e.toString();
		}
		
		return res;
	}
	
	private static boolean makedirs(String path){
		boolean res = false;
		File f = new File(path);
		if(!f.exists())res = f.mkdirs();
		f = null;
        return res;  
    }
	
    public static FileListenerLog getInstance(Config conf) {  
        // Only the first call creates the instance; a Config passed on later calls is not stored.
        if (INSTANCE == null) INSTANCE = new FileListenerLog(conf);
        
        return INSTANCE;  
    }  
}
