/*
 * Callbacks through which a ScoreCanvas reports input and readiness; every method receives the
 * reporting canvas as its source. The points passed have already had the canvas translation
 * subtracted. Some of them are the canvas's own Point fields, reused by later events, so an
 * implementation should copy any point it keeps.
 */
package com.softsynth.jmsl.score;

import java.awt.Image;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

public interface ScoreCanvasListener {
  public final static String copyright = "copyright (C) 2000 Alex Sample, all rights reserved";

  public void scoreCanvasClicked(ScoreCanvas scoreCanvas, Point point,
                                 MouseEvent mouseEvent);
  public void scoreCanvasDragged(ScoreCanvas scoreCanvas, Point point,
                                 MouseEvent mouseEvent);
  public void scoreCanvasPressed(ScoreCanvas scoreCanvas, Point point,
                                 MouseEvent mouseEvent);
  public void scoreCanvasReleased(ScoreCanvas scoreCanvas, Point point,
                                 MouseEvent mouseEvent);
  /**
   * The corners arrive sorted, with the origin at the smaller x and y.
   */
  public void scoreCanvasRectangleSelected(ScoreCanvas scoreCanvas,
                                           Point originCorner,
                                           Point terminalCorner);
  public void scoreCanvasReady(ScoreCanvas scoreCanvas);
  public void scoreCanvasKeyTyped(ScoreCanvas scoreCanvas, KeyEvent keyEvent);
  public void scoreCanvasKeyReleased(ScoreCanvas scoreCanvas, KeyEvent keyEvent);
  public void scoreCanvasDisplayedImageReady(Score score, ScoreCanvas scoreCanvas, Image scoreImage);
}
