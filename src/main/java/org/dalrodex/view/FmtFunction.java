/*
 * Template function that uses its first argument as a String.format pattern and the rest as its
 * values, returning the exception text when formatting throws.
 */
package org.dalrodex.view;

import org.beetl.core.Context;
import org.beetl.core.Function;
import org.dalrodex.core.Utils;

public class FmtFunction extends Utils implements Function {
    
    @Override
    public String call(Object[] paras, Context ctx) {
        // With a single argument the pattern text comes back unformatted; paras[0] must not be
        // null.
        String res = paras[0].toString();
        int len = paras.length, flen = len - 1;
        if (len > 1) {
           Object[] params = new Object[flen];
            for (int i = 0; i < flen; i++) {
              params[i] = paras[i + 1];
            }
            try {
                res = String.format(res, params);
            } catch (Exception e) {
                res = e.toString();
            }
        }
        return res.toString();
    }
    
}
