package org.dalrodex.core;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.awt.image.BufferedImage;
import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Random;
import java.util.TimeZone;

import javax.servlet.ServletContext;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.jdom2.Element;
import org.dalrodex.utils.Barcode;
import org.dalrodex.utils.FileIO;
import org.dalrodex.utils.FileUrlDownload;
import org.dalrodex.utils.Gzip;
import org.dalrodex.utils.Hmac;
import org.dalrodex.utils.ImgIO;
import org.dalrodex.utils.JsEngine;
import org.dalrodex.utils.Mail;
import org.dalrodex.utils.NetworkTool;
import org.dalrodex.utils.PdfToImg;
import org.dalrodex.utils.Qrcode;
import org.dalrodex.utils.SaxService;
import org.dalrodex.utils.Sockets;
import org.dalrodex.utils.Sys;
import org.dalrodex.utils.TimeDate;
import org.dalrodex.utils.UdpUtil;
import org.dalrodex.utils.Utils;
import org.dalrodex.utils.Valid;
import org.dalrodex.utils.Words;
import org.dalrodex.utils.Zip;

public class Jkas {
	private static String charset = "UTF-8";
	private static boolean ignoreVerifySSL = false;
	private static ServletContext sctx = null;
	private static Config conf = null;
	private static Valid valid = Valid.getInstance();
	private static Loger loger = null;
	private static Utils utils = new Utils(charset);
	private static JsEngine je = new JsEngine(charset);
	
	static {
		charset = Config.get("charset");
		ignoreVerifySSL = "1".equals(Config.get("ignoreVerifySSL"));
	}
	
	public static final void setContext(ServletContext ctx){
		if(sctx == null){
			sctx = ctx;
		}
	}
	
	public static final void setContext(ServletContext ctx, Config confinit, Loger logerinit){
		if(sctx == null){
			sctx = ctx;
		}
		if(conf == null && confinit != null){
			conf = confinit;
		}
		if(loger == null && logerinit != null){
			loger = logerinit;
		}
	}
	
	public static final ServletContext getContext(){
		return sctx;
	}
	
	protected final boolean isWindows(){
		return Config.isWindows();
	}
	
	protected final Config getConfig(){
		return conf;
	}
	
	protected final void setConfig(Config conf){
		Jkas.conf = conf;
	}
	
	
	/**
	 * 获取配置xml文件中配置项目的值
	 * @param c 配置项
	 * @return
	 */
	protected final String C(String c) {
		return Config.get(c);
	}
	
	/**
	 * 设置默认字符编码
	 * @param charset 字符编码
	 */
	protected final void setCharet(String charset){
		this.charset = charset;
	}
	
	/**
	 * 获取当前设置的系统字符编码
	 * @return
	 */
	protected final String getCharset(){
		return charset;
	}
	
	protected void echo(Object obj){
		System.out.println(obj.toString());
	}
	
	
	
	//字符串转其他类型
	/**
	 * 将字符串转换成整型，转换失败后返回0
	 * @param str 字符串
	 * @return
	 */
	protected final int toInt(String str){
		int res = 0;
		try{
			res = Integer.parseInt(str.trim());
		}catch(Exception e){}
		return res;
	}
	
	
	/**
	 * 将字符串转换成整型(重载)
	 * @param str 字符串
	 * @return
	 */
	protected final int toInt(Object str){
		int res = 0;
		try{
			res = Integer.parseInt(str.toString().trim());
		}catch(Exception e){}
		return res;
	}
	
	/**
	 * 将字符串转换成长整型，转换失败后返回0
	 * @param str 字符串
	 * @return
	 */
	protected final long toLong(String str){
		long res = 0;
		try{
			res = Long.parseLong(str.trim());
		}catch(Exception e){}
		return res;
	}
	
	/**
	 * 将字符串转换成长整型(重载)
	 * @param str 字符串
	 * @return
	 */
	protected final long toLong(Object str){
		long res = 0;
		try{
			res = Long.parseLong(str.toString().trim());
		}catch(Exception e){}
		return res;
	}
	
	/**
	 * 将字符串转换成浮点型，转换失败后返回0
	 * @param str 字符串
	 * @return
	 */
	protected final float toFloat(String str){
		float res = 0;
		try{
			res = Float.parseFloat(str.trim());
		}catch(Exception e){}
		return res;
	}
	
	/**
	 * 将字符串转换成浮点型(重载)
	 * @param str 字符串
	 * @return
	 */
	protected final float toFloat(Object str){
		float res = 0;
		try{
			res = Float.parseFloat(str.toString().trim());
		}catch(Exception e){}
		return res;
	}
	
	/**
	 * 将字符串转换成双精度型，转换失败后返回0
	 * @param str 字符串
	 * @return
	 */
	protected final double toDouble(String str){
		double res = 0;
		try{
			res = Double.parseDouble(str.trim());
		}catch(Exception e){}
		return res;
	}
	
	/**
	 * 将字符串转换成双精度型(重载)
	 * @param str 字符串
	 * @return
	 */
	protected final double toDouble(Object str){
		double res = 0;
		try{
			res = Double.parseDouble(str.toString().trim());
		}catch(Exception e){}
		return res;
	}
	
	/**
	 * 将整型数字转换成字符串
	 * @param num 整型数字
	 * @return 字符串
	 */
	protected final String str(int num){
		String res = "";
		try{
			res = String.valueOf(num);
		}catch(Exception e){}
		return res;
	}
	
	/**
	 * 将长整型数字转换成字符串
	 * @param num 长整型数字
	 * @return 字符串
	 */
	protected final String str(long num){
		String res = "";
		try{
			res = String.valueOf(num);
		}catch(Exception e){}
		return res;
	}
	
	/**
	 * 将浮点数字转换成字符串
	 * @param num 浮点数字
	 * @return 字符串
	 */
	protected final String str(float num){
		String res = "";
		try{
			res = String.valueOf(num);
		}catch(Exception e){}
		return res;
	}
	
	/**
	 * 将双精度数字转换成字符串
	 * @param num 双精度数字
	 * @return 字符串
	 */
	protected final String str(double num){
		String res = "";
		try{
			res = String.valueOf(num);
		}catch(Exception e){}
		return res;
	}
	
	/**
	 * 将字节数组转换成字符串
	 * @param data 字节数组
	 * @return 字符串
	 */
	protected final String str(byte[] data){
		String res = "";
		try {
			res = new String(data, charset);
		} catch (Exception e) {
			res = e.toString();
		}
		return res;
	}
	
	/**
	 * 将对象转换成字符串
	 * @param obj 对象
	 * @return 字符串
	 */
	protected final String str(Object obj){
		String res = "";
		try{
			res = obj.toString();
		}catch(Exception e){}
		return res;
	}
	
	//稳健的xml解析
	/**
	 * 获取xml文件中节点下的文字内容
	 * @param xmlfile xml文件路径
	 * @param nodename 节点名称
	 * @return 以每个下级节点名称和文本的HashMap形式结构返回，如ArrayList结构名称无法获取也不能多级获取下级节点名称和文本
	 */
	protected final HashMap<String,String> xmlparse(String xmlfile, String nodename){
		return SaxService.ReadXML(xmlfile, nodename);
	}
	
	/**
	 * 解析xml文件，并返回根节点对象
	 * @param filepath xml文件路径
	 * @return
	 */
	protected final Element xmlfile(String filepath){
		return SaxService.parseFile(filepath);
	}
	
	/**
	 * 解析xml字符串，并返回根节点对象
	 * @param xml xml字符串
	 * @return
	 */
	protected final Element xmlstr(String xml){
		return SaxService.parseStr(xml);
	}
	
	//字符验证
	/**
	 * 获取Valid验证实例，构造一个包含所有规则描述和验证的Valid对象
	 * @param 
	 * @return Valid对象，需要设置验证对象后调用start()方法进行验证，或调用none()无条件通过，并返回验证结果
	 */
	protected final Valid valid(){
		return valid;
	}
	
	/**
	 * 根据正则表达式验证字串
	 * @param regex 正则表达式
	 * @param str 验证的对象字串
	 * @return 验证结果
	 */
	protected final boolean valid(String regex,String str){
		return Valid.check(regex, str);
	}
	
	
	/**
	 * 记录日志
	 * @param logmsg 日志消息
	 * @return
	 */
	protected final static void log(String logmsg){
		Loger.err(logmsg);
	}
	
	protected final static void log(Object logmsg){
		Loger.err(String.valueOf(logmsg));
	}
	
	/**
	 * 记录log级别的日志，包括error,info,notice
	 * @param type 日志级别，为空时默认为error
	 * @param logmsg 日志消息
	 * @return
	 */
	protected final static void log(String type, String logmsg){
		if(type == null) {
			type = "error";
		}
		if(type.equals("info")){
			Loger.info(logmsg);
		}else if(type.equals("notice")){
			Loger.notice(logmsg);
		}else{
			Loger.error(logmsg);
		}
	}
	
	protected final static void log(String type, Object logmsg){
		if(type == null) {
			type = "error";
		}
		if(type.equals("info")){
			Loger.info(String.valueOf(logmsg));
		}else if(type.equals("notice")){
			Loger.notice(String.valueOf(logmsg));
		}else{
			Loger.error(String.valueOf(logmsg));
		}
	}
	
	/**
	 * 获取当前UTC时间戳
	 * @param 
	 * @return 时间戳
	 */
	protected final int utctime(){
		return TimeDate.utctime();
	}
	
	/**
	 * 以长整数获取当前UTC时间戳
	 * @param 
	 * @return 时间戳
	 */
	protected final long utclongtime(){
		return TimeDate.utclongtime();
	}
	
	/**
	 * 获取当前时间戳
	 * @param 
	 * @return 时间戳
	 */
	protected final int time(){
		return TimeDate.time();
	}
	
	/**
	 * 根据日期型字符串，获取时间戳
	 * @param datestr 时间戳，可以为日期或日期+时间
	 * @return 时间戳
	 */
    protected final int time(String datestr){
    	return TimeDate.time(datestr);
	}
    
    /**
	 * 根据给定的Date获取对应的时间戳
	 * @param dt 日期对象
	 * @return 时间戳
	 */
    protected final int time(Date date){
    	return TimeDate.time(date);
	}
    
    /**
	 * 以长整数获取当前时间戳
	 * @param 
	 * @return 时间戳
	 */
	protected final long longtime(){
		return TimeDate.longtime();
	}
	
	/**
	 * 以长整数获取当前时间戳，microtime和longtime等同
	 * @param 
	 * @return 时间戳
	 */
	protected final long microtime(){
		return TimeDate.longtime();
	}
	
	/**
	 * 根据日期型字符串，获取毫秒时间戳
	 * @param datestr 毫秒时间戳，可以为日期或日期+时间
	 * @return 毫秒时间戳
	 */
    protected final long microtime(String datestr){
    	return TimeDate.longtime(datestr);
	}
    /**
   	 * 根据给定的Date获取对应的毫秒时间戳
   	 * @param dt 日期对象
   	 * @return 毫秒时间戳
   	 */
    protected final long microtime(Date date){
    	return TimeDate.longtime(date);
	}
	
	/**
	 * 获取当前纳米时间戳
	 * @param 
	 * @return 时间戳
	 */
	protected final long nanotime(){
		return TimeDate.nanotime();
	}
	
	/**
     * 获取当前时间戳的几年前的时间戳
     * @param time 时间戳
     * @param years 年份数
     * @return 时间戳
     */
	protected final int beforeYearsTime(int time, int years){
		return TimeDate.getBeforeYearsTime(time, years);
	}
	
	/**
	 * 以长整数获取当前时间戳的几年前的时间戳
	 * @param time 时间戳
     * @param years 年份数
     * @return 时间戳
	 */
	protected final long beforeYearsTime(long time, int years){
		return TimeDate.getBeforeYearsTime(time, years);
	}
	
	/**
     * 获取当前时间戳的几年后的时间戳
     * @param time 时间戳
     * @param years 年份数
     * @return 时间戳
     */
	protected final int afterYearsTime(int time, int years){
		return TimeDate.getAfterYearsTime(time, years);
	}
	
	/**
     * 以长整数获取当前时间戳的几年后的时间戳
     * @param time 时间戳
     * @param years 年份数
     * @return 时间戳
     */
	protected final long afterYearsTime(long time, int years){
		return TimeDate.getAfterYearsTime(time, years);
	}
	
	/**
     * 获取当前时间戳的几月前的时间戳
     * @param time 时间戳
     * @param months 月份数
     * @return 时间戳
     */
	protected final int beforeMonthsTime(int time, int months){
		return TimeDate.getBeforeMonthsTime(time, months);
	}
	
	/**
	 * 以长整数获取当前时间戳的几月前的时间戳
	 * @param time 时间戳
     * @param months 月份数
     * @return 时间戳
	 */
	protected final long beforeMonthsTime(long time, int months){
		return TimeDate.getBeforeMonthsTime(time, months);
	}
	
	/**
     * 获取当前时间戳的几月后的时间戳
     * @param time 时间戳
     * @param months 月份数
     * @return 时间戳
     */
	protected final int afterMonthsTime(int time, int months){
		return TimeDate.getAfterMonthsTime(time, months);
	}
	
	/**
     * 以长整数获取当前时间戳的几月后的时间戳
     * @param time 时间戳
     * @param months 月份数
     * @return 时间戳
     */
	protected final long afterMonthsTime(long time, int months){
		return TimeDate.getAfterMonthsTime(time, months);
	}
	
	/**
     * 获取当前时间戳的几天前的时间戳
     * @param time 时间戳
     * @param days 天数
     * @return 时间戳
     */
    protected final long beforeDaysTime(long time, int days){
    	return TimeDate.getBeforeDaysTime(time, days);
	}
	
    /**
     * 获取当前时间戳的几天前的时间戳
     * @param time 时间戳
     * @param days 天数
     * @return 时间戳
     */
    protected final int beforeDaysTime(int time, int days){
    	return TimeDate.getBeforeDaysTime(time, days);
    }
    
    /**
     * 获取当前时间戳的几天后的时间戳
     * @param time 时间戳
     * @param days 天数
     * @return 时间戳
     */
    protected final int afterDaysTime(int time, int days){
    	return TimeDate.getAfterDaysTime(time, days);
    }
    
    /**
     * 获取当前时间戳的几天后的时间戳
     * @param time 时间戳
     * @param days 天数
     * @return 时间戳
     */
    protected final long afterDaysTime(long time, int days){
    	return TimeDate.getAfterDaysTime(time, days);
    }
    
    
    
    /**
     * 获取当前时间的字符串格式，其中日期和时间用空格分隔，如 ：2016-10-5 10:50:23
     * @param
     * @return 表示当前时间日期的字符串
     */
    protected final String date(){
    	return TimeDate.date();
    }
    
    /**
     * 根据给定的自定义格式定制当前时间的显示形式
     * @param format 格式化字符串，如 ：yyyy-MM-dd hh:mm:ss 、 yyyy-MM-dd 、 yy-M-d h:m:s 等，用来替代月、日、时间的字串必须大小写匹配 'y-M-d h:m:s'
     * @return 格式化后按照指定格式的日期和时间字符串
     */
    protected final String date(String format){
    	return TimeDate.date(format);
    }
    
    /**
     * 根据给定的时间戳转换成对应的日期时间字符串
     * @param time 时间戳
     * @return 表示当前时间日期的字符串
     */
    protected final String date(long time){
    	return TimeDate.date(time, null);
    }
    
    /**
     * 根据给定的时间戳转换成对应的日期时间字符串
     * @param time 时间戳
     * @param format 格式化字符串，如 ：yyyy-MM-dd hh:mm:ss 、 yyyy-MM-dd 、 yy-M-d h:m:s 等，用来替代月、日、时间的字串必须大小写匹配 'y-M-d h:m:s'
     * @return 格式化后按照指定格式的日期和时间字符串
     */
    protected final String date(long time, String format){
    	return TimeDate.date(time, format);
    }
    
    /**
     * 根据给定的时间戳转换成对应的日期时间字符串
     * @param time 时间戳
     * @return 表示当前时间日期的字符串
     */
    protected final String date(int time){
    	return TimeDate.date(time, null);
    }
    
    /**
     * 根据给定的时间戳转换成对应的日期时间字符串
     * @param time 时间戳
     * @param format 格式化字符串，如 ：yyyy-MM-dd hh:mm:ss 、 yyyy-MM-dd 、 yy-M-d h:m:s 等，用来替代月、日、时间的字串必须大小写匹配 'y-M-d h:m:s'
     * @return 格式化后按照指定格式的日期和时间字符串
     */
    protected final String date(int time, String format){
    	return TimeDate.date(time, format);
    }
    
    /**
     * 获取当前的Date对象
     * @param
     * @return 当前的Date对象
     */
    protected final Date getdate(){
    	return TimeDate.getdate();
    }
    
    /**
     * 获取整型时间戳对应的Date对象
     * @param time 整型时间戳
     * @return Date对象
     */
    protected final Date getdate(int time){
    	return TimeDate.getdate(time);
    }
    
    /**
     * 获取长整型时间戳对应的Date对象
     * @param time 长整型时间戳
     * @return Date对象
     */
    protected final Date getdate(long time){
    	return TimeDate.getdate(time);
    }
    
    /**
     * 根据字符串格式的时间获取对应的Date对象
     * @param timestr 正则格式为 "(yyyy)-(m)-(d) (h):(i):(s)" 例字符串：2016-4-6 8:37:0
     * @return 对应的Date对象
     */
    protected final Date getdate(String timestr){
    	return TimeDate.getdate(timestr);
    }
    
    /**
     * 获取当前时间是周几
     * @param
     * @return 1-7的整型数字
     */
    protected final int week(){
    	return week(new Date());
    }
    
    /**
     * 根据给定的时间对象获取当前时间是周几
     * @param dt Date对象
     * @return 1-7的整型数字
     */
    protected final int week(Date dt){
    	return TimeDate.dateinfo(dt).get("w");
    }
    
    /**
     * 获取当前时间的月份
     * @param
     * @return 当前月
     */
    protected final int month(){
    	return month(new Date());
    }
    
    /**
     * 根据给定的时间对象获取当前月
     * @param dt Date对象
     * @return 月
     */
    protected final int month(Date dt){
    	return TimeDate.dateinfo(dt).get("m");
    }
    
    /**
     * 获取当前时间的年份
     * @param
     * @return 当前年
     */
    protected final int year(){
    	return year(new Date());
    }
    
    /**
     * 根据给定的时间对象获取当前年
     * @param dt Date对象
     * @return 年
     */
    protected final int year(Date dt){
    	return TimeDate.dateinfo(dt).get("y");
    }
    
    /**
     * 获取当前时间的天数
     * @param
     * @return 当前天
     */
    protected final int day(){
    	return day(new Date());
    }
    
    /**
     * 根据给定的时间对象获取当前天
     * @param dt Date对象
     * @return 日
     */
    protected final int day(Date dt){
    	return TimeDate.dateinfo(dt).get("d");
    }
    
    /**
     * 获取当前时间的小时数
     * @param
     * @return 当前小时数
     */
    protected final int hour(){
    	return hour(new Date());
    }
    
    /**
     * 根据给定的时间对象获取当前小时数
     * @param dt Date对象
     * @return 小时
     */
    protected final int hour(Date dt){
    	return TimeDate.dateinfo(dt).get("h");
    }
    
    /**
     * 获取当前时间的分钟数
     * @param
     * @return 当前分钟数
     */
    protected final int minute(){
    	return minute(new Date());
    }
    
