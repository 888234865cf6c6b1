package org.dalrodex.core;

/**
 * @file    LinkNode.java
 * @desc    手写链表类
 */
public class LinkNode{
    public Object data = null;//结点数据
    /**
     * null marks the last node of a LinkList chain.
     */
    public LinkNode next = null;//下一个结点

    public LinkNode(Object data){//建造初始化
        this.data = data;
    }

    public LinkNode(Object data, LinkNode next){//建造初始化
        this.data = data;
        this.next = next;
    }
}
