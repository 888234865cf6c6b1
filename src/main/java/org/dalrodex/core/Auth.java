/*
 * Decides whether a domain is licensed by reading an encrypted license file and running a script
 * through JsEngine that reports expiry and a serial to match. init must run first because it sets
 * the charset, builds the script engine and reads the license. verifySign remembers each approved
 * domain in a shared set. setAuth, driven by AuthTask, re-reads the file and turns authorization
 * off for good once a check has run and the license is gone or the script reports it expired.
 */
package org.dalrodex.core;

import java.io.File;
import java.util.HashSet;

import org.dalrodex.utils.JsEngine;

public final class Auth implements AuthInterface{

    /**
     * Key text handed to the script as its third init argument.
     */
    private static String k = "LE7f0md95tOx0njp5cIRFsiALPvMISK3d7pRgM9xAY1c5g0HVzTrccKKLrcvAsMoMQWjPQNVcfBIwD0Af/PNrjUzQyUkJbwCs7QVkLFq2dcWf8qdoERYDQZswvOed8K10yvBp/3SvZ4qXnEC7oJukbgSUTDCDMitiaw6qkWuhGNNAgMBAAECggEAAfH4dQUHmhMRy7lluFw4KmlBPJpRwNY/XMeEwlgNjOm5DII9smbF141uPbtlI67wuE899TLAx3vchEdz773fE1dHkc6Ad68qXTHDtQzR1VM5Ch9duLI3E+Sr804sSsClwTIsVbiHJytQOFltF49fbyDFHlCMsWxMTzqr7P+EdTtRVu8UUJjOjzloiIwIVBScqKwUqueJS24QPPyr/dOlVbTkXvxrVLpEj7ZOom/TuzE2QAqkeNWGaNVKnPcm37ch12A8NbeIKNQWVB3nHZcsJFrk2AxRxWrJRHJJwF3gV0mE625idQicfB5oUeoP9+cg65p1/AKze8fG5VcTHixPeQKBgQDazBZlh6O4D+x5RmrWew/2e64kz3i6T1Y1rcuzaOHEqrxqmO62wDW2AiIs+TIECIYzBNXeoFlTBA4UKgPaTRz7N3J2tKT/x5suZwq8OTL4To71J3mTDC3LKYe8yAOoMsjkfAVYOmXNwqzuLbS98900vEMukPpV7W0P44mmTMI9XwKBgQC2WHRDKJxAjUDVFxkA1PMvgNJLGWLeZxR6S8tWFgIAmu7GJY3y2z4mM0dEgCeySU78yfAO9tF/HLsYe8zkp19KuXGr8mZ8Rkj7Sk3dkVO0/hJCE4Si+5SIfZSojLY6sgcVhvLMlYFGeZDTebjdhuFSSRqn6YDEmEjW07GxJJjy0wKBgQDRgLQ9WajRmSXEZkHsx39cc8cm5iZit48D7TtsuhPcPeQWagPBp8CGW/qfd6mFpSfi+FFVT9LYI7zbX/O6dzY18jy/H3ASnu2fe/kSi+6bRpWqdrb5r6K1szmO8TJXPvGPnpV7isdqQ2tU0R0M+dIpKc9malnaJ3LT0Ps/6qXfHwKBgHIZBya+0obR3C96NHsAxOqEgRHc4LCpb3bW1nUXcElQqPfzp86+wTTGAWIrjqtQk8w5z6yNZKlVIP1A+gRZdpcbUrV1CAvbLu+Onwp1VRt7n5EZBXW2VkrRyaNt6NjxbN1bg7HgGvQuPSEWmUaEj5kdhUBsK9bYMzu5WwatD8dhAoGABzoRYOd7VHmy9fCjJrEPGpbwM4esUoDvpOPYJILYUnwqDfLAjHdyGtVTJSMHqc4cG3my+XnuQzJmevmco0aJLMaVLJ1p8o6LqmbTZgcPBYp8NPbLaZuddsAeQpKrIViQqXR3Jr76SjXdIC+29gMdQ/07BiF86LIqaEFjrd+sZJw=";
    /**
     * Joined after k3 and base64-decoded to form the RSA key that decrypts the text after the
     * license's last semicolon.
     */
    private static String k2 = "65BNXy6x5tPX/cbfraqhSRByiuByyg+cQKBgQDKPvfJs+21kgEV2EnMFfN0qOGhGhLSE/+WFkwIbckVNCkK8PrEHHoktAIK/+8k3Q3qdOeVeqj5jAPO22G+Rw06OdQT9pvYI5FO36EjebzFBBKFfj9Ue9qnEjSJwUEcdnG7t/K02VVjXFrbOF+Lo15UsQt6IVBmOLc3HuGTIURPTQKBgHvUMZ4du3V//gt7RB9e7PHAXfK9fSsr+TbasxknAPAupth+thCp9hs6SVm5GjVR59EZc9f623CVJHANCgs3eONFm2onVZVKA6Yerpd3z6DJaiXFdTiUtUAhIvbW0OtaAdY8bQL/XCBaI3kjLvo44pppx/tsfYbc7rclSlwzNmLBAoGAOGr8YI4K373NA7UEUSRGd+Ksnm5RlbzybYHmz+sgTwPv9xdmPNLc1+RHNZ5TrerkeOUHvVEsVgDTBx930sarT/TVzoPa0Z6KaIBFyUmqeSM7r3WaYQzz3+taMJtyeGgqLf2QfRarlT4sMj81mBSIugNxei5U6U8k/QFmV87N6XkCgYB8mgidqHfZFpaCTafnZsU620QQ8s2CBhZ1BDGmeojc9IHFqK0elEcBlHDgwqHm9LSMI0ztrH29PZjvLoX75mJHAmaydCCTpTMYU4Ki7WRUXVIOre2crrIQEbnQMOLM4Q+hOAhBXa7ibw9cGAr4ShiCE1TuV0d56ZawKRdobTCXrg==";
    private static String k3 = "MIIEvAIBADANBgkqhkiG9w0BAQEFAASCBKYwggSiAgEARsFXSYYfcV7JkR2BdvUVJMb43IkLPFojrbjJn7AfUlDkHSArZuHljRTcF7R67vjpbM3Ur3h9dxHVGg/OCfM/3rcMi9T1dQcuC6uj9xNNLoJhk97UyQ4QRovBFFqtSq6NEt+FeGUf0VWnjZ2YzVotZyBh0bL7qKPcRmdIcRCS6zvSGvv/fXSKZPa8Ah1ZaZOw7h1nkFy8lOLzz0hg71+Z2svdVEv9FNYDoFbj4IrFYsP0vkwVOYe5gMfjkLcQBj3qi5ghnx9tgxMUp76BoIxNeSPh9Y4kmSlsZjBS4HRghLi2fhtr6lIjo9jcYw9k50d4au7VE998Z2T3Lp+kzfTkhcqzA6n4SwECLJFOngEUaSlEgbOHKlLkImNg1ABENSW9nLlDNChFGziLy6mG9OS8DoxqYQYfk1Obn5+obeaob7NHSBQc8Fc5h/PBAnVkgUHb4A7HAUAnXL3gr9pjjcsfwC8y56rpgxN1gsSNY3PZqsBYU0rBi8PBZkUBTKtD3bm32XknyJ6G5dAfzNkN2pyTeir7/zlO50sX6hba9QMcQTGGrxQPuSL0zxeCCQ2gm94dJkGd1tJNI/q4eg2hqviBrLgdsu3RJjEL07LKpz1cMo9uWq6F+RgHK9IYskdM2LduJy4XP9SKIR6GFmlnPGE/yCOF5VmFJV9sNPTfaHsIrYAnnDzP8zBrKMnfQtxaaQXKqQXOmBbrj+v2wSeZLg2a76ACQ0wfIim2wnfToSMr/lOsir2AC5HyAVz/5pWNCkt2+baXxBwMj0jMfSHHU1NfM0Xfep/QETQiTKJLgpyyCSVSsExjhJRqCnuT6zzS4OSNmprcU5CPgK9Pm";
    
