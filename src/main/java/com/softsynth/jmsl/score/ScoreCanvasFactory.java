/*
 * Chooses and builds a ScoreCanvas implementation according to the current view factory. Factory
 * type 1 gets a ScoreCanvasSwing, which builds itself in its constructor. Any other type gets an
 * AWT canvas loaded by class name: the printable one when the running Java version is at least
 * 1.2, otherwise the plain one.
 */
package com.softsynth.jmsl.score;

import com.softsynth.jmsl.JMSL;
import com.softsynth.jmsl.util.JMSLClassLoader;

public class ScoreCanvasFactory {

	public ScoreCanvasFactory() {
		super();
	}
	
	/**
	 * Keeps only the first two dot-separated parts before parsing: "1.2.0" becomes "1.2", which
	 * passes for 1.2, and a string without a dot is parsed as is.
	 */
	private boolean versionGreaterOrEqual(String v, double num) {
		 if (v.indexOf(".") != -1) {
		   String tokens[] = v.split("\\.");
		   v = tokens[0]+"."+tokens[1];
		 }
		 return (Double.parseDouble(v)>=num);
	  }
	private ScoreCanvas createScoreCanvasAWT(int w, int h) {
	    // v 1.2 of Java supports the Printable interface, with which we can print
	    String className;
	    String v=System.getProperty("java.version");
	    if (JMSL.verbosity==2) {
	      System.out.println("JAVA VERSION: " + v);
	    }
	    if ((versionGreaterOrEqual(v, 1.2))) { // supportsPrinting
	      if (JMSL.verbosity==2) {
	        System.out.println("ScoreComponentFactoryAWT.createScoreCanvas(), this version of Java supports Printable");
	      }
	      className=PrintableScoreCanvasAWT.class.getName();
	    } else {
	      if (JMSL.verbosity==2) {
	        System.out.println("ScoreComponentFactoryAWT.createScoreCanvas(), this version of Java does NOT support Printable");
	      }
	      className=ScoreCanvasAWT.class.getName(); // default that doesn't support printing
	    }
	    ScoreCanvas scoreCanvas=null;
	    try {
	      // Loaded by name and built with the requested size; if reflection fails, the stack trace
	      // is printed and null is returned.
	      scoreCanvas=(ScoreCanvas)JMSLClassLoader.load(className).newInstance();
	      scoreCanvas.build(w,h);
	    } catch (InstantiationException ex) {
	      ex.printStackTrace();
	    } catch (IllegalAccessException ex2) {
	      ex2.printStackTrace();
	    } catch (java.lang.ClassNotFoundException ex3) {
	      ex3.printStackTrace();
	    }
	    return scoreCanvas;
	}
	
	private ScoreCanvas createScoreCanvasSwing(int w, int h) {
		// No explicit build call is needed because the two-argument constructor already calls
		// build(w, h).
		return new ScoreCanvasSwing(w,h);
	}

	public ScoreCanvas createScoreCanvas(int w, int h) {
		// factory type 1 is Swing
		if (JMSL.getViewFactory().getFactoryType()==1) {
			return createScoreCanvasSwing(w, h);
		} else {
			return createScoreCanvasAWT(w, h);
		}
	}
}
