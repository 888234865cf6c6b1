/*
 * Template formatter that renders a duration in seconds, either as one rounded unit or as a
 * breakdown into days, hours, minutes and seconds. The lower-cased pattern is "unit|lang". A unit
 * of d, h, m or s picks a single unit, and anything else gives the breakdown. The getUnit helpers
 * map lang to labels: English letters for "en", nothing for "n" in single-unit mode, and Chinese
 * labels otherwise.
 */
package org.dalrodex.view;

import java.math.BigDecimal;

import org.beetl.core.Format;

/**
 * 时间戳-时间长度
 * 
 *
 */
public class TimeScale implements Format {

    @Override
    public Object format(Object timestr, String pattern) {
        long seconds = 0L;
        StringBuilder res = new StringBuilder();
        boolean auto = (pattern == null || "".equals(pattern));
        try {
            String unit = "cn";
            if (!auto) {
                pattern = pattern.toLowerCase();
                // Without a "|" the whole pattern is both unit and language, so "en" gives the
                // breakdown with English labels and "d" gives days with Chinese labels.
                String[] parr = pattern.split("\\|");
                pattern = parr[0];
                if (parr.length > 1) {
                    unit = parr[1];
                } else {
                    unit = parr[0];
                }
            }
            String tstr = timestr.toString();
            seconds = Long.parseLong(tstr);
            // day
            if ("d".equals(pattern)) {
                float day = seconds / 86400f;
                // Example: 129600 seconds with pattern d gives 1.5 followed by the day label.
                res.append(numformat(day, 2, BigDecimal.ROUND_HALF_UP)).append(this.getUnitDay(unit, true));
            // hour
            } else if ("h".equals(pattern)) {
                float hour = seconds / 3600f;
                res.append(numformat(hour, 2, BigDecimal.ROUND_HALF_UP)).append(this.getUnitHour(unit, true));
            // minute
            } else if ("m".equals(pattern)) {
                float minute = seconds / 60f;
                res.append(numformat(minute, 2, BigDecimal.ROUND_HALF_UP)).append(this.getUnitMinute(unit, true));
            } else if ("s".equals(pattern)) {
                res.append(seconds).append(this.getUnitSecond(unit, true));
            } else {
                // Example: 90061 seconds split into 1 day, 1 hour, 1 minute and 1 second, printed
                // as "1d1h1m1s" with en.
                long day = seconds / 86400;
                long hour = seconds % 86400 / 3600;
                long minute = seconds % 3600 / 60;
                long second = seconds % 60;
                if (day > 0) res.append(day).append(this.getUnitDay(unit, false));
                // A zero hour is printed when days and minutes surround it, and a zero minute when
                // hours and seconds do. So 86460 with en gives "1d0h1m", and 3601 gives "1h0m1s".
                // Zero seconds gives an empty string.
                if (hour > 0 || (day > 0 && minute > 0)) res.append(hour).append(this.getUnitHour(unit, false));
                if ((minute > 0) || (second > 0 && hour > 0)) res.append(minute).append(this.getUnitMinute(unit, false));
                if (second > 0) res.append(second).append(this.getUnitSecond(unit, false));
            }
        } catch (Exception e) {
            res.append(e.toString());
        }
        return res.toString();
    }
    
    /**
     * 数字格式化.
     *
     * @param num 待处理数字
     * @param scale 小数位数
     * @param roundingMode 舍入模式
     * @return 处理完成后的数字
     */
    protected final Float numformat(Float num, int scale, int roundingMode) {
        BigDecimal bd = new BigDecimal(num.floatValue());
        bd = bd.setScale(scale, roundingMode);
        num = bd.floatValue();
        return num; 
    }
    
    /**
     * 获取天单位
     *
     * @param unit 语言标识
     * @param noall 非完整模式
     * @return 使用的时间单位
     */
    private String getUnitDay(String unit, boolean noall) {
        // The "n" language drops the label only in single-unit mode; the breakdown still falls
        // through to the Chinese label.
        if (noall && "n".equals(unit)) return "";
        if ("en".equals(unit)) return "d";
        return "天";
    }
    
    /**
     * 获取小时单位
     *
     * @param unit 语言标识
     * @param noall 非完整模式
     * @return 使用的时间单位
     */
    private String getUnitHour(String unit, boolean noall) {
        if (noall && "n".equals(unit)) return "";
        if ("en".equals(unit)) return "h";
        return "时";
    }
    
    /**
     * 获取分钟单位
     *
     * @param unit 语言标识
     * @param noall 非完整模式
     * @return 使用的分钟单位
     */
    private String getUnitMinute(String unit, boolean noall) {
        if (noall && "n".equals(unit)) return "";
        if ("en".equals(unit)) return "m";
        return "分"; 
    }
    
    /**
     * 获取秒单位
     *
     * @param unit 语言标识
     * @param noall 非完整模式
     * @return 使用的秒单位
     */
    private String getUnitSecond(String unit, boolean noall) {
        if (noall && "n".equals(unit)) return "";
        if ("en".equals(unit)) return "s";
        return "秒";
    }

}