    private static Config conf = null;
    private String root_path = "";
    private static String charset = "UTF-8";
    private static org.dalrodex.utils.Utils utils = null;
    private static JsEngine je = null;
    /**
     * Starts true and is only ever set to false, by setAuth; nothing sets it back.
     */
    private static boolean isAuth = true;
    /**
     * Set once a sign call has run its script without throwing, so setAuth cannot revoke before a
     * first check.
     */
    private static boolean isStart = false;
    private static String license = null;
    private static boolean verified = false;
    /**
     * Modification time of the license file last read; zero makes the next getLicense read the
     * file again.
     */
    private static long lastmodify = 0;
    /**
     * Domains already approved; entries are never removed, so later revocation only acts through
     * isAuth.
     */
    private static HashSet<String> h = new HashSet<String>();

    public Auth(){}

    public static final void init(Config config){
        conf=config;
        charset=Config.get("charset");
        if(charset==null || "".equals(charset)){
            charset="UTF-8";
        }
        utils=new org.dalrodex.utils.Utils(charset);
        je = new JsEngine(charset);
        getLicense();
    }

    public static final boolean verifySign(String domain){
        boolean res = false;
        if(isAuth){
            // Approved domains skip the script, while rejected ones run it again on every call.
            if(h.contains(domain)){
                res=true;
            }else{
                res=sign(domain,license);
                if(res){
                    h.add(domain);
                }
            }
        }
        return res;
    }
    
