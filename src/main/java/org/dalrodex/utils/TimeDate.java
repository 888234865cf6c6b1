package org.dalrodex.utils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * 时间处理类
 *
 */
public class TimeDate {
	/**
	 * Read once at class load; later setTimeZone calls or DST changes do not update these two
	 * values.
	 */
	private static int zoneOffset = 0;
	private static int dstOffset = 0;
	static{
		Calendar cal = Calendar.getInstance();
		zoneOffset = cal.get(Calendar.ZONE_OFFSET); // 时区的偏移量
        dstOffset = cal.get(Calendar.DST_OFFSET); //夏令时的偏移量
	}
	
	/**
	 * 获取UTC秒数
	 * @return UTC秒数
	 */
	public static int utctime(){
		// Subtracts the load-time offset in seconds; with a +8 h zone and no DST that is time() -
		// 28800.
		return time() - (zoneOffset + dstOffset)/1000;
	}
	
	/**
	 * 获取UTC毫秒数
	 * @return UTC毫秒数
	 */
	public static long utclongtime(){
		return longtime() - (zoneOffset + dstOffset);
	}
	
	/**
	 * 根据指定的时间字符串获取秒数
	 * @param timestr 时间字符串：2020-08-20 21:30:01
	 * @return 秒数
	 */
	public static int time(String timestr) {
		return (int) (longtime(timestr)/1000);
	}
	
	/**
	 * 根据指定的时间获取秒数
	 * @param date 时间
	 * @return 秒数
	 */
	public static int time(Date date) {
		return (int) (date.getTime()/1000);
	}
	
	/**
	 * 根据指定的时间字符串获取毫秒数
	 * @param timestr 时间字符串
	 * @return 毫秒数
	 */
	public static long longtime(String timestr) {
		// Returns 0 when the text is null or does not parse.
		long res = 0;
		try {
			SimpleDateFormat sdf = null;
			// Any colon after the first character selects the date-time pattern; "2020-08-20"
			// alone parses as local midnight.
			if(timestr.lastIndexOf(":")>0) {
				sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			}else {
				sdf = new SimpleDateFormat("yyyy-MM-dd");
			}
			Date dt = sdf.parse(timestr);
			res = dt.getTime();
			sdf = null;
		} catch (Exception e) {
		}
		return res;
	}
	
	/**
	 * 当前时间的秒数
	 * @return 秒数
	 */
	public static int time(){
		return (int)(longtime()/1000);
	}
	
	/**
	 * 获取指定时间的毫秒数
	 * @param date 指定时间
	 * @return 毫秒数
	 */
	public static long longtime(Date date) {
		return date.getTime();
	}
	
	/**
	 * 当前时间毫秒数
	 * @return 毫秒数
	 */
	public static long longtime(){
		return System.currentTimeMillis();
	}
	
	/**
	 * 系统启动到当前的纳秒数
	 * @return 纳秒数
	 */
	public static long nanotime(){
		return System.nanoTime();
	}
	
	
	/**
	 * 获取指定时间以后的N年时间
	 * @param time 时间秒数
	 * @param years N年
	 * @return 秒数
	 */
	public static int getAfterYearsTime(int time,int years) {
		// Zero or negative counts return the input unchanged, here and in the other year and month
		// shifts.
		if(years<1)
			return time;
		return time(getAfterYearsTime(dateinfo(time),years));
	}
	
	/**
	 * 获取指定时间以后的N年时间
	 * @param time 时间毫秒数
	 * @param years N年
	 * @return 毫秒数
	 */
	public static long getAfterYearsTime(long time,int years) {
		if(years<1)
			return time;
		return longtime(getAfterYearsTime(dateinfo(time),years));
	}
	
