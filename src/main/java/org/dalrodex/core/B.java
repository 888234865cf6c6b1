/*
 * Builds a bean class at run time with cglib from a map of property names to types, creates one
 * instance of it, and wraps that instance in a BeanMap so properties are read and written by name.
 * The no-argument constructor leaves both the bean and the map null.
 */
package org.dalrodex.core;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import net.sf.cglib.beans.BeanGenerator;
import net.sf.cglib.beans.BeanMap;

/**  
 * 基于cglib的一个bean工具类
 * 
 */
public class B implements Serializable{
  
    private Object bean = null;

    private BeanMap beanMap = null;

    public B() {
        
    }

    /**  
    * @param propertyMap    属性名,属性类型  
    */
    public B(HashMap<String,Class> propertyMap) {
        bean = generateBean(propertyMap);
        beanMap = BeanMap.create(bean);
    }
    
    /**  
    * 给bean属性赋值  
    * @param property 属性名  
    * @param value 值  
    */    
    public final void put(String property, Object value) {
        beanMap.put(property, value);
    }
    
    /**  
    * 通过属性名得到属性值  
    * @param property 属性名  
    * @return 值  
    */
    public final Object get(String property) {
        return beanMap.get(property);
    }

    /**
     * 获取Object类型变量
     */
    
    public final Object getObject(){
        return this.bean;
    }  
    
    /**
     * Each map entry becomes one property of the generated class, with the mapped class as its
     * type.
     */
    private Object generateBean(HashMap<String,Class> propertyMap) {
        BeanGenerator generator = new BeanGenerator();
        Set keySet = propertyMap.keySet();
        Iterator i = keySet.iterator();
        while (i.hasNext()){
            String key = (String) i.next();
            generator.addProperty(key, propertyMap.get(key));
        } 
        return generator.create();
    }

    @Override
    public String toString() {
        return beanMap.toString();
    }
}
