/* Builds an object from an XML element: it is handed the element's attributes one by one, then asked for the object. */
package com.softsynth.jmsl.util;

public interface XMLCreatable {

	public void handleAttribute(String name, String value);

	public Object create();
}