    /**
     * 根据给定的时间对象获取当前分钟数
     * @param dt Date对象
     * @return 分钟
     */
    protected final int minute(Date dt){
    	return TimeDate.dateinfo(dt).get("i");
    }
    
    /**
     * 获取当前时间的秒数
     * @param
     * @return 当前秒数
     */
    protected final int second(){
    	return second(new Date());
    }
    
    /**
     * 根据给定的时间对象获取当前秒数
     * @param dt Date对象
     * @return 秒
     */
    protected final int second(Date dt){
    	return TimeDate.dateinfo(dt).get("s");
    }
    
    /**
     * 获取当前时间的各个因子
     * @param
     * @return 包括"y" => 所属年
 			   "m" => 所属月
 			   "d" => 所属日
 			   "h" => 几时
 			   "i" => 几分
 			   "s" => 几秒
 			   "w" => 星期几
    */
    protected final HashMap<String,Integer> dateinfo(){
    	return TimeDate.dateinfo(new Date());
    }
    
    /**
     * 根据给定的时间对象获取指定时间的各个因子
     * @param dt Date对象
     * @return 包括"y" => 所属年
   			   "m" => 所属月
   			   "d" => 所属日
   			   "h" => 几时
   			   "i" => 几分
   			   "s" => 几秒
   			   "w" => 星期几
     */
    protected final HashMap<String,Integer> dateinfo(Date dt){
    	return TimeDate.dateinfo(dt);
    }
    
    /**
     * 根据给定的时间字串构造对象获取指定时间的各个因子
     * @param timestr 时间字串
     * @return 包括"y" => 所属年
   			   "m" => 所属月
   			   "d" => 所属日
   			   "h" => 几时
   			   "i" => 几分
   			   "s" => 几秒
   			   "w" => 星期几
     */
    protected final HashMap<String,Integer> dateinfo(String timestr){
    	return TimeDate.dateinfo(timestr);
    }
    
    /**
     * 根据给定的整型时间戳构造对象获取指定时间的各个因子
     * @param time 整型时间戳
     * @return 包括"y" => 所属年
   			   "m" => 所属月
   			   "d" => 所属日
   			   "h" => 几时
   			   "i" => 几分
   			   "s" => 几秒
   			   "w" => 星期几
     */
    protected final HashMap<String,Integer> dateinfo(int time){
    	return TimeDate.dateinfo(time);
    }
    
    /**
     * 根据给定的长整型时间戳构造对象获取指定时间的各个因子
     * @param time 长整型时间戳
     * @return 包括"y" => 所属年
   			   "m" => 所属月
   			   "d" => 所属日
   			   "h" => 几时
   			   "i" => 几分
   			   "s" => 几秒
   			   "w" => 星期几
     */
    protected final HashMap<String,Integer> dateinfo(long time){
    	return TimeDate.dateinfo(time);
    }
    
    /**
     * 判断指定年是否为闰年
     * @param year 指定年
     * @return 是否为闰年
     */
    protected final boolean isleapyear(int year){
    	return TimeDate.isleapyear(year);
    }
    
    /**
     * 获得当前月有多少天
     * @param
     * @return 当前月的天数
     */
    protected final int monthdays(){
    	return TimeDate.monthdays(new Date());
    }
    
    /**
     * 获得指定月有多少天
     * @param year 指定年
     * @param month 指定月
     * @return 指定月的天数
     */
    protected final int monthdays(int year, int month){
    	return TimeDate.monthdays(year,month);
    }
    
    /**
     * 根据给定的时间戳获得指定月有多少天
     * @param time 长整型时间戳
     * @return 指定月的天数
     */
    protected final int monthdays(long time){
    	return TimeDate.monthdays(time);
    }
    
    /**
     * 根据给定的时间戳获得指定月有多少天
     * @param time 整型时间戳
     * @return 指定月的天数
     */
    protected final int monthdays(int time){
    	return TimeDate.monthdays(time);
    }
    
    /**
     * 根据给定的时间型获得指定月有多少天
     * @param date Date型
     * @return 指定月的天数
     */
    protected final int monthdays(Date date){
    	return TimeDate.monthdays(date);
    }
    
    /**
     * 获得当前年有多少天
     * @param
     * @return 当前年的天数
     */
    protected final int yeardays(){
    	return TimeDate.yeardays(new Date());
    }
    
    /**
     * 获得指定年有多少天
     * @param year 指定年
     * @return 指定年的天数
     */
    protected final int yeardays(int year){
    	return TimeDate.yeardays(year);
    }
    
    /**
     * 根据给定的时间戳获得指定年有多少天
     * @param time 长整型时间戳
     * @return 指定年的天数
     */
    protected final int yeardays(long time){
    	return TimeDate.yeardays(time);
    }
    
    /**
     * 根据给定的时间型获得指定年有多少天
     * @param date Date型
     * @return 指定年的天数
     */
    protected final int yeardays(Date date){
    	return TimeDate.yeardays(date);
    }
    
    
    /**
     * 根据时间戳之间的位移数计算相隔多少天
     * @param interval 时间戳间隔
     * @return 相隔的天数
     */
    protected final float intervalDays(int interval){
    	return TimeDate.intervalDays(interval);
    }
    
    /**
     * 根据长整型时间戳之间的位移数计算相隔多少天
     * @param interval 时间戳间隔
     * @return 相隔的天数
     */
    protected final float intervalDays(long interval){
    	return TimeDate.intervalDays(interval);
    }
    
    /**
     * 根据时间戳计算两个日期之间相隔多少天
     * @param time1 时间1
     * @param time2 时间2
     * @return 相隔的天数
     */
    protected final float intervalDays(int time1, int time2){
    	return TimeDate.intervalDays(time1-time2);
    }
    
    /**
     * 根据长整型时间戳计算两个日期之间相隔多少天
     * @param time1 时间1
     * @param time2 时间2
     * @return 相隔的天数
     */
    protected final float intervalDays(long time1, long time2){
    	return TimeDate.intervalDays(time1-time2);
    }
    
    /**
     * 根据时间戳计算两个日期之间相隔多少天
     * @param time1 时间1 Date型
     * @param time2 时间2 Date型
     * @return 相隔的天数
     */
    protected final float intervalDays(Date date1, Date date2){
    	return TimeDate.intervalDays(date1.getTime()-date2.getTime());
    }
    
    
    /**
     * 根据时间戳之间的位移数计算时间差，其中包括天、时、分、秒
     * @param interval 时间戳间隔
     * @return 时间差，其中包括天、时、分、秒
     */
    protected final HashMap<String,Integer> intervalDHMS(int interval){
    	return TimeDate.intervalDHMS(interval);
    }
    
    /**
     * 根据时间戳之间的位移数计算时间差，其中包括天、时、分、秒
     * @param interval 长整型时间戳间隔
     * @return 时间差，其中包括天、时、分、秒
     */
    protected final HashMap<String,Integer> intervalDHMS(long interval){
    	return TimeDate.intervalDHMS(interval);
    }
    
    /**
     * 根据时间戳计算两个日期之间的时间差，其中包括天、时、分、秒
     * @param time1 整型时间戳
     * @param time2 整型时间戳
     * @return 时间差，其中包括天、时、分、秒
     */
    protected final HashMap<String,Integer> intervalDHMS(int time1, int time2){
    	return TimeDate.intervalDHMS(time1-time2);
    }
    
    /**
     * 根据时间戳计算两个日期之间的时间差，其中包括天、时、分、秒
     * @param time1 时间戳
     * @param time2 时间戳
     * @return 时间差，其中包括天、时、分、秒
     */
    protected final HashMap<String,Integer> intervalDHMS(long time1, long time2){
    	return TimeDate.intervalDHMS(time1-time2);
    }
    
    /**
     * 根据时间戳计算两个日期之间的时间差，其中包括天、时、分、秒
     * @param time1 Date型时间
     * @param time2 Date型时间
     * @return 时间差，其中包括天、时、分、秒
     */
    protected final HashMap<String,Integer> intervalDHMS(Date date1, Date date2){
    	return TimeDate.intervalDHMS(date1.getTime()-date2.getTime());
    }
    
    /**
     * 获取当前时间日期在一年中的第几周
     * @param
     * @return 第几周
     */
    protected final int weekofyear(){
    	return TimeDate.weekofyear(new Date());
    }
    
    /**
     * 获取Date时间在一年中的第几周
     * @param date Date型
     * @return 周次
     */
    protected final int weekofyear(Date date){
    	return TimeDate.weekofyear(date);
    }
    
    /**
     * 获取整型时间戳在一年中的第几周
     * @param time 整型时间戳
     * @return 周次
     */
    protected final int weekofyear(int time){
    	return TimeDate.weekofyear(new Date((long)time*1000));
    }
    
    /**
     * 获取长整型时间戳在一年中的第几周
     * @param time 长整型时间戳
     * @return 周次
     */
    protected final int weekofyear(long time){
    	return TimeDate.weekofyear(new Date(time));
    }
    
    /**
     * 获取当前时间日期在一月中的第几周
     * @param
     * @return 周次
     */
    protected final int weekofmonth(){
    	return TimeDate.weekofmonth(new Date());
    }
    
    /**
     * 获取Date时间在一月中的第几周
     * @param date Date型
     * @return 周次
     */
    protected final int weekofmonth(Date date){
    	return TimeDate.weekofmonth(date);
    }
    
    /**
     * 获取整型时间戳在一月中的第几周
     * @param time 整型时间戳
     * @return 周次
     */
    protected final int weekofmonth(int time){
    	return TimeDate.weekofmonth(new Date((long)time*1000));
    }
    
    /**
     * 获取长整型时间戳在一月中的第几周
     * @param time 长整型时间戳
     * @return 周次
     */
    protected final int weekofmonth(long time){
    	return TimeDate.weekofmonth(new Date(time));
    }
    
    /**
     * 获取当前时间日期在一年中的天数
     * @param
     * @return 在一年中的天数
     */
    protected final int dayofyear(){
    	return TimeDate.dayofyear(new Date());
    }
    
    /**
     * 获取Date时间在一年中的天数
     * @param date Date型
     * @return 在一年中的天数
     */
    protected final int dayofyear(Date date){
    	return TimeDate.dayofyear(date);
    }
    
    /**
     * 获取整型时间戳在一年中的天数
     * @param time 整型时间戳
     * @return 在一年中的天数
     */
    protected final int dayofyear(int time){
    	return TimeDate.dayofyear(new Date((long)time*1000));
    }
    
    /**
     * 获取长整型时间戳在一年中的天数
     * @param time 长整型时间戳
     * @return 在一年中的天数
     */
    protected final int dayofyear(long time){
    	return TimeDate.dayofyear(new Date(time));
    }
    
    /**
     * 获得农历信息
     * @param date Date型
     * @return 农历信息
     */
    protected final HashMap<String,Integer> lunarInfo(Date date){
    	return TimeDate.lunarInfo(date);
    }
    
    /**
     * 获得农历
     * @param date Date型
     * @return
     */
    protected final String lunarDate(Date date){
    	return TimeDate.lunarDate(date);
    }
    
    /**
     * 获取当前时区偏移量
     * @param
     * @return 时区偏移量
     */
    protected final long getTimeOffset(){
    	return TimeDate.getTimeOffset();
    }
    
    /**
     * 获取系统当前的标准时区偏移量
     * @param
     * @return 时区偏移量
     */
    protected final long getTimeRawOffset(){
    	return TimeDate.getTimeRawOffset();
    }
    
    /**
     * 获取系统当前夏时制时区偏移量
     * @param
     * @return 时区偏移量
     */
    protected final long getDSTOffset(){
    	return TimeDate.getDSTOffset();
    }
    
    /**
     * 获取系统当前时区ID字符串
     * @param
     * @return 时区ID字符串
     */
    protected final String getTimeZoneStr(){
    	return TimeDate.getTimeZoneStr();
    }
    
    /**
     * 获取系统当前时区
     * @param
     * @return 时区
     */
    protected final TimeZone getTimeZone(){
    	return TimeDate.getTimeZone();
    }
    
    /**
     * 根据时区ID获取时区对象
     * @param
     * @return 时区
     */
    protected final TimeZone getTimeZone(String timezone){
    	return TimeDate.getTimeZone(timezone);
    }
    
    /**
     * 设置当前时区
     * @param
     * @return
     */
    protected final void setTimeZone(String timezone){
    	 TimeDate.setTimeZone(timezone);
    }
    
    /**
     * 设置当前时区
     * @param
     * @return
     */
    protected final void setTimeZone(TimeZone timezone){
    	 TimeDate.setTimeZone(timezone);
    }
    
    //加密
    /**
     * md5算法加密
     * @param str 明文串
     * @return 32位md5加密串，失败返回异常错误信息
     */
	protected final static String md5(String str){
		return Utils.md5(str);
	}
	
	/**
     * md5算法加密
     * @param str 明文字节数组
     * @return 32位md5加密串，失败返回异常错误信息
     */
	protected final static String md5(byte[] str){
		return Utils.md5(str);
	}
	
	/**
     * md5算法加密文件
     * @param str 明文串或文件全路径
     * @param isfile 传明文串时为false，文件路径为true
     * @return 32位md5加密串，失败返回异常错误信息
     */
	protected final String md5(String str,boolean isfile){
		return Utils.md5(str,isfile);
	}
	
	/**
     * md5算法加密文件
     * @param str 文件全路径
     * @return 32位md5加密串，失败返回异常错误信息
     */
	protected final String md5f(String filepath){
		return Utils.md5(filepath,true);
	}
	
	/**
     * sha算法加密
     * @param str 明文串
     * @return sha1加密串，失败返回异常错误信息
     */
	protected final String sha(String str,boolean isfile){
		return Utils.sha(str,1,isfile);
	}
	
	/**
     * sha算法加密
     * @param str 文件全路径
     * @return sha1加密串，失败返回异常错误信息
     */
	protected final String shaf(String filepath){
		return Utils.sha(filepath,1,true);
	}
	
	/**
     * sha算法加密
     * @param str 明文串
     * @param bit bit有1，256，384，512四种选择，表示sha1,sha2(sha-256),sha3(sha-384),sha5(sha-512)
     * @param isFile 可加密文件
     * @return sha加密串，失败返回异常错误信息
     */
	protected final String sha(String str,int bit,boolean isfile){
		return Utils.sha(str,bit,isfile);
	}
	
	/**
     * sha算法加密文件
     * @param str 文件全路径
     * @param bit bit有1，256，384，512四种选择，表示sha1,sha2(sha-256),sha3(sha-384),sha5(sha-512)
     * @return sha加密串，失败返回异常错误信息
     */
	protected final String shaf(String filepath,int bit){
		return Utils.sha(filepath,bit,true);
	}
	
	/**
     * sha1算法加密
     * @param str 明文串
     * @return 160位sha1加密串，失败返回异常错误信息
     */
	protected final String sha(String str){
		return sha(str,1);
	}
	
	/**
     * sha1算法加密
     * @param str 明文字节数组
     * @return sha1加密字节数组
     */
	protected final byte[] sha2byte(byte[] str){
		return Utils.sha2byte(str,1);
	}
	
	/**
     * sha算法加密
     * @param str 明文字节数组
     * @param bit bit有1，256，384，512四种选择
     * @return sha加密字节数组
     */
	protected final byte[] sha2byte(byte[] str,int bit){
		return Utils.sha2byte(str,bit);
	}
	
	/**
     * sha1算法加密
     * @param str 明文的字节数组
     * @return 160位sha1加密串，失败返回异常错误信息
     */
	protected final String sha(byte[] str){
		return sha(str,1);
	}
	
	/**
     * sha1算法加密
     * @param str 明文串
     * @return 160位sha1加密串，失败返回异常错误信息
     */
	protected final String sha1(String str){
		return sha(str,1);
	}
	
	/**
     * sha1算法加密
     * @param str 明文的字节数组
     * @return 160位sha1加密串，失败返回异常错误信息
     */
	protected final String sha1(byte[] str){
		return sha(str,1);
	}
	
	/**
     * sha2算法加密
     * @param str 明文串
     * @return 256位sha2加密串，失败返回异常错误信息
     */
	protected final String sha2(String str){
		return sha(str,256);
	}
	
	/**
     * sha2算法加密
     * @param str 明文的字节数组
     * @return 256位sha2加密串，失败返回异常错误信息
     */
	protected final String sha2(byte[] str){
		return sha(str,256);
	}
	
	/**
     * sha3算法加密
     * @param str 明文串
     * @return 384位sha加密串，失败返回异常错误信息
     */
	protected final String sha3(String str){
		return sha(str,384);
	}
	
	/**
     * sha3算法加密
     * @param str 明文的字节数组
     * @return 384位sha加密串，失败返回异常错误信息
     */
	protected final String sha3(byte[] str){
		return sha(str,384);
	}
	
	/**
     * sha5算法加密
     * @param str 明文串
     * @return 512位sha加密串，失败返回异常错误信息
     */
	protected final String sha5(String str){
		return sha(str,512);
	}
	
	/**
     * sha5算法加密
     * @param str 明文的字节数组
     * @return 512位sha加密串，失败返回异常错误信息
     */
	protected final String sha5(byte[] str){
		return sha(str,512);
	}
	
	/**
     * sha1,sha2,sha3,sha5算法加密
     * @param str 明文串
     * @param bit bit有1，256，384，512四种选择，表示sha1,sha2(sha-256),sha3(sha-384),sha5(sha-512)
     * @return sha加密串，失败返回异常错误信息
     */
	protected final String sha(String str,int bit){
		return Utils.sha(str, bit);
	}
	
	/**
     * sha1,sha2,sha3,sha5算法加密
     * @param str 明文的字节数组
     * @param bit bit有1，256，384，512四种选择，表示sha1,sha2(sha-256),sha3(sha-384),sha5(sha-512)
     * @return sha加密串，失败返回异常错误信息
     */
	protected final String sha(byte[] str,int bit){
		return Utils.sha(str, bit);
	}
	
	/**
     * rsa算法加密
     * @param str 明文串
     * @param pubkey base64编码的公钥
     * @return 密文字节数组，失败返回异常错误信息
     */
	protected final byte[] rsaEncode(String pubkey,String str){
		try{
			return Utils.RsaEncode(base64ToBytes(pubkey), str.getBytes(charset));
		}catch(Exception e){
			return e.toString().getBytes();
		}
	}
	
	/**
     * rsa算法加密
     * @param str 明文字节数组
     * @param pubkey base64编码的公钥
     * @return 密文字节数组，失败返回异常错误信息
     */
	protected final byte[] rsaEncode(String pubkey,byte[] str){
		try{
			return Utils.RsaEncode(base64ToBytes(pubkey), str);
		}catch(Exception e){
			return e.toString().getBytes();
		}
	}
	
	/**
     * rsa算法加密
     * @param str 明文字节数组
     * @param pubkey 字节数组格式公钥
     * @return 密文字节数组
     */
	protected final byte[] rsaEncode(byte[] pubkey,byte[] str){
		return Utils.RsaEncode(pubkey, str);
	}
	
	/**
     * rsa算法解密
     * @param enstr base64编码的加密串
     * @param prikey base64编码字符串的私钥
     * @return 解密串，失败返回异常错误信息
     */
	protected final String rsaDecode(String prikey,String enstr){
		return rsaDecode(base64ToBytes(prikey), base64ToBytes(enstr));
	}
	/**
     * rsa算法解密
     * @param enstr 加密字节数组
     * @param prikey base64编码字符串的私钥
     * @return 解密串，失败返回异常错误信息
     */
	protected final String rsaDecode(String prikey,byte[] enstr){
		return rsaDecode(base64ToBytes(prikey), enstr);
	}
	
