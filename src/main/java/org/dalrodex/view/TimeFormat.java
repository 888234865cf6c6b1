/*
 * Template formatter that turns a Unix timestamp into a date string with SimpleDateFormat. Values
 * shorter than 11 characters are read as seconds and longer ones as milliseconds. An empty pattern
 * means Y-m-d H:i:s.
 */
package org.dalrodex.view;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.beetl.core.Format;

/**
 * The Class TimeFormat.
 * 
 *
 */
public class TimeFormat implements Format {
    
    /* (non-Javadoc)
     * @see org.beetl.core.Format#format(java.lang.Object, java.lang.String)
     */
    @Override
    public Object format(Object timestr, String pattern) {
        long time = 0;
        String res = "";
        try {
            String tstr = timestr.toString();
            if (tstr.length() < 11) {
                // For example, "1700000000" has 10 characters, so it is multiplied by 1000; a
                // 13-character value is parsed as is.
                time = Integer.parseInt(tstr) * 1000L;
            } else {
                time = Long.parseLong(tstr);
            }
            // A zero or negative time gives an empty string, and a parse error gives the exception
            // text.
            res = time > 0 ? date(time, pattern) : "";
        } catch (Exception e) {
            res = e.toString();
        }
        return res;
    }

    /**
     * Date.
     *
     * @param time 毫秒形式的时间戳
     * @param format the format
     * @return the string
     */
    private String date(long time, String format) {
        if (format == null || format.equals("")) format = "Y-m-d H:i:s";
        // Only the exact sequence Y-m-d H:i:s is translated; any other pattern must already use
        // SimpleDateFormat syntax.
        format = format.replace("Y-m-d H:i:s", "yyyy-MM-dd HH:mm:ss");
        String res = "";
        try {
            Date date = new Date(time);
            res = date(date, format);
        } catch (Exception e) {
            res = e.toString();
        }
        return res;
    }

    /**
     * Date.
     *
     * @param date the date
     * @param format the format
     * @return the string
     */
    private String date(Date date, String format) {
        String res = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            res = sdf.format(date);
            sdf = null;
        } catch (Exception e) {
            res = e.toString();
        }
        return res;
    }

}
