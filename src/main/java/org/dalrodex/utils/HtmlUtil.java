package org.dalrodex.utils;

import java.util.HashMap;
import java.util.Map;

/* HTML 字符串处理 */
public class HtmlUtil {

    /* HTML特殊字符： > < ' " 空格 ( ) ; */
    private static HashMap<Character, String> entities = new HashMap<Character, String>() {
        {
            put('>' , "&gt;");
            put('<' , "&lt;");
            put('\'', "&apos;");
            put('"' , "&quot;");
            // Space maps to &nbsp;, so unentities turns every &nbsp; back into a plain space. '&'
            // itself is not escaped.
            put(' ' , "&nbsp;");
            put('(' , "&lpar;");
            put(')' , "&rpar;");
            put(';' , "&semi;");
        }
    };


    /* 对HTML标签内字符转换为 Unicode 字符显示 ,为兼容 unescape方法 */
    public static String escape(String str) {
        String res = "";
        int len = str.length();
        StringBuilder tmp = new StringBuilder();
        tmp.ensureCapacity(len*6);
        for(int i=0;i<len;i++){
            char j = str.charAt(i);
            // Letters and digits pass through unchanged, including non-ASCII letters. Other chars
            // below 256 become %XX, e.g. space gives "%20" and '\n' gives "%0a". Higher chars
            // become %u plus four hex digits, e.g. U+4E2D gives "%u4e2d" and U+0300 gives "%u0300".
            if(Character.isDigit(j) || Character.isLowerCase(j) || Character.isUpperCase(j))
                tmp.append(j);
            else if(j<256){
                tmp.append("%");
                if(j<16){
                    tmp.append("0");
                }
                tmp.append(Integer.toString(j,16));
            }
            else{
                tmp.append("%u");
                if(j<4096){
                    tmp.append("0");
                }
                tmp.append(Integer.toString(j,16));
            }
        }
        res = tmp.toString();
        tmp = null;
        return res;
    }

    /* 对标签 Unicode 字符显示转换为字符串，配合 escape 方法 */
    public static String unescape(String enstr) {
        String res = "";
        StringBuilder tmp = new StringBuilder();
        int len = enstr.length();
        tmp.ensureCapacity(len);
        int lastPos = 0; int pos = 0; char ch;
        while(lastPos<len){
            pos = enstr.indexOf("%",lastPos);
            if(pos==lastPos){
                // Expects exactly four hex digits after %u and two after %. A truncated or non-hex
                // sequence throws.
                if(enstr.charAt(pos+1)=='u'){
                    ch = (char)Integer.parseInt(enstr.substring(pos+2,pos+6),16);
                    tmp.append(ch);
                    lastPos = pos+6;
                } else{
                    ch = (char) Integer.parseInt(enstr.substring(pos + 1, pos + 3), 16);
                    tmp.append(ch);
                    lastPos = pos + 3;
                }
            }
            else{
                if(pos==-1){
                    tmp.append(enstr.substring(lastPos));
                    lastPos=len;
                }
                else{
                    tmp.append(enstr.substring(lastPos, pos));
                    lastPos=pos;
                }
            }
        }
        res = tmp.toString();
        tmp = null;
        return res;
    }

    /* HTML特殊字符(", ', (, ), ;, <, >, nbsp),转义处理 */
    public static String entities(String str) {
        String res = "";
        int len = str.length();
        StringBuilder tmp = new StringBuilder();
        String t = null;
        for(int i=0;i<len;i++){
            char j = str.charAt(i);
            t = entities.get(j);
            if(t != null) {
                tmp.append(t);
            } else{
                tmp.append(j);
            }
        }
        res = tmp.toString();
        return res;
    }

    /* 反转义处理HTML特殊字符(", ', (, ), ;, <, >, nbsp) */
    public static String unentities(String str) {
        String res = str;
        for (Map.Entry<Character, String> item : entities.entrySet()) {
            res = res.replace(item.getValue(), item.getKey().toString());
        }
        return res;
    }

    /* 去除HTML，获取文字内容 */
    public static String totext(String htmlstr) {
        // Named entities of 1 to 10 letters go first, then tags, then any leftover ( ) / > <
        // characters. For example "<p>a (b)</p>" gives "a b". Numeric entities such as &#39; are
        // kept.
        return htmlstr.replaceAll("\\&[a-zA-Z]{1,10};", "").replaceAll("<[^>]*>", "").replaceAll("[(/>)<]", "");
    }
}
