package org.dalrodex.utils;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX解析：收集指定节点下各元素的文本
 */
public class SaxHandler extends DefaultHandler {
	private String nodeName;
	private HashMap<String,String> list = new HashMap<String,String>();
	private int depth = 0;
	private StringBuilder text = new StringBuilder();

	/**
	 * @param nodeName 节点名，其下(任意层)的元素名与去掉首尾空白的文本存入结果，同名元素后者覆盖前者
	 */
	public SaxHandler(String nodeName){
		this.nodeName = nodeName;
	}

	public HashMap<String,String> getList(){
		return list;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes){
		if(depth > 0 || qName.equals(nodeName)) depth++;
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length){
		if(depth > 1) text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName){
		if(depth > 1) list.put(qName, text.toString().trim());
		text.setLength(0);
		if(depth > 0) depth--;
	}
}