    /**
     * Loads the script with getClassData, calls its init with the license, the domain and k, and
     * succeeds only when expired is not 1 and the RSA-decrypted serial contains the script's r
     * value.
     */
    private static final boolean sign(String str,String license){
        boolean res = false;
        String jstr = "";
        if(license!=null){
            try{
                jstr = getClassData("org.dalrodex.core.Auth",license);
                je.init(jstr);
                je.call("init",new Object[]{license,str,k});
                boolean expired = false;
                try{
                    // An error from the script counts as not expired.
                    expired="1".equals(je.call("expired"));
                }catch(Exception e){}
                if(!expired){
                    String serial = "";
                    try{
                        // rsaDecodeBytes turns an RSA failure into the exception text, so serial
                        // may hold that text; other failures leave it empty.
                        serial = new String(rsaDecodeBytes(org.dalrodex.utils.Utils.base64ToBytes(je.call("k")),org.dalrodex.utils.Utils.base64ToBytes(je.call("l"))),charset);
                    }catch(Exception e){}
                    if(serial.contains(je.call("r"))){
                        res=true;
                    }
                }else{
                    System.out.println(je.call("es"));
                }
                isStart=true;
            }catch(Exception e){
                System.out.println(e.toString());
            }
        }
        return res;
    }

    /**
     * Reads the license at ROOT_PATH plus a fixed relative path; a missing file or any error
     * clears the license and the timestamp, so the next call reads again.
     */
    private static final void getLicense(){
        String filePath = concat(String.valueOf(Config.get("ROOT_PATH")),"/data/certs/jkas.license").toString();
        String res = "";
        try{
            File file = new File(filePath);
            if(file.exists()){
                long t = file.lastModified();
                // only re-read the license when the file has changed
                if(t!=lastmodify){
                    lastmodify=t;
                    license=new String(org.dalrodex.utils.Utils.DesDecodeFile(filePath,org.dalrodex.utils.Utils.md5(strc(8.4404194576E10,1.76468886724E11,1.45025395684E11,2.038432201E11)),strc(6.51219361E10,7.3383559236E10,1.06183436164E11)),charset);
                }
            }else{
                license=null;
                lastmodify=0;
                System.out.println("license don't exits");
            }
        }catch(Exception e){
            license=null;
            lastmodify=0;
            System.out.println(e.toString());
        }
    }
    
    /**
     * Never throws: on failure it returns the bytes of the exception text.
     */
    private static final byte[] rsaDecodeBytes(byte[] prikey,byte[] enstr){
        byte[] res = null;
        try{
            res=org.dalrodex.utils.Utils.RsaDecode(prikey,enstr);
        }catch(Exception e){
            res=e.toString().getBytes();
        }
        return res;
    }
    private final String getAuthKey(){
        return k;
    }
    /**
     * The resource path is the class name with dots turned into slashes plus a .bin suffix, so
     * org.dalrodex.core.Auth maps to /org/dalrodex/core/Auth.bin; on error the exception text is
     * returned as the data.
     */
    private static String getClassData(String name,String license){
        String data = "";
        try{
            data = org.dalrodex.utils.Utils.DesDecodeResourceFile(
                strc("/",name.replace(".","/"),".","b","i","n"),
                new String(rsaDecodeBytes(org.dalrodex.utils.Utils.base64ToBytes(strc(k3,k2)),org.dalrodex.utils.Utils.base64ToBytes(license.substring(license.lastIndexOf(";")+1))),charset),
                strc("B","low","f","is","h")
            );
        }catch(Exception e){
            data=e.toString();
        }
        return data;
    }
    
    /**
     * Revokes only after a prior check has run, and only when no license is loaded or the last
     * loaded script reports it expired.
     */
    public static final void setAuth(){
        getLicense();
        if(isStart && (license==null || expired())){
            isAuth=false;
        }
    }
    public static final boolean getAuth(){
        return isAuth;
    }
    /**
     * Asks the script loaded by the last sign call; any error counts as not expired.
     */
    private static boolean expired(){
        boolean res = false;
        try{
            res="1".equals(je.call("expired"));
        }catch(Exception e){
        }
        return res;
    }
    
    /**
     * Appends each extra string to the first, in order.
     */
    private static final StringBuilder concat(String str,String ...strs){
        StringBuilder strb = new StringBuilder(str);
        for (int i=0;i<strs.length;i++){
            strb.append(strs[i]);
        }
        return strb;
    };
    // each number encodes one character
    private static final String strc(double... n){
        StringBuilder strb = new StringBuilder();
        for (int i = 0;i<n.length;i++){
            strb.append((char)((Math.sqrt(n[i])/1963)/2));
        }
        return strb.toString();
    }
    /**
     * Joins the strings the same way as concat, returning a String.
     */
    private static final String strc(String str,String... strs){
        return concat(str,strs).toString();
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }
}
