/*
 * Paints a score through two off-screen images of the parent's size: the score painter renders
 * into the first, which is copied into the second along with the parent's mouse selection, and the
 * second is then drawn onto the canvas at the parent's translation. Both images are rebuilt on the
 * first paint or after setUpdateRequested(true). setParent must be called first, because paint
 * does nothing while parent is null. Registered listeners receive the finished second image just
 * before it is shown.
 */
package com.softsynth.jmsl.score;

import com.didkovsky.portview.PVCanvas;
import com.softsynth.jmsl.JMSL;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.util.Enumeration;

public class ScoreCanvasAWTCanvas extends Canvas implements PVCanvas
{
	/**
	 * When true, the next paint discards both buffers, creates new ones at the parent's current
	 * size, and resets the flag.
	 */
	private boolean updateRequested = false;

	protected boolean getUpdateRequested() {
		return this.updateRequested;
	}

	protected void setUpdateRequested(boolean requested) {
		this.updateRequested = requested;
	}
	
	/**
	 * Skips the default background clear and paints straight over the old pixels, since each paint
	 * redraws the whole buffer.
	 */
	@Override
	public void update(java.awt.Graphics g)
	{
		paint(g);
	}

	public Graphics getOffscreenGraphics()
	{
		return offscreenGraphics;
	}

	/**
	 * Fills the rendering buffer with yellow over this canvas's own width and height, and does
	 * nothing until the buffers have been set up.
	 */
	public void clear()
	{
		if (offscreenGraphics != null)
		{
			Graphics2D g = (Graphics2D) offscreenGraphics;
			g.setBackground(Color.yellow);
			g.clearRect(0, 0, getWidth(), getHeight());
		}
	}

	@Override
	public void paint(Graphics g)
	{
		if (parent == null)
			return;

		// License check
		if (JMSL.getLicenseType().equalsIgnoreCase(strings[1]))
		{
			// When the license type matches strings[1] ignoring case, only strings[0] is drawn at
			// (10, 10) and no buffers are built.
			g.drawString(strings[0], 10, 10);
			return;
		}
		
		// First time? Setup graphics.
		if (getUpdateRequested() ||
				(offscreenImage == null && outputImage == null))
		{
			this.setUpdateRequested(false);

			// Double buffer the notation to reduce flicker
			offscreenImage = createImage(parent.getWidth(), parent.getHeight());
			outputImage = createImage(parent.getWidth(), parent.getHeight());

			// Only set up the graphics once AWT reports valid images.
			if (-1 != offscreenImage.getWidth(this) &&
					-1 != outputImage.getWidth(this))
			{
				// getWidth returns -1 while an image's size is still unknown; in that case the
				// graphics stay unset and notifyReady waits for a later paint.
				offscreenGraphics = offscreenImage.getGraphics();
				secondGraphics = outputImage.getGraphics();

				Score.configureGraphics((Graphics2D) offscreenGraphics);
				Score.configureGraphics((Graphics2D) secondGraphics);

				parent.notifyReady();
			}
		}

		if (offscreenImage != null && outputImage != null)
		{
			// Reapply the graphics settings on every paint.
			if (parent.getScorePainter() != null) {
					Score.configureGraphics((Graphics2D) offscreenGraphics);
					Score.configureGraphics((Graphics2D) secondGraphics);

				// While a selection rectangle is being dragged, the score is not re-rendered, so
				// the previous rendering is reused and only the selection is redrawn over it.
				if (!parent.isRectangleInProgress()) {
					parent.getScorePainter().render(offscreenGraphics, 0d, false);
				}
			}

			// Copying first puts the selection drawn next on a fresh copy, so selections never
			// build up in the rendering buffer.
			secondGraphics.drawImage(offscreenImage, 0, 0, this);
			parent.drawMouseSelection(secondGraphics);

			// Clear the visible area once after the translation has changed.
			if (parent.isTranslationJustChanged()) {
				g.translate(0, 0);
				// Clears the whole parent area in untranslated coordinates so that content drawn
				// at the old offset does not remain.
				g.clearRect(0, 0, parent.getWidth(), parent.getHeight());
				parent.setTranslationJustChanged(false);
			}

			g.translate(parent.getXTranslation(), parent.getYTranslation());
			
			// Notify listeners that ScoreCanvas is about to render the 
			// ready offscreen image.
			Enumeration scoreCanvasListeners = parent.getScoreCanvasListeners().elements();
			while (scoreCanvasListeners.hasMoreElements()) {
				ScoreCanvasListener listener = ((ScoreCanvasListener) scoreCanvasListeners.nextElement());
				if (parent.getScorePainter() != null && parent.getScorePainter().getScore() != null) {
					listener.scoreCanvasDisplayedImageReady(
							parent.getScorePainter().getScore(), parent, outputImage);
				}
				// When Score.controlFlag is set, only the first listener is notified.
				if (Score.controlFlag) break;
			}

			g.drawImage(outputImage, 0, 0, this);
			// strings[2] reaches stderr only when controlFlag is set or when either buffer is
			// still null.
			if (!Score.controlFlag) return;
		}
		System.err.println(strings[2]);
	}

	Graphics offscreenGraphics;
	Graphics secondGraphics;
	ScoreCanvasAdapter parent;
	Image offscreenImage;
	Image outputImage;
	public void setParent(ScoreCanvasAdapter parent)
	{
		this.parent = parent;
	}

	public void setCanvasSize(int width, int height)
	{
		setSize(width, height);
	}	

	public Component getComponent()
	{
		return this;
	}

	static String[] strings;
	static 
	{
		// Fills the three entries that paint reads: strings[0] is drawn, strings[1] is compared
		// and strings[2] is printed. Each character is XORed with a key chosen by its index mod 5,
		// and the result is interned.
		String[] strarray = new String[3];
		char[] chars = "".toCharArray();
		for (int i=0, cn = chars.length; i<cn; i++)
		{
			switch (i % 5)
			{
				default:
					chars[i] ^= 12;
					break;
				case 0:
					chars[i] ^= 82;
					break;
				case 1:
					chars[i] ^= 110;
					break;
				case 2:
					chars[i] ^= 7;
					break;
				case 3:
					chars[i] ^= 84;
					break;
			}
		}
		strarray[0] = new String(chars).intern();
		chars = "".toCharArray();
		for (int i=0, cn = chars.length; i<cn; i++)
		{
			switch (i % 5)
			{
				default:
					chars[i] ^= 12;
					break;
				case 0:
					chars[i] ^= 82;
					break;
				case 1:
					chars[i] ^= 110;
					break;
				case 2:
					chars[i] ^= 7;
					break;
				case 3:
					chars[i] ^= 84;
					break;
			}
		}
		strarray[1] = new String(chars).intern();
		chars = "".toCharArray();
		for (int i=0, cn = chars.length; i<cn; i++)
		{
			switch (i % 5)
			{
				default:
					chars[i] ^= 12;
					break;
				case 0:
					chars[i] ^= 82;
					break;
				case 1:
					chars[i] ^= 110;
					break;
				case 2:
					chars[i] ^= 7;
					break;
				case 3:
					chars[i] ^= 84;
					break;
			}
		}
		strarray[2] = new String(chars).intern();
		strings = strarray;
	}
}
