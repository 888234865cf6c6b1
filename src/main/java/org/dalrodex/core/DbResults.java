/*
 * Stores a tabular result filled through setRows (column names) and setCols (one row per call),
 * then read by column name.
 */
package org.dalrodex.core;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * colIndexes maps a column name to its index within each row array, and rowList holds one string
 * array per row. get(colname) reads the row at cursor.
 */
public class  DbResults{
	private int count = 0;
	private int totalCount = 0;
	private int colCount = 0;
	private HashMap<String,Integer> colIndexes = new HashMap<String,Integer>();
	private int cursor = 0;
	
	private ArrayList<String[]> rowList =  new ArrayList<String[]>();
	
	public DbResults(int colcount){
		this.colCount = colcount;
	}
	
	public void setRows(int index,String colname){
		colIndexes.put(colname, index);
	}	
	
	public void setCols(String[] value){
		rowList.add(value);
		// Each added row raises count; setCount can overwrite it, and get reads a row only while
		// count is above zero.
		count++;
	}
	
	public void setCount(int cnt){
		this.count=cnt;
	}
	
	public void setTotalCount(int cnt){
		this.totalCount=cnt;
	}
	
	public HashMap<String,Integer> getRows(){
		return this.colIndexes;
	}
	
	public ArrayList<String[]> getCols(){
		return this.rowList;
	}
	
	public String get(String colname){
		String res = "";
		int index = getColIndex(colname);
		
		// Returns "" when there are no rows or the column is unknown; e.g. after setRows(0,"id")
		// and setCols(new String[]{"7"}), get("id") gives "7".
		if(count>0 && index>-1)res = rowList.get(cursor)[index];

		return res;
	}
	
	public String get(int row,String colname){
		String res = "";
		// Moves the shared cursor, so later get(colname) calls read this same row.
		cursor = row;
		int index = getColIndex(colname);

		if(count>0 && index>-1)res = rowList.get(cursor)[index];
		return res;
	}
	
	public int getColIndex(String colname){
		int index = -1;

		Integer found = colIndexes.get(colname);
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
