package com.softsynth.jmsl.score;

import java.awt.Graphics;
import java.awt.HeadlessException;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import com.softsynth.jmsl.JMSL;

/**
 * Prints a score with java.awt.print: the score renders itself, as its ScorePainter does on a
 * canvas, onto one page placed at the page's imageable area, behind the canvases' licence check.
 * A failure to print is reported on System.err.
 */
public class ScorePrinter implements Printable {

	private Score score;

	public ScorePrinter() {
	}

	public ScorePrinter(Score score) {
		this.score = score;
	}

	/**
	 * Asks the user for a printer with the print dialog and prints the score there. Nothing is
	 * printed when the dialog is cancelled.
	 */
	public void handlePrint(Score score) {
		this.score = score;
		PrinterJob printerJob = PrinterJob.getPrinterJob();
		printerJob.setPrintable(this);
		try {
			if (printerJob.printDialog()) {
				printerJob.print();
			}
		} catch (PrinterException e) {
			System.err.println("ScorePrinter.handlePrint(), could not print the score: " + e);
		} catch (HeadlessException e) {
			System.err.println("ScorePrinter.handlePrint(), could not print the score: no display for the print dialog");
		}
	}

	/**
	 * Page 0 is the score's rendering, moved to the imageable area of the page, or only the licence
	 * message without a licence; there are no further pages.
	 */
	public int print(Graphics g, PageFormat pageFormat, int pageIndex) throws PrinterException {
		if (pageIndex > 0) {
			return NO_SUCH_PAGE;
		}
		g.translate((int) pageFormat.getImageableX(), (int) pageFormat.getImageableY());
		// License check, as the canvases make it
		if (JMSL.getLicenseType().equalsIgnoreCase(ScoreCanvasAWTCanvas.strings[1])) {
			g.drawString(ScoreCanvasAWTCanvas.strings[0], 10, 10);
			return PAGE_EXISTS;
		}
		score.render(g, 0, true);
		return PAGE_EXISTS;
	}
}
