/*
 * Gives each instance one lazily opened MyBatis SqlSession, drawn from a factory built once from
 * mybatis.cfg.xml on the classpath. getSession and getMapper open the session on first use.
 * commit, rollback and close act only once it is open; commit and rollback return false when there
 * is no session or the call throws.
 */
package org.dalrodex.core;

import java.io.Reader;

import org.apache.ibatis.io.Resources;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;

/**
 * MyBatis操作基类
 */
public class MyBatis extends Jkas{
	// SqlSessionFactory
	private static SqlSessionFactory sessionFactory;
	static {
		// If reading or building fails, the trace is printed and sessionFactory stays null, so the
		// first getSession then throws a NullPointerException.
		try {
			Reader reader = Resources.getResourceAsReader("mybatis.cfg.xml");
			sessionFactory = new SqlSessionFactoryBuilder().build(reader);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// SqlSession代表和数据库的一次会话，用完必须关闭。
	private SqlSession session = null;
	
	public MyBatis(){
		super();
	}
	
	// 线程安全的，所有线程可以共享同一个SqlSessionFactory实例。
	public final SqlSession getSession() {
		if (session == null) {
			initSession();
		}
		return session;
	}

	private void initSession() {
		session = sessionFactory.openSession();// 自动提交true：每条执行完立即提交 非自动提交false：session.commit()提交
	}

	public final <T> T getMapper(Class<T> type) {
		T mapper = getSession().getMapper(type);
		return mapper;
	}

	public final boolean commit() {
		boolean res = false;
		if (session != null) {
			try {
				session.commit();
				res = true;
			} catch (Exception e) {

			}
		}
		return res;
	}

	public final boolean rollback() {
		boolean res = false;
		if (session != null) {
			try {
				session.rollback();
				res = true;
			} catch (Exception e) {

			}
		}
		return res;
	}
	
	/**
	 * The session field is not reset, so getSession after close returns the same closed session.
	 */
	public final void close(){
		if(session!=null){
			try{
				session.close();
			}catch(Exception e){
				
			}
		}
	}

}
