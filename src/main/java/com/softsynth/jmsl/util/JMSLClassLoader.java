/* Loads classes by name. */
package com.softsynth.jmsl.util;

public class JMSLClassLoader {

	public static Class load(String name) throws ClassNotFoundException {
		return Class.forName(name);
	}
}
