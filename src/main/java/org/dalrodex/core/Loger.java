/*
 * Buffers log messages in a static queue and writes them from a worker loop into a monthly file
 * under ROOT_PATH plus temp/logs. getInstance has to run first: its constructor reads the charset,
 * the size limit and the enable flag from Config, then opens the file. Until it runs, log_enable
 * stays false and every logging call returns false. Callers use log or the per-level methods,
 * which add a type label and enqueue the text. work drains the queue until stop is called, writing
 * encoded text to the channel and rotating the file once its byte count passes maxsize.
 */
package org.dalrodex.core;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 日志服务
 */
public class Loger {
	/**
	 * Created by the first getInstance call; later calls return it unchanged.
	 */
	private static Loger INSTANCE = null;
	private static Config conf = null;
	
	private static String logpath = null;
	private static String logname = null;
	/**
	 * Handoff between any thread calling push and the single thread running work.
	 */
	private static BlockingQueue<LogEntity> logs = new LinkedBlockingQueue<LogEntity>(Integer.MAX_VALUE);
	private static RandomAccessFile logFile = null;
	private static FileChannel logChannel = null;
	/**
	 * sb and sdf are shared and unsynchronized, so append and openLogFile expect a single writer
	 * thread, the one running work().
	 */
	private static StringBuilder sb = new StringBuilder();
	private static String charset = "utf-8";
	/**
	 * Bytes in the current file: set from the channel size on open, then increased by each append.
	 */
	private static long size = 0;
	private static long sizeAccess = 0;
	/**
	 * Byte limit before rotation; the constructor replaces it from log_maxsize.
	 */
	private static long maxsize = 10240;
	private static boolean log_enable = false;
	private static Date dt = null;
	private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
	private static String nowname = null;
	private static ByteBuffer sendBuffer = null;
	/**
	 * Indexed by type minus one, so type 1 gives "ERRORS:" and type 6 gives "QUEUE:".
	 */
	private static final String[] types = new String[]{
		"ERRORS:",
		"NOTICE:",
		"WARRING:",
		"INFO:",
		"CROND:",
		"QUEUE:"
	};
	
	/**
	 * Keeps work looping; only stop clears it.
	 */
	private static boolean loging = true;
	
	private Loger(Config conf){
		Loger.conf = conf;
		charset = Config.get("charset");
		try{
			// log_maxsize is given in megabytes, so "5" becomes 5*1024*1024 = 5242880 bytes. If
			// parsing throws, maxsize keeps its field value. A value of "0" falls through to the
			// 10 MiB default on the next line.
			maxsize = Long.parseLong(Config.get("log_maxsize"));
			maxsize *= 1024;
			maxsize *= 1024;
		}catch(Exception e){
			
		}
		if(maxsize==0)maxsize=1024*10*1024;
		log_enable = "1".equals(Config.get("log_enable"));
		if(log_enable){
			// ROOT_PATH is joined with no separator, so it must end with one: "/app/" gives
			// "/app/temp/logs".
			logpath =new StringBuilder(Config.get("ROOT_PATH")).append("temp/logs").toString();
			makedirs(logpath);
			if(log_enable){
				openLogFile(false);
			}
		}
	}
	
	public int size(){
		return logs.size();
	}
	
	/**
	 * Types 1 to 6 map to the level methods; any other type, or logging switched off, returns
	 * false.
	 */
	public static boolean log(short type,String data){
		if(log_enable){
			switch(type){
				case 1:return err(data);
				case 2:return notice(data);
				case 3:return warring(data);
				case 4:return info(data);
				case 5:return cron(data);
				case 6:return queue(data);
				default:break;
			}
		}
		return false;
	}
	
	public static boolean err(String data){
		return error(data);
	}
	
	public static boolean error(String data){
		if(log_enable){
			return push((short)1,data);
		}
		return false;
	}
	
	public static boolean notice(String data){
		if(log_enable){
			return push((short)2,data);
		}
		return false;
	}
	
	public static boolean warring(String data){
		if(log_enable){
			return push((short)3,data);
		}
		return false;
	}
	
	public static boolean info(String data){
		if(log_enable){
			return push((short)4,data);
		}
		return false;
	}
	
