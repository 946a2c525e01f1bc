/* Something that writes itself as XML. */
package com.softsynth.jmsl.util;

import java.io.IOException;
import java.io.PrintWriter;

public interface XMLWritable {

	public void writeXML(PrintWriter p) throws IOException;
}
