/*
 * Template formatter that cuts the value to the length given by the pattern, appending "..." only
 * when it was longer.
 */
package org.dalrodex.view;

import org.beetl.core.Format;

/**
 * The Class StrCut.
 */
public class StrCut implements Format {

    /* (non-Javadoc)
     * @see org.beetl.core.Format#format(java.lang.Object, java.lang.String)
     */
    @Override
    public Object format(Object strobj, String pattern) {
        StringBuilder res = new StringBuilder("");
        String str = strobj.toString();
        int len = str.length();
        // A non-numeric pattern throws NumberFormatException to the caller.
        int l = Integer.parseInt(pattern);
        if (len > l) {
            res.append(str.substring(0, l)).append("...");
        } else {
            res.append(str);
        }
        return res.toString();
    }

}
