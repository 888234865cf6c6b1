package org.dalrodex.core;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * rows maps a column name to its index within each row array, and cols holds one string array per
 * row. get(colname) reads the row at cursor.
 */
public class  DbResults{
	private int count = 0;
	private int totalCount = 0;
	private int rownum = 0;
	private HashMap<String,Integer> rows = new HashMap<String,Integer>();
	private int cursor = 0;
	
	private ArrayList<String[]> cols =  new ArrayList<String[]>();
	
	public DbResults(int rowcount){
		this.rownum = rowcount;
	}
	
	public void setRows(int index,String value){
		rows.put(value, index);
	}	
	
	public void setCols(String[] value){
		cols.add(value);
		count++;
	}
	
	public void setCount(int cnt){
		this.count=cnt;
	}
	
	public void setTotalCount(int cnt){
		this.totalCount=cnt;
	}
	
	public HashMap<String,Integer> getRows(){
		return this.rows;
	}
	
	public ArrayList<String[]> getCols(){
		return this.cols;
	}
	
	public String get(String colname){
		String res = "";
		int index = getColIndex(colname);
		
		// An unknown column or an empty result gives "".
		if(count>0 && index>-1)res = (String)cols.get(cursor)[index];

		return res;
	}
	
	/**
	 * Moves the cursor to the given row, so later get(colname) calls read that same row.
	 */
	public String get(int colnum,String colname){
		String res = "";
		cursor = colnum;
		int index = getColIndex(colname);

		if(count>0 && index>-1)res = (String)cols.get(cursor)[index];
		return res;
	}
	
	public int getColIndex(String colname){
		int index = -1;

		Integer found = rows.get(colname);
		if(found!=null)index = found;

		return index;
	}
	
	public int getCount(){
		return this.count;
	}
	
	public int getTotalCount(){
		return this.totalCount;
	}
}
