/*
 * Loads data/config.ini from the web root once, when the class initialises, into a static
 * Properties shared by every caller. The web root is found by locating "WEB-INF" in the directory
 * that holds this class, and the loader then adds ROOT_PATH and os entries. get returns "" for a
 * missing key, and set changes one key and rewrites the whole file.
 */
package org.dalrodex.core;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Properties;

/**
 * 读取配置文件的类,单例模式(全局只有一个实例)
 */
public final class Config {

    private static String inipath = "";

    private static Properties properties = new Properties();
    
    private static boolean iswindows = false;
    
    /**
     * This is declared after the other statics so they already hold their initial values when the
     * constructor fills them. Declared above properties, the loaded values would be replaced by a
     * new empty Properties.
     */
    private static Config INSTANCE = new Config();

    /**
     * 构造函数
     */
    private Config() {
        FileInputStream fis = null;
        InputStreamReader isr = null;
        try {
            Class clz = this.getClass();
            
            // The directory holding this class, decoded ("%20" is a space) and with "file:" stripped
            // to leave a filesystem path.
            this.inipath = java.net.URI.create(clz.getResource("").getPath()).getPath().replace("file:", "");
            
            String os = System.getProperty("os.name").toLowerCase();
            if (os.startsWith("win")) {
                this.iswindows = true;
                // On Windows the path starts like "/C:/app/", so dropping the first character
                // leaves "C:/app/".
                this.inipath = this.inipath.substring(1);
            }
            // The web root is everything before "WEB-INF". For
            // "/srv/app/WEB-INF/classes/org/dalrodex/core/" it is "/srv/app/", and the config file is
            // "/srv/app/data/config.ini".
            String root_path = this.inipath.substring(0,this.inipath.indexOf("WEB-INF"));
            StringBuilder sb = new StringBuilder(root_path);
            
            this.inipath = sb.append("data/config.ini").toString();
            sb.delete(0, sb.length());
            sb = null;
            fis = new FileInputStream(this.inipath);
            isr = new InputStreamReader(fis,"UTF-8");

            this.properties.load(isr);
            // A non-empty root_path in the file replaces the derived web root as ROOT_PATH; an
            // empty one is ignored.
            Object custom_root_path = this.properties.get("root_path");
            if(custom_root_path!=null){
               String crp = custom_root_path.toString();
               if(!crp.equals("")){
                  root_path = crp;
               }
               crp = null;
            }
            custom_root_path = null;
            this.properties.setProperty("ROOT_PATH", root_path);
            this.properties.setProperty("os", os);
            
            clz = null;
        } catch (FileNotFoundException e) {
            // A missing or unreadable file is only printed, which leaves properties empty, so get
            // returns "" for every key except charset.
            System.out.println(e.toString());
        } catch (IOException e) {
            System.out.println(e.toString());
        } finally{
            try{if(fis!=null){fis.close();}}catch(Exception fe){}
            try{if(isr!=null){isr.close();}}catch(Exception fe){}
        }
        fis = null;
        isr = null;
    }

    /**
     * 根据key获取一个值
     * @param k key 获取的key名称
     * @return value String 获取的key对应的value值
     */
    public static String get(String k) {
        String v = "";
        Object object = properties.get(k);
        if (object != null) {
            v = object.toString();
        }
        // charset defaults to UTF-8 when it is unset or empty.
        if (k.equals("charset") && (v == null || v.equals(""))) {
            v = "UTF-8";
        }
        return v;
    }

    /**
     * 保存属性值到配置文件
     * @param k key 键
     * @param v value 值
     * @return boolean 是否保存成功
     */
    public boolean set(String k, String v) {
        boolean res = false;
        OutputStream fos = null;
        try {
            // Opening the stream empties the file first. store then writes every property,
            // including the added ROOT_PATH and os, and the file's earlier comments and order are
            // not kept.
            fos = new FileOutputStream(this.inipath);
            properties.setProperty(k, v);
            properties.store(fos, null);
            res = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally{
            try{if(fos!=null){fos.close();}}catch(Exception fe){};
        }
        fos = null;
        return res;
    }
    
    public static boolean isWindows(){
        return iswindows;
    }
    
    public static Config getInstance(){
	if(INSTANCE == null){
	     INSTANCE = new Config();
	}
	return INSTANCE;
    }
}
