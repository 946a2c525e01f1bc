/* Tests of the score canvases: the factory's choice, painting under the licence check, mouse and key input through the adapter, and printing. */
package com.softsynth.jmsl.score;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.softsynth.jmsl.JMSL;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Two tests assume no licence is installed, and one changes the global view factory type,
 * restoring it when it ends.
 */
public class CanvasTest {

	/** Records every callback as a short line. */
	static class Recorder implements ScoreCanvasListener {
		/**
		 * Listener calls in arrival order, such as "pressed 100,100" or "rect 40,30 100,100";
		 * tests compare whole lists, so both order and exact text matter.
		 */
		List<String> events = new ArrayList<String>();

		private void add(String what, Point p) {
			events.add(what + " " + p.x + "," + p.y);
		}

		public void scoreCanvasClicked(ScoreCanvas c, Point p, MouseEvent e) { add("clicked", p); }
		public void scoreCanvasDragged(ScoreCanvas c, Point p, MouseEvent e) { add("dragged", p); }
		public void scoreCanvasPressed(ScoreCanvas c, Point p, MouseEvent e) { add("pressed", p); }
		public void scoreCanvasReleased(ScoreCanvas c, Point p, MouseEvent e) { add("released", p); }
		public void scoreCanvasRectangleSelected(ScoreCanvas c, Point o, Point t) {
			events.add("rect " + o.x + "," + o.y + " " + t.x + "," + t.y);
		}
		public void scoreCanvasReady(ScoreCanvas c) { events.add("ready"); }
		public void scoreCanvasKeyTyped(ScoreCanvas c, KeyEvent e) { events.add("key " + e.getKeyCode()); }
		public void scoreCanvasKeyReleased(ScoreCanvas c, KeyEvent e) { events.add("keyup"); }
		public void scoreCanvasDisplayedImageReady(Score s, ScoreCanvas c, Image i) { events.add("image"); }
	}

	/**
	 * Sends one synthetic mouse event through dispatchEvent, so the component's own listeners
	 * handle it. Press and drag carry the button-1-down modifier; a drag names no button while the
	 * others name BUTTON1, with click count 1 and no popup trigger.
	 */
	private static void mouse(Component c, int id, int x, int y) {
		boolean down = id == MouseEvent.MOUSE_PRESSED || id == MouseEvent.MOUSE_DRAGGED;
		int button = id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.NOBUTTON : MouseEvent.BUTTON1;
		c.dispatchEvent(new MouseEvent(c, id, 0L, down ? InputEvent.BUTTON1_DOWN_MASK : 0, x, y, 1, false, button));
	}

	/**
	 * Counts pixels in the half-open box from (x0,y0) to (x1,y1) whose red, green and blue sum
	 * stays below 384; alpha is ignored. White sums to 765 and is not dark, while black and fully
	 * transparent black sum to 0 and are.
	 */
	private static int darkPixels(BufferedImage img, int x0, int y0, int x1, int y1) {
		int n = 0;
		for (int y = y0; y < y1; y++)
			for (int x = x0; x < x1; x++) {
				int rgb = img.getRGB(x, y);
				if (((rgb >> 16) & 255) + ((rgb >> 8) & 255) + (rgb & 255) < 3 * 128)
					n++;
			}
		return n;
	}

	@Test
	public void factoryChoosesCanvasByViewFactoryType() {
		// The view factory is shared by the whole program, so its type is saved here and restored
		// in finally for later tests.
		int type = JMSL.getViewFactory().getFactoryType();
		try {
			// Type 1 is expected to give the Swing canvas, whose panel takes the size as its
			// preferred size; type 0 gives the AWT canvas, which takes it as its actual size.
			JMSL.getViewFactory().setFactoryType(1);
			ScoreCanvas swing = new ScoreCanvasFactory().createScoreCanvas(300, 200);
			assertSame(ScoreCanvasSwing.class, swing.getClass());
			assertTrue(swing.getComponent() instanceof ScoreCanvasSwingJPanel);
			assertEquals(new Dimension(300, 200), swing.getComponent().getPreferredSize());

			JMSL.getViewFactory().setFactoryType(0);
			ScoreCanvas awt = new ScoreCanvasFactory().createScoreCanvas(300, 200);
			assertSame(PrintableScoreCanvasAWT.class, awt.getClass());
			assertTrue(awt.getComponent() instanceof ScoreCanvasAWTCanvas);
			assertEquals(new Dimension(300, 200), awt.getComponent().getSize());

			// A score makes its canvas this way and paints it.
			Score score = new Score(1, 300, 200);
			assertSame(PrintableScoreCanvasAWT.class, score.getScoreCanvas().getClass());
			assertSame(score, score.getScoreCanvas().getScorePainter());
		} finally {
			JMSL.getViewFactory().setFactoryType(type);
		}
	}

