package org.dalrodex.core;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;

/**
 * Bean helpers over commons-beanutils.
 */
public class BeanUtil {

	/**
	 * Sets a writable property, converting the value to the property type (e.g. Long to int).
	 * A name the bean lacks is ignored.
	 */
	public static void setProperty(Object bean, String name, Object value) throws Exception {
		BeanUtils.setProperty(bean, name, value);
	}

	/**
	 * Creates a beanCls instance and sets each map entry as a property (keys as strings).
	 */
	public static <T, K, V> T map2bean(HashMap<K, V> mp, Class<T> beanCls) throws Exception {
		T bean = beanCls.newInstance();
		for(Map.Entry<K, V> e : mp.entrySet()){
			BeanUtils.setProperty(bean, String.valueOf(e.getKey()), e.getValue());
		}
		return bean;
	}

	/**
	 * Puts every readable property of bean (except getClass) into mp and returns mp.
	 */
	public static <T> HashMap<String, Object> bean2map(T bean, HashMap<String, Object> mp) throws Exception {
		if(mp == null) mp = new HashMap<String, Object>();
		mp.putAll(PropertyUtils.describe(bean));
		mp.remove("class");
		return mp;
	}
}
