package com.softsynth.jmsl.score;

/**
 * Turns a level back into a letter name and an octave. The clef level offset is the clef's shift
 * above the treble clef (Clef.getClefLevelOffset); middle C is octave 4.
 */
public class NoteNamer {
	private static final String[] letters = { "C", "D", "E", "F", "G", "A", "B" };

	// diatonic steps counted from C in octave -1
	static int diatonicStep(int level, int clefLevelOffset) {
		return level - NoteFactory.TREBLE_LEVEL_BASE - clefLevelOffset;
	}

	public static String getPitchName(int level, int clefLevelOffset) {
		return letters[Math.floorMod(diatonicStep(level, clefLevelOffset), 7)];
	}

	public static int getOctaveName(int level, int clefLevelOffset) {
		return Math.floorDiv(diatonicStep(level, clefLevelOffset), 7) - 1;
	}
}
