/*
 * Builds SQL text from per-instance state and runs it through the execution methods inherited from
 * Db. Builder calls (fields, table, join, where, order, limit, values, set, union, count) store
 * clause fragments in the condition map by clause name. A terminal call then runs getCondition,
 * which joins the fragments in a fixed order for one action (select, insert, replace, update or
 * delete) and resets all builder state. Other paths skip the map: primary-key lookups, named
 * statements from CustomSQL with ${name} substitution, and insert or update statements built from
 * map entries or bean getters. Builder state lives on the instance, so each chain must end in one
 * terminal call before the next chain starts.
 */
package org.dalrodex.core;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * ActiveRecord - 数据访问基础类
 */
public class Model extends Db {
	
	/**
	 * Clause fragments keyed by clause name; getCondition reads sql, fields, table, join, on,
	 * values, set, where, group, having, union, sort, limit and count. getCondition and whereby
	 * set it to null, so every builder recreates it before use.
	 */
	private HashMap<String, StringBuilder> condition=new HashMap<String,StringBuilder>();
	/**
	 * Values recorded by values(), read by index in valueFormat when an update is built from
	 * fields. prepareValues swaps them for "?" placeholders; the reset sets it to null.
	 */
	private ArrayList<Object> conditionValues = new ArrayList<Object>();
	/**
	 * Statement resolved by sql(), also stored under "sql". getPriSql, getPriDropSql, the map form
	 * of getInsertSQL and prepares use it once and clear it; toSql(action) returns it without
	 * clearing.
	 */
	private String customsql = null;
	
	//值作为SQL字符串写入：单引号加倍，非sqlite时反斜杠也加倍
	private final String quoted(Object value) {
		// Quotes are doubled before backslashes. Example: O'Brien becomes 'O''Brien', and outside
		// sqlite a\b becomes 'a\\b'. A null value becomes the text 'null' through String.valueOf.
		String v=String.valueOf(value).replace("'", "''");
		if(!"sqlite".equals(getDbType())) v=v.replace("\\", "\\\\");
		return strc("'",v,"'");
	}
	
	/**
	 * With a key and no pending sql() statement, the key is quoted whatever its type, so get(5)
	 * gives "select * from <table> where <pk>='5'". Otherwise the pending statement is returned,
	 * which is null when sql() was not called. Either way customsql is cleared, so a statement
	 * from sql() serves one lookup only.
	 */
	private final String getPriSql(Object prikey){
		String sql="";
		
		if(prikey!=null&&customsql==null) {
			// sb is a builder shared through Db; it is emptied right after use so the next method
			// that appends to it starts from nothing.
			sql=sb.append("select * from ").append(tablename()).append(" where ").append(primaryKey()).append("=").append(quoted(prikey)).toString();
			sb.delete(0,sb.length());	
		}else {
			sql=customsql;
		}
		customsql=null;
		return sql;
	}
	
	private final String getPriDropSql(Object prikey){
		String sql="";
		
		if(prikey!=null&&customsql==null) {
			// Leaves the key as a single "?" placeholder; dropInfo(Object) passes the key as the
			// only parameter to prepareQuery.
			sql=sb.append("delete from ").append(tablename()).append(" where ").append(primaryKey()).append("=?").toString();
			sb.delete(0,sb.length());	
		}else {
			sql=customsql;
		}	
		customsql=null;
		return sql;
	}
	
	private final String customSql(String key, HashMap<String,Object> params) {	
		// Placeholders take the form ${name}. Example: template "select * from t where id=${id}"
		// with {id:5} gives "select * from t where id=5". Each value is inserted through toString
		// without quoting, so string values need their own quotes in the template.
		String sql=CustomSQL.get(modelname(), key);
	
		// Substitution is skipped when params is null or the lookup returns an empty template.
		if(!"".equals(sql)&&params!=null) {
			for(Map.Entry<String,Object> item:params.entrySet()) {
				sql=sql.replace(strc("${", new String[] {item.getKey(),"}"}), item.getValue().toString());
			}
		}
		return sql;
	}
	
	private final String customSql(String key) {
		return CustomSQL.get(modelname(), key);
	}
	
	public final HashMap<String, String> get(int prikey) {
		// The int key is boxed and goes through the same getPriSql path as the Object overloads,
		// so the key is quoted in the SQL.
		return getRows(getPriSql(prikey));
	}

	public final String getJson(int prikey) {
		return getRowsJson(getPriSql(prikey));
	}

	public final <T> T get(int prikey,Class<T> t) {
		return getRows(getPriSql(prikey),t);
	}
	
	public final B get2b(int prikey) {
		return getRows2b(getPriSql(prikey));
	}
	
	public final HashMap<String, String> get() {
		// With no key, only a statement set earlier by sql() supplies the query.
		return getRows(getPriSql(null));
	}
	
	public final <T> T get(Class<T> t) {
		return getRows(getPriSql(null),t);
	}
	
	public final B get2b() {
		return getRows2b(getPriSql(null));
	}
	
	public final HashMap<String, String> getInfo(int prikey) {
		return getRows(getPriSql(prikey));
	}
	
	public final String getInfoJson(int prikey) {
		return getRowsJson(getPriSql(prikey));
	}
	
	public final <T> T getInfo(int prikey,Class<T> t){
		return getRows(getPriSql(prikey),t);
	}
	
	public final B getInfo2b(int prikey) {
		return getRows2b(getPriSql(prikey));
	}

	public final HashMap<String, String> getInfo(Object prikey) {
		return getRows(getPriSql(prikey));
	}

	public final String getInfoJson(Object prikey) {
		return getRowsJson(getPriSql(prikey));
	}

	public final <T> T getInfo(Object prikey,Class<T> t) {
		return getRows(getPriSql(prikey), t);
	}

	public final HashMap<String, String> getInfo(String sqlkey,HashMap<String,Object> params) {
		return getRows(customSql(sqlkey, params));
	}
	
	public final String getInfoJson(String sqlkey,HashMap<String,Object> params) {
		return getRowsJson(customSql(sqlkey, params));
	}
	
	public final B getInfo2b(String sqlkey, HashMap<String, Object> params) {
		return getRows2b(customSql(sqlkey, params));
	}
	
	public final <T> T getInfo(String sqlkey, HashMap<String, Object> params,Class<T> t) {
		return getRows(customSql(sqlkey, params),t);
	}
	
	public final HashMap<String, Object> getInfoObj(Object prikey){
		return getRowsObj(getPriSql(prikey));
	}
	
	public final HashMap<String, Object> getInfoObj(){
		return getRowsObj(getPriSql(null));
	}
	
	public final HashMap<String, Object> getInfoObj(String sqlkey, HashMap<String, Object> params) {	
		return getRowsObj(customSql(sqlkey, params));
	}

	public final int dropInfo(Object prikey) {
		// A pending sql() statement replaces the generated delete but still receives prikey as its
		// one bound parameter.
		return prepareQuery(getPriDropSql(prikey), prikey);
	}
	
	public final int dropInfo() {
		// Runs only a statement set earlier by sql(); no delete is generated here.
		return query(getPriDropSql(null));
	}
	
	public final Model source(String source) {
		setTempSource(source);
		return this;
	}

	public final Model sql(String sqlkey) {
		// Stored with repeat=false so a later sql() replaces an earlier one. The same text also
		// goes into customsql, so primary-key lookups and getCondition both find it; getCondition
		// then ignores every other fragment.
		conditionAdd("sql", customsql=customSql(sqlkey),false);
		return this;
	}
	
