/*
 * Draws one note of a score onto an AWT Graphics: notehead, ledger lines, accidental, ties,
 * dynamic, dots, text, user beans, marks, stem, flags and tuplet number. Each element first goes
 * to the score's MusicGlyphRenderers or its MusicCurveRenderer, and is drawn from the built-in
 * polygons, paths and lines only when none of them handles it. Notes are fed to render one after
 * another; beams, crescendos, decrescendos, 8va/8vb lines and slurs are gathered in static vectors
 * until their span closes, then passed whole to their renderers. clearStaffVectors has to run
 * before a drawing pass and renderRemainingStaffVectors after it, and buildNoteheadArrays must
 * have run for the current zoom before any built-in notehead is drawn. All of this state is
 * static, so every caller shares it.
 */
package com.softsynth.jmsl.score;

import com.softsynth.jmsl.score.util.RenderedMessageBean;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.geom.Arc2D;
import java.awt.geom.Line2D;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class NoteRenderer
{
	/**
	 * Default stem length in staff spaces. calcStemLengthOfOneNote multiplies it by 12 * zoom, so
	 * at zoom 1 a plain stem is 3.5 * 12 = 42 pixels.
	 */
	public static final double STANDARD_STEM_LENGTH_IN_SPACES = 3.5;

	// normal note head outline
	static final int[] noteXSeries = {5, 11, 14, 14, 8, 2, 0, 0};
	static final int[] noteYSeries = {0, 0, 3, 8, 12, 12, 9, 4};

	/**
	 * Scratch buffers that buildNoteheadArrays fills with zoomed points. They are filled for the
	 * normal head, turned into notePolygon, then overwritten with the grace-head points.
	 */
	static int[] noteXScaledSeries = new int[8];
	static int[] noteYScaledSeries = new int[8];
	// diamond note head
	static final int[] diamondXSeries = {0, 7, 14, 7};
	static final int[] diamondYSeries = {6, 0, 6, 12};
	static int[] diamondXScaledSeries = new int[diamondXSeries.length];
	static int[] diamondYScaledSeries = new int[diamondYSeries.length];

	// triangle note head
	static final int[] triangleXSeries = {0, 7, 14};
	static final int[] triangleYSeries = {12, 0, 12};
	static int[] triangleXScaledSeries = new int[triangleXSeries.length];
	static int[] triangleYScaledSeries = new int[triangleYSeries.length];

	// inverted triangle note head
	static final int[] invertedTriangleXSeries = {0, 7, 14};
	static final int[] invertedTriangleYSeries = {0, 12, 0};
	static int[] invertedTriangleXScaledSeries = new int[invertedTriangleXSeries.length];
	static int[] invertedTriangleYScaledSeries = new int[invertedTriangleYSeries.length];

	// slash note head
	static final int[] slashXSeries = {2, 2, 14, 14};
	static final int[] slashYSeries = {10, 14, 4, 0};
	static int[] slashXScaledSeries = new int[slashXSeries.length];
	static int[] slashYScaledSeries = new int[slashYSeries.length];

	/**
	 * Count of points read from the note series when the oval polygons are built.
	 */
	static int numNotePoints = 8;

	public final static int NOTE_HEAD_WIDTH = 14;
	public final static int NOTE_HEAD_HEIGHT = 12;

	/**
	 * Open path for one flag, running 14 units right and 30 down in steps of 6; drawTails scales
	 * it by zoom and flips it for stems pointing down.
	 */
	static final int[] tailXSeries = {0, 3, 8, 12, 14, 12,};
	static final int[] tailYSeries = {0, 6, 12, 18, 24, 30,};

	/**
	 * Dot shapes: a 4 by 4 square and an eight-point octagon inside a 6 by 6 box; only the octagon
	 * feeds dotPath.
	 */
	public final static int[] smallDotXSeries = {0, 4, 4, 0};
	public final static int[] smallDotYSeries = {0, 0, 4, 4};

	public final static int[] dotXSeries = {0, 2, 4, 6, 6, 4, 2, 0};
	public final static int[] dotYSeries = {2, 0, 0, 2, 4, 6, 6, 4};

	/**
	 * Quarter-rest outline in large units; renderRest scales every rest path by 12 /
	 * PIXELS_PER_STAFF_SPACE * zoom before drawing it.
	 */
	static final int[] qtrRestXSeries = {0, 45, 22, 54, 33, 22, 22, 26, 4, 0, 0, 4, 12, 23, 34, 0, 23};
	static final int[] qtrRestYSeries = {-30, 27, 75, 113, 108, 113, 123, 138, 117, 110, 99, 93, 87, 87, 91, 49, -1};

	/**
	 * Eighth-rest outline in the same units; renderRest reuses it for every shorter duration and
	 * stacks copies instead of using separate shapes.
	 */
	static final int[] eighthRestXSeries = {10, 17, 26, 26, 17, 9, 1, 1, 13, 30, 45, 59, 34};
	static final int[] eighthRestYSeries = {41, 41, 33, 25, 16, 16, 26, 33, 45, 45, 34, 11, 115};

	/**
	 * Whole rest as a 71 by 25 rectangle hanging from y 0 to 25 below the anchor; renderRest fills
	 * it.
	 */
	static final int[] wholeRestXSeries = {0, 0, 71, 71};
	static final int[] wholeRestYSeries = {0, 25, 25, 0};

	/**
	 * Half rest as a 71 by 25 rectangle between y 33 and 58, lower than the whole rest; also
	 * filled.
	 */
	static final int[] halfRestXSeries = {0, 0, 71, 71};
	static final int[] halfRestYSeries = {58, 33, 33, 58};

	/**
	 * Notes of a beam that is still open, with grace notes kept apart so a grace group inside a
	 * beamed run forms its own beam. renderBeamedNotes empties each one when the beam closes.
	 */
	static Vector beamedNotes = new Vector();
	static Vector beamedGraceNotes = new Vector();
	/**
	 * Working references that render points at the vector of the current staff and track from the
	 * arrays below; they own no notes themselves.
	 */
	static Vector crescNotes;
	static Vector decrescNotes;
	static Vector octavANotes;
	static Vector octavBNotes;
	static Vector slurredNotes;

	// one vector per staff and track
	static Vector[] crescNotesVectors;
	static Vector[] decrescNotesVectors;
	static Vector[] octavANotesVectors;
	static Vector[] octavBNotesVectors;
	static Vector[] slurredNotesVectors;

	/**
	 * Divisor for the rest paths and for the step between stacked rests; at zoom 1 a rest path is
	 * scaled by 12 / 58, about 0.207.
	 */
	static double PIXELS_PER_STAFF_SPACE = 58.0;

	// fallback glyph shapes (tails, rests, dots)
	static SegmentPath tailPath = new SegmentPath(tailXSeries, tailYSeries);
	static SegmentPath wholeRestPath = new SegmentPath(wholeRestXSeries, wholeRestYSeries);
	static SegmentPath halfRestPath = new SegmentPath(halfRestXSeries, halfRestYSeries);
	static SegmentPath qtrRestPath = new SegmentPath(qtrRestXSeries, qtrRestYSeries);
	static SegmentPath eighthRestPath = new SegmentPath(eighthRestXSeries, eighthRestYSeries);
	static SegmentPath dotPath = new SegmentPath(dotXSeries, dotYSeries);

	/**
	 * Zoomed notehead polygons, null until buildNoteheadArrays runs; the draw helpers move them in
	 * place and then move them back.
	 */
	static Polygon notePolygon;
	static Polygon graceNotePolygon;
	static Polygon diamondPolygon;
	static Polygon trianglePolygon;
	static Polygon invertedTrianglePolygon;
	static Polygon slashPolygon;
	static int currTrackIndex = -1;
	static int currStaffIndex = -1;

	/**
	 * Zoom the polygons were last built for; it starts at -1 so the first call with a real zoom
	 * always builds them.
	 */
	static double lastZoom = -1;


	/**
	 * Creates the five per-staff-and-track vector arrays at the size the score needs, each slot
	 * holding a new empty vector.
	 */
	private static void allocateStaffVectors(Score score)
	{
		int dim = score.getNumStaves() * score.getNumTracksPerStaff();
		crescNotesVectors = new Vector[dim];
		decrescNotesVectors = new Vector[dim];
		octavANotesVectors = new Vector[dim];
		octavBNotesVectors = new Vector[dim];
		slurredNotesVectors = new Vector[dim];

		for (int i = 0; i < crescNotesVectors.length; i++)
		{
			crescNotesVectors[i] = new Vector();
			decrescNotesVectors[i] = new Vector();
			octavANotesVectors[i] = new Vector();
			octavBNotesVectors[i] = new Vector();
			slurredNotesVectors[i] = new Vector();
		}
	} // allocateStaffVectors


	/**
	 * Reallocates when the score's staff or track count changed since the last pass, for example
	 * to 3 staves * 2 tracks = 6 slots, then empties every slot so no span left over from an
	 * earlier pass joins this one.
	 */
	public static void clearStaffVectors(Score score)
	{
		if (crescNotesVectors == null || crescNotesVectors.length != score.getNumStaves() * score.getNumTracksPerStaff())
		{
			allocateStaffVectors(score);
		}
		for (int i = 0; i < crescNotesVectors.length; i++)
		{
			crescNotesVectors[i].removeAllElements();
			decrescNotesVectors[i].removeAllElements();
			octavANotesVectors[i].removeAllElements();
			octavBNotesVectors[i].removeAllElements();
			slurredNotesVectors[i].removeAllElements();
		}
	}


	/**
	 * Draws a lone note: notehead not moved across the stem, and stem and flags drawn.
	 */
	public static void render(Graphics g, double zoom, Note note)
	{
		render(g, zoom, note, false, true);
	}

	/**
	 * renderAsGracenote moves the notehead to the other side of the stem, as renderChord asks for
	 * crowded chord members; drawStemsAndTails is false for chord members that must not draw the
	 * shared stem, flags or beam.
	 */
	public static void render(Graphics g, double zoom, Note note, boolean renderAsGracenote, boolean drawStemsAndTails)
	{
		if (note.getTrack() == null)
		{
			System.err.println("note's track is NULL, pitch= " + note.getPitchData() + ", grace? " + note.isGraceNote());
		}
		// The staff and track indexes pick both the TieManager for ties and the slot in the span
		// vector arrays used further down.
		int staffIndex = note.getTrack().getStaff().getStaffIndex();
		int trackIndex = note.getTrack().getTrackIndex();
		TieManager tieManager = note.getScore().getTieManager(staffIndex, trackIndex);

		// Head size at this zoom; at zoom 1.5 the head box is 21 by 18 pixels.
		double headWidth = NOTE_HEAD_WIDTH * zoom;
		double headHeight = NOTE_HEAD_HEIGHT * zoom;

		double noteX = note.getDrawingAnchor().getX();
		double noteY = note.getDrawingAnchor().getY();

		// the notehead is drawn on the other side of the stem
		if (renderAsGracenote)
		{
			// shift over by note head width
			if (note.getStemInfo() == Note.STEM_NONE || note.getStemInfo() == Note.STEM_UP)
			{
				// A head on the other side of an up or missing stem moves right by one head width,
				// and one beside a down stem moves left, so the stem x itself stays where it was.
				noteX += headWidth;
			}
			else if (note.getStemInfo() == Note.STEM_DOWN)
			{
				noteX -= headWidth;
			}
		}

		// A selection colour wins over the pink used for overflow, and otherwise black is used;
		// the pieces drawn below inherit this colour unless drawNoteHead or drawAccidental sets
		// their own for a while.
		if (note.getSelected() && note.getOverflow())
		{
			g.setColor(note.getScore().getSelectionBuffer().getColorOfSelectedNotes());
		}
		else if (note.getSelected())
		{
			g.setColor(note.getScore().getSelectionBuffer().getColorOfSelectedNotes());
		}
		else if (note.getOverflow())
		{
			g.setColor(Color.pink);
		}
		else
		{
			g.setColor(Color.black);
		}

		Measure measure = note.getTrack().getStaff().getMeasure();

		// Rests skip ledger lines, notehead, accidental and ties, but still go through dynamics,
		// dots, text, beaming and the span vectors below.
		if (note.isRest())
		{
			renderRest(g, noteX, noteY, zoom, note);
		}
		else
		{
			if (note.isVisible())
			{
				// Ledger lines come before the notehead so the head is painted over them.
				if (note.getScore().isLedgerLineVisible(note.getStaffIndex()))
				{
					// draw ledger lines prior to noteheads
					drawLedgerLines(g, noteX, noteY, headWidth, headHeight, zoom, note);
				}
				// draw notehead
				drawNoteHead(g, noteX, noteY, zoom, note, null);

				// draw accidental
				if (note.getAccidentalVisibilityPolicy() == Note.ACCIDENTAL_SHOW_ALWAYS || ((note.getAcc() != Note.ACC_NONE)
						&& (!note.getAccHidden() && note.getAccidentalVisibilityPolicy() != Note.ACCIDENTAL_SHOW_NEVER)))
				{
					int accidentalXPos = (int) (noteX + note.getAccidentalOffset() * zoom);
					drawAccidental(g, note, note.getAcc(), accidentalXPos, noteY, headWidth, headHeight, zoom);
				}
				else if (note.getAcc() == Note.ACC_NONE || note.getAccHidden() || note.getAccidentalVisibilityPolicy() == Note.ACCIDENTAL_SHOW_NEVER)
				{
					// no accidental shown; draw the empty placeholder
					drawAccidental(g, note, Note.ACC_NONE, (int) (noteX + note.getAccidentalOffset() * zoom), noteY, headWidth, headHeight,
							zoom);
				}
			}

			// if a note is tied in and currently at the beginning of a "line"
			// of music and is the first note of a chord AND is really visible,
			// then draw a tiny little arc to the left of it.
			boolean hadTieCurvePriority = false;
			// A tie coming in from the previous line is shown only on a visible note with index 0
			// in a measure that begins a line, since the note it comes from is not on this line.
			if (measure.isBeginningOfLine() && note.getTiedIn() && (note.getNoteIndex() == 0) && note.isVisible())
			{
				hadTieCurvePriority = true;
				drawTieIn(g, noteX, noteY, headWidth, headHeight, zoom, note);
			}

			if (note.getTiedOut())
			{
				// a visible tied-out note at the end of the line gets a tie-out curve
				if (Note.lastNoteOfLine(note) && note.isVisible())
				{
					hadTieCurvePriority = true;
					drawTieOut(g, noteX, noteY, headWidth, headHeight, zoom, note);
				}
			}

			if (note.isMonoNote())
			{
				// A single note swaps the tie buffers here, so previous-note ties are looked up in
				// what the last note stored; renderChord swaps once before its members, so every
				// member of a chord reads the same buffer.
				note.getScore().getTieManager(note.getTrack().getStaff().getStaffIndex(), note.getTrack().getTrackIndex()).swapTieBuffers();
			}

			// Look up a possible previous tied note: if it exists and is on the
			// current staff and track, then draw the tie.
			Note prevTiedNote = tieManager.getPrevTiedNotes()[(int) note.getPitchData()];
			boolean prevNoteExists = (prevTiedNote != null);
			boolean prevNoteOnCurrStaff = (prevNoteExists && (prevTiedNote.getTrack().getStaff().getStaffIndex() == staffIndex));
			boolean prevNoteOnCurrTrack = (prevNoteExists && (prevTiedNote.getTrack().getTrackIndex() == note.getTrack().getTrackIndex()));
			if (prevNoteExists && prevNoteOnCurrStaff && prevNoteOnCurrTrack && note.isVisible())
			{
				drawTie(g, noteX, noteY, headWidth, headHeight, zoom, prevTiedNote, note);
			}
			// A visible note tied onward is stored in the current buffer, where the next note at
			// this pitch finds it after the next swap.
			if (note.getTiedOut() && note.isVisible())
			{
				tieManager.insertIntoCurrTiedNotesArray(note);
			}

		} // end else for rest vs. nonrest

		// Invisible notes draw none of the items below, but still take part in beams and span
		// vectors.
		if (note.isVisible())
		{
			drawDynamic(g, noteX, noteY, headWidth, headHeight, zoom, note);

			drawDots(g, noteX, noteY, headWidth, headHeight, zoom, note);

			drawText(g, noteX, noteY, headWidth, headHeight, zoom, note);

			// NoteOrnament beans draw themselves here; RenderedMessageBean beans run after them in
			// executeDrawingCommands.
			for (Enumeration en = note.getUserBeans().elements(); en.hasMoreElements();)
			{
				Object o = en.nextElement();
				if (o instanceof NoteOrnament)
				{
					((NoteOrnament) o).draw(g, zoom, note);
				}
			}
			executeDrawingCommands(g, zoom, note);
		} // if (isVisible())

		// must handle beaming now!
		if (note.getBeamedOut())
		{
			// grace notes are beamed separately
			if (note.isGraceNote())
			{
				beamedGraceNotes.addElement(note);
			}
			else
			{
				beamedNotes.addElement(note);
			}
		}
		else if ((beamedNotes.isEmpty() && !note.isGraceNote()) || (beamedGraceNotes.isEmpty() && note.isGraceNote()))
		{
			if (note.isVisible())
			{
				drawMark(g, noteX, noteY, zoom, note);
			}

			if (!note.isRest() && note.isVisible())
			{
				// When the head was moved across the stem, the stem and flags use the unmoved
				// anchor x so every member of a chord shares one stem position.
				if (renderAsGracenote)
				{
					drawStem(g, note.getDrawingAnchor().getX(), noteY, headWidth, headHeight, zoom, note);
				}
				else
				{
					drawStem(g, noteX, noteY, headWidth, headHeight, zoom, note);
				}

				if (drawStemsAndTails)
				{
					if (renderAsGracenote)
					{
						drawTails(g, note.getDrawingAnchor().getX(), noteY, headWidth, headHeight, zoom, note);
					}
					else
					{
						drawTails(g, noteX, noteY, headWidth, headHeight, zoom, note);
					}

				}
			}

			drawTuplet(g, noteX, noteY, headWidth, headHeight, zoom, note);
		}
		else
		{
			// grace notes are beamed separately
			if (note.isGraceNote())
			{
				beamedGraceNotes.addElement(note);
			}
			else
			{
				beamedNotes.addElement(note);
			}

			// beams are drawn only once, by the note that carries the stem and tails
			if (drawStemsAndTails)
			{
				if (note.isGraceNote())
				{
					renderBeamedNotes(beamedGraceNotes, g, zoom);
				}
				else
				{
					renderBeamedNotes(beamedNotes, g, zoom);
				}
			}
		}

		// handle cresc notes
		{
			// A crescendo stays open while notes report getCrescOut; the first following note
			// without it is added as the end point, the span is drawn and the slot emptied. A note
			// without the flag and no open span adds nothing.
			int vectorIndex = staffIndex * note.getScore().getNumTracksPerStaff() + trackIndex;
			crescNotes = crescNotesVectors[vectorIndex];
			if (note.getCrescOut())
			{
				crescNotes.addElement(note);
			}
			else if (!crescNotes.isEmpty())
			{
				crescNotes.addElement(note);
				CrescRenderer.renderCresc(g, zoom, crescNotes);
				crescNotes.removeAllElements();
			}
		}

		// handle decrescendo notes
		{
			// Decrescendos follow the same open, close and draw rule as crescendos, in their own
			// slot.
			int vectorIndex = staffIndex * note.getScore().getNumTracksPerStaff() + trackIndex;
			decrescNotes = decrescNotesVectors[vectorIndex];
			if (note.getDecrescOut())
			{
				decrescNotes.addElement(note);
			}
			else if (!decrescNotes.isEmpty())
			{
				decrescNotes.addElement(note);
				CrescRenderer.renderDecresc(g, zoom, decrescNotes);
				decrescNotes.removeAllElements();
			}
		}

		// handle 8va
		{
			// Unlike hairpins, a note joins an 8va line by its own flag, and the line is drawn
			// once the next note is missing or not marked 8va, so the last marked note is the
			// line's end.
			int vectorIndex = staffIndex * note.getScore().getNumTracksPerStaff() + trackIndex;
			octavANotes = octavANotesVectors[vectorIndex];
			if (note.is8va())
			{
				octavANotes.addElement(note);
			}
			if (note.nextNote() == null || (note.nextNote() != null && !note.nextNote().is8va()))
			{
				if (!octavANotes.isEmpty())
				{
					OctavaRenderer.render8va(g, zoom, octavANotes);
					octavANotes.removeAllElements();
				}
			}
		}

		// handle 8vb
		{
			// The 8vb line uses the same look-ahead rule as 8va, with its own flag and slot.
			int vectorIndex = staffIndex * note.getScore().getNumTracksPerStaff() + trackIndex;
			octavBNotes = octavBNotesVectors[vectorIndex];
			if (note.is8vb())
			{
				octavBNotes.addElement(note);
			}
			if (note.nextNote() == null || (note.nextNote() != null && !note.nextNote().is8vb()))
			{
				if (!octavBNotes.isEmpty())
				{
					OctavaRenderer.render8vb(g, zoom, octavBNotes);
					octavBNotes.removeAllElements();
				}
			}
		}

		// handle slurred notes
		{
			// Slurs open and close like crescendos: the first note without getSlurredOut after
			// slurred ones is the slur's last note.
			int vectorIndex = staffIndex * note.getScore().getNumTracksPerStaff() + trackIndex;
			slurredNotes = slurredNotesVectors[vectorIndex];
			if (note.getSlurredOut())
			{
				slurredNotes.addElement(note);
			}
			else if (!slurredNotes.isEmpty())
			{
				slurredNotes.addElement(note);
				SlurRenderer.renderSlur(g, zoom, slurredNotes);
				slurredNotes.removeAllElements();
			}
		}

		// handle glissando
		if (note.getGlissOut())
		{
			// Glissandi are handed to GlissManager note by note rather than gathered here.
			GlissManager.handleGliss(g, note, zoom);
		}
	}

	/**
	 * True when the note's index is the last position in its track, for example index 7 in a track
	 * of size 8.
	 */
	private static boolean isLastNoteOfTrack(Note note)
	{
		return note.getNoteIndex() == note.getTrack().size() - 1;
	}

	/**
	 * Runs each RenderedMessageBean attached to the note, giving it the score, note, graphics,
	 * anchor and zoom.
	 */
	private static void executeDrawingCommands(Graphics g, double zoom, Note note)
	{
		for (Enumeration en = note.getUserBeans().elements(); en.hasMoreElements();)
		{
			Object o = en.nextElement();
			if (o instanceof RenderedMessageBean)
			{
				((RenderedMessageBean) o).execute(note.getScore(), note, g, note.getDrawingAnchor(), zoom);
			}
		}
	}

	/**
	 * Draws the beam group first and then each note's marks at its own anchor, and empties the
	 * shared vector so the next beam starts empty.
	 */
	private static void renderBeamedNotes(Vector beamNotes, Graphics g, double zoom)
	{
		BeamRenderer.renderBeams(g, zoom, beamNotes);
		for (Enumeration e = beamNotes.elements(); e.hasMoreElements();)
		{
			Note beamedNote = (Note) e.nextElement();
			drawMark(g, beamedNote.getDrawingAnchor().getX(), beamedNote.getDrawingAnchor().getY(), zoom, beamedNote);
		}
		beamNotes.removeAllElements();
	}

	/**
	 * Draws every span still open after the last note, for example a crescendo or slur that runs
	 * past the end of what was drawn, and empties its slot. The arrays must already exist, so
	 * clearStaffVectors has to have run; open beams are not handled here.
	 */
	public static void renderRemainingStaffVectors(Graphics g, double zoom)
	{
		for (int i = 0; i < crescNotesVectors.length; i++)
		{

			// handle cresc notes
			crescNotes = crescNotesVectors[i];
			if (!crescNotes.isEmpty())
			{
				CrescRenderer.renderCresc(g, zoom, crescNotes);
				crescNotes.removeAllElements();
			}

			// handle decrescendo notes
			decrescNotes = decrescNotesVectors[i];
			if (!decrescNotes.isEmpty())
			{
				CrescRenderer.renderDecresc(g, zoom, decrescNotes);
				decrescNotes.removeAllElements();
			}

			// handle 8va notes
			octavANotes = octavANotesVectors[i];
			if (!octavANotes.isEmpty())
			{
				OctavaRenderer.render8va(g, zoom, octavANotes);
				octavANotes.removeAllElements();
			}

			// handle 8vb notes
			octavBNotes = octavBNotesVectors[i];
			if (!octavBNotes.isEmpty())
			{
				OctavaRenderer.render8vb(g, zoom, octavBNotes);
				octavBNotes.removeAllElements();
			}

			// handle slurred notes
			slurredNotes = slurredNotesVectors[i];
			if (!slurredNotes.isEmpty())
			{
				SlurRenderer.renderSlur(g, zoom, slurredNotes);
				slurredNotes.removeAllElements();
			}
		}
	}

	/**
	 * Decide on which side of the stem each notehead of a sorted chord is drawn,
	 * so that adjacent noteheads don't collide.
	 * 
	 * Returns an array of "L" or "R", one per note.
	 */
	static String[] chordNoteheadPlacement(Note note, Note[] sortedChord)
	{
		// Placement is relative to the stem: notes not in a cluster keep the default side, "L" for
		// stems up and "R" otherwise.
		boolean stemUp = note.getStemInfo() == Note.STEM_UP;

		// store the note stem placement
		String[] noteheadPlacement = new String[sortedChord.length];
		for (int i = 0; i < noteheadPlacement.length; i++)
		{
			// initially put all notes on the default side
			noteheadPlacement[i] = (stemUp ? "L" : "R");
		}

		// Step 1:
		// location of each note relative to previous note
		int[] locationRelativeToPrev = new int[sortedChord.length - 1];
		// Gaps between neighbouring levels, with the chord sorted lowest first; a gap below 2
		// means the two heads would touch.
		for (int i = 0; i < sortedChord.length - 1; i++)
		{
			locationRelativeToPrev[i] = sortedChord[i + 1].getLevel() - sortedChord[i].getLevel();
		}

		// Step 2:
		// find clusters in the chord: adjacent levels
		Vector clusters = new Vector();
		Vector clustr = null;
		boolean inCluster = false;
		// Runs of touching gaps become clusters holding gap indexes. Levels 10, 11, 12, 15, 16
		// give gaps 1, 1, 3, 1 and clusters {0, 1} and {3}.
		for (int i = 0; i < locationRelativeToPrev.length; i++)
		{
			if (locationRelativeToPrev[i] < 2) // found an adjacent note
			{
				// if we were not in a cluster, create a new one
				if (!inCluster)
				{
					clustr = new Vector();
					clusters.addElement(clustr);
				}
				clustr.addElement(new Integer(i));
				inCluster = true;
			}
			else
			{
				inCluster = false;
			}
		}

		// for each cluster found
		for (Enumeration en = clusters.elements(); en.hasMoreElements();)
		{
			Vector cluster = (Vector) en.nextElement();
			int firstNoteInCluster = ((Integer) cluster.elementAt(0)).intValue();
			// A cluster of k gaps covers k + 1 notes, from its first gap index to its last gap
			// index plus 1; cluster {0, 1} covers notes 0 to 2.
			int lastNoteInCluster = ((Integer) cluster.elementAt(cluster.size() - 1)).intValue() + 1;

			String[] placement =
			{ "L", "R", };

			// an even-sized cluster with stem down starts on the other side
			if (cluster.size() % 2 == 0 && !stemUp)
			{
				placement[0] = "R";
				placement[1] = "L";
			}

			// place the notes
			int i = 0;
			for (int j = firstNoteInCluster; j <= lastNoteInCluster; j++)
			{
				// put the notes in alternating pattern
				noteheadPlacement[j] = placement[(i++) % 2];
			}
		}

		return noteheadPlacement;
	}

	/**
	 * Static synchronized, so two threads cannot interleave chord drawing through this method. It
	 * swaps the tie buffers once for the whole chord, gets side placements, then renders each
	 * member lowest first.
	 */
	static synchronized void renderChord(Graphics g, double zoom, Note note)
	{
		note.getScore().getTieManager(note.getTrack().getStaff().getStaffIndex(), note.getTrack().getTrackIndex()).swapTieBuffers();
		Note[] sortedChord = Note.getSortedChord(note);
		String[] noteheadPlacement = chordNoteheadPlacement(note, sortedChord);

		boolean stemUp = note.getStemInfo() == Note.STEM_UP;
		boolean lowNoteIsLowerThanStaff = sortedChord[0].getLevel() < Score.DEFAULT_LOW_LEVEL;
		boolean highNoteIsHigherThanStaff = sortedChord[sortedChord.length - 1].getLevel() > Score.DEFAULT_LOW_LEVEL + 8;
		for (int i = 0; i < sortedChord.length; i++)
		{
			boolean isFirstNote = (i == 0);
			boolean isLastNote = (i == sortedChord.length - 1);
			// With a down stem on a normal note the lowest member owns the stem, flags and beam;
			// otherwise, including grace chords, the highest member does.
			boolean pivotAroundStem = (note.getStemInfo() == Note.STEM_DOWN && !note.isGraceNote());

			boolean drawStemOnThisNote = (isFirstNote && pivotAroundStem) || (isLastNote && !pivotAroundStem);

			String stemSide = noteheadPlacement[i];
			Note currNote = sortedChord[i];
			// notehead goes to the other side of the stem
			if (!currNote.isRest() && ((stemUp && stemSide.equalsIgnoreCase("R")) || (!stemUp && stemSide.equalsIgnoreCase("L"))))
			{
				render(g, zoom, currNote, true, drawStemOnThisNote);
			}
			else
			{
				render(g, zoom, currNote, false, drawStemOnThisNote);
			}
		} // for
	}

	/**
	 * Simpler chord layout: a member a level gap below 2 above an unmoved neighbour is moved
	 * across the stem, and the next one is then left in place. The first note draws the stem when
	 * it points down, the last when it points up.
	 */
	static void renderChordOLD(Graphics g, double zoom, Note note)
	{
		note.getScore().getTieManager(note.getTrack().getStaff().getStaffIndex(), note.getTrack().getTrackIndex()).swapTieBuffers();
		Note[] sortedChord = Note.getSortedChord(note);

		boolean stemDown = note.getStemInfo() == Note.STEM_DOWN;
		boolean stemChordOnRight = !stemDown;

		boolean noteHeadOnLeftSideOfStem = false;
		boolean prevNoteHeadShifted = false;

		render(g, zoom, sortedChord[0], noteHeadOnLeftSideOfStem, stemDown);

		// shift a note that is too close to the previous one, unless that one was shifted
		for (int i = 1; i < sortedChord.length; i++)
		{
			if (!sortedChord[i].isRest() && (sortedChord[i].getLevel() - sortedChord[i - 1].getLevel()) < 2 && !prevNoteHeadShifted)
			{
				noteHeadOnLeftSideOfStem = true;
				prevNoteHeadShifted = true;
			}
			else
			{
				prevNoteHeadShifted = false;
			}

			boolean isLastNote = (i == sortedChord.length - 1);

			render(g, zoom, sortedChord[i], noteHeadOnLeftSideOfStem, stemChordOnRight && isLastNote);
			noteHeadOnLeftSideOfStem = false;
		}
	}

	/**
	 * Draws nothing unless both notes are at the same level with the earlier one to the left. The
	 * arc's start and width depend on their distance in unzoomed units.
	 */
	static void drawTie(Graphics g, double x, double y, double headWidth, double headHeight, double zoom, Note prevNote, Note note)
	{
		// prevNote and note must have the same level and prevNote must be to the left
		if (prevNote.getLevel() == note.getLevel() && prevNote.getDrawingAnchor().getX() < note.getDrawingAnchor().getX())
		{
			double noteSpaceSeparation = (note.getDrawingAnchor().getX() - prevNote.getDrawingAnchor().getX()) / zoom;
			double tieArcStartX = prevNote.getDrawingAnchor().getX() + 3 * headWidth / 2;
			double tieArcWidth = note.getDrawingAnchor().getX() - tieArcStartX - headWidth / 2;
			// At zoom 1 with 14-pixel heads and the earlier note at 100: a note at 200 (gap 100)
			// gives start 121 and width 72; a note at 120 (gap 20) gives start 114 and width 6; a
			// gap of 12 or less starts at 107 with width at least 5.
			if (noteSpaceSeparation <= 25)
			{
				tieArcStartX = (int) (prevNote.getDrawingAnchor().getX() + 2 * headWidth / 2);
				tieArcWidth = note.getDrawingAnchor().getX() - tieArcStartX;
			}
			if (noteSpaceSeparation <= 12)
			{
				tieArcStartX = (int) (prevNote.getDrawingAnchor().getX() + headWidth / 2);
				tieArcWidth = Math.max(5, note.getDrawingAnchor().getX() - tieArcStartX);
			}

			double tieArcStartY = prevNote.getDrawingAnchor().getY();
			int tieArcHeight = (int) (30 * zoom);
			int arcAngle = -180;

			// The tie curves over the heads when either note's stem points down or either is a
			// whole note on or above the middle line; the arc then uses the upper half and moves
			// up 12 * zoom.
			boolean tieArcOnTop = (prevNote.getStemInfo() == Note.STEM_DOWN || note.getStemInfo() == Note.STEM_DOWN
					|| isWholeNoteAndAboveMiddleLine(prevNote) || isWholeNoteAndAboveMiddleLine(note));
			if (tieArcOnTop)
			{
				arcAngle = 180;
				tieArcStartY -= (int) (12 * zoom);
			}

			// Very short ties are widened to 4 and moved 4 * zoom left. A note at 130 after one at
			// 100 gives start 121 and width 2, which becomes start 117 and width 4.
			if (tieArcWidth <= 4 && tieArcWidth >= 0)
			{
				tieArcStartX = tieArcStartX - (int) (4 * zoom);
				tieArcWidth = Math.max(tieArcWidth, 4);
			}

			// When the score has a curve renderer, it draws the tie from these values; "down"
			// corresponds to the lower half arc used by default.
			if (note.getScore().getMusicCurveRenderer() != null)
			{
				Hashtable h = new Hashtable();
				h.put("zoom", new Double(zoom));
				h.put("x", new Double(tieArcStartX));
				h.put("y", new Double(tieArcStartY));
				h.put("width", new Double(tieArcWidth));
				h.put("height", new Double(tieArcHeight));
				h.put("curvature", (arcAngle == -180) ? "down" : "up");
				h.put("note1", prevNote);
				h.put("note2", note);
				note.getScore().getMusicCurveRenderer().draw(g, "Tie", h);
			}
			else
			{
				((Graphics2D) g).draw(new Arc2D.Double(tieArcStartX, tieArcStartY, tieArcWidth, tieArcHeight, 0, arcAngle, Arc2D.OPEN));
			}
		}
	}

	static boolean isWholeNoteAndAboveMiddleLine(Note note)
	{
		// Level DEFAULT_LOW_LEVEL + 4 is the middle of the five line levels in
		// staffLineToLevelArray.
		boolean wholeNote = (note.getCoreDuration() == Note.WHOLE);
		boolean aboveMiddleStaffLine = (note.getLevel() >= Score.DEFAULT_LOW_LEVEL + 4);
		return (wholeNote && aboveMiddleStaffLine);
	}

	/**
	 * The built-in arc spans from x 0 to the note's anchor x, while a curve renderer gets the
	 * note's own anchor and height and decides the span itself.
	 */
	static void drawTieIn(Graphics g, double x, double y, double headWidth, double headHeight, double zoom, Note note)
	{
		double tieArcEndX = note.getDrawingAnchor().getX() + 3 * headWidth / 2;
		double tieArcStartX = 0;
		double tieArcStartY = note.getDrawingAnchor().getY();
		double tieArcHeight = 24 * zoom;
		int arcAngle = -180;

		boolean tieArcOnTop = (note.getStemInfo() == Note.STEM_DOWN || isWholeNoteAndAboveMiddleLine(note));
		if (tieArcOnTop)
		{
			arcAngle = 180;
			tieArcStartY -= (int) (12 * zoom);
		}

		if (note.getScore().getMusicCurveRenderer() != null)
		{
			Hashtable h = new Hashtable();
			h.put("zoom", new Double(zoom));
			h.put("x", new Double(note.getDrawingAnchor().getX()));
			h.put("y", new Double(note.getDrawingAnchor().getY()));
			h.put("height", new Double(tieArcHeight));
			h.put("curvature", (arcAngle == -180) ? "down" : "up");
			h.put("note", note);
			note.getScore().getMusicCurveRenderer().draw(g, "TieIn", h);
		}
		else
		{
			((Graphics2D) g).draw(new Arc2D.Double(tieArcStartX, tieArcStartY, note.getDrawingAnchor().getX(), tieArcHeight, 0,
				arcAngle, Arc2D.OPEN));
		}
	}

	/**
	 * The outgoing half tie starts one and a half head widths right of the note and, as the width
	 * below shows, runs to the right edge of the measure.
	 */
	static void drawTieOut(Graphics g, double x, double y, double headWidth, double headHeight, double zoom, Note note)
	{
		double tieArcStartX = note.getDrawingAnchor().getX() + 3 * headWidth / 2;
		double tieArcStartY = note.getDrawingAnchor().getY();
		int tieArcHeight = (int) (24 * zoom);
		int arcAngle = -180;

		boolean tieArcOnTop = (note.getStemInfo() == Note.STEM_DOWN || isWholeNoteAndAboveMiddleLine(note));
		if (tieArcOnTop)
		{
			arcAngle = 180;
			tieArcStartY -= (int) (12 * zoom);
		}
		Measure measure = note.getTrack().getStaff().getMeasure();

		// tie runs to the right edge of the measure
		double tieArcWidth = (measure.getDrawingAnchor().getX() + measure.getWidth() * zoom - tieArcStartX);

		if (note.getScore().getMusicCurveRenderer() != null)
		{
			Hashtable h = new Hashtable();
			h.put("zoom", new Double(zoom));
			h.put("x", new Double(tieArcStartX));
			h.put("y", new Double(tieArcStartY));
			h.put("height", new Double(tieArcHeight));
			h.put("width", new Double(tieArcWidth));
			h.put("curvature", (arcAngle == -180) ? "down" : "up");
			h.put("note", note);
			note.getScore().getMusicCurveRenderer().draw(g, "TieOut", h);
		}
		else
		{
			((Graphics2D) g).draw(new Arc2D.Double(tieArcStartX, tieArcStartY, tieArcWidth, tieArcHeight, 0, arcAngle, Arc2D.OPEN));
		}
	}


	////////////////
	// RENDER REST
	////////////////
	static void renderRest(Graphics g, double x, double y, double zoom, Note note)
	{
		renderRest(g, x, y, zoom, note, null);
	}

	/**
	 * selectedColor, when given, replaces the current colour; invisible rests return before any
	 * drawing.
	 */
	static void renderRest(Graphics g, double x, double y, double zoom, Note note, Color selectedColor)
	{
		if (!note.isVisible())
			return; // do not render if invisible
		if (selectedColor != null)
		{
			g.setColor(selectedColor);
		}
		NoteFactory.isMultiTrack(note);

		SegmentPath restPath = null;
		boolean fill = false;
		String restGlyphName = "";

		// Every duration shorter than an eighth reuses the eighth-rest path but asks glyph
		// renderers for its own token, and unknown durations fall back to the eighth rest.
		switch (note.getNoteDur())
		{
		case Note.WHOLE:
			restPath = wholeRestPath;
			restGlyphName = "wholerest";
			fill = true;
			break;
		case Note.HALF:
			restPath = halfRestPath;
			restGlyphName = "halfrest";
			fill = true;
			break;
		case Note.QUARTER:
			restPath = qtrRestPath;
			restGlyphName = "quarterrest";
			break;
		case Note.EIGHTH:
			restPath = eighthRestPath;
			restGlyphName = "eighthrest";
			break;
		case Note.SIXTEENTH:
			restPath = eighthRestPath;
			restGlyphName = "sixteenthrest";
			break;
		case Note.THIRTYSECOND:
			restPath = eighthRestPath;
			restGlyphName = "thirtysecondrest";
			break;
		case Note.SIXTYFOURTH:
			restPath = eighthRestPath;
			restGlyphName = "sixtyfourthrest";
			break;
		case Note.ONEHUNDREDTWENTYEIGHTH:
			restPath = eighthRestPath;
			restGlyphName = "onehundredtwentyeighthrest";
			break;
		case Note.TWOHUNDREDFIFTYSIXTH:
			restPath = eighthRestPath;
			restGlyphName = "twohundredfiftysixthrest";
			break;
		default:
			restPath = eighthRestPath;
			restGlyphName = "eighthrest";
			break;
		}

		// Reset, then scale, then translate: scaling after the move would scale the position too.
		// At zoom 1 the 71-wide whole rest comes out about 14.7 pixels wide.
		restPath.reset();
		restPath.scale((12.0 / PIXELS_PER_STAFF_SPACE) * zoom);
		restPath.translate(x, y);

		// A glyph from the score's renderers wins; the path is drawn only when none of them
		// handled the token.
		boolean drawn = renderRest(restGlyphName, note, x, y, zoom, g);
		if (!drawn)
			restPath.render(g, fill);
		// When the built-in shape was used for a duration beyond EIGHTH, one more copy is drawn
		// per step past EIGHTH, moving in a growing zigzag.
		if (note.getNoteDur() > Note.EIGHTH && !drawn)
		// shorter than an eighth: stack additional rest shapes
		{
			int dist = note.getNoteDur() - Note.EIGHTH;

			// At zoom 1 the steps are 3 across and 12 down; the offsets add up, so the first extra
			// copy lands at (+3, -12) and the second at (-3, +12) from the first shape.
			int dirx = (int) ((180 / PIXELS_PER_STAFF_SPACE) * zoom);
			int diry = (int) ((12) * zoom);
			int signx = 1;
			int signy = -1;
			for (int i = 0; i < dist; i++)
			{
				int addx = (signx * dirx) * (i + 1);
				int addy = (signy * diry) * (i + 1);
				restPath.translate(addx, addy);
				x += addx;
				y += addy;
				boolean wasRendered = renderRest(restGlyphName, note, x, y, zoom, g);
				if (!wasRendered)
					restPath.render(g, fill);
				signx *= -1;
				signy *= -1;
			}
		}
	}

	/**
	 * Asks each glyph renderer in order and stops at the first that draws the token; false means
	 * none did.
	 */
	static boolean renderRest(String restType, Note note, double x, double y, double zoom, Graphics g)
	{
		boolean rendered = false;
		for (Enumeration ee = note.getScore().getMusicGlyphRenderers().elements(); ee.hasMoreElements() && !rendered;)
		{
			MusicGlyphRenderer mgr = (MusicGlyphRenderer) ee.nextElement();
			rendered = mgr.render(restType, note, x, y, zoom, g);
		}
		return rendered;
	}



	////////////////
	// RENDER NOTE HEAD
	////////////////
	public static void drawNoteHead(Graphics g, double x, double y, double zoom, Note note, Color headColor)
	{
		// Drawing starts from the note's top-left anchor and applies getNoteheadScale to size and
		// position.
		if (!note.isNoteheadVisible())
		{
			return; // do not render if invisible
		}
		double noteheadScaledHeadHeight = NOTE_HEAD_HEIGHT * zoom;

		// first, the Y offset for a scaled notehead
		double yOffset = noteheadScaledHeadHeight * (1 - note.getNoteheadScale()) / 2.0;

		if (note.isGraceNote())
		{
			yOffset = -1 * noteheadScaledHeadHeight * 0.9 + noteheadScaledHeadHeight * Note.GRACE_NOTE_SIZE_SCALER;
		}

		// then the X offset
		int dirSign = (note.getStemInfo() != Note.STEM_DOWN ? 1 : 0);
		double xOffset = ((NOTE_HEAD_WIDTH * zoom) * (1 - note.getNoteheadScale())) * dirSign;

		double noteheadYAnchor = y + yOffset;
		double noteheadXAnchor = x + xOffset;
		double scaledZoom = note.getNoteheadScale() * zoom;

		Color savedColor = changeToNoteheadColor(g, note, headColor);

		boolean noteheadWasRendered = false;
		// simply loop through render list
		for (Enumeration ee = note.getScore().getMusicGlyphRenderers().elements(); ee.hasMoreElements() && !noteheadWasRendered;)
		{
			MusicGlyphRenderer mgr = (MusicGlyphRenderer) ee.nextElement();
			// Glyph renderers get the head's vertical centre, while the built-in polygons below
			// use its top-left corner.
			double renderingY = noteheadYAnchor + NOTE_HEAD_HEIGHT * scaledZoom / 2.0;
			if (note.getNoteHeadType() == Note.NOTEHEAD_BLACK)
			{
				noteheadWasRendered = mgr.render("noteheadblack", note, noteheadXAnchor, renderingY, scaledZoom, g);
			}
			else if (note.getNoteHeadType() == Note.NOTEHEAD_WHITE && note.getCoreDuration() == Note.WHOLE)
			{
				noteheadWasRendered = mgr.render("noteheadwhole", note, noteheadXAnchor, renderingY, scaledZoom, g);
			}
			else if (note.getNoteHeadType() == Note.NOTEHEAD_WHITE)
			{
				noteheadWasRendered = mgr.render("noteheadwhite", note, noteheadXAnchor, renderingY, scaledZoom, g);
			}
			else if (note.getNoteHeadType() == Note.NOTEHEAD_X)
			{
				noteheadWasRendered = mgr.render("noteheadx", note, noteheadXAnchor, renderingY, scaledZoom, g);
			}
			else if (note.getNoteHeadType() == Note.NOTEHEAD_X_OVAL)
			{
				noteheadWasRendered = mgr.render("noteheadxoval", note, noteheadXAnchor, renderingY, scaledZoom, g);
			}
			else if (note.getNoteHeadType() == Note.NOTEHEAD_SLASH)
			{
				noteheadWasRendered = mgr.render("noteheadslash", note, noteheadXAnchor, renderingY, scaledZoom, g);
			}
			else if (note.getNoteHeadType() == Note.NOTEHEAD_BLACK_DIAMOND)
			{
				noteheadWasRendered = mgr.render("noteheadblackdiamond", note, noteheadXAnchor, renderingY, scaledZoom, g);
			}
			else if (note.getNoteHeadType() == Note.NOTEHEAD_WHITE_DIAMOND)
			{
				noteheadWasRendered = mgr.render("noteheadwhitediamond", note, noteheadXAnchor, renderingY, scaledZoom, g);
			}
			else if (note.getNoteHeadType() == Note.NOTEHEAD_BLACK_TRIANGLE)
			{
				noteheadWasRendered = mgr.render("noteheadblacktriangle", note, noteheadXAnchor, renderingY, scaledZoom, g);
			}
			else if (note.getNoteHeadType() == Note.NOTEHEAD_WHITE_TRIANGLE)
			{
				noteheadWasRendered = mgr.render("noteheadwhitetriangle", note, noteheadXAnchor, renderingY, scaledZoom, g);
			}
			else if (note.getNoteHeadType() == Note.NOTEHEAD_BLACK_INVERTEDTRIANGLE)
			{
				noteheadWasRendered = mgr.render("noteheadblackinvertedtriangle", note, noteheadXAnchor, renderingY, scaledZoom, g);
			}
			else if (note.getNoteHeadType() == Note.NOTEHEAD_WHITE_INVERTEDTRIANGLE)
			{
				noteheadWasRendered = mgr.render("noteheadwhiteinvertedtriangle", note, noteheadXAnchor, renderingY, scaledZoom, g);
			}
			else if (note.getNoteHeadType() == Note.NOTEHEAD_X_DIAMOND)
			{
				noteheadWasRendered = mgr.render("noteheadxdiamond", note, noteheadXAnchor, renderingY, scaledZoom, g);
			}
		} // end for

		// Built-in polygons use the size set by buildNoteheadArrays for the zoom, while the X
		// strokes scale with the notehead scale; X-oval and X-diamond heads draw the X and then
		// the outline over it.
		if (!noteheadWasRendered)
		{
			// fall back on manually rendering glyphs
			if (note.getNoteHeadType() == Note.NOTEHEAD_BLACK)
			{
				if (note.isGraceNote())
				{
					drawBlackGraceNotehead(g, noteheadXAnchor, noteheadYAnchor);
				}
				else
					drawBlackNotehead(g, noteheadXAnchor, noteheadYAnchor);
			}
			else if (note.getNoteHeadType() == Note.NOTEHEAD_WHITE)
			{
				drawWhiteNotehead(g, noteheadXAnchor, noteheadYAnchor);
			}
			else if (note.getNoteHeadType() == Note.NOTEHEAD_X)
			{
				drawX(g, noteheadXAnchor, noteheadYAnchor, scaledZoom);
			}
			else if (note.getNoteHeadType() == Note.NOTEHEAD_X_OVAL)
			{
				drawOvalSizedX(g, noteheadXAnchor, noteheadYAnchor, scaledZoom);
				drawWhiteNotehead(g, noteheadXAnchor, noteheadYAnchor);
			}
			else if (note.getNoteHeadType() == Note.NOTEHEAD_SLASH)
			{
				drawSlash(g, noteheadXAnchor, noteheadYAnchor);
			}
			else if (note.getNoteHeadType() == Note.NOTEHEAD_BLACK_DIAMOND)
			{
				drawBlackDiamond(g, noteheadXAnchor, noteheadYAnchor);
			}
			else if (note.getNoteHeadType() == Note.NOTEHEAD_WHITE_DIAMOND)
			{
				drawWhiteDiamond(g, noteheadXAnchor, noteheadYAnchor);
			}
			else if (note.getNoteHeadType() == Note.NOTEHEAD_BLACK_TRIANGLE)
			{
				drawBlackTriangle(g, noteheadXAnchor, noteheadYAnchor);
			}
			else if (note.getNoteHeadType() == Note.NOTEHEAD_WHITE_TRIANGLE)
			{
				drawWhiteTriangle(g, noteheadXAnchor, noteheadYAnchor);
			}
			else if (note.getNoteHeadType() == Note.NOTEHEAD_BLACK_INVERTEDTRIANGLE)
			{
				drawBlackInvertedTriangle(g, noteheadXAnchor, noteheadYAnchor);
			}
			else if (note.getNoteHeadType() == Note.NOTEHEAD_WHITE_INVERTEDTRIANGLE)
			{
				drawWhiteInvertedTriangle(g, noteheadXAnchor, noteheadYAnchor);
			}
			else if (note.getNoteHeadType() == Note.NOTEHEAD_X_DIAMOND)
			{
				drawDiamondSizedX(g, noteheadXAnchor, noteheadYAnchor, scaledZoom);
				drawWhiteDiamond(g, noteheadXAnchor, noteheadYAnchor);
			}
		}

		// Restores the colour saved by changeToNoteheadColor, so the head's colour does not reach
		// the stem and other items.
		g.setColor(savedColor);
	}

	private static Color changeToNoteheadColor(Graphics g, Note note, Color headColor)
	{
		// changes the color of only the notehead; returns the previous color
		Color savedColor = g.getColor();
		// An explicit headColor wins. The note's own head colour is used only when it is neither
		// selected nor overflowing, so those colours set in render stay.
		if (headColor != null)
		{
			g.setColor(headColor);
		}
		else if (note.getNoteheadColor() != null && !note.getSelected() && !note.getOverflow())
		{
			g.setColor(note.getNoteheadColor());
		}
		return savedColor;
	}

	private static void drawWhiteTriangle(Graphics g, double x, double y)
	{
		// The shared polygon is moved to the head position, drawn and moved back; (int)(-x) equals
		// -(int)x because the cast truncates toward zero, so it returns to where it was.
		trianglePolygon.translate((int) x, (int) y);
		g.drawPolygon(trianglePolygon);
		trianglePolygon.translate((int) (-1 * x), (int) (-1 * y));
	}

	private static void drawBlackTriangle(Graphics g, double x, double y)
	{
		trianglePolygon.translate((int) x, (int) y);
		g.fillPolygon(trianglePolygon);
		trianglePolygon.translate((int) (-1 * x), (int) (-1 * y));
	}

	private static void drawWhiteInvertedTriangle(Graphics g, double x, double y)
	{
		invertedTrianglePolygon.translate((int) x, (int) y);
		g.drawPolygon(invertedTrianglePolygon);
		invertedTrianglePolygon.translate((int) (-1 * x), (int) (-1 * y));
	}

	private static void drawBlackInvertedTriangle(Graphics g, double x, double y)
	{
		invertedTrianglePolygon.translate((int) x, (int) y);
		g.fillPolygon(invertedTrianglePolygon);
		invertedTrianglePolygon.translate((int) (-1 * x), (int) (-1 * y));
	}

	private static void drawWhiteDiamond(Graphics g, double x, double y)
	{
		diamondPolygon.translate((int) x, (int) y);
		g.drawPolygon(diamondPolygon);
		diamondPolygon.translate((int) (-1 * x), (int) (-1 * y));
	}

	private static void drawBlackDiamond(Graphics g, double x, double y)
	{
		diamondPolygon.translate((int) x, (int) y);
		g.fillPolygon(diamondPolygon);
		diamondPolygon.translate((int) (-1 * x), (int) (-1 * y));
	}

	private static void drawWhiteNotehead(Graphics g, double x, double y)
	{
		notePolygon.translate((int) x, (int) y);
		g.drawPolygon(notePolygon);
		notePolygon.translate((int) (-1 * x), (int) (-1 * y));
	}

	private static void drawBlackNotehead(Graphics g, double x, double y)
	{
		notePolygon.translate((int) x, (int) y);
		g.fillPolygon(notePolygon);
		notePolygon.translate((int) (-1 * x), (int) (-1 * y));
	}

	private static void drawBlackGraceNotehead(Graphics g, double x, double y)
	{
		graceNotePolygon.translate((int) x, (int) y);
		g.fillPolygon(graceNotePolygon);
		graceNotePolygon.translate((int) (-1 * x), (int) (-1 * y));
	}

	private static void drawX(Graphics g, double x, double y, double sc)
	{
		// Two diagonals from corner to corner of the head box, scaled by sc.
		double lineDX = (NOTE_HEAD_WIDTH * sc);
		double lineDY = (NOTE_HEAD_HEIGHT * sc);
		((Graphics2D) g).draw(new Line2D.Double(x, y, x + lineDX, y + lineDY));
		((Graphics2D) g).draw(new Line2D.Double(x, y + lineDY, x + lineDX, y));
	}

	private static void drawSlash(Graphics g, double x, double y)
	{
		slashPolygon.translate((int) x, (int) y);
		g.fillPolygon(slashPolygon);
		slashPolygon.translate((int) (-1 * x), (int) (-1 * y));
	}

	private static void drawOvalSizedX(Graphics g, double x, double y, double sc)
	{
		// The X sits inset 2.5 by 2 units inside the head box, 8.5 wide and 7.5 tall; the second
		// stroke reaches one unit past each end and is cut to whole pixels.
		x = x + (sc * 2.5);
		y = y + (sc * 2.0);

		double lineDX = sc * 8.5;
		double lineDY = sc * 7.5;

		((Graphics2D) g).draw(new Line2D.Double(x, y, x + lineDX, y + lineDY));
		((Graphics2D) g).draw(new Line2D.Double((int) (x - sc), (int) (y + lineDY + sc), (int) (x + lineDX + sc), (int) (y - sc)));
	}

	private static void drawDiamondSizedX(Graphics g, double x, double y, double sc)
	{
		// Inset 3.5 by 3 with a 7 by 6 span keeps the X centred in the 14 by 12 box, since 3.5 + 7
		// + 3.5 = 14 and 3 + 6 + 3 = 12.
		x = x + (sc * 3.5);
		y = y + (sc * 3.0);

		double lineDX = sc * 7;
		double lineDY = sc * 6;
		((Graphics2D) g).draw(new Line2D.Double(x, y, x + lineDX, y + lineDY));
		((Graphics2D) g).draw(new Line2D.Double(x, y + lineDY, x + lineDX, y));
	}

	static void drawTuplet(Graphics g, double x, double y, double headWidth, double headHeight, double zoom, Note note)
	{
		drawTuplet(g, x, y, headWidth, headHeight, zoom, note, false);
	}

	static void drawTuplet(Graphics g, double x, double y, double headWidth, double headHeight, double zoom, Note note, boolean alwaysShow)
	{
		// Nothing is drawn for a note or stem that is not visible, even when alwaysShow is set.
		if ((!note.isStemVisible()) || (!note.isVisible()))
		{
			return;
		}

		// intervals are not labelled here
		if ((alwaysShow || (note.getTuplet() != 0)) && !note.isInterval())
		{
			int tupNum = note.getTuplet();
			Note tupNote = note;
			double tupBaseY = y;

			// For chords with stems down the number goes by the highest member.
			if (note.isChord() && (note.getStemInfo() == Note.STEM_DOWN))
			{
				tupNote = Note.getHighest(note);
				tupBaseY = tupNote.getDrawingAnchor().getY();
			}

			// With zoom 1 and a base y of 200, the number sits at 188 above the head, or at 236
			// below it when the stem points up; rests go another 12 * zoom lower.
			double tupY = tupBaseY - headHeight;
			if (tupNote.getStemInfo() == Note.STEM_UP)
			{
				tupY = tupBaseY + (3 * headHeight);
			}
			if (tupNote.isRest())
			{
				tupY += (int) (12 * zoom);
			}

			boolean wasRendered = renderTupletNumber(g, tupNum, x, tupY, tupNote, zoom);
			if (!wasRendered)
			{
				((Graphics2D) g).drawString(tupNum + "", (float) x, (float) tupY);
			}
		}
	}

	public static boolean renderTupletNumber(Graphics g, int tupNum, double x, double y, Note note, double zoom)
	{
		// Finds a number renderer for the "tuplet" category; false tells the caller to draw plain
		// text.
		MusicGlyphRenderer mgnr = MusicGlyphNumberRenderer.getMusicGlyphNumberRenderer("tuplet", g, tupNum + "", zoom, note.getScore());
		if (mgnr != null)
			MusicGlyphNumberRenderer.renderNumber("tuplet", g, x, y, zoom, mgnr, 0, tupNum + "", 0, note);
		return mgnr != null;
	}

	public static void buildNoteheadArrays(double zoom)
	{
		// skip rebuilding if zoom hasn't changed
		if (zoom != lastZoom)
		{
			lastZoom = zoom;
			// build zoom noteheads
			for (int i = 0; i < numNotePoints; i++)
			{
				// Coordinates are cut to ints: at zoom 1.5 the points (11, 0) and (14, 3) become
				// (16, 0) and (21, 4).
				noteXScaledSeries[i] = (int) (noteXSeries[i] * zoom);
				noteYScaledSeries[i] = (int) (noteYSeries[i] * zoom);
			}
			notePolygon = new Polygon(noteXScaledSeries, noteYScaledSeries, numNotePoints);
			// build zoom gracenotehead
			for (int i = 0; i < numNotePoints; i++)
			{
				// The grace head reuses the same buffers, scaled again by GRACE_NOTE_SIZE_SCALER.
				noteXScaledSeries[i] = (int) (noteXSeries[i] * zoom * Note.GRACE_NOTE_SIZE_SCALER);
				noteYScaledSeries[i] = (int) (noteYSeries[i] * zoom * Note.GRACE_NOTE_SIZE_SCALER);
			}
			graceNotePolygon = new Polygon(noteXScaledSeries, noteYScaledSeries, numNotePoints);
			// build zoom diamond
			for (int i = 0; i < diamondXScaledSeries.length; i++)
			{
				diamondXScaledSeries[i] = (int) (diamondXSeries[i] * zoom);
				diamondYScaledSeries[i] = (int) (diamondYSeries[i] * zoom);
			}
			diamondPolygon = new Polygon(diamondXScaledSeries, diamondYScaledSeries, diamondXScaledSeries.length);
			// build zoom triangle
			for (int i = 0; i < triangleXScaledSeries.length; i++)
			{
				triangleXScaledSeries[i] = (int) (triangleXSeries[i] * zoom);
				triangleYScaledSeries[i] = (int) (triangleYSeries[i] * zoom);
			}
			trianglePolygon = new Polygon(triangleXScaledSeries, triangleYScaledSeries, triangleXScaledSeries.length);
			// build zoom inverted triangle
			for (int i = 0; i < invertedTriangleXScaledSeries.length; i++)
			{
				invertedTriangleXScaledSeries[i] = (int) (invertedTriangleXSeries[i] * zoom);
				invertedTriangleYScaledSeries[i] = (int) (invertedTriangleYSeries[i] * zoom);
			}
			invertedTrianglePolygon = new Polygon(invertedTriangleXScaledSeries, invertedTriangleYScaledSeries, invertedTriangleXScaledSeries.length);
			// build zoom slash
			for (int i = 0; i < slashXScaledSeries.length; i++)
			{
				slashXScaledSeries[i] = (int) (slashXSeries[i] * zoom);
				slashYScaledSeries[i] = (int) (slashYSeries[i] * zoom);
			}
			slashPolygon = new Polygon(slashXScaledSeries, slashYScaledSeries, slashXScaledSeries.length);
		}
	}


	static void drawLedgerLines(Graphics g, double x, double y, double headWidth, double headHeight, double zoom, Note note)
	{
		if (!note.isLedgerLinesVisible())
		{
			return;
		}

		// scaleX keeps the caller's zoom for the line's length, while the grace-adjusted zoom
		// drives the padding and vertical spacing.
		double scaleX = zoom;

		if (note.isGraceNote())
		{
			zoom = zoom / Note.GRACE_NOTE_SIZE_SCALER;
		}

		int lines = 0;
		int direction = 1; // down
		double ledgerLineStartY = 0;

		boolean noteHeadOnRightSideOfStem = note.getStemInfo() == Note.STEM_DOWN;

		// A smaller head gives a negative pad that trims the side away from the stem: scale 0.5 at
		// zoom 1 gives pad -7, so with the stem up the line starts 7 further right.
		double pad = ((note.getNoteheadScale() - 1.0) * (NOTE_HEAD_WIDTH * zoom));

		// Lines run from a fifth of a head width left of x to 1.2 head widths right of it; at zoom
		// 1 that is from x - 2.8 to x + 16.8.
		double startX = x - (1.0 * NOTE_HEAD_WIDTH * scaleX) / 5 - (noteHeadOnRightSideOfStem ? 0 : pad);
		double endX = x + (NOTE_HEAD_WIDTH * scaleX) * 1.2 + (noteHeadOnRightSideOfStem ? pad : 0);

		// Two levels make one staff space, so a note at DEFAULT_LOW_LEVEL + 11 gets 1 line above
		// the staff and one at + 12 gets 2, each 12 * zoom further from the top line.
		if (note.getLevel() > Score.DEFAULT_LOW_LEVEL + 8)
		{
			// above the staff: go up from the top line
			lines = (note.getLevel() - (Score.DEFAULT_LOW_LEVEL + 8)) / 2;
			direction = -1;
			ledgerLineStartY = note.getTrack().getStaff().levelOfTopLine();
		}
		else if (note.getLevel() < Score.DEFAULT_LOW_LEVEL)
		{
			// below the staff: go down from the bottom line
			lines = (Score.DEFAULT_LOW_LEVEL - note.getLevel()) / 2;
			direction = 1;
			ledgerLineStartY = (int) (note.getTrack().getStaff().levelOfTopLine() + 12 * 4 * zoom);
		}
		else if (NoteRenderer.noteIsOnInvisibleStaffLine(note))
		{
			// replace a hidden staff line by a ledger line
			int staffLineIndex = notePositionToStaffLineIndex(note);
			System.out.println("lineIndex=" + staffLineIndex);
			ledgerLineStartY = (int) (note.getTrack().getStaff().levelOfTopLine() + 12 * staffLineIndex * zoom);
			drawOneLedgerLine(g, zoom, note, ledgerLineStartY, startX, endX, 0);
		}

		for (int i = 0; i < lines; i++)
		{
			// Each step is rounded to a whole pixel.
			ledgerLineStartY = (int) Math.round(ledgerLineStartY + ((direction) * (12 * zoom)));
			drawOneLedgerLine(g, zoom, note, ledgerLineStartY, startX, endX, i);
		}
	}


	/**
	 * ledgerLineIndex is the ledger line's index counted outward from the staff, starting at 0.
	 */
	private static void drawOneLedgerLine(Graphics g, double zoom, Note note, double ledgerLineStartY, double startX, double endX, int ledgerLineIndex)
	{
		// A curve renderer gets the end points and the line's index outward from the staff, passed
		// as a Double.
		if (note.getScore().getMusicCurveRenderer() != null)
		{
			Hashtable h = new Hashtable();
			h.put("zoom", new Double(zoom));
			h.put("x1", new Double(startX));
			h.put("y1", new Double(ledgerLineStartY));
			h.put("x2", new Double(endX));
			h.put("y2", new Double(ledgerLineStartY));
			h.put("LedgerLineIndex", new Double(ledgerLineIndex));
			h.put("note", note);
			note.getScore().getMusicCurveRenderer().draw(g, "LedgerLine", h);
		}
		else
		{
			((Graphics2D) g).draw(new Line2D.Double(startX, ledgerLineStartY, endX, ledgerLineStartY));
		}
	}

	/**
	 * Staff line levels from the top line down; the index times 12 * zoom below the top line gives
	 * the line's y.
	 */
	private static int[] staffLineToLevelArray =
		{
		Score.DEFAULT_LOW_LEVEL + (8),
		Score.DEFAULT_LOW_LEVEL + (6),
		Score.DEFAULT_LOW_LEVEL + (4),
		Score.DEFAULT_LOW_LEVEL + (2),
		Score.DEFAULT_LOW_LEVEL + (0)
		};

	/**
	 * Returns -1 when the note sits in a space or off the staff, since only exact line levels
	 * match.
	 */
	private static int notePositionToStaffLineIndex(Note note)
	{
		int staffLineIndex = -1;
		int notePosition = note.getLevel();
		for (int i = 0; i < staffLineToLevelArray.length; i++) {
			if (staffLineToLevelArray[i] == notePosition)
			{
				staffLineIndex = i;
				break;
			}
		}
		return staffLineIndex;
	}

	/**
	 * Only notes on one of the five line levels are checked against the visibility manager.
	 */
	private static boolean noteIsOnInvisibleStaffLine(Note note)
	{
		boolean isNoteOnInvisibleStaffLine = false;
		int staffLineIndex = notePositionToStaffLineIndex(note);
		if (staffLineIndex != -1)
		{
			isNoteOnInvisibleStaffLine = !note.getScore().getStaffAndLedgerLineVisibilityManager().isStaffLineVisible(note.getStaffIndex(),staffLineIndex);
		}
		return isNoteOnInvisibleStaffLine;
	}

	static void drawStem(Graphics g, double x, double y, double headWidth, double headHeight, double zoom, Note note)
	{
		// The stem starts at the head's vertical middle, y + headHeight / 2.
		drawStem(g, x, y, headWidth, zoom, note, y + headHeight / 2, calcStemLength(note, zoom));
	}

	protected static void drawStem(Graphics g, double x, double y, double headWidth, double zoom, Note note, double y_for_chords,
			double stem_length_for_chords)
	{
		if (!note.isStemVisible())
		{
			return; // do not render if invisible
		}

		// StemPos recalculates the start and length for grace notes.
		if (note.isGraceNote()) {
			StemPos stem = new StemPos(stem_length_for_chords, y_for_chords);
			stem.adjustForGraceNote(zoom);
			stem_length_for_chords = stem.getStemLength();
			y_for_chords = stem.getyLevel();
		}

		boolean drawStem = true;
		double startx = x;
		double endy = -1;

		switch (note.getStemInfo())
		{
		case Note.STEM_NONE:
			drawStem = false;
			break;

		// An up stem sits on the head's right edge, starts 1 * zoom higher and rises by the
		// length; a down stem sits on the left edge at x and drops by the length.
		case Note.STEM_UP:
			startx += headWidth;
			y_for_chords -= 1.0 * zoom;
			endy = y_for_chords - stem_length_for_chords;
			break;

		case Note.STEM_DOWN:
			endy = y_for_chords + stem_length_for_chords;
			break;

		default:
			break;
		} // end switch

		// A plain line is drawn only when there is a stem and no curve renderer; every other case
		// goes to renderStem, which draws only through a curve renderer.
		if (drawStem && note.getScore().getMusicCurveRenderer() == null)
		{
			((Graphics2D) g).draw(new Line2D.Double(startx, y_for_chords, startx, endy));
		}
		else
		{
			renderStem(g, startx, y_for_chords, endy, zoom, note);
		}
	}

	static double calcStemLengthOfOneNote(Note note, double zoom)
	{
		double numStaffSpacesStemLength = STANDARD_STEM_LENGTH_IN_SPACES;

		// notes far from the middle line get stems that reach it
		if ((note.getLevel() >= 135 && note.getStemInfo() == Note.STEM_DOWN)
			|| (note.getLevel() <= 121 && note.getStemInfo() == Note.STEM_UP))
			numStaffSpacesStemLength = Math.abs(note.getLevel() - 128) / 2.0;

		// More than two flags add one space per extra flag: three flags give (3.5 + 1) * 12 = 54
		// pixels at zoom 1.
		if (note.getNumTails() > 2)
		{
			// one extra staff space per extra tail
			return (numStaffSpacesStemLength + note.getNumTails() - 2.0) * 12.0 * zoom;
		}
		return numStaffSpacesStemLength * 12.0 * zoom;
	}

	static double calcStemLength(Note note, double zoom)
	{
		double stemLength = calcStemLengthOfOneNote(note, zoom);
		// Stems up on chords and stems down on intervals must span the whole chord, so the longer
		// of the one-note length and the chord span wins; grace notes add 6 * zoom to the span.
		if ((note.isChord() && note.getStemInfo() == Note.STEM_UP) || (note.isInterval() && note.getStemInfo() == Note.STEM_DOWN))
		{
			// stem must span the whole chord
			double chordSpan = calcDistanceBetweenTopAndBottomNotesInChord(note, zoom);
			double oneNoteLength = calcStemLengthOfOneNote(note, zoom);
			if (note.isGraceNote())
			{
				chordSpan += 6.0 * zoom;
			}
			stemLength = Math.max(oneNoteLength, chordSpan);
		}
		else if (note.isMonoNote() || note.isInterval())
		{
			stemLength = calcStemLengthOfOneNote(note, zoom);
		}
		return stemLength;
	}

	public static double calcDistanceBetweenTopAndBottomNotesInChord(Note note, double zoom)
	{
		final double sc = note.isGraceNote() ? Note.GRACE_NOTE_SIZE_SCALER : 1.0;
		// Each level is 6 pixels at zoom 1, half of a 12-pixel space; levels 120 to 130 span 60
		// pixels, and grace chords divide by GRACE_NOTE_SIZE_SCALER.
		return ((6.0 * (Note.getHighest(note).getLevel() - Note.getLowest(note).getLevel()) * zoom) / (sc));
	}

	static void drawMark(Graphics g, double x, double y, double zoom, Note note)
	{
		// In a chord only one member draws the marks: the highest when the stem points down,
		// otherwise the lowest, so marks are not repeated.
		boolean markTopNote = false;
		if (note.getStemInfo() == Note.STEM_DOWN && !note.isMonoNote())
		{
			markTopNote = (Note.getHighest(note) == note);
		}
		else
		{
			markTopNote = (Note.getLowest(note) == note);
		}
		// Every mark in getMarks is drawn, but only when getMark is not MARK_NONE.
		if ((note.isMonoNote() || markTopNote) && note.getMark() != Note.MARK_NONE)
		{
			for (Enumeration e = note.getMarks().elements(); e.hasMoreElements();)
			{
				Integer markLabel = (Integer) e.nextElement();
				MarkRenderer.renderMark(g, x, y, zoom, note, markLabel.intValue());
			}
		}
	}

	static void drawTails(Graphics g, double x, double y, double headWidth, double headHeight, double zoom, Note note)
	{
		if (!note.isStemVisible())
		{
			return; // do not render if invisible
		}

		// The shared flag path is reset, because the fallback below scales, flips and moves it in
		// place.
		tailPath.reset();

		// Stem start and length repeat drawStem's calculation, so the flags meet the stem's end.
		double stemY = y + headHeight / 2;
		double stemLength = calcStemLength(note, zoom);

		if (note.isGraceNote()) {
			StemPos stem = new StemPos(stemLength, stemY);
			stem.adjustForGraceNote(zoom);
			stemLength = stem.getStemLength();
			stemY = stem.getyLevel();
		}

		double defaltX = 0;
		double defaltY = 0;
		int dir = 1;

		switch (note.getStemInfo())
		{
		// Up stems put flags at the top right of the head, going down from there; down stems put
		// them at the bottom left with dir -1, going up.
		case Note.STEM_UP:
			defaltX = x + headWidth;
			defaltY = stemY - stemLength;
			break;
		case Note.STEM_DOWN:
			defaltX = x;
			defaltY = stemY + stemLength;
			dir = -1;
			if (note.isGraceNote())
			{
				System.out.println("Whoah! Gracenote stem down");
			}
			break;
		default:
			break;
		}
		boolean glyphRendered = false;

		// The flag token plus direction names one glyph for the whole flag set, for example
		// "sixteenthflagdown" for two flags on an up stem; null for no flags skips every stage.
		String glyphName = NoteRenderer.getFlagToken(note);
		if (glyphName != null) {
			glyphName += (note.getStemInfo() == Note.STEM_UP ? "flagdown" : "flagup");
			double glyphYPos = defaltY + (dir * (int) (3.5 * 12.0 * zoom));

			for (Enumeration ee = note.getScore().getMusicGlyphRenderers().elements(); ee.hasMoreElements() && !glyphRendered;)
			{
				MusicGlyphRenderer mgr = (MusicGlyphRenderer) ee.nextElement();
				glyphRendered = mgr.render(glyphName, note, x, glyphYPos, zoom, g);
			}
		}

		// no combined flag glyph: stack single eighth flags
		if ((!glyphRendered) && (glyphName != null))
		{
			glyphName = (note.getStemInfo() == Note.STEM_UP ? "eighthflagdown" : "eighthflagup");
			for (Enumeration ee = note.getScore().getMusicGlyphRenderers().elements(); ee.hasMoreElements() && !glyphRendered;)
			{
				MusicGlyphRenderer mgr = (MusicGlyphRenderer) ee.nextElement();
				double glyphYPos = defaltY + (dir * (int) (3.5 * 12.0 * zoom));
				for (int flag = 0; flag < note.getNumTails(); flag++)
				{
					glyphRendered = mgr.render(glyphName, note, x, glyphYPos, zoom, g);
					glyphYPos += ((int) (12 * zoom * dir));
				}
			}
		}
		// When no renderer has flag glyphs, the path is flipped for down stems, scaled, moved to
		// the stem end and drawn once per flag, 12 * zoom apart.
		if ((!glyphRendered) && (glyphName != null)) // if required glyph not found in any font, use paths
		{
			if (note.getStemInfo() == Note.STEM_DOWN)
			{
				tailPath.flip();
			}
			tailPath.scale(zoom);
			tailPath.translate(defaltX, defaltY);
			for (int i = 0; i < (note.getNumTails()); i++)
			{
				tailPath.render(g);
				tailPath.translate(0, (int) (12 * zoom * dir));
			}
		}
	}

	/**
	 * Flag names by number of flags; index 0 is never picked, because getFlagToken needs at least
	 * one flag.
	 */
	private static String[] durations =
	{ "stub", "eighth", "sixteenth", "thirtysecond", "sixtyfourth", "onehundredtwentyeighth", "twohundredfiftysixth", "fivehundredtwelfth" };

	/**
	 * Splits note text into lines in drawText.
	 */
	public static final String LINE_BREAK_DELIMITTER = "|";
	public static final String copyright = "copyright (C) 2000 Sam Example, all rights reserved";

	static String getFlagToken(Note n)
	{
		String flagToken = null;

		// Returns null for zero flags or for 8 or more, so such notes draw no flags.
		if (n.getNumTails() > 0 && n.getNumTails() < durations.length)
			flagToken = durations[n.getNumTails()];

		return flagToken;
	}


	static void drawDots(Graphics g, double x, double y, double headWidth, double headHeight, double zoom, Note note)
	{
		if (note.getNumDots() != 0)
		{
			// Dots start 1.5 head widths right of x, 21 pixels at zoom 1, and half a head below
			// the anchor; notes on even levels move back up to the anchor.
			double dotxPos = x + NOTE_HEAD_WIDTH * 1.5 * zoom;
			double dotyPos = y + 6 * zoom;
			// notes on a line get their dot in the space above
			if (note.getLevel() % 2 == 0)
				dotyPos -= 6 * zoom;

			// One glyph for one, two or three dots is tried first; for other counts the "dot"
			// token is used.
			String dotGlyphToken = "dot";
			if (note.getNumDots() == 2)
			{
				dotGlyphToken = "doubleDot";
			}
			else if (note.getNumDots() == 3)
			{
				dotGlyphToken = "tripleDot";
			}

			boolean glyphRendered = false;
			for (Enumeration ee = note.getScore().getMusicGlyphRenderers().elements(); ee.hasMoreElements() && !glyphRendered;)
			{
				MusicGlyphRenderer mgr = (MusicGlyphRenderer) ee.nextElement();
				glyphRendered = mgr.render(dotGlyphToken, note, dotxPos, dotyPos, zoom, g);
			}

			// Otherwise each dot is tried as a single glyph and then as the path; dots are int(28
			// / 3 * zoom) apart, 9 pixels at zoom 1.
			if (!glyphRendered) {
				// draw the dots one at a time
				dotPath.reset();
				dotPath.scale(zoom);
				dotPath.translate(dotxPos, dotyPos);
				dotGlyphToken = "dot";
				for (int i = 0; i < note.getNumDots(); i++)
				{
					glyphRendered = false;
					for (Enumeration ee = note.getScore().getMusicGlyphRenderers().elements(); ee.hasMoreElements() && !glyphRendered;)
					{
						MusicGlyphRenderer mgr = (MusicGlyphRenderer) ee.nextElement();
						glyphRendered = mgr.render(dotGlyphToken, note, dotxPos, dotyPos, zoom, g);
					}

					int dotSpacing = (int) (28.0 / 3.0 * zoom);
					dotxPos += dotSpacing;
					if (!glyphRendered) {
						dotPath.renderFilled(g);
						dotPath.translate(dotSpacing, 0);
					}
				} // for (int i = 0; i < note.getNumDots (); i++)
			} // if (!glyphRendered)
		}
	}

	static void drawText(Graphics g, double x, double y, double headWidth, double headHeight, double zoom, Note note)
	{

		// Null or empty text draws nothing.
		if (note.getText() == null || note.getText().length() <= 0) {
			return;
		}

		float startX = (float) (x + note.getTextOffsetX() * zoom);

		int strAscent = g.getFontMetrics().getMaxAscent();

		StringTokenizer st = new StringTokenizer(note.getText(), LINE_BREAK_DELIMITTER, true);
		int lineNumber = 0;
		while (st.hasMoreTokens())
		{
			// The font's maximum ascent puts the first line's top at y; each line adds 12 * zoom
			// plus the note's zoomed text offset.
			float startY = (int) (y + strAscent + 12.0 * zoom * lineNumber + zoom * note.getTextOffsetY());
			String line = st.nextToken();
			if (!line.equalsIgnoreCase(LINE_BREAK_DELIMITTER))
				if (!renderText(g, line, startX, startY, zoom, note))
				{
					((Graphics2D) g).drawString(line, startX, startY);
				}
			lineNumber++;
		}
	}

	static boolean renderStem(Graphics g, double x, double startY, double endY, double zoom, Note note)
	{
		// Returns true only when the score has a curve renderer, which then gets x, both y values
		// and the note.
		boolean canRender = false;
		if (note.getScore().getMusicCurveRenderer() != null)
		{
			Hashtable h = new Hashtable();
			h.put("zoom", new Double(zoom));
			h.put("x", new Double(x));
			h.put("y1", new Double(startY));
			h.put("y2", new Double(endY));
			h.put("note", note);
			note.getScore().getMusicCurveRenderer().draw(g, "Stem", h);
			canRender = true;
		}
		return canRender;
	}

	static boolean renderText(Graphics g, String text, float x, float y, double zoom, Note note)
	{
		boolean wasRendered = false;
		// The curve renderer, when present, draws each text line as "printNoteText"; false tells
		// the caller to use drawString.
		if (note.getScore().getMusicCurveRenderer() != null)
		{
			Hashtable h = new Hashtable();
			h.put("zoom", new Double(zoom));
			h.put("x", new Double(x));
			h.put("y", new Double(y));
			h.put("note", note);
			h.put("text", text);
			note.getScore().getMusicCurveRenderer().draw(g, "printNoteText", h);

			wasRendered = true;
		}
		return wasRendered;
	}



	static void drawDynamic(Graphics g, double x, double y, double headWidth, double headHeight, double zoom, Note note)
	{
		// Intervals and rests draw no dynamic.
		if (note.getDynamic() != Note.DYNAMIC_NONE && !note.isInterval() && !note.isRest())
		{
			// below the staff, or below the note if that is lower
			int yDynamic = Math.max((int) (note.getTrack().getStaff().levelOfTopLine() + 84.0 * zoom), (int) (y + 36.0 * zoom));

			String dynamic = Note.dynamicToString(note.getDynamic());
			boolean wasRendered = renderDynamic(g, dynamic, x, yDynamic, zoom, note);
			if (!wasRendered)
				((Graphics2D) g).drawString(dynamic, (float) x, yDynamic);
		}
	}

	static boolean renderDynamic(Graphics g, String dynamic, double x, double y, double zoom, Note note)
	{
		boolean dynamicWasRendered = false;
		// simply loop through render list
		for (Enumeration ee = note.getScore().getMusicGlyphRenderers().elements(); ee.hasMoreElements() && !dynamicWasRendered;)
		{
			MusicGlyphRenderer mgr = (MusicGlyphRenderer) ee.nextElement();

			String glyphToken = null;
			// Only these eight markings have glyph tokens; any other string finds no glyph and is
			// drawn as plain text.
			if (dynamic.equalsIgnoreCase("p"))
			{
				glyphToken = "piano";
			}
			else if (dynamic.equalsIgnoreCase("f"))
			{
				glyphToken = "forte";
			}
			else if (dynamic.equalsIgnoreCase("mp"))
			{
				glyphToken = "mezzopiano";
			}
			else if (dynamic.equalsIgnoreCase("mf"))
			{
				glyphToken = "mezzoforte";
			}
			else if (dynamic.equalsIgnoreCase("pp"))
			{
				glyphToken = "pianissimo";
			}
			else if (dynamic.equalsIgnoreCase("ppp"))
			{
				glyphToken = "pianississimo";
			}
			else if (dynamic.equalsIgnoreCase("ff"))
			{
				glyphToken = "fortissimo";
			}
			else if (dynamic.equalsIgnoreCase("fff"))
			{
				glyphToken = "fortississimo";
			}
			// center the glyph on x
			double adjustedX = x;
			double oneCharacterDynamic = 18.0 * zoom;
			adjustedX -= (dynamic.length()) * oneCharacterDynamic / 2;
			if (glyphToken != null)
			{
				dynamicWasRendered = mgr.render(glyphToken, note, (int) adjustedX, y, zoom, g);
			}
		} // end for
		return dynamicWasRendered;
	}

	static void drawAccidental(Graphics g, Object o, int acc, double x, double y, double headWidth, double headHeight, double zoom)
	{
		Color saveColor = null;
		// o may be a Note or another owner; only Notes change colour, scale and position. Smaller
		// or grace heads shrink zoom and move right by the head width they lost.
		if (o instanceof Note)
		{
			Note note = (Note) o;
			saveColor = changeToNoteheadColor(g, note, null);
			if ((note.getNoteheadScale() != 1.0) || note.isGraceNote())
			{
				double noteheadScale = note.getNoteheadScale();
				zoom *= noteheadScale;
				x += (NOTE_HEAD_WIDTH * zoom * (1 - noteheadScale));
				// Grace notes after the first move a further 1.4 right and 1.4 up, in the already
				// reduced zoom.
				if (note.isGraceNote() && !note.isFirstGraceNote())
				{
					x += (1.4 * zoom);
					y += (-1 * (1.4 * zoom));
				}
			}
		}

		switch (acc)
		{
		case Note.ACC_NONE:
			drawNoAccidental(g, o, x, y, headWidth, headHeight, zoom);
			break;

		case Note.ACC_SHARP:
			drawSharp(g, o, x, y, headWidth, headHeight, zoom);
			break;
		case Note.ACC_FLAT:
			drawFlat(g, o, x, y, headWidth, headHeight, zoom);
			break;
		case Note.ACC_NATURAL:
			drawNatural(g, o, x, y, headWidth, headHeight, zoom);
			break;
		case Note.ACC_DOUBLE_FLAT:
			drawDoubleFlat(g, o, x, y, headWidth, headHeight, zoom);
			break;
		case Note.ACC_DOUBLE_SHARP:
			drawDoubleSharp(g, o, x, y, headWidth, headHeight, zoom);
			break;
		case Note.ACC_QUARTERTONE_FLAT:
			drawQuarterToneFlat(g, o, x, y, headWidth, headHeight, zoom);
			break;
		case Note.ACC_THREEQUARTERTONE_FLAT:
			drawThreeQuarterToneFlat(g, o, x, y, headWidth, headHeight, zoom);
			break;
		case Note.ACC_QUARTERTONE_SHARP:
			drawQuarterToneSharp(g, o, x, y, headWidth, headHeight, zoom);
			break;
		case Note.ACC_THREEQUARTERTONE_SHARP:
			drawThreeQuarterToneSharp(g, o, x, y, headWidth, headHeight, zoom);
			break;
		default:
			break;
		}
		// Restores the colour only when it was changed for a Note.
		if (saveColor != null)
		{
			g.setColor(saveColor);
		}
	}

	static void drawNoAccidental(Graphics g, Object o, double x, double y, double headWidth, double headHeight, double zoom)
	{
		// Gives glyph renderers the "no_accidental" token; without a glyph nothing is drawn.
		AccidentalBoundingBox accBBox = new AccidentalBoundingBox(x, y, headWidth, headHeight, false);
		String acc = "no_accidental";
		if (!renderAccGlyph(g, o, accBBox.getLeftX(), accBBox.getRightX(), accBBox, acc, zoom))
		{
			// nothing to draw without a glyph
		}
	}

	private static void drawQuarterToneSharp(Graphics g, Object o, double x, double y, double headWidth, double headHeight, double zoom)
	{
		// The built-in quarter-tone sharp has two rising bars across the box and one upright line
		// at its middle.
		AccidentalBoundingBox accBBox = new AccidentalBoundingBox(x, y, headWidth, headHeight, false);

		double startx = accBBox.getLeftX();
		double halfWidthx = accBBox.getRightX();
		double starty = accBBox.getTopY();
		double dispy = accBBox.getBottomY();
		double height = accBBox.getHeight();
		double width = accBBox.getWidth();

		String acc = "quartertonesharp";
		if (!renderAccGlyph(g, o, startx, halfWidthx, accBBox, acc, zoom))
		{
			((Graphics2D) g).draw(new Line2D.Double(startx, (int) (starty + height * .4 + 1), halfWidthx, (int) (starty + height * .2 - 1)));
			((Graphics2D) g).draw(new Line2D.Double(startx, (int) (starty + height * .8 + 1), halfWidthx, (int) (starty + height * .6 - 1)));

			((Graphics2D) g).draw(new Line2D.Double(startx + width / 2, starty, (startx + width / 2), (int) (starty + height * .9)));
		}
	}

	private static void drawThreeQuarterToneSharp(Graphics g, Object o, double x, double y, double headWidth, double headHeight, double zoom)
	{
		// The built-in three-quarter-tone sharp has the same two bars with upright lines at one
		// fifth, half and four fifths of the box width.
		AccidentalBoundingBox accBBox = new AccidentalBoundingBox(x, y, headWidth, headHeight, false);


		double startx = accBBox.getLeftX();
		double halfWidthx = accBBox.getRightX();
		double starty = accBBox.getTopY();
		double dispy = accBBox.getBottomY();
		double height = accBBox.getHeight();
		double width = accBBox.getWidth();

		String acc = "threequartertonesharp";
		if (!renderAccGlyph(g, o, startx, halfWidthx, accBBox, acc, zoom))
		{
			((Graphics2D) g).draw(new Line2D.Double(startx, (starty + height * .4 + 1), halfWidthx, (starty + height * .2 - 1)));
			((Graphics2D) g).draw(new Line2D.Double(startx, (starty + height * .8 + 1), halfWidthx, (starty + height * .6 - 1)));

			((Graphics2D) g).draw(new Line2D.Double(startx + width / 5, starty + height * .1, (startx + width / 5), dispy));

			((Graphics2D) g).draw(new Line2D.Double(startx + width / 2, starty + height * .05, (startx + width / 2), starty + height * .95));

			((Graphics2D) g).draw(new Line2D.Double(startx + width * 4 / 5, starty, (startx + width * 4 / 5), (starty + height * .9)));
		}
	}

	private static void drawQuarterToneFlat(Graphics g, Object o, double x, double y, double headWidth, double headHeight, double zoom)
	{
		// The shape sits one head width left of x and spans two head heights from half a head
		// above y - headHeight / 4; its bowl opens to the left, reaching a third of a head past
		// col2x.
		double col2x = (x - headWidth);
		double peakX = (col2x + 2 * headWidth / 3);
		double topY = (y - headHeight / 4 - headHeight / 2);
		double lowY = (y - headHeight / 4 + 3 * headHeight / 2);
		double height = lowY - topY;
		double width = peakX - col2x;

		String acc = "quartertoneflat";
		// The box y works out to y, since the two quarter-head terms cancel.
		AccidentalBoundingBox accBBox = new AccidentalBoundingBox(x, y - headHeight / 4 + headHeight / 4, headWidth, headHeight, false);
		if (!renderAccGlyph(g, o, col2x, peakX, accBBox, acc, zoom))
		{
			((Graphics2D) g).draw(new Line2D.Double(col2x + width / 3, topY, col2x + width / 3, topY + height * .9));
			((Graphics2D) g).draw(new Line2D.Double(col2x + width / 3, topY + height * .9, col2x - headWidth / 3, topY + height * .6));
			((Graphics2D) g).draw(new Line2D.Double(col2x - headWidth / 3, topY + height * .6, col2x, topY + height * .45));
			((Graphics2D) g).draw(new Line2D.Double(col2x, topY + height * .45, col2x + width / 3, topY + height * .5));
		}
	}

	private static void drawThreeQuarterToneFlat(Graphics g, Object o, double x, double y, double headWidth, double headHeight, double zoom)
	{
		// The built-in shape draws a flat bowl on each side of one shared upright line.
		double col2x = (x - headWidth);
		double peakX = (col2x + 2 * headWidth / 3);
		double topY = (y - headHeight / 4 - headHeight / 2);
		double lowY = (y - headHeight / 4 + 3 * headHeight / 2);
		double height = lowY - topY;
		double width = peakX - col2x;

		AccidentalBoundingBox accBBox = new AccidentalBoundingBox(x, y - headHeight / 4 + headHeight / 4, headWidth, headHeight, false);
		String acc = "threequartertoneflat";
		if (!renderAccGlyph(g, o, col2x, peakX, accBBox, acc, zoom))
		{
			((Graphics2D) g).draw(new Line2D.Double(col2x + width / 3, topY, col2x + width / 3, topY + height * .9));
			((Graphics2D) g).draw(new Line2D.Double(col2x + width / 3, topY + height * .9, peakX, topY + height * .6));
			((Graphics2D) g).draw(new Line2D.Double(col2x + width / 3, topY + height * .9, col2x - headWidth / 3, topY + height * .6));
			((Graphics2D) g).draw(new Line2D.Double(peakX, topY + height * .6, col2x + width * 2 / 3, topY + height * .45));
			((Graphics2D) g).draw(new Line2D.Double(col2x - headWidth / 3, topY + height * .6, col2x, topY + height * .45));
			((Graphics2D) g).draw(new Line2D.Double(col2x + width * 2 / 3, topY + height * .45, col2x + width / 3, topY + height * .5));
			((Graphics2D) g).draw(new Line2D.Double(col2x, topY + height * .45, col2x + width / 3, topY + height * .5));
		}

	}

	private static void drawDoubleSharp(Graphics g, Object o, double x, double y, double headWidth, double headHeight, double zoom)
	{
		AccidentalBoundingBox accBBox = new AccidentalBoundingBox(x, y, headWidth, headHeight, false);
		double startx = accBBox.getLeftX();
		double halfWidthx = accBBox.getRightX();
		double starty = accBBox.getTopY();
		double dispy = accBBox.getBottomY();
		double height = accBBox.getHeight();

		// The glyph anchor is moved half a head left; the built-in X fills only the middle 40% of
		// the box height.
		int preShift = (int) (startx - (headWidth / 2));

		String accidentalName = "doublesharp";
		if (!renderAccGlyph(g, o, preShift, halfWidthx, accBBox, accidentalName, zoom))
		{
			int startY = (int) (starty + height * .3);
			int dispY = (int) (dispy - height * .3);
			((Graphics2D) g).draw(new Line2D.Double(startx, startY, halfWidthx, dispY));
			((Graphics2D) g).draw(new Line2D.Double(startx, dispY, halfWidthx, startY));
		}
	}


	static void drawSharp(Graphics g, Object o, double x, double y, double headWidth, double headHeight, double zoom)
	{
		drawSharp(g, o, x, y, headWidth, headHeight, false, zoom);
	}

	static void drawSharp(Graphics g, Object o, double x, double y, double headWidth, double headHeight, boolean moveToLeft, double zoom)
	{
		AccidentalBoundingBox accBBox = new AccidentalBoundingBox(x, y, headWidth, headHeight, false);

		double startx = accBBox.getLeftX();
		double halfWidthx = accBBox.getRightX();
		// moveToLeft moves the sharp one full box width left, as calcOffset returns.
		if (moveToLeft)
		{
			double offset = calcOffset(accBBox);
			startx -= offset;
			halfWidthx -= offset;
		}
		double starty = accBBox.getTopY();
		double dispy = accBBox.getBottomY();
		double height = accBBox.getHeight();
		double width = accBBox.getWidth();

		String acc = "sharp";
		if (!renderAccGlyph(g, o, startx, halfWidthx, accBBox, acc, zoom))
		{
			((Graphics2D) g).draw(new Line2D.Double(startx, (starty + height * .4 + 1), halfWidthx, (starty + height * .2 - 1)));
			((Graphics2D) g).draw(new Line2D.Double(startx, (starty + height * .8 + 1), halfWidthx, (starty + height * .6 - 1)));

			((Graphics2D) g).draw(new Line2D.Double(startx + width / 3, starty + height * .1, (startx + width / 3), dispy));

			((Graphics2D) g).draw(new Line2D.Double(startx + width * 2 / 3, starty, (startx + width * 2 / 3), (starty + height * .9)));
		}
	}

	private static boolean renderAccGlyph(Graphics g, Object o, double startx, double halfWidthx, AccidentalBoundingBox accBBox, String acc, double zoom)
	{
		double starty = accBBox.getTopY();
		double dispy = accBBox.getBottomY();
		double width = accBBox.getWidth();

		// Glyphs are anchored one third across the box from startx and at the box's vertical
		// middle.
		double corex = startx + width / 3;
		double corey = (starty + dispy) / 2;

		Score score = null;
		// Only Notes and Staffs supply a score; for any other object no renderer is asked and
		// false is returned.
		if (o instanceof Note)
		{
			score = ((Note) o).getScore();
		}
		else
			if (o instanceof Staff)
			score = ((Staff) o).getScore();

		boolean wasRendered = false;
		if (score != null) {
			for (Enumeration ee = score.getMusicGlyphRenderers().elements(); ee.hasMoreElements() && !wasRendered;)
			{
				MusicGlyphRenderer mgr = (MusicGlyphRenderer) ee.nextElement();

				wasRendered = mgr.render(acc, o, corex, corey, zoom, g);
			}
		}

		return wasRendered;
	}

	private static double calcOffset(AccidentalBoundingBox accBBox)
	{
		return accBBox.getWidth();
	}

	private static void drawDoubleFlat(Graphics g, Object o, double x, double y, double headWidth, double headHeight, double zoom)
	{

		String token = "doubleflat";
		AccidentalBoundingBox accBBox = new AccidentalBoundingBox(x, y, headWidth, headHeight, false);

		// The built-in double flat is two single flats, one a box width further left, both raised
		// a quarter head, on top of the quarter head drawFlat subtracts.
		double yPlusHalfFlatHeight = y - headHeight / 4;

		double leftFlatLeft = x - 2 * headWidth;
		double rightFlatLeft = accBBox.getRightX();

		boolean renderedAsGlyph = renderAccGlyph(g, o, leftFlatLeft, rightFlatLeft, accBBox, token, zoom);

		if (!renderedAsGlyph)
		{
			drawFlat(g, o, x, yPlusHalfFlatHeight, headWidth, headHeight, true, zoom);
			drawFlat(g, o, x, yPlusHalfFlatHeight, headWidth, headHeight, false, zoom);
		}
	}


	static void drawFlat(Graphics g, Object o, double x, double y, double headWidth, double headHeight, double zoom)
	{
		drawFlat(g, o, x, y, headWidth, headHeight, false, zoom);
	}

	static void drawFlat(Graphics g, Object o, double x, double y, double headWidth, double headHeight, boolean moveToLeft, double zoom)
	{
		AccidentalBoundingBox accBBox = new AccidentalBoundingBox(x, y, headWidth, headHeight, false);

		double yPlusHalfFlatHeight = y - headHeight / 4;
		// At zoom 1 with x 100 and y 50: flatLeft 86, peak 95.3, top 41, height 24, so the upright
		// line runs from 41 down to about 62.6 at x 89.1.
		int flatLeft = (int) (x - headWidth);
		if (moveToLeft)
		{
			flatLeft = (int) (flatLeft - calcOffset(accBBox));
		}
		double peakX = flatLeft + 2 * headWidth / 3;
		double topY = yPlusHalfFlatHeight - headHeight / 2;
		double height = yPlusHalfFlatHeight + 3 * headHeight / 2 - topY;
		double width = peakX - flatLeft;

		String accidentalName = "flat";
		if (!renderAccGlyph(g, o, flatLeft, peakX, accBBox, accidentalName, zoom))
		{
			((Graphics2D) g).draw(new Line2D.Double(flatLeft + width / 3, topY, flatLeft + width / 3, topY + height * .9));
			((Graphics2D) g).draw(new Line2D.Double(flatLeft + width / 3, topY + height * .9, peakX, topY + height * .6));
			((Graphics2D) g).draw(new Line2D.Double(peakX, topY + height * .6, flatLeft + 2 * width / 3, topY + height * .45));
			((Graphics2D) g).draw(new Line2D.Double(flatLeft + 2 * width / 3, topY + height * .45, flatLeft + width / 3, topY + height * .5));
		}
	} // drawflat

	static void drawNatural(Graphics g, Object o, double x, double y, double headWidth, double headHeight, double zoom)
	{
		// The built-in natural has two uprights, the left one reaching an eighth of the height
		// above the top, the right one an eighth below the bottom, joined by two rising bars.
		double col2x = (x - headWidth);
		double peakX = (col2x + 2 * headWidth / 3);
		double topY = (y - headHeight / 2);
		double lowY = (y + 3 * headHeight / 2);
		double height = lowY - topY;
		double width = peakX - col2x;

		String acc = "natural";
		AccidentalBoundingBox accBBox = new AccidentalBoundingBox(x, y, headWidth, headHeight, false);
		if (!renderAccGlyph(g, o, col2x, peakX, accBBox, acc, zoom))
		{
			((Graphics2D) g).draw(new Line2D.Double(col2x + width / 3, topY + .3 * height, peakX, topY + .2 * height));
			((Graphics2D) g).draw(new Line2D.Double(col2x + width / 3, topY + .8 * height, peakX, topY + .7 * height));
			((Graphics2D) g).draw(new Line2D.Double(col2x + width / 3, topY - height / 8, col2x + width / 3, topY + .8 * height));
			((Graphics2D) g).draw(new Line2D.Double(peakX, topY + .2 * height, peakX, lowY + height / 8));
		}
	}
}
