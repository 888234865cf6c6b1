/*
 * Base class for scheduled jobs. AutoCron calls init, then the chosen action, then release, on a
 * new instance each time a job fires.
 */
package org.dalrodex.core;

/**
 * jkas内置的一个定时器类
 */
public class Cron extends Jkas{
    
    public static Cron INSTANCE = new Cron();
    /**
     * 获取Cron对象
     */
    public static Cron getInstance() {
        return INSTANCE;
    }
    
    /**
     * 当调用的方法为start、init、release或destroy时，会改为调用本方法
     */
    public void index(){

    }
        
    /**
     * 用于初始化定时器
     * @return 是否初始化成功
     */
    public boolean init(){
        return true;
    }
    
    /**
     * 用于释放定时器
     */
    public void release(){
        
    }
}
