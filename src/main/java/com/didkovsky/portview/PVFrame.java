/* A top-level window, independent of the toolkit that provides it. */
package com.didkovsky.portview;

import java.awt.Component;
import java.awt.event.WindowListener;

public interface PVFrame {

	public void addWindowListener(WindowListener l);

	public void setTitle(String title);

	public Component add(Component c);

	public void pack();

	public void setVisible(boolean b);
}
