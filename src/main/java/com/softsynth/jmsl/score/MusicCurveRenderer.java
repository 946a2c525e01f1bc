package com.softsynth.jmsl.score;

import java.awt.Graphics;
import java.util.Hashtable;

/**
 * Optional renderer of curves and lines (ties, stems, ledger lines). Its parameters (x, y, zoom
 * ...) come in the Hashtable; when a score has none, NoteRenderer draws these itself.
 */
public interface MusicCurveRenderer {
	public void draw(Graphics g, String curveType, Hashtable parameters);
}
