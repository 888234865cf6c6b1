/*
 * Parses XML from a URI, a file or a string, each time with a parser set not to load external
 * general entities, external parameter entities or external DTDs. ReadXML streams events to a
 * SaxHandler built with the given node name and returns the map from its getList. parseFile and
 * parseStr build a JDOM tree and return its root. All three return null when parsing fails.
 */
package org.dalrodex.utils;

import java.io.File;
import java.io.FileReader;
import java.io.StringReader;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.xml.sax.InputSource;

public class SaxService {
	/**
	* Xml file 解析
	* @param uri = xmlPath absolute path+xml_path
	* @param NodeName = node name handed to the handler
	* @return HashMap<String,String> or null
	*/
	public static HashMap<String,String> ReadXML(String uri, String NodeName) {
		try {
			SAXParserFactory parserFactory = SAXParserFactory.newInstance();
			parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser parser = parserFactory.newSAXParser();
			SaxHandler saxhandler = new SaxHandler(NodeName);
			// uri is handed to the parser as a system identifier. A failure prints its stack trace
			// before null is returned.
			parser.parse(uri, saxhandler);
			return saxhandler.getList();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	* file parse - 文件解析
	* @param filepath
	* @return Element
	*/
	public static Element parseFile(String filepath) {
		SAXBuilder builder = new SAXBuilder();
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Element root = null;
		Document doc = null;
		try {
			// FileReader decodes with the platform default charset, so an encoding named in the
			// XML declaration does not change how the characters are read.
			doc = builder.build(new FileReader(new File(filepath)));
			root = doc.getRootElement();
		} catch(Exception e) {
		}
		return root;
	}
	/**
	 * @param str
	 * @return Element
	 */
	public static Element parseStr(String str) {
		 SAXBuilder builder = new SAXBuilder();
		 builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		 builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		 builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		 // Wrapping the reader in an InputSource makes str the document text itself, not a
		 // location to fetch.
		 StringReader srReader = new StringReader(str);
		 InputSource source = new InputSource(srReader);
		 Element root = null;
		 try {
			 Document doc = builder.build(source);
			 root = doc.getRootElement();
		 } catch(Exception e) {
		 }
		 return root;
	}
}
