package org.dalrodex.core;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.dalrodex.utils.FileIO;

/**
 * 定时任务设置
 */
public class CronSetting {
    
    /**
     * conf and cronpath are static, so SetConf on any instance changes the path used by every
     * instance.
     */
    private static Config conf = null;
    /**
     * 定时任务的配置文件路径
     */
    private static String cronpath  = null;
    /**
     * 错误信息
     */
    private String errors  = null;
    
    /**
     * 构造函数
     */
    public CronSetting(Config c) {
        // Manages the file AutoCron reads. Each line is "expression|app act|description", and
        // AutoCron picks up edits through the file's modification time.
        this.SetConf(c);
    }
    
    /**
     * 重新设置config
     * @param c 新的conf
     */
    public final void SetConf(Config c){
        this.conf = c;
        StringBuilder sb = new StringBuilder();
        this.cronpath = sb.append(this.conf.get("ROOT_PATH")).append("data/crontab").toString();
        sb = null;
    }
    
    /**
     * 返回发生的错误信息
     * @return 发生的错误信息
     */
    public final String getErrors(){
        return this.errors;
    }
    
    /**
     * 增加一个定时任务
     * @param expression 定时任务的表达式
     * @param app 定时任务的app
     * @param act 定时任务的act
     * @param description 注释
     * @return 是否成功
     */
    public final boolean add(String expression,String app,String act,String description){
        StringBuilder sb = new StringBuilder();
        CronExpression ce = null;
        String res = "";
        try {
           // The expression is checked by parsing it. An invalid one leaves the exception text in
           // errors and returns false.
           ce = new CronExpression(expression);
        } catch (Exception e) {
           res = e.toString();
        }
        if(ce !=null){
            if(app!=null && act!=null && app.equals("")==false && act.equals("")==false){
                File f = new File(this.cronpath);
                if(f.exists() && f.length() > 0 && !new String(FileIO.read(f)).endsWith("\n")){
                    // A line break is added only when the file has content that does not end with
                    // one, so no entry gets an empty line before it.
                    sb.append("\r\n");
                }
                f = null;
                // With app "report" and act "daily" the line reads "<expression>|report
                // daily|<description>".
                sb.append(expression).append("|").append(app).append(" ").append(act).append("|").append(description);
                try{
                   res = FileIO.append(this.cronpath, sb.toString().getBytes(this.conf.get("charset")));
                }catch (Exception e) {
                   res = e.toString();
                }
            }else{
                res = "wrong app or act";
            }
        }
        sb = null;
        ce = null;
        this.errors = res;
        // Success means the write returned "". Any other text is kept in errors.
        return ("".equals(res));
    }
    
    /**
     * 修改一个定时任务
     * @param index 要修改的行(从1开始)
     * @param expression 定时任务的表达式
     * @param app 定时任务的app
     * @param act 定时任务的act
     * @param description 注释
     * @return 是否成功
     */
    public final boolean edit(int index,String expression,String app,String act,String description){
        StringBuilder sb = new StringBuilder();
        CronExpression ce = null;
        File f = new File(this.cronpath);
        // Starting at " " means every path that does not write returns false. Only a write result
        // of "" counts as success.
        String res = " ";
        boolean is_ok = true;
        try {
           ce = new CronExpression(expression);
        } catch (Exception e) {
           res = e.toString();
           is_ok = false;
        }
        if( is_ok && (app==null || act==null || app.equals("") || act.equals(""))){
            is_ok = false;
            res = "wrong app or act";  
        }
        if(is_ok){
            if(f.exists() && f.length() > 0){
                String temp = null;
                Crontab c = null;
                int i = 0;
                BufferedReader bufReader = null;
                try{
                    bufReader = new BufferedReader(new InputStreamReader(new FileInputStream(f), this.conf.get("charset")));
                    while ((temp = bufReader.readLine()) != null) {
                        if(temp.trim().equals("")) continue;
                        c = new Crontab(temp);
                        // index is 1-based and counts only job lines: 1 replaces the first job.
                        if(index-1==i) {
                            c.setExpression(expression);
                            c.setApp(app);
                            c.setAct(act); 
                            c.setDescription(description);
                        }
                        // Every job line is rebuilt through Crontab and joined with \r\n, so the
                        // entire file is rewritten without its blank lines, not only the edited line.
                        if(sb.length() > 0){
                            sb.append("\r\n");
                        }
                        sb.append(c.getExpression()).append("|").append(c.getApp()).append(" ").append(c.getAct()).append("|").append(c.getDescription());
                        i++;
                    }  
                    // An index below 1 or past the last line writes nothing and returns false.
                    if(index>0 && index<=i && sb.length()>0) {
                        try{
                           res = FileIO.write(this.cronpath, sb.toString().getBytes(this.conf.get("charset")));
                        }catch (Exception e) {
                           res = e.toString();
                        }
                    }
                    c = null;
                }catch(Exception e){
                   res = e.toString();
                }finally{
                    try{
                       if(bufReader!=null){bufReader.close();}
                    }catch (Exception fe){
                       res = fe.toString();
                    }
                }   
            }else{
               res = "wrong edit";
            }
        }
        sb = null;
        ce = null;
        this.errors = res;
        return ("".equals(res));
    }
    
