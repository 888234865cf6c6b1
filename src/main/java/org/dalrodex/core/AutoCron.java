/*
 * Runs the scheduled jobs listed in the crontab file at ROOT_PATH plus data/crontab. The
 * constructor reads the config and loads that file. Each run() reloads it only when its
 * modification time has changed, then fires every job whose stored next time is due. A job's app
 * names a class in cron_package; on each firing a fresh instance gets init(), the chosen action
 * through reflectasm, and release(), in that order. The job list, file path, last modification
 * time and both caches are static, so all instances share them.
 */
package org.dalrodex.core;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;

import com.esotericsoftware.reflectasm.MethodAccess;

public class AutoCron implements Runnable{
    
    private static Config conf;

    /**
     * Jobs parsed from the crontab file, each holding its next due time in epoch seconds. The list
     * is replaced whole when the file changes and emptied when the file is missing or empty.
     */
    private static ArrayList<Crontab> crontabs = new ArrayList<>();
    /**
     * 定时任务的配置文件路径
     */
    private static String cronpath  = "";
    /**
     * 最近更新任务的时间(用于判断是否需要更新内存中的crontabs变量)
     */
    private static long cronmodify = 0;
    /**
     * 定时任务的包路径
     */
    private static String cronpackage = null;
    private static CronLoger log = null;
    
    /**
     * Both caches are keyed by the full class name, so later runs reuse the loaded class and its
     * method accessor instead of looking them up again.
     */
    private static HashMap<String,Class> cacheClass = new HashMap<>();
    private static HashMap<String,MethodAccess> cacheMethod = new HashMap<>();
    
    @Override
    public void run(){
      // The reload comes first so that edits to the file take effect in the same tick.
      loadCrontab();
      initCrons();
    }  
    
    /**
     * The constructor writes static fields through this, so a second instance replaces the config,
     * package and logger that the first one uses.
     */
    public AutoCron(Config conf) {
        this.conf = conf;
        this.cronpackage = conf.get("cron_package");
        this.log = CronLoger.getInstance(this.conf);
        this.initCrontab();
    }
    
    private void initCrontab() {
        StringBuilder sb = new StringBuilder();
        this.cronpath = sb.append(this.conf.get("ROOT_PATH")).append("data/crontab").toString();
        sb = null;
        this.loadCrontab();           
    }
    private void loadCrontab(){
        File f = new File(this.cronpath);
        if(f.exists() == true && f.length() > 0 ){
            long t = f.lastModified();
            // Comparing against the stored modification time skips parsing when the file is
            // unchanged.
            if(t!=this.cronmodify){
               this.crontabs.clear();
               this.cronmodify = t;
               String temp = null;
               Crontab c = null;
               CronExpression ce = null;
               BufferedReader bufReader = null;
               try {
                 bufReader = new BufferedReader(new FileReader(f));
                 while ((temp = bufReader.readLine()) != null) {
                     // Lines of 10 characters or fewer are skipped, so blank lines never reach
                     // Crontab.
                     if(temp!=null && temp.length() > 10){
                        c = new Crontab(temp);
                        ce = new CronExpression(c.getExpression());
                        // A parse error in any line is logged and stops the reading, keeping only
                        // the lines before it. Because cronmodify is already updated, the file is
                        // not read again until it changes.
                        c.setTime(ce.getNextTime());
                        this.crontabs.add(c);
                     }
                 } 
               } catch(Exception e) {
                 log.notice(e.toString());
               } finally {
                 try { 
                      if(bufReader!=null){bufReader.close();}
                 }catch (Exception fe){
                      log.notice(fe.toString());
                 }
               } 
            }
        }else{
           this.crontabs.clear();
        }
        f = null;
    }
    
    private void initCrons(){
        CronExpression ce = null;
        int t = time();
        int nt = 0;
        for(Crontab cron:crontabs){
           try {
              nt = cron.getTime();
              // A job whose next time is 100 fires once now reaches 100. A next time of 0 or below
              // never fires.
              if(nt >0 && nt<=t){
                ce = new CronExpression(cron.getExpression());
                // The next time is advanced before the job runs, so a failing job waits for its
                // next slot instead of retrying every tick.
                cron.setTime(ce.getNextTime());
                doCron(cron);
              }
           } catch (Exception ex) {
             log.notice(ex.toString());
           } 
        }
        ce = null;
    }
    
    private void doCron(Crontab cron){
        // The class name is cron_package, a dot, then app; package "a.b" with app "Report" gives
        // "a.b.Report".
        StringBuilder sb = new StringBuilder(this.cronpackage).append(".").append(cron.getApp());
        String classname = sb.toString();
        String info = "";
        boolean is_err = false;
        sb.delete(0, sb.length());
        String method = cron.getAct();
        // A null or empty act skips the job without logging.
        if(method != null && method.equals("") == false) {
            Class<?> clz = null;
            MethodAccess m = null;
            try
            {
                clz = cacheClass.get(classname);
                if(clz == null){
                    clz = Class.forName(classname);
                    cacheClass.put(classname, clz);
                }
                // A class that does not extend Cron fails this cast and is reported by the
                // ClassCastException handler.
                Cron o = (Cron) clz.newInstance();
                if(o.init() == true) {
                    try
                    {
                        // The lifecycle names start, init, release and destroy are redirected to
                        // index, so an act cannot call them directly.
                        if(method == null || method.equals("start") || method.equals("init") || method.equals("release") || method.equals("destroy")){
                            method = "index";
                        }
                        m = cacheMethod.get(classname);
                        if(m==null){
                            m = MethodAccess.get(clz);
                            cacheMethod.put(classname, m);
                        }
                        // For a name the class does not have, getIndex throws
                        // IllegalArgumentException, which is reported as "Action not found!".
                        Object res = m.invoke(o, m.getIndex(method));
                        sb.append("sucess run cron ").append(cron.getApp()).append(".").append(method);
                        if(res!=null){
                            sb.append(" result:").append(res.toString());
                        }
                        info = sb.toString();
                    } catch(ArrayIndexOutOfBoundsException ame) {
                        info = sb.append(method).append(" Action not found!").toString();
                        is_err = true;
                    }  catch(IllegalArgumentException nme) {
                        info = sb.append(method).append(" Action not found!").toString();
                        is_err = true;
                    }  catch(Exception me) {
                        info = me.toString();
                        is_err = true;
                    }
                } else {
                    // An init() that returns false is logged at info level, because is_err stays
                    // false.
                    info = sb.append("false return when init ").append(cron.getApp()).toString();
                } 
                // release() runs whether init() returned true or false, but not when creating the
                // instance or init() throws.
                o.release();
                m = null;
            }catch(ClassNotFoundException cne){
                info = sb.append(classname).append(" Application not found!").toString();
                is_err = true;
            }catch(ClassCastException cce){
                info = sb.append(classname).append(" need extends from Cron").toString();
                is_err = true;
            }catch(Exception ce){
                info = ce.toString();
                is_err = true;
            }
            if(info!=null && info.equals("")==false){
                if(is_err){
                    this.log.notice(info);
                }else{
                    this.log.info(info);
                }
            }
        }
        sb = null;
    }
    
    /**
     * Seconds since the epoch, truncated to int.
     */
    private int time(){
        return (int)(System.currentTimeMillis() / 1000);
    }
}
