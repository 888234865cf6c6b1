/*
 * Template formatter that renders a number as a currency string through DecimalFormat. format
 * reads a scale, a symbol or both from the pattern and parses the value. price then builds the
 * DecimalFormat pattern, reading the symbol from the currency_symbol configuration entry when none
 * was given. A value that fails to parse returns "0.00".
 */
package org.dalrodex.view;

import java.text.DecimalFormat;

import org.beetl.core.Format;
import org.dalrodex.core.Utils;

/**
 * 价格格式化工具类.
 * 用于格式化货币,根据系统配置文件中的“currency_symbol”返回货币符号
 */
public class PriceFormat extends Utils implements Format {
    
    /* (non-Javadoc)
     * @see org.beetl.core.Format#format(java.lang.Object, java.lang.String)
     */
    @Override
    public String format(Object str, String pattern) {
        String price = "0.00";
        String symbol = null;
        int scale = 2;
        if (!isEmpty(pattern)) {
            String[] t = pattern.split(",");
            int len = t.length;
            // One part is read as the scale when it is all digits, otherwise as the symbol, as in
            // "3" or "$". Two parts are symbol then scale, as in "$,3". Three or more parts are
            // ignored.
            switch(len) {
            case 1:
                if (isInt(t[0]))  scale = toInt(t[0]);
                else symbol = t[0];
                break;
            case 2:
                symbol = t[0];
                scale = toInt(t[1]);
                break;
            default:
                break;
            }
        }
        try{
            price = price(Double.parseDouble(str.toString()), symbol, scale);
        } catch (Exception e) {}
        return price;
    }

    /**
     * 货币格式化(decimal).
     *
     * @param price 金额
     * @param symbol 货币符号
     * @param scale the scale
     * @return the string
     */
    private final String price(double price, String symbol, int scale) {
        if (symbol == null)  symbol = C("currency_symbol");
        String scalestr = "0.00";
        switch(scale) {
        case 0:
            scalestr = "0";
            break;
        case 1:
            scalestr = "0.0";
            break;
        case 2:
            scalestr = "0.00";
            break;
        default:
            // 0.000000000
            if (scale > 10) scale = 10;
            // Scales of 3 and up take a prefix of zeros, so scale 4 gives substring(0, 6),
            // "0.0000". Scales above 10 are capped at 10.
            scalestr = zeros.substring(0, scale + 2);
            break;
        }
        DecimalFormat decimalFormat = new DecimalFormat(strc(symbol, new String[]{scalestr}));
        return decimalFormat.format(price);
    }

    static final String zeros = "0.000000000000000"; 
    
    /**
     * 判断是否为整数
     * @param str 传入的字符串
     * @return 是整数返回true,否则返回false
     */
    public static boolean isInt(String str) {
        // Scans backwards from the last character. An empty string returns true because the loop
        // exits before reading any character.
        int i = str.length();
        do {
            if(--i < 0) {
                return true;
            }
        } while(Character.isDigit(str.charAt(i)));
        return false;
    }
    
}
