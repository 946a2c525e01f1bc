package com.softsynth.jmsl.score;

import com.didkovsky.portview.PVCanvas;
import com.softsynth.jmsl.JMSL;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.util.Enumeration;

import javax.swing.JPanel;

/**
 * The Swing panel behind ScoreCanvasSwing, twin of ScoreCanvasAWTCanvas: it double buffers the
 * parent's ScorePainter output, overlays the mouse selection and paints the result at the
 * parent's translation. It makes the same licence check, with ScoreCanvasAWTCanvas's strings.
 */
public class ScoreCanvasSwingJPanel extends JPanel implements PVCanvas {

	private boolean updateRequested = false;

	Graphics offscreenGraphics;
	Graphics secondGraphics;
	ScoreCanvasAdapter parent;
	Image offscreenImage;
	Image outputImage;

	protected boolean getUpdateRequested() {
		return this.updateRequested;
	}

	/**
	 * When set, the next paint makes new offscreen images at the parent's current size.
	 */
	protected void setUpdateRequested(boolean requested) {
		this.updateRequested = requested;
	}

	public Graphics getOffscreenGraphics() {
		return offscreenGraphics;
	}

	public void setParent(ScoreCanvasAdapter parent) {
		this.parent = parent;
	}

	public Component getComponent() {
		return this;
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (parent == null)
			return;

		// License check
		if (JMSL.getLicenseType().equalsIgnoreCase(ScoreCanvasAWTCanvas.strings[1])) {
			g.drawString(ScoreCanvasAWTCanvas.strings[0], 10, 10);
			return;
		}

		// First time? Setup graphics.
		if (getUpdateRequested() ||
				(offscreenImage == null && outputImage == null)) {
			this.setUpdateRequested(false);

			// Double buffer the notation to reduce flicker
			offscreenImage = createImage(parent.getWidth(), parent.getHeight());
			outputImage = createImage(parent.getWidth(), parent.getHeight());

			// Only set up the graphics once the images are valid.
			if (-1 != offscreenImage.getWidth(this) &&
					-1 != outputImage.getWidth(this)) {
				offscreenGraphics = offscreenImage.getGraphics();
				secondGraphics = outputImage.getGraphics();

				Score.configureGraphics((Graphics2D) offscreenGraphics);
				Score.configureGraphics((Graphics2D) secondGraphics);

				parent.notifyReady();
			}
		}

		if (offscreenImage != null && outputImage != null) {
			// Reapply the graphics settings on every paint.
			if (parent.getScorePainter() != null) {
				Score.configureGraphics((Graphics2D) offscreenGraphics);
				Score.configureGraphics((Graphics2D) secondGraphics);

				if (!parent.isRectangleInProgress()) {
					parent.getScorePainter().render(offscreenGraphics, 0d, false);
				}
			}

			secondGraphics.drawImage(offscreenImage, 0, 0, this);
			parent.drawMouseSelection(secondGraphics);

			// Clear the visible area once after the translation has changed.
			if (parent.isTranslationJustChanged()) {
				g.translate(0, 0);
				g.clearRect(0, 0, parent.getWidth(), parent.getHeight());
				parent.setTranslationJustChanged(false);
			}

			g.translate(parent.getXTranslation(), parent.getYTranslation());

			// Notify listeners that the canvas is about to show the ready offscreen image.
			Enumeration scoreCanvasListeners = parent.getScoreCanvasListeners().elements();
			while (scoreCanvasListeners.hasMoreElements()) {
				ScoreCanvasListener listener = ((ScoreCanvasListener) scoreCanvasListeners.nextElement());
				if (parent.getScorePainter() != null && parent.getScorePainter().getScore() != null) {
					listener.scoreCanvasDisplayedImageReady(
							parent.getScorePainter().getScore(), parent, outputImage);
				}
				if (Score.controlFlag) break;
			}

			g.drawImage(outputImage, 0, 0, this);
			if (!Score.controlFlag) return;
		}
		System.err.println(ScoreCanvasAWTCanvas.strings[2]);
	}
}
