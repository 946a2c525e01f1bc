package com.softsynth.jmsl.score;

/**
 * Told the new zoom factor (1.0 = unzoomed) of the score display.
 */
public interface ZoomListener {

	public void setZoom(double zoom);
}
