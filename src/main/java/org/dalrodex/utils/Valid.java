package org.dalrodex.utils;

import java.util.regex.Pattern;

/**
 * 字符验证
 */
public class Valid {
	private static final Valid instance = new Valid();

	private Valid(){}

	public static Valid getInstance(){
		return instance;
	}

	/**
	 * 根据正则表达式验证字串，整个字串须匹配
	 * @param regex 正则表达式
	 * @param str 验证的对象字串
	 * @return 验证结果，任一为null时为false
	 */
	public static boolean check(String regex, String str){
		return regex != null && str != null && Pattern.compile(regex).matcher(str).matches();
	}
}
