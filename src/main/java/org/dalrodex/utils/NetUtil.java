package org.dalrodex.utils;

/**
 * 网络工具
 */
public class NetUtil extends NetworkTool
{}