	public final Model sql(String sqlkey, HashMap<String,Object> params){
		conditionAdd("sql", customsql=customSql(sqlkey, params),false);
		return this;
	}
	
	public final Model as(String alias) {
		setTempAlias(alias);
		return this;
	}
	
	public final Model fields(String field) {
		// Repeated calls are joined with commas, so fields("a").fields("b") yields "a,b".
		conditionAdd("fields", field);
		return this;
	}
	
	private final Model singleValues(String values) {
		conditionAdd("values", values);
		return this;
	}
	
	public final Model values(Object... values) {
		int len=values.length;
		// A single String argument is taken as a preformatted value list and stored as given,
		// without quoting or recording in conditionValues.
		if(len==1&&values[0] instanceof String) {
			singleValues(values[0].toString());
			return this;
		}
		
		// Strings are quoted and other values appended through their string form. Example:
		// values("a",3) stores "'a',3" and records ["a",3]. Because the fragment uses repeat=true,
		// a second call adds to the list after a comma.
		StringBuilder vstr=new StringBuilder();
		if(conditionValues==null) conditionValues=new ArrayList<Object>();
		for(int i=0;i<len;i++) {
			if(i>0) vstr.append(",");
			if(values[i] instanceof String) {
				vstr.append(quoted(values[i]));
			}else {
				vstr.append(values[i]);
			}
			conditionValues.add(values[i]);
		}
		
		conditionAdd("values", vstr.toString());
		vstr=null;
		return this;
	}
	
	private final Model prepareValues(int count) {
		// Turns the values into count placeholders. Example: count 3 gives "?,?,?" and
		// conditionValues ["?","?","?"], so valueFormat in prepare mode writes "=?" for each
		// field. "values" is removed first so conditionAdd replaces the list instead of appending
		// to it.
		StringBuilder vstr=new StringBuilder();
		if(conditionValues==null) conditionValues=new ArrayList<Object>();
		conditionValues.clear();
		condition.remove("values");
		for(int i=0;i<count;i++) {
			if(i>0) vstr.append(",");
			vstr.append("?");
			conditionValues.add("?");
		}
		
		conditionAdd("values", vstr.toString());
		vstr=null;
		return this;
	}
	
	private final Object value(int index) {
		if(conditionValues!=null&&conditionValues.size()>index) {
			return conditionValues.get(index);
		}
		return null;
	}
	
	private final String valueFormat(int index,boolean is_prepare) {
		// Prepare mode writes the stored value as is, which is the "?" left by prepareValues;
		// otherwise the value is quoted. An index past the recorded values falls back to "=''".
		if(conditionValues!=null&&conditionValues.size()>index) {
			if(is_prepare) {
				return strc("=",conditionValues.get(index).toString());
			}else {
				return strc("=",quoted(conditionValues.get(index)));
			}
		}
		return "=''";
	}
	
	public final Model set(String field) {
		// Takes a raw assignment list; repeated calls are joined with commas, and getCondition
		// uses it in place of building pairs from fields.
		conditionAdd("set", field);
		return this;
	}

	public final Model set(String field,Object... values){
		// Pairs each comma-separated name with values[i] by position. Example:
		// set("name,age","Al",30) gives "name='Al',age=30". The values array must be at least as
		// long as the name list, or indexing throws.
		String[] fields=field.split(",");
		
		int len=fields.length;
		StringBuilder strs=new StringBuilder();
		for(int i=0;i<len;i++) {
			if(i>0) strs.append(",");
			strs.append(fields[i]).append("=");
			if(values[i] instanceof String) {
				strs.append(quoted(values[i]));
			}else {
				strs.append(values[i]);
			}
		}

		conditionAdd("set", strs.toString());
		// Also records the names and values so the fields and values fragments match the
		// assignment list.
		fields(field);
		values(values);
		
		strs=null;
		fields=null;
		
		return this;
	}
	
	public final Model and(String where) {
		return this.where(where, "and");
	}
	
	public final Model and(String field,String operator,Object value) {
		return this.where(field, operator, value, "and");
	}
	
	public final Model or(String where) {
		return this.where(where, "or");
	}
	
	public final Model or(String field,String operator,Object value) {
		return this.where(field, operator, value, "or");
	}
    //inall等直接拼接参数字符串，使用前请检查是否是安全的数据，否则可能被SQL注入
	public final Model in(String field,Object... params){
		// Values are quoted one by one in useIn; in("id",1,"a") adds "id in (1,'a')" to the where
		// clause with and.
		return useIn("and", field, "in", params);
	}
	
	public final Model orin(String field,Object... params){
		return useIn("or", field, "in", params);
	}
	
	public final Model notin(String field,Object... params){
		return useIn("and", field, "not in", params);
	}
	
	public final Model ornotin(String field,Object... params){
		return useIn("or", field, "not in", params);
	}
	
	public final Model inall(String field,String params){
		// The list string is only wrapped in parentheses, not quoted or split.
		return useInAll("and", field, "in", params);
	}
	
	public final Model orinall(String field,String params){
		return useInAll("or", field, "in", params);
	}
	
	public final Model notinall(String field,String params){
        return useInAll("and", field, "not in", params);
	}
	
	public final Model ornotinall(String field,String params){
        return useInAll("or", field, "not in", params);
	}
	
	public final Model between(String field,Object p1,Object p2) {
		// between("age",18,30) adds "age between 18 and 30"; string bounds are quoted.
		return useBetween("and", field, "between", p1, p2);
	}
	
	public final Model orbetween(String field,Object p1,Object p2) {
		return useBetween("or", field, "between", p1, p2);
	}
	
	public final Model notbetween(String field,Object p1,Object p2) {
		return useBetween("and", field, "not between", p1, p2);
	}
	
	public final Model ornotbetween(String field,Object p1,Object p2) {
		return useBetween("or", field, "not between", p1, p2);
	}
	
	public final Model group(String fields){
		// Repeated calls are joined with commas into the group by list.
		conditionAdd("group", fields);
		return this;
	}
	
	private final Model useBetween(String relation,String field,String operator,Object p1,Object p2) {
		// The finished "p1 and p2" text is passed to where as a StringBuilder. Since that is not a
		// String, where appends it unquoted for both "between" and "not between".
		StringBuilder instr=new StringBuilder();
		if(p1 instanceof String) {
			instr.append(quoted(p1));
		}else {
			instr.append(p1);
		}
		instr.append(" and ");
		if(p2 instanceof String) {
			instr.append(quoted(p2));
		}else {
			instr.append(p2);
		}
		return where(field,operator,instr,relation);
	}
	
	private final Model useIn(String relation,String field,String operator,Object... params) {
		// Builds "(v1,v2,...)" with strings quoted and other values in their string form; with no
		// params the list is "()".
		StringBuilder instr=new StringBuilder("(");
		int i=0;
		for (Object p : params) {
			if(i>0) {
				instr.append(",");
			}
			
			if(p instanceof String) {
				instr.append(quoted(p));
			}else {
				instr.append(p);
			}	
			i+=1;
		}
		
		instr.append(")");
		
		return where(field,operator,instr,relation);
	}
	
	private final Model useInAll(String relation,String field,String operator,String params) {
		// The caller's text goes inside the parentheses unchanged.
		StringBuilder instr=new StringBuilder("(");
		instr.append(params);
		instr.append(")");
		return where(field,operator,instr,relation);
	}
	
	public final Model where(String where){
		return where(where,"and");
	}

	// 添加条件 field=value操作
	public final Model where(String field, String operator, Object value) {
		return where(field, operator, value, "and");
	}

