package org.dalrodex.core;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Socket;

import org.apache.commons.beanutils.MethodUtils;

/**
 * Serves one RPC connection. The client writes, with Java serialization, the class name (String),
 * the method name (String) and the arguments (Object[]); the reply is one object, the method's
 * result, or an error String. Class names are prefixed with rpc_package when that is set; only
 * classes that extend JkasRpc are served.
 */
public class RpcService implements Runnable {
	private Socket socket = null;
	private String pkg = null;

	public final void initConf(Socket socket, Config conf) {
		this.socket = socket;
		this.pkg = Config.get("rpc_package");
	}

	@Override
	public final void run() {
		try {
			// The header goes out first, so a client may open its streams in either order.
			ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
			out.flush();
			ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
			Object res;
			try {
				String name = (String)in.readObject();
				String method = (String)in.readObject();
				Object[] args = (Object[])in.readObject();
				if(args == null) args = new Object[0];
				if(pkg != null && !pkg.equals("")) name = pkg + "." + name;
				// Not initialized before the check, so a refused class runs no code.
				Class<?> clazz = Class.forName(name, false, RpcService.class.getClassLoader());
				if(!JkasRpc.class.isAssignableFrom(clazz)){
					res = "class " + name + " does not extend JkasRpc";
				}else{
					Method found = null;
					for(Method m : clazz.getMethods()){
						Class<?>[] pt = m.getParameterTypes();
						if(found != null || !m.getName().equals(method) || pt.length != args.length || m.getDeclaringClass() == Object.class) continue;
						found = m;
						for(int i = 0; i < pt.length; i++){
							if(args[i] == null ? pt[i].isPrimitive() : !MethodUtils.isAssignmentCompatible(pt[i], args[i].getClass())){
								found = null;
								break;
							}
						}
					}
					if(found == null){
						res = "method " + method + " not found in " + name;
					}else{
						res = found.invoke(clazz.newInstance(), args);
					}
				}
			} catch(InvocationTargetException e) {
				res = e.getCause().toString();
			} catch(Exception e) {
				res = e.toString();
			}
			out.writeObject(res);
			out.flush();
		} catch(Exception e) {
			System.out.println(e.toString());
		} finally {
			try {
				socket.close();
			} catch(Exception e) {}
		}
	}
}
