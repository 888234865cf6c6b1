/*
 * Singly linked list whose head, tail and count are all static, so the whole process shares one
 * list and every LinkList instance, including getInstance's, sees the same data. Nodes are
 * LinkNode objects chained by next. append and push touch only tail or head, while insert, indexed
 * get, pop, delete and replace walk from head to the target or its predecessor. count matches the
 * number of nodes, and head and tail are reset to null whenever it reaches zero.
 */
package org.dalrodex.core;

/**
 * @file    LinkList.java
 * @desc    手写链表类
 */
public class LinkList{

    //头结点，尾结点，链表长度
    private static LinkNode head = null;//默认为null
    private static LinkNode tail = null;
    private static int count = 0;

    private static LinkList INSTANCE = new LinkList();

    public static void add(Object data){
        append(data);
    }

    public static void append(Object data){//追加在链表尾
        LinkNode node = new LinkNode(data);
        if(head == null){
            head = node;
            tail = head;
        }else{
            tail.next = node;
            tail = node;
        }
        ++count;
    }

    public static void push(Object data){//添加在链表头
        LinkNode node = new LinkNode(data);
        if(head == null){
            head = node;
            tail = head;
        }else{
            node.next = head;
            head = node;
        }
        ++count;
    }

    public static void insert(int index, Object data){
        // Out-of-range indexes are clamped. With count 3, index 10 becomes 3 and the node goes to
        // the tail; -2 becomes 0 and it goes to the head.
        if(index > count){//index 大于 长度
            index = count;
        }else if(index < 0){//index 小于 0
            index = 0;
        }

        LinkNode node = new LinkNode(data);

        if(head == null){//如果是空的
            head = node;
            tail = head;
        }else{//非空的
            if(index == 0){//索引为0，和push一样
                node.next = head;
                head = node;
            }else if(index == count){//索引为链表最后
                tail.next = node;
                tail = node;
            }else{//索引在链表中间
                // Walking index-1 steps reaches the predecessor. With count 3 and index 2, one
                // step lands on node 1, and the new node becomes index 2.
                --index;
                LinkNode tnode = head;//head不动始终指向头部
                
                for(int i=0; i<index; ++i){
                    tnode = tnode.next;
                }

                node.next = tnode.next;
                tnode.next = node;
            }
        }
        ++count;
    }

    public static Object get(){//默认获取链尾元素
        Object data = null;
        // An empty list returns null, the same as a stored null element.
        if(count > 0){
            data = tail.data;
        }
        return data;
    }

    public static Object get(int index){//获取指定下标的元素
        Object data = null;
        if(index >=0 && index < count){
            if(index != 0){//不是第一个
                LinkNode tnode = head;
                for(int i=0; i<index; ++i){
                    tnode = tnode.next;
                }
                data = tnode.data;
            }else{//是第一个
                data = head.data;
            }
        }
        return data;
    }

    public static Object pop(){//默认移除并获取链尾元素
        Object data = null;
        if(count > 0){
            data = tail.data;
            // delete(count-1) walks the whole list to find the tail's predecessor, so popping the
            // end costs a full traversal.
            delete(count-1);
        }
        return data;
    }

    public static Object pop(int index){//移除并获取指定下标的元素
        Object data = null;
        if(index >=0 && index < count){
            if(index != 0){//不是第一个
                LinkNode tnode = head;
                // tnode stops at the predecessor of index; if the removed node was the last one,
                // tail moves back to that predecessor.
                --index;
                for(int i=0; i<index; ++i){
                    tnode = tnode.next;
                }
                LinkNode dnode = tnode.next;
                data = dnode.data;
                tnode.next = dnode.next;
                dnode.next = null;
                dnode = null;
                if(tnode.next == null){
                    tail = tnode;
                }
            }else{//是第一个
                // Removing the head leaves tail alone; when this empties the list, the count check
                // below clears tail.
                data = head.data;
                head = head.next;
            }

            --count;
        }

        // Keeps head and tail null whenever the list is empty, including after removing the only
        // element.
        if(count == 0){
            head = null;
            tail = null;
        }

        return data;
    }

    public static boolean remove(int index){//移除index索引的元素
        return delete(index);
    }

    public static boolean delete(int index){//移除index索引的元素
        boolean res = false;
        if(index >=0 && index < count){
            if(index != 0){//不是第一个
                LinkNode tnode = head;
                --index;
                for(int i=0; i<index; ++i){
                    tnode = tnode.next;
                }
                LinkNode dnode = tnode.next;
                tnode.next = dnode.next;
                dnode.next = null;
                dnode = null;
                if(tnode.next == null){
                    tail = tnode;
                }
            }else{//是第一个
                head = head.next;
            }

            --count;
            res = true;
        }

        if(count == 0){
            head = null;
            tail = null;
        }

        return res;
    }

    public static boolean contains(Object data){//是否包含元素
        boolean res = false;
        if(count > 0){
            // Head and tail are checked first; the loop below then stops before the last node,
            // which the tail check already covered. Elements are compared with equals, so stored
            // elements must be non-null.
            if(head.data.equals(data) || tail.data.equals(data)){
                res = true;
                return res;
            }
            LinkNode tnode = head;
            while(tnode.next != null){
                if(tnode.data.equals(data)){
                    res = true;
                    break;
                }
                tnode = tnode.next;
            }
        }
        return res;
    }

    public static int indexOf(Object data){//获取元素的索引
        int index = -1;

        // Checks run in the order head, tail, then a scan from index 1; -1 means no match or an
        // empty list.
        if(count > 0){
            if(head.data.equals(data)){
                index = 0;
            }else if(tail.data.equals(data)){
                index = count - 1;
            }else{
                LinkNode tnode = head.next;
                
                for(int i=1; tnode != null; ++i){
                    if(tnode.data.equals(data)){
                        index = i;
                        break;
                    }
                    tnode = tnode.next;
                }
            }
        }
        return index;
    }

    public static boolean replace(int index, Object data){//替换index索引位置的数据
        boolean res = false;
        if(index >=0 && index < count){
            if(index == 0){
                head.data = data;
            }else if(index == count - 1){
                tail.data = data;
            }else{
                // Starting at index 1 and stepping index-1 times lands on the target, e.g. index 2
                // takes one step.
                LinkNode tnode = head.next;
                for(int i=1; i<index; ++i){
                    tnode = tnode.next;
                }
                tnode.data = data;
            }
            res = true;
        }
        return res;
    }

    /**
     * Returns the live first node, not a copy; changing its links does not update count.
     */
    public static LinkNode head(){
        return head;
    }

    public static LinkNode tail(){
        return tail;
    }

    public static int length(){
        return count;
    }

    /**
     * Dropping head and tail releases all nodes to garbage collection.
     */
    public static void clear(){
        head = null;
        tail = null;
        count = 0;
    }

    public static boolean isEmpty(){
        if(count == 0){
            return true;
        }
        return false;
    }

    @Override
    public String toString(){
        String res = "";
        LinkNode tnode = head;
        if(tnode != null){
            StringBuilder lbstr = new StringBuilder(tnode.data.toString());

            while(tnode.next != null){
                tnode = tnode.next;
                lbstr.append(",").append(tnode.data.toString());
            }

            res = lbstr.toString();
            tnode = null;
            lbstr = null;
        }
        return res;
    }

    public static LinkList getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new LinkList();
        }
        return INSTANCE;
    }
}
