/*
 * Wraps a DOM Element and offers the reads that diagram loading needs: children by tag, attributes
 * with absence reported as null, numeric attributes and text content. Every call walks the live
 * DOM, and nothing is cached.
 */
package com.renretro.core.util;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A read-only view of a DOM element, for reading diagram files.
 */
public class XmlElement {

	private final Element element;

	/**
	 * @param element the element to read
	 */
	public XmlElement(Element element) {
		this.element = element;
	}

	/**
	 * @return the child elements with the given tag, in document order
	 */
	public List<XmlElement> getChildren(String tag) {
		List<XmlElement> children = new ArrayList<XmlElement>();
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			// Only direct children are visited, and the tag must equal the node name exactly; text
			// and comment nodes are skipped.
			if (n instanceof Element && tag.equals(n.getNodeName())) {
				children.add(new XmlElement((Element) n));
			}
		}
		return children;
	}

	/**
	 * @return the first child element with the given tag, or null
	 */
	public XmlElement getChild(String tag) {
		List<XmlElement> children = getChildren(tag);
		// The full list is built and its head taken, so this costs as much as getChildren.
		return children.isEmpty() ? null : children.get(0);
	}

	/**
	 * @return the value of the attribute, or null if it is absent
	 */
	public String getAttribute(String name) {
		// hasAttribute tells an absent attribute from a present one, which getAttribute alone
		// cannot, since it returns a string in both cases.
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}

	/**
	 * @return the value of the attribute as an int
	 * @throws NumberFormatException if it is absent or not a number
	 */
	public int getIntAttribute(String name) {
		// An absent attribute reaches parseInt as null, which throws NumberFormatException.
		return Integer.parseInt(getAttribute(name));
	}

	/**
	 * @return the text content of the element
	 */
	public String getText() {
		return element.getTextContent();
	}
}