	/**
     * rsa算法解密
     * @param enstr 注意:此处不能用base64编码的字符串
     * @param prikey 注意:需要传字节数组，可用自己的base64算法解码后传入
     * @return 解密串，失败返回异常错误信息
     */
	protected final String rsaDecode(byte[] prikey,byte[] enstr){
		String res = "";
		try{
			res = new String(rsaDecodeBytes(prikey, enstr), charset);
			if(res == null){
				res = "";
			}
		}catch(Exception e){
			res = e.toString();
		}
		return res;
	}
	
	/**
     * rsa算法解密
     * @param enstr base64格式的加密串
     * @param prikey base64编码的字符串密钥
     * @return 解密字节数组，失败返回异常错误信息
     */
	protected final byte[] rsaDecodeBytes(String prikey,String enstr){
		return rsaDecodeBytes(base64ToBytes(prikey), base64ToBytes(enstr));
	}
	
	/**
     * rsa算法解密
     * @param enstr 加密字节数组
     * @param prikey base64编码的字符串密钥
     * @return 解密字节数组，失败返回异常错误信息
     */
	protected final byte[] rsaDecodeBytes(String prikey,byte[] enstr){
		return rsaDecodeBytes(base64ToBytes(prikey), enstr);
	}
	
	/**
     * rsa算法解密
     * @param enstr 注意:此处不能用base64编码的字符串
     * @param prikey 注意:需要传字节数组，可用自己的base64算法解码后传入
     * @return 解密字节数组，失败返回异常错误信息
     */
	protected final byte[] rsaDecodeBytes(byte[] prikey,byte[] enstr){
		byte[] res = null;
		try{
			res = Utils.RsaDecode(prikey, enstr);
		}catch(Exception e){
			res = e.toString().getBytes();
		}
		return res;
	}
	
	/**
     * rsa md5算法签名
     * @param src 加密串
     * @param privateKeyEnc base64编码的密钥
     * @return 签名串
     */
	protected final String RsaSignMd5(String src,String privateKeyEnc){
		String res = "";
		try{
			res = base64Encode(Utils.RsaSignMd5(src.getBytes(charset), base64ToBytes(privateKeyEnc)));
		}catch(Exception e){
			res = e.toString();
		}
		return res;
	}
	
	/**
	 * rsa md5算法验签函数
	 * @param src
	 * @param result
	 * @param publicKeyEnc
	 * @return
	 */
	protected final boolean RsaVerifyMd5(String src,String result,String publicKeyEnc){
		boolean res = false;
		try{
			res = Utils.RsaVerifyMd5(src.getBytes(charset), base64ToBytes(result), base64ToBytes(publicKeyEnc));
		}catch(Exception e){}
		return res;
	}
	
	/**
     * rsa sha1算法签名
     * @param src 加密串
     * @param privateKeyEnc base64编码的密钥
     * @return 签名串
     */
	protected final String RsaSignSha1(String src,String privateKeyEnc){
		String res = "";
		try{
			res = base64Encode(Utils.RsaSignSha1(src.getBytes(charset), base64ToBytes(privateKeyEnc)));
		}catch(Exception e){
			res = e.toString();
		}
		return res;
	}
	
	/**
	 * rsa sha1算法验签函数
	 * @param src
	 * @param result
	 * @param publicKeyEnc
	 * @return
	 */
	protected final boolean RsaVerifySha1(String src,String result,String publicKeyEnc){
		boolean res = false;
		try{
			res = Utils.RsaVerifySha1(src.getBytes(charset), base64ToBytes(result), base64ToBytes(publicKeyEnc));
		}catch(Exception e){}
		return res;
	}
	
	/**
     * rsa sha2算法签名
     * @param src 加密串
     * @param privateKeyEnc base64编码的密钥
     * @return 签名串
     */
	protected final String RsaSignSha2(String src,String privateKeyEnc){
		String res = "";
		try{
			res = base64Encode(Utils.RsaSignSha2(src.getBytes(charset), base64ToBytes(privateKeyEnc)));
		}catch(Exception e){
			res = e.toString();
		}
		return res;
	}
	
	/**
	 * rsa sha2算法验签函数
	 * @param src
	 * @param result
	 * @param publicKeyEnc
	 * @return
	 */
	protected final boolean RsaVerifySha2(String src,String result,String publicKeyEnc){
		boolean res = false;
		try{
			res = Utils.RsaVerifySha2(src.getBytes(charset), base64ToBytes(result), base64ToBytes(publicKeyEnc));
		}catch(Exception e){}
		return res;
	}
	
	/**
     * rsa sha3算法签名
     * @param src 加密串
     * @param privateKeyEnc base64编码的密钥
     * @return 签名串
     */
	protected final String RsaSignSha3(String src,String privateKeyEnc){
		String res = "";
		try{
			res = base64Encode(Utils.RsaSignSha3(src.getBytes(charset), base64ToBytes(privateKeyEnc)));
		}catch(Exception e){
			res = e.toString();
		}
		return res;
	}
	
	/**
	 * rsa sha3算法验签函数
	 * @param src
	 * @param result
	 * @param publicKeyEnc
	 * @return
	 */
	protected final boolean RsaVerifySha3(String src,String result,String publicKeyEnc){
		boolean res = false;
		try{
			res = Utils.RsaVerifySha3(src.getBytes(charset), base64ToBytes(result), base64ToBytes(publicKeyEnc));
		}catch(Exception e){}
		return res;
	}
	
	/**
     * rsa sha5算法签名
     * @param src 加密串
     * @param privateKeyEnc base64编码的密钥
     * @return 签名串
     */
	protected final String RsaSignSha5(String src,String privateKeyEnc){
		String res = "";
		try{
			res = base64Encode(Utils.RsaSignSha5(src.getBytes(charset), base64ToBytes(privateKeyEnc)));
		}catch(Exception e){
			res = e.toString();
		}
		return res;
	}
	
	/**
	 * rsa sha5算法验签函数
	 * @param src
	 * @param result
	 * @param publicKeyEnc
	 * @return
	 */
	protected final boolean RsaVerifySha5(String src,String result,String publicKeyEnc){
		boolean res = false;
		try{
			res = Utils.RsaVerifySha5(src.getBytes(charset), base64ToBytes(result), base64ToBytes(publicKeyEnc));
		}catch(Exception e){}
		return res;
	}
	
	/**
     * 生成rsa公钥与私钥，密钥长度为1024
     * @param
     * @return HashMap
     */
	protected final HashMap<String,String> rsaGenerateKey(){
		return Utils.RsaGenerateKey(1024);
	}
	
	/**
     * 生成指定长度的rsa公钥与私钥
     * @param keysize 密钥长度
     * @return HashMap
     */
	protected final HashMap<String,String> rsaGenerateKey(int keysize){
		return Utils.RsaGenerateKey(keysize);
	}
	
	/**
     * 生成dsa公钥与私钥，密钥长度为1024
     * @param
     * @return HashMap
     */
	protected final HashMap<String,String> dsaGenerateKey(){
		return Utils.DsaGenerateKey(1024);
	}
	
	/**
     * 生成指定长度的dsa公钥与私钥
     * @param keysize 密钥长度
     * @return HashMap
     */
	protected final HashMap<String,String> dsaGenerateKey(int keysize){
		return Utils.DsaGenerateKey(keysize);
	}
	
	/**
     * 生成ecdsa公钥与私钥，密钥长度为256
     * @param
     * @return HashMap
     */
	protected final HashMap<String,String> EcdsaGenerateKey(){
		return Utils.EcdsaGenerateKey(256);
	}
	
	/**
     * 生成指定长度的ecdsa公钥与私钥
     * @param keysize 密钥长度
     * @return HashMap
     */
	protected final HashMap<String,String> EcdsaGenerateKey(int keysize){
		return Utils.EcdsaGenerateKey(keysize);
	}
	
	/**
     * dsa sha1算法签名
     * @param src 加密串
     * @param privateKeyEnc base64编码的密钥
     * @return 签名串
     */
	protected final String DsaSignSha1(String src,String privateKeyEnc){
		String res = "";
		try{
			res = base64Encode(Utils.DsaSignSha1(src.getBytes(charset), base64ToBytes(privateKeyEnc)));
		}catch(Exception e){
			res = e.toString();
		}
		return res;
	}
	
	/**
	 * dsa sha1算法验签函数
	 * @param src
	 * @param result
	 * @param publicKeyEnc
	 * @return
	 */
	protected final boolean DsaVerifySha1(String src,String result,String publicKeyEnc){
		boolean res = false;
		try{
			res = Utils.DsaVerifySha1(src.getBytes(charset), base64ToBytes(result), base64ToBytes(publicKeyEnc));
		}catch(Exception e){}
		return res;
	}
	
	/**
     * dsa sha2算法签名
     * @param src 加密串
     * @param privateKeyEnc base64编码的密钥
     * @return 签名串
     */
	protected final String DsaSignSha2(String src,String privateKeyEnc){
		String res = "";
		try{
			res = base64Encode(Utils.DsaSignSha2(src.getBytes(charset), base64ToBytes(privateKeyEnc)));
		}catch(Exception e){
			res = e.toString();
		}
		return res;
	}
	
	/**
	 * dsa sha2算法验签函数
	 * @param src
	 * @param result
	 * @param publicKeyEnc
	 * @return
	 */
	protected final boolean DsaVerifySha2(String src,String result,String publicKeyEnc){
		boolean res = false;
		try{
			res = Utils.DsaVerifySha2(src.getBytes(charset), base64ToBytes(result), base64ToBytes(publicKeyEnc));
		}catch(Exception e){}
		return res;
	}
	
	/**
     * dsa sha3算法签名
     * @param src 加密串
     * @param privateKeyEnc base64编码的密钥
     * @return 签名串
     */
	protected final String DsaSignSha3(String src,String privateKeyEnc){
		String res = "";
		try{
			res = base64Encode(Utils.DsaSignSha3(src.getBytes(charset), base64ToBytes(privateKeyEnc)));
		}catch(Exception e){
			res = e.toString();
		}
		return res;
	}
	
	/**
	 * dsa sha3算法验签函数
	 * @param src
	 * @param result
	 * @param publicKeyEnc
	 * @return
	 */
	protected final boolean DsaVerifySha3(String src,String result,String publicKeyEnc){
		boolean res = false;
		try{
			res = Utils.DsaVerifySha3(src.getBytes(charset), base64ToBytes(result), base64ToBytes(publicKeyEnc));
		}catch(Exception e){}
		return res;
	}
	
	/**
     * dsa sha5算法签名
     * @param src 加密串
     * @param privateKeyEnc base64编码的密钥
     * @return 签名串
     */
	protected final String DsaSignSha5(String src,String privateKeyEnc){
		String res = "";
		try{
			res = base64Encode(Utils.DsaSignSha5(src.getBytes(charset), base64ToBytes(privateKeyEnc)));
		}catch(Exception e){
			res = e.toString();
		}
		return res;
	}
	
	/**
	 * dsa sha5算法验签函数
	 * @param src
	 * @param result
	 * @param publicKeyEnc
	 * @return
	 */
	protected final boolean DsaVerifySha5(String src,String result,String publicKeyEnc){
		boolean res = false;
		try{
			res = Utils.DsaVerifySha5(src.getBytes(charset), base64ToBytes(result), base64ToBytes(publicKeyEnc));
		}catch(Exception e){}
		return res;
	}
	
	/**
     * ecdsa sign算法签名
     * @param src 加密串
     * @param privateKeyEnc base64编码的密钥
     * @return 签名串
     */
	protected final String EcdsaSign(String src,String privateKeyEnc){
		return Utils.EcdsaSign(src, base64ToBytes(privateKeyEnc));
	}
	
	/**
	 * ecdsa sign算法验签函数
	 * @param src
	 * @param result
	 * @param publicKeyEnc
	 * @return
	 */
	protected final boolean EcdsaVerify(String src,String result,String publicKeyEnc){
		return Utils.EcdsaVerify(src, base64ToBytes(result), base64ToBytes(publicKeyEnc));
	}
	
	/**
     * ecdsa sign2算法签名
     * @param src 加密串
     * @param privateKeyEnc base64编码的密钥
     * @return 签名串
     */
	protected final String EcdsaSign2(String src,String privateKeyEnc){
		return Utils.EcdsaSign2(src, base64ToBytes(privateKeyEnc));
	}
	
	/**
	 * ecdsa sign2算法验签函数
	 * @param src
	 * @param result
	 * @param publicKeyEnc
	 * @return
	 */
	protected final boolean EcdsaVerify2(String src,String result,String publicKeyEnc){
		return Utils.EcdsaVerify2(src, base64ToBytes(result), base64ToBytes(publicKeyEnc));
	}
	
	/**
     * ecdsa sign3算法签名
     * @param src 加密串
     * @param privateKeyEnc base64编码的密钥
     * @return 签名串
     */
	protected final String EcdsaSign3(String src,String privateKeyEnc){
		return Utils.EcdsaSign3(src, base64ToBytes(privateKeyEnc));
	}
	
	/**
	 * ecdsa sign3算法验签函数
	 * @param src
	 * @param result
	 * @param publicKeyEnc
	 * @return
	 */
	protected final boolean EcdsaVerify3(String src,String result,String publicKeyEnc){
		return Utils.EcdsaVerify3(src, base64ToBytes(result), base64ToBytes(publicKeyEnc));
	}
	
	/**
     * ecdsa sign5算法签名
     * @param src 加密串
     * @param privateKeyEnc base64编码的密钥
     * @return 签名串
     */
	protected final String EcdsaSign5(String src,String privateKeyEnc){
		return Utils.EcdsaSign5(src, base64ToBytes(privateKeyEnc));
	}
	
	/**
	 * ecdsa sign5算法验签函数
	 * @param src
	 * @param result
	 * @param publicKeyEnc
	 * @return
	 */
	protected final boolean EcdsaVerify5(String src,String result,String publicKeyEnc){
		return Utils.EcdsaVerify5(src, base64ToBytes(result), base64ToBytes(publicKeyEnc));
	}
	
	/**
     * des算法加密
     * @param data 明文字节数组
     * @param key 密钥
     * @return 
     */
	protected final byte[] desEncodeBytes(byte[] data,String key){
		return desEncodeBytes(data, key, "DES");
	}
	
	/**
     * des算法或aes算法加密
     * @param data 明文字节数组
     * @param key 密钥
     * @param algorithm 加密算法
     * @return 
     */
	protected final byte[] desEncodeBytes(byte[] data,String key,String algorithm){
		return Utils.DesEncode(data, key, algorithm);
	}
	
	/**
     * des算法加密
     * @param data 明文
     * @param key 密钥
     * @return 密文字节数组
     */
	protected final byte[] desEncode(String data,String key){
		return desEncode(data, key, "DES");
	}
	
	/**
     * des算法或aes算法加密
     * @param data 明文
     * @param key 密钥
     * @param algorithm 加密算法
     * @return 密文字节数组
     */
	protected final byte[] desEncode(String data,String key,String algorithm){
		byte[] datas = null,res = null;
		try{
			datas = data.getBytes(charset);
			res = Utils.DesEncode(datas, key, algorithm);
		}catch(Exception e){
			res = e.toString().getBytes();
		}
		return res;
	}
	
	/**
     * des算法加密文件
     * @param filepath 明文路径
     * @param desfile 密文路径
     * @param key 密钥
     * @return true or false
     */
	protected final boolean desEncodeFile(String filepath, String desfile, String key){
		return desEncodeFile(filepath, desfile, key, "DES");
	}
	
	/**
     * des算法或aes算法加密文件
     * @param filepath 明文路径
     * @param desfile 密文路径
     * @param key 密钥
     * @param algorithm 加密算法
     * @return true or false
     */
	protected final boolean desEncodeFile(String filepath, String desfile, String key, String algorithm){
		return Utils.DesEncodeFile(filepath,desfile,key,algorithm);
	}
	
	/**
     * des算法解密
     * @param data 密文
     * @param key 密钥
     * @return 返回明文字节数组
     */
	protected final byte[] desDecodeBytes(byte[] data,String key){
		return desDecodeBytes(data, key, "DES");
	}
	
	/**
     * des算法或aes算法解密
     * @param data 密文
     * @param key 密钥
     * @param algorithm 加密算法
     * @return 返回明文字节数组
     */
	protected final byte[] desDecodeBytes(byte[] data,String key,String algorithm){
		return Utils.DesDecode(data, key, algorithm);
	}
	
	/**
     * des算法解密
     * @param data 密文
     * @param key 密钥
     * @return 返回明文字串
     */
	protected final String desDecode(byte[] data,String key){
		return desDecode(data, key, "DES");
	}
	
	/**
     * des算法或aes算法解密
     * @param data 密文
     * @param key 密钥
     * @param algorithm 加密算法
     * @return 返回明文字串
     */
	protected final String desDecode(byte[] data,String key, String algorithm){
		String res = "";
		try{
			res = new String(Utils.DesDecode(data, key, algorithm), charset);
		}catch(Exception e){
			res = e.toString();
		}
		return res;
	}
	
	/**
     * des算法解密文件
     * @param filepath 密文文件路径
     * @param key 密钥
     * @return 返回明文字节数组
     */
	protected final byte[] desDecodeFile(String filepath, String key){
		return desDecodeFile(filepath, key, "DES");
	}
	
	/**
     * des算法或aes算法解密文件
     * @param filepath 密文文件路径
     * @param key 密钥
     * @param algorithm 加密算法
     * @return 返回明文字节数组
     */
	protected final byte[] desDecodeFile(String filepath, String key, String algorithm){
		return Utils.DesDecodeFile(filepath,key,algorithm);
	}
	
	/**
     * des算法解密文件
     * @param filepath 密文文件路径
     * @param key 密钥
     * @return 返回明文
     */
	protected final String desDecodeFileStr(String filepath, String key){
		return desDecodeFileStr(filepath, key, "DES");
	}
	
	/**
     * des算法或aes算法解密文件
     * @param filepath 密文文件路径
     * @param key 密钥
     * @param algorithm 加密算法
     * @return 返回明文
     */
	protected final String desDecodeFileStr(String filepath, String key, String algorithm){
		String res = "";
		try{
			res = new String(desDecodeFile(filepath,key,algorithm), charset);
		}catch(Exception e){
			res = e.toString();
		}
		return res;
	}
	
	/**
     * aes算法加密
     * @param str 明文
     * @param key 密钥
     * @return 返回字节型加密字串
     */
	protected final byte[] aesEncode(String str,String key){
		byte[] data = null;
		byte[] res = null;
		try{
			data = str.getBytes(charset);
			res = Utils.DesEncode(data, key, "AES");
		}catch(Exception e){
			res = e.toString().getBytes();
		}
		return res;
	}
	
	/**
     * aes算法加密
     * @param data 明文字节数组
     * @param key 密钥
     * @return 返回字节型加密字串
     */
	protected final byte[] aesEncodeBytes(byte[] data,String key){
		return Utils.DesEncode(data, key, "AES");
	}
	
	/**
     * aes算法解密
     * @param data 密文
     * @param key 密钥
     * @return 返回明文字串
     */
	protected final String aesDecode(byte[] data,String key){
		String res = "";
		try{
			res = new String(Utils.DesDecode(data, key, "AES"),charset);
		}catch(Exception e){
			res = e.toString();
		}
		return res;
	}
	
	/**
     * aes算法解密
     * @param data 密文
     * @param key 密钥
     * @return 返回字节数组
     */
	protected final byte[] aesDecodeBytes(byte[] data,String key){
		return Utils.DesDecode(data, key, "AES");
	}
	
