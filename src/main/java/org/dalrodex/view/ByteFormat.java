package org.dalrodex.view;

import java.math.BigDecimal;

import org.beetl.core.Format;

/**
 * 字节(Byte)数格式化工具类.
 * 用于格式化Byte数,返回2位小数
 */
public class ByteFormat implements Format {
    
    /* (non-Javadoc)
     * @see org.beetl.core.Format#format(java.lang.Object, java.lang.String)
     */
    @Override
    public Object format(Object bytesize, String pattern) {
        // With no pattern, the size is divided by 1024 while it stays at 1024 or more, up to P.
        // Example: 1536 gives "1.5K", and 1572864 gives "1.5M". A unit pattern such as "m" takes the
        // same steps but stops at that unit.
        long size = 0;
        float tsize = 0;
        StringBuilder res = new StringBuilder();
        String unit = "Byte";
        boolean auto = (pattern == null || "".equals(pattern));
        try {
            // Parsing through Double accepts values like "2048.0" or "1.5E3"; unreadable input
            // counts as 0 and gives "0.0Byte".
            size = Double.valueOf(bytesize.toString()).longValue();
        } catch (Exception e) {}
        try {
            tsize = size;
            if (!auto) pattern = pattern.toLowerCase();
            // K
            if (auto || pattern.matches("[kmgtp]")) {
                if (tsize >= 1024) {
                    tsize = tsize / 1024f;
                    unit = "K";
                }
            } 
            // M
            if (auto || pattern.matches("[mgtp]")) {
                if (tsize >= 1024) {
                    tsize = tsize / 1024f;
                    unit = "M";
                }
            }
            // G
            if (auto || pattern.matches("[gtp]")) {
                if (tsize >= 1024) {
                    tsize = tsize / 1024f;
                    unit = "G";
                }
            }
            // T
            if (auto || pattern.matches("[tp]")) {
                if (tsize >= 1024) {
                    tsize = tsize / 1024f;
                    unit = "T";
                }
            }
            // P
            if (auto || "p".equals(pattern)) {
                if (tsize >= 1024) {
                    tsize = tsize / 1024f;
                    unit = "P";
                }
            }
            // The rounded Float prints without trailing zeros, so two decimals show as "1.5", not
            // "1.50".
            res.append(numformat(tsize, 2, BigDecimal.ROUND_HALF_UP)).append(unit);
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
        // new BigDecimal(float) takes the float's exact binary value, so half-up rounding acts on
        // that value, not on its decimal text.
        BigDecimal bd = new BigDecimal(num.floatValue());
        bd = bd.setScale(scale, roundingMode);
        num = bd.floatValue();
        return num; 
    }
    
}
