/* Writes a bean as one empty XML element whose attributes are its readable bean properties. */
package com.softsynth.jmsl.util;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SimpleXMLSaver implements XMLWritable {

	private Object bean;
	private String elementName;

	public SimpleXMLSaver(Object bean, String elementName) {
		this.bean = bean;
		this.elementName = elementName;
	}

	/**
	 * Writes <elementName prop="value" .../> on one line. The "class" property is skipped.
	 */
	public void writeXML(PrintWriter p) throws IOException {
		XMLString xs = new XMLString();
		xs.startElement(elementName, false);
		try {
			// Bean properties come from the class's getter and setter naming, inherited ones
			// included; the class property from Object.getClass is dropped below.
			PropertyDescriptor[] props = Introspector.getBeanInfo(bean.getClass())
					.getPropertyDescriptors();
			for (int i = 0; i < props.length; i++) {
				Method read = props[i].getReadMethod();
				// A property with a setter but no getter has nothing to write and is skipped.
				if (read == null || props[i].getName().equals("class")) {
					continue;
				}
				// A null value becomes the text null through String.valueOf; quotes are encoded
				// here because addAttribute writes values as given.
				Object value = read.invoke(bean);
				xs.addAttribute(props[i].getName(), XMLString.encodeQuotes(String.valueOf(value)));
			}
		} catch (IntrospectionException e) {
			// Each reflection failure is rethrown as IOException to fit XMLWritable, and nothing
			// is printed, since the element is written only after the loop.
			throw new IOException(e);
		} catch (IllegalAccessException e) {
			throw new IOException(e);
		} catch (InvocationTargetException e) {
			throw new IOException(e);
		}
		xs.endElement(null, false);
		p.println(xs);
	}
}