	/**
     * 获取模md5加密密钥
     * @param 
     * @return 返回加密密钥hex格式字串
     */
	protected final String hmacMd5Key(){
		try{
			return Utils.bytes2HexString(Hmac.getMd5Key());
		}catch(Exception e){
			return e.toString();
		}
	}
	
	/**
     * 获取模sha1加密密钥
     * @param 
     * @return 返回加密密钥hex格式字串
     */
	protected final String hmacSha1Key(){
		try{
			return Utils.bytes2HexString(Hmac.getSha1Key());
		}catch(Exception e){
			return e.toString();
		}
	}
	
	/**
     * 获取模sha2加密密钥
     * @param 
     * @return 返回加密密钥hex格式字串
     */
	protected final String hmacSha2Key(){
		try{
			return Utils.bytes2HexString(Hmac.getSha2Key());
		}catch(Exception e){
			return e.toString();
		}
	}
	
	/**
     * 获取模sha3加密密钥
     * @param 
     * @return 返回加密密钥hex格式字串
     */
	protected final String hmacSha3Key(){
		try{
			return Utils.bytes2HexString(Hmac.getSha3Key());
		}catch(Exception e){
			return e.toString();
		}
	}
	
	/**
     * 获取模sha5加密密钥
     * @param 
     * @return 返回加密密钥hex格式字串
     */
	protected final String hmacSha5Key(){
		try{
			return Utils.bytes2HexString(Hmac.getSha5Key());
		}catch(Exception e){
			return e.toString();
		}
	}
	
	/**
     * 模md5加密
     * @param str 明文
     * @param key 密钥
     * @return 返回加密后hex格式字串
     */
	protected final String hmacMd5(String str,String key){
		String res = "";
		try{
			res = Hmac.encodeMd5(str.getBytes(charset), key.getBytes(charset));
		}catch(Exception e){
			res = e.toString();
		}
		return res;
	}
	
	/**
     * 模sha1加密
     * @param str 明文
     * @param key 密钥
     * @return 返回加密后hex格式字串
     */
	protected final String hmacSha1(String str,String key){
		String res = "";
		try{
			res = Hmac.encodeSha1(str.getBytes(charset), key.getBytes(charset));
		}catch(Exception e){
			res = e.toString();
		}
		return res;
	}
	
	/**
     * 模sha2加密
     * @param str 明文
     * @param key 密钥
     * @return 返回加密后hex格式字串
     */
	protected final String hmacSha2(String str,String key){
		String res = "";
		try{
			res = Hmac.encodeSha2(str.getBytes(charset), key.getBytes(charset));
		}catch(Exception e){
			res = e.toString();
		}
		return res;
	}
	
	/**
     * 模sha3加密
     * @param str 明文
     * @param key 密钥
     * @return 返回加密后hex格式字串
     */
	protected final String hmacSha3(String str,String key){
		String res = "";
		try{
			res = Hmac.encodeSha3(str.getBytes(charset), key.getBytes(charset));
		}catch(Exception e){
			res = e.toString();
		}
		return res;
	}
	
	/**
     * 模sha5加密
     * @param str 明文
     * @param key 密钥
     * @return 返回加密后hex格式字串
     */
	protected final String hmacSha5(String str,String key){
		String res = "";
		try{
			res = Hmac.encodeSha5(str.getBytes(charset), key.getBytes(charset));
		}catch(Exception e){
			res = e.toString();
		}
		return res;
	}
	
	/**
     * 将私钥字串转换成pem字串
     * @param key 字符串密钥
     * @return 返回pem格式字串
     */
	protected final String rsaPrikey2pem(String key){
		return Utils.rsakey2pem(key,1);
	}
	
	/**
     * 将公钥字串转换成pem字串
     * @param key 字符串密钥
     * @return 返回pem格式字串
     */
	protected final String rsaPubkey2pem(String key){
		return Utils.rsakey2pem(key,0);
	}
	
	/**
     * 将公钥和私钥字串转换成pem字串数组
     * @param prikey 字符串私钥
     * @param pubkey 字符串公钥
     * @return 返回pem格式字串，第一索引为公钥，第二索引为私钥
     */
	protected final String[] rsakey2pem(String prikey,String pubkey){
		String[] res = new String[2];
		res[0] = rsaPubkey2pem(pubkey);
		res[1] = rsaPrikey2pem(prikey);
		return res;
	}
	
	/**
     * 将dsa私钥字串转换成pem字串
     * @param key 字符串密钥
     * @return 返回pem格式字串
     */
	protected final String dsaPrikey2pem(String key){
		return Utils.dsakey2pem(key,1);
	}
	
	/**
     * 将dsa公钥字串转换成pem字串
     * @param key 字符串密钥
     * @return 返回pem格式字串
     */
	protected final String dsaPubkey2pem(String key){
		return Utils.dsakey2pem(key,0);
	}
	
	/**
     * 将dsa公钥和私钥字串转换成pem字串数组
     * @param prikey 字符串私钥
     * @param pubkey 字符串公钥
     * @return 返回pem格式字串，第一索引为公钥，第二索引为私钥
     */
	protected final String[] dsakey2pem(String prikey,String pubkey){
		String[] res = new String[2];
		res[0] = dsaPubkey2pem(pubkey);
		res[1] = dsaPrikey2pem(prikey);
		return res;
	}
	
	//json函数
	/**
	 * 将对象转换成json数组
	 * @param
	 * @return
	 */
	protected final static JSONArray jsonArr(Object obj){
		return JSONArray.fromObject(obj);
	}
	
	/**
	 * 将对象转换成json对象
	 * @param
	 * @return
	 */
	protected final static JSONObject json(Object obj){
		return JSONObject.fromObject(obj);
	}
	
	
	
	/**
	 * 将字符串转换成fastjson的JSONObject数据
	 * @param str json格式数据
	 * @return 
	 */
	protected final static com.alibaba.fastjson.JSONObject fastjson(String str){
		return JSON.parseObject(str);
	}
	
	
	protected final static com.alibaba.fastjson.JSONArray fastjsonArr(String str){
		return JSON.parseArray(str);
	}
	
	
	
	/**
	 * 将对应的数组或object转换成字符串json字符串
	 * @param obj
	 * @return 以json形式表示的字符串
	 */
	protected final static String jsonStr(Object obj){
		String res = "";
		
		if (obj != null){
			Class clz = obj.getClass();
			if (clz.isArray() || java.util.Collection.class.isAssignableFrom(clz)){
				 res = jsonArrayStr(obj);
			}else{
				 res = jsonObjStr(obj);
			}
			clz = null;
		}
		return res;
	}
	
	/**
	 * 将对应的object转换成json字符串
	 * @param obj
	 * @return 以json形式表示的字符串
	 */
	protected final static String jsonObjStr(Object obj){
		if (obj != null){
			return JSONObject.fromObject(obj).toString();
		}
		return "{}";
	
	}
	
	/**
	 * 将对应的数组转换成json字符串
	 * @param obj
	 * @return 以json形式表示的字符串
	 */
	protected final static String jsonArrayStr(Object obj){
		if (obj != null){
			return JSONArray.fromObject(obj).toString();
		}
		return "[]";
	}
	
	/**
	 * json字串转hashmap有序集合数组，对应多维数组
	 * @param
	 * @return
	 */
	protected final static HashMap<String,Object> json2map(Object json){
	    Gson gson = new Gson();
	    java.lang.reflect.Type type = new TypeToken<LinkedHashMap<String,Object>>() {}.getType();
	    HashMap<String,Object> map = gson.fromJson(json.toString(), type);

	    return map;
	}
	
	/**
	 * json字串转hashmap有序集合数组，对应多维数组
	 * @param
	 * @return
	 */
	protected final static HashMap<String, Object> json2map(String jsonstr){
	    Gson gson = new Gson();
		java.lang.reflect.Type type = new TypeToken<LinkedHashMap<String,Object>>() {}.getType();
	    HashMap<String, Object> map = gson.fromJson(jsonstr, type);

	    return map;
	}
	
	/**
	 * json字串转hashmap有序集合数组，值为字串
	 * @param
	 * @return
	 */
	protected final static HashMap<String, String> json2mapStr(String jsonstr){
	    Gson gson = new Gson();
		java.lang.reflect.Type type = new TypeToken<LinkedHashMap<String,String>>() {}.getType();
	    HashMap<String, String> map = gson.fromJson(jsonstr, type);

	    return map;
	}
	
	/**
	 * 将xml字串转换成Map
	 * @param 
	 * @return
	 */
	protected final HashMap<String,String> xml2map(String xmlstr){
		return Utils.xmlToMap(xmlstr);
	}

	
	/**
	 * 将Map转换成xml字串
	 * @param 
	 * @return
	 */
	protected final String map2xml(HashMap<String,String> data){
		return Utils.mapToXml(data);
	}
	
	/**
	 * map转换成fastjson对象
	 * @param
	 * @return fastjson对象
	 */
	protected final com.alibaba.fastjson.JSONObject map2fastjson(HashMap<String,Object> data){
		return new com.alibaba.fastjson.JSONObject(data);
	}
	
	/**
	 * array转换成fastjson数组
	 * @param
	 * @return fastjson数组
	 */
	protected final com.alibaba.fastjson.JSONArray fastjsonArr(ArrayList<Object> data){
		return new com.alibaba.fastjson.JSONArray(data);
	}
	
	/**
	 * map转换成json字串
	 * @param
	 * @return 以json形式表示的字符串
	 */
	protected final String map2json(HashMap<String,Object> data){
		return new com.alibaba.fastjson.JSONObject(data).toString();
	}
	
	
	/**
     * base58编码
     * @param str 明文串
     * @return base58编码串
     */
	protected final String base58Encode(String str){
		return Utils.base58Encode(str);
	}
	
	/**
     * base58编码
     * @param str 字节数组
     * @return base58编码串
     */
	protected final String base58Encode(byte[] str){
		return Utils.base58Encode(str);
	}
	
	/**
     * base58解码
     * @param str base58编码串
     * @return 解码字串
     */
	protected final String base58Decode(String str){
		return Utils.base58Decode(str);
	}
	
	/**
     * base58解码
     * @param str base58编码串
     * @return 解码的字节数组
     */
	protected final byte[] base58ToBytes(String str){
		return Utils.base58ToBytes(str);
	}
	
	/**
     * base58编码
     * @param filepath 文件路径
     * @return base58编码串
     */
	protected final String base58EncodeFile(String filepath){
		return Utils.base58Encode(frb(filepath));
	}
	
	/**
     * base58文件解码
     * @param filepath 文件路径
     * @return 解码的字节数组
     */
	protected final byte[] base58FileToBytes(String filepath){
		return Utils.base58ToBytes(fr(filepath));
	}
	
	/**
     * base64编码
     * @param str 明文串
     * @return base64编码串
     */
	protected final String base64Encode(String str){
		return Utils.base64Encode(str);
	}
	
	/**
     * base64编码
     * @param str 字节数组
     * @return base64编码串
     */
	protected final String base64Encode(byte[] str){
		return Utils.base64Encode(str);
	}
	
	/**
     * base64解码
     * @param str base64编码串
     * @return 解码字串
     */
	protected final String base64Decode(String str){
		return Utils.base64Decode(str);
	}
	
	/**
     * base64解码
     * @param str base64编码串
     * @return 解码的字节数组
     */
	protected final byte[] base64ToBytes(String str){
		return Utils.base64ToBytes(str);
	}
	
	/**
     * base64编码
     * @param filepath 文件路径
     * @return base64编码串
     */
	protected final String base64EncodeFile(String filepath){
		return Utils.base64Encode(frb(filepath));
	}
	
	/**
     * base64文件解码
     * @param filepath 文件路径
     * @return 解码的字节数组
     */
	protected final byte[] base64FileToBytes(String filepath){
		return Utils.base64ToBytes(fr(filepath));
	}
	
	/**
	 * url编码
	 * @param 
	 * @return
	 */
	protected final String urlencode(String str){
		return Utils.urlencode(str, charset);
	}
	
	/**
	 * url编码
	 * @param 
	 * @return
	 */
	protected final String urlencode(String str, String charset){
		return Utils.urlencode(str, charset);
	}
	
	/**
	 * url解码
	 * @param 
	 * @return
	 */
	protected final String urldecode(String str){
		return Utils.urldecode(str, charset);
	}
	
	/**
	 * url解码
	 * @param 
	 * @return
	 */
	protected final String urldecode(String str, String charset){
		return Utils.urldecode(str, charset);
	}
	
	/**
	 * url转map
	 * @param 
	 * @return
	 */
	protected final HashMap<String,String> url2map(String params){
		return	Utils.url2map(params);
	}
	
	/**
	 * 将字符串url按字母顺序并以&分割排序
	 * @param 
	 * @return
	 */
	protected final String sorturl(String params){
		return	Utils.sorturl(params);
	}
	
	/**
	 * 将map按字母顺序并以&分割排序
	 * @param 
	 * @return
	 */
	protected final String mapsorturl(HashMap<String,String> params){
		return	Utils.mapsorturl(params);
	}
	
	/**
	 * 将map按字母顺序并以&分割排序
	 * @param 
	 * @return
	 */
	protected final String mapobjsorturl(HashMap<String,Object> params){
		return	Utils.mapobjsorturl(params);
	}
	
	/**
	 * Gzip压缩
	 * @param 
	 * @return
	 */
	protected final byte[] gzip(String str){
		return Gzip.compress(str, charset);
	}
	
	/**
	 * Gzip压缩
	 * @param 
	 * @return
	 */
	protected final byte[] gzip(String str, String charset){
		return Gzip.compress(str, charset);
	}
	
	/**
	 * Gzip解压缩
	 * @param 
	 * @return
	 */
	protected final String ungzip(byte[] gzstr){
		try {
			return new String(Gzip.uncompress(gzstr), charset);
		} catch (Exception ue) {
			return ue.toString();
		}
	}
	
	/**
	 * Gzip解压缩
	 * @param 
	 * @return
	 */
	protected final String ungzip(byte[] gzstr, String charset){
		try {
			return new String(Gzip.uncompress(gzstr), charset);
		} catch (Exception ue) {
			return ue.toString();
		}
	}
	
	
	/**
	 * Zip压缩
	 * @param
	 * @return
	 */
	protected final boolean zip(String srcFile, String zipFile){
		try {
			return new Zip().compress(srcFile, zipFile);
		} catch (Exception e) {}
		return false;
	}
	
	/**
	 * Zip解压缩
	 * @param
	 * @return
	 */
	protected final boolean unzip(String zipFile, String desFile){
		try {
			return new Zip().uncompress(zipFile, desFile);
		} catch (Exception e) {}
		return false;
	}
	
	/**
	 * 将字符串编码成条形码保存成文件
	 * @param 
	 * @return
	 */
	protected final String barcode(String contents,String format,int width,int height,String savepath,String filename){
		return Barcode.encode(contents, format, width, height, savepath, filename);
	}
	
	/**
	 * 将字符串编码成条形码并输出
	 * @param 
	 * @return
	 */
	protected final BufferedImage barcode(String contents,String format,int width,int height){
		BufferedImage image = null;
		try{
			image = Barcode.encode(contents, format, width, height);
		}catch(Exception e){
			log(e.toString());
		}
		return image;
	}
	
	/**
	 * 将条形码解码成文本
	 * @param 
	 * @return
	 */
	protected final String barDecode(String filename){
		return Barcode.decode(filename);
	}
	
	
	/**
	 * 将字符串编码成二维码保存成文件
	 * @param 
	 * @return
	 */
	protected final String qrcode(String str,int size,String savepath,String filename){
		return Qrcode.encode(str,size,savepath,filename);
	}
	
	/**
	 * 将字符串编码成彩色二维码保存成文件
	 * @param 
	 * @return
	 */
	protected final String qrcode(String str,int size,int onColor,int offColor,String savepath,String filename){
		return Qrcode.encode(str,size,onColor,offColor,savepath,filename);
	}
	
	/**
	 * 将字符串编码成带logo的二维码保存成文件
	 * @param 
	 * @return
	 */
	protected final String qrcodelogo(String str,int size,String savepath,String filename,String logopath){
		return Qrcode.encode(str,size,savepath,filename,logopath,null);
	}
	
	/**
	 * 将字符串编码成带logo和文字的二维码保存成文件
	 * @param 
	 * @return
	 */
	protected final String qrcodelogo(String str,int size,String savepath,String filename,String logopath,String text){
		return Qrcode.encode(str,size,savepath,filename,logopath,text);
	}
	
	/**
	 * 将字符串编码成带logo和文字的二维码保存成文件
	 * @param 
	 * @return
	 */
	protected final String qrcodelogo(String str,int size,String savepath,String filename,String logopath,
			String text,boolean round,boolean transparent){
		return Qrcode.encode(str,size,savepath,filename,logopath,text,round,transparent);
	}
	
	
	/**
	 * 将字符串编码成带文字说明的二维码保存成文件
	 * @param 
	 * @return
	 */
	protected final String qrcodetext(String str,int size,String savepath,String filename,String text){
		return Qrcode.encode(str,size,savepath,filename,null,text);
	}
	
	/**
	 * 将字符串编码成带logo文件和文字说明的二维码保存成文件
	 * @param 
	 * @return
	 */
	protected final String qrcode(String str,int size,String savepath,String filename,String logopath,String text){
		return Qrcode.encode(str,size,savepath,filename,logopath,text);
	}
	
	/**
	 * 将字符串编码成带logo和文字的二维码保存成文件
	 * @param 
	 * @return
	 */
	protected final String qrcode(String str,int size,String savepath,String filename,String logopath,
			String text,boolean round,boolean transparent){
		return Qrcode.encode(str,size,savepath,filename,logopath,text,round,transparent);
	}
	
	/**
	 * 将字符串编码成带logo文件和文字说明的彩色二维码保存成文件
	 * @param 
	 * @return
	 */
	protected final String qrcode(String str,int size,int onColor,int offColor,
			String savepath,String filename,String logopath,String text){
		return Qrcode.encode(str,size,onColor,offColor,savepath,filename,logopath,text);
	}
	
	/**
	 * 将字符串编码成带logo文件和文字说明的彩色二维码保存成文件
	 * @param 
	 * @return
	 */
	protected final String qrcode(String str,int size,int onColor,int offColor,
			String savepath,String filename,String logopath,String text,boolean round,boolean transparent){
		return Qrcode.encode(str,size,onColor,offColor,savepath,filename,logopath,text,round,transparent);
	}
	
	/**
	 * 将字符串编码成二维码并输出
	 * @param 
	 * @return
	 */
	protected final BufferedImage qrcode(String str,int size){
		return qrcode(str,size, 0xff111111, 0xffffffff);
	}
	
	/**
	 * 将字符串编码成彩色二维码并输出
	 * @param 
	 * @return
	 */
	protected final BufferedImage qrcode(String str,int size,int onColor,int offColor){
		BufferedImage image = null;
		try{
			image = Qrcode.encode(str,size,onColor,offColor);
		}catch(Exception e){
			log(e.toString());
		}
		return image;
	}
	
	/**
	 * 将字符串编码成二维码，并且带上文字说明的标题输出
	 * @param 
	 * @return
	 */
	protected final BufferedImage qrcodetext(String str,int size,String text){
		return qrcodelogo(str,size,0xff111111,0xffffffff,null,text);
	}
	
	/**
	 * 将字符串编码成二维码，并且带上文字说明的标题输出
	 * @param 
	 * @return
	 */
	protected final BufferedImage qrcodetext(String str,int size,int onColor,int offColor,String text){
		return qrcodelogo(str,size,onColor,offColor,null,text);
	}
	
