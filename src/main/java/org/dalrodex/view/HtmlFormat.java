/*
 * Template formatter that picks an HTML or escape transform by pattern name, using helpers
 * inherited from Utils; a null value gives an empty string.
 */
package org.dalrodex.view;

import org.beetl.core.Format;
import org.dalrodex.core.Utils;

/**
 * 字符串格式化-Html内容格式化.
 */
public class HtmlFormat extends Utils implements Format {

    /* (non-Javadoc)
     * @see org.beetl.core.Format#format(java.lang.Object, java.lang.String)
     */
    @Override
    public Object format(Object str, String pattern) {
        if (str == null) return "";
        // An empty pattern defaults to entity encoding, and an unrecognised pattern returns the
        // value's text unchanged.
        if (isEmpty(pattern) || "en".equals(pattern)) return htmlentities(str.toString());
        if ("unen".equals(pattern)) return htmlunentities(str.toString());
        if ("es".equals(pattern)) return escape(str.toString());
        if ("unes".equals(pattern)) return unescape(str.toString());
        if ("text".equals(pattern) || "txt".equals(pattern)) return html2text(str.toString());
        if ("entext".equals(pattern) || "entxt".equals(pattern)) return htmlentities(html2text(str.toString()));
        return str.toString();
    }

}
