package com.softsynth.jmsl.score;

/**
 * A staff's clef. The level offset is how many levels higher a pitch sits on this clef than on the
 * treble clef (NoteFactory.calcLevel and NoteNamer use it).
 */
public class Clef {
	public static final int TREBLE = 0;
	public static final int ALTO = 1;
	public static final int TENOR = 2;
	public static final int BASS = 3;
	public static final int PERCUSSION = 4;

	// levels above the treble clef: alto puts middle C on the middle line, tenor on the fourth
	private static final int[] levelOffsets = { 0, 6, 8, 12, 0 };

	public static final Clef TREBLE_CLEF = new Clef(TREBLE);
	public static final Clef ALTO_CLEF = new Clef(ALTO);
	public static final Clef TENOR_CLEF = new Clef(TENOR);
	public static final Clef BASS_CLEF = new Clef(BASS);
	public static final Clef PERCUSSION_CLEF = new Clef(PERCUSSION);

	private int clefType;

	public Clef(int clefType) {
		this.clefType = clefType;
	}

	public int getClefType() {
		return clefType;
	}

	public int getClefLevelOffset() {
		return levelOffsets[clefType];
	}

	public boolean equals(Object o) {
		return (o instanceof Clef) && ((Clef) o).clefType == clefType;
	}

	public int hashCode() {
		return clefType;
	}
}