	/**
	 * 将字符串编码成二维码，并且带logo输出
	 * @param 
	 * @return
	 */
	protected final BufferedImage qrcodelogo(String str,int size,String logopath){
		return qrcodelogo(str,size,0xff111111,0xffffffff,logopath,null);
	}
		
	/**
	 * 将字符串编码成二维码，并且带logo和文字说明标题输出
	 * @param 
	 * @return
	 */
	protected final BufferedImage qrcodelogo(String str,int size,String logopath,String text){
		return qrcodelogo(str,size,0xff111111,0xffffffff,logopath,text);
	}
	
	/**
	 * 将字符串编码成二维码，并且带logo输出
	 * @param 
	 * @return
	 */
	protected final BufferedImage qrcodelogo(String str,int size,int onColor,int offColor,String logopath){
		return qrcodelogo(str,size,onColor,offColor,logopath,null);
	}
	
	/**
	 * 将字符串编码成二维码，并且带logo和文字说明标题输出
	 * @param 
	 * @return
	 */
	protected final BufferedImage qrcodelogo(String str,int size,int onColor,int offColor,String logopath,String text){
		return qrcodelogo(str,size,onColor,offColor,logopath,text,false,false);
	}
	
	/**
	 * 将字符串编码成二维码，并且带logo和文字说明标题输出
	 * @param 
	 * @return
	 */
	protected final BufferedImage qrcodelogo(String str,int size,int onColor,int offColor,String logopath,String text,boolean round,boolean transparent){
		BufferedImage image = null;
		try{
			image = Qrcode.encodebylt(str,size,onColor,offColor,logopath,text,round,transparent);
		}catch(Exception e){
			log(e.toString());
		}
		return image;
	}

	/**
	 * 将字符串编码成二维码并输出字节数组
	 * @param 
	 * @return
	 */
	protected final byte[] qrcode2bytes(String str,int size){
		return qrcode2bytes(str,size, 0xff111111, 0xffffffff);
	}
	
	
	/**
	 * 将字符串编码成带logo的二维码并输出字节数组
	 * @param 
	 * @return
	 */
	protected final byte[] qrcodelogo2bytes(String str,int size,String logopath){
		return qrcodelogo2bytes(str,size,0xff111111,0xffffffff, logopath,null);
	}
	
	/**
	 * 将字符串编码成带logo和文字的二维码并输出字节数组
	 * @param 
	 * @return
	 */
	protected final byte[] qrcodelogo2bytes(String str,int size,String logopath,String text){
		return qrcodelogo2bytes(str,size,0xff111111,0xffffffff, logopath,text);
	}
	
	/**
	 * 将字符串编码成带标题文字的二维码并输出字节数组
	 * @param 
	 * @return
	 */
	protected final byte[] qrcodetext2bytes(String str,int size,String text){
		return qrcodelogo2bytes(str,size,0xff111111,0xffffffff,null,text);
	}
	
	/**
	 * 将字符串编码成彩色二维码并输出字节数组
	 * @param 
	 * @return
	 */
	protected final byte[] qrcode2bytes(String str,int size,int onColor,int offColor){
		return Qrcode.encode2bytes(str,size, onColor, offColor);
	}
	
	/**
	 * 将字符串编码成带logo和文字的彩色二维码并输出字节数组
	 * @param 
	 * @return
	 */
	protected final byte[] qrcodelogo2bytes(String str,int size,int onColor,int offColor,String logopath,String text){
		return Qrcode.encode2bytes(str,size,onColor,offColor,logopath,text);
	}
	
	/**
	 * 将字符串编码成带logo的彩色二维码并输出字节数组
	 * @param 
	 * @return
	 */
	protected final byte[] qrcodelogo2bytes(String str,int size,int onColor,int offColor,String logopath){
		return Qrcode.encode2bytes(str,size,onColor,offColor,logopath,null);
	}
	
	/**
	 * 将字符串编码成带标题文字的彩色二维码并输出字节数组
	 * @param 
	 * @return
	 */
	protected final byte[] qrcodetext2bytes(String str,int size,int onColor,int offColor,String text){
		return Qrcode.encode2bytes(str,size,onColor,offColor,null,text);
	}
	
	/**
	 * 将字符串编码成二维码并输出web网页可接收的字符串,可直接用于网页img的src字串
	 * @param 
	 * @return src="qrcode2base64"
	 */
	protected final String qrcode2base64(String str,int size){
		return qrcode2base64(str,size, 0xff111111, 0xffffffff);
	}
	
	/**
	 * 将字符串编码成彩色二维码并输出web网页可接收的字符串,可直接用于网页img的src字串
	 * @param 
	 * @return src="qrcode2base64"
	 */
	protected final String qrcode2base64(String str,int size,int onColor,int offColor){
		return strc("data:image/jpg;base64,", base64Encode(Qrcode.encode2bytes(str,size,onColor,offColor)));
	}
	
	/**
	 * 将字符串编码成带logo的二维码,并且输出base64字符串
	 * @param 
	 * @return 不带文字
	 */
	protected final String qrcodelogo2base64(String str,int size,String logopath){
		return strc("data:image/jpg;base64,", base64Encode(Qrcode.encode2bytes(str,size,0xff111111,0xffffffff,logopath,null)));
	}
	
	/**
	 * 将字符串编码成带文字的二维码,并且输出base64字符串
	 * @param 
	 * @return 包含文字
	 */
	protected final String qrcodetext2base64(String str,int size,String text){
		return strc("data:image/jpg;base64,", base64Encode(Qrcode.encode2bytes(str,size,0xff111111,0xffffffff,null,text)));
	}
	
	/**
	 * 将字符串编码成带标题文字和logo的二维码,并且输出base64字符串
	 * @param 
	 * @return
	 */
	protected final String qrcodetext2base64(String str,int size,String logopath,String text){
		return strc("data:image/jpg;base64,", base64Encode(Qrcode.encode2bytes(str,size,0xff111111,0xffffffff,logopath,text)));
	}
	
	/**
	 * 将字符串编码成带logo的彩色二维码并输出web网页可接收的字符串,可直接用于网页img的src字串
	 * @param 
	 * @return 不带文字
	 */
	protected final String qrcodelogo2base64(String str,int size,int onColor,int offColor,String logopath){
		return strc("data:image/jpg;base64,", base64Encode(Qrcode.encode2bytes(str,size,onColor,offColor,logopath,null)));
	}
	
	/**
	 * 将字符串编码成带logo的彩色二维码并输出web网页可接收的字符串,可直接用于网页img的src字串
	 * @param 
	 * @return 包含文字
	 */
	protected final String qrcodelogo2base64(String str,int size,int onColor,int offColor,String logopath,String text){
		return strc("data:image/jpg;base64,", base64Encode(Qrcode.encode2bytes(str,size,onColor,offColor,logopath,text)));
	}
	
	/**
	 * 将字符串编码成带文字的彩色二维码并输出web网页可接收的字符串,可直接用于网页img的src字串
	 * @param 
	 * @return 包含文字标题
	 */
	protected final String qrcodetext2base64(String str,int size,int onColor,int offColor,String text){
		return strc("data:image/jpg;base64,", base64Encode(Qrcode.encode2bytes(str,size,onColor,offColor,null,text)));
	}
	
	/**
	 * 将二维码解码成字符串
	 * @param 
	 * @return
	 */
	protected final String qrDecode(String filename){
		return Qrcode.decode(filename);
	}
	
	//网络访问函数
	/**
	 * 以get方式请求指定url,超时时间默认为30s
	 * @param url 请求的url
	 * @return 返回的结果
	 */
	protected final static String get(String url){
		return get(url,30);
	}
	
	/**
	 * 以get方式请求指定url
	 * @param url 请求的url
	 * @param timeOut 超时时间
	 * @return 返回的结果
	 */
	protected final static String get(String url,int timeOut){
		NetworkTool nwt = new NetworkTool(charset,ignoreVerifySSL);
		nwt.setTime(timeOut);
		try{
			return nwt.get(url);
		}catch(Exception e){
			return e.toString();
		}
	}
	
	/**
	 * 以get方式请求指定url
	 * @param url 请求的url
	 * @return 字节型返回的结果
	 */
	protected final static byte[] get(String url,boolean isbinary){
		return get(url,isbinary,30);
	}
	
	/**
	 * 以get方式请求指定url
	 * @param url 请求的url
	 * @param timeOut 超时时间
	 * @return 字节型返回的结果
	 */
	protected final static byte[] get(String url,boolean isbinary,int timeOut){
		NetworkTool nwt = new NetworkTool(charset,ignoreVerifySSL);
		nwt.setTime(timeOut);
		try{
			return nwt.get(url,isbinary);
		}catch(Exception e){
			return e.toString().getBytes();
		}
	}
	
	/**
	 * 以post向指定url发送数据
	 * @param url 发送url
	 * @return 返回的结果
	 */
	protected final static String post(String url){
		return post(url, 30);
	}
	
	/**
	 * 以post向指定url发送数据
	 * @param url 发送url
	 * @param isbinary true以字节数据返回，false以字串返回
	 * @return 返回的结果
	 */
	protected final static byte[] post(String url,boolean isbinary){
		return post(url, isbinary, 30);
	}
	
	/**
	 * 以post向指定url发送数据
	 * @param url 发送url
	 * @param timeOut 超时时间
	 * @return 返回的结果
	 */
	protected final static String post(String url,int timeOut){
		NetworkTool nwt = new NetworkTool(charset,ignoreVerifySSL);
		nwt.setTime(timeOut);
		try{
			return nwt.post(url,null);
		}catch(Exception ne){
			return ne.toString();
		}
	}
	
	/**
	 * 以post向指定url发送数据
	 * @param url 发送url
	 * @param isbinary true以字节数据返回，false以字串返回
	 * @param timeOut 超时时间
	 * @return 返回的结果
	 */
	protected final static byte[] post(String url,boolean isbinary,int timeOut){
		NetworkTool nwt = new NetworkTool(charset,ignoreVerifySSL);
		nwt.setTime(timeOut);
		try{
			return nwt.post(url,null,isbinary);
		}catch(Exception ne){
			return ne.toString().getBytes();
		}
	}	
	
	/**
	 * 以post向指定url发送字串数据
	 * @param url 发送url
	 * @param param 发送的数据,以&分开的名字与值
	 * @return 返回的结果
	 */
	
	protected final static String post(String url,String param){
		HashMap<String,Object> params = new HashMap<String,Object>();
		
		String[] temp = param.split("&");
		int pos = -1;
		for(String t : temp){
			pos = t.indexOf("=");
			if(pos > 0){
				params.put(t.substring(0,pos), t.substring(pos + 1));
			}
		}
		
		temp = null;
		return post(url,params,30);
	}
	
	/**
	 * 以post向指定url发送字串数据
	 * @param url 发送url
	 * @param isbinary true以字节数据返回，false以字串返回
	 * @param param 发送的数据,以&分开的名字与值
	 * @return 返回的结果
	 */
	protected final static byte[] post(String url,String param,boolean isbinary){
		HashMap<String,Object> params = new HashMap<String,Object>();
		
		String[] temp = param.split("&");
		int pos = -1;
		for(String t : temp){
			pos = t.indexOf("=");
			if(pos > 0){
				params.put(t.substring(0,pos), t.substring(pos + 1));
			}
		}
		
		temp = null;
		return post(url,params,isbinary,30);
	}
	
	/**
	 * 以post向指定url发送指定类型的数据
	 * @param url 发送url
	 * @param param 发送的数据
	 * @param contentType 发送数据类型，0为字串，1为json，2为xml
	 * @param timeOut 超时时间
	 * @return 返回的结果
	 */
	protected final static String post(String url,String param,int contentType,int timeOut){
		String res = "";
		
		NetworkTool nwt = new NetworkTool(charset,ignoreVerifySSL);
		nwt.setTime(timeOut);
		try{
			switch(contentType){
			case 0:
				res = nwt.postStr(url,param);
				break;
			case 1:
				res = nwt.postJson(url,param);
				break;
			case 2:
				res = nwt.postXml(url,param);
				break;
			default:
				res = nwt.postStr(url,param);
				break;
			}
		}catch(Exception ne){
			res = ne.toString();
		}
		return res;
	}
	
	/**
	 * 以post向指定url发送指定类型的数据
	 * @param url 发送url
	 * @param param 发送的数据
	 * @param contentType 发送数据类型，0为字串，1为json，2为xml
	 * @param isbinary true以字节数据返回，false以字串返回
	 * @param timeOut 超时时间
	 * @return 返回的结果
	 */
	protected final static byte[] post(String url,String param,int contentType,boolean isbinary,int timeOut){
		byte[] res = null;
		
		NetworkTool nwt = new NetworkTool(charset,ignoreVerifySSL);
		nwt.setTime(timeOut);
		try{
			switch(contentType){
			case 0:
				res = nwt.postStr(url,param,isbinary);
				break;
			case 1:
				res = nwt.postJson(url,param,isbinary);
				break;
			case 2:
				res = nwt.postXml(url,param,isbinary);
				break;
			default:
				res = nwt.postStr(url,param,isbinary);
				break;
			}
		}catch(Exception ne){
			res = ne.toString().getBytes();
		}
		return res;
	}
	
	/**
	 * 以post向指定url发送指定类型的数据
	 * @param url 发送url
	 * @param param 发送的数据
	 * @param contentType 发送数据类型，0为字串，1为json，2为xml
	 * @return 返回的结果
	 */
	protected final static String post(String url,String param,int contentType){
		return post(url,param,contentType,30);
	}
	
	/**
	 * 以post向指定url发送指定类型的数据
	 * @param url 发送url
	 * @param param 发送的数据
	 * @param contentType 发送数据类型，0为字串，1为json，2为xml
	 * @param isbinary true以字节数据返回，false以字串返回
	 * @return 返回的结果
	 */
	protected final static byte[] post(String url,String param,int contentType,boolean isbinary){
		return post(url,param,contentType,isbinary,30);
	}
	
	/**
	 * 以post向指定url发送数据
	 * @param url 发送url
	 * @param param 发送的二进制型数据
	 * @param timeOut 超时时间
	 * @return 返回的结果
	 */
	protected final static String post(String url,byte[] param,int timeOut){
		String res = "";
		
		NetworkTool nwt = new NetworkTool(charset,ignoreVerifySSL);
		nwt.setTime(timeOut);
		try{
			res = nwt.postBytes(url,param);
		}catch(Exception ne){
			res = ne.toString();
		}
		return res;
	}
	
	/**
	 * 以post向指定url发送数据
	 * @param url 发送url
	 * @param param 发送的二进制型数据
	 * @param timeOut 超时时间
	 * @param isbinary true以字节数据返回，false以字串返回
	 * @return 返回的结果
	 */
	protected final static byte[] post(String url,byte[] param,boolean isbinary,int timeOut){
		byte[] res = null;
		
		NetworkTool nwt = new NetworkTool(charset,ignoreVerifySSL);
		nwt.setTime(timeOut);
		try{
			res = nwt.postBytes(url,param,isbinary);
		}catch(Exception ne){
			res = ne.toString().getBytes();
		}
		return res;
	}
	
	/**
	 * 以post向指定url发送数据
	 * @param url 发送url
	 * @param param 发送的二进制型数据
	 * @return 返回的结果
	 */
	protected final static String post(String url,byte[] param){
		return post(url, param, 30);
	}
	
	/**
	 * 以post向指定url发送数据
	 * @param url 发送url
	 * @param param 发送的二进制型数据
	 * @return 返回的结果
	 */
	protected final static byte[] post(String url,byte[] param,boolean isbinary){
		return post(url, param,isbinary,30);
	}
	
	/**
	 * 以post向指定url发送数据
	 * @param url 发送url
	 * @param params 发送的数据
	 * @return 返回的结果
	 */
	protected final static String post(String url,HashMap<String,Object> params){
		return post(url, params, 30);
	}
	
	/**
	 * 以post向指定url发送数据
	 * @param url 发送url
	 * @param params 发送的数据
	 * @return 返回的结果
	 */
	protected final static byte[] post(String url,HashMap<String,Object> params,boolean isbinary){
		return post(url, params, isbinary, 30);
	}
	
	/**
	 * 以post向指定url发送数据
	 * @param url 发送url
	 * @param params 发送的数据
	 * @param timeOut 超时时间
	 * @return 返回的结果
	 */
	protected final static String post(String url,HashMap<String,Object> params,int timeOut){
		NetworkTool nwt = new NetworkTool(charset,ignoreVerifySSL);
		nwt.setTime(timeOut);
		try{
			return nwt.post(url, params);
		}catch(Exception ne){
			return ne.toString();
		}
	}
	
	/**
	 * 以post向指定url发送数据
	 * @param url 发送url
	 * @param isbinary true以字节数据返回，false以字串返回
	 * @param params 发送的数据
	 * @param timeOut 超时时间
	 * @return 返回的结果
	 */
	protected final static byte[] post(String url,HashMap<String,Object> params,boolean isbinary,int timeOut){
		NetworkTool nwt = new NetworkTool(charset,ignoreVerifySSL);
		nwt.setTime(timeOut);
		try{
			return nwt.post(url, params, isbinary);
		}catch(Exception ne){
			return ne.toString().getBytes();
		}
	}
	
	/**
	 * 以post向指定url发送文件,带参数,超时时间默认为60s
	 * @param url 发送url
	 * @param param 发送的伴随文件数据的参数
	 * @param files 发送的文件，第一个字段为文件的类型名称，即input的name字段，第二个字段为文件的绝对路径
	 * @return 返回的结果
	 */
	protected final static String post(String url,String param,HashMap<String,String> files){
		HashMap<String,Object> params = new HashMap<String,Object>();
		
		String[] temp = param.split("&");
		int pos = -1;
		for(String t : temp){
			pos = t.indexOf("=");
			if(pos > 0){
				params.put(t.substring(0,pos), t.substring(pos + 1));
			}
		}
		
		temp = null;
		return post(url,params,files,60);
	}
	
	/**
	 * 以post向指定url发送文件,带参数
	 * @param url 发送url
	 * @param param 发送的伴随文件数据的参数
	 * @param isbinary true以字节数据返回，false以字串返回
	 * @param files 发送的文件，第一个字段为文件的类型名称，即input的name字段，第二个字段为文件的绝对路径
	 * @return 返回的结果
	 */
	protected final static byte[] post(String url,String param,HashMap<String,String> files,boolean isbinary){
		HashMap<String,Object> params = new HashMap<String,Object>();
		
		String[] temp = param.split("&");
		int pos = -1;
		for(String t : temp){
			pos = t.indexOf("=");
			if(pos > 0){
				params.put(t.substring(0,pos), t.substring(pos + 1));
			}
		}
		
		temp = null;
		return post(url,params,files,isbinary,60);
	}
	
	/**
	 * 以post向指定url发送文件,带参数,超时时间默认为60s
	 * @param url 发送url
	 * @param params 发送的伴随文件数据的参数
	 * @param files 发送的文件，第一个字段为文件的类型名称，即input的name字段，第二个字段为文件的绝对路径
	 * @return 返回的结果
	 */
	protected final static String post(String url,HashMap<String,Object> params,HashMap<String,String> files){
		return post(url,params,files,60);
	}
	
	/**
	 * 以post向指定url发送文件,带参数,超时时间默认为60s
	 * @param url 发送url
	 * @param params 发送的伴随文件数据的参数
	 * @param isbinary true以字节数据返回，false以字串返回
	 * @param files 发送的文件，第一个字段为文件的类型名称，即input的name字段，第二个字段为文件的绝对路径
	 * @return 返回的结果
	 */
	protected final static byte[] post(String url,HashMap<String,Object> params,HashMap<String,String> files,boolean isbinary){
		return post(url,params,files,isbinary,60);
	}
	
