/*
 * Parses one crontab line of the form "expression|app act|description" into fields; for example "0
 * * * * *|mail send|hourly" gives expression "0 * * * *", app "mail" and act "send". The time
 * field is only set through setTime.
 */
package org.dalrodex.core;

public class Crontab {
	private String app = null;
	private String act = null;
	private String expression = null;
	private String description = null;
	private String second = null;
	private int time = 0;
	
	public Crontab(String cronstr){
		// A line with no "|" leaves every field null; act falls back to "index" when the second
		// field holds no space-separated action.
		String []strs = cronstr.split("\\|");
		
		if(strs.length>2)description = strs[2];
		if(strs.length>1){
			expression = strs[0];
			strs = strs[1].split(" ");
			setApp(strs[0]);
			if(strs.length>1){
				setAct(strs[1]);
			}else{
				setAct("index");
			}
		}

	}
	
	public String getApp() {
		return app;
	}
	
	public String getAct() {
		return act;
	}
	
	public int getTime() {
		return time;
	}
	
	public String getExpression() {
		return expression;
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
	
	public void setTime(int time) {
		this.time = time;
	}
	
	public void setExpression(String expression) {
		this.expression = expression;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
}
