/* A drawing surface that hands out the toolkit component it is drawn on. */
package com.didkovsky.portview;

import java.awt.Component;

public interface PVCanvas {

	public Component getComponent();
}
