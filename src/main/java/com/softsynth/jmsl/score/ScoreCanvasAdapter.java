/*
 * Turns the raw mouse and key events of a wrapped PVCanvas component into score-canvas events.
 * Each mouse position is shifted by the current translation, the selection state (a short cursor
 * line or a rubber-band rectangle) is updated, and the registered ScoreCanvasListeners are called
 * in the order they were added. A subclass must call setJMSLCanvas before build, so that build can
 * attach its input listeners and setCanvasSize can reach the component. Mouse handlers do nothing
 * until notifyReady sets canvasReady. Press records an anchor, drag stretches the rectangle, and
 * release either treats a small movement as a click or sorts the corners and reports a rectangle
 * selection.
 */
package com.softsynth.jmsl.score;

import com.didkovsky.portview.PVCanvas;
import com.didkovsky.portview.PVFrame;
import com.softsynth.jmsl.view.PVFrameAdapter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.ImageObserver;
import java.util.Enumeration;
import java.util.Vector;

public abstract class ScoreCanvasAdapter implements ScoreCanvas, java.awt.image.ImageObserver,
  EditStateListener, ZoomListener, KeyListener {
  
  /**
   * updateSize in ScoreCanvasSwing compares against these and only ever grows the panel.
   */
  protected int width, height; // score panel size
  /**
   * Subtracted from every incoming mouse coordinate, so listeners get positions relative to the
   * translated origin rather than raw component pixels.
   */
  int xTranslation, yTranslation; // input global translation to point
  /**
   * Set by setTranslation; nothing here clears it except setTranslationJustChanged.
   */
  boolean translationJustChanged;
  /**
   * Stored by setZoom and reset to 1.0 by build, but not used in any coordinate math shown here.
   */
  double zoom;
  boolean drawIt; // true if rect selection or cursor is to appear
  /**
   * Event codes accepted by notify(int); both only hide the selection by clearing drawIt.
   */
  public static final int NO_CURSOR = 0;
  public static final int NO_RECTANGLE = 1;

  // Mouse selection support
  boolean rectangleWasSelected;
  /**
   * At most one of cursorWasPlaced and rectangleWasSelected is left true by the click and release
   * handlers, and drawMouseSelection gives the rectangle priority.
   */
  boolean cursorWasPlaced;
  boolean rectangleInProgress;

  /**
   * The cursor is drawn as a line from the origin to a terminus 10 pixels above it.
   */
  Point cursorLocationOrigin;
  Point cursorLocationTerminus;

  /**
   * While dragging, the origin may lie right of or below the terminal corner; after a completed
   * selection sortCorners makes the origin the top-left corner.
   */
  Point rectSelectOriginCorner;
  Point rectSelectTerminalCorner;

  /**
   * Stays null until build runs, so adding a listener before build throws a NullPointerException.
   */
  Vector scoreCanvasListeners; 
  private PVCanvas jmslCanvas; // AWT/Swing implementation 
  
  // key codes to support
  final static int[] SUPPORTED_KEY_CODES = new int[] {
    KeyEvent.VK_DELETE, KeyEvent.VK_SPACE, KeyEvent.VK_BACK_SPACE,
    KeyEvent.VK_UP, KeyEvent.VK_DOWN, KeyEvent.VK_LEFT, KeyEvent.VK_RIGHT,
    KeyEvent.VK_PAGE_UP, KeyEvent.VK_PAGE_DOWN, KeyEvent.VK_HOME,
    KeyEvent.VK_C, KeyEvent.VK_X, KeyEvent.VK_B, KeyEvent.VK_V
  }; 
  
  private ScorePainter scorePainter; // responsible for painting onto the ScoreCanvas
  Note cursorNote; // A Note to display in cursor form
  
  /**
   * Leaves every field unset; build must run before any event handler or listener method is used.
   */
  public ScoreCanvasAdapter() {

  }
 
  
  /**
   * Resets zoom, translation and selection state, sizes the component, and hooks mouse and key
   * input to the wrapped canvas.
   */
  public void build(int width, int height) {
    zoom=1.0;
    xTranslation=0;
    yTranslation=0;
    translationJustChanged = false;
    this.width=width;
    this.height=height;
    // ScoreCanvasSwing implements this through getComponent, so jmslCanvas has to be set before
    // build is called.
    this.setCanvasSize(this.width, this.height);
    rectangleInProgress=false;
    rectangleWasSelected=false;
    cursorWasPlaced=false;
    rectSelectOriginCorner=new Point();
    rectSelectTerminalCorner=new Point();
    cursorLocationOrigin=new Point();
    cursorLocationTerminus=new Point();
    // A fresh Vector replaces any earlier one, so calling build again drops all previously added
    // listeners.
    scoreCanvasListeners=new Vector();

    // Without a wrapped canvas no input listeners are attached, and the handlers below are never
    // reached from the UI.
    if (jmslCanvas!=null) {
      MouseAdapter mouseAdapter=new MouseAdapter() {
        public void mouseClicked(MouseEvent e) { handleMouseClick(e); }
        public void mousePressed(MouseEvent e) { handleMousePressed(e); }
        public void mouseReleased(MouseEvent e) { handleMouseReleased(e); }
      };
      MouseMotionAdapter mouseMotionAdapter=new MouseMotionAdapter() {

        public void mouseDragged(MouseEvent e) {
          handleMouseDrag(e.getX(), e.getY(), e);
        }

        // Hover movement is ignored; only movement with a button held reaches handleMouseDrag.
        public void mouseMoved(MouseEvent e) {
        }
      };
      jmslCanvas.getComponent().addMouseListener(mouseAdapter);
      jmslCanvas.getComponent().addMouseMotionListener(mouseMotionAdapter);
      // getComponent returns the same component as jmslCanvas.getComponent(), so key events come
      // from the component that also supplies mouse events.
      this.getComponent().addKeyListener(this);
    }
  }
  
  // From KeyListener; forwarded to listeners as a typed key.
  public void keyPressed(KeyEvent e){
    // Every key press is forwarded, whether or not supportedKeyCode accepts it and even before
    // notifyReady.
    Enumeration el = scoreCanvasListeners.elements();
    while (el.hasMoreElements()) {
       ((ScoreCanvasListener)el.nextElement()).scoreCanvasKeyTyped(this, e);
    }
  }
  
  // From KeyListener.
  public void keyReleased(KeyEvent e){
    Enumeration el = scoreCanvasListeners.elements();
    while (el.hasMoreElements()) {
       ((ScoreCanvasListener)el.nextElement()).scoreCanvasKeyReleased(this, e);
    }
  }
  
  // From KeyListener.
  public void keyTyped(KeyEvent e){
    ; // currently non-operative, keyPressed is used instead
  }

  public void handlePrint(Score score) {
    // Only reports; ScoreCanvasSwing overrides this to print through ScorePrinter.
    System.err.println("Printing is not supported by this ScoreCanvas.  Probably because JDK is earlier than 1.2");
  }
  
  /**
   * The mouse handlers subtract these values: with translation (20, 30), a click at component
   * pixel (120, 50) reaches listeners as (100, 20).
   */
  void setTranslation(int x, int y) {
    xTranslation=x;
    yTranslation=y;
    translationJustChanged = true;
  }
  int getXTranslation() {
    return xTranslation;
  }
  int getYTranslation() {
    return yTranslation;
  }
  
  public int getWidth() {
    return width;
  }
  public int getHeight() {
    return height;
  }

  /**
   * Vector allows duplicates, so a listener added twice receives each event twice, and
   * removeScoreCanvasListener removes only its first occurrence.
   */
  public void addScoreCanvasListener(ScoreCanvasListener newScoreCanvasListener) {
    scoreCanvasListeners.addElement(newScoreCanvasListener);
  }
  public void removeScoreCanvasListener(ScoreCanvasListener newScoreCanvasListener) {
    scoreCanvasListeners.removeElement(newScoreCanvasListener);
  }
  public void removeAllScoreCanvasListeners() {
    scoreCanvasListeners.removeAllElements();
  }
  
  // marks the canvas ready and notifies listeners
  public void notifyReady() {
    // No method here sets canvasReady back to false, so readiness is one-way.
    canvasReady = true;
    Enumeration el = scoreCanvasListeners.elements();
    while (el.hasMoreElements()) {
      ((ScoreCanvasListener)el.nextElement()).scoreCanvasReady(this);
    }
  }
  
// Input Models -------------------------------------------------------------
  public void handleMouseClick(MouseEvent e) {
    // Clicks arriving before notifyReady are dropped without notifying anyone.
    if (!canvasReady) {
      return;
    }
    int x,y;
    x=e.getX()-xTranslation;
    y=e.getY()-yTranslation;
    drawIt=true; // selection drawn at next repaint
    // A click cancels any rectangle and switches the display to the cursor line.
    setRectangleInProgress(false);
    setRectangleWasSelected(false);
    setCursorWasPlaced(true);
    cursorLocationOrigin.setLocation(x, y);
    // A click at (100, 20) gives a cursor line from (100, 20) up to (100, 10).
    cursorLocationTerminus.setLocation(x,y-10);
    
    // Listeners receive the cursorLocationOrigin object itself, which the next click overwrites,
    // so they must copy it to keep it.
    Enumeration el = scoreCanvasListeners.elements();
    while (el.hasMoreElements()) {
      ((ScoreCanvasListener)el.nextElement()).scoreCanvasClicked(this, cursorLocationOrigin, e);
    }
  }

  public void handleMouseDrag(int x, int y, MouseEvent e) {
    if (!canvasReady) {
      return;
    }
    x-=xTranslation;
    y-=yTranslation;

    // only drags without button 2 or button 3 start a rectangle selection
    if ((InputEvent.BUTTON2_MASK & e.getModifiers()) == 0 &&
        (InputEvent.BUTTON3_MASK & e.getModifiers()) == 0) {
      // A left-button drag keeps moving the terminal corner; the origin was fixed by
      // handleMousePressed.
      rectangleInProgress=true;
      rectSelectTerminalCorner.setLocation(x, y);
    } else {
      // A middle- or right-button drag cancels the rectangle, so the following release reports
      // nothing.
      this.rectangleInProgress = false;
    }

    // The repaint is requested before listeners are notified, so the rubber-band shows even if a
    // listener is slow.
    repaint();
    Enumeration el = scoreCanvasListeners.elements();
    while (el.hasMoreElements()) {
      ((ScoreCanvasListener)el.nextElement()).scoreCanvasDragged(this, new Point(x,y), e);
    }
  }
  public void handleMousePressed(MouseEvent e) {
    if (!canvasReady) {
      return;
    }    
    int x,y;
    x=e.getX()-xTranslation;
    y=e.getY()-yTranslation;
    // Press does not clear rectangleWasSelected or cursorWasPlaced; drawMouseSelection decides
    // from those flags what is drawn.
    drawIt=true; // selection drawn at next repaint

    rectangleInProgress=false; // not until dragged
    // Both corners start at the press point, so a release with no drag measures a zero-size
    // rectangle.
    rectSelectOriginCorner.setLocation(x, y);
    rectSelectTerminalCorner.setLocation(x, y);
    
    Enumeration el = scoreCanvasListeners.elements();
    while (el.hasMoreElements()) {
      ((ScoreCanvasListener)el.nextElement()).scoreCanvasPressed(this, new Point(x,y), e);
    }
  }
  
  /**
   * Works with unsorted corners by taking min and absolute difference: origin (50, 80) and
   * terminal (10, 40) draw drawRect(10, 40, 41, 41).
   */
  protected void drawMouseSelection(Graphics g) {
    if ((this.isRectangleWasSelected() || this.isRectangleInProgress()) && isDrawIt()) {
      g.setColor(Color.cyan);
      int width=Math.abs(getRectSelectTerminalCorner().x -
                         getRectSelectOriginCorner().x) + 1;
      int height=Math.abs(getRectSelectTerminalCorner().y -
                          getRectSelectOriginCorner().y) + 1;
      g.drawRect(Math.min(getRectSelectOriginCorner().x,
                          getRectSelectTerminalCorner().x),
                 Math.min(getRectSelectOriginCorner().y,
                          getRectSelectTerminalCorner().y),
                 width, height);
    } else if (isCursorWasPlaced() && isDrawIt()) {
      g.setColor(Color.cyan);
      g.drawLine(getCursorLocationOrigin().x, getCursorLocationOrigin().y,
                 getCursorLocationTerminus().x, getCursorLocationTerminus().y);
    }
  }
  /**
   * Swaps each axis independently so the origin holds the smaller x and y: origin (50, 10) and
   * terminal (20, 40) become (20, 10) and (50, 40).
   */
  void sortCorners() {
    int temp;
    if (rectSelectOriginCorner.x>rectSelectTerminalCorner.x) {
      temp=rectSelectOriginCorner.x;
      rectSelectOriginCorner.x=rectSelectTerminalCorner.x;
      rectSelectTerminalCorner.x=temp;
    }
    if (rectSelectOriginCorner.y>rectSelectTerminalCorner.y) {
      temp=rectSelectOriginCorner.y;
      rectSelectOriginCorner.y=rectSelectTerminalCorner.y;
      rectSelectTerminalCorner.y=temp;
    }
  }

  public void handleMouseReleased(MouseEvent e) {
    int MINBOUNDDELTA=6; // minimum corner distance for determining if it's a select
    if (!canvasReady) {
      return;
    }
    int x,y;
    x=e.getX()-xTranslation;
    y=e.getY()-yTranslation;

    // A release without a drag in progress does nothing here, and mouseClicked handles the plain
    // click.
    if (rectangleInProgress) {   // user held down button and dragged then let go
      rectSelectTerminalCorner.setLocation(x, y);
      // Both axes must move less than 6 pixels for a release to count as a click: moving 5 right
      // and 3 down is a click, while moving 6 right makes a rectangle.
      if (Math.abs(rectSelectOriginCorner.x - rectSelectTerminalCorner.x)<MINBOUNDDELTA && Math.abs(rectSelectOriginCorner.y - rectSelectTerminalCorner.y)<MINBOUNDDELTA) {
        // really just a click
        handleMouseClick(e);
      } else {
        rectangleInProgress=false;
        sortCorners();
        // scoreCanvasReleased is only sent after a real rectangle selection, and each listener
        // gets it right after its own scoreCanvasRectangleSelected call.
        Enumeration el = scoreCanvasListeners.elements();
        while (el.hasMoreElements()) {
          ScoreCanvasListener listener = (ScoreCanvasListener)el.nextElement();
          // The corner Points passed are the canvas's own fields, already sorted, and later mouse
          // presses change them.
          listener.scoreCanvasRectangleSelected(this, rectSelectOriginCorner, rectSelectTerminalCorner);
          listener.scoreCanvasReleased(this, new Point(x,y), e);
        }
        // These flags are set only after all listeners return, so a listener reading them during
        // its callback still sees the earlier state.
        rectangleWasSelected=true;
        cursorWasPlaced=false;
      }
    }
  }

  // return graphics object appropriate for rendering to the canvas, as done by
  // the ScorePainter      
  public abstract Graphics getRenderGraphics();

  /**
   * Only drawIt changes, so the selection flags survive and the selection can show again after the
   * next press or click sets drawIt.
   */
  public void notify(int event) {
    switch (event) {
    case NO_CURSOR:
      drawIt=false;
      break;
    case NO_RECTANGLE:
      drawIt=false;
      break;
    }
  }
  /**
   * Copies the coordinates into the existing Points, while setCursorLocationOrigin and
   * setCursorLocationTerminus replace the Point objects.
   */
  public void setCursorLocation(Point origin, Point terminus) {
    cursorLocationOrigin.setLocation(origin);
    cursorLocationTerminus.setLocation(terminus);
  }
  boolean canvasReady=false; // not all canvases are ready - e.g., for ScorePainter, the invocation of
                             // ScoreCanvas.getRenderGraphics() may return null

  boolean supportedKeyCode(int code) {
    boolean result=false;
    for (int i=0; i<SUPPORTED_KEY_CODES.length; i++) {
      // The assignment in the condition records whether the current entry matches, and the loop
      // stops at the first match; a code not in the table leaves result false.
      if (result=(code==SUPPORTED_KEY_CODES[i])) {
        break;
      }
    }
    return result;
  }
  
  /**
   * Opens a demo window holding a 540 by 720 Swing canvas with a GoofyFace listener; closing the
   * window exits the JVM.
   */
  public static void main (String[] args) {
    PVFrame   f = new PVFrameAdapter();
    f.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        System.exit(0);
      }
    });
    f.setTitle("ScoreCanvas test");
    ScoreCanvasSwing sc=new ScoreCanvasSwing(540, 720);
    sc.addScoreCanvasListener(new GoofyFace());
    f.add(sc.getComponent());
    f.pack();
    f.setVisible(true);
  }
  /**
   * Only records the value; ScoreCanvasSwing overrides it the same way.
   */
  public void setZoom(double zoom) {
  	this.zoom = zoom;
  }
  
  /**
   * Edit-state changes are ignored by this base class.
   */
  public void editStateChanged(EditStateProvider editStateProvider) {
  }
  
  /**
   * Every component-based method goes through this, so a NullPointerException follows if
   * setJMSLCanvas was never called.
   */
  public Component getComponent() {
		return jmslCanvas.getComponent();
	}
  
  public java.awt.Graphics getGraphics() {
    return getComponent().getGraphics();
  }
  
  public void repaint() {
    getComponent().repaint();
  }

	protected void setJMSLCanvas(PVCanvas jmslCanvas) {
		this.jmslCanvas=jmslCanvas;
	}
	
	public Note getCursorNote() {
		return cursorNote;
	}
	
	public void setCursorNote(Note cursorNote) {
		this.cursorNote = cursorNote;
	}
	public boolean isCursorWasPlaced() {
		return cursorWasPlaced;
	}
	public void setCursorWasPlaced(boolean cursorWasPlaced) {
		this.cursorWasPlaced = cursorWasPlaced;
	}
	public boolean isRectangleInProgress() {
		return rectangleInProgress;
	}
	public void setRectangleInProgress(boolean rectangleInProgress) {
		this.rectangleInProgress = rectangleInProgress;
	}
	public boolean isRectangleWasSelected() {
		return rectangleWasSelected;
	}
	public void setRectangleWasSelected(boolean rectangleWasSelected) {
		this.rectangleWasSelected = rectangleWasSelected;
	}
	public Point getRectSelectOriginCorner() {
		return rectSelectOriginCorner;
	}
	public void setRectSelectOriginCorner(Point rectSelectOriginCorner) {
		this.rectSelectOriginCorner = rectSelectOriginCorner;
	}
	public Point getRectSelectTerminalCorner() {
		return rectSelectTerminalCorner;
	}
	public void setRectSelectTerminalCorner(Point rectSelectTerminalCorner) {
		this.rectSelectTerminalCorner = rectSelectTerminalCorner;
	}
	
	public boolean isDrawIt() {
		return drawIt;
	}
	
	public void setDrawIt(boolean drawIt) {
		this.drawIt = drawIt;
	}
	
	public Point getCursorLocationOrigin() {
		return cursorLocationOrigin;
	}
	
	public void setCursorLocationOrigin(Point cursorLocationOrigin) {
		this.cursorLocationOrigin = cursorLocationOrigin;
	}
	
	public Point getCursorLocationTerminus() {
		return cursorLocationTerminus;
	}
	
	public void setCursorLocationTerminus(Point cursorLocationTerminus) {
		this.cursorLocationTerminus = cursorLocationTerminus;
	}
	
	public boolean isTranslationJustChanged() {
		return translationJustChanged;
	}
	
	public void setTranslationJustChanged(boolean translationJustChanged) {
		this.translationJustChanged = translationJustChanged;
	}
	
	public void setScorePainter(ScorePainter scorePainter) {
		this.scorePainter = scorePainter;
	}
	
	public ScorePainter getScorePainter() {
		return scorePainter;
	}

	/**
	 * Fonts are not kept; getFont always returns null.
	 */
	public void setFont(Font font) {
	}
	
	public Font getFont() {
		return null;
	}

	/**
	 * Returns the live Vector, so changes made through it alter who receives events.
	 */
	public Vector getScoreCanvasListeners() {
		return scoreCanvasListeners;
	}
}
