// Replacement for the NanoXML element (the members the app calls): parsing is handed to the platform DOM parser.
package nanoxml;

import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class kXMLElement {
	private String tagName;
	private String contents;
	private Map<String, String> attributes = new LinkedHashMap<String, String>();
	private Vector<kXMLElement> children = new Vector<kXMLElement>();

	/** Throws an unchecked IllegalArgumentException when the text is not a well-formed document. */
	public void parseString(String xml) {
		try {
			String s = xml.replaceFirst("^[\\s\\uFEFF]+", "");
			DocumentBuilder b = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			b.setErrorHandler(new DefaultHandler());
			read(b.parse(new InputSource(new StringReader(s))).getDocumentElement());
		} catch (Exception e) {
			throw new IllegalArgumentException("XML parse error: " + e.getMessage(), e);
		}
	}

	private void read(Element e) {
		tagName = e.getTagName();
		attributes = new LinkedHashMap<String, String>();
		children = new Vector<kXMLElement>();
		NamedNodeMap a = e.getAttributes();
		for (int i = 0; i < a.getLength(); i++) {
			attributes.put(a.item(i).getNodeName(), a.item(i).getNodeValue());
		}
		StringBuilder text = new StringBuilder();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				kXMLElement child = new kXMLElement();
				child.read((Element) n);
				children.add(child);
			} else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
				text.append(n.getNodeValue());
			}
		}
		contents = children.isEmpty() ? text.toString().trim() : null;
	}

	public String getTagName() {
		return tagName;
	}

	public String getContents() {
		return contents;
	}

	public String getProperty(String name) {
		return attributes.get(name);
	}

	public String getProperty(String name, String defaultValue) {
		String v = attributes.get(name);
		return v == null ? defaultValue : v;
	}

	public Vector<kXMLElement> getChildren() {
		return children;
	}

	/** The first child with this tag name, or null. */
	public kXMLElement getChild(String name) {
		for (kXMLElement c : children) {
			if (c.tagName.equals(name)) {
				return c;
			}
		}
		return null;
	}

	public String toString() {
		StringBuilder b = new StringBuilder("<").append(tagName);
		for (Map.Entry<String, String> a : attributes.entrySet()) {
			b.append(' ').append(a.getKey()).append("=\"").append(escape(a.getValue())).append('"');
		}
		if (children.isEmpty() && (contents == null || contents.length() == 0)) {
			return b.append("/>").toString();
		}
		b.append('>');
		if (contents != null) {
			b.append(escape(contents));
		}
		for (kXMLElement c : children) {
			b.append(c);
		}
		return b.append("</").append(tagName).append('>').toString();
	}

	private static String escape(String s) {
		StringBuilder b = new StringBuilder();
		for (char c : s.toCharArray()) {
			switch (c) {
			case '&': b.append("&amp;"); break;
			case '<': b.append("&lt;"); break;
			case '>': b.append("&gt;"); break;
			case '"': b.append("&quot;"); break;
			case '\n': b.append("&#10;"); break;
			case '\r': b.append("&#13;"); break;
			case '\t': b.append("&#9;"); break;
			default: b.append(c);
			}
		}
		return b.toString();
	}
}