	public final Model where(String field, String operator, Object value,String relation) {

		if (condition == null)
			condition = new HashMap<String, StringBuilder>();

		// The where builder is changed in place when it already exists, so it is put into the map
		// only when newly created.
		StringBuilder m = condition.get("where");
		boolean is_new = false;

		if (m == null) {
			m = new StringBuilder();
			is_new = true;
		}

		// The relation word goes before every condition except the first. Example:
		// where("a","=",1) then or("b","like","x%") gives "a = 1 or b like 'x%'".
		if (m.length() > 0)	m.append(" ").append(relation).append(" ");
		m.append(field).append(" ").append(operator);
		
		// For in, not in and between the value is already a finished fragment from useIn, useInAll
		// or useBetween, so it is appended as is.
		if("in".equals(operator)||"not in".equals(operator)||"between".equals(operator)) {
			m.append(" ").append(value);//in或between时，value的内容就是一体的，比如:in(1,2,3)，"between 1 and 2"
		}else {
			if(value instanceof String) {
				m.append(" ").append(quoted(value));
			}else {
				m.append(" ").append(value);
			}
		}
		
		if (is_new)	condition.put("where", m);
		m = null;

		return this;
	}

	// 添加条件
	public final Model where(String where,String relation) {
		if (condition == null)
			condition = new HashMap<String, StringBuilder>();

		// Unlike the field form, a new builder holding the raw text is created when the stored one
		// is missing or empty, so the first fragment gets no relation prefix.
		StringBuilder m = condition.get("where");

		if (m == null || (m.length() == 0)) {
			m = new StringBuilder(where);
			condition.put("where", m);
		} else {
			m.append(" ").append(relation).append(" ").append(where);
		}
		m = null;
		return this;
	}

	//map和bean的update用：与getCondition一样，用过后清空已设置的条件
	private final String whereby(String w) {
		// An explicit w wins over any where built by the chain. The result is " where ..." or an
		// empty string. Clearing condition and conditionValues drops every other pending fragment
		// as well, so the map and bean update paths use only the where clause.
		String sql="";
		StringBuilder t=new StringBuilder();
		if (w != null && !w.equals("")) {
			t.append(" where ").append(w);
			sql=t.toString();
		} else if ((condition != null) && (condition.get("where") != null)
				&& condition.get("where").length() > 0) {
			t.append(" where ").append(condition.get("where"));
			sql=t.toString();
		}
		t = null;
		condition = null;
		conditionValues = null;
		return sql;
	}
	
	public final Model order(String sort){
		// Repeated calls are joined with commas: order("id desc").order("age") gives "order by id
		// desc,age".
		conditionAdd("sort", sort);
		return this;
	}

	// 添加分页
	public final Model limit(int pos, int count) {
		// Stored with repeat=false, so the last call wins. limit(20,10) stores "20,10", which
		// getCondition writes as " limit 20,10".
		sb.append(pos).append(",").append(count);
		conditionAdd("limit", sb.toString(),false);
		sb.delete(0, sb.length());
		return this;
	}

	public final Model table(String table) {
		// Builds "," plus the prefix so every comma in the table list also gets the prefix.
		// Example: if prefix() were p_, table("a,b") would store "p_a,p_b".
		String aprefix = sb.append(",").append(prefix()).toString();
		sb.delete(0, sb.length());
		sb.append(prefix()).append(table.replace(",", aprefix));
		
		conditionAdd("table", sb.toString());
		sb.delete(0, sb.length());
		return this;
	}
	
	// 添加一个联接 主表默认为主键主表
	public final Model join(String table){
		// By default the join matches the primary-key column of this model's table against the
		// column of the same name in the joined table, as a left join.
		return join(table, new StringBuilder(tablename()).append(".").append(primaryKey()).toString(), new StringBuilder(table).append(".").append(primaryKey()).toString(), "left");
	}

	// 添加一个联接 主表默认为主表
	public final Model join(String table, String lk, String rk) {
		return join(table, lk, rk, "left");
	}

	public final Model join(String table, String lk, String rk,String type) {
		return join(table, lk, rk,null,type);
	}
	
	// 添加一个联接
	public final Model join(String table, String lk, String rk,String onext,String type) {
		
		// A null or empty type becomes left, so join(t,lk,rk,null,"") gives " left join <prefix>t
		// on lk=rk".
		if(type==null||type.equals("")) {
			type="left";//主表左连接
		}

		if (condition == null)
			condition = new HashMap<String, StringBuilder>();

		StringBuilder m = condition.get("join");

		// The first join starts the fragment; later ones are appended after a space, so several
		// joins sit in one "join" entry in call order.
		if (m == null || (m.length() == 0)) {
			m = new StringBuilder(" ").append(type);
			m.append(" join ").append(prefix()).append(table).append(" on ").append(lk).append("=").append(rk);
			// onext adds an extra condition after the key equality, joined with and.
			if(!isEmpty(onext)) {
				m.append(" and ").append(onext);
			}
			condition.put("join", m);
		} else {
			m.append(" ").append(type).append(" join ").append(prefix()).append(table).append(" on ").append(lk).append("=").append(rk);
			if(!isEmpty(onext)) {
				m.append(" and ").append(onext);
			}
		}
		m = null;

		return this;
	}
	
	// 添加联接的更多条件 and
	public final Model on(String onext) {
		on(onext,"and");
	    return this;
	}

	public final Model oron(String onext) {
		on(onext,"or");
	    return this;
	}
	
	// 添加联接的更多条件
	public final Model on(String onext,String type) {
		// Fragments are collected as " and x" or " or x". getCondition appends them after all
		// joins, and only when at least one join exists.
		if (condition == null)
			condition = new HashMap<String, StringBuilder>();

		StringBuilder m = condition.get("on");

		if (m == null || (m.length() == 0)) {
			m = new StringBuilder(" ").append(type);
			m.append(" ").append(onext);
			
			condition.put("on", m);
		} else {
			m.append(" ").append(type).append(" ").append(onext);
		}
		m = null;

		return this;
	}
	
	public final Model union(String table, String fields,String where) {
		return union(table, fields, where, true);
	}
	
	public final Model unionall(String table, String fields,String where) {
		return union(table, fields, where, false);
	}
	
	public final Model union(String table, String fields,String where,boolean distinct) {
		// Each call appends " union (select f from <prefix>t where w)", or " union all (...)" when
		// distinct is false.
		if (condition == null)
			condition = new HashMap<String, StringBuilder>();

		StringBuilder m = condition.get("union");
		boolean is_new = false;

		if (m == null) {
			is_new=true;
			m = new StringBuilder();
		}
		
		if(distinct) {
			m.append(" union ");
		}else {
			m.append(" union all ");
		}
		
		m.append("(select ").append(fields).append(" from ").append(prefix()).append(table).append(" where ").append(where).append(")");
		
		if(is_new) condition.put("union", m);
		//最终union字符串格式为：(select ......) union (select .......) ...	
		m = null;

		return this;
	}
	
	public final Model count(){
		// Stored with repeat=false and also passed to countField. getCondition reads "count" again
		// and calls countField with it, or with null when absent, so the setting applies to one
		// statement only.
		conditionAdd("count", "*",false);
		countField("*");
		return this;
	}
	
	public final Model count(String field) {
		conditionAdd("count", field,false);
		countField(field);
		return this;
	}
	
	public final Model preCount(Object... params){
		// Like count(), and also hands the parameters to countParams for the prepared count.
		conditionAdd("count", "*",false);
		countField("*");
		countParams(params);
		return this;
	}
	
	public final Model preCount(String field,Object... params) {
		conditionAdd("count", field,false);
		countField(field);
		countParams(params);
		return this;
	}
	
