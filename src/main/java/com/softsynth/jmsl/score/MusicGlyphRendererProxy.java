package com.softsynth.jmsl.score;

import java.awt.Graphics;

/**
 * A MusicGlyphRenderer that forwards every request to the renderer set on it. Subclasses choose
 * the renderer in their constructor. With no renderer set nothing is drawn.
 */
public class MusicGlyphRendererProxy implements MusicGlyphRenderer {

	private MusicGlyphRenderer renderer;

	public void setRenderer(MusicGlyphRenderer renderer) {
		this.renderer = renderer;
	}

	public boolean render(String token, Object noteOrStaff, double x, double y, double zoom, Graphics g) {
		if (renderer == null) {
			return false;
		}
		return renderer.render(token, noteOrStaff, x, y, zoom, g);
	}
}