    /**
     * 删除一个定时任务
     * @param index 要删除的行(从1开始)
     * @return 是否成功
     */
    public final boolean del(int index){
        StringBuilder sb = new StringBuilder();
        File f = new File(this.cronpath);
        // A missing or empty file returns false with errors set to " ".
        String res = " ";
        if(f.exists() && f.length() > 0){
            String temp = null;
            Crontab c = null;
            int i = 0;
            BufferedReader bufReader = null;
            try{
                bufReader = new BufferedReader(new InputStreamReader(new FileInputStream(f), this.conf.get("charset")));
                while ((temp = bufReader.readLine()) != null) {
                    if(temp.trim().equals("")) continue;
                    // index is 1-based and counts only job lines; the matching one is left out,
                    // the rest are rewritten and blank lines are dropped.
                    if(index-1!=i) {
                       if(sb.length() > 0){
                          sb.append("\r\n");
                       }
                       c = new Crontab(temp);
                       sb.append(c.getExpression()).append("|").append(c.getApp()).append(" ").append(c.getAct()).append("|").append(c.getDescription());
                    }
                    i++;
                }  
                if(index>0 && index<=i) {
                   try{
                      res = FileIO.write(this.cronpath, sb.toString().getBytes(this.conf.get("charset")));
                   }catch (Exception e) {
                      res = e.toString();
                   }
                }
                c = null;
            }catch(Exception e){
               res = e.toString();
            }finally{
                try{
                   if(bufReader!=null){bufReader.close();}
                }catch (Exception fe){
                   res = fe.toString();
                }
            }   
        }
        sb = null;
        this.errors = res;
        return ("".equals(res));
    }
    
    /**
     * 获取定时器列表
     * @return 定时器列表
     */
    public final ArrayList<HashMap<String,String>> list(){
        // Read errors are ignored, and lines read before the error are still returned. Blank
        // lines are skipped as in AutoCron; unlike AutoCron, other short lines are listed too.
        ArrayList<HashMap<String,String>> crontabs = new ArrayList<>();
        File f = new File(this.cronpath);
        if(f.exists() && f.length() > 0){
            String temp = null;
            Crontab c = null;
            HashMap<String,String> cm = null;
            BufferedReader bufReader = null;
            try{
                bufReader = new BufferedReader(new InputStreamReader(new FileInputStream(f), this.conf.get("charset")));
                while ((temp = bufReader.readLine()) != null) { 
                    if(temp.trim().equals("")) continue;
                    c = new Crontab(temp);
                    cm = new HashMap<>();
                    cm.put("expression", c.getExpression());
                    cm.put("app", c.getApp());
                    cm.put("act", c.getAct());
                    cm.put("description", c.getDescription());
                    crontabs.add(cm);
                }  
                c = null;
                cm = null;
            }catch(Exception e){
                
            }finally{
                try{
                   if(bufReader!=null){bufReader.close();}
                }catch(Exception fe){}
            }   
        }
        f = null;
        return crontabs;
    }
    
     /**
     * 清空定时器
     * @return 是否成功
     */
    public final boolean clear(){
        // After the file is removed, AutoCron clears all entries on its next pass.
        return FileIO.delete(this.cronpath);
    }
}
