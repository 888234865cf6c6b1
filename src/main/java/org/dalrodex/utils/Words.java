package org.dalrodex.utils;

import java.util.ArrayList;

import com.huaban.analysis.jieba.JiebaSegmenter;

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
		// jieba's dictionary is a shared singleton, so a new segmenter per call is cheap; pieces are trimmed and blank ones dropped
		if(sentence != null){
			for(String w : new JiebaSegmenter().sentenceProcess(sentence)){
				w = w.trim();
				if(!w.isEmpty()) res.add(w);
			}
		}
		return res;
	}
}
