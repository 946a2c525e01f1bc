/* An append-only buffer for building XML text a piece at a time; it adds no newlines and checks no nesting. */
package com.softsynth.jmsl.util;

public class XMLString {

	private StringBuffer buffer = new StringBuffer();

	/**
	 * Appends <name> when close is true, or <name with the tag left open for attributes.
	 */
	public void startElement(String name, boolean close) {
		buffer.append("<").append(name);
		if (close) {
			buffer.append(">");
		}
	}

	/**
	 * Appends name="value" with a leading space; the value is not escaped.
	 */
	public void addAttribute(String name, String value) {
		buffer.append(" ").append(name).append("=\"").append(value).append("\"");
	}

	/**
	 * With a name, appends </name>. Without one, ends an open start tag: > when close is true,
	 * /> (an empty element) when it is false.
	 */
	public void endElement(String name, boolean close) {
		if (name != null) {
			buffer.append("</").append(name).append(">");
		} else if (close) {
			buffer.append(">");
		} else {
			buffer.append("/>");
		}
	}

	public void append(String s) {
		buffer.append(s);
	}

	public void clear() {
		buffer.setLength(0);
	}

	public String toString() {
		return buffer.toString();
	}

	/**
	 * s with each double quote replaced by &quot;, for use inside an attribute value.
	 */
	public static String encodeQuotes(String s) {
		return s.replace("\"", "&quot;");
	}

	/**
	 * Parses an attribute value as an int.
	 */
	public static int stoi(String s) {
		return Integer.parseInt(s);
	}
}
