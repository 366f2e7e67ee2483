/*
 * Builds documents element by element and saves them to workspace files. saveDocument serializes
 * the whole document into memory with an indenting UTF-8 Transformer. It then either replaces the
 * contents of the existing file or creates the file, after first creating any missing parent
 * folders outermost first. The factory is also published as XmlUtil.documentBuilderFactory, so
 * both helpers share one instance.
 */
package com.renretro.core.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * DOM helpers for writing diagram files into the workspace.
 */
public final class XmlSupport {

	/** The factory for building and parsing documents. */
	public static final DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();

	/** The tag of the document element when no name is given. */
	public static final String ROOT_TAG = "root";

	private XmlSupport() {
	}

	/**
	 * Creates the document element.
	 * 
	 * @param name its tag; {@link #ROOT_TAG} if empty
	 */
	public static Element createRootElement(Document doc, String name) {
		// A null or zero-length name falls back to ROOT_TAG. A DOM document holds one document
		// element, so this is called once per document.
		Element root = doc.createElement(name == null || name.isEmpty() ? ROOT_TAG : name);
		doc.appendChild(root);
		return root;
	}

	/**
	 * Creates a child element.
	 */
	public static Element appendElement(Element parent, String tag) {
		// The element is created by the parent's own document, because DOM only lets nodes of the
		// same document be appended.
		Element e = parent.getOwnerDocument().createElement(tag);
		parent.appendChild(e);
		return e;
	}

	/**
	 * Creates a child element holding the given text.
	 */
	public static Element appendTextElement(Element parent, String tag, String text) {
		Element e = appendElement(parent, tag);
		e.appendChild(parent.getOwnerDocument().createTextNode(text));
		return e;
	}

	/**
	 * Writes the document, indented, into the file; creates the file and its missing folders.
	 */
	public static void saveDocument(Document doc, IFile file, IProgressMonitor m) throws Exception {
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.INDENT, "yes");
		t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The document is serialized completely before the workspace is touched, so a failing
		// transform leaves the file as it was.
		t.transform(new DOMSource(doc), new StreamResult(out));
		ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
		if (file.exists()) {
			// force=true writes even when the file is out of sync with the file system, and
			// keepHistory=true keeps the old contents in local history.
			file.setContents(in, true, true, m);
		} else {
			// create fails when the parent folder does not exist, so the folders are made first.
			createFolders(file.getParent(), m);
			file.create(in, true, m);
		}
	}

	private static void createFolders(IContainer c, IProgressMonitor m) throws CoreException {
		// The recursion climbs to the first existing container or to the project, then creates
		// folders on the way back down; projects and the workspace root are never created here.
		if (c.getType() == IResource.FOLDER && !c.exists()) {
			createFolders(c.getParent(), m);
			((IFolder) c).create(true, true, m);
		}
	}
}
