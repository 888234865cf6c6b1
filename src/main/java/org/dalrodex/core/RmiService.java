package org.dalrodex.core;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.rmi.Naming;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

public class RmiService implements Runnable {
    private static String charset = "UTF-8";
    private static Config conf = null;
    private static Registry registry = null;

    /**
     * The registry field is static, so only the first successful call creates a registry, while
     * every call replaces conf and charset. A failure, such as a port already in use, is only
     * printed and leaves registry null, so a later call tries again.
     */
    public final void initConf(Config conf,int port) {
        RmiService.conf = conf;
        charset = Config.get("charset");
        try {
            if (registry == null) {
                registry = LocateRegistry.createRegistry(port);
                System.setProperty("java.rmi.server.hostname", Config.get("rmi_host"));//设置服务IP
            }
        } catch (Exception ex) {
            System.out.println(ex.toString());
        }
    }

    @Override
    public final void run() {
        loadtab();
    }

    public final void loadtab() {
        StringBuilder sb = new StringBuilder();
        // The table path is ROOT_PATH with data/rmitab appended directly, with no separator added
        // between them.
        String rmipath = sb.append(Config.get("ROOT_PATH")).append("data/rmitab").toString();
        File file = new File(rmipath);
        if (file.exists() && file.length() > 0) {
            BufferedReader bufReader = null;
            try {
                bufReader = new BufferedReader(new FileReader(file));
                String name = null;
                JkasRmi jrmi = null;
                while ((name = bufReader.readLine()) != null) {
                    // Lines of zero or one character are skipped, and any longer line is used
                    // untrimmed as a service name.
                    if (name != null && name.length() > 1) {
                        sb.delete(0, sb.length());
                        jrmi = (JkasRmi) Class.forName(sb.append(Config.get("rmi_package")).append(".").append(name).append("Impl").toString()).newInstance();
                        sb.delete(0, sb.length());
                        Naming.rebind(sb.append("rmi://").append(Config.get("rmi_host")).append(":").append(Config.get("rmi_port")).append("/").append(name).toString(), jrmi);
                    }
                }
            } catch (Exception ex) {
                // The catch sits outside the loop, so the first name that fails to load or bind
                // stops all later lines of the table.
                System.out.println(ex.toString());
            } finally {
                try {
                    if (bufReader != null) {
                        bufReader.close();
                    }
                } catch (Exception ex) {
                    System.out.println(ex.toString());
                }
            }
        }
        sb = null;
    }

    public static final void unLoadtab() {
        StringBuilder sb = new StringBuilder();
        String rmipath = sb.append(Config.get("ROOT_PATH")).append("data/rmitab").toString();
        File file = new File(rmipath);
        if (file.exists() && file.length() > 0) {
            BufferedReader bufReader = null;
            try {
                bufReader = new BufferedReader(new FileReader(file));
                String name = null;
                while ((name = bufReader.readLine()) != null) {
                    if (name != null && name.length() > 1) {
                        sb.delete(0, sb.length());
                        Naming.unbind(sb.append("rmi://").append(Config.get("rmi_host")).append(":").append(Config.get("rmi_port")).append("/").append(name).toString());
                    }
                }
            } catch (Exception ex) {
                System.out.println(ex.toString());
            } finally {
                try {
                    if (bufReader != null) {
                        bufReader.close();
                    }
                } catch (Exception ex) {
                    System.out.println(ex.toString());
                }
            }
        }
        sb = null;
    }

    private final void release() {

    }

    /**
     * Names are unbound before the registry is unexported, and the forced unexport drops the
     * registry even with calls in progress; every exception here is discarded.
     */
    public static void stopService() {
        try {
            unLoadtab();
            if (registry != null) {
                UnicastRemoteObject.unexportObject(registry, true);
            }
        } catch (Exception ex) {
        }
    }
}
