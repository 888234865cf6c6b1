/*
 * Base class for listeners run by FileListener: init() returning false skips the action,
 * init(path, description) stores the values read by getPath and getDescription, and index is the
 * default action.
 */
package org.dalrodex.core;

public class JkasFileListener  extends Jkas{


	private String filepath = null;
	private String description = null;
	
	public static JkasFileListener INSTANCE = new JkasFileListener();
	public static JkasFileListener getInstance() {
		return INSTANCE;		
	}
	
	protected final String getPath(){
		return filepath;
	}
	
	protected final String getDescription(){
		return description;
	}
	
	public void index(){}
	
	public boolean init(){return true;}
	public void init(String filepath,String description){
		this.filepath = filepath;
		this.description = description;
	}
	
	public void release(){}
}
