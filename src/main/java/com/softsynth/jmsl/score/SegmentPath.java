package com.softsynth.jmsl.score;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;

/**
 * A shape given as a series of points in unzoomed units (tails, rests, dots). The points can be
 * scaled, flipped and moved, then drawn as an open polyline or filled. reset() returns the points
 * to the original series, so transforms do not accumulate between uses.
 */
public class SegmentPath {

	private int[] xSeries;
	private int[] ySeries;
	private double[] xPoints;
	private double[] yPoints;

	public SegmentPath(int[] xs, int[] ys) {
		xSeries = xs;
		ySeries = ys;
		xPoints = new double[xs.length];
		yPoints = new double[ys.length];
		reset();
	}

	public void reset() {
		for (int i = 0; i < xPoints.length; i++) {
			xPoints[i] = xSeries[i];
			yPoints[i] = ySeries[i];
		}
	}

	public void scale(double s) {
		for (int i = 0; i < xPoints.length; i++) {
			xPoints[i] *= s;
			yPoints[i] *= s;
		}
	}

	public void translate(double dx, double dy) {
		for (int i = 0; i < xPoints.length; i++) {
			xPoints[i] += dx;
			yPoints[i] += dy;
		}
	}

	/**
	 * Mirrors the points vertically (y becomes -y), e.g. a tail for a stem-down note.
	 */
	public void flip() {
		for (int i = 0; i < yPoints.length; i++) {
			yPoints[i] = -yPoints[i];
		}
	}

	/**
	 * Fills the closed shape when fill is true, otherwise draws the open polyline.
	 */
	public void render(Graphics g, boolean fill) {
		if (fill) {
			renderFilled(g);
		} else {
			render(g);
		}
	}

	/**
	 * Draws the points as an open polyline.
	 */
	public void render(Graphics g) {
		((Graphics2D) g).draw(buildPath(false));
	}

	public void renderFilled(Graphics g) {
		((Graphics2D) g).fill(buildPath(true));
	}

	private Path2D buildPath(boolean close) {
		Path2D.Double path = new Path2D.Double();
		path.moveTo(xPoints[0], yPoints[0]);
		for (int i = 1; i < xPoints.length; i++) {
			path.lineTo(xPoints[i], yPoints[i]);
		}
		if (close) {
			path.closePath();
		}
		return path;
	}
}
