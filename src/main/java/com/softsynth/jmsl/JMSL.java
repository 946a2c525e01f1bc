/* Library-wide settings: debug output, verbosity, the scheduler's clock, the view factory and the installed licence. */
package com.softsynth.jmsl;

import java.io.PrintStream;

public class JMSL {

	/**
	 * 2 prints diagnostic messages (e.g. while choosing a score canvas).
	 */
	public static int verbosity = 0;

	/**
	 * Where debug output goes.
	 */
	public static PrintStream out = System.out;

	/**
	 * The clock that scheduled jobs read and wait on.
	 */
	public static RealTimeClock clock = new RealTimeClock();

	private static ViewFactory viewFactory = new ViewFactory();

	/**
	 * Prints the values to out separated by spaces, without ending the line, so the caller can
	 * continue it.
	 */
	public static void printDoubleArray(double[] values) {
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				out.print(" ");
			}
			out.print(values[i]);
		}
	}

	/**
	 * The type of the installed licence. None is installed, so this is "".
	 */
	public static String getLicenseType() {
		return "";
	}

	public static ViewFactory getViewFactory() {
		return viewFactory;
	}

	public static void setViewFactory(ViewFactory factory) {
		viewFactory = factory;
	}
}
