/*
 * Parses one filestab line "path|app act|description" and tracks the watched file's modification
 * time to detect changes; act defaults to "index", and a line with no "|" leaves the fields null.
 */
package org.dalrodex.core;

import java.io.File;

public class Filestab {
	private String app = null;
	private String act = null;
	private String filepath = null;
	private String description = null;
	private long time = 0;
	private long lasttime = 0;

	public Filestab(String flstr){
		String []strs = flstr.split("\\|");
		
		if(strs.length>2)description = strs[2];
		if(strs.length>1){
			filepath = strs[0];
			strs = strs[1].split(" ");
			setApp(strs[0]);
			if(strs.length>1)setAct(strs[1]);else setAct("index");
		}
	}
	
	public String getApp() {
		return app;
	}
	
	public String getAct() {
		return act;
	}
	
	public long getTime() {
		File f = new File(filepath);
		// If the file does not exist, the previously read time is returned unchanged.
		if(f.exists())this.time = f.lastModified();
		return this.time;
	}
	
	public long getLastTime() {
		return lasttime;
	}
	
	public boolean isChange() {
		boolean res = false;
		
		getTime();
		// Example: lasttime 0 and mtime 1000 return false and store 1000; a later mtime 2000
		// returns true and stores 2000.
		if(this.time!=this.lasttime){
			// the first observation only records the time
			if(this.lasttime>0)res = true;
			this.lasttime = this.time;
		}
		
		return res;
	}
	
	
	public String getFilepath() {
		return filepath;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setApp(String app) {
		this.app = app;
	}
	
	public void setAct(String act) {
		this.act = act;
	}
	
	public void setLastTime(long time) {
		this.lasttime = time;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
}
