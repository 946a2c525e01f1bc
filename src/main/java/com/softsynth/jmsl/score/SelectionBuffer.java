package com.softsynth.jmsl.score;

import java.awt.Color;

/** The score's selection settings: the colour selected notes are drawn in. */
public class SelectionBuffer {
	private Color colorOfSelectedNotes = Color.red;

	public Color getColorOfSelectedNotes() {
		return colorOfSelectedNotes;
	}

	public void setColorOfSelectedNotes(Color c) {
		colorOfSelectedNotes = c;
	}
}
