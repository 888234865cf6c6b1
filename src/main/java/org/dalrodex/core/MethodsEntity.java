/*
 * Pairs a ReflectASM MethodAccess with a name-to-index map so that callers can cache method
 * indexes; getIndex returns null for names never set.
 */
package org.dalrodex.core;

import java.util.HashMap;

import com.esotericsoftware.reflectasm.MethodAccess;

/**
 * 类方法实体
 */
public class MethodsEntity {
	public MethodAccess methods = null;
	private HashMap<String,Integer> methodsIndex = new HashMap<String,Integer>();
	public MethodsEntity(MethodAccess methods){
		this.methods = methods;
	}
	
	public void setIndex(String method,int index){
		methodsIndex.put(method,index);
	}
	
	public Integer getIndex(String method){
		return methodsIndex.get(method);
	}
}
