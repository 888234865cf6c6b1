package org.dalrodex.core;

import java.rmi.Remote;

//需要远程调用的方法返回类型必须是serializable
public interface JkasRmi extends Remote {

}