	/**
	 * 获取指定时间以后的N年
	 * @param d 时间数组
	 * @param years N年
	 * @return String 时间字符串
	 */
	public static String getAfterYearsTime(HashMap<String, Integer> d,int years) {
		// Writes the clamped day back into the caller's map.
		int y = d.get("y") + years;
		int days = monthdays(y, d.get("m"));
		if (d.get("d")>days) {
			// Clamps to the month's length, e.g. 2020-02-29 plus one year gives 2021-2-28.
			d.put("d", days);
		}
		// Fields are not zero-padded ("2021-2-28 9:5:3"); the colon makes longtime(String) read it
		// back with the date-time pattern.
		StringBuilder sd = new StringBuilder();
		sd.append(y)
          .append("-")
          .append(d.get("m"))
          .append("-")
          .append(d.get("d"))
          .append(" ")
          .append(d.get("h"))
          .append(":")
          .append(d.get("i"))
          .append(":")
          .append(d.get("s"));
		return sd.toString();
	}
	
	/**
	 * 获取指定时间以前的N年时间
	 * @param time 时间秒数
	 * @param years N年
	 * @return 秒数
	 */
	public static int getBeforeYearsTime(int time,int years) {
		if(years<1)
			return time;
		return time(getBeforeYearsTime(dateinfo(time),years));
	}
	
	/**
	 * 获取指定时间以前的N年时间
	 * @param time 时间毫秒数
	 * @param years N年
	 * @return 毫秒数
	 */
	public static long getBeforeYearsTime(long time,int years) {
		if(years<1)
			return time;
		return longtime(getBeforeYearsTime(dateinfo(time),years));
	}
	
	/**
	 * 获取指定时间以前的N年
	 * @param d 时间数组
	 * @param years N年
	 * @return String 时间字符串
	 */
	public static String getBeforeYearsTime(HashMap<String, Integer> d,int years) {
		int y = d.get("y") - years;
		int days = monthdays(y, d.get("m"));
		if (d.get("d")>days) {
			d.put("d", days);
		}
		StringBuilder sd = new StringBuilder();
		sd.append(y)
          .append("-")
          .append(d.get("m"))
          .append("-")
          .append(d.get("d"))
          .append(" ")
          .append(d.get("h"))
          .append(":")
          .append(d.get("i"))
          .append(":")
          .append(d.get("s"));
		return sd.toString();
	}
	
	/**
	 * 获取指定时间以后的N月时间
	 * @param time 时间秒数
	 * @param months N月
	 * @return 秒数
	 */
	public static int getAfterMonthsTime(int time,int months) {
		if(months<1)
			return time;
		return time(getAfterMonthsTime(dateinfo(time),months));
	}
	
	/**
	 * 获取指定时间以后的N月时间
	 * @param time 时间毫秒数
	 * @param months N月
	 * @return 毫秒数
	 */
	public static long getAfterMonthsTime(long time,int months) {
		if(months<1)
			return time;
		return longtime(getAfterMonthsTime(dateinfo(time),months));
	}
	
	/**
	 * 获取指定时间以后的N月
	 * @param d 时间数组
	 * @param months N月
	 * @return String 时间字符串
	 */
	public static String getAfterMonthsTime(HashMap<String, Integer> d,int months) {
		int y = d.get("y");
		int m = d.get("m") + months;
		// Rolls over the year, e.g. month 11 plus 3 gives 14, i.e. February of the next year.
		if (m>12) {
			int mm = m%12;
			if (mm==0) {
				y += Math.ceil(m/12) - 1;
				m = 12;
			}else {
				y += Math.ceil(m/12);
				m = mm;
			}
		}
		int days = monthdays(y, m);
		if (d.get("d")>days) {
			d.put("d", days);
		}
		StringBuilder sd = new StringBuilder();
		sd.append(y)
          .append("-")
          .append(m)
          .append("-")
          .append(d.get("d"))
          .append(" ")
          .append(d.get("h"))
          .append(":")
          .append(d.get("i"))
          .append(":")
          .append(d.get("s"));
		return sd.toString();
	}
	
	/**
	 * 获取指定时间以前的N月时间
	 * @param time 时间秒数
	 * @param months N月
	 * @return 秒数
	 */
	public static int getBeforeMonthsTime(int time,int months) {
		if(months<1)
			return time;
		return time(getBeforeMonthsTime(dateinfo(time),months));
	}
	
