package org.dalrodex.utils;

import java.util.ArrayList;

/**
 * 分词
 *
 */
public class Words {
	
	/**
	 * 拆分一句话
	 * @param sentence 被分词的语句
	 * @return 分词结果数组
	 */
	public static ArrayList<String> split(String sentence){
		ArrayList<String> res = new ArrayList<String>();
		
		return res;
	}
}
