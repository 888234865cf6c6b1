/*
 * Template function that appends an optional second argument to the base in the first as path
 * segments, with & and = turned into /, and then the configured url_endwith suffix.
 */
package org.dalrodex.view;

import org.beetl.core.Context;
import org.beetl.core.Function;
import org.dalrodex.core.Utils;

/**
 * The Class UrlFunction.
 * 
 *
 */
public class UrlFunction extends Utils implements Function {
    
    @Override
    public String call(Object[] paras, Context ctx) {
        StringBuilder res = new StringBuilder("");
        String suffix = C("url_endwith");
        res.append(paras[0].toString());
        // A missing or empty second argument leaves just the base followed by the suffix.
        if (paras.length>1) {
            if (!isEmpty(paras[1])) {
                res.append("/").append(paras[1].toString().replace("&", "/").replace("=", "/").replace("//", "/ /"));
            }
        }
        res.append(suffix);
        return res.toString();
    }
    
}