	/**
	 * 获取指定时间以前的N月时间
	 * @param time 时间毫秒数
	 * @param months N月
	 * @return 毫秒数
	 */
	public static long getBeforeMonthsTime(long time,int months) {
		if(months<1)
			return time;
		return longtime(getBeforeMonthsTime(dateinfo(time),months));
	}
	
	/**
	 * 获取指定时间以前的N月
	 * @param d 时间数组
	 * @param months N月
	 * @return String 时间字符串
	 */
	public static String getBeforeMonthsTime(HashMap<String, Integer> d,int months) {
		int y = d.get("y");
		int m = d.get("m") - months;
		if (m<1) {
			// Borrows from the year, e.g. March minus 5 gives -2, i.e. October of the previous
			// year; m = 0 gives December of the previous year.
			int mm = 12 - Math.abs(m)%12;
			if (mm==0) {
				y -= Math.ceil(Math.abs(m)/12) + 2;
				m = d.get("m");
			}else {
				y -= Math.ceil(Math.abs(m)/12) + 1;
				m = mm;
			}
		}
		int days = monthdays(y, m);
		if (d.get("d")>days) {
			d.put("d", days);
		}
		StringBuilder sd = new StringBuilder();
		sd.append(y)
          .append("-")
          .append(m)
          .append("-")
          .append(d.get("d"))
          .append(" ")
          .append(d.get("h"))
          .append(":")
          .append(d.get("i"))
          .append(":")
          .append(d.get("s"));
		return sd.toString();
	}
	
	/**
	 * 获取指定时间以后的多少时间
	 * @param time 时间秒数
	 * @param days 多少天
	 * @return 时间秒数
	 */
	public static int getAfterDaysTime(int time,int days) {
		// A day is a fixed 86400 seconds, so across a DST change the wall-clock time shifts by the
		// DST amount.
		return days>0 ? time + days*24*60*60 : time;
	}
	
	/**
	 * 获取指定时间以后的多少时间
	 * @param time 时间毫秒数
	 * @param days 多少天
	 * @return 时间毫秒数
	 */
	public static long getAfterDaysTime(long time,int days) {
		// 24L forces long arithmetic for the millisecond product.
		return days>0 ? time + days*24L*60*60*1000 : time;
	}
	
	/**
	 * 获取指定时间以前的多少时间
	 * @param time 时间秒数
	 * @param days 多少天
	 * @return 时间秒数
	 */
	public static int getBeforeDaysTime(int time,int days) {
		return days>0 ? time - days*24*60*60 : time;
	}
	
	/**
	 * 获取指定时间以前的多少时间
	 * @param time 时间毫秒数
	 * @param days 多少天
	 * @return 时间毫秒数
	 */
	public static long getBeforeDaysTime(long time,int days) {
		return days>0 ? time - days*24L*60*60*1000 : time;
	}
	
	/**
	 * 获取系统默认配置的时间类
	 * @return 时间类
	 */
	public static Date getdate(){
		return new Date();
	}
	
