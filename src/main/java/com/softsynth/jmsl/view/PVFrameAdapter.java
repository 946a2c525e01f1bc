/* The AWT window behind PVFrame: a java.awt.Frame, whose own methods implement the interface. */
package com.softsynth.jmsl.view;

import com.didkovsky.portview.PVFrame;

import java.awt.Frame;

public class PVFrameAdapter extends Frame implements PVFrame {

	public PVFrameAdapter() {
		super();
	}
}