	public static boolean cron(String data){
		if(log_enable){
			return push((short)5,data);
		}
		return false;
	}
	
	public static boolean queue(String data){
		if(log_enable){
			return push((short)6,data);
		}
		return false;
	}
	
	private static boolean push(short type,String data){
		boolean res = false;
		StringBuilder nsb = new StringBuilder();
		if(type>0){
			nsb.append(types[type-1]);
		}
		nsb.append(data);
		// For errors, notices and warnings, appends the first caller frame outside org.dalrodex. The
		// search starts at frame 4 to pass getStackTrace and the logging methods.
		if(type>0&&type<4){
			StackTraceElement[] stacks = Thread.currentThread().getStackTrace();
			int len = stacks.length;	
			for(int level=4;level<len;level++){
				if(stacks[level]!=null&&!stacks[level].getClassName().startsWith("org.dalrodex")){
					nsb.append(" ")
					.append(stacks[level].getClassName())
					.append(" ").append(stacks[level].getMethodName())
					.append(" ").append(stacks[level].getFileName())
					.append(" ").append(stacks[level].getLineNumber());
					break;
				}
			}
			stacks = null;
		}
		data = nsb.toString();
		nsb = null;
		try{
			logs.offer(new LogEntity(type,data));
			res = true;
		}catch(Exception e){
			
		}
		data = null;
		return res;
	}
	
	private LogEntity pop(){
		return logs.poll();
	}

	/**
	 * Polls without blocking and sleeps 10 seconds whenever the queue is empty. After stop, the
	 * loop can therefore take up to 10 seconds to end. Any exception also ends the loop.
	 */
	public static void work(){
		LogEntity log = null;
		try{
			while(loging){
				log = logs.poll();
				if(log!=null){
					append(log.toString());
					log = null;
				}else{
					Thread.sleep(10000);
				}
			}
		}catch(Exception e){
		
		}
	}

	public static void stop(){
		loging = false;
	}
	
	public void drop(){
		logs = null;
	}
	
	private static void append(String logstr){
		byte[] content = null;
		try{
			dt = new Date();
			nowname = sdf.format(dt);
			content = logstr.getBytes(charset);
			if(!logname.equals(nowname)){
				openLogFile(false);
			}
			sendBuffer = ByteBuffer.wrap(content);
			logChannel.write(sendBuffer);
			sendBuffer.clear();
			sendBuffer = null;
		}catch(Exception e){
			
		}
		// With maxsize at 10485760, the append that first takes size past that value triggers
		// rotation.
		size += content.length;
		if(size>maxsize){
			openLogFile(true);
		}
		nowname = null;
		content = null;
		logstr = null;
		dt = null;
	}
	
	/**
	 * Builds the name as "log", then the year and month digits, then ".log", and closes the old
	 * file and channel before opening the new one.
	 */
	private static void openLogFile(boolean ismaxsize){
		try{
			dt = new Date();
			sb.delete(0,sb.length());
			logname = sb.append("log").append(sdf.format(dt)).append(".log").toString();
			File file = new File(logpath,logname);
			if(!file.exists()){
				file.createNewFile();
			}
			if(logFile!=null){
				logFile.close();
			}
			if(logChannel!=null){
				logChannel.close();
			}
			// The full file is renamed with the current millisecond clock appended to its name.
			// The RandomAccessFile below then creates an empty file under the original name, so
			// size restarts at 0.
			if(ismaxsize){
				File nfile = new File(logpath,new StringBuilder(logname).append(System.currentTimeMillis()).toString());
				file.renameTo(nfile);
				nfile = null;
			}
			logFile = new RandomAccessFile(file,"rw");
			logChannel = logFile.getChannel();
			size = logChannel.size();
			// Moves to the end so that reopening an existing file appends rather than overwrites.
			logChannel.position(size);
			file = null;
		}catch(Exception e){
			
		}
		dt = null;
	}

	private boolean makedirs(String path) {
		boolean res = false;
		File f = new File(path);
		if (!f.exists()) {
			res = f.mkdirs();
		}
		f = null;
		return res;
	}
	
	public static Loger getInstance(Config conf){
		if(INSTANCE==null){
			INSTANCE = new Loger(conf);
		}
		return INSTANCE;
	}
}
