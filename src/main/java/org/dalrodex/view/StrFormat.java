/*
 * Template formatter that uses the value as a String.format pattern and the comma-separated tokens
 * of the pattern argument as its arguments, turning numeric tokens into numbers first.
 */
package org.dalrodex.view;

import java.math.BigDecimal;

import org.beetl.core.Format;
import org.dalrodex.core.Utils;

/**
 * The Class StrFormat.
 * 
 *
 */
public class StrFormat extends Utils implements Format {
    
    /* (non-Javadoc)
     * @see org.beetl.core.Format#format(java.lang.Object, java.lang.String)
     */
    @Override
    public Object format(Object str, String pattern) {
        String res = str.toString();
        if (!isEmpty(pattern)) {
            String t = "";
            Object[] tokens = pattern.split(",");
            Object[] paras = new Object[tokens.length];
            int i = 0;
            for (Object obj : tokens) {
                t = obj.toString();
                if (isNumeric(t)) {
                    try {
                        // A dot after the first character makes a Float, otherwise an Integer. For
                        // example, "2,1.5,x" gives 2, 1.5f and "x".
                        if (t.indexOf(".") > 0) {
                            paras[i] = new Float(toFloat(t));
                        } else {
                            paras[i] = new Integer(toInt(t));
                        }
                    } catch (Exception e) {
                        res = e.toString();
                    }
                } else {
                    paras[i] = t;
                }
                i++;
            }
            try {
                // A mismatched argument, such as %d with a Float token, throws here, and the
                // exception text becomes the result.
                res = String.format(res, paras);
            } catch (Exception e) {
                res = e.toString();
            }
            
        }
        return res;
    }
    
    /**
     * 是否数字
     *
     * @param str 字符串
     * @return is numeric
     */
    private boolean isNumeric(String str) {
        // Any text BigDecimal accepts counts as numeric, including "1e3".
        try {
            new BigDecimal(str).toString();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    
}
