/*
 * Stand-in for the utility library's DOM helpers.
 */
package MITI.util;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XmlUtil
{
	/**
	 * A namespace: the prefix its elements are written with and its URI.
	 */
	public static class NsName
	{
		private String prefix;
		private String uri;

		public NsName(String prefix, String uri)
		{
			this.prefix = prefix;
			this.uri = uri;
		}

		public String getPrefix()
		{
			return prefix;
		}

		public String getUri()
		{
			return uri;
		}
	}

	/**
	 * Appends a new element in the namespace to the parent element or, for a document, as its
	 * root.
	 */
	public static Element appendNewElement(Node parent, NsName ns, String localName)
	{
		Document doc = parent instanceof Document ? (Document) parent : parent.getOwnerDocument();
		String qName = ns.getPrefix().length() == 0 ? localName : ns.getPrefix() + ":" + localName;
		Element element = doc.createElementNS(ns.getUri(), qName);
		parent.appendChild(element);
		return element;
	}

	public static void addNamespaceAttribute(Element element, NsName ns)
	{
		element.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:" + ns.getPrefix(), ns.getUri());
	}

	/**
	 * Sets the element's text; null leaves it empty.
	 */
	public static void setElementValue(Element element, String value)
	{
		element.setTextContent(value == null ? "" : value);
	}

	public static Element getFirstElement(Element parent, NsName ns, String localName)
	{
		List<Element> elements = getChildElements(parent, ns, localName);
		return elements.isEmpty() ? null : elements.get(0);
	}

	/**
	 * Returns the child elements with the namespace URI and local name, in order.
	 */
	public static List<Element> getChildElements(Element parent, NsName ns, String localName)
	{
		List<Element> result = new ArrayList<Element>();
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element && ns.getUri().equals(child.getNamespaceURI()) && localName.equals(child.getLocalName())) {
				result.add((Element) child);
			}
		}
		return result;
	}

	/**
	 * Returns the element's text, "" for a null element.
	 */
	public static String getNonNullElementValue(Element element)
	{
		return element == null ? "" : element.getTextContent();
	}
}
