/*
 * Parses a multipart/form-data body line by line, keeping plain fields as text and copying each
 * file part to a temporary file under ROOT_PATH/temp. The constructor reads the limits and builds
 * the delimiters. save() then consumes the stream once; until it has run, the getters return null.
 * save reads each part's header lines itself and hands the body to dealformdata or savefiletotmp.
 * Those read up to the next delimiter and leave it in pre, so save knows the next line starts a
 * part. While a file is copied, its upload progress is published in the session.
 */
package org.dalrodex.core;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class Streams {
    private ServletInputStream sis = null;
    private byte[] buffer = new byte[8192];
    private static Config CONF = null;
    private HttpServletRequest req = null;
    private String boundary = null;
    private String endboundary = null;
    private String pre = "";
    ArrayList<HashMap<String,String>> files = null;
    private HashMap<String,Integer> fpos = null;
    private HashMap<String,String> fields = null;
    private HashMap<String,Long> upgress = null;
    private HttpSession sess = null;
    private String allowTypes = null;
    private String denyTypes = null;
    private long maxSize = 0;
    private String charset = "UTF-8";
    public Streams(HttpServletRequest request,HttpSession sess,Config conf,String boundary,String charset) throws Exception {
        sis = request.getInputStream();
        this.sess = sess;
        CONF = conf;
        this.allowTypes = Config.get("upload_allow_type");
        this.denyTypes = Config.get("upload_deny_type");
        try{
            // upload_max_size is in kilobytes, so 512 gives 524288 bytes. If it is missing or
            // non-numeric, maxSize stays 0, and then any file body longer than 2 bytes is refused
            // as too large.
            this.maxSize=Long.parseLong(Config.get("upload_max_size"))*1024;
        }catch(Exception ex){}
        this.req = request;
        // Lines are compared after trim, so the CRLF that ends each delimiter line does not affect
        // the match.
        this.boundary = new StringBuilder("--").append(boundary).toString();
        this.endboundary = new StringBuilder("--").append(boundary).append("--").toString();
        this.charset = charset;
    }

    public void save() throws Exception{
        this.files = new ArrayList<HashMap<String,String>>();
        this.fields = new HashMap<String,String>();
        this.fpos = new HashMap<String,Integer>();
        this.upgress = new HashMap<String,Long>();
        HashMap<String,String> file = null;
        int len = 0;
        int pos = 0;
        String cd = "";
        String ct = "";
        String cur = "";
        int index = 0;
        long filesize = 0;
        Random random = null;
        String filepath = "";
        String filename = "";
        String suffix = "";
        while((len=sis.readLine(buffer, 0, buffer.length))!=-1){
            cur = new String(buffer,0,len).trim();
            // On a delimiter, the next line, which is the part's Content-Disposition header, is
            // read at once and handled below in the same pass.
            if(cur.equals(boundary)){
                len = sis.readLine(buffer, 0, buffer.length);
                pre = cur;
            }else if(cur.equals(endboundary) || pre.equals(endboundary)){
                break;
            }
            // pre holds the last delimiter seen, whether by this loop or by a part reader, so a
            // line is parsed as a part header only right after a delimiter.
            if(pre.equals(boundary)){
                cd = new String(buffer,0,len).trim();
                String name = "";
                if((pos=cd.indexOf("filename=\""))!=-1){
                    file = new HashMap<String,String>();
                    int n = cd.indexOf("name=\"");
                    if(n!=-1){
                        // For form-data; name="f"; filename="a.png" the first name=" belongs to
                        // the field itself, and the text up to the last "; gives f.
                        name = cd.substring(n+6,cd.lastIndexOf("\";"));
                    }
                    // This read takes the part's Content-Type line, and the next one takes the
                    // blank line that ends the headers, so the body starts at the following read.
                    len = sis.readLine(buffer, 0, buffer.length);
                    ct = new String(buffer,0,len).trim();//上传的文件类型
                    len = sis.readLine(buffer, 0, buffer.length);//忽略空行
                    random=new Random();
                    filepath = new StringBuilder(String.valueOf(Config.get("ROOT_PATH"))).append("temp/").append(Long.toString(new Date().getTime())).append(random.nextInt(9999)).append(".tmp").toString();
                    // filename=" is 10 characters long, so for the header above this takes the
                    // text up to the last quote: a.png.
                    filename = cd.substring(pos+10, cd.lastIndexOf("\""));
                    suffix = "";
                    if(filename!=null && !filename.equals("")){
                        int dot = filename.lastIndexOf(".");
                        // The suffix keeps its dot and is lowercased, so Photo.JPG gives .jpg; a
                        // name without a dot gives an empty suffix.
                        suffix = dot>-1 ? filename.substring(dot).toLowerCase() : "";
                        filesize = savefiletotmp(filepath,suffix,name);
                    }else{
                        filesize = -3;
                    }
                    filename = new String(filename.getBytes(),charset);
                    if(filesize>0){
                        file.put("code", "1");
                        file.put("error", "");
                        file.put("name", name);
                        file.put("size", Long.toString(filesize));
                        file.put("filename",filename);
                        file.put("temp_name", filepath);
                        // Drops the first 14 characters of the header line, so Content-Type:
                        // image/png gives image/png.
                        file.put("type", ct.substring(14).trim());
                        file.put("suffix", suffix);
                    }else{
                        // -1 is a refused type, -2 is over the size limit and -3 is an empty
                        // filename. 0, which an empty body produces, falls to the default case.
                        switch ((int)filesize){
                            case -3: file.put("code", "-3"); file.put("error", "Empty File!"); break;
                            case -2: file.put("code", "-2"); file.put("error", "Exceeded upload size limit!"); break;
                            case -1: file.put("code", "-1"); file.put("error", "Wrong File type!"); break;
                            default: file.put("code", "0"); file.put("error", "Wrong upload!"); break;
                        }
                        file.put("name", name);
                        file.put("filename",filename);
                        file.put("size", "0");
                        file.put("temp_name", filepath);
                        file.put("type", ct.substring(14).trim());
                        file.put("suffix", suffix);
                    }
                    files.add(file);
                    // A repeated file field name keeps only the index of its last part in fpos,
                    // while files keeps every part.
                    this.fpos.put(name, index);
                    index++;
                }else if((pos=cd.indexOf("name=\""))!=-1){
                    len = sis.readLine(buffer, 0, buffer.length);
                    name = cd.substring(pos+6, cd.lastIndexOf("\""));
                    String value = dealformdata();
                    String oldv = this.fields.get(name);
                    // Repeated fields are joined with commas, so two tag values a and b give a,b;
                    // an earlier empty value is replaced instead.
                    if(oldv!=null && !oldv.equals("")) value=new StringBuilder(oldv).append(",").append(value).toString();
                    this.fields.put(name,value);
                }
            }
        }
        sis.close();
    }

    /**
     * Keeps the raw lines with their line breaks up to the next delimiter, so a multi-line value
     * keeps its inner CRLFs and loses only the final one.
     */
    private String dealformdata() throws Exception{
        String res = "";
        int len = 0;
        String s = "";
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        while((len=sis.readLine(buffer, 0, buffer.length))!=-1){
            s = new String(buffer,0,len).trim();
            pre = s;
            if(s.equals(boundary) || s.equals(endboundary)){
                break;
            }
            bos.write(buffer,0,len);
        }
        res = new String(bos.toByteArray(),charset);
        bos.close();
        if(res.endsWith("\r\n")) res=res.substring(0, res.length()-2);
        return res;
    }

    /**
     * Returns the saved byte count, -1 for a refused suffix or -2 for an oversized body. The body
     * is always read to the next delimiter, even when refused, so the stream stays aligned for the
     * next part, and the temp file is created either way.
     */
    private long savefiletotmp(String filepath,String suffix,String name) throws Exception {
        this.upgress.put(name, 0L);
        long res = 0;
        boolean cansave = true;
        if(this.denyTypes!=null && !"".equals(this.denyTypes)){//检测拒绝类型
            // A deny list refuses a file whose suffix is empty or listed, and * refuses every
            // file. An allow list other than * is checked only after that.
            if("*".equals(this.denyTypes) || suffix.length()==0 || listsType(this.denyTypes, suffix)){
                cansave = false;
                res = -1;//存在于拒绝后缀列表中,直接拒绝
            }
        }
        if(cansave && this.allowTypes!=null && !"".equals(this.allowTypes)){
            if(!"*".equals(this.allowTypes)){//设置了允许后缀，且不是全部允许
                if(!listsType(this.allowTypes, suffix)){//不在允许列表中
                    cansave = false;
                    res = -1;
                }
            }
        }
        FileOutputStream fout = new FileOutputStream(filepath);
        long hastransfered=0;
        int len = 0;
        String s = "";
        while((len=sis.readLine(buffer, 0, buffer.length))!=-1){
            s = new String(buffer,0,len).trim();
            pre = s;
            if(s.equals(boundary) || s.equals(endboundary)){
                break;
            }
            if(cansave) fout.write(buffer,0,len);
            hastransfered = hastransfered+len;
            // Allows maxSize plus the 2-byte CRLF, so with 1024 a 1027-byte body is refused. After
            // that, writing stops and the counter restarts from 0.
            if(this.maxSize + 2 < hastransfered){// the last 2 bytes are the CRLF before the boundary
                cansave = false;
                hastransfered = 0;
                res = -2;//超出文件限制
            }
            //--更新当前文件上传进度--
            upgress.put(name, hastransfered);
            sess.setAttribute("jkasupgress",this.upgress);
        }
        // A 10-byte file arrives as 12 bytes with its CRLF and is cut back to 10; an empty body
        // counts 2 and becomes 0.
        if(cansave && hastransfered >= 2) fout.getChannel().truncate(hastransfered -= 2);// the CRLF before the boundary is not the file's
        fout.close();
        if(cansave) res = hastransfered;
        return res;
    }

    private static boolean listsType(String types, String suffix) {
        if (suffix == null || suffix.length() == 0) return false;
        int from = 0;
        int at;
        while ((at = types.indexOf(suffix, from)) > -1) {
            int end = at + suffix.length();
            // A match must end at the end of the list or before a character that is not a letter
            // or digit. In .jpg,.jpeg the suffix .jpg matches before the comma, while .jp matches
            // nowhere.
            if (end == types.length() || !Character.isLetterOrDigit(types.charAt(end))) {
                return true;
            }
            from = at + 1;
        }
        return false;
    }

    public HashMap<String,String> getFields(){
        return this.fields;
    }

    public ArrayList<HashMap<String,String>> getFiles(){
        return this.files;
    }

    public HashMap<String,Integer> getFpos(){
        return this.fpos;
    }
}
