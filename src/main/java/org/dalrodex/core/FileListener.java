/*
 * Watches the files listed in ROOT_PATH/data/filestab and runs a listener action when a watched
 * file's modification time changes. The constructor reads config and loads the list; each run
 * reloads the list if the filestab file itself changed, then checks every entry with
 * Filestab.isChange and calls doListener for changed ones. doListener builds the class name from
 * flistener_package plus the entry's app, instantiates it as a JkasFileListener and invokes the
 * entry's act through reflectasm. All state is static, so every instance shares the entry list,
 * the class and method caches and the last seen filestab time.
 */
package org.dalrodex.core;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;

import com.esotericsoftware.reflectasm.MethodAccess;

public class FileListener implements Runnable{
	private static Config conf;
	private static ArrayList<Filestab> filestabs = new ArrayList<Filestab>();
	private static String flpath = "";
	private static long lastmodify = 0;
	private static String flpackage = null;
	private static FileListenerLog log = null;
	private static HashMap<String,Class> cacheClass = new HashMap<String,Class>();
	private static HashMap<String,MethodAccess> cacheMethod = new HashMap<String,MethodAccess>();

	@Override
	public void run() {
		loadFilestab();
		initListener();
	}
	
	public FileListener(Config conf){
		FileListener.conf = conf;
		flpackage = Config.get("flistener_package");
		log = FileListenerLog.getInstance(FileListener.conf);
		initFilestab();
	}
	
	private void initFilestab(){
		StringBuilder sb = new StringBuilder();
		flpath = sb.append(Config.get("ROOT_PATH")).append("data/filestab").toString();
		sb = null;
		loadFilestab();
	}
	
	private void loadFilestab(){
		File f = new File(flpath);
		// A missing or empty filestab clears all entries, so nothing is checked until the file has
		// content again.
		if(!f.exists() || f.length()<=0){
			filestabs.clear();
			f = null;
			return;
		}
		
		long t = f.lastModified();
		// An unchanged filestab keeps the current entries with their recorded times; the file is
		// only reparsed after it is modified.
		if(t==lastmodify)return;
		
		// keep the last seen modification times across reloads
		HashMap<String,Long> lastTimes = new HashMap<String,Long>();

		for(Filestab ftab:filestabs){
			lastTimes.put(ftab.getFilepath(),ftab.getLastTime());
		}
		
		filestabs.clear();
		lastmodify = t;
		
		BufferedReader bufReader = null;
		try {
			bufReader = new BufferedReader(new FileReader(f));
			String temp = null;
			Filestab c = null;
			while ((temp = bufReader.readLine()) != null) {
				// Lines of ten characters or fewer are skipped and produce no entry.
				if(temp==null || temp.length()<=10)continue;
				c = new Filestab(temp);
				// Carrying the old time over stops a reloaded entry from firing again for a change
				// it already reported; a new path starts at 0, which isChange treats as a first
				// observation.
				c.setLastTime(lastTimes.get(c.getFilepath())!=null?lastTimes.get(c.getFilepath()):0);
				filestabs.add(c);
			}
			c = null;
		} catch (Exception e) {
			FileListenerLog.notice(e.toString());
		}finally{
			try {
				if(bufReader!=null)bufReader.close();
			} catch (Exception e) {
				FileListenerLog.notice(e.toString());
			}
		}
		
		f = null;
		lastTimes = null;
	}
	
	private void initListener(){
		for(Filestab ftab:filestabs){
			try {
				// Catching per entry keeps one failing listener from stopping the checks of the
				// rest.
				if(ftab.isChange())doListener(ftab);
			} catch (Exception e) {
				FileListenerLog.notice(e.toString());
			}
		}
	}
	
	private void doListener(Filestab ftab){
		StringBuilder sb = new StringBuilder(flpackage)
		.append(".").append(ftab.getApp());
		String classname = sb.toString();
		
		String info = "";
		boolean is_err = false;
		
		sb.delete(0, sb.length());

		Object res = null;
		
		String method = ftab.getAct();
		if(method==null || method.equals(""))return;
		
		Class<?> clz = null;
		MethodAccess m = null;
		
		try {
    		clz = cacheClass.get(classname);
    		if(clz==null){
                clz = Class.forName( classname );
                cacheClass.put(classname, clz);
    		}
            JkasFileListener o = (JkasFileListener) clz.newInstance();

            if(o.init()){
                o.init(ftab.getFilepath(),ftab.getDescription());
                
    			try {
    				// Lifecycle method names are redirected to index so an entry cannot call them
    				// as its action.
    				if(method==null || 
    				   method.equals("start") ||
    				   method.equals("init") ||
    				   method.equals("release") ||
    				   method.equals("destroy")
    				)method = "index";
    	            
    	    		m = cacheMethod.get(classname);
    	    		if(m==null){
    	    			m = MethodAccess.get( clz );
    	    			cacheMethod.put(classname,m);
    	    		}
    	    		
    				// A method missing from the class surfaces as one of the two exceptions caught
    				// below and is logged as a missing action.
    				res = m.invoke(o, m.getIndex(method));

    				sb.append("sucess run filelistener ")
					.append(ftab.getApp()).append(".").append(method);
    				if(res!=null)sb.append(" result:").append(res.toString());
					info = sb.toString();
    			}catch(ArrayIndexOutOfBoundsException ame){
					info = sb.append(method).append(" Action not found!").toString();
					is_err = true;
				}catch(IllegalArgumentException nme){
					info = sb.append(method).append(" Action not found!").toString();
					is_err = true;
				}catch(Exception me){
					info = me.toString();
					is_err = true;
                }
            }else{
            	info = sb.append("false return when init ").append(ftab.getApp()).toString();
            }

            // release runs whether or not init() returned true, but not when instantiation or
            // init() throws.
            o.release();
            m = null;
	    }catch( ClassNotFoundException cne ){
			info = sb.append(classname).append(" Application not found!").toString();
			is_err = true;
	    }catch( ClassCastException cce ){
			info = sb.append(classname).append(" need extends from JkasFileListener").toString();
    		is_err = true;
	    }catch( Exception ce ){
			info = ce.toString();
			is_err = true;
        }
		
        // Errors go to notice and successes to info; both are written only when logging is
        // enabled.
        if(info!=null && !info.equals("")){
        	if(is_err){
        		FileListenerLog.notice(info);
        	}else{
        		FileListenerLog.info(info);
        	}
		}

        sb = null;
	}
	
	private int time(){
		return (int) (System.currentTimeMillis()/1000);
	}
}
