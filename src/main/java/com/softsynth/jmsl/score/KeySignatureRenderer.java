/*
 * Draws a key signature on a staff. For each accidental it looks up the pitch, turns it into a
 * staff level, shifts that level by octaves into a clef-specific band, converts it to a y position
 * and draws a natural, sharp or flat. Each glyph advances the x position by a fixed scaled width.
 * keySignatureWidth returns the horizontal space for the same count of accidentals.
 */
package com.softsynth.jmsl.score;

import java.awt.Graphics;

public class KeySignatureRenderer
{
	public static void render( Graphics g, Staff staff, KeySignature keySignature, double nextNotePosition, double scale )
	{
		double keySignatureWidth = 14 * scale;
		double keySignatureHeight = 12 * scale;

		// Draw the accidentals!
		for ( int i = 0; i < keySignature.getNumAccidentals(); i++ )
		{
			int pitch = keySignature.getPitch( i );
			int noteLevel = NoteFactory.calcLevel( staff, pitch );
			noteLevel = normalizeLevel( noteLevel, staff.getClef(),
				keySignature.getKeySignatureType() );

			// The scaled space above the staff is cast to int before it is added to the anchor's
			// y.
			double yPos = ScoreLayoutManager.calcNoteYPos( staff.getDrawingAnchor().getY() +
				(int) ( staff.getSpaceAbove() * scale ), noteLevel, scale );
			int accidental = -1;
			// The cancelling flag wins over the type, so a cancelling flat signature still draws
			// naturals.
			if ( keySignature.isCancelling() )
				accidental = Note.ACC_NATURAL;
			else if ( keySignature.getKeySignatureType() == KeySignature.SHARP_KEY )
				accidental = Note.ACC_SHARP;
			else
				accidental = Note.ACC_FLAT;

			NoteRenderer.drawAccidental( g, staff, accidental, nextNotePosition, yPos, 
				keySignatureWidth, keySignatureHeight, scale );

			nextNotePosition += keySignatureWidth;
		}
	}

	// Moves the level by octaves into the band used for key signature accidentals on this clef
	private static int normalizeLevel( int level, Clef clef, int keySignatureType )
	{
		// These defaults hold for any clef not matched below; the checks run in order, so later
		// matches override earlier ones.
		int highBorder = 132;
		int lowBorder = 124;

		if (clef.getClefType() == Clef.TREBLE)
		{
			highBorder = 133;
		}

		if (clef.getClefType() == Clef.BASS)
		{
			highBorder = 131;
		}

		if (clef.getClefType() == Clef.ALTO &&
			keySignatureType == KeySignature.FLAT_KEY)
		{
			highBorder = 130;
		}

		// This runs after the plain bass check, so bass with flats ends up with the band 123 to
		// 129.
		if (clef.getClefType() == Clef.BASS &&
			keySignatureType == KeySignature.FLAT_KEY)
		{
			highBorder = 129;
			lowBorder = 123;
		}

		// Each step is 7 levels, one octave; on treble, level 140 drops to 133 and level 120 rises
		// to 127.
		while ( level > highBorder )
		{
			level -= 7;
		}
		while ( level < lowBorder )
		{
			level += 7;
		}

		return ( level );
	}

	public static int keySignatureWidth( Staff staff, double scale )
	{
		return ( keySignatureWidth( staff.getKeySignature(), scale ) );
	}

	public static int keySignatureWidth( KeySignature keySignature, double scale )
	{
		// The per-accidental width is truncated before multiplying, so scale 1.5 gives 21 per
		// accidental and 63 for three.
		int keySignatureWidth = (int) ( 14.0 * scale );

		return ( keySignature.getNumAccidentals() *
			keySignatureWidth );
	}
}