	// 条件语句拼接，以方便支持更多的SQL特性 type:where,field,表头参数
	private void conditionAdd(String type, String condition)  {
		conditionAdd(type, condition,true);
	}
	
	private void conditionAdd(String type, String condition,boolean repeat)  {
		// Repeatable types are joined with commas onto a non-empty fragment; non-repeatable ones
		// (sql, limit, count) always replace the stored value.
		if (this.condition == null)
			this.condition = new HashMap<String, StringBuilder>();

		StringBuilder m = this.condition.get(type);

		// 不可重复的条件直接覆盖原值
		if (m == null || (m.length() == 0) || !repeat) {
			this.condition.put(type, new StringBuilder(condition));
		} else {
			if(repeat) {
				m.append(",").append(condition);
			}
		}
		m = null;
	}
	
	private String getCondition(String action) {
		return getCondition(action,false);
	}
	
	private String getCondition(String action,boolean is_prepare) {

		// Join order: fields, table, joins and on, values or set, where, group by, having, union,
		// order by, limit. Example: fields("id,name").where("age",">",18).order("id").limit(0,10)
		// gives "select id,name from <table><alias> where age > 18 order by id limit 0,10".
		// is_prepare only changes how update pairs are built from fields.
		StringBuilder sql = new StringBuilder(action).append(" ");
		StringBuilder t = new StringBuilder();
		
		int index=0;
		String v="";

		if(condition==null) condition=new HashMap<String, StringBuilder>();
		t = condition.get("sql");
		
		// 自定义SQL暂时不考虑预处理方式
		if (t != null && (t.length() > 0)) {
			sql = t;
		} else {

			if ("select".equals(action)) {
				t = condition.get("fields");
				if (t == null || t.length() == 0) {
					sql.append("*");
				} else {
					sql.append(t);
				}

				sql.append(" from ");// select
				
				//自定义表可以不用自带前缀
				t = condition.get("table");
				
				if(t==null||t.length()==0) {
					// The alias from as() is used only with the default table name; a custom table
					// from table() is used as given.
					sql.append(tablename()).append(asAlias());//如果有别名，则使用自定义别名
				}else {
					sql.append(t);	
				}
				
				t = condition.get("join");// 联接的表
				if (t != null && (t.length() > 0)) {
					sql.append(t);
					// 添加额外联接条件
					t = condition.get("on");
					if (t != null && (t.length() > 0)) {
						sql.append(t);
					}
				}

			} else if ("insert".equals(action)||"replace".equals(action)) {
				// Gives "insert into <table>(fields) values(values)"; either part is left out when
				// its fragment is missing or empty.
				sql.append("into ");// insert
				
				t = condition.get("table");
				if(t==null||t.length()==0) {
					sql.append(tablename());
				}else {
					sql.append(t);	
				}
			
				t = condition.get("fields");
				if (t != null && t.length() > 0) {
					sql.append("(").append(t).append(")");
				}

				t = condition.get("values");
				if (t != null && t.length() > 0) {
					sql.append(" values(").append(t).append(")");
				}

			} else {
				// Any action other than select, insert or replace lands here; only delete adds
				// "from", and only update adds a set clause.
				if("delete".equals(action)) sql.append("from ");
				
				t = condition.get("table");
				if(t==null||t.length()==0) {
					sql.append(tablename()).append(asAlias());//如果有别名，则使用自定义别名
				}else {
					sql.append(t);
				}
				
				if("update".equals(action)) {
					// A set fragment takes priority; otherwise assignments are built by writing a
					// value before each comma in the fields list and after the last name.
					t=condition.get("set");
					if(t==null) {
						t = condition.get("fields");
						if (t != null) {	

							index=0;
							v="";
									
							// Example: fields "name,age" with values ["Al",30]. At the comma,
							// ='Al' is inserted and i moves forward past it to the comma; at the
							// end ='30' is appended, giving "name='Al',age='30'". Moving i forward
							// also keeps commas inside the inserted values from counting as
							// separators.
							for(int i=0;i<t.length();i++) {
								if(t.charAt(i)==',') {
									v=this.valueFormat(index, is_prepare);
									t.insert(i, v);
									i+=v.length();
									index+=1;
								}
							}	
							t.append(valueFormat(index, is_prepare));//多加最后一项值
							v=null;
						}
					}
				
					sql.append(" set ");//update
					sql.append(t);
				} 
				
			}

			t = condition.get("where");
			if (t != null && (t.length() > 0)) {
				sql.append(" where ").append(t);
			}

			t = condition.get("group");
			if (t != null && (t.length() > 0)) {
				sql.append(" group by ").append(t);
			}
			
			t = condition.get("having");
			if (t != null && (t.length() > 0)) {
				sql.append(" having ").append(t);
			}
			
			// For select only, the main query so far is wrapped in parentheses and the union parts
			// follow, giving "(select ...) union (select ...)". Order by and limit come after this
			// and so apply to the whole union.
			if (("select").equals(action) && (t = condition.get("union")) != null && (t.length() > 0)) {
				sql.insert(0, "(");
				sql.append(")");
				sql.append(t);
			}
			
			t = condition.get("sort");
			if (t != null && (t.length() > 0)) {
				sql.append(" order by ").append(t);
			}

			t = condition.get("limit");
			if (t != null && (t.length() > 0)) {
				sql.append(" limit ").append(t);
			}
		}

		// Runs on every path, the sql() path included, so a count set by the chain always reaches
		// countField for this statement and never carries over to the next.
		t = condition.get("count");//在此处对count进行设置，以防出现where条件的场景
		if (t != null && (t.length() > 0)) {
			countField(t.toString());
		}else {
			countField(null);
		}
		
		t=null;
		// Clears the alias and all builder state. Any call that builds SQL, toSql included,
		// therefore uses up the chain.
		removeTempAlias();
		
		condition = null;
		conditionValues = null;
		customsql = null;
		return sql.toString();
	}

	
	//获取结果集
	public final JkasResult rs() {
		return rs(getCondition("select"));
	}
	
	
	//获取记录条数(普通查询，不带count计数字段)
	public final int selectCount() {
		return selectCount(getCondition("select"));
	}
	
	public final int records() {
		return selectCount(getCondition("select"));
	}

	//获取记录条数(带COUNT字段查询)
	public final int records(String fields) {
		// count(fields) is the receiver expression, so it runs and stores the count field before
		// getCondition builds the SQL.
		return count(fields).selectCount(getCondition("select"));
	}
	
	public final int preSelectCount(Object... params){
		return preSelectCount(getCondition("select"),params);
	}
	
	public final int preRecords(Object... params) {
		return preSelectCount(getCondition("select"),params);
	}
	
	public final int preRecords(String fields,Object... params) {
		// As with records(fields), the count field is stored before getCondition is evaluated.
		return count(fields).preSelectCount(getCondition("select"),params);
	}
	
	public final ArrayList<HashMap> select() {
		return select(getCondition("select"));
	}
	
	public final String selectJson() {
		return selectJson(getCondition("select"));
	}

	public final ArrayList<HashMap> select(String sqlkey,HashMap<String,Object> params){
		// Named-statement forms leave any chained fragments in place for the next terminal call.
		return select(customSql(sqlkey, params));
	}
	
	public final String selectJson(String sqlkey,HashMap<String,Object> params){
		return selectJson(customSql(sqlkey, params));
	}
	
	public final <T> ArrayList<T> select(Class<T> t) {
		return select(getCondition("select"),t);
	}
	
	public final <T> ArrayList<T> select(String sqlkey, HashMap<String, Object> params,Class<T> t) {
		return select(customSql(sqlkey, params),t);
	}

