/*
 * Appends timestamped job log lines to a monthly file under ROOT_PATH plus temp/logs/, and only
 * when cron_log_enable is "1". Every logging method is static and goes through log, which builds
 * the line and hands it to append. getInstance keeps the Config from its first call only. Error
 * lines also carry the class, method, file and line of one frame taken from the current stack.
 */
package org.dalrodex.core;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 定时器日志
 */
public class CronLoger {
    
    private static Config lconf = null;
    private static CronLoger INSTANCE = null;
    
    private CronLoger(Config conf) {
        this.lconf = conf;
    }
    /**
     * 用于记录error日志,这些日志会打印出类和行号等数据
     * @param logmsg 将要存储的信息
     */
    public static void err(String logmsg) {
        log(logmsg,"error:");
    }
    
    /**
     * 用于记录error日志,这些日志会打印出类和行号等数据
     * @param logmsg 将要存储的信息
     */
    public static void error(String logmsg) {
        log(logmsg,"error:");
    }
    
    /**
     * 用于记录info日志
     * @param logmsg 将要存储的信息
     */
    public static void info(String logmsg) {
        log(logmsg,"info:");
    }
    
    /**
     * 用于记录notice日志
     * @param logmsg 将要存储的信息
     */
    public static void notice(String logmsg) {
        log(logmsg,"notice:");
    }
    
    /**
     * 自定义记录日志
     * @param logmsg 将要存储的信息
     * @param type info:,error:
     */
    public static void log(String logmsg, String type){
        String log_enabled = lconf.get("cron_log_enable");
        if(log_enabled!=null && log_enabled.equals("1")) {
            // A null type is logged as error.
            if (type==null) {
                type="error:";
            }
            StringBuilder sb = new StringBuilder();
            Date dt = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String now = sdf.format(dt);
            // The file name carries the year and month, so a new file is started each month after
            // the jkas_cron_ prefix.
            sdf = new SimpleDateFormat("yyyy-MM");
            String logpath = sb.append(lconf.get("ROOT_PATH")).append("temp/logs/").toString();
            sb.delete(0, sb.length());
            String logname = sb.append("jkas_cron_").append(sdf.format(dt)).append(".log").toString();
            sb.delete(0, sb.length());
            sb.append(type).append(now).append(" ").append(logmsg);
            // Stack frame 6 is the one reported. Which caller that is depends on the number of
            // calls between it and here, so adding or removing a wrapper layer shifts it.
            int level = 6;
            if(type.equals("error:")) {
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
            sb.delete(0,sb.length());
            // getBytes uses the platform default charset.
            append(logpath,logname,logmsg.getBytes());
            logmsg = null;
            sdf = null;
            dt = null;
        }
    }
    
    private static String append(String filePath, String logname, byte[] content) {
        String res = "";
        try {
            File file = new File(filePath,logname);
            makedirs(filePath);
            if (!file.exists())  {
               file.createNewFile();
            }
            //使用NIO方式向文件增加内容
            RandomAccessFile aFile = new RandomAccessFile(file, "rw");
            FileChannel inChannel = aFile.getChannel();
            // The channel is positioned at the current end before writing, so content is always
            // appended. Each call opens and closes the file.
            inChannel.position(inChannel.size());
            ByteBuffer sendBuffer = ByteBuffer.wrap(content);
            inChannel.write(sendBuffer);
            sendBuffer.clear();
            inChannel.close();
            aFile.close();
        } catch (Exception e) {
            // Failures come back as text, and log discards that returned message.
            res = e.toString();
        }
        return res;
    }
    
    private static boolean makedirs(String path){
        boolean res = false;
        File f = new File(path);
        if (!f.exists()) {
            res = f.mkdirs();
        }
        f = null;
        return res;
    }
    
    public static CronLoger getInstance(Config conf){
        // Only the first call's Config is kept; later calls return the same instance and ignore
        // their argument.
        if(INSTANCE == null){
            INSTANCE = new CronLoger(conf);
        }
        return INSTANCE;
    }
}
