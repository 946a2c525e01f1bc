package com.softsynth.jmsl.score;

import java.awt.Component;
import java.awt.Graphics;

/**
 * A 2D surface on which a ScorePainter draws the score, and which reports mouse and key input
 * to ScoreCanvasListeners. ScoreCanvasAdapter is the base implementation; ScoreCanvasFactory
 * makes the AWT or Swing one.
 */
public interface ScoreCanvas {

	/** Sizes the canvas to width x height and sets up its input handling. */
	public void build(int width, int height);

	public void setCanvasSize(int width, int height);

	/** The AWT component to add to a window. */
	public Component getComponent();

	/** Graphics that draw onto the canvas's offscreen image, or null before it is ready. */
	public Graphics getRenderGraphics();

	public void setScorePainter(ScorePainter scorePainter);

	public ScorePainter getScorePainter();

	public void repaint();

	public void addScoreCanvasListener(ScoreCanvasListener scoreCanvasListener);

	public void removeScoreCanvasListener(ScoreCanvasListener scoreCanvasListener);

	/** Prints the score, where the canvas supports printing. */
	public void handlePrint(Score score);
}