	/**
	 * 以post向指定url发送文件,带参数
	 * @param url 发送url
	 * @param params 发送的伴随文件数据的参数
	 * @param files 发送的文件，第一个字段为文件的类型名称，即input的name字段，第二个字段为文件的绝对路径
	 * @param timeOut 超时时间
	 * @return 返回的结果
	 */
	protected final static String post(String url,HashMap<String,Object> params,HashMap<String,String> files,int timeOut){
		NetworkTool nwt = new NetworkTool(charset,ignoreVerifySSL);
		nwt.setTime(timeOut);
		try{
			return nwt.postFile(url,params,files);
		}catch(Exception ne){
			return ne.toString();
		}
	}
	
	/**
	 * 以post向指定url发送文件,带参数
	 * @param url 发送url
	 * @param params 发送的伴随文件数据的参数
	 * @param files 发送的文件，第一个字段为文件的类型名称，即input的name字段，第二个字段为文件的绝对路径
	 * @param isbinary true以字节数据返回，false以字串返回
	 * @param timeOut 超时时间
	 * @return 返回的结果
	 */
	protected final static byte[] post(String url,HashMap<String,Object> params,HashMap<String,String> files,boolean isbinary,int timeOut){
		NetworkTool nwt = new NetworkTool(charset,ignoreVerifySSL);
		nwt.setTime(timeOut);
		try{
			return nwt.postFile(url,params,files,isbinary);
		}catch(Exception ne){
			return ne.toString().getBytes();
		}
	}
	
	/**
	 * 下载url至本地
	 * @param url 下载的url
	 * @param filepath 下载保存的文件
	 * @return 文件写入是否成功
	 */
	protected final boolean download(String url,String filepath){
		FileUrlDownload fud = new FileUrlDownload();
		return fud.download(url, filepath);
	}
	
	/**
	 * 下载url
	 * @param url 下载的url
	 * @return 字节型读取的结果
	 */
	protected final byte[] download(String url){
		FileUrlDownload fud = new FileUrlDownload();
		return fud.download(url);
	}
	
	
	
	//文件读写函数
	/**
	 * 读取文件内容,使用默认字符编码
	 * @param filepath 文件路径
	 * @return 字符串型读取的结果
	 */
	protected final String fr(String filepath){
		return fr(filepath, charset);
	}
	
	/**
	 * 读取文件内容,可以自动判断文件编码
	 * @param filepath 文件路径
	 * @param autocode 是否自动识别文件编码格式
	 * @return 字符串型读取的结果
	 */
	protected final String fr(String filepath,boolean autocode){
		if(autocode){
			return fr(filepath,fcode(filepath));
		}
		return fr(filepath,charset);
	}
	
	/**
	 * 读取文件内容
	 * @param filepath 文件路径
	 * @param charset 文件字符编码，为空时使用默认字符编码
	 * @return 字符串型读取的结果
	 */
	protected final String fr(String filepath,String charset){
		if(charset == null || charset.equals("")){
			charset = this.charset;
		}
		try {
			return new String(fb(filepath),charset);
		} catch (Exception e) {
			return e.toString();
		}
	}
	
	/**
	 * 读取文件内容
	 * @param filepath 文件路径
	 * @return 字节型读取的结果
	 */
	protected final byte[] frb(String filepath){
		try {
			return FileIO.read(filepath);
		} catch (Exception e) {
			return e.toString().getBytes();
		}
	}
	
	/**
	 * 读取文件内容
	 * @param file 文件对象
	 * @return 字节型读取的结果
	 */
	protected final byte[] frb(File file){
		try {
			return FileIO.read(file);
		} catch (Exception e) {
			return e.toString().getBytes();
		}
	}
	
	/**
	 * 读取文件内容
	 * @param filepath 文件路径
	 * @return 字节型读取的结果
	 */
	protected final byte[] fb(String filepath){
		return frb(filepath);
	}
	
	/**
	 * 读取文件内容
	 * @param file 文件对象
	 * @return 字节型读取的结果
	 */
	protected final byte[] fb(File file){
		return frb(file);
	}
	
	/**
	 * 逐行读取文件,使用默认字符编码
	 * @param filepath 文件路径
	 * @return 字符串数组
	 */
	protected final ArrayList<String> frl(String filepath){
		return FileIO.readline(filepath, charset);
	}
	
	/**
	 * 逐行读取文件
	 * @param filepath 文件路径
	 * @param autocode 是否自动识别文件编码格式
	 * @return 字符串数组
	 */
	protected final ArrayList<String> frl(String filepath,boolean autocode){
		if(autocode){
			return FileIO.readline(filepath,fcode(filepath));
		}
		return FileIO.readline(filepath, charset);
	}
	
	/**
	 * 逐行读取文件
	 * @param filepath 文件路径
	 * @param charset 文件字符编码
	 * @return 字符串数组
	 */
	protected final ArrayList<String> frl(String filepath,String charset){
		return FileIO.readline(filepath,charset);
	}
	
	/**
	 * 复制文件
	 * @param srcpath 源文件路径
	 * @param despath 目标文件路径
	 * @return
	 */
	protected final boolean cf(String srcpath,String despath){
		return fc(srcpath, despath);
	}
	
	/**
	 * 复制文件
	 * @param srcpath 源文件路径
	 * @param despath 目标文件路径
	 * @return
	 */
	protected final boolean fc(String srcpath,String despath){
		boolean res = false;
		String r = FileIO.copy(srcpath, despath);
		if("".equals(r)){
			res = true;
		}else{
			log(r);//写日志
		}
		return res;
	}
	
	/**
	 * 复制文件
	 * @param file 文件对象
	 * @param despath 目标文件路径
	 * @return
	 */
	protected final boolean fc(File file,String despath){
		boolean res = false;
		String r = FileIO.copy(file, despath);
		if("".equals(r)){
			res = true;
		}else{
			log(r);//写日志
		}
		return res;
	}
	
	/**
	 * 移动文件
	 * @param srcpath 源文件路径
	 * @param despath 目标文件路径
	 * @return
	 */
	protected final boolean fm(String srcpath,String despath){
		boolean res = false;
		if(fc(srcpath,despath)){
			res = fd(srcpath);
		}
		return res;
	}
	
	/**
	 * 移动文件
	 * @param file 源文件
	 * @param despath 目标文件路径
	 * @return
	 */
	protected final boolean fm(File file,String despath){
		boolean res = false;
		if(fc(file,despath)){
			res = fd(file);
		}
		return res;
	}
	
	/**
	 * 写入数据到文件,文件会重新创建
	 * @param filepath 文件路径
	 * @param content 文件内容
	 * @return
	 */
	protected final boolean fw(String filepath,String content){
		boolean res = false;
		try {
			res = fw(filepath,content.getBytes(charset),false);
		} catch (Exception e) {}
		return res;
	}
	
	/**
	 * 写入数据到文件
	 * @param filepath 文件路径
	 * @param content 文件内容
	 * @return
	 */
	protected final boolean fw(String filepath,byte[] content){
		return fw(filepath,content,false);
	}
	
	/**
	 * 写入数据到文件
	 * @param filepath 文件路径
	 * @param content 文件内容
	 * @return
	 */
	protected final boolean fw(String filepath,byte[] content,boolean isAppend){
		boolean res = false;
		String r = "";
		if(isAppend){
			r = FileIO.append(filepath, content);
		}else{
			r = FileIO.write(filepath, content);
		}
		if("".equals(r)){
			res = true;
		}else{
			log(r);//写日志
		}
		return res;
	}
	
	/**
	 * 将数据追加至文件
	 * @param filepath 文件路径
	 * @param content 文件内容
	 * @return
	 */
	protected final boolean fwa(String filepath,byte[] content){
		return fw(filepath,content,true);
	}
	
	/**
	 * 将数据追加至文件
	 * @param filepath 文件路径
	 * @param content 文件内容
	 * @return
	 */
	protected final boolean fwa(String filepath,String content){
		boolean res = false;
		try {
			res = fw(filepath,content.getBytes(charset),true);
		} catch (Exception e) {}
		return res;
	}
	
	/**
	 * 将数据追加至文件
	 * @param filepath 文件路径
	 * @param content 文件内容
	 * @return
	 */
	protected final boolean fa(String filepath,byte[] content){
		return fwa(filepath,content);
	}
	
	/**
	 * 将数据追加至文件
	 * @param filepath 文件路径
	 * @param content 文件内容
	 * @return
	 */
	protected final boolean fa(String filepath,String content){
		return fwa(filepath,content);
	}
	
	/**
	 * 删除文件或文件夹
	 * @param filepath 文件或文件夹路径
	 * @return
	 */
	protected final boolean fd(String filepath){
		return FileIO.delete(filepath);
	}
	
	/**
	 * 删除文件或文件夹
	 * @param file 文件或文件夹
	 * @return
	 */
	protected final boolean fd(File file){
		return FileIO.delete(file);
	}
	
	/**
	 * 删除文件
	 * @param filepath 文件路径
	 * @return
	 */
	protected final boolean df(String filepath){
		return FileIO.deleteFile(filepath);
	}
	
	/**
	 * 删除文件
	 * @param file 文件
	 * @return
	 */
	protected final boolean df(File file){
		return FileIO.deleteFile(file);
	}
	
	/**
	 * 删除文件并返回大小
	 * @param filepath 文件路径
	 * @return 文件大小
	 */
	protected final long dfrs(String filepath){
		return FileIO.deleteFileReturnSize(filepath);
	}
	
	/**
	 * 删除文件并返回大小
	 * @param file 文件
	 * @return 文件大小
	 */
	protected final long dfrs(File file){
		return FileIO.deleteFileReturnSize(file);
	}
	
	/**
	 * 删除文件夹
	 * @param filepath 文件夹路径
	 * @return
	 */
	protected final boolean dd(String filepath){
		return FileIO.deleteDir(filepath);
	}
	
	/**
	 * 删除文件夹
	 * @param dir 文件夹
	 * @return
	 */
	protected final boolean dd(File dir){
		return FileIO.deleteDir(dir);
	}
	
	
	/**
	 * 判断文件或文件夹是否存在
	 * @param filepath 文件或文件夹路径
	 * @return
	 */
	protected final boolean    fe(String filepath){
		return FileIO.exists(filepath);
	}
	
	
	/**
	 * 获取文件类型
	 * @param filepath 文件路径
	 * @return
	 */
	protected final String ft(String filepath){
		return FileIO.getFileType(filepath);
	}
	

	
	 /**
	  * 获取文件后缀
	  * @param filepath 文件路径
	  * @return String
	  */
	protected final  String fs(String filepath){
		 return FileIO.getFileSuffix(filepath);
	}

	
	 /**
	  * 获取文件后缀
	  * @param f 文件对象
	  * @return String
	  */
	protected final  String fs(File f){
		 return FileIO.getFileSuffix(f);
	}
	
		 /**
	  * 获取文件名
	  * @param f 文件对象
	  * @return String
	  */
	 protected final  String  fn(File f){
		 return FileIO.getFileName(f);
	}
	 
		 /**
	  * 获取文件名
	  * @param filepath 文件路径
	  * @return String
	  */
	 protected final  String  fn(String filepath){
		 return FileIO.getFileName(filepath);
	}
	 
	 /**
	  * 获取文件名及文件后缀
	  * @param f 文件
	  * @return String
	 */
	 protected final String fns(File f){
		 return FileIO.getFileNameSuffix(f);
	}
	
	 /**
	  * 获取文件名及文件后缀
	  * @param filepath 文件路径
	  * @return String
	 */
	 protected final String fns(String filepath){
		 return FileIO.getFileNameSuffix(filepath);
	}
	 
		/**
		  * 获取文件路径
		  * @param f 文件
		  * @return String
		  */
	 protected final String  fp(File f){
		 return FileIO.getFilePath(f);
	}
	
	 
		/**
		  * 获取文件路径
		  * @param filepath 文件路径
		  * @return String
		  */
	 protected final String  fp(String filepath){
		 return FileIO.getFilePath(filepath);
	}
	 
		/**
		  * 获取文件夹下所有文件名称
		  * @param dirPath 文件夹路径
		  * @return ArrayList
		  */
	 protected final ArrayList<String>  flist(String dirPath){
		 return FileIO.dirFilesList(dirPath);
	}
	 
	
	/**
	  * 获取文件夹下所有文件,返回File[]类型
	  * @param dirPath 文件夹路径
	  * @return File[]
	  */
	protected final File[] files(String dirPath){
		  return FileIO.dirFiles(dirPath);
	}
	
	
	
	/**
	  * 判断文件的存储编码
	  * @param filepath 文件路径
	  * @return String
	  */
	protected final String fcode(String filepath){
		return FileIO.getFileCharset(filepath);
	}
	
	
	
	/**
	  * 判断路径是不是目录
	  * @param path 路径
	  * @return Boolean
	  */
	 protected final boolean isdir(String path){
		 return FileIO.isdir(path);
	}
	 
	 
	 /**
	  * 判断路径是不是文件
	  * @param filepath 文件路径
	  * @return Boolean
	  */
	 protected final boolean isfile(String filepath){
		 return FileIO.isfile(filepath);
	}
	 
	 
	/**
	  * 获取给定文件的信息
	  * @param filepath 文件路径
	  * @return HashMap
	  */
	protected final HashMap<String,Object>  finfo(String filepath){
		return FileIO.fileinfo(filepath);
	}
	
	 /**
	  * 获取文件大小
	  * @param filepath 文件路径
	  * @return long
	  */
	protected final long fsize(String filepath){
	   return FileIO.filesize(filepath);
	}
	
	 
	 /**
	  * 获取文件夹大小
	  * @param dirPath 文件夹路径
	  * @return long
	  */
	protected final  long  dsize(String dirPath){
	   return FileIO.dirSize(dirPath);
	}
	 
	 
	/**
	 * 获取文件夹大小
	 * @param f 文件夹
	 * @return long
	 */
	protected final long    dsize(File f){
	  return FileIO.dirSize(f);
    }
	 
	
	/**
	  * 按给定的路径创建文件夹
	  * @param dirpath 文件夹路径
	  * @return boolean
	  */
	protected final boolean mkdir(String dirpath){
		return FileIO.makedirs(dirpath);
	}
	 
	 
	//图像函数
	
	protected final String thumb(String src,String des,int w,int h,boolean flag){
		ImgIO img = new ImgIO();
		return img.scale(src,des,w,h,flag);
	}

	
	protected final void watertxt(String picpath,String worlds,int pos,String font,int fs,String color,int rotate){
		ImgIO img = new ImgIO();
		img.watertxt(picpath, worlds, pos, font, fs, color, rotate);
	}

	
	protected final void waterpic(String picpath,String waterpic,int pos,int rotate){
		ImgIO img = new ImgIO();
		img.waterpic(picpath, waterpic, pos, rotate);
	}

	
	protected final boolean cutimg(String srcpath,int x,int y, int w, int h,String descpath){
		return ImgIO.cutimg(srcpath,x, y, w, h,descpath);
	}
	
	protected final HashMap<String,Object> imginfo(String filepath){
		return ImgIO.imginfo(filepath);
	}
	
	/**
	 * 生成缩略图
	 * @param srcpath 源图片
	 * @param w 缩略图最大宽度
	 * @param h 缩略图最大高度
	 * @param despath 目标路径图片
	 * @param quality 缩略图质量，0-1之间
	 * @param keepRatio false时按设置的高度和宽度缩放，true时最大不超过指定宽或高
	 * @param rotate 顺时针旋转角度数，0表示不旋转，90表示90度
	 * @return
	 */
	protected final boolean thumbSize(String srcpath,int w,int h,String despath,float quality,boolean keepRatio,int rotate){
		return ImgIO.thumbSize(srcpath, w, h, despath, quality, keepRatio, rotate);
	}

	
	
	/**
	 * 生成缩略图
	 * @param srcpath 源文件路径
	 * @param scale 缩放比例
	 * @param despath 目标文件路径
	 * @param quality 缩略图质量，0-1之间
	 * @param rotate 顺时针旋转角度数，0表示不旋转，90表示90度
	 * @return
	 */
	protected final boolean thumbScale(String srcpath,float scale,String despath,float quality,int rotate){
		return ImgIO.thumbScale(srcpath, scale, despath, quality, rotate);
	}

	
	/**
	 * 旋转生成新图
	 * @param srcpath 源文件路径
	 * @param rotate 顺时针旋转角度数，0表示不旋转，90表示90度
	 * @param despath 目标文件路径
	 * @return
	 */
	protected final boolean imgRotate(String srcpath,int rotate,String despath){
		return ImgIO.imgRotate(srcpath, rotate, despath);
	}

	
	
	/**
	 * 加水印
	 * @param srcpath 源文件路径
	 * @param waterpath 水印图片
	 * @param despath 目标文件路径
	 * @param pos 水印位置
	 * @param opacity 水印不透明度0-1
	 * @return
	 */
	protected final boolean imgWatermark(String srcpath,String waterpath,String despath,int pos,float opacity){
		return ImgIO.imgWatermark(srcpath, waterpath, despath, pos, opacity);
	}

	
	
	/**
	 * 加水印,水印按指定大小
	 * @param srcpath 源文件路径
	 * @param waterpath 水印图片
	 * @param despath 目标文件路径
	 * @param pos 水印位置
	 * @param opacity 水印不透明度0-1
	 * @param w 水印在图样中的宽度
	 * @param h 水印在图样中的高度
	 * @return
	 */
	protected final boolean imgWatermark(String srcpath,String waterpath,String despath,int pos,float opacity,int w,int h){
		return ImgIO.imgWatermark(srcpath, waterpath, despath, pos, opacity, w, h);
	}

	
	
	
	/**
	 * 裁剪图片
	 * @param srcpath 源文件路径
	 * @param despath 目标文件路径
	 * @return
	 */
	protected final boolean imgCut(String srcpath,String despath,int pos,int cw,int ch,int sw,int sh,boolean keepRatio){
		return ImgIO.imgCut(srcpath, despath, pos, cw, ch, sw, sh, keepRatio);
	}
	
	protected final boolean imgCut(String srcpath,String despath,int x,int y,int cw,int ch,int sw,int sh,boolean keepRatio){
		return ImgIO.imgCut(srcpath, despath, x, y, cw, ch, sw, sh, keepRatio);
	}

	
	
	/**
	 * 转换图片格式
	 * @param srcpath 源文件路径
	 * @param despath 目标文件路径
	 * @param format 文件格式
	 * @return
	 */
	protected final boolean imgFormat(String srcpath,String despath,String format){
		return ImgIO.imgFormat(srcpath, despath, format);
	}

	
	/**
	 * 读取图片
	 * @param srcpath 源文件路径
	 * @return
	 */
	protected final BufferedImage imgRead(String srcpath){
		return ImgIO.imgRead(srcpath);
	}
	
	protected final String imgErrors(){
		return ImgIO.getErrors();
	}
	
	
	/**
	 * 产生一个介于0到n-1之间的随机整数
	 * @param n 上限，该数字不在生成返回的随机数中
	 */
	protected final int random(int n){
		Random r = new Random();
		int res = 0;
		try{
			res = r.nextInt(n);
		}catch(Exception e){}
		return res;
	}
	
	/**
	 * 产生一个大于等于min且小于等于max的随机整数
	 * @param min 下限
	 * @param max 上限
	 */
	protected final int random(int min,int max){
		if(min > max){
			min = min ^ max;
			max = min ^ max;
			min = min ^ max;
		}
		return random(max-min + 1) + min;	
	}
	