	/**
	 * 根据指定的时间字符串获取时间类
	 * @param timestr 时间字符串
	 * @return 时间类
	 */
	public static Date getdate(String timestr) {
		// On a parse failure the current time is returned instead.
		Date dt = new Date();
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			dt = sdf.parse(timestr);
			sdf = null;
		} catch (Exception e) {
		}
		return dt;
	}
	
	/**
	 * 根据指定的时间秒数获取时间类
	 * @param time 时间秒数
	 * @return 时间类
	 */
	public static Date getdate(int time) {
		return getdate((long) time*1000);
	}
	
	/**
	 * 根据指定的时间毫秒数获取时间类
	 * @param time 时间毫秒数
	 * @return 时间类
	 */
	public static Date getdate(long time) {
		return new Date(time);
	}
	
	/**
	 * 获取系统默认配置的时间字符串：yyyy-MM-dd HH:mm:ss
	 * @return 时间字符串：yyyy-MM-dd HH:mm:ss
	 */
	public static String date() {
		return date(new Date(),"yyyy-MM-dd HH:mm:ss");
	}
	
	/**
	 * 获取系统默认配置的时间字符串
	 * @return 时间字符串
	 */
	public static String date(String format) {
		return date(new Date(),format);
	}
	
	/**
	 * 根据指定的时间秒数获取时间字符串
	 * @param time 时间秒数
	 * @param format 格式化字符串
	 * @return 时间字符串
	 */
	public static String date(int time,String format) {
		return date((long) time*1000,format);
	}
	
	/**
	 * 根据指定的时间毫秒数获取时间字符串
	 * @param time 时间毫秒数
	 * @param format 格式化字符串
	 * @return 时间字符串
	 */
	public static String date(long time,String format) {
		String res = "";
		
		try {
			Date date = new Date(time);
			res = date(date,format);
		} catch (Exception e) {
			res = e.toString();
		}
		
		return res;
	}
	
	/**
	 * 根据指定的时间类获取时间字符串
	 * @param date 时间
	 * @param format 格式
	 * @return 时间字符串
	 */
	public static String date(Date date,String format) {
		String res = "";
		if(format==null) {
			format = "yyyy-MM-dd HH:mm:ss";
		}else {
			// Only the exact "Y-m-d H:i:s" token is translated; any other text is used as a
			// SimpleDateFormat pattern.
			format = format.replace("Y-m-d H:i:s", "yyyy-MM-dd HH:mm:ss");
		}
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			res = sdf.format(date);
			sdf = null;
		} catch (Exception e) {
			// An invalid pattern returns the exception text rather than throwing.
			res = e.toString();
		}
		return res;
	}
	
	/**
	 * 根据指定的时间类获取时间信息
	 * @param dt 时间类
	 * @return 信息
	 */
	public static HashMap<String, Integer> dateinfo(Date dt) {
		// Keys: s, i (minute), h (0-23), d, w (0 = Sunday), m (1-12), y.
		HashMap<String, Integer> info = new HashMap<String, Integer>();
		Calendar cal = Calendar.getInstance();
		cal.setTime(dt);
		info.put("s", cal.get(Calendar.SECOND));
		info.put("i", cal.get(Calendar.MINUTE));
		info.put("h", cal.get(Calendar.HOUR_OF_DAY));
		info.put("d", cal.get(Calendar.DATE));
		info.put("w", cal.get(Calendar.DAY_OF_WEEK)-1);
		info.put("m", cal.get(Calendar.MONTH)+1);
		info.put("y", cal.get(Calendar.YEAR));
		return info;
	}
	
	/**
	 * 根据指定的时间秒数获取时间信息
	 * @param time 时间秒数
	 * @return 信息
	 */
	public static HashMap<String, Integer> dateinfo(int time) {
		return dateinfo((long) time*1000);
	}
	
	/**
	 * 根据指定的时间毫秒数获取时间信息
	 * @param time 时间毫秒数
	 * @return 信息
	 */
	public static HashMap<String, Integer> dateinfo(long time) {
		return dateinfo(new Date(time));
	}
	
	/**
	 * 根据指定的时间字符串获取时间信息
	 * @param timestr 时间字符串
	 * @return 信息
	 */
	public static HashMap<String, Integer> dateinfo(String timestr) {
		HashMap<String, Integer> info = new HashMap<String, Integer>();
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date dt = sdf.parse(timestr);
			info = dateinfo(dt);
			sdf = null;
		} catch (Exception e) {
		}
		// Empty map when the string does not parse.
		return info;
	}
	
	/**
	 * 是否闰年
	 * 闰年的定义：1、地球绕太阳运行一周为365天5小时48分46秒，所以每四年比三个平年多出的23小时15分04秒，约等于一天，每四年设一个闰年；
	 * 2、地球绕太阳运行一周为太阳年：(365.2422天)额外延长多出的，约37分钟，约0.0006天，为加以修正，凡符合(非整百年份能被4整除)，或(整百年份能被400整除)才闰年，
	 * @param year 年份
	 * @return 是否闰年
	 */
	public static boolean isleapyear(int year){
		// Negative years are treated as year 0, which counts as a leap year.
		if(year < 0){
			year = 0;
		}
		if( (0 == year % 4 && 0 != year % 100) || 0 == year % 400 ){
			return true;
		}
		return false;
	}

	/**
	 * 月天数，其中二月为平年或闰年时区别
	 * @param date 日期
	 * @return days 月天数
	 */
	public static int monthdays(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		cal = null;
		return monthdays(year,month);
	}
	
	/**
	 * 月天数，其中二月为平年或闰年时区别
	 * @param time 时间秒数
	 * @return days 月天数
	 */
	public static int monthdays(int time) {
		return monthdays(new Date((long)time*1000));
	}
	
	/**
	 * 月天数，其中二月为平年或闰年时区别
	 * @param time 时间毫秒数
	 * @return days 月天数
	 */
	public static int monthdays(long time) {
		return monthdays(new Date(time));
	}
	
	/**
	 * 月天数，其中二月为平年或闰年时区别
	 * @param year 年份
	 * @param month 月份
	 * @return days 月天数
	 */
	public static int monthdays(int year,int month) {
		int[] days = {31,30};
		int day = days[0];
		// Through July odd months have 31 days; from August even months do, e.g. 7 -> 31, 8 -> 31,
		// 9 -> 30.
		if(month<=7){
			day = (month%2==0 ? days[1] : days[0]);
			if(month==2 ) {
				day = (isleapyear(year) ? 29 : 28);
			}
		}else{
			day = month%2==0 ? days[0] : days[1];
		}
		return day;
	}
	
	/**
	 * 年天数为平年或闰年时区别
	 * @param date 日期
	 * @return days 年天数
	 */
	public static int yeardays(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int year = cal.get(Calendar.YEAR);
		cal = null;
		return yeardays(year);
	}
	
	/**
	 * 年天数为平年或闰年时区别
	 * @param time 时间毫秒数
	 * @return days 年天数
	 */
	public static int yeardays(long time) {
		return yeardays(new Date(time));
	}
	
	/**
	 * 年天数为平年或闰年时区别
	 * @param year 年，大于10000000时按时间秒数处理
	 * @return days 年天数
	 */
	public static int yeardays(int year) {
		int day = 0;
		// Values above 10000000 are read as epoch seconds, e.g. 1600000000 gives the length of the
		// year that instant falls in.
		if (year>10000000) {
			day = yeardays((long) year*1000);
		}else {
			day = isleapyear(year) ? 366 : 365;
		}
		return day;
	}
	
	/**
	 * 周序号是一年内的第几周
	 * @param date 日期
	 * @return weeks 周数
	 */
	public static int weekofyear(Date date) {
		Calendar cal = Calendar.getInstance();
		//设置星期一为一个星期的第一天
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		cal.setTime(date);
		return cal.get(Calendar.WEEK_OF_YEAR);
	}
	
	/**
	 * 周序号是一月内的第几周
	 * @param date 日期
	 * @return weeks 周数
	 */
	public static int weekofmonth(Date date) {
		Calendar cal = Calendar.getInstance();
		//设置星期一为一个星期的第一天
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		cal.setTime(date);
		return cal.get(Calendar.WEEK_OF_MONTH);
	}
	
	/**
	 * 天序号是一年内的第几天
	 * @param date 日期
	 * @return days 天序号
	 */
	public static int dayofyear(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal.get(Calendar.DAY_OF_YEAR);
	}
	
	/**
	 * 时间间隔：秒数
	 * @param interval 时间间隔秒数
	 * @return float 天数
	 */
	public static float intervalDays(int interval) {
		// The sign is dropped and the result is rounded half-up to two places, e.g. 129600 s gives
		// 1.5.
		BigDecimal bd = new BigDecimal(Math.abs(interval)/86400.0);
		bd = bd.setScale(2,BigDecimal.ROUND_HALF_UP);
		return bd.floatValue();
	}

	/**
	 * 时间间隔：秒数
	 * @param interval 时间间隔秒数
	 * @return HashMap 时间
	 */
	public static HashMap<String, Integer> intervalDHMS(int interval) {
		HashMap<String, Integer> res = new HashMap<String, Integer>();
		int d,h,m,s;
		
		// The sign is dropped; 90061 s gives d=1, h=1, m=1, s=1.
		int val = Math.abs(interval);
		d = val/86400;
		val -= d*24*60*60;
		h = val/3600;
		val -= h*60*60;
		m = val/60;
		s = val - m*60;
		
		res.put("d", d);
		res.put("h", h);
		res.put("m", m);
		res.put("s", s);
		
		return res;
	}
	
	/**
	 * 时间间隔：毫秒数
	 * @param interval 时间间隔毫秒数
	 * @return HashMap 时间
	 */
	public static HashMap<String, Integer> intervalDHMS(long interval) {
		// Milliseconds are truncated to whole seconds before the int cast.
		return intervalDHMS((int)(interval/1000));
	}

	
	/**
	 * 时间间隔:毫秒数
	 * @param interval 时间间隔毫秒数
	 * @return float 天数
	 */
	public static float intervalDays(long interval) {
		BigDecimal bd = new BigDecimal(Math.abs(interval)/86400000.0);
		bd = bd.setScale(2,BigDecimal.ROUND_HALF_UP);
		return bd.floatValue();
	}
	
	/**
	 * 农历信息
	 * @param date 日期
	 * @return Lunar 农历信息
	 */
	public static HashMap<String, Integer> lunarInfo(Date date){
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String d = dateFormat.format(date);
		Calendar today = Calendar.getInstance();
		//只保留日期部分
		try {
			// The format/parse round trip drops the time of day, leaving local midnight of the
			// same date.
			today.setTime(dateFormat.parse(d));
		} catch (Exception e) {
		}
		LunarUtil lunar= new LunarUtil(today);
		return lunar.dateInfo();
	}
	
	/**
	 * 农历日期字符串
	 * @param date 日期
	 * @return 农历日期字符串
	 */
	public static String lunarDate(Date date){
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String d = dateFormat.format(date);
		Calendar today = Calendar.getInstance();
		//只保留日期部分
		try {
			today.setTime(dateFormat.parse(d));
		} catch (Exception e) {
		}
		LunarUtil lunar = new LunarUtil(today);
		return lunar.toString();
	}
	
	/**
	 * 获取当前时区偏移毫秒数
	 * @return 偏移毫秒数
	 */
	public static long getTimeOffset() {
		// Includes the DST shift in force at this instant, unlike getTimeRawOffset.
		return TimeZone.getDefault().getOffset(System.currentTimeMillis());
	}
	
	/**
	 * 获取时区偏移毫秒数
	 * @return 偏移毫秒数
	 */
	public static long getTimeRawOffset() {
		return TimeZone.getDefault().getRawOffset();
	}
	
	/**
	 * 夏令时的偏移毫秒数，如果未使用夏令时返回为0
	 * @return 偏移毫秒数
	 */
	public static long getDSTOffset() {
		return TimeZone.getDefault().getDSTSavings();
	}
	
	/**
	 * 获取系统默认配置的时区ID
	 * @return 时区ID
	 */
	public static String getTimeZoneStr() {
		return TimeZone.getDefault().getID();
	}
	
	/**
	 * 获取系统默认配置的时区
	 * @return 时区
	 */
	public static TimeZone getTimeZone() {
		return TimeZone.getDefault();
	}
	
	/**
	 * 获取系统指定配置的时区
	 * @param timezone 时区，如：Asia/shanghai
	 * @return 时区
	 */
	public static TimeZone getTimeZone(String timezone) {
		return TimeZone.getTimeZone(timezone);
	}
	
	/**
	 * 设置系统指定配置的时区
	 * @param timezone 时区字符串，如：Asia/shanghai
	 */
	public static void setTimeZone(String timezone) {
		setTimeZone(TimeZone.getTimeZone(timezone));
	}
	
	/**
	 * 设置系统指定配置的时区
	 * @param timezone 时区
	 */
	public static void setTimeZone(TimeZone timezone) {
		// Changes the default for the whole JVM; TimeDate's load-time zoneOffset and dstOffset
		// keep their old values.
		TimeZone.setDefault(timezone);
	}
}