	public final ArrayList<B> select2b(){
		return select2b(getCondition("select"));
	}

	public final ArrayList<B> select2b(String sqlkey, HashMap<String, Object> params) {
		return select2b(customSql(sqlkey, params));
	}

	//插入和修改操作无需提供自定义查询输出方式
	public final ArrayList<HashMap> getAll() {
		return select(getCondition("select"));
	}
	
	public final String getAllJson() {
		return selectJson(getCondition("select"));
	}
	
	public final ArrayList<B> getAll2b() {
		return select2b(getCondition("select"));
	}

	public final <T> ArrayList<T> getAll(Class<T> t) {
		return select(getCondition("select"),t);
	}

	public final String getOne() {
		return getOne(getCondition("select"));
	}
	
	public final String getOne(String sqlkey, HashMap<String, Object> params) {
		return getOne(customSql(sqlkey, params));
	}

	public final HashMap<String, String> getRows() {
		return getRows(getCondition("select"));
	}
	
	public final String getRowsJson() {
		return getRowsJson(getCondition("select"));
	}

	public final HashMap<String, String> getRows(String sqlkey, HashMap<String, Object> params) {
		return getRows(customSql(sqlkey, params));
	}

	public final String getRowsJson(String sqlkey, HashMap<String, Object> params) {
		return getRowsJson(customSql(sqlkey, params));
	}
	
	public final B getRows2b() {
		return getRows2b(getCondition("select"));
	}

	public final B getRows2b(String sqlkey, HashMap<String, Object> params) {
		return getRows2b(customSql(sqlkey, params));
	}
	
	public final <T> T getRows(Class<T> t){
		return getRows(getCondition("select"),t);
	}

	public final <T> T getRows(String sqlkey, HashMap<String, Object> params,Class<T> t) {
		return getRows(customSql(sqlkey,params),t);
	}

	public final HashMap<String, Object> getRowsObj() {
		return getRowsObj(getCondition("select"));
	}
	
	public final HashMap<String, Object> getRowsObj(String sqlkey, HashMap<String, Object> params) {
		return getRowsObj(customSql(sqlkey, params));
	}

	public final ArrayList<String> getCols() {
		return getCols(getCondition("select"));
	}

	public final String getColsJson() {
		return getColsJson(getCondition("select"));
	}
	
	public final ArrayList<String> getCols(String sqlkey, HashMap<String, Object> params) {
		return getCols(customSql(sqlkey, params));
	}
	
	public final String getColsJson(String sqlkey, HashMap<String, Object> params) {
		return getColsJson(customSql(sqlkey, params));
	}
	
	public final ArrayList<B> getCols2b(){
		return getCols2b(getCondition("select"));
	}

	public final ArrayList<B> getCols2b(String sqlkey, HashMap<String, Object> params) {
		return getCols2b(customSql(sqlkey, params));
	}
	
	public final <T> ArrayList<T> getCols(Class<T> t) {
		return getCols(getCondition("select"),t);
	}
	
	
	public final <T> ArrayList<T> getCols(String sqlkey, HashMap<String, Object> params,Class<T> t){
		return getCols(customSql(sqlkey, params),t);
	}
	
    //插入map 约定 传入的HashMap已经事先对.号做过替换
	private final String getInsertSQL(HashMap<String, Object> params){
		// A statement set by sql() replaces the generated insert once. Columns follow the map's
		// iteration order; insert(map) binds params.values() from the same unchanged map, so each
		// value lines up with its "?".
		String sqlstr="";
		if(customsql==null) {
			StringBuilder sql=new StringBuilder("insert into ");
			StringBuilder values=new StringBuilder();
			sql.append(tablename());
			sql.append(" (");
			int k=0;
			for (Map.Entry<String, Object> item : params.entrySet()) {
				if(k>0) {//忽略第0个值，避免逗号
					sql.append(",");
					values.append(",");
				}
				sql.append(item.getKey());
				values.append("?");
				k+=1;
			}
			sql.append(")");
			sql.append(" values(");
			sql.append(values);
			sql.append(")");
			sqlstr=sql.toString();
			sql=null;values=null;
		}else {
			sqlstr=customsql;
		}
		customsql=null;
		return sqlstr;//无论if还是else，customsql都置为null
	}
	
	private final String getInsertSQL(Object t){
		String sqlstr="";
		if(t!=null) {
			try {
				StringBuilder sql=new StringBuilder("insert into ");
				StringBuilder values=new StringBuilder();
				sql.append(tablename());
				sql.append(" (");
				int k=0;
				
	            // Every readable bean property except "class" becomes a column, and properties
	            // whose getter returns null are left out. Values are quoted into the SQL instead
	            // of being bound.
	            BeanInfo beanInfo = Introspector.getBeanInfo(t.getClass());  
	            PropertyDescriptor[] propertyDescriptors = beanInfo.getPropertyDescriptors();  
	            String key="";
	            Object value=null;
	            Method getter=null;
	            for (PropertyDescriptor property : propertyDescriptors) {  
	            	key=property.getName();
	            	if(key.equals("class")) continue; //忽略Object的class参数
	                getter = property.getReadMethod();  
	                value=getter.invoke(t);
	                // Only objects whose exact class is java.util.Date go through date();
	                // subclasses are quoted through their own toString.
	                if(value!=null&&value.getClass()==java.util.Date.class) value=date(((java.util.Date)value).getTime());
	                
	                if(value!=null) {
	                	if(k>0) {//忽略第0个值，避免逗号
	    					sql.append(",");
	    					values.append(",");
	    				}
	    				sql.append(key);
	    				values.append(quoted(value));
	    				k+=1;
	                }
	            }
							
				sql.append(")");
				sql.append(" values(");
				sql.append(values);
				sql.append(")");
				sqlstr=sql.toString();
				sql=null;values=null;value=null;getter=null;key=null;beanInfo=null;propertyDescriptors=null;
				
				return sqlstr;
			} catch (IntrospectionException | IllegalAccessException | IllegalArgumentException
					| InvocationTargetException e) {

			}
			
		}
		
		// Reached when t is null or the introspection or a getter throws, in which case the result
		// is an empty string.
		return sqlstr;
	}

	
	//修改map 约定 传入的HashMap已经事先对.号做过替换
	private final String getUpdateSQL(String where, HashMap<String, Object> params) {
		String sqlstr="";
		boolean isPrikey=false;
		where = this.whereby(where);
		if ((where == null || where.equals(""))) {
			// With no where clause, a non-null primary-key entry becomes the condition and is left
			// out of the set list. Example: {id:5,name:"Al"} gives "update <table> set name='Al'
			// where id='5'".
			if(params.get(primaryKey())!=null){//如果没有设置where条件，获取主键值
				where=strc(" where ",primaryKey(),"=",quoted(params.get(primaryKey())));
				isPrikey=true;
			}
		}
		
		StringBuilder sql=new StringBuilder("update ");
		sql.append(tablename());
		sql.append(" set ");
		int k=0;
		String key="";
		for (Map.Entry<String, Object> item : params.entrySet()) {
			key=item.getKey();//主键可以使用，在条件不确定的情况下提供了安全机制
			if(isPrikey&&primaryKey().equals(key)) {//如果没有设置where条件，且主键是指定的where条件，则跳过该值，不修改
				continue;
			}
			
			if(k>0) {
				sql.append(",");
			}
			
			sql.append(key).append("=");
			sql.append(quoted(item.getValue()));
			k+=1;
		}
		
		sql.append(where);
		sqlstr=sql.toString();
		sql=null;
		
		return sqlstr;
	}
	