	/**
	 * 获取JKAS版本
	 * @return 版本号
	 */
	protected final String version(){
		return About.version;
	}
	
	/**
	 * 获取JKAS名称
	 * @return 名称
	 */
	protected final String name(){
		return About.name;
	}
	
	/**
	 * 判断对象是否为空
	 * @param obj 对象
	 * @return 返回状态 true or false
	 */
	protected final boolean isEmpty(Object obj){
		if(obj != null && !obj.equals("")){
			return false;
		}
		return true;
	}
	
	/**
	 * 判断对象是否为null
	 * @param obj 对象
	 * @return 返回状态 true or false
	 */
	protected final boolean isNull(Object obj){
		if(obj == null){
			return true;
		}
		return false;
	}
	
	
	/**
	 * 验证字串是否为数字，可转为小数
	 * @param str 数字字串
	 * @return 返回状态 true or false
	 */
	protected final boolean isNumber(String str){
		try{
			new BigDecimal(str).toString();
			return true;
		}catch(Exception e){}
		
		return false;
	}
	
	
	/**
	 * 获取UUID随机数
	 * @return 随机UUID
	 */
	protected final String uuid(){
		return Utils.getUUID();
	}
	
	/**
	 * 获取系统信息
	 * @return 系统信息
	 */
	protected final HashMap<String,String> sys(){
		return Sys.get();
	}
	
	/**
	 * 获取系统信息
	 * @return 指定项的系统信息
	 */
	protected final String sys(String key){
		return Sys.get(key);
	}
	
	
	/**
	 * 执行系统命令脚本
	 * @param cmd 执行的命令
	 * @return 执行结果
	 */
	protected final String sysexec(String cmd){
		return utils.sysexec(cmd);
	}
	
	/**
	 * 获取jvm内存信息
	 * @param
	 * @return 内存信息
	 */
	protected final HashMap<String,Long> jvmmemory(){
		return Utils.memoryInfo();
	}
	
	/**
	 * 对价格进行四舍五入运算,默认保留两位小数
	 * @param price 需要处理的数字
	 * @return 返回处理后的数字
	 */
	protected final Float price(Float price){
		return price(price, 2, BigDecimal.ROUND_HALF_UP);
	}
	
	/**
	 * 对价格进行运算
	 * @param price 需要处理的数字
	 * @param scale 运算精确的小数位数
	 * @param roundingMode 运算模式,BigDecimal.ROUND_HALF_EVEN为四舍六入五取偶,BigDecimal.ROUND_HALF_UP为四舍五入
	 * @return 返回处理后的数字
	 */
	protected final Float price(Float price,int scale,int roundingMode){
		BigDecimal bd = new BigDecimal(price.toString());
		bd = bd.setScale(scale, roundingMode);
		price = bd.floatValue();
		return price;
	}
	
	/**
	 * 根据系统的货币参数对数字进行货币格式化,保留两位小数
	 * @param price 价格数字
	 * @return 格式化后的字符串
	 */
	protected final String priceformat(float price){
		return priceformat(price, C("currency_symbol"));
	}
	
	/**
	 * 根据给定的货币参数并保留两位小数
	 * @param price 价格数字
	 * @param symbol 货币符号
	 * @return 格式化后的字符串
	 */
	protected final String priceformat(float price,String symbol){
		DecimalFormat decimalFormat=new DecimalFormat(strc(symbol,".00"));
		return decimalFormat.format(price);
	}
	
	/**
	 * 将文件大小转换为带单位的字符串
	 * @param size 文件大小(b)
	 * @return 返回带单位的文件大小
	 */
	protected final String byteformat(long size){
		return byteformat(size,null);
	}
	
	/**
	 * 将文件大小转换为指定的单位后返回字符串，当单位无指定时，根据大小自动转换单位
	 * @param size 文件大小(b)
	 * @param unit 单位，为null时自动转换单位
	 * @return 返回带单位的文件大小
	 */
	protected final String byteformat(long size,String unit){
		return Utils.byteFormat(size,unit);
	}
	
	/**
	 * 将文件大小转换后返回浮点型
	 * @param size 文件大小(b)
	 * @return 返回浮点型的文件大小
	 */
	protected final float byteformatnum(long size){
		return byteformatnum(size, null);
	}
	
	/**
	 * 将文件大小转换为指定的单位后返回，当单位无指定时，根据大小自动转换单位
	 * @param size 文件大小(b)
	 * @param unit 单位，为null时自动转换单位
	 * @return 返回浮点型的文件大小
	 */
	protected final float byteformatnum(long size,String unit){
		return Utils.byteFormatNum(size,unit);
	}
	
	/**
	 * socket通信发送数据
	 * @param ip 主机ip地址
	 * @param port 端口
	 * @param str 发送的字符串
	 * @return 发送返回结果
	 */
	protected final String socket(String ip,int port,String str){
		Sockets socket = new Sockets(ip,port);
		return socket.send(str);
	}
	
	/**
	 * udp socket通信发送数据
	 * @param ip 主机ip地址
	 * @param port 端口
	 * @param str 发送的字符串
	 * @return 发送返回结果
	 */
	protected final String udpSocket(String ip,int port,String str){
		Sockets socket = new Sockets(ip,port);
		return socket.udpSend(str);
	}

	
	
	
	/**
	 * 加载js代码或js源码文件
	 * @param jstr js源码或文件路径
	 * @return 是否加载成功
	 */
	protected final boolean jsinit(String jstr){
		boolean res = false;
		if(jstr.endsWith(".js") && fe(jstr)){
			res = je.initFile(jstr);
		}else{
			res = je.init(jstr);
		}
		
		return res;
	}

	
	/**
	 * 加载js代码或js源码文件
	 * @param jstrs js源码或文件路径数组
	 * @return 最后一个是否加载成功
	 */
	protected final boolean jsinit(String[] jstrs){
		boolean res = false;
		for(String jstr : jstrs){
			if(jstr.endsWith(".js") && fe(jstr)){
				res = je.initFile(jstr);
			}else{
				res = je.init(jstr);
			}
		}
		return res;
	}
	
	/**
	 * 加载js文件，可以直接用jscall
	 * @param jsfile js文件路径,多个js文件用逗号分隔
	 * @return 是否加载成功
	 */
	protected final boolean jsinitFile(String jsfile){
		boolean res = false;
		String[] jsfiles = jsfile.split(",");
		if(jsfiles.length > 1 ){
			res = jsinitFile(jsfiles);
		}else{
			res = je.initFile(jsfile);
		}
		return res;
	}
	
	/**
	 * 加载js文件，可以直接用jscall
	 * @param jsfiles js文件路径数组
	 * @return 最后一个是否加载成功
	 */
	protected final boolean jsinitFile(String[] jsfiles){
		boolean res = false;
		for(String jsfile : jsfiles){
			res = je.initFile(jsfile);
		}
		return res;
	}
	
	
	
	/**
	 * 执行加载的js代码中的function，需要先调用jsinit加载js代码
	 * @param method 执行的method
	 * @return js代码中function的输出内容
	 */
	protected final String jscall(String method){
		return jscall(method, new Object[0]);
	}
	
	/**
	 * 执行加载的js代码中的function，需要先调用jsinit加载js代码
	 * @param method 需要执行的js函数名
	 * @param params 需要执行的js函数名的参数
	 * @return js代码中function的输出内容
	 */
	protected final String jscall(String method,Object... params){
		return je.call(method, params);
	}
	
	/**
	 * 获取js执行过程中的错误信息
	 * @return 错误信息
	 */
	protected final String jserrors(){
		return je.getError();
	}
	
	/**
	 * 执行js字串
	 * @param str js代码字串
	 * @return js代码执行结果
	 */
	protected final String eval(String str){
		return je.eval(str);
	}
	
	/**
	 * 计算加减乘除的算数运算
	 * @param str 字串加减乘除的算数运算
	 * @return 计算结果
	 */
	protected final double calcu(String str){
		return Utils.calcu(str);
	}
	
	
	//字符操作函数
	/**
	 * 字串拼接
	 * @param str 字串拼接
	 * @param strs 字串拼接
	 * @return StringBuilder
	 */
	protected final StringBuilder concat(String str, String... strs){
		StringBuilder strb = new StringBuilder(str);
		for(int i=0; i < strs.length; i++){
			strb.append(strs[i]);
		}
		return strb;
	}
	
	
	protected final StringBuilder concat(Object str, Object... strs){
		StringBuilder strb = new StringBuilder(str.toString());
		for(int i=0; i < strs.length; i++){
			strb.append(strs[i]);
		}
		return strb;
	}
	
	
	/**
	 * 字串拼接
	 * @param str 字串拼接
	 * @param strs 字串拼接
	 * @return String
	 */
	protected final String strc(String str, String... strs){
		return concat(str, strs).toString();
	}
	
	protected final String strc(Object str, Object... strs){
		return concat(str, strs).toString();
	}

	
	/**
	 * 字串反向处理
	 * @param str 待处理字串参数
	 * @return String
	 */
	protected final String strr(String str){
		return new StringBuilder(str).reverse().toString();
	}
	
	/**
	 * 字串排序处理,升序
	 * @param str 待处理字串参数
	 * @return String
	 */
	protected final String stra(String str){
		return Utils.strSort(str,0);
	}
	
	/**
	 * 字串排序处理,降序
	 * @param str 待处理字串参数
	 * @return String
	 */
	protected final String strd(String str){
		return Utils.strSort(str,1);
	}
	
	/**
	 * 字串打乱排序
	 * @param str 待处理字串参数
	 * @return String
	 */
	protected final String strs(String str){
		return Utils.strShuffle(str);
	}
	
	/**
	 * 首字母大写  
	 * @param str 待处理字串参数
	 * @return String
	 */
	protected final String struf(String str){
		return utils.strUpperFirst(str);
	}
	
	
	/**
	 * 所有字母大写  
	 * @param str 待处理字串参数
	 * @return String
	 */
	protected final String stru(String str){
		return str.toUpperCase();
	}
	
	/**
	 * 从指定位置开始将几个字符转为大写
	 * @param str 待处理字串参数
	 * @param pos 开始的位置
	 * @param count 进行转换的字符总数
	 * @return String
	 */
	protected final  String stru(String str, int pos, int count){
		return utils.strUpperSome(str,pos,count);
	}
	
	/**
	 * 从前面开始将几个字符转为大写
	 * @param str 待处理字串参数
	 * @param count 进行转换的字符总数
	 * @return String
	 */
	protected final  String strul(String str, int count){
		return utils.strUpperSome(str,1,count);
	}
	
	/**
	 * 从后面开始将几个字符转为大写
	 * @param str 待处理字串参数
	 * @param count 进行转换的字符总数
	 * @return String
	 */
	protected final  String strur(String str, int count){
		int len = str.length();
		return utils.strUpperSome(str,len-count+1,count);
	}
	
	/**
	 * 首字母小写
	 * @param str 待处理字串参数
	 * @return String
	 */
	protected final  String strlf(String str){
		return utils.strLowerFirst(str);
	}
	
	/**
	 * 所有字母小写
	 * @param str 待处理字串参数
	 * @return String
	 */
	protected final String strl(String str){
		return str.toLowerCase();
	}
	
	/**
	 * 从指定位置开始将几个字符转为小写
	 * @param str 待处理字串参数
	 * @param pos 开始的位置
	 * @param count 进行转换的字符总数
	 * @return String
	 */
	protected final String strl(String str, int pos, int count){
		return utils.strLowerSome(str,pos,count);
	}
	
	/**
	 * 从前面开始将几个字符转为小写
	 * @param str 待处理字串参数
	 * @param count 进行转换的字符总数
	 * @return String
	 */
	protected final String strll(String str, int count){
		return utils.strLowerSome(str,1,count);
	}
	
	/**
	 * 从后面开始将几个字符转为小写
	 * @param str 待处理字串参数
	 * @param count 进行转换的字符总数
	 * @return String
	 */
	protected final String strlr(String str, int count){
		int len = str.length();
		return utils.strLowerSome(str,len-count+1,count);
	}
	
	/**
	 * 获取字符串中的所有数字
	 * 
	 * @param  str    字符串参数
	 * @return ArrayList
	 */
	protected final ArrayList<String> strNumbers(String str){
		return Utils.getStrNumbers(str);
	}
	
	/**
	 * 获取字符串中的第一个数字
	 * @param  str    字符串参数
	 * @return String
	 */
	protected final String strNumberOne(String str){
		return Utils.getStrNumberOne(str);
	}
	
	/**
	 * 对象序列化成字节数组,对象必须实现Serializable接口
	 * @param object 对象
	 * @return 字节数组
	 */
	protected final byte[] serialize(Object object){
		return Utils.serialize(object);
	}
	
	
	/**
	 * 序列化的字节数组反序列化为对象,对象必须实现Serializable接口
	 * @param bytes 字节数组
	 * @return 反序列化的对象
	 */
	public final Object unserialize(byte[] bytes){
		return Utils.unserialize(bytes);
	}
	
	/**
	 * 字串转字节数组
	 * @param str 字符串参数
	 * @return 字节数组，失败返回异常
	 */
	protected final byte[] str2byte(String str){
		byte[] res = null;
		try{
			res = str.getBytes(charset);
		}catch(Exception e){
			res = e.toString().getBytes();
		}
		return res;
	}
	
	/**
	 * 字节数组转hex格式字串
	 * @param str 字节数组
	 * @return hex表示法的字串
	 */
	protected final String bytes2Hex(byte[] str){
		return Utils.bytes2HexString(str);
	}
	

	/**
	 * 字串转hex格式字串
	 * @param str 字符串参数
	 * @return hex表示法的字串
	 */
	protected final String str2hex(String str){
		return Utils.str2Hex(str);
	}
	
	/**
	 * hex字串转普通字串
	 * @param str 字符串参数
	 * @return 普通字串
	 */
	protected final String hex2str(String str){
		return Utils.hex2Str(str);
	}
	
	/**
	 * 数字转62进制字串符
	 * @param num 数字
	 * @return 相应的进制字串符
	 */
	protected final String numto62(long num){
		return Utils.numto62(num);
	}
	
	/**
	 * 数字转62进制字串符
	 * @param num 数字
	 * @return 相应的进制字串符
	 */
	protected final String numto62(int num){
		return Utils.numto62(num);
	}
	
	/**
	 * 62进制字串符转数字
	 * @param str 字符串参数
	 * @return 相应的数字
	 */
	protected final long f62tonum(String str){
		return Utils.f62tonum(str);
	}
	
	/**
	 * 数字按指定进制转成字串符
	 * @param num 数字
	 * @param scale 进制
	 * @return 相应的进制字串符
	 */
	protected final String numconv(long num,int scale){
		return Utils.numconv(num,scale);
	}
	
	/**
	 * 数字按指定进制转成字串符
	 * @param num 数字
	 * @param scale 进制
	 * @return 相应的进制字串符
	 */
	protected final String numconv(int num,int scale){
		return Utils.numconv(num,scale);
	}
	
	/**
	 * 字符串按指定进制转成数字
	 * @param str 字符串参数
	 * @param scale 进制
	 * @return 相应的数字
	 */
	protected final long convnum(String str,int scale){
		return Utils.convnum(str,scale);
	}
	
	/**
	 * 字串转unicode字串
	 * @param str 字符串参数
	 * @return unicode格式字串
	 */
	protected final String str2unicode(String str){
		return Utils.str2Unicode(str);
	}
	
	/**
	 * unicode字串转普通字串
	 * @param unicode unicode字符串参数
	 * @return 普通字串
	 */
	protected final String unicode2str(String unicode){
		return Utils.unicode2Str(unicode);
	}

	/**
	 * 将一维数组变为由逗号分隔的字串
	 * @param arr 数组
	 * @return 字符串参数
	 */
	protected final String arr2str(Object[] arr){
		return arr2str(arr, ",", false);
	}
	
	/**
	 * 将一维数组变为由指定字符分隔的字串
	 * @param arr 数组
	 * @param delimiter 指定字符分隔
	 * @return 字符串参数
	 */
	protected final String arr2str(Object[] arr, String delimiter){
		return arr2str(arr, delimiter, false);
	}
	
	/**
	 * 将一维数组变为由指定字符分隔的字串
	 * @param arr 数组
	 * @param delimiter 指定字符分隔
	 * @param addquotes 是否加单引号
	 * @return 字符串参数
	 */
	protected final String arr2str(Object[] arr, String delimiter, boolean addquotes){
		StringBuilder stb = new StringBuilder();
		if(arr != null){
			int i=0;
			for(Object obj : arr){
				if(i > 0){
					stb.append(delimiter);
				}
				if(addquotes){
					stb.append("'").append(obj).append("'");
				}else{
					stb.append(obj);
				}
				i++;
			}
		}
		return stb.toString();
	}
	
	/**
	 * javascript 风格的转义
	 * @param str
	 * @return
	 */
	protected final String escape(String str){
		return Utils.escape(str);
	}
	
	/**
	 * javascript 风格的反转义,即unescape(escape(str)) = str
	 * @param enstr escape转义字串
	 * @return
	 */
	protected final String unescape(String enstr){
		return Utils.unescape(enstr);
	}
	
	/**
	 * html特殊字符转码
	 * @param str html代码字串
	 * @return 转码后字串
	 */
	protected final String htmlentities(String str){
		return Utils.htmlentities(str);
	}
	
	/**
	 * html特殊字符转码还原,即htmlunentities(htmlentities(str)) = str
	 * @param enstr 转码字串
	 * @return 还原字串
	 */
	protected final String htmlunentities(String enstr){
		return Utils.htmlunentities(enstr);
	}
	
	/**
	 * html代码转换为普通文本
	 * @param htmlstr html字串
	 * @return 普通字串
	 */
	protected final String html2text(String htmlstr){
		return Utils.html2text(htmlstr);
	}
	
	/**
	 * 安全移除html危险属性和脚本，保留图片
	 * @param htmlstr html字串
	 * @return
	 */
	protected final String safeWithImageHtml(String htmlstr){
		return Utils.safeWithImageHtml(htmlstr);
	}
	
	/**
	 * 安全移除html危险属性和脚本，尽量保持原html样式
	 * @param htmlstr html字串
	 * @return
	 */
	protected final String safeHtml(String htmlstr){
		return Utils.safeHtml(htmlstr);
	}
	
	/**
	 * 清除html，仅保留安全的基础标签
	 * @param htmlstr html字串
	 * @return
	 */
	protected final String cleanHtml(String htmlstr){
		return Utils.cleanHtml(htmlstr);
	}
	
	/**
	 * 字串编码转换
	 * @param str 待转换字串
	 * @param fromcharset 待转换的字串编码
	 * @param tocharset 要转换成的字串编码
	 * @return 转码后字串
	 */
	protected final String iconv(String str, String fromcharset, String tocharset){
		return Utils.iconv(str, fromcharset, tocharset);
	}
	
	/**
	 * 将map映射成bean对象
	 * @param mp map对象
	 * @param beanCls bean class
	 * @return bean对象，失败返回null
	 */
	protected final <T, K, V> T map2bean(HashMap<K, V> mp,Class<T> beanCls) {
		try {
			return BeanUtil.map2bean(mp,beanCls);
		} catch (Exception e) {
			return null;
		} 
	}
	
	 /**
	 * 将bean对象映射成map
	 * @param bean 带映射对象
	 * @param mp 映射到的map
	 * @return map对象，失败返回null
	 */
	protected final <T, K, V> HashMap<String, Object> bean2map(T bean, HashMap<String, Object> mp) {
		try {
			return BeanUtil.bean2map(bean,mp);
		} catch (Exception e) {
			return null;
		} 
	}
	
