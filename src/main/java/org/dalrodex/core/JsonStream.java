/*
 * Flattens a string into a map of string fields. Brace-wrapped text is parsed with fastjson and
 * each top-level entry is stored as text, other text lands under data, and braces that fail to
 * parse give error and msg fields.
 */
package org.dalrodex.core;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JsonStream {
    HashMap<String, String> fields = null;
    
    public JsonStream(String jsonstr){
        fields = new HashMap<>();
        int len = jsonstr.length();
        // An empty string throws here because charAt(0) has no character to read.
        if(jsonstr.charAt(0) != '{' || jsonstr.charAt(len - 1) != '}'){
            fields.put("data", jsonstr);
            return;
        }
        
        JSONObject json = null;
        try{json = JSON.parseObject(jsonstr);}catch(Exception e){}
        
        if(json != null){
            Iterator it = json.entrySet().iterator();
            Map.Entry entry = null;
            
            while(it.hasNext()){
                entry = (Map.Entry)it.next();
                // Nested objects and arrays are stored as their String.valueOf text.
                fields.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
            entry = null;
            it = null;
            return;
        }
        
        fields.put("error", "1");
        fields.put("msg", "Wrong json format!");
    }
    
    public HashMap<String, String> getFields(){
        return fields;
    }
}