	private final String getUpdateSQL(String where, Object t) {
		String sqlstr="";
		if(t!=null) {
			try {
				boolean isPrikey=false;
				where = this.whereby(where);
				if (where == null || where.equals("")) {
					isPrikey=true;
				}

				StringBuilder sql=new StringBuilder("update ");
			
				sql.append(tablename());
				sql.append(" set ");
				int k=0;
				String key="";
				
		        BeanInfo beanInfo = Introspector.getBeanInfo(t.getClass());  
		        PropertyDescriptor[] propertyDescriptors = beanInfo.getPropertyDescriptors();  
		        Object value=null;
		        Method getter=null;
		        for (PropertyDescriptor property : propertyDescriptors) {  
		        	key=property.getName();
	            	if(key.equals("class")) continue; //忽略Object的class参数
		            getter = property.getReadMethod();  
		            value=getter.invoke(t);
		            if(value!=null&&value.getClass()==java.util.Date.class) value=date(((java.util.Date)value).getTime());
		            
		            if(value!=null) {
		            	
		            	// Here the key value comes from the bean's getter and is quoted like the
		            	// other columns.
		            	if(isPrikey&&primaryKey().equals(key)) {//如果没有设置where条件，则以主键值作为where条件
		    				where=strc(" where ",primaryKey(),"=",quoted(value));//最后生成的where条件值略有不同
		    			}else{
		    				if(k>0) {//忽略第0个值，避免逗号
		    					sql.append(",");
		    				}
		    				sql.append(key).append("=");
		    				sql.append(quoted(value));
		    				k+=1;
		    			}
		            }
		        }

				sql.append(where);
			
				sqlstr=sql.toString();
				sql=null;value=null;getter=null;key=null;beanInfo=null;propertyDescriptors=null;
				
				return sqlstr;
			} catch (IntrospectionException | IllegalAccessException | IllegalArgumentException
					| InvocationTargetException e) {

			}

		}
		
		return sqlstr;
	}

	//基于主键或直接给出的插入方法
	public final int insert() {
		// Needs values(), or values() and fields(), in the chain; the statement is built entirely
		// from fragments.
		return query(getCondition("insert"));
	}
	
	public final int insert(String sqlkey, HashMap<String, Object> params) {
		return query(customSql(sqlkey, params));
	}

	public final int insert(Object... values){//注意：自定义的insert插入不能与条件的insert连接使用，比如'.'转换等情况，必须每条单独使用
		StringBuilder vstr=new StringBuilder();
		// All values are quoted, strings through quoted() and others by plain wrapping, so
		// insert("a",1) stores "'a','1'". That single string then takes the preformatted branch of
		// values().
		for(int i=0;i<values.length;i++) {
			if(i>0) vstr.append(",");
			if(values[i] instanceof String) {
				vstr.append(quoted(values[i]));//插入值中含有单引号或反斜杠需转义
			}else {
				vstr.append("'").append(values[i]).append("'");//字符串和日期值用单引号标识
			}
		}
		values(vstr.toString());
		vstr=null;
		return query(getCondition("insert"));
	}
	
	public final int insert(HashMap<String, Object> params){
		int res=0;
		// A null or empty map inserts nothing and returns 0.
		if(params!=null&& !params.isEmpty()) {
			res=prepareQuery(getInsertSQL(params), params.values().toArray());
		}
		return res;
	}

	public final int insert(Object t){
		int res=0;
		if(t!=null) {
			res=query(getInsertSQL(t));
		}
		return res;
	}

	public final int replace() {
		return query(getCondition("replace"));
	}

	public final int transQuery(String sqlkey, HashMap<String, Object> params) {
		return transQuery(customSql(sqlkey, params));
	}
	
	public final int query(String sqlkey, HashMap<String, Object> params) {
		return query(customSql(sqlkey, params));
	}
	
	//基于事务的查询
	
	public final int transInsert(){

		return transQuery(getCondition("insert"));
	}
	
	public final int transInsert(String sqlkey, HashMap<String, Object> params) {
		return transQuery(customSql(sqlkey,params));
	}
	
	public final int transReplace(){
		return transQuery(getCondition("replace"));
	}
	
	public final int transReplace(String sqlkey, HashMap<String, Object> params) {
		return transQuery(customSql(sqlkey, params));
	}

	public final int clear(){
		// Ignores all builder state and the pending sql() statement.
		StringBuilder sql=new StringBuilder("truncate table ");
		sql.append(tablename());
		return query(sql.toString());
	}

	public final int drop(){
		return delete();
	}
	
	public final int transDrop(){
		return transDelete();
	}
	
	public final int delete(){
		return query(getCondition("delete"));
	}
	
	public final int delete(String where) {
		// The text goes through where(String), so it is added with and to any conditions already
		// chained.
		this.where(where);
		return query(getCondition("delete"));
	}
	
	public final int transDelete(){
		return transQuery(getCondition("delete"));
	}

	public final int update() {
		return query(getCondition("update"));
	}

	public final int update(HashMap<String, Object> params){
		int res=0;
		if(params!=null&&!params.isEmpty()) {
			res=query(getUpdateSQL(null, params));
		}	
		return res;
	}

	public final int update(Object... values){
		return objUpdate(values);
	}
	
	private final int objUpdate(Object... values) {
		// A null array or a null first element returns 0 without running anything. Otherwise the
		// names come from a fields() call that must already be in the chain, and set() pairs them
		// with these values by position.
		if(values==null||values[0]==null) {
			return 0;
		}
		set(condition.get("fields").toString(),values);
		return query(getCondition("update"));
	}

	public final int update(String where, HashMap<String, Object> params){
		int res=0;
		if(params!=null&& !params.isEmpty()) {
			res=query(getUpdateSQL(where, params));
		}
		return res;
	}

	public final int update(Object t){
		int res=0;
		// Classes whose name starts with "java." (String, Integer and so on) count as a single
		// column value for objUpdate; other classes are read as beans. A null argument goes to
		// objUpdate as a one-element array and returns 0.
		if(t!=null&&!t.getClass().getName().startsWith("java.")) {
			res=query(getUpdateSQL(null, t));
		}else {
			res=objUpdate(t);
		}
		return res;
	}

	public final int update(String where, Object t){
		int res=0;
		if(t!=null&&!t.getClass().getName().startsWith("java.")) {
			res=query(getUpdateSQL(where, t));	
		}else {
			// The where text is added to the chain before objUpdate, so getCondition places it in
			// the update.
			this.where(where);
			res=objUpdate(t);
		}		
		return res;
	}
	
	public final int transUpdate(){
		return transQuery(getCondition("update"));
	}
	
	public final void prepares() {
		// Hands any pending sql() statement to the inherited prepares; with none, nothing is
		// prepared. The pending statement is cleared in either case.
		if(customsql!=null) {
			this.prepares(customsql);
		}
		customsql=null;
	}
	
	public final JkasResult preRs(Object... params) {
		return preRs(getCondition("select"),params);
	}
	
	//预处理查询,目前支持参数：Map<Integer,Object>集合序号从1开始，自定义的预处理查询如非必要，不支持转换，不支持预处理提示
	public final ArrayList<HashMap> prepareSelect(Object... params){
		return prepareSelect(getCondition("select"),params);
	}
	
	public final String prepareSelectJson(Object... params) {
		return prepareSelectJson(getCondition("select"),params);
	}
	
	public final ArrayList<HashMap> preSelect(String sqlkey,Object... params){
		// The named statement is used without ${} substitution; params are bound as prepared
		// parameters instead.
		return prepareSelect(customSql(sqlkey), params);
	}

