package com.softsynth.jmsl.score;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * The demo listener of ScoreCanvasAdapter.main: each click draws a simple face centred on the
 * clicked point into the canvas's render graphics, then repaints the canvas. It reacts to no
 * other event.
 */
public class GoofyFace implements ScoreCanvasListener {

	public void scoreCanvasClicked(ScoreCanvas scoreCanvas, Point point, MouseEvent mouseEvent) {
		Graphics g = scoreCanvas.getRenderGraphics();
		// The render graphics exist only once the canvas has made its offscreen image.
		if (g == null) {
			return;
		}
		int x = point.x;
		int y = point.y;
		g.setColor(Color.black);
		g.drawOval(x - 20, y - 20, 40, 40); // head
		g.fillOval(x - 10, y - 9, 6, 6); // left eye
		g.fillOval(x + 4, y - 9, 6, 6); // right eye
		g.drawArc(x - 11, y - 8, 22, 18, 200, 140); // grin
		scoreCanvas.repaint();
	}

	// The events below leave the face alone.
	public void scoreCanvasDragged(ScoreCanvas scoreCanvas, Point point, MouseEvent mouseEvent) {
	}

	public void scoreCanvasPressed(ScoreCanvas scoreCanvas, Point point, MouseEvent mouseEvent) {
	}

	public void scoreCanvasReleased(ScoreCanvas scoreCanvas, Point point, MouseEvent mouseEvent) {
	}

	public void scoreCanvasRectangleSelected(ScoreCanvas scoreCanvas, Point originCorner,
			Point terminalCorner) {
	}

	public void scoreCanvasReady(ScoreCanvas scoreCanvas) {
	}

	public void scoreCanvasKeyTyped(ScoreCanvas scoreCanvas, KeyEvent keyEvent) {
	}

	public void scoreCanvasKeyReleased(ScoreCanvas scoreCanvas, KeyEvent keyEvent) {
	}

	public void scoreCanvasDisplayedImageReady(Score score, ScoreCanvas scoreCanvas, Image scoreImage) {
	}
}
