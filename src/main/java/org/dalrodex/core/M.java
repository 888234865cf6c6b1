package org.dalrodex.core;

/**
 * 模型基类
 */
public class M extends Model{
}
