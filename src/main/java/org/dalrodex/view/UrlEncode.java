/*
 * Template formatter that applies the inherited escape method only when the pattern is exactly
 * "escape", and urlencode otherwise, including for a null pattern.
 */
package org.dalrodex.view;

import org.beetl.core.Format;
import org.dalrodex.core.Utils;

/**
 * 字符串格式化-自动编码.
 *
 */
public class UrlEncode extends Utils implements Format {

    /* (non-Javadoc)
     * @see org.beetl.core.Format#format(java.lang.Object, java.lang.String)
     */
    @Override
    public Object format(Object urlstr, String pattern) {
        if ("escape".equals(pattern))
            return escape(urlstr.toString());
        else
            return urlencode(urlstr.toString());
    }

}
