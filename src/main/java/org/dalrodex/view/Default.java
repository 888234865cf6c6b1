/*
 * Template formatter that returns the value's text, but returns the pattern argument instead when
 * the value is null or its text is empty.
 */
package org.dalrodex.view;

import org.beetl.core.Format;

/**
 * The Class Default.
 */
public class Default implements Format {
    
    /* (non-Javadoc)
     * @see org.beetl.core.Format#format(java.lang.Object, java.lang.String)
     */
    @Override
    public Object format(Object strobj, String value) {
        String res = value;
        if (strobj != null) {
            String r = strobj.toString();
            if (!r.equals("")) {
                res = r;
            }
        }
        return res;
    }
    
}
