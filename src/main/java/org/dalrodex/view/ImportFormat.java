/*
 * Template formatter that appends the pattern as path segments, turning & and = into /, then the
 * configured url_endwith suffix.
 */
package org.dalrodex.view;

import org.beetl.core.Format;
import org.dalrodex.core.Utils;

/**
 * 请求路径URL格式化.
 *
 */
public class ImportFormat extends Utils implements Format {

    @Override
    public Object format(Object urlstr, String pattern) {
        StringBuilder res = new StringBuilder("");
        String suffix = C("url_endwith");
        res.append(urlstr.toString());
        if (!isEmpty(pattern)) {
            // Example: value /a with pattern id=3&p=2 gives /a/id/3/p/2 before the suffix.
            res.append("/").append(pattern.replace("&", "/").replace("=", "/"));
        }
        res.append(suffix);
        return res.toString();
    }

}
