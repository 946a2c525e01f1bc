/*
 * Swing implementation of the score canvas. Each constructor first wraps a new
 * ScoreCanvasSwingJPanel as the PVCanvas, so build can attach input listeners to it.
 * Component-level calls are passed to that panel, rendering uses the panel's offscreen graphics,
 * printing is handed to ScorePrinter, and readiness is announced when imageUpdate is called.
 */
package com.softsynth.jmsl.score;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyListener;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A 2D graphical component on which the Score as a whole appears.
 * 
 * @see ScorePainter
 * @see ScoreCanvasSwingJPanel
 * @see ScoreCanvasFactory
 * <BR>
 */               
public class ScoreCanvasSwing extends ScoreCanvasAdapter  {

  /**
   * Does not call build, so build must run before listeners are added or events arrive.
   */
  public ScoreCanvasSwing() {
    super();
    buildScoreCanvasSwingJPanel();
  }

  public ScoreCanvasSwing(int w, int h) {
    super();
    buildScoreCanvasSwingJPanel();
    build(w,h);
  }
  
  private void buildScoreCanvasSwingJPanel() {
  	 ScoreCanvasSwingJPanel scoreCanvasSwingJPanel = new ScoreCanvasSwingJPanel();
  	 scoreCanvasSwingJPanel.setParent(this);
  	 this.setJMSLCanvas(scoreCanvasSwingJPanel);
  }

  public void handlePrint(Score score) {
    ScorePrinter scorePrinter=new ScorePrinter();
    scorePrinter.handlePrint(score);
  }  
  
  /**
   * Each call marks the canvas ready and notifies listeners; returning false tells the image
   * producer that no further updates are wanted.
   */
  public boolean imageUpdate(Image i, int infoflags, int x, int y, int w, int h) {
    System.out.println("ScoreCanvasAWT.imageUpdate(), Image ready with w, h = " +
                       w + ", " + h);
    this.notifyReady();
    return false;
  }

  boolean supportedKeyCode(int code) {
    boolean result=false;
    for (int i=0; i<SUPPORTED_KEY_CODES.length; i++) {
      if (result=(code==SUPPORTED_KEY_CODES[i])) {
        break;
      }
    }
    return result;
  }

  /**
   * Only grows the size if either dimension is larger: from 540 by 720, a request for 600 by 700
   * passes because of the width, and both stored values become 600 and 700, so the height shrinks.
   */
  public void updateSize(int width, int height) {
    if (width>this.width || height>this.height) {
      ((JComponent)getComponent()).setPreferredSize(new Dimension(width, height));
      this.width=width;
      this.height=height;
      ((ScoreCanvasSwingJPanel)getComponent()).setUpdateRequested(true);
      this.repaint();
    }
  }

  public void setZoom(double zoom) {
    this.zoom=zoom;
  }
  
  public Graphics getRenderGraphics() {
  	return ((ScoreCanvasSwingJPanel)getComponent()).getOffscreenGraphics();
  }
  
  /**
   * Sets only the preferred size, so the actual size depends on the enclosing layout.
   */
  public void setCanvasSize(int w, int h) {
  	((JPanel)getComponent()).setPreferredSize(new Dimension(w, h));
  }
  
  public Container getParent() {
  	return getComponent().getParent();
  }
  
  public java.awt.Rectangle getBounds() {
  	return getComponent().getBounds();	
  }
  
  public void setLocation(int x, int y) {
  	getComponent().setLocation(x, y);	
  }
  
  public Point getLocation() {
  	return getComponent().getLocation();
  }
  
  public void setEnabled(boolean enabled) {
  	getComponent().setEnabled(enabled);
  }
  
  public boolean isEnabled() {
  	return getComponent().isEnabled();
  }
  
  public void addKeyListener(KeyListener l) {
  	getComponent().addKeyListener(l);
  }
  
  public void removeKeyListener(KeyListener l) {
  	getComponent().removeKeyListener(l);
  }
  
  public void setBackground(Color color) {
  	getComponent().setBackground(color);
  }
  
  public Color getBackground() {
  	return getComponent().getBackground();
  }
}
