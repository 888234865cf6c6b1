package org.dalrodex.core;

/**
 * B模型,基于MyBatis
 */
public class BModel extends MyBatis {

}