	@Test
	public void paintWithoutLicenceDrawsOnlyTheMessage() {
		// The whole test rests on an empty licence type; with one installed, painting would reach
		// the painter and these asserts would fail.
		assertEquals("", JMSL.getLicenseType());
		ScoreCanvasAWT awt = new PrintableScoreCanvasAWT();
		awt.build(200, 100);
		ScoreCanvasSwing swing = new ScoreCanvasSwing(200, 100);
		for (ScoreCanvasAdapter canvas : new ScoreCanvasAdapter[] { awt, swing }) {
			// A one-element array lets the anonymous painter count its render calls, since a
			// captured local cannot be reassigned.
			final int[] renders = { 0 };
			final Score score = new Score(1, 200, 100);
			canvas.setScorePainter(new ScorePainter() {
				public Score getScore() { return score; }
				public void render(Graphics g, double time, boolean b) { renders[0]++; }
			});
			Recorder recorder = new Recorder();
			canvas.addScoreCanvasListener(recorder);
			BufferedImage img = new BufferedImage(200, 100, BufferedImage.TYPE_INT_ARGB);
			Graphics g = img.createGraphics();
			// Paints straight into the image with no window, calling the paint method each
			// component type overrides.
			if (canvas == awt)
				((ScoreCanvasAWTCanvas) canvas.getComponent()).paint(g);
			else
				((ScoreCanvasSwingJPanel) canvas.getComponent()).paintComponent(g);
			g.dispose();

			// Without a licence, paint calls no render, keeps no render graphics, leaves the
			// canvas not ready and notifies no listener; the fresh ARGB image starts all zero, so
			// every pixel must still be zero.
			assertEquals(0, renders[0]);
			assertNull(canvas.getRenderGraphics());
			assertFalse(canvas.canvasReady);
			assertTrue(recorder.events.isEmpty());
			// the message is a blank hidden string, so nothing at all shows
			for (int y = 0; y < 100; y++)
				for (int x = 0; x < 200; x++)
					assertEquals(0, img.getRGB(x, y));
		}
	}

	@Test
	public void mouseAndKeysReachListenerOnceReady() {
		ScoreCanvasSwing canvas = new ScoreCanvasSwing(540, 720);
		Recorder recorder = new Recorder();
		canvas.addScoreCanvasListener(recorder);
		Component c = canvas.getComponent();

		// Input sent before notifyReady reaches no listener, whether it is a press or a click.
		mouse(c, MouseEvent.MOUSE_PRESSED, 100, 100);
		mouse(c, MouseEvent.MOUSE_CLICKED, 100, 100);
		assertTrue(recorder.events.isEmpty());

		// notifyReady sends exactly one ready event, and from then on mouse and key input reaches
		// listeners.
		canvas.notifyReady();
		assertEquals(Arrays.asList("ready"), recorder.events);

		// a rectangle dragged up and to the left: corners come back sorted
		recorder.events.clear();
		// Pressed at (100,100) and released at (40,30): the rect event gives the smaller corner
		// first, and it arrives before the released event.
		mouse(c, MouseEvent.MOUSE_PRESSED, 100, 100);
		mouse(c, MouseEvent.MOUSE_DRAGGED, 40, 30);
		mouse(c, MouseEvent.MOUSE_RELEASED, 40, 30);
		assertEquals(Arrays.asList("pressed 100,100", "dragged 40,30", "rect 40,30 100,100", "released 40,30"),
				recorder.events);
		assertTrue(canvas.isRectangleWasSelected());

		// a drag under 6 pixels each way is a click at the release point
		recorder.events.clear();
		// A move of 5 pixels each way stays under the threshold, so a single click at the release
		// point replaces both the rect and the released events.
		mouse(c, MouseEvent.MOUSE_PRESSED, 200, 200);
		mouse(c, MouseEvent.MOUSE_DRAGGED, 205, 195);
		mouse(c, MouseEvent.MOUSE_RELEASED, 205, 195);
		assertEquals(Arrays.asList("pressed 200,200", "dragged 205,195", "clicked 205,195"), recorder.events);
		assertTrue(canvas.isCursorWasPlaced());
		assertFalse(canvas.isRectangleWasSelected());
		// The cursor terminus is the release point raised by 10 pixels: (205,195) gives (205,185).
		assertEquals(new Point(205, 185), canvas.getCursorLocationTerminus());

		// a pressed key reaches listeners as a typed key
		recorder.events.clear();
		// Each registered key listener gets the press directly, without going through
		// dispatchEvent.
		KeyEvent key = new KeyEvent(c, KeyEvent.KEY_PRESSED, 0L, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED);
		for (KeyListener l : c.getKeyListeners())
			l.keyPressed(key);
		assertEquals(Arrays.asList("key " + KeyEvent.VK_DELETE), recorder.events);
	}

	@Test
	public void printerWithoutLicencePrintsNoScore() throws Exception {
		assertEquals("", JMSL.getLicenseType());
		// One measure with one note, so the printer has score marks it could draw.
		Score score = new Score(1, 400, 300);
		score.addMeasure();
		score.addNote(1.0, 60, 0.5, 0.8);
		ScorePrinter printer = new ScorePrinter(score);
		PageFormat page = new PageFormat();
		int w = (int) page.getWidth(), h = (int) page.getHeight();
		// Each page prints onto a white image that must end with no dark pixel, page 0 existing
		// and page 1 not.
		for (int index = 0; index < 2; index++) {
			BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			// The white fill is what lets darkPixels count only marks the printer draws.
			g.setColor(Color.white);
			g.fillRect(0, 0, w, h);
			// page 0 holds only the licence message (blank here), page 1 does not exist
			assertEquals(index == 0 ? Printable.PAGE_EXISTS : Printable.NO_SUCH_PAGE, printer.print(g, page, index));
			assertEquals(0, darkPixels(img, 0, 0, w, h));
		}
	}
}