	public final String preSelectJson(String sqlkey,Object... params) {
		return prepareSelectJson(customSql(sqlkey),params);
	}
	
	public final ArrayList<B> prepareSelect2b(Object... params){
		return prepareSelect2b(getCondition("select"),params);
	}
	
	public final ArrayList<B> preSelect2b(String sqlkey,Object... params){
		return prepareSelect2b(customSql(sqlkey),params);
	}
	
	public final <T> ArrayList<T> prepareSelect(HashMap<Integer,Object> params,Class<T> t){
		return prepareSelect(getCondition("select"),t,params);
	}
	
	public final <T> ArrayList<T> prepareSelect(Class<T> t, Object... params){
		return prepareSelect(getCondition("select"),t,params);
	}
	
	public final <T> ArrayList<T> preSelect(String sqlkey,Class<T> t, Object... params){
		return prepareSelect(customSql(sqlkey), t, params);
	}
	
	public final ArrayList<HashMap> prepareAll(Object... params){
		// Same as prepareSelect; builder state is consumed the same way.
		return prepareSelect(params);
	}
	
	public final String prepareAllJson(Object... params) {
		return prepareSelectJson(params);
	}
	
	public final ArrayList<B> prepareAll2b(Object... params){
		return prepareSelect2b(params);
	}
	
	public final <T> ArrayList<T> prepareAll(Class<T> t, Object... params){
		return prepareSelect(t,params);
	}
	
	public final String prepareOne(Object... params){
		return prepareOne(getCondition("select"),params);
	}
	
	public final String preOne(String sqlkey,Object... params){
		return prepareOne(customSql(sqlkey), params);
	}
	
	public final HashMap<String,String> prepareRows(Object... params){
		return prepareRows(getCondition("select"),params);
	}
	
	public final String prepareRowsJson(Object... params) {
		return prepareRowsJson(getCondition("select"),params);
	}
	
	public final HashMap<String,String> preRows(String sqlkey,Object... params){
		return prepareRows(customSql(sqlkey), params);
	}
	
	public final String preRowsJson(String sqlkey,Object... params) {
		return prepareRowsJson(customSql(sqlkey), params);
	}
	
	public final B prepareRows2b(Object... params){
		return prepareRows2b(getCondition("select"),params);
	}
	
	public final B preRows2b(String sqlkey,Object... params){
		return prepareRows2b(customSql(sqlkey), params);
	}
	
	public final <T> T prepareRows(HashMap<Integer,Object> params,Class<T> t){
	    return prepareRows(getCondition("select"),t,params);	
	}
	
	public final <T> T prepareRows(Class<T> t,Object... params){
	    return prepareRows(getCondition("select"),t,params);	
	}
	
	public final <T> T preRows(String sqlkey,Class<T> t,Object... params){
		return prepareRows(customSql(sqlkey), t, params);
	}
	
	public final HashMap<String, Object> prepareRowsObj(Object... params){
		return prepareRowsObj(getCondition("select"),params);
		
	}
	
	public final HashMap<String, Object> preRowsObj(String sqlkey,Object... params){
		return prepareRowsObj(customSql(sqlkey), params);
	}
	
	public final ArrayList<String> prepareCols(Object... params){
		return prepareCols(getCondition("select"),params);
	}
	
	public final String prepareColsJson(Object... params) {
		return prepareColsJson(getCondition("select"),params);
	}
	
	public final ArrayList<String> preCols(String sqlkey,Object... params){
		return prepareCols(customSql(sqlkey), params);
	}
	
	public final String preColsJson(String sqlkey,Object... params) {
		return prepareColsJson(customSql(sqlkey),params);
	}
	
	public final ArrayList<B> prepareCols2b(Object... params){
		return prepareCols2b(getCondition("select"),params);
	}
	
	public final ArrayList<B> preCols2b(String sqlkey,Object... params){
		return prepareCols2b(customSql(sqlkey),params);
	}
	
	public final <T> ArrayList<T> prepareCols(HashMap<Integer,Object> params,Class<T> t){
		return prepareCols(getCondition("select"),t,params);
	}
	
	public final <T> ArrayList<T> prepareCols(Class<T> t,Object... params){
		return prepareCols(getCondition("select"),t,params);
	}
	
	public final <T> ArrayList<T> preCols(String sqlkey, Class<T> t, Object... params){
		return prepareCols(customSql(sqlkey), t, params);
	}
	
	public final DbResults select2() {
		return select2(getCondition("select"));
	}
	
	public final DbResults select2c(String sqlkey, HashMap<String,Object> params) {
		return select2(customSql(sqlkey, params));
	}
	
	public final DbResults prepareSelect2(Object... params){
		return prepareSelect2(getCondition("select"),params);
	}
	
	public final DbResults preSelect2(String sqlkey,Object... params){
		return prepareSelect2(customSql(sqlkey), params);
	}
	
	public final int preQuery(String sqlkey,Object... params) {
		return prepareQuery(customSql(sqlkey),params);
	}

    //基于连接条件拼装insert语句
	public final int prepareInsert(){
		// The recorded values are copied first, because prepareValues next replaces them with "?"
		// markers. Example: fields("a,b").values(1,"x").prepareInsert() runs "insert into
		// <table>(a,b) values(?,?)" with [1,"x"]. The number of placeholders is the number of
		// comma-separated fields.
		Object[] params=conditionValues.toArray();
		prepareValues(condition.get("fields").toString().split(",").length);
		return prepareQuery(getCondition("insert"), params);
	}
	
	public final int prepareInsert(HashMap<Integer,Object> params){
		return prepareQuery(getCondition("insert"), params);
	}
	
	public final int prepareInsert(Object... params) {
		// Needs fields() in the chain; the placeholder count comes from it, not from
		// params.length.
		prepareValues(condition.get("fields").toString().split(",").length);
		return prepareQuery(getCondition("insert"),params);
	}

	public final int prepareMapInsert(HashMap<String, Object> params) {
		int res=0;
		if(params!=null&&!params.isEmpty()) {
			String sqlstr="";
			StringBuilder sql=new StringBuilder("insert into ");
			StringBuilder values=new StringBuilder();
			// Parameter positions start at 1, k+1 for the k-th entry, matching the order of the
			// "?" markers.
			HashMap<Integer,Object> param=new HashMap<Integer,Object>();//参数序号从1开始
			sql.append(tablename());
			sql.append(" (");
			int k=0;
			for (Map.Entry<String, Object> item : params.entrySet()) {
				if(k>0) {//忽略第0个值，避免逗号
					sql.append(",");
					values.append(",");
				}
				sql.append(item.getKey());
				values.append("?");
				param.put(k+1, item.getValue());
				k+=1;
			}
			sql.append(")");
			sql.append(" values(");
			sql.append(values);
			sql.append(")");
			sqlstr=sql.toString();
			sql=null;values=null;
			
			res=prepareQuery(sqlstr,param);
			param=null;
		}
		return res;
	}
	
	public final int transPreQuery(String sqlkey,HashMap<Integer,Object> params) {
		return transPrepareQuery(customSql(sqlkey),params);
	}
	
	public final int[] preBatchQuery(String sqlkey,ArrayList<HashMap<Integer,Object>> params) {
		return prepareBatchQuery(customSql(sqlkey), params);
	}
	
	public final int transPrepareInsert(HashMap<Integer,Object> params){
		// Prepare mode only changes update pairs; for insert the values fragment must already hold
		// the placeholders.
		return transPrepareQuery(getCondition("insert",true), params);
	}
	
