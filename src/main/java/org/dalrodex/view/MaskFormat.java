package org.dalrodex.view;

import org.beetl.core.Format;

/**
 * 字符串格式化-掩码*号处理
 *
 */
public class MaskFormat implements Format {

    /* (non-Javadoc)
     * @see org.beetl.core.Format#format(java.lang.Object, java.lang.String)
     */
    @Override
    public Object format(Object str, String pattern) {
        if (str == null || str.toString().equals("")) return "";
        StringBuilder res = new StringBuilder(str.toString());
        int len = res.length(), start = 0, end = 0;
        boolean auto = (pattern == null || "".equals(pattern));
        if (auto) {
            // Auto mode masks from about a quarter of the way in. Example: 11 chars give start 3
            // and end 7, so "13812345678" becomes "138****5678". An end
            // before the start runs to the end, as below: "a" becomes "a****".
            start = len / 2 / 2 + 1;
            end = len / 2 + start - 1;
            if (end < start) end = len;
        } else {
            String[] se = pattern.split(",");
            int selen = se.length;
            try {
                if (selen > 0) start = Integer.valueOf(se[0]);
                if (selen > 1) end = Integer.valueOf(se[1]);
                // Negative values count from the end and stop at 0. Values past the end stop at
                // the length, and an end before the start runs to the end, so "3" alone masks from
                // index 3 on.
                if (start < 0) start = (len + start) < 0 ? 0 : len + start;
                if (start >= len) start = len;
                if (end < 0) end = (len + end) < 0 ? 0 : len + end;
                if (end >= len) end = len;
                if (end < start) end = len;
            } catch (Exception e) {}
        }
        return res.replace(start, end, "****").toString();
    }

}
