/*
 * Template formatter that rounds a number half-up to the decimals named by the pattern and returns
 * it as a Float.
 */
package org.dalrodex.view;

import java.math.BigDecimal;

import org.beetl.core.Format;

/**
 * 数字格式化
 * 
 *
 */
public class NumFormat implements Format {

    /* (non-Javadoc)
     * @see org.beetl.core.Format#format(java.lang.Object, java.lang.String)
     */
    @Override
    public Object format(Object num, String pattern) {
        Float price = 0F;
        int scale = 2;
        try {
            // A null or non-numeric pattern keeps the scale at 2, and an unparseable value leaves
            // the result at 0.
            scale = Integer.parseInt(pattern);
        } catch (Exception e) {}
        try{
            price = price(Float.parseFloat(num.toString()), scale, BigDecimal.ROUND_HALF_UP);
        } catch (Exception e) {}
        return price;
    }
    
    /**
     * 价格数字格式化(number)
     *
     * @param price 待处理金额
     * @param scale 小数位数
     * @param roundingMode 舍入模式
     * @return 处理完成后的金额
     */
    protected final Float price(Float price, int scale, int roundingMode) {
        // Rounding starts from the Float's decimal text, so 1.005f with scale 2 becomes 1.01.
        BigDecimal bd = new BigDecimal(price.toString());
        bd = bd.setScale(scale, roundingMode);
        price = bd.floatValue();
        return price; 
    }

}
