package com.softsynth.jmsl.score;

import java.awt.Graphics;

/**
 * Paints a score onto a ScoreCanvas. The canvas calls render(g, 0, false) on its offscreen
 * graphics each time it paints; ScorePrinter calls render(g, 0, true) on a printer page.
 */
public interface ScorePainter {

	/** The score this painter draws, or null when it has none. */
	public Score getScore();

	public void render(Graphics g, double time, boolean b);
}