	/**
	 * 将int型ip地址转为xxx.xxx.xxx.xxx标准ip地址格式
	 * @param ip 整型ip地址
	 * @return 返回xxx.xxx.xxx.xxx标准ip地址格式
	 */
	protected final String int2ip(int ip){
		return Utils.int2ip(ip);
	}
	
	/**
	 * 将xxx.xxx.xxx.xxx标准ip地址格式转为int型ip地址格式
	 * @param ip ip字串
	 * @return int
	 */
	protected final int ip2int(String ip){
		return Utils.ip2int(ip);
	}
	
	/**
	 * 生成纯数字的随机验证码,6位
	 * @return String
	 */
	protected final String randNum(){
		return Utils.randStr(6, true);
	}
	
	/**
	 * 生成纯数字的随机验证码
	 * @param size 验证码位数
	 * @return String
	 */
	protected final String randNum(int size){
		return Utils.randStr(size, true);
	}
	
	/**
	 * 生成随机字串,6位
	 * @return String
	 */
	protected final String randStr(){
		return Utils.randStr(6, false);
	}
	
	/**
	 * 生成随机字串
	 * @param size 字串位数
	 * @return String
	 */
	protected final String randStr(int size){
		return Utils.randStr(size, false);
	}
	
	/**
	 * 生成随机字串
	 * @param size 字串位数
	 * @param sources 用于生成的字串源
	 * @return String
	 */
	protected final String randStr(int size, String sources){
		return Utils.randStr(size, sources, false);
	}
	
	/**
	 * 生成一个随机汉字
	 * @return String
	 */
	protected final String randChineseStr(){
		return String.valueOf(Utils.randomChineseChar());
	}
	
	/**
	 * 生成随机汉字字串
	 * @param size 要生成的字数
	 * @return String
	 */
	protected final String randChineseStr(int size){
		return Utils.randChineseStr(size);
	}
	
	/**
	 * 获取PDF文件的页数
	 * @return 页数
	 */
	protected final int pdfpages(String filepath){
		return PdfToImg.pages(filepath);
	}
	
	/**
	 * 将PDF文件转成jpg格式的图片
	 * @param page 需要转换的图片的页码
	 * @param filepath PDF文件完整路径
	 * @param savepath 保存的图片地址
	 * @return 成功返回true,失败返回false
	 */
	protected final boolean pdf2jpg(int page,String filepath,String savepath){
		return PdfToImg.tojpg(page, filepath, savepath);
	}
	
	/**
	 * 将PDF文件转成jpg格式的图片
	 * @param page 需要转换的图片的页码
	 * @param filepath PDF文件完整路径
	 * @param savepath 保存的图片地址
	 * @param savename 保存的图片名称,不包括后缀名
	 * @return 成功返回true,失败返回false
	 */
	protected final boolean pdf2jpg(int page,String filepath,String savepath,String savename){
		return PdfToImg.tojpg(page, filepath, savepath, savename);
	}
	
	/**
	 * 将PDF文件转成jpg格式的图片
	 * @param page 需要转换的图片的页码
	 * @param scale 缩放比例
	 * @param filepath PDF文件完整路径
	 * @param savepath 保存的图片地址
	 * @param savename 保存的图片名称,不包括后缀名
	 * @return 成功返回true,失败返回false
	 */
	protected final boolean pdf2jpg(int page,float scale,String filepath,String savepath,String savename){
		return PdfToImg.tojpg(page, scale, filepath, savepath, savename);
	}
	
	/**
	 * 将PDF文件全部转成jpg格式的图片
	 * @param filepath PDF文件完整路径
	 * @param savepath 保存的图片地址
	 * @param savename 保存的图片名称,不包括后缀名
	 * @return 成功返回true,失败返回false
	 */
	protected final boolean pdf2jpgs(String filepath,String savepath,String savename){
		return PdfToImg.tojpgs(1f,filepath, savepath, savename);
	}
	
	/**
	 * 将PDF文件全部转成jpg格式的图片
	 * @param scale 缩放比例
	 * @param filepath PDF文件完整路径
	 * @param savepath 保存的图片地址
	 * @param savename 保存的图片名称,不包括后缀名
	 * @return 成功返回true,失败返回false
	 */
	protected final boolean pdf2jpgs(float scale,String filepath,String savepath,String savename){
		return PdfToImg.tojpgs(scale,filepath, savepath, savename);
	}
	
	/**
	 * 将PDF文件转成png格式的图片
	 * @param page 需要转换的图片的页码
	 * @param filepath PDF文件完整路径
	 * @param savepath 保存的图片地址
	 * @return 成功返回true,失败返回false
	 */
	protected final boolean pdf2png(int page,String filepath,String savepath){
		return PdfToImg.topng(page, filepath, savepath);
	}
	
	/**
	 * 将PDF文件转成png格式的图片
	 * @param page 需要转换的图片的页码
	 * @param filepath PDF文件完整路径
	 * @param savepath 保存的图片地址
	 * @param savename 保存的图片名称,不包括后缀名
	 * @return 成功返回true,失败返回false
	 */
	protected final boolean pdf2png(int page,String filepath,String savepath,String savename){
		return PdfToImg.topng(page, filepath, savepath, savename);
	}
	
	/**
	 * 将PDF文件转成png格式的图片
	 * @param page 需要转换的图片的页码
	 * @param scale 缩放比例
	 * @param filepath PDF文件完整路径
	 * @param savepath 保存的图片地址
	 * @param savename 保存的图片名称,不包括后缀名
	 * @return 成功返回true,失败返回false
	 */
	protected final boolean pdf2png(int page,float scale,String filepath,String savepath,String savename){
		return PdfToImg.topng(page, scale, filepath, savepath, savename);
	}
	
	/**
	 * 将PDF文件全部转成png格式的图片
	 * @param filepath PDF文件完整路径
	 * @param savepath 保存的图片地址
	 * @param savename 保存的图片名称,不包括后缀名
	 * @return 成功返回true,失败返回false
	 */
	protected final boolean pdf2pngs(String filepath,String savepath,String savename){
		return PdfToImg.topngs(1f,filepath, savepath, savename);
	}
	
	/**
	 * 将PDF文件全部转成png格式的图片
	 * @param scale 缩放比例
	 * @param filepath PDF文件完整路径
	 * @param savepath 保存的图片地址
	 * @param savename 保存的图片名称,不包括后缀名
	 * @return 成功返回true,失败返回false
	 */
	protected final boolean pdf2pngs(float scale,String filepath,String savepath,String savename){
		return PdfToImg.topngs(scale,filepath, savepath, savename);
	}
	
	/**
	 * 将PDF文件指定页转成图片
	 * @param page 需要转换的图片的页码
	 * @param pdfpath PDF文件完整路径
	 * @return 图片
	 */
	protected final BufferedImage pdf2img(int page,String pdfpath){
		return pdf2img(page, 1f, pdfpath);
	}
	
	/**
	 * 将PDF文件指定页转成图片
	 * @param page 需要转换的图片的页码
	 * @param scale 缩放比例
	 * @param pdfpath PDF文件完整路径
	 * @return 图片
	 */
	protected final BufferedImage pdf2img(int page,float scale,String pdfpath){
		return PdfToImg.toimg(page, scale, pdfpath);
	}
	
	/**
	 * 获取定时任务列表
	 * @return ArrayList
	 */
	protected final ArrayList<HashMap<String, String>> cronList(){
		CronSetting cs = new CronSetting(conf);
		return cs.list();
	}
	
	private String cronerrors = "";
	
	/**
	 * 添加一条任务计划
	 * @param expression Cron表达式
	 * @param app 执行的app名称
	 * @param act 执行app的方法
	 * @param description 任务计划的说明
	 * @return
	 */
	protected final boolean cronAdd(String expression,String app,String act,String description){
		CronSetting cs = new CronSetting(conf);
		boolean res = cs.add(expression, app, act, description);
		cronerrors = cs.getErrors();
		return res;
	}
	
	/**
	 * 编辑一条任务计划
	 * @param index 定时任务索引位置
	 * @param expression Cron表达式
	 * @param app 执行的app名称
	 * @param act 执行app的方法
	 * @param description 任务计划的说明
	 * @return
	 */
	protected final boolean cronEdit(int index,String expression,String app,String act,String description){
		CronSetting cs = new CronSetting(conf);
		boolean res = cs.edit(index, expression, app, act, description);
		cronerrors = cs.getErrors();
		return res;
	}
	
	/**
	 * 删除定时任务，请使用列表中的索引位置删除任务
	 * @param index 定时任务索引位置
	 * @return
	 */
	protected final boolean cronDel(int index){
		CronSetting cs = new CronSetting(conf);
		boolean res = cs.del(index);
		cronerrors = cs.getErrors();
		return res;
	}
	
	/**
	 * 清空定时任务
	 * @param
	 * @return
	 */
	protected final boolean cronClear(){
		CronSetting cs = new CronSetting(conf);
		cronerrors = cs.getErrors();
		return cs.clear();
	}
	
	/**
	 * 获取定时任务错误信息
	 * @return 返回错误信息
	 */
	protected final String cronErrors(){
		return cronerrors;
	}
	
	/**
	 * 发送消息
	 * @param to 消息发送目标
	 * @param content 发送的内容
	 * @return
	 */
	protected final boolean send(String to, byte[] content){
		return MsgService.push(to, content, 1);
	}
	
	/**
	 * 发送消息
	 * @param to 消息发送目标
	 * @param content 发送的内容
	 * @return
	 */
	protected final boolean send(String to, String content){
		return MsgService.push(to, str2byte(content), 1);
	}
	
	/**
	 * 发送消息
	 * @param to 消息发送目标
	 * @param content 发送的内容
	 * @return
	 */
	protected final boolean usend(String to, byte[] content){
		return MsgService.push(to, content, 2);
	}
	
	/**
	 * 发送消息
	 * @param to 消息发送目标
	 * @param content 发送的内容
	 * @return
	 */
	protected final boolean usend(String to, String content){
		return MsgService.push(to, str2byte(content), 2);
	}
	
	/**
	 * 发送消息
	 * @param to 消息发送目标
	 * @param content 发送的内容
	 * @return
	 */
	protected final boolean wsend(String to, byte[] content){
		return MsgService.push(to, content, 0);
	}
	
	/**
	 * 发送消息
	 * @param to 消息发送目标
	 * @param content 发送的内容
	 * @return
	 */
	protected final boolean wsend(String to, String content){
		return MsgService.push(to, str2byte(content), 0);
	}
	
	
	/**
	 * 发送消息
	 * @param content 发送的内容
	 * @return
	 */
	protected final boolean csend(String content){
		return MsgService.push("sc", str2byte(content), 3);
	}
	
	/**
	 * 发送消息
	 * @param content 发送的内容
	 * @return
	 */
	protected final boolean csend(byte[] content){
		return MsgService.push("sc", content, 3);
	}
	
	/**
	 * 发送消息
	 * @param content 发送的内容
	 * @return
	 */
	protected final boolean ucsend(String content){
		return MsgService.push("uc", str2byte(content), 4);
	}
	
	/**
	 * 发送消息
	 * @param content 发送的内容
	 * @return
	 */
	protected final boolean ucsend(byte[] content){
		return MsgService.push("uc", content, 4);
	}
	
	/**
	 * 发送广播udp消息
	 * @param host 域名或IP
	 * @param port 端口号
	 * @param msg 消息内容
	 * @return
	 */
	protected final String udpbroadcast(String host,int port,byte[] msg){
		return UdpUtil.broadcast(host, port, msg);
	}
	
	/**
	 * 发送广播udp消息
	 * @param host 域名或IP
	 * @param port 端口号
	 * @param imsg 消息内容
	 * @return 编码失败返回"0"
	 */
	protected final String udpbroadcast(String host,int port,String imsg){
		try{
			return UdpUtil.broadcast(host, port, imsg.getBytes(getCharset()));
		}catch(Exception e){
			return "0";
		}
	}
	
	/**
	 * 发送组播udp消息
	 * @param host 域名或IP
	 * @param port 端口号
	 * @param msg 消息内容
	 * @return
	 */
	protected final String multibroadcast(String host,int port,byte[] msg){
		return UdpUtil.multibroadcast(host, port, msg);
	}
	
	/**
	 * 发送组播udp消息
	 * @param host 域名或IP
	 * @param port 端口号
	 * @param imsg 消息内容
	 * @return 编码失败返回"0"
	 */
	protected final String multibroadcast(String host,int port,String imsg){
		try{
			return UdpUtil.multibroadcast(host, port, imsg.getBytes(getCharset()));
		}catch(Exception e){
			return "0";
		}
	}
	
	
	/**
	 * 发送队列
	 * @param type 队列类型
	 * @param title 消息标题
	 * @param data 发送的数据
	 * @return
	 */
	protected final boolean queue(int type, String title, Object data){
		return QueueService.push(type, title, data);
	}
	
	//链表
	/**
	 * 获取链表实例
	 * @return
	 */
	protected final LinkList linklist(){
		return LinkList.getInstance();
	}
	
	
	/**
	 * 词语分解函数,将语句按中文词语进行分解
	 * @param sentence 语句
	 * @return 中文词语分解列表
	 */
	protected final ArrayList<String> wordsSplit(String sentence){
		return Words.split(sentence);
	}
	
	/**
	 * 获取字符的首字母，如果本身为字母则返回本身,如果为中文返回中文首字的首字母
	 * @param str 字符或中文
	 * @return 首字母
	 */
	protected final char firstLetter(String str){
		return Utils.firstLetter(str);
	}
	
	/**
	 * 获取每个字符的首字母，如果本身为字母则返回本身,如果为中文返回中文汉字对应的首字母
	 * @param str 字符或中文
	 * @return 首字母
	 */
	protected final String eachFirstLetter(String str){
		return Utils.eachFirstLetter(str);
	}
	
	/**
	 * 转拼音
	 * @param str 字符或中文
	 * @return 拼音
	 */
	protected final String pinyin(String str){
		return Utils.pinyin(str);
	}
	
	/**
	 * 获取全拼
	 * @param str 字符或中文
	 * @return 全拼
	 */
	protected final String fullSpell(String str){
		return Utils.fullSpell(str);
	}
	
	//应用框架函数
	/**
	 * 获取当前核心版本号
	 * @return
	 */
	protected final int coreVersion(){
		return About.v;
	}
	
	/**
	 * 获取当前核心版本名称
	 * @return
	 */
	protected final String coreVersionName(){
		return About.version;
	}
	
	/**
	 * 获取application对象,key区分大小写
	 * @return
	 */
	protected final Object application(String key){
		if(sctx != null){
			return sctx.getAttribute(key);
		}
		return null;
	}
	
	/**
	 * 设置application对象,key区分大小写,obj为null时删除
	 * @return true or false,覆盖之前存储的对象
	 */
	protected final boolean application(String key,Object obj){
		boolean res = false;
		try{
			if(sctx != null){
				if(obj != null){
					sctx.setAttribute(key, obj);
				}else{
					sctx.removeAttribute(key);
				}
				res = true;
			}
		}catch(Exception e){}
		
		return res;
	}
	
	/**
	 * 删除application对象,key区分大小写
	 * @return true or false
	 */
	protected final boolean applicationdrop(String key){
		boolean res = false;
		try{
			if(sctx != null){
				sctx.removeAttribute(key);
				res = true;
			}
		}catch(Exception e){}
		
		return res;
	}
	
	/**
	 * 获取context初始化参数
	 * @return
	 */
	protected final String getContextParam(String key){
		String res = "";
		if(sctx != null){
			res = sctx.getInitParameter(key);
		}
		return res == null ? "" : res;
	}
	
	/**
	 * 获取全部context初始化参数
	 * @return
	 */
	protected final HashMap<String,String> getContextParams(){
		HashMap<String,String> res = new HashMap<String,String>();
		if(sctx != null){
			Enumeration<String> e = sctx.getInitParameterNames();
			String name = null;
			while(e.hasMoreElements()){
				name = e.nextElement();
				if(!isEmpty(name)){
					res.put(name, getContextParam(name));
				}
			}
			return res;
		}
		return res;
	}
	
	/**
	 * 对输入的字符串的第一个字母进行转成大写
	 * @param str 需要处理的字符串
	 * @return 返回将首字母大写的字符串
	 */
	protected final String upperFirstCase(String str){
		char[] ch = str.toCharArray();
		if(ch[0] >= 'a' && ch[0] <= 'z'){
			ch[0] = (char) (ch[0] - 32);
		}
		return String.valueOf(ch);
	}
	
	/**
	 * 对输入的字符串进行组合字符验证，只允许字母、数字、下划线和中划线
	 * @param str 需要处理的字符串
	 * @return 合法返回true,否则返回false
	 */
	protected final boolean validChars(String str){
		boolean res = true;
		int len = str.length();
		char c = '\u0000';
		for(int i=0; i<len; i++){
			c = str.charAt(i);
			if(c != '_' && c != '-' && (c < '0' || c > '9') && (c < 'a' || c > 'z') && (c < 'A' || c > 'Z')){
				res = false;
				break;
			}
		}
		return res;
	}
	
	/**
	 * 对输入的字符串进行组合字符验证并将首字母大写
	 * @param str 需要处理的字符串
	 * @return 合法性检验失败返回null,成功返回首字母大写的字符串
	 */
	protected final String validCaseFirst(String str){
		String res = "";
		int len = str.length();
		char[] chars = new char[len];
		char c = '\u0000';
		done:
		{
			for(int i=0; i<len; i++){
				c = str.charAt(i);
				if(c != '_' && c != '-' && (c < '0' || c > '9') && (c < 'a' || c > 'z') && (c < 'A' || c > 'Z')){
					res = null;
					break done;
				}
				if(i == 0 && c >= 'a' && c <= 'z'){
					c = (char) (c - 32);
				}
				chars[i] = c;
			}
			res = String.valueOf(chars);
			chars = null;
		}
		return res;
	}
	
	
	/**
	 * 发送邮件
	 * @param to 发送邮件目标
	 * @param subject 邮件标题
	 * @param content 内容，可以用html
	 * @return 发送结果
	 */
	protected final String mail(String to, String subject, String content){
		return mail(to, subject, content, null);
	}
	
	/**
	 * 发送邮件
	 * @param to 发送邮件目标
	 * @param subject 邮件标题
	 * @param content 内容，可以用html
	 * @param fromname 邮件发送的名字，不填为站点名称
	 * @return 发送结果
	 */
	protected final String mail(String to, String subject, String content, String fromname){
		return mail(to, subject, content, fromname, new String[]{});
	}
	
	/**
	 * 发送邮件
	 * @param to 发送邮件目标
	 * @param subject 邮件标题
	 * @param content 内容，可以用html
	 * @param fromname 邮件发送的名字，不填为站点名称
	 * @param attachments 附件
	 * @return 发送结果
	 */
	protected final String mail(String to, String subject, String content, String fromname, String... attachments){
		String res = "";
		boolean ssl = C("smtp_ssl").equals("1");
		boolean debug = C("smtp_debug").equals("1");
		String port = C("smtp_port");
		if(port == null || port.equals("")){
			port = "25";
		}
		if(fromname == null || fromname.equals("")){
			fromname = C("site_name");
		}
		Mail m = new Mail(C("smtp_host"), port, C("smtp_user"), C("smtp_pass"), ssl, debug);
		res = m.send(to, subject, content, fromname, attachments);
		return res;
	}
	
	
	@Override
	public final Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}
}
