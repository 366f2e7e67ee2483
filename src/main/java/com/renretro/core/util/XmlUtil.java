/*
 * Gives reading and SVG code the same element creation as XmlSupport, plus conversion of DOM nodes
 * to XmlElement; it shares XmlSupport's factory instance.
 */
package com.renretro.core.util;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * DOM helpers for reading diagram files and writing SVG.
 */
public final class XmlUtil {

	/** The factory for building and parsing documents. */
	public static final DocumentBuilderFactory documentBuilderFactory = XmlSupport.documentBuilderFactory;

	private XmlUtil() {
	}

	/**
	 * Creates the document element.
	 */
	public static Element appendElement(Document doc, String tag) {
		// The element is appended to the document itself, so it becomes the document element; DOM
		// refuses a second one.
		Element e = doc.createElement(tag);
		doc.appendChild(e);
		return e;
	}

	/**
	 * Creates a child element.
	 */
	public static Element appendElement(Element parent, String tag) {
		return XmlSupport.appendElement(parent, tag);
	}

	/**
	 * @return the node as an {@link XmlElement}, or null if it is not an element
	 */
	public static XmlElement toElement(Node node) {
		// Null, text, comment and other non-element nodes all give null.
		return node instanceof Element ? new XmlElement((Element) node) : null;
	}
}
