package com.softsynth.jmsl.score;

/**
 * The box an accidental is drawn in, left of a notehead whose top-left is (x, y): it starts one
 * head width left of x, is two thirds of a head wide, and runs from half a head above y to one
 * and a half heads below it. moveToLeft shifts the box one box width further left (the left glyph
 * of a double accidental).
 */
public class AccidentalBoundingBox {

	private double leftX;
	private double rightX;
	private double topY;
	private double bottomY;

	public AccidentalBoundingBox(double x, double y, double headWidth, double headHeight, boolean moveToLeft) {
		leftX = x - headWidth;
		rightX = leftX + 2 * headWidth / 3;
		if (moveToLeft) {
			double width = rightX - leftX;
			leftX -= width;
			rightX -= width;
		}
		topY = y - headHeight / 2;
		bottomY = y + 3 * headHeight / 2;
	}

	public double getLeftX() {
		return leftX;
	}

	public double getRightX() {
		return rightX;
	}

	public double getTopY() {
		return topY;
	}

	public double getBottomY() {
		return bottomY;
	}

	public double getWidth() {
		return rightX - leftX;
	}

	public double getHeight() {
		return bottomY - topY;
	}
}
