package com.softsynth.jmsl.score;

/**
 * An AWT score canvas that prints the score through java.awt.print (ScorePrinter).
 * ScoreCanvasFactory makes it by name with the no-arg constructor and then calls build(w, h).
 */
public class PrintableScoreCanvasAWT extends ScoreCanvasAWT {

	public PrintableScoreCanvasAWT() {
		super();
	}

	public void handlePrint(Score score) {
		ScorePrinter scorePrinter = new ScorePrinter();
		scorePrinter.handlePrint(score);
	}
}
