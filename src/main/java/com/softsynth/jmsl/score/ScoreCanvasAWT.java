package com.softsynth.jmsl.score;

import java.awt.Graphics;
import java.awt.Image;

/**
 * A 2D AWT component on which the Score as a whole appears: the AWT twin of ScoreCanvasSwing,
 * drawing through a ScoreCanvasAWTCanvas. It does not print; PrintableScoreCanvasAWT does.
 * ScoreCanvasFactory makes it by name with the no-arg constructor and then calls build(w, h).
 *
 * @see ScorePainter
 * @see ScoreCanvasAWTCanvas
 * @see ScoreCanvasFactory
 */
public class ScoreCanvasAWT extends ScoreCanvasAdapter {

	/**
	 * Creates only the canvas. The caller must call build(w, h) before adding listeners or
	 * receiving mouse input.
	 */
	public ScoreCanvasAWT() {
		super();
		ScoreCanvasAWTCanvas scoreCanvasAWTCanvas = new ScoreCanvasAWTCanvas();
		scoreCanvasAWTCanvas.setParent(this);
		this.setJMSLCanvas(scoreCanvasAWTCanvas);
	}

	/**
	 * Every image update marks the canvas ready and notifies listeners. Returning false tells AWT
	 * that no further updates are wanted.
	 */
	public boolean imageUpdate(Image i, int infoflags, int x, int y, int w, int h) {
		System.out.println("ScoreCanvasAWT.imageUpdate(), Image ready with w, h = " +
				w + ", " + h);
		this.notifyReady();
		return false;
	}

	public Graphics getRenderGraphics() {
		return ((ScoreCanvasAWTCanvas) getComponent()).getOffscreenGraphics();
	}

	public void setCanvasSize(int w, int h) {
		((ScoreCanvasAWTCanvas) getComponent()).setCanvasSize(w, h);
	}
}
