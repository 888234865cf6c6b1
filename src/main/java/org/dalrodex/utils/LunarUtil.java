package org.dalrodex.utils;

import java.util.Calendar;
import java.util.HashMap;

import com.ibm.icu.util.ChineseCalendar;
import com.ibm.icu.util.TimeZone;

/**
 * 农历，由icu4j的ChineseCalendar换算
 */
public class LunarUtil {
	private int cycleYear, year, month, day, leap;

	/**
	 * @param cal 公历日期，按其时区的当天换算
	 */
	public LunarUtil(Calendar cal){
		ChineseCalendar cc = new ChineseCalendar(TimeZone.getTimeZone(cal.getTimeZone().getID()));
		cc.setTimeInMillis(cal.getTimeInMillis());
		cycleYear = cc.get(ChineseCalendar.YEAR);
		// EXTENDED_YEAR counts from 2637 BC, so this gives the Gregorian year in which the lunar year starts
		year = cc.get(ChineseCalendar.EXTENDED_YEAR) - 2637;
		month = cc.get(ChineseCalendar.MONTH) + 1;
		day = cc.get(ChineseCalendar.DAY_OF_MONTH);
		leap = cc.get(ChineseCalendar.IS_LEAP_MONTH);
	}

	/**
	 * @return year农历年(按公历纪年)、month月(1-12)、day日、leap是否闰月(1是0否)
	 */
	public HashMap<String,Integer> dateInfo(){
		HashMap<String,Integer> res = new HashMap<String,Integer>();
		res.put("year", year);
		res.put("month", month);
		res.put("day", day);
		res.put("leap", leap);
		return res;
	}

	/**
	 * @return 干支纪年的农历日期，如"甲辰年正月初一"、"乙巳年闰六月三十"
	 */
	@Override
	public String toString(){
		String n = "一二三四五六七八九十";
		String d = day == 10 ? "初十" : day == 20 ? "二十" : day == 30 ? "三十" : "初十廿三".charAt(day / 10) + n.substring(day % 10 - 1, day % 10);
		return "甲乙丙丁戊己庚辛壬癸".charAt((cycleYear - 1) % 10) + "" + "子丑寅卯辰巳午未申酉戌亥".charAt((cycleYear - 1) % 12) + "年"
				+ (leap == 1 ? "闰" : "") + "正二三四五六七八九十冬腊".charAt(month - 1) + "月" + d;
	}
}
