/*
 * Template formatter that converts the value with toInt and renders the result through int2ip; the
 * pattern is ignored.
 */
package org.dalrodex.view;

import org.beetl.core.Format;
import org.dalrodex.core.Utils;

/**
 * Ip地址格式化
 * 
 *
 */
public class IpFormat extends Utils implements Format {

    /* (non-Javadoc)
     * @see org.beetl.core.Format#format(java.lang.Object, java.lang.String)
     */
    @Override
    public Object format(Object intip, String pattern) {
        return int2ip(toInt(intip));
    }

}