	public final int[] prepareBatchInsert(ArrayList<HashMap<Integer,Object>> params){
		return prepareBatchQuery(getCondition("insert",true), params);
	}
	
	public final int[] transPrepareBatchInsert(ArrayList<HashMap<Integer,Object>> params){
		return transPrepareBatchQuery(getCondition("insert",true), params);
	}
	
	public final int prepareReplace(HashMap<Integer,Object> params) {
		return prepareQuery(getCondition("replace",true), params);
	}
	
	public final int prepareReplace(Object... params){
		return prepareQuery(getCondition("replace",true), params);
	}
	
	public final int transPrepareReplace(HashMap<Integer,Object> params){
		return transPrepareQuery(getCondition("replace",true), params);
	}
	
	public final int[] prepareBatchReplace(ArrayList<HashMap<Integer,Object>> params){
		return prepareBatchQuery(getCondition("replace",true), params);
	}
	
	public final int[] transPrepareBatchReplace(ArrayList<HashMap<Integer,Object>> params){
		return transPrepareBatchQuery(getCondition("replace"), params);
	}
	
	public final int prepareUpdate(){//根据已设置的fields和values进行预处理update
		// Same order as prepareInsert(): copy the values, then swap in placeholders, so
		// getCondition in prepare mode writes "name=?,age=?" from fields "name,age". This only
		// applies when no set() fragment exists.
		Object[] params=conditionValues.toArray();
		prepareValues(condition.get("fields").toString().split(",").length);
		return prepareQuery(getCondition("update",true), params);
	}

	public final int prepareUpdate(HashMap<Integer,Object> params){
		// The number of "?" pairs equals the map size, so the map should hold one entry per listed
		// field.
		prepareValues(params.size());
		return prepareQuery(getCondition("update",true), params);
	}
	
	public final int prepareUpdate(Object... params){
		prepareValues(params.length);
		return prepareQuery(getCondition("update",true), params);
	}

	public final int prepareMapUpdate(HashMap<String, Object> params){
		return prepareUpdate(null, params);
	}
	
	//基于获取主键的更新方式,prepareUpdate不能与其它update方法联动，比如等参数自动生产
	public final int prepareUpdate(String where, HashMap<String, Object> params){
		int res=0;
		if(params!=null&&!params.isEmpty()) {
			boolean isPrikey=false;
			where = this.whereby(where);
			if ((where == null || where.equals(""))) {
				// The primary key moves into the where clause as "?" and is bound last, at
				// position k+1 after the set values. Example: {id:5,name:"Al"} runs "update
				// <table> set name=? where id=?" with {1:"Al",2:5}.
				if(params.get(primaryKey())!=null){//如果没有设置where条件，获取主键值
					where=strc(" where ",primaryKey(),"=?");
					isPrikey=true;
				}
			}
			
			String sqlstr="";
			StringBuilder sql=new StringBuilder("update ");
			HashMap<Integer,Object> param=new HashMap<Integer,Object>();
			sql.append(tablename());
			sql.append(" set ");
			int k=0;
			String key="";
			for (Map.Entry<String, Object> item : params.entrySet()) {
				key=item.getKey();//主键可以使用，在条件不确定的情况下提供了安全机制
				if(isPrikey&&primaryKey().equals(key)) {//如果没有设置where条件，且主键是指定的where条件，则跳过该值，不修改
					continue;
				}
				
				if(k>0) {
					sql.append(",");
				}
				
				sql.append(key).append("=?");
				param.put(k+1, item.getValue());
				k+=1;
			}
			if(isPrikey) param.put(k+1, params.get(primaryKey()));
			
			sql.append(where);
			sqlstr=sql.toString();
			sql=null;
			
			res=prepareQuery(sqlstr,param);
			param=null;
		}
		return res;
	}
	
	public final int transPrepareUpdate(HashMap<Integer,Object> params){
		prepareValues(params.size());
		return transPrepareQuery(getCondition("update",true), params);
	}
	
	public final int[] prepareBatchUpdate(ArrayList<HashMap<Integer,Object>> params){
		// Placeholders are sized from the first row; an empty batch gives none.
		prepareValues(params.isEmpty()?0:params.get(0).size());
		return prepareBatchQuery(getCondition("update",true), params);
	}
	
	public final int[] transPrepareBatchUpdate(ArrayList<HashMap<Integer,Object>> params){
		prepareValues(params.isEmpty()?0:params.get(0).size());
		return transPrepareBatchQuery(getCondition("update",true), params);
	}
	
	public final int prepareDrop(HashMap<Integer, Object> params) {
		// Placeholders must already be in the where text; prepare mode is not passed, and delete
		// builds no set pairs.
		return prepareQuery(getCondition("delete"), params);
	}
	
	public final int transPrepareDrop(HashMap<Integer, Object> params) {
		return transPrepareQuery(getCondition("delete"), params);
	}
	
	public final int prepareDelete(HashMap<Integer, Object> params){
		return prepareDrop(params);
	}
	
	public final int transPrepareDelete(HashMap<Integer, Object> params){
		return transPrepareDrop(params);
	}
	
	public final int[] prepareBatchDelete(ArrayList<HashMap<Integer,Object>> params){
		return prepareBatchDrop(params);
	}
	
	public final int[] transPrepareBatchDelete(ArrayList<HashMap<Integer,Object>> params){
		return transPrepareBatchDrop(params);
	}
	
	public final int[] prepareBatchDrop(ArrayList<HashMap<Integer,Object>> params) {
		return prepareBatchQuery(getCondition("delete"), params);
	}
	
	public final int[] transPrepareBatchDrop(ArrayList<HashMap<Integer,Object>> params) {
		return transPrepareBatchQuery(getCondition("delete"), params);
	}
	
	public final String toSql() {
		return toSql("select");
	}
	
	public final String toSql(String action) {
		// A pending sql() statement is returned and left pending. Otherwise getCondition builds
		// the text and resets builder state, so a later terminal call starts with an empty chain.
		if(action==null) action="select";
		String sql="";
		
		if(customsql!=null) {
			sql=customsql;
		}else {
			sql=getCondition(action);
		}
		
		return sql;
	}

	public final String toSql(String sqlkey,HashMap<String,Object> params){
		// Resolves the named statement only; builder state and the pending sql() statement stay
		// untouched.
		return customSql(sqlkey, params);
	}

	/**
	 * 列表
	 *
	 * @param where
	 *            条件
	 * @param fields
	 *            字段
	 * @param sort
	 *            排序
	 * @param limit
	 *            分页 <br/>
	 *            例如：where = " name = '" + value + "' and no='" + value2 +
	 *            "'" <br/>
	 *            fields = " name, no " <br/>
	 *            sort = " id desc, age asc " <br/>
	 *            limit = " 0, 100 " <br/>
	 */
	protected ArrayList<HashMap> list(String where, String fields, String sort, String limit) throws Exception {
		// Builds its own statement from the arguments and does not read or clear the chained
		// fragments.
		ArrayList<HashMap> res = null;
		if(fields==null||fields.equals("")){
			fields="*";
		}
		
		StringBuffer sql = new StringBuffer();
		
		sql.append("select ");
		sql.append(fields);
		sql.append(" from ");
		sql.append(tablename());
		
		if (where != null && !where.equals("")) {
			sql.append(" where ");
			sql.append(where);
		}
		
		if (sort != null && !sort.equals("")) {
			sql.append(" order by ");
			sql.append(sort);
		}
		
		if (limit != null && !limit.equals("")) {
			sql.append(" limit ");
			sql.append(limit);
		}
		
		res=this.select(sql.toString());
		
		sql.delete(0, sql.length());
			
		return res;
	}
	
}
