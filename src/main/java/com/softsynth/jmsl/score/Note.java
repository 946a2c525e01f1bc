/*
 * Models one score note (a rest, a chord handle, a chord interval or a grace note) and both draws
 * and performs it. Core musical values live in a double array whose first four slots are duration,
 * pitch (0 meaning rest), velocity and hold, while notation flags are packed into several byte
 * fields read and written through bit masks. A chord is a handle note whose interval notes point
 * back to it, and grace notes hang off a parent that they reference separately; many setters and
 * copy routines push handle state onto intervals. Neighbour queries walk the owning Track, Staff,
 * Measure and Score, so incoming ties, wedges, slurs and ottava runs are read from adjacent notes
 * rather than stored twice. Playback rebuilds a performance copy of the data on each request,
 * applying articulation, ottava and tie length, and hands it to an Instrument.
 */
package com.softsynth.jmsl.score;

import com.softsynth.jmsl.Composable;
import com.softsynth.jmsl.DefaultDimensionNameSpace;
import com.softsynth.jmsl.DimensionNameSpace;
import com.softsynth.jmsl.DimensionNameSpaceEditable;
import com.softsynth.jmsl.Instrument;
import com.softsynth.jmsl.InstrumentPlayable;
import com.softsynth.jmsl.JMSL;
import com.softsynth.jmsl.Limits;
import com.softsynth.jmsl.util.JMSLMath;
import com.softsynth.jmsl.util.SimpleXMLSaver;
import com.softsynth.jmsl.util.XMLString;
import com.softsynth.jmsl.util.XMLWritable;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Implements Cloneable so cloneNote can start from Object.clone's field-by-field copy and then
 * replace the vectors that copy would otherwise share with the source note.
 */
public class Note implements InstrumentPlayable,
		Cloneable, XMLWritable, DimensionNameSpaceEditable {

	/**
	 * Arbitrary objects attached to the note; writeXML saves each through SimpleXMLSaver, and
	 * copyProperties gives the copy the same bean objects in a new vector.
	 */
	private Vector userBeans = new Vector();

	/**
	 * Supplies the dimension count, per-dimension defaults and names used by addInterval,
	 * setDimensionNameSpaceDefaults and writeXML for slots beyond the basic four.
	 */
	private DimensionNameSpace dimensionNameSpace;
	/**
	 * Slots 0 to 3 are duration, pitch, velocity and hold; longer arrays come from addInterval or
	 * setDoubleArray. A pitch of exactly 0.0 makes the note a rest.
	 */
	private double[] data;
	/**
	 * Replaced from data by buildPerformanceData on every getPerformanceData call, so between
	 * calls it can lag behind edits to data.
	 */
	private double[] performanceData;
	private Track track;
	/**
	 * Non-empty only on a chord handle; each element's handle field points back to this note.
	 */
	private Vector intervals;
	/**
	 * Set only on a chord interval, where it refers to the chord's handle note.
	 */
	private Note handle = null;
	/**
	 * Grace notes drawn and played before this note, in list order; each may itself carry
	 * intervals.
	 */
	private Vector graceNotes = new Vector();
	private Note graceNoteHandle; // points back to note to which this
									// grace note is directly attached

	private Point2D drawingAnchor;
	/**
	 * Enables the duplicate-interval report in addInterval and the printDebug output that play
	 * produces when no instrument is given.
	 */
	public static boolean DBUG = false; // general debug

	public static byte ACCIDENTAL_SHOW_NORMAL = 0;
	public static byte ACCIDENTAL_SHOW_NEVER = 1;
	public static byte ACCIDENTAL_SHOW_ALWAYS = 2;

	/**
	 * Grace notes are drawn at the note zoom times this factor, so zoom 2 draws them at 1.3.
	 */
	public static double GRACE_NOTE_SIZE_SCALER = 0.65;
	/**
	 * Grace note durations are multiplied by this and by a time stretch when scheduled; a 0.5
	 * grace note at stretch 1 takes 0.125.
	 */
	public static double GRACE_NOTE_TIME_SCALER = 0.25;

	/**
	 * Stored and written to XML; nothing in this class reads it when drawing or performing.
	 */
	private byte accidentalVisibilityPolicy = ACCIDENTAL_SHOW_NORMAL;

	// bit-packed note attributes
	private byte accidentalInfo;
	/**
	 * Bit 0 overflow, bit 1 selected, bits 2-3 stem info, bit 4 set when the stem is hidden, bit 5
	 * stem override, bit 6 set when the notehead is hidden. Hidden flags are inverted so the zero
	 * default means visible.
	 */
	private byte selectedStemOverflow;
	/**
	 * Low nibble holds the core duration index (WHOLE..TWOHUNDREDFIFTYSIXTH), high nibble the
	 * notehead type; the zero default is a black whole note.
	 */
	private byte durNotehead;
	/**
	 * Bits 0-1 dot count, bit 2 tied out, bits 3-6 dynamic, bit 7 beamed out.
	 */
	private byte beamDynTieDots;
	/**
	 * Bits 0-1 wedge (01 cresc, 11 decresc), bits 2-3 ottava (01 alta, 11 bassa), bit 4 slurred
	 * out, bit 5 set when invisible, bit 6 grace note, bit 7 glissando out.
	 */
	private byte cresc8vaSlurVisibleGliss;
	/**
	 * Tuplet divisor in a signed byte; getTuplet masks it back to 0..255 and 0 means no tuplet.
	 */
	private byte tuplet;
	/**
	 * Stored as a byte and read back unsigned by getLevel unless the override level is active.
	 */
	private byte level;

	/**
	 * Stored and copied by copyProperties and written to XML; the drawing code elsewhere decides
	 * how it is honoured.
	 */
	private boolean showLedgerLines = true;

	public static final int MARK_NONE = 0;
	public static final int MARK_ACCENT = 1;
	public static final int MARK_STACCATO = 2;
	public static final int MARK_TENUTO = 3;
	public static final int MARK_WEDGE = 4;
	public static final int MARK_ACCENT_STACCATO = 5;
	public static final int MARK_ACCENT_TENUTO = 6;
	public static final int MARK_WEDGE_STACCATO = 7;
	public static final int MARK_FERMATA = 8;
	public static final int MARK_HARMONIC = 9;
	public static final int MARK_TRILL = 10;
	public static final int MARK_TRILL_FLAT = 11;
	public static final int MARK_TRILL_SHARP = 12;
	public static final int MARK_TRILL_NATURAL = 13;
	public static final int MARK_MORDANT = 14;
	public static final int MARK_INVERTED_MORDANT = 15;
	public static final int MARK_BOWED_TREMOLO_1 = 16;
	public static final int MARK_BOWED_TREMOLO_2 = 17;
	public static final int MARK_BOWED_TREMOLO_3 = 18;
	public static final int MARK_ACCIACCATURA = 19;
	public static final int MARK_BREATH_MARK_COMMA = 20;
	public static final int MARK_INVERTED_FERMATA = 21;

	/**
	 * One more than the largest MARK_ value, so it equals the number of mark kinds 0..21.
	 */
	public static final int MARK_COUNT = 22;

	public static final int STEM_NONE = 0;
	public static final int STEM_UP = 1;
	public static final int STEM_DOWN = 2;

	public static final int ACC_FORCE_REDECLARATION = -1;
	public static final int ACC_NONE = 0;
	public static final int ACC_SHARP = 1;
	public static final int ACC_FLAT = 2;
	public static final int ACC_NATURAL = 3;
	public static final int ACC_DOUBLE_FLAT = 4;
	public static final int ACC_DOUBLE_SHARP = 5;
	public static final int ACC_QUARTERTONE_FLAT = 6;
	public static final int ACC_THREEQUARTERTONE_FLAT = 7;
	public static final int ACC_QUARTERTONE_SHARP = 8;
	public static final int ACC_THREEQUARTERTONE_SHARP = 9;

	public static final int ACC_PREFER_SHARP = 0;
	public static final int ACC_PREFER_FLAT = 1;
	public static final int ACC_NO_PREFERENCE = 2;

	public static final int WHOLE = 0;
	public static final int HALF = 1;
	public static final int QUARTER = 2;
	public static final int EIGHTH = 3;
	public static final int SIXTEENTH = 4;
	public static final int THIRTYSECOND = 5;
	public static final int SIXTYFOURTH = 6;
	public static final int ONEHUNDREDTWENTYEIGHTH = 7;
	public static final int TWOHUNDREDFIFTYSIXTH = 8;

	/**
	 * Indexed by the WHOLE..TWOHUNDREDFIFTYSIXTH constants with a quarter note as 1, so a whole
	 * note is 4 and a sixteenth 0.25.
	 */
	public static final double[] coreDurations = { 4, 2, 1, (double) 1 / 2,
			(double) 1 / 4, (double) 1 / 8, (double) 1 / 16,
			(double) 1 / 32, (double) 1 / 64 };

	/**
	 * Short names parallel to coreDurations, used by toString to print the core duration.
	 */
	public static final String[] coreDurationNames = { "w", "h", "q", "e", "s",
			"32", "64", "128", "256" };

	public static final int NOTEHEAD_BLACK = 0;
	public static final int NOTEHEAD_WHITE = 1;
	public static final int NOTEHEAD_X = 2;
	public static final int NOTEHEAD_X_OVAL = 3;
	public static final int NOTEHEAD_X_DIAMOND = 4;
	public static final int NOTEHEAD_WHITE_DIAMOND = 5;
	public static final int NOTEHEAD_BLACK_DIAMOND = 6;
	public static final int NOTEHEAD_WHITE_TRIANGLE = 7;
	public static final int NOTEHEAD_BLACK_TRIANGLE = 8;
	public static final int NOTEHEAD_WHITE_INVERTEDTRIANGLE = 9;
	public static final int NOTEHEAD_BLACK_INVERTEDTRIANGLE = 10;
	public static final int NOTEHEAD_BREVE = 11;
	public static final int NOTEHEAD_SLASH = 12;
	public static final int NOTEHEAD_RESERVED_1 = 13;
	public static final int NOTEHEAD_RESERVED_2 = 14;

	/**
	 * Display names parallel to the NOTEHEAD_ constants, index for index.
	 */
	public static final String[] noteheadNames = { "black", "white", "X",
			"X oval", "X diamond", "white diamond", "black diamond",
			"white triangle", "black triangle", "white inverted triangle",
			"black inverted triangle", "breve", "slash", "reserved 1",
			"reserved 2" };

	public static final int DYNAMIC_NONE = 0;
	public static final int DYNAMIC_PPP = 1;
	public static final int DYNAMIC_PP = 2;
	public static final int DYNAMIC_P = 3;
	public static final int DYNAMIC_MP = 4;
	public static final int DYNAMIC_MF = 5;
	public static final int DYNAMIC_F = 6;
	public static final int DYNAMIC_FF = 7;
	public static final int DYNAMIC_FFF = 8;

	// FIELDS ==================================================

	private String text = null;
	private int textOffsetX = 0;
	private int textOffsetY = 0;

	// if true, perform expression marks (alter the performable data)
	private static boolean performExpressionMarks = true;

	/**
	 * Stored only; this class neither draws with it nor writes it to XML.
	 */
	private int accidentalOffset = 0;

	/**
	 * When null, writeXML omits the notehead colour attributes entirely.
	 */
	private Color noteheadColor = null;

	/**
	 * Takes raw performance values; all packed bit fields stay zero, which reads as a whole note
	 * with a black notehead, no dots, no dynamic and visible stem and notehead.
	 */
	public Note(Track track, double dur, double pitch, double vel,
			double hold) {

		// The default name space is set first so addInterval and writeXML always have one to
		// consult.
		setDimensionNameSpace(DefaultDimensionNameSpace.instance());
		this.track = track;
		data = new double[4];
		performanceData = new double[data.length];
		data[0] = dur;
		data[1] = pitch;
		data[2] = vel;
		data[3] = hold;
		drawingAnchor = new Point2D.Double();
		intervals = new Vector();
	}

	// Makes a graphical note from scratch. No Track set;
	// must set track before adding to a track.
	public Note(int dur, int tuplet, int numDots, int accidental) {

		// Builds notation first (duration index, notehead, dots, accidental, tuplet), then derives
		// the performance duration from those same arguments.
		setDimensionNameSpace(DefaultDimensionNameSpace.instance());
		setNoteDur(dur);

		// Whole and half notes get a white notehead, every shorter value a black one.
		if (dur <= Note.HALF)
			setNoteHeadType(Note.NOTEHEAD_WHITE);
		else
			setNoteHeadType(Note.NOTEHEAD_BLACK);
		setNumDots(numDots);
		setAcc(accidental);
		setTuplet(tuplet);

		// Starts from the core length and applies tupletDur when a tuplet divisor is given, then
		// any dots.
		double duration = coreDurations[dur];
		if (tuplet != 0) {
			duration = tupletDur(tuplet, duration);
		}
		// One dot multiplies by 1.5 and two dots add a half and a quarter of the base, so a
		// double-dotted quarter becomes 1 + 0.5 + 0.25 = 1.75; other dot counts leave the value
		// unchanged.
		switch (numDots) {
		case 1:
			duration *= 3. / 2.;
			break;
		case 2:
			duration = duration + duration * (((double) 1) / ((double) 2))
					+ duration * (((double) 1) / ((double) 4));
			break;
		}
		duration = NoteFactory.truncPrecision(duration);

		data = new double[4];
		performanceData = new double[data.length];
		data[0] = duration;
		// Defaults are pitch 60, velocity 0.2 and hold at 80 percent of duration, e.g. 0.8 for a
		// plain quarter.
		data[1] = 60;
		data[2] = .2;
		data[3] = duration * .8;
		drawingAnchor = new Point2D.Double();

		intervals = new Vector();
	}

	/**
	 * Object.clone copies every field, so the vectors for intervals, beans, grace notes and marks
	 * would be shared; they are swapped for empty ones before copyProperties refills them.
	 * Intervals are not refilled, so the clone comes back monophonic, and other reference fields
	 * such as handle, text and colour still point at the source's objects.
	 */
	public static Note cloneNote(Note note) {
		Note noteClone = null;
		try {
			noteClone = (Note) note.clone();
			// Without these fresh vectors, adding to the clone's lists would also add to the
			// source note's lists.
			noteClone.setIntervals(new Vector());
			noteClone.setUserBeans(new Vector());
			noteClone.setGraceNotes(new Vector());
			noteClone.setMarks(new Vector());
			copyProperties(note, noteClone);
		} catch (CloneNotSupportedException e) {
			System.err.println("Note.cloneNote() error: " + e);
		}
		return noteClone;

	}

	/**
	 * Private so only cloning and copying can swap the bean list wholesale.
	 */
	private void setUserBeans(Vector ub) {
		userBeans = ub;
	}

	public byte getAccidentalVisibilityPolicy() {
		return accidentalVisibilityPolicy;
	}
	public void setAccidentalVisibilityPolicy(byte b) {
		accidentalVisibilityPolicy = b;
	}


	/**
	 * Private so only cloning can replace the mark list without going through addMark.
	 */
	private void setMarks(Vector m) {
		marks = m;
	}

	public boolean isLedgerLinesVisible() {
		return showLedgerLines;
	}
	public void setLedgerLinesVisible(boolean b) {
		showLedgerLines = b;
	}
	/**
	 * Copies notation and data from src onto dest without touching dest's intervals; grace notes
	 * are cloned deeply, marks re-added in order, and beans copied as references into a new
	 * vector.
	 */
	public static void copyProperties(Note src, Note dest) {
		// Both arrays come from src's data, so dest starts with performance data equal to the raw
		// data until getPerformanceData rebuilds it.
		double[] dataClone = new double[src.getData().length];
		double[] performanceDataClone = new double[src.getData().length];
		System.arraycopy(src.getData(), 0, dataClone, 0, src.getData().length);
		System.arraycopy(src.getData(), 0, performanceDataClone, 0, src
				.getData().length);

		dest.setData(dataClone);
		dest.performanceData = performanceDataClone;
		dest.setNumDots(src.getNumDots());
		// A new point is installed so moving dest later does not move src.
		dest
				.replaceDrawingAnchor(new Point2D.Double(src.getDrawingAnchor()
						.getX(), src.getDrawingAnchor().getY()));
		dest.setTrack(src.getTrack());
		dest.setTuplet(src.getTuplet());
		dest.setDimensionNameSpace(src.getDimensionNameSpace());
		dest.setDynamic(src.getDynamic());
		dest.setSlurredOut(src.getSlurredOut());
		dest.setBeamedOut(src.getBeamedOut());
		dest.setGlissOut(src.getGlissOut());
		dest.setNoteDur(src.getNoteDur());
		dest.setAccPref(src.getAccPref());
		dest.setLedgerLinesVisible(src.isLedgerLinesVisible());

		// A single setter per branch writes both wedge bits, and setCrescOut(false) clears both
		// when src has neither wedge.
		if (src.getCrescOut())
			dest.setCrescOut(true);
		else if (src.getDecrescOut())
			dest.setDecrescOut(true);
		else
			dest.setCrescOut(false);
		// Same pattern for ottava: set8va(false) clears both ottava bits when src has neither.
		if (src.is8va())
			dest.set8va(true);
		else if (src.is8vb())
			dest.set8vb(true);
		else
			dest.set8va(false);
		dest.setNoteHeadType(src.getNoteHeadType());

		dest.setIsGraceNote(src.isGraceNote());
		// These factory calls receive dest's copied duration index, tuplet and dots after the
		// flags above are in place.
		NoteFactory.calcAndSetNoteHeadStemTailInfo(dest, dest.getNoteDur());
		NoteFactory.calcAndSetDurationData(dest, dest.getNoteDur(), dest
				.getTuplet(), dest.getNumDots());
		dest.setUserBeans(new Vector());
		Enumeration enumeration = src.getUserBeans().elements();
		while (enumeration.hasMoreElements()) {
			dest.addUserBean(enumeration.nextElement());
		}
		// cloneNote drops intervals, so a grace chord's intervals are cloned one by one and
		// attached to the cloned grace note before it is added.
		enumeration = src.getGraceNotes().elements();
		while (enumeration.hasMoreElements()) {
			Note gn_src = (Note) enumeration.nextElement();
			Note gn_dest = Note.cloneNote(gn_src);
			if (gn_src.isChord()) {
				for (int i = 0; i < gn_src.getIntervals().size(); i++) {
					gn_dest.addInterval(cloneNote((Note) gn_src.getIntervals()
							.elementAt(i)));
				}
			}
			dest.addGraceNote(gn_dest);
		}

		// addMark keeps src's order and skips duplicates, so dest ends with the same mark list.
		enumeration = src.getMarks().elements();
		while (enumeration.hasMoreElements()) {
			dest.addMark(((Integer) enumeration.nextElement()).intValue());
		}
	}

	// call on handles only
	public static void setIntervalsToTrackOfHandle(Note note) {
		// Leaves non-chords untouched; each interval gets the handle's current track reference.
		if (note.isChord()) {
			Enumeration enumeration = note.getIntervals().elements();
			while (enumeration.hasMoreElements()) {
				((Note) enumeration.nextElement()).setTrack(note.getTrack());
			}
		}
	}

	/**
	 * Gives every grace note, and each grace note's intervals, the parent's track.
	 */
	public static void setGraceNotesToTrackOfParent(Note parent) {
		for (int i = 0; i < parent.getGraceNotes().size(); i++) {
			Note gn = (Note) parent.getGraceNotes().elementAt(i);
			gn.setTrack(parent.getTrack());
			setIntervalsToTrackOfHandle(gn);
		}
	}

	/**
	 * Horizontal layout shift stored here and saved in XML.
	 */
	private double layoutShiftX = 0d;

	public double getLayoutShiftX() {
			return layoutShiftX;
	}

	public void setLayoutShiftX(double shift) {
			layoutShiftX = shift;
	}

	/**
	 * A note is a chord exactly when it has at least one interval, which makes it the handle.
	 */
	public boolean isChord() {
		return !intervals.isEmpty();
	}

	/**
	 * The three predicates are mutually exclusive only while handles have no handle of their own,
	 * as addInterval and resortChord arrange.
	 */
	public boolean isInterval() {
		return (handle != null);
	}

	public boolean isMonoNote() {
		return (!isChord() && !isInterval());
	}

	public void setGraceNotes(Vector v) {
		graceNotes = v;
	}

	/**
	 * True when this grace note is the first in its parent's grace list or one of that first grace
	 * note's intervals. Note does not override equals, so the comparisons are by identity.
	 */
	public boolean isFirstGraceNote() {
		boolean r = false;
		if (this.isGraceNote()) {
			if (this.getGraceNoteHandle().getGraceNotes().size() == 0) {
				System.out.println(System.currentTimeMillis() % 1000
						+ ", WHAT??? Grace Note " + this.getPitchData()
						+ ".isFirstGraceNote(), getGraceNoteHandle() = "
						+ this.getGraceNoteHandle().getPitchData()
						+ ", getGraceNoteHandle().getGraceNotes().size()="
						+ this.getGraceNoteHandle().getGraceNotes().size());
			}
			Note firstGraceNote = (Note) this.getGraceNoteHandle()
					.getGraceNotes().elementAt(0);
			if ((firstGraceNote != null) && firstGraceNote.isChord()) {
				for (int i = 0; i < firstGraceNote.getIntervals().size(); i++) {
					if (((Note) firstGraceNote.getIntervals().elementAt(i))
							.equals(this)) {
						r = true;
						break;
					}
				}
			}
			if (!r) {
				r = ((firstGraceNote != null) && firstGraceNote.equals(this));
			}
		}
		return r;
	}

	/**
	 * Attaches the given note itself, giving it and its intervals this note as grace handle and
	 * this note's track.
	 */
	public Note addGraceNote(Note addThisNote) {
		// note, no copy made
		graceNotes.addElement(addThisNote);
		addThisNote.setGraceNoteHandle(this);
		addThisNote.setTrack(getTrack());
		if (addThisNote.isChord()) {
			for (int i = 0; i < addThisNote.getIntervals().size(); i++) {
				Note gn = (Note) addThisNote.getIntervals().elementAt(i);
				gn.setTrack(getTrack());
				gn.setGraceNoteHandle(this);
			}
		}
		return addThisNote;
	}

	/**
	 * Builds a new grace note through NoteFactory, marks it as grace, and appends it to the list.
	 */
	public Note addGraceNote(double note, double dur, double vel, double hold, boolean sharp, 
			boolean beamedOut, boolean slurredOut, boolean tiedOut,  
			boolean acciaccatura, int mark) {
		Note graceNote = NoteFactory.makeNote(note, dur, vel, hold); 
		graceNote.setIsGraceNote(true);
		graceNote.setGraceNoteHandle(this);
		// The boolean picks between ACC_PREFER_SHARP and ACC_PREFER_FLAT.
		graceNote.setAccPref(sharp ? Note.ACC_PREFER_SHARP : Note.ACC_PREFER_FLAT);
		graceNote.setBeamedOut(beamedOut);
		graceNote.setTiedOut(tiedOut); 
		graceNote.setSlurredOut(slurredOut); 
		if (mark != Note.MARK_NONE)
			graceNote.addMark(mark);
		
		if (acciaccatura)  // mark independent from acciaccatura
			graceNote.addMark(Note.MARK_ACCIACCATURA);   
		graceNote.setTrack(getTrack());
		NoteFactory.setLevelPitch(graceNote, graceNote.getPitchData());
		graceNotes.addElement(graceNote);
		return graceNote;
	}
	
	/**
	 * Only removes it from the list; the removed note keeps its grace handle reference.
	 */
	public void removeGraceNote(Note removeThisNote) {
		graceNotes.removeElement(removeThisNote);
	}

	public Note getGraceNoteHandle() {
		return graceNoteHandle;
	}

	public void setGraceNoteHandle(Note h) {
		graceNoteHandle = h;
	}

	public void removeAllGraceNotes() {
		graceNotes.removeAllElements();
	}

	// no duplicates
	public Note addInterval(double pd) {
		// The clone has no intervals and copies of this note's grace notes, which are removed so
		// the new interval carries none.
		Note i = cloneNote(this);
		i.removeAllGraceNotes();
		NoteFactory.setLevelPitch(i, pd);
		return addInterval(i);
	}

	/**
	 * Returns the added interval, or null when a rest is involved or the pitch already sounds in
	 * the chord.
	 */
	public Note addInterval(Note i) {

		// A rest can neither take intervals nor become one, checked on both notes and on this
		// note's own handle.
		if (isRest() || i.isRest() || (getHandle() != null && getHandle().isRest())) {
			System.err
					.println("WARNING!!! Cannot add rests to chords or add intervals to a rest!");
			return null;
		}
	    // Resizes the interval's data to this chord's dimension count, copying the overlapping
	    // leading slots.
	    if(getDimensionNameSpace()!=null) {
	        // make n points for this note
	        double[] intervalData = i.getData();
	        double[] newData = new double[getDimensionNameSpace().dimension()];
	        if(newData.length != getData().length) {
	        }
	        int k = 0;
	        for(k=0; k<Math.min(intervalData.length, newData.length); k++) {
	            newData[k]=intervalData[k];
	        }
	        // fill higher dimensions from note data or namespace defaults
			i.setDimensionNameSpace(getDimensionNameSpace());
	        // Slots from 4 upward come from the interval's own data when it has them, otherwise
	        // from the name space default.
	        for(k=4; k<newData.length; k++) {
	            if( intervalData.length > k ) {
	                newData[k]=intervalData[k];
	            } else {
	                newData[k]=getDimensionNameSpace().getDefault(k);
	            }
	        }
	        i.setData(newData);
	        // Performance data is reset to a copy of the new data so it never shares the array.
	        double[] pd = new double[newData.length];
	        System.arraycopy(newData, 0, pd, 0, newData.length);
	        i.performanceData = pd;
	    }

		// Duplicate test is exact double equality against every existing interval and the handle;
		// with handle 60 and interval 64, adding 64 or 60 returns null and adding 67 succeeds.
		double newPitch = i.getPitchData();
		boolean spotOccupied = false;
		{
			Enumeration e = getIntervals().elements();
			while (e.hasMoreElements()) {
				spotOccupied = ((Note) e.nextElement()).getPitchData() == newPitch;
				if (spotOccupied) {
					break;
				}
			}
		}
		if (!spotOccupied && (newPitch != getPitchData())) {
			spotOccupied = false;
		} else {
			spotOccupied = true;
		}
		if (spotOccupied) {
			if (DBUG) {
				System.err.println("WARNING!!! Attempted to add duplicate "
						+ "note to chord!!!! pitch=" + newPitch);
				System.err.println("Offending Note: " + i);
				System.err.print("Notes in this chord: " + getPitchData() + " ");
				Enumeration e2 = getIntervals().elements();
				while (e2.hasMoreElements()) {
					double pitchData = ((Note) e2.nextElement()).getPitchData();
					System.err.print(pitchData + " ");
				}
				System.err.println("");
			}
			return null;
		} else {
			// After linking, chord-wide state (dynamic, track, slur, first mark, beam, wedge,
			// ottava) is copied from the handle.
			intervals.addElement(i);
			i.setHandle(this);
			i.setDynamic(getDynamic());
			i.setTrack(getTrack());
			i.setSlurredOut(getSlurredOut());
			// Only the handle's first mark is passed on, and it is added to the interval's
			// existing marks. MARK_NONE is skipped, as addMark would clear all marks with it.
			if (getMark() != Note.MARK_NONE)
				i.setMark(getMark());
			// Runs after setHandle, so the interval delegates to this handle, which then sets the
			// same beam state on itself and every interval.
			i.setBeamedOut(getBeamedOut());
			// Wedge and ottava are only switched on here; if the handle has none, the interval
			// keeps whatever bits it already had.
			if (getCrescOut())
				i.setCrescOut(true);
			else if (getDecrescOut())
				i.setDecrescOut(true);
			if (is8va())
				i.set8va(true);
			else if (is8vb())
				i.set8vb(true);

			return i;
		}
	}

	/**
	 * The removed note keeps its handle reference, so isInterval stays true for it.
	 */
	public
	void removeInterval(Note i) {
		intervals.removeElement(i);
	}

	public
	void clearIntervals() {
		intervals.removeAllElements();
	}

	public void setHandle(Note h) {
		handle = h;
	}

	public Note getHandle() {
		return handle;
	}

	public Vector getIntervals() {
		return intervals;
	}
	

	private void setIntervals(Vector iv) {
		// NO CLONING!
		intervals = iv;
	}
	
	/**
	 * Scale factor for the notehead, saved in XML.
	 */
	private double noteheadScale = 1.0;
	
	public double getNoteheadScale() {
		return noteheadScale;
	}
	public void setNoteheadScale(double scale) {
		noteheadScale = scale;
	}
	

	/**
	 * An interval reports its handle's position in the track; returns -1 if the note is not among
	 * the track's children. Requires a track.
	 */
	public int getNoteIndex() {
		if (isInterval())
			return getTrack().getChildren().indexOf(getHandle());
		else
			return getTrack().getChildren().indexOf(this);
	}

	/**
	 * Steps to the next note in the same track, or to the first note of the track with the same
	 * staff and track index in the next measure. Returns null after the last measure or when that
	 * track is empty; called on an interval it returns the next handle.
	 */
	public Note nextNote() {

		if (getNoteIndex() < getTrack().size() - 1) {
			return getTrack().getNote(getNoteIndex() + 1);
		} else {
			// Crossing a measure requires track, staff, measure and score to be set.
			int trackIndex = getTrack().getTrackIndex();
			int staffIndex = getTrack().getStaff().getStaffIndex();
			int measureIndex = getTrack().getStaff().getMeasure()
					.getMeasureIndex();

			if (measureIndex == getScore().size() - 1) {
				return null;
			}
			Track retTrack = getScore().getMeasure(measureIndex + 1).getStaff(
					staffIndex).getTrack(trackIndex);
			return retTrack.isEmpty() ? null : retTrack.getNote(0);
		}
	}

	/**
	 * Mirror of nextNote: previous note in the track, else the last note of the matching track in
	 * the previous measure, null before the first measure.
	 */
	public Note prevNote() {
		if (getNoteIndex() > 0) {
			return getTrack().getNote(getNoteIndex() - 1);
		} else {
			int trackIndex = getTrack().getTrackIndex();
			int staffIndex = getTrack().getStaff().getStaffIndex();
			int measureIndex = getTrack().getStaff().getMeasure()
					.getMeasureIndex();

			if (measureIndex == 0) {
				return null;
			}
			Track retTrack = getScore().getMeasure(measureIndex - 1).getStaff(
					staffIndex).getTrack(trackIndex);
			return retTrack.isEmpty() ? null : retTrack.getNote(retTrack.size() - 1);
		}
	}

	// ==============================================================
	// getting, setting user data and related flags
	// ==============================================================

	public boolean isRest() {
		// Pitch exactly 0.0 is the only rest marker, so intervals cannot be created at pitch 0.
		return getPitchData() == 0.;
	}

	/**
	 * Any non-rest can take part in a beam.
	 */
	public boolean isBeamable() {
		return !isRest();
	}

	/**
	 * The data accessors index the live array directly and throw if it is shorter than four slots.
	 */
	public double getDurationData() {
		return data[0];
	}

	public double getPitchData() {
		return data[1];
	}

	public double getVelData() {
		return data[2];
	}

	public double getHoldData() {
		return data[3];
	}

	public void setDurationData(double d) {
		data[0] = d;
	}

	public void setPitchData(double p) {
		data[1] = p;
	}

	public void setVelData(double v) {
		data[2] = v;
	}

	public void setHoldData(double h) {
		data[3] = h;
	}

	public void setData(double dur, double note, double vel, double hold) {
		data[0] = dur;
		data[1] = note;
		data[2] = vel;
		data[3] = hold;
	}

	/**
	 * Bit 6 is set when hidden, so a fresh note is visible.
	 */
	public boolean isNoteheadVisible() {
		return 0 == ((selectedStemOverflow >> 6) & 0x01); // yes, bit is 0
		// for visibility
	}

	/**
	 * Clears bit 6 with 0xbf before OR-ing; a byte of 0x42 becomes 0x02 after
	 * setNoteheadVisible(true).
	 */
	public void setNoteheadVisible(boolean b) {
		int bit = b ? 0 : 1; // backwards
		/* mask set bit off */selectedStemOverflow = (byte) ((int) selectedStemOverflow & 0xbf);
		selectedStemOverflow = (byte) ((int) selectedStemOverflow | (bit << 6));
	}

	/**
	 * Bit 4 is set when the stem is hidden.
	 */
	public boolean isStemVisible() { // bit 4 = 0
		return ((selectedStemOverflow >> 4) & 0x01) == 0;
	}

	public void setStemVisible(boolean b) {
		int bit = b ? 0 : 1;
		/* mask set bit off */selectedStemOverflow = (byte) ((int) selectedStemOverflow & 0xef);
		selectedStemOverflow = (byte) ((int) selectedStemOverflow | (bit << 4));
	}

	// false by default
	public void setSelected(boolean b) {
		// Bit 1 holds selection; 0xfd clears it before the new value is OR-ed in.
		int bit = 0;
		if (b)
			bit = 1;
		/* mask set bit off */selectedStemOverflow = (byte) ((int) selectedStemOverflow & 0xfd);
		selectedStemOverflow = (byte) ((int) selectedStemOverflow | (bit << 1));
	}

	public boolean getSelected() {
		return 1 == ((selectedStemOverflow >> 1) & 0x01);
	}

	/**
	 * Bits 2-3 hold one of STEM_NONE, STEM_UP or STEM_DOWN.
	 */
	public int getStemInfo() {
		return (selectedStemOverflow >> 2) & 0x03;
	}

	/**
	 * Clears bits 2-3 and writes the new value, then repeats on every interval so the whole chord
	 * shares one stem direction.
	 */
	public void setStemInfo(int stemInfo) {
		// mask off old bits
		selectedStemOverflow = (byte) ((int) selectedStemOverflow & 0xf3);
		selectedStemOverflow = (byte) ((int) selectedStemOverflow | (stemInfo << 2));
		Enumeration e = intervals.elements();
		while (e.hasMoreElements()) {
			((Note) e.nextElement()).setStemInfo(stemInfo);
		}
	}

	// bit 5
	public boolean getStemInfoOverride() {
		return 1 == ((selectedStemOverflow >> 5) & 0x01);
	}

	/**
	 * Sets the override flag in bit 5 and then the stem info, which also reaches the intervals.
	 */
	public void setStemInfoOverride(int stemInfo) {
		selectedStemOverflow = (byte) ((int) selectedStemOverflow & 0xdf);
		selectedStemOverflow = (byte) ((int) selectedStemOverflow | (1 << 5));
		setStemInfo(stemInfo);
	}

	/**
	 * Clears only the override flag; the stored stem direction stays as it was.
	 */
	public void clearStemInfoOverride() {
		selectedStemOverflow = (byte) ((int) selectedStemOverflow & 0xdf);
		selectedStemOverflow = (byte) ((int) selectedStemOverflow | (0 << 5));
	}

	// bit 0 = overflow flag
	public void setOverflow(boolean b) {
		// Bit 0 holds the overflow flag.
		int bit = 0;
		if (b)
			bit = 1;
		/* mask set bit off */selectedStemOverflow = (byte) ((int) selectedStemOverflow & 0xfe);
		selectedStemOverflow = (byte) ((int) selectedStemOverflow | bit);
	}

	public boolean getOverflow() {
		return 1 == ((int) selectedStemOverflow & 0x01);
	}

	/**
	 * Throws NumberOutOfRangeException for an argument outside 0..7, otherwise returns the
	 * coreDurations entry, e.g. EIGHTH gives 0.5.
	 */
	public static double getNoteDurationAsPerformanceTime(int noteDur) {
		if (noteDur < 0 || noteDur > 7)
			throw new NumberOutOfRangeException("getNoteDurationAsPerformanceTime() arg must be constant 0..7: " + noteDur + "???");
		else
			return coreDurations[noteDur];
	}

	/**
	 * No range check; the index comes straight from the packed duration nibble.
	 */
	public double getNoteDurationAsPerformanceTime() {
		return coreDurations[getNoteDur()];
	}

	/**
	 * Exact match against the table, so 0.5 returns 3 (EIGHTH) and a dotted value such as 0.75
	 * returns -1.
	 */
	public static int getIndexOfCoreDuration(double dur) {
		int index = -1;
		for (int j = 0; j < coreDurations.length; j++)
			if (coreDurations[j] == dur) {
				index = j;
				break;
			}

		return index;
	}

	/**
	 * Low nibble of durNotehead, 0..15.
	 */
	public int getNoteDur() {
		return (int) durNotehead & 0x0f;
	}

	public int getCoreDuration() {
		return getNoteDur();
	}

	/**
	 * Keeps the notehead nibble by masking with 0xf0 before OR-ing in the duration index.
	 */
	public void setNoteDur(int nd) {
		// mask off old bits
		durNotehead = (byte) ((int) durNotehead & 0xf0);
		durNotehead = (byte) ((int) durNotehead | nd);
	}

	/**
	 * Shifted into the high nibble; NOTEHEAD_BLACK_TRIANGLE (8) makes the byte negative, yet
	 * getNoteHeadType masks after shifting and returns 8.
	 */
	public void setNoteHeadType(int type) {
		// mask off old bits
		durNotehead = (byte) ((int) durNotehead & 0x0f);
		durNotehead = (byte) ((int) durNotehead | (type << 4));
	}

	public int getNoteHeadType() {
		return 0x0f & ((int) durNotehead >> 4);
	}

	/**
	 * accidentalInfo packs the accidental in bits 0-3, the sharp/flat preference in bit 4, a
	 * hidden flag in bit 5 and alternate enharmonic spelling in bit 6.
	 */
	public int getAcc() {
		return accidentalInfo & 0x0f;
	}

	/**
	 * Clears the low nibble with 0xf0 so the preference and flag bits survive.
	 */
	public void setAcc(int acc) {
		accidentalInfo = (byte) ((int) accidentalInfo & 0xf0);
		accidentalInfo = (byte) ((int) accidentalInfo | acc);
	}

	public int getAccPref() {
		return (int) accidentalInfo >> 4 & 0x01;
	}

	/**
	 * Writes bit 4 after clearing it with 0xef.
	 */
	public void setAccPref(int pref) {
		// mask off old bit
		accidentalInfo = (byte) ((int) accidentalInfo & 0xef);
		accidentalInfo = (byte) ((int) accidentalInfo | (pref << 4));
	}

	public boolean getAccHidden() {
		return 1 == ((int) accidentalInfo >> 5 & 0x01);
	}

	/**
	 * Bit 5; setIsGraceNote clears it whenever a note becomes a grace note.
	 */
	public void setAccHidden(boolean hidden) {
		int bit = hidden ? 1 : 0;
		// mask off old bit
		accidentalInfo = (byte) ((int) accidentalInfo & 0xdf);
		accidentalInfo = (byte) ((int) accidentalInfo | (bit << 5));
	}

	public boolean getAltEnharmonicSpelling() {
		return 1 == ((int) accidentalInfo >> 6 & 0x01);
	}

	public void setAltEnharmonicSpelling(boolean altSpelling) {
		int bit = altSpelling ? 1 : 0;
		// mask off old bit
		accidentalInfo = (byte) ((int) accidentalInfo & 0xbf);
		accidentalInfo = (byte) ((int) accidentalInfo | (bit << 6));
	}

	/**
	 * Any value outside the ten ACC_ constants yields an INVALID ACCIDENTAL VALUE text with the
	 * number.
	 */
	public static String accToString(int acc) {
		String accString;
		switch (acc) {
		case ACC_NONE:
			accString = "ACC_NONE";
			break;
		case ACC_SHARP:
			accString = "ACC_SHARP";
			break;
		case ACC_FLAT:
			accString = "ACC_FLAT";
			break;
		case ACC_NATURAL:
			accString = "ACC_NATURAL";
			break;
		case ACC_DOUBLE_FLAT:
			accString = "ACC_DOUBLE_FLAT";
			break;
		case ACC_DOUBLE_SHARP:
			accString = "ACC_DOUBLE_SHARP";
			break;
		case ACC_QUARTERTONE_FLAT:
			accString = "ACC_QUARTERTONE_FLAT";
			break;
		case ACC_THREEQUARTERTONE_FLAT:
			accString = "ACC_THREEQUARTERTONE_FLAT";
			break;
		case ACC_QUARTERTONE_SHARP:
			accString = "ACC_QUARTERTONE_SHARP";
			break;
		case ACC_THREEQUARTERTONE_SHARP:
			accString = "ACC_THREEQUARTERTONE_SHARP";
			break;
		default:
			accString = "INVALID ACCIDENTAL VALUE " + acc;
		}
		return accString;
	}

	/**
	 * Bits 0-1 of beamDynTieDots, so 0..3 dots.
	 */
	public int getNumDots() {
		return (int) beamDynTieDots & 0x03;
	}

	public void setNumDots(int numDots) {
		// mask off old bits
		beamDynTieDots = (byte) ((int) beamDynTieDots & 0xfc);
		beamDynTieDots = (byte) ((int) beamDynTieDots | numDots);
	}

	public boolean getBeamedOut() {
		return 0 != (beamDynTieDots & 0x80);
	}

	public boolean getGlissOut() {
		return 0 != (cresc8vaSlurVisibleGliss & 0x80);
	}

	/**
	 * Bits 3-6 shifted down and masked, giving one of the DYNAMIC_ constants.
	 */
	public int getDynamic() {
		return (0x0f & (beamDynTieDots >> 3));
	}

	/**
	 * The value goes through Limits.clipTo with DYNAMIC_NONE and DYNAMIC_FFF as bounds, then 0x87
	 * clears bits 3-6; DYNAMIC_MF (5) is stored as 0x28.
	 */
	public void setDynamic(int dyn) {
		int clippedDyn = Limits.clipTo(dyn, DYNAMIC_NONE, DYNAMIC_FFF);
		// mask off old bits
		beamDynTieDots = (byte) ((int) beamDynTieDots & 0x87);
		beamDynTieDots = (byte) ((int) beamDynTieDots | (clippedDyn << 3));
	}

	/**
	 * Ordered list of Integer marks without duplicates; its first element is what getMark reports
	 * and what performance uses.
	 */
	private Vector marks = new Vector();

	/**
	 * Adds to the existing marks rather than replacing them; passing MARK_NONE clears them all.
	 */
	public void setMark(int m) {
		addMark(m);
	}

	// MARK_NONE clears all marks
	public void addMark(int mark) {
		if (mark == Note.MARK_NONE) {
			marks.removeAllElements();
			return;
		}
		// Integer equality makes a repeated mark a no-op, so order reflects first insertion.
		Integer newItemToken = new Integer(mark);
		if (!marks.contains(newItemToken))
			marks.addElement(newItemToken);
	}

	/**
	 * Returns the earliest-added mark, or MARK_NONE when the list is empty.
	 */
	public int getMark() {
		if (marks.size() == 0)
			return Note.MARK_NONE;
		else {
			Integer mark = (Integer) marks.elementAt(0);
			return mark.intValue();
		}
	}

	public Vector getMarks() {
		return marks;
	}

	/**
	 * Unknown values give an empty string.
	 */
	public static String dynamicToString(int dyn) {
		String dynString = "";
		switch (dyn) {
		case DYNAMIC_NONE:
			dynString = "dynamic_none";
			break;
		case DYNAMIC_PPP:
			dynString = "ppp";
			break;
		case DYNAMIC_PP:
			dynString = "pp";
			break;
		case DYNAMIC_P:
			dynString = "p";
			break;
		case DYNAMIC_MP:
			dynString = "mp";
			break;
		case DYNAMIC_MF:
			dynString = "mf";
			break;
		case DYNAMIC_F:
			dynString = "f";
			break;
		case DYNAMIC_FF:
			dynString = "ff";
			break;
		case DYNAMIC_FFF:
			dynString = "fff";
			break;
		}
		return dynString;
	}

	/**
	 * Unknown values give an empty string; MARK_NONE gives "mark_none".
	 */
	public static String markToString(int mark) {
		String markString = "";
		switch (mark) {
		case MARK_NONE:
			markString = "mark_none";
			break;
		case MARK_ACCENT:
			markString = "Accent";
			break;
		case MARK_STACCATO:
			markString = "Staccato";
			break;
		case MARK_TENUTO:
			markString = "Tenuto";
			break;
		case MARK_WEDGE:
			markString = "Wedge";
			break;
		case MARK_ACCENT_STACCATO:
			markString = "Accent-Staccato";
			break;
		case MARK_ACCENT_TENUTO:
			markString = "Accent-Tenuto";
			break;
		case MARK_WEDGE_STACCATO:
			markString = "Wedge-Staccato";
			break;
		case MARK_FERMATA:
			markString = "Fermata";
			break;
		case MARK_HARMONIC:
			markString = "Harmonic";
			break;
		case MARK_TRILL:
			markString = "Trill";
			break;
		case MARK_TRILL_FLAT:
			markString = "Trill-Flat";
			break;
		case MARK_TRILL_SHARP:
			markString = "Trill-Sharp";
			break;
		case MARK_TRILL_NATURAL:
			markString = "Trill-Natural";
			break;
		case MARK_MORDANT:
			markString = "mordent";
			break;
		case MARK_INVERTED_MORDANT:
			markString = "inverted-mordent";
			break;
		case MARK_BOWED_TREMOLO_1:
			markString = "Bowed Tremolo (8th)";
			break;
		case MARK_BOWED_TREMOLO_2:
			markString = "Bowed Tremolo (16th)";
			break;
		case MARK_BOWED_TREMOLO_3:
			markString = "Bowed Tremolo (32nd)";
			break;
		case MARK_ACCIACCATURA:
			markString = "Acciaccatura";
			break;

		case MARK_BREATH_MARK_COMMA:
			markString = "Breath Mark Comma";
			break;

		case MARK_INVERTED_FERMATA:
			markString = "Inverted Fermata";
			break;
		}
		return markString;
	}

	// intervals delegate to their handle, which sets itself and all intervals
	public void setBeamedOut(boolean on) {
		// Keeps one beam state across a chord, whichever of its notes is edited.
		if (isInterval()) {
			getHandle().setBeamedOut(on);
		} else {
			setBeamedOutNoLoop(on);
			Enumeration e = intervals.elements();
			while (e.hasMoreElements()) {
				((Note) e.nextElement()).setBeamedOutNoLoop(on);
			}
		}
	}

	/**
	 * Touches only bit 7 of this note, so the handle can update itself and its intervals without
	 * recursing.
	 */
	private void setBeamedOutNoLoop(boolean on) {
		int bit = 0;
		if (on)
			bit = 0x80;
		// mask off old bit
		beamDynTieDots = (byte) ((int) beamDynTieDots & 0x7f);
		beamDynTieDots = (byte) ((int) beamDynTieDots | bit);
	}

	/**
	 * Bit 7 of cresc8vaSlurVisibleGliss; unlike beaming it is not pushed onto intervals.
	 */
	public void setGlissOut(boolean on) {
		int bit = 0;
		if (on)
			bit = 0x80;
		// mask off old bit
		cresc8vaSlurVisibleGliss = (byte) ((int) cresc8vaSlurVisibleGliss & 0x7f);
		cresc8vaSlurVisibleGliss = (byte) ((int) cresc8vaSlurVisibleGliss | bit);
	}

	/**
	 * Bit 2 of beamDynTieDots; getTiedIn on the next note reads this flag.
	 */
	public void setTiedOut(boolean on) {
		int bit = 0;
		if (on)
			bit = 1;
		// mask off old bit
		beamDynTieDots = (byte) ((int) beamDynTieDots & 0xfb);
		beamDynTieDots = (byte) ((int) beamDynTieDots | (bit << 2));
	}

	public boolean getTiedOut() {
		return 1 == ((int) beamDynTieDots >> 2 & 0x01);
	}

	/**
	 * Bit 4; getSlurredIn on the next note reads it.
	 */
	public void setSlurredOut(boolean on) {
		int bit = 0;
		if (on)
			bit = 1;
		// mask off old bit
		cresc8vaSlurVisibleGliss = (byte) ((int) cresc8vaSlurVisibleGliss & 0xef);
		cresc8vaSlurVisibleGliss = (byte) ((int) cresc8vaSlurVisibleGliss | (bit << 4));
	}

	public boolean getSlurredOut() {
		return (1 == ((cresc8vaSlurVisibleGliss >> 4) & 0x01));
	}

	/**
	 * Stored inverted in bit 5, so on=true writes 0.
	 */
	public void setVisible(boolean on) {
		int bit = 1;
		if (on)
			bit = 0;
		// mask off old bit
		cresc8vaSlurVisibleGliss = (byte) ((int) cresc8vaSlurVisibleGliss & 0xdf);
		cresc8vaSlurVisibleGliss = (byte) ((int) cresc8vaSlurVisibleGliss | (bit << 5));
	}

	public boolean isVisible() {
		return 0 == ((cresc8vaSlurVisibleGliss >> 5) & 0x01);
	}

	public boolean isGraceNote() {
		return (1 == (((int) cresc8vaSlurVisibleGliss >> 6) & 0x01));
	}

	/**
	 * Bit 6; turning it on also clears the accidental-hidden bit.
	 */
	public void setIsGraceNote(boolean s) {
		int bit = s ? 1 : 0;
		// mask off old bit
		cresc8vaSlurVisibleGliss = (byte) ((int) cresc8vaSlurVisibleGliss & 0xbf);
		cresc8vaSlurVisibleGliss = (byte) ((int) cresc8vaSlurVisibleGliss | (bit << 6));

		if (s) {
			setAccHidden(false);
		}
	}

	public Vector getGraceNotes() {
		return graceNotes;
	}

	/**
	 * Counts zero when the grace list has been set to null.
	 */
	public int getNumGraceNotes() {
		return getGraceNotes() == null ? 0 : getGraceNotes().size();
	}

	/**
	 * Seven slots: measure, staff, track, note index, chord interval index, grace note index,
	 * grace interval index, with -1 where a level does not apply. The second note of track 0 on
	 * staff 1 in measure 3 gives {3,1,0,1,-1,-1,-1}.
	 */
	public int[] getCompleteIndexArray() {
		int[] indices = new int[]{-1, -1, -1, -1, -1, -1, -1};
		// A grace note takes its parent's array and fills slot 5 with its own (or its handle's)
		// position in the parent's grace list and slot 6 with its interval index.
		if (isGraceNote()) {
			int[] parentIndices = getGraceNoteHandle().getCompleteIndexArray();
			Note handleVariant = isInterval() ? getHandle() : this;
			parentIndices[5] = getGraceNoteHandle().getGraceNotes().indexOf(handleVariant);
			if (isInterval() ) {
				parentIndices[6] = getHandle().getIntervals().indexOf(this);
			}
			System.arraycopy(parentIndices, 0, indices, 0, indices.length);

		} else {
			// Staff and measure come from the track when attached, otherwise from the stored
			// fallback fields.
			indices[0] = getMeasureIndex();
			indices[1] = getStaffIndex();
			indices[2] = getTrack() != null ? getTrack().getTrackIndex() : -1;
			indices[3] = getTrack() != null ? getNoteIndex() : -1;
			if (isInterval()) {
				indices[4] = getHandle().getIntervals().indexOf(this);
			}
		}
			return indices;
	}

	/**
	 * Writes 01 to bits 0-1, or 00 when off; turning either wedge off clears both.
	 */
	public void setCrescOut(boolean on) {
		int bit = 0;
		if (on)
			bit = 1;
		// mask off old bit
		cresc8vaSlurVisibleGliss = (byte) ((int) cresc8vaSlurVisibleGliss & 0xfc);
		cresc8vaSlurVisibleGliss = (byte) ((int) cresc8vaSlurVisibleGliss | bit);
	}

	/**
	 * Writes 11 to bits 0-1 for a decrescendo, or 00 when off.
	 */
	public void setDecrescOut(boolean on) {
		int bit = 3;
		if (!on)
			bit = 0;
		// mask off old bit
		cresc8vaSlurVisibleGliss = (byte) ((int) cresc8vaSlurVisibleGliss & 0xfc);
		cresc8vaSlurVisibleGliss = (byte) ((int) cresc8vaSlurVisibleGliss | bit);
	}

	/**
	 * Cresc needs bit 0 set and bit 1 clear; decresc needs both, so the two can never be true
	 * together.
	 */
	public boolean getCrescOut() {
		return (cresc8vaSlurVisibleGliss & 1) == 1
				&& (cresc8vaSlurVisibleGliss & 2) == 0;
	}

	public boolean getDecrescOut() {
		return (cresc8vaSlurVisibleGliss & 1) == 1
				&& (cresc8vaSlurVisibleGliss & 2) == 2;
	}

	/**
	 * Aliases kept alongside set8va and set8vb; they forward directly.
	 */
	public void set8vaOut(boolean on) {
		set8va(on);
	}

	public void set8vbOut(boolean on) {
		set8vb(on);
	}

	/**
	 * Writes 01 to bits 2-3 (value 4), or clears both when off.
	 */
	public void set8va(boolean on) {
		int bit = 0;
		if (on)
			bit = 4;
		// mask off old bit
		cresc8vaSlurVisibleGliss = (byte) ((int) cresc8vaSlurVisibleGliss & 0xf3);
		cresc8vaSlurVisibleGliss = (byte) ((int) cresc8vaSlurVisibleGliss | bit);
	}

	/**
	 * Writes 11 to bits 2-3 (value 12), or clears both when off.
	 */
	public void set8vb(boolean on) {
		int bit = 0;
		if (on)
			bit = 12;
		// mask off old bit
		cresc8vaSlurVisibleGliss = (byte) ((int) cresc8vaSlurVisibleGliss & 0xf3);
		cresc8vaSlurVisibleGliss = (byte) ((int) cresc8vaSlurVisibleGliss | bit);
	}

	public boolean get8vaOut() {
		return is8va();
	}

	public boolean get8vbOut() {
		return is8vb();
	}

	/**
	 * Reads bits 2-3 as a pair; only 01 is alta and only 11 is bassa.
	 */
	public boolean is8va() {
		int getBothBits = (cresc8vaSlurVisibleGliss >> 2) & 3;
		return getBothBits == 1;
	}

	public boolean is8vb() {
		int getBothBits = (cresc8vaSlurVisibleGliss >> 2) & 3;
		return getBothBits == 3;
	}

	/**
	 * A run starts where this note has the flag and the previous note, possibly in the previous
	 * measure, lacks it or does not exist.
	 */
	public boolean startOf8va() {
		Note prev = prevNote();
		return (is8va() && ((prev == null) || !prev.is8va()));
	}

	/**
	 * True on the last note of the run, as it checks the following note; the wedge end tests
	 * instead fire on the first note after a run.
	 */
	public boolean endOf8va() {
		Note next = nextNote();
		return (is8va() && ((next == null) || !next.is8va()));
	}

	public boolean startOf8vb() {
		Note prev = prevNote();
		return (is8vb() && ((prev == null) || !prev.is8vb()));
	}

	public boolean endOf8vb() {
		Note next = nextNote();
		return (is8vb() && ((next == null) || !next.is8vb()));
	}

	// returns this note or the chord interval having pitch p, else null
	Note containsPitch(double p) {
		// Gives the note or interval to test for a tie, since a tie links equal pitches across
		// chords.
		Note note = this;
		boolean has = p == getPitchData();
		if (!has && isChord()) {
			Enumeration e = getIntervals().elements();
			while (e.hasMoreElements()) {
				Note intNote = (Note) e.nextElement();
				has = (intNote.getPitchData() == p);
				if (has) {
					note = intNote;
					break;
				}
			}
		}
		return has ? note : null;
	}

	/**
	 * True when the previous note, or the interval in it with this pitch, has its tie flag set;
	 * false at the score start or if the pitch is absent.
	 */
	public boolean getTiedIn() {
		Note prev = prevNote();
		if (prev == null)
			return false;
		else {
			Note prevNote = prev.containsPitch(getPitchData());
			return prevNote == null ? false : prevNote.getTiedOut();
		}
	}

	/**
	 * Looks only at the previous note's wedge flag, not at chord members.
	 */
	public boolean getCrescIn() {
		Note prev = prevNote();
		if (prev == null)
			return false;
		else {
			return prev.getCrescOut();
		}
	}

	public boolean getDecrescIn() {
		Note prev = prevNote();
		if (prev == null)
			return false;
		else {
			return prev.getDecrescOut();
		}
	}

	/**
	 * A crescendo starts where this note has it and the previous note does not or is absent.
	 */
	public boolean startOfCresc() {
		Note prev = prevNote();
		return getCrescOut() && (prev == null || !prev.getCrescOut());
	}

	/**
	 * True on the first note after a crescendo run: with A and B in crescendo and C not, only C
	 * reports the end.
	 */
	public boolean endOfCresc() { 
		Note prev = prevNote();
		return !getCrescOut() && (prev != null && prev.getCrescOut());
	}

	public boolean startOfDecresc() {
		Note prev = prevNote();
		return getDecrescOut() && (prev == null || !prev.getDecrescOut());
	}

	public boolean endOfDecresc() {
		Note prev = prevNote();
		return !getDecrescOut() && (prev != null && prev.getDecrescOut());
	}

	/**
	 * The previous note's slur-out flag is this note's slur-in.
	 */
	public boolean getSlurredIn() {
		Note prev = prevNote();
		if (prev == null)
			return false;
		else {
			return prev.getSlurredOut();
		}
	}

	/**
	 * The previous note's ottava flags give the incoming ottava state.
	 */
	public boolean get8vaIn() {
		Note prev = prevNote();
		if (prev == null)
			return false;
		else {
			return prev.is8va();
		}
	}

	public boolean get8vbIn() {
		Note prev = prevNote();
		if (prev == null)
			return false;
		else {
			return prev.is8vb();
		}
	}

	/**
	 * Truncated to a byte; setLevel(200) stores -56, which getLevel returns as 200.
	 */
	public void setLevel(int lev) {
		level = (byte) lev;
	}

	/**
	 * When the override flag is on, the override value wins over the stored level.
	 */
	public int getLevel() { // promote to unsigned
		return isOverrideLevel ? overrideLevel : 0x00FF & level;
	}

	/**
	 * The value and the flag are separate, so an override level can be kept while inactive.
	 */
	private int overrideLevel = -1;
	private boolean isOverrideLevel = false;

	public boolean isOverrideLevel() {
		return isOverrideLevel;
	}

	/**
	 * The boolean overload switches the override on or off; the int overload sets its value.
	 */
	public void setOverrideLevel(boolean b) {
		isOverrideLevel = b;
	}

	public void setOverrideLevel(int level) {
			overrideLevel = level;
	}

	public int getOverrideLevel() {
		return overrideLevel;
	}

	/**
	 * Moves the existing point, so any holder of the same Point2D sees the change.
	 */
	public void setDrawingAnchor(Point2D pt) {
		drawingAnchor.setLocation(pt);
	}

	/**
	 * Swaps in a new object; setXofGraceNote casts grace anchors to Point2D.Double, so grace notes
	 * need that type here.
	 */
	public void replaceDrawingAnchor(Point2D aPoint) {
		drawingAnchor = aPoint;
	}

	public Point2D getDrawingAnchor() {
		return drawingAnchor;
	}

	public void setNumTails(int n) {
	}

	/**
	 * Quarter and longer values get 0 tails, an eighth 1, a sixteenth 2.
	 */
	public int getNumTails() {
		return Math.max(0, getNoteDur() - 2);
	}

	/**
	 * Fallback used only while the note has no track or staff.
	 */
	private int staffIndex = 0;

	public void setStaffIndex(int i) {
		staffIndex = i;
	}

	/**
	 * Prefers the staff's live index and falls back to the stored field when detached.
	 */
	public int getStaffIndex() {
		return (getTrack() == null || getTrack().getStaff() == null) ? staffIndex
				: getTrack().getStaff().getStaffIndex();
	}

	private int measureIndex = 0;

	public void setMeasureIndex(int i) {
		measureIndex = i;
	}

	/**
	 * Live measure index from the staff's measure, else the stored field.
	 */
	public int getMeasureIndex() {
		return (getTrack() == null || getTrack().getStaff() == null) ? measureIndex
				: getTrack().getStaff().getMeasure().getMeasureIndex();
	}

	// always return positive
	public int getTuplet() { // promote to unsigned
		return 0x00FF & tuplet;
	}

	/**
	 * Keeps only the low 8 bits, so setTuplet(300) stores 44.
	 */
	public void setTuplet(int n) {
		tuplet = (byte) (0x00FF & n);
	}

	public com.softsynth.jmsl.score.Track getTrack() {
		return track;
	}

	/**
	 * Null while the note has no track.
	 */
	public Score getScore() {
		return getTrack() == null ? null : getTrack().getScore();
	}

	public void setTrack(Track t) {
		track = t;
	}

	/**
	 * Returns the live array; writes through it change the note.
	 */
	public double[] getData() {
		return data;
	}

	/**
	 * Independent copy of the current data.
	 */
	public double[] getDataCopy() {
		double[] dataCopy = new double[getData().length];
		System.arraycopy(getData(), 0, dataCopy, 0, dataCopy.length);
		return dataCopy;
	}

	/**
	 * Stores the caller's array itself, with no copy and no length check.
	 */
	public void setData(double[] d) {
		data = d;
	}

	public void setData(int dim, double d) {
		data[dim] = d;
	}

	public double getData(int i) {
		return data[i];
	}

	/**
	 * Walks forward through tied notes of the same pitch, summing durations of all but the last
	 * and adding the last note's hold. A note of duration 1 tied to one of duration 2 and hold 1.6
	 * gives 1 + 1.6 = 2.6; without ties the result equals this note's hold.
	 */
	double sumTieRun() {
		Note tieRunLead = this;
		double runningDurVal;
		double pitchValue = tieRunLead.getPitchData();
		double lastDur = getDurationData();
		runningDurVal = lastDur;
		double hold = getHoldData();

		// Later notes are scaled by their measure's time stretch relative to this one, so a note
		// in a measure with double stretch counts twice its duration.
		double timeStretch_tie_start = tieRunLead.getTrack().getStaff()
				.getMeasure().getTimeStretch();
		// Stops when a note is not tied out, when the score ends, or when the next note lacks the
		// pitch.
		while ((tieRunLead != null) && tieRunLead.getTiedOut()) {
			Note tempNextLead = tieRunLead.nextNote();
			if (tempNextLead != null)
				tieRunLead = tempNextLead.containsPitch(pitchValue);
			else tieRunLead = null;
			
			if (tieRunLead != null) {
				// scale by the ratio of the measure time stretches
				double stretchRatio = tempNextLead.getTrack().getStaff().getMeasure().getTimeStretch()/timeStretch_tie_start;
				lastDur = tieRunLead.getDurationData()* stretchRatio;
				hold = tieRunLead.getHoldData()* stretchRatio;
				runningDurVal += lastDur;
			}
		}
		// Subtracting the last duration and adding its hold makes the sound end where the last
		// tied note releases.
		return runningDurVal - lastDur + hold;
	}

	/**
	 * Recomputes from data on each call: articulation hold, ottava shift, tie length, then a zero
	 * duration for intervals. Data {1,60,0.5,0.8} with staccato and 8va yields {1,72,0.5,0.5}.
	 */
	private void buildPerformanceData() {
		    performanceData =new double[data.length];
		    System.arraycopy(data,0,performanceData,0,data.length);
			// Only the first mark is considered; staccato halves the hold and tenuto sets it to 95
			// percent of duration.
			if (performExpressionMarks() && (getMark() == Note.MARK_STACCATO || getMark() == Note.MARK_ACCENT_STACCATO) )
				performanceData[3] = .5 *performanceData[0]; 			
			if (performExpressionMarks() && (getMark() == Note.MARK_TENUTO))
				performanceData[3] = .95 *performanceData[0]; 			

			// Ottava moves the performed pitch by 12 semitones while data keeps the written pitch.
			if (is8va())
				performanceData[1] += 12; // one octave sharp
			else if (is8vb())
				performanceData[1] -= 12; // one octave flat

			// Only the first note of a tied run gets the summed hold, replacing any articulation
			// hold computed above.
			if (!getTiedIn() && getTiedOut()) {	// first in a run of tied notes
					performanceData[3] = sumTieRun(); // sum up to last tie
			}
			// An interval's duration is zeroed, leaving the handle's duration as the only one in
			// the chord's performance data.
			if (isInterval())  
				performanceData[0] = 0;
	}

	/**
	 * The flag is static, so it switches articulation playback for every note at once.
	 */
	public static boolean performExpressionMarks() {
		return performExpressionMarks;
	}

	public static void setPerformExpressionMarks(boolean b) {
		Note.performExpressionMarks = b;
	}

	private void printPerformanceData() {
		JMSL.out.println("Performance data = ");
		for (int i = 0; i < performanceData.length; i++)
			JMSL.out.print(performanceData[i] + " ");
		JMSL.out.println();
	}

	/**
	 * Rebuilds then returns the field itself; the next call replaces that array.
	 */
	public double[] getPerformanceData() {
		buildPerformanceData();
		return performanceData;
	}

	/**
	 * Copies only as many slots as data has.
	 */
	public double[] getPerformanceDataCopy() {
		double[] dataCopy = new double[getData().length];
		System.arraycopy(getPerformanceData(), 0, dataCopy, 0, dataCopy.length);
		return dataCopy;
	}

	/**
	 * Prints performance data and location, used by play when debugging without an instrument.
	 */
	void printDebug() {
		double[] perfData = getPerformanceData();
		if (isInterval()) {
			JMSL.out.print("INTERVAL");
		}
		JMSL.out.print("Null instument, note data: ");
		com.softsynth.jmsl.JMSL.printDoubleArray(perfData);
		if (getTrack() != null) {
			int measureIndex = getTrack().getStaff().getMeasure()
					.getMeasureIndex();
			int staffIndex = getTrack().getStaff().getStaffIndex();
			int trackIndex = getTrack().getTrackIndex();
			JMSL.out.println(" Meas#: " + measureIndex + ", St#: " + staffIndex
					+ ", Tr#: " + trackIndex);
			JMSL.out.println("LEVEL: " + getLevel());
		} else {
			JMSL.out.println(" No track/staff/measure ");
		}
	}

	/**
	 * Sums the grace notes' durations and scales them by the measure time stretch and
	 * GRACE_NOTE_TIME_SCALER.
	 */
	public double calcGraceNoteRollbackTime() {
		double gnTiming = 0;
		int nGn = getGraceNotes().size();

		for (int k = 0; k < nGn; k++) {
			gnTiming += ((Note) getGraceNotes().elementAt(k))
					.getDurationData();
		}

		// Two grace notes of 0.5 at stretch 1 give 1 × 1 × 0.25 = 0.25 to move back.
		return gnTiming * getTrack().getStaff().getMeasure().timeStretch()
				* Note.GRACE_NOTE_TIME_SCALER;
	}

	/**
	 * Dispatches the playhead, then with an instrument plays grace notes before timingData, every
	 * interval, and finally the handle, whose instrument result is returned. Without an instrument
	 * it returns timingData plus duration times the score's stretch, e.g. 10 + 1 × 2 = 12.
	 */
	public double play(double timingData, Composable aScore,
			Instrument instrument) {
		double[] perfData = getPerformanceData();
		double timeStretchData = aScore.timeStretch();

		// Runs before any instrument check and needs the note's score and its layout manager.
		PlayheadDispatcher.dispatchPlayhead(getScore(), this,
				getScore().getScoreLayoutManager().getZoom());

		if (instrument != null) {
			double graceNoteOffset = 0.;

			double timingDataOfFirstGn = timingData;

			// Grace notes themselves skip this block, so they never schedule nested grace notes.
			if (!isGraceNote()) {

				double rollBackTime = calcGraceNoteRollbackTime();

				double clockAdvance = JMSL.clock.getAdvance();

				// The grace notes are scheduled earlier than timingData, so the clock advance is
				// compared with the rollback; if it is smaller a warning goes to both streams and
				// playback continues anyway.
				boolean enoughAdvance = (clockAdvance >= rollBackTime);
				if (!enoughAdvance) {
					String warning = "Warning: grace note playback requires at least "
							+ rollBackTime
							+ " seconds of JMSL.clock advance time to perform grace notes for this note";
					System.out.println(warning);
					System.err.println(warning);
				}

				// grace notes are played before the note's own time
				timingDataOfFirstGn -= rollBackTime;

				// Each grace note starts where the previous one ends, its length scaled by the
				// score's stretch and GRACE_NOTE_TIME_SCALER.
				for (int k = 0; k < getGraceNotes().size(); k++) {
					Note gn = (Note) getGraceNotes().elementAt(k);
					gn.play(timingDataOfFirstGn + graceNoteOffset, aScore,
							instrument);
					graceNoteOffset += gn.getDurationData() * timeStretchData
							* Note.GRACE_NOTE_TIME_SCALER;
				}
			}

			// A tied-in interval with non-zero velocity goes to instrument.update instead of play;
			// every other interval gets play.
			Enumeration e = intervals.elements();
			while (e.hasMoreElements()) {
				Note i = (Note) e.nextElement();
				if (i.getTiedIn() && (i.getVelData() != 0d)) {
					instrument.update(timingData, timeStretchData, i
							.getPerformanceData());
				} else {
					instrument.play(timingData, timeStretchData, i
							.getPerformanceData());
				}
			}
			// The handle follows the same update-or-play rule, and its returned time is the
			// result.
			if (getTiedIn() && (getVelData() != 0d)) {
				return instrument.update(timingData, timeStretchData,
						perfData);
			} else {
				return instrument.play(timingData, timeStretchData, perfData);
			}

		} else if (DBUG) {
			printDebug();
			Enumeration e = intervals.elements();
			while (e.hasMoreElements()) {
				((Note) e.nextElement()).printDebug();
			}
		}
		// Reached only without an instrument, after optional debug output for the note and its
		// intervals.
		return timingData + perfData[0] * timeStretchData;
	}

	/**
	 * Grace notes are placed leftward from this note's anchor, the last one closest. With three
	 * grace notes, zoom 1, scaler 2 and a visible accidental, they land at anchor x minus 84, 60
	 * and 36.
	 */
	public void setXPositionsOfGraceNotes() {
		// Assumes accidental no wider than 12 pixels
		double zoom = getScore().getScoreLayoutManager().getZoom();
		double gracePixelShift = 0d;
		// The extra 12-pixel shift applies only when an accidental is set and not hidden.
		if ((getAcc() != Note.ACC_NONE) && !getAccHidden()) {
			gracePixelShift = 12 * zoom;
		}

		for (int i = 0; i < getGraceNotes().size(); i++) {
			Note gn = (Note) getGraceNotes().elementAt(i); // the note handle
			// Counts back from this note, so the first grace note gets the largest distance.
			int gnOffset = getGraceNotes().size() - i;
			setXofGraceNote(zoom, gracePixelShift, gn, gnOffset);
			if (gn.isChord()) {
				for (int j = 0; j < gn.getIntervals().size(); j++) {
					Note interval = (Note) gn.getIntervals().elementAt(j);
					setXofGraceNote(zoom, gracePixelShift, interval, gnOffset);
				}
			}
		}
	}

	/**
	 * Multiplies the 12-pixel step between grace notes; saved in XML.
	 */
	private double graceNoteSeparationScaler = 2.0;

	public double getGraceNoteSeparationScaler() {
		return graceNoteSeparationScaler;
	}

	public void setGraceNoteSeparationScaler(double g) {
		graceNoteSeparationScaler = g;
	}

	/**
	 * Changes only x; y is left for other layout code. The anchor must be a Point2D.Double for the
	 * cast.
	 */
	private void setXofGraceNote(double zoom, double gracePixelShift, Note gn,
			int indexFromNoteHandle) {
		((java.awt.geom.Point2D.Double) gn.getDrawingAnchor()).x = getDrawingAnchor()
				.getX()
				- indexFromNoteHandle * 12 * zoom * graceNoteSeparationScaler
				- gracePixelShift;
	}

	// ==============================================================
	// render()
	// render this note to the current graphics context.
	// ==============================================================
	public void render(Graphics g, double zoom) {
		// Grace notes of this note and of its intervals are drawn at the reduced zoom.
		double graceNoteZoom = zoom * GRACE_NOTE_SIZE_SCALER;
		if (isChord()) {
			// Render the note as a chord
			NoteRenderer.renderChord(g, zoom, this);
			// Grace notes attached to individual intervals are drawn only when this note is a
			// chord.
			renderGraceNotesOfChordIntervals(g, graceNoteZoom);
		} else {
			// Render the note stand alone
			NoteRenderer.render(g, zoom, this);
		}

		renderGraceNotes(g, graceNoteZoom);
	}

	/**
	 * Each grace note is drawn as a chord when it has intervals, otherwise alone.
	 */
	private void renderGraceNotes(Graphics g, double zoom) {
		for (int i = 0; i < getGraceNotes().size(); i++) {
			Note gn = (Note) getGraceNotes().elementAt(i);
			if (gn.isChord()) {
				// Render the note as a chord
				NoteRenderer.renderChord(g, zoom, gn);
			} else {
				// Render the note stand alone
				NoteRenderer.render(g, zoom, gn);
			}
		}
	}

	/**
	 * Walks every interval's grace list with the same chord-or-single choice.
	 */
	private void renderGraceNotesOfChordIntervals(Graphics g,
			double zoom) {
		for (int i = 0; i < getIntervals().size(); i++) {
			Note par = (Note) getIntervals().elementAt(i);
			for (int j = 0; j < par.getGraceNotes().size(); j++) {
				Note gn = (Note) par.getGraceNotes().elementAt(j);
				if (gn.isChord()) {
					// Render the note as a chord
					NoteRenderer.renderChord(g, zoom, gn);
				} else {
					// Render the note stand alone
					NoteRenderer.render(g, zoom, gn);
				}
			}
		}
	}

	/**
	 * Scales the base value by 2 raised to JMSLMath.highestPowerOfTwoLessThan(tuplet), divided by
	 * the tuplet number.
	 */
	public static double tupletDur(int tuplet, double baseDur) {
		return Math.pow(2.0d, JMSLMath.highestPowerOfTwoLessThan(tuplet))
				* baseDur / (double) tuplet;
	}

	/**
	 * Makes the lowest pitch the chord's handle. If it differs from the current handle, the old
	 * handle becomes an interval under the new one, the other intervals move across, the list is
	 * sorted by pitch and the track slot is replaced; a handle 64 with intervals 60 and 67 becomes
	 * handle 60 with intervals 64 and 67.
	 */
	public static void resortChord(Note aNote) {
		Note handle = getRoot(aNote);
		// Works whether called with the handle or with one of its intervals.
		Note originalHandle = aNote.getHandle() != null ? aNote.getHandle()
				: aNote;
		// If we have a new handle, assign intervals from original handle
		if (handle.getPitchData() != originalHandle.getPitchData()) {
			// Clearing the root's handle first makes it a handle in its own right, so addInterval
			// and setBeamedOut stop delegating to the old handle.
			handle.setHandle(null);
			handle.addInterval(originalHandle);
			// Removing the root here keeps the loop below from offering it to itself.
			originalHandle.removeInterval(handle);
			Enumeration e2 = originalHandle.getIntervals().elements();
			while (e2.hasMoreElements()) {
				handle.addInterval((Note) e2.nextElement());
			}
			// Leaves the old handle as a plain interval with no intervals of its own.
			originalHandle.clearIntervals();
			sortNotes(handle.getIntervals());
			// replace original handle in its track with the new one
			Track targetTrack = handle.getTrack();
			// The index is read before removal so the new handle takes the old handle's exact
			// position.
			int targetIndex = targetTrack.getChildren().indexOf(
					originalHandle);
			targetTrack.getChildren().removeElement(originalHandle);
			targetTrack.insertNote(handle, targetIndex);
		} else {
			// The handle is the root - just sort
			sortNotes(handle.getIntervals());
		}
	}

	/**
	 * Returns the handle plus its intervals in ascending pitch; called with an interval it returns
	 * just that note.
	 */
	public static Note[] getSortedChord(Note aNote) {
		Note[] theSortedChord;
		{
			int numNotes = 1;
			if (aNote.isChord()) {
				numNotes += aNote.getIntervals().size();
			}
			theSortedChord = new Note[numNotes];
			theSortedChord[0] = aNote;
			int pos = 1;
			Enumeration e2 = aNote.getIntervals().elements();
			while (e2.hasMoreElements()) {
				theSortedChord[pos++] = (Note) e2.nextElement();
			}
			sortNotes(theSortedChord);
		}
		return theSortedChord;
	}

	/**
	 * Repeated adjacent-swap passes until none swaps; equal pitches keep their relative order.
	 */
	static void sortNotes(Vector notes) {
		boolean sorted = false;
		while (!sorted) {
			sorted = true;
			for (int i = 0; i < notes.size() - 1; i++) {
				Note note1 = (Note) notes.elementAt(i);
				Note note2 = (Note) notes.elementAt(i + 1);
				// Swap if not in ascending order
				if (note1.getPitchData() > note2.getPitchData()) {
					sorted = false;
					Note tempNoteObj = note1;
					notes.setElementAt(
							(Note) notes.elementAt(i + 1), i);
					notes.setElementAt(tempNoteObj, i + 1);
				}
			}
		}
	}

	/**
	 * Array form of the same ascending sort, working in place.
	 */
	static void sortNotes(Note[] notes) {
		boolean sorted = false;
		while (!sorted) {
			sorted = true;
			for (int i = 0; i < notes.length - 1; i++) {
				Note note1 = notes[i];
				Note note2 = notes[i + 1];
				// Swap if not in ascending order
				if (note1.getPitchData() > note2.getPitchData()) {
					sorted = false;
					Note tempNoteObj = note1;
					notes[i] = notes[i + 1];
					notes[i + 1] = tempNoteObj;
				}
			}
		}
	}

	/**
	 * Lowest pitch among the handle and its intervals; strict comparison keeps the handle on ties.
	 */
	public static Note getRoot(Note note) {
		Note root = note.getHandle() != null ? note.getHandle() : note;
		Enumeration e = root.getIntervals().elements();
		while (e.hasMoreElements()) {
			Note i = (Note) e.nextElement();
			if (i.getPitchData() < root.getPitchData()) {
				root = i;
			}
		}
		return root;
	}

	/**
	 * Highest pitch in the chord; a single note returns itself.
	 */
	public static Note getHighest(Note note) {
		if (note.isMonoNote())
			return note;
		Note highest = note.getHandle() != null ? note.getHandle() : note;
		Enumeration e = highest.getIntervals().elements();
		while (e.hasMoreElements()) {
			Note i = (Note) e.nextElement();
			if (i.getPitchData() > highest.getPitchData()) {
				highest = i;
			}
		}
		return highest;
	}

	/**
	 * Same as getRoot but short-circuits for single notes.
	 */
	public static Note getLowest(Note note) {
		if (note.isMonoNote())
			return note;
		Note lowest = note.getHandle() != null ? note.getHandle() : note;
		Enumeration e = lowest.getIntervals().elements();
		while (e.hasMoreElements()) {
			Note i = (Note) e.nextElement();
			if (i.getPitchData() < lowest.getPitchData()) {
				lowest = i;
			}
		}
		return lowest;
	}

	/**
	 * Writes intervals too by default.
	 */
	public void writeXML(PrintWriter p) throws IOException {
		writeXML(p, true);
	}

	/**
	 * Writes one element with all attributes, then nested dim, interval, grace note and user bean
	 * elements, then a closing tag chosen by the same rule as the opening one.
	 */
	public void writeXML(PrintWriter p, boolean writeIntervals)
			throws IOException {
		XMLString xs = new XMLString();
		// Interval takes precedence over grace note, so a grace chord's interval is written as
		// interval.
		if (isInterval()) {
			xs.startElement("interval", false);
		} else if (isGraceNote()) {
			xs.startElement("gracenote", false);
		} else {
			xs.startElement("note", false);
		}
		xs.addAttribute("NOTEDUR", getNoteDur() + "");
		xs.addAttribute("TUPLET", getTuplet() + "");
		xs.addAttribute("DOTS", getNumDots() + "");
		xs.addAttribute("ACCINFO", getAcc() + "");
		xs.addAttribute("DURATION", getDurationData() + "");
		xs.addAttribute("PITCH", getPitchData() + "");
		xs.addAttribute("VELOCITY", getVelData() + "");
		xs.addAttribute("HOLD", getHoldData() + "");
		xs.addAttribute("BEAMEDOUT", getBeamedOut() + "");
		xs.addAttribute("GLISSOUT", getGlissOut() + "");
		xs.addAttribute("TIEDOUT", getTiedOut() + "");
		xs.addAttribute("ACCPREF", getAccPref() + "");
		xs.addAttribute("ACCVISPOLICY", getAccidentalVisibilityPolicy() + "");
		xs.addAttribute("ALTENHARMONIC", getAltEnharmonicSpelling() + "");
		xs.addAttribute("DYN", getDynamic() + "");
		xs.addAttribute("SLUROUT", getSlurredOut() + "");
		xs.addAttribute("ISGRACENOTE", isGraceNote() + "");
		xs.addAttribute("GRACENOTESEPARATIONSCALER",
				getGraceNoteSeparationScaler() + "");
		xs.addAttribute("LEDGERLINESVISIBLE", isLedgerLinesVisible() + "");
		String wedge = "none";
		if (getCrescOut()) {
			wedge = "cresc";
		} else if (getDecrescOut()) {
			wedge = "decresc";
		}
		xs.addAttribute("WEDGE", wedge + "");
		String ottava = "none";
		if (is8va()) {
			ottava = "ALTA";
		} else if (is8vb()) {
			ottava = "BASSA";
		}
		xs.addAttribute("OTTAVA", ottava + "");
		// No marks gives "0"; otherwise marks are joined with underscores in list order, e.g.
		// accent and staccato give "1_2".
		if (getMark() == MARK_NONE)
			xs.addAttribute("MARK", getMark() + "");
		else {
			// marks joined with '_'
			StringBuffer markInfo = new StringBuffer();
			for (int i = 0; i < getMarks().size(); i++) {
				int mark = ((Integer) getMarks().elementAt(i)).intValue();
				markInfo.append(mark + "");
				if (i < getMarks().size() - 1)
					markInfo.append("_"); 
			}
			xs.addAttribute("MARK", markInfo.toString());
		}
		xs.addAttribute("TEXTOFFSETX", getTextOffsetX() + "");
		xs.addAttribute("TEXTOFFSETY", getTextOffsetY() + "");
		xs.addAttribute("NOTEHEAD", getNoteHeadType() + "");
		xs.addAttribute("NOTEHEADSCALE", getNoteheadScale() + "");
		xs.addAttribute("VISIBLE", isVisible() + "");
		xs.addAttribute("NOTEHEADVISIBLE", isNoteheadVisible() + "");
		xs.addAttribute("STEMVISIBLE", isStemVisible() + "");
		xs.addAttribute("OVERRIDELEVEL", getOverrideLevel() + "");
		xs.addAttribute("ISOVERRIDELEVEL", isOverrideLevel() + "");
		xs.addAttribute("STEMINFOOVERRIDE", getStemInfoOverride() + "");
		xs.addAttribute("STEMINFO", getStemInfo() + "");
		xs.addAttribute("LAYOUTSHIFTX", getLayoutShiftX() + "");

		// Colour channels are written only when a colour is set.
		if (noteheadColor != null) {
			xs.addAttribute("NOTEHEADRED", noteheadColor.getRed() + "");
			xs.addAttribute("NOTEHEADGREEN", noteheadColor.getGreen() + "");
			xs.addAttribute("NOTEHEADBLUE", noteheadColor.getBlue() + "");
		}
		// Null text is written as an empty attribute; other text has quotes encoded by XMLString.
		String encodedText = "";
		if (getText() != null) {
			encodedText = XMLString.encodeQuotes(getText());
		}
		xs.addAttribute("TEXT", encodedText);

		xs.endElement(null, true);
		p.println(xs);
		// write any dimensions beyond the basic four

		if (dimensionNameSpace != null && dimensionNameSpace.dimension() > 4) {
			// Each extra dimension beyond four is written with its index, value and name; data
			// must have at least as many slots as the name space.
			for (int k = 4; k < dimensionNameSpace.dimension(); k++) {
				XMLString xd = new XMLString();
				xd.startElement("dim", false);
				xd.addAttribute("index", k + "");
				xd.addAttribute("value", this.getDoubleArray()[k] + "");
				xd.addAttribute("name", dimensionNameSpace.getDimensionName(k));
				xd.endElement(null, false);
				p.println(xd);
			}
		}
		// Intervals write through the one-argument form, including any intervals they hold.
		if (isChord() && writeIntervals) {
			for (Enumeration e = intervals.elements(); e.hasMoreElements();)
				((Note) e.nextElement()).writeXML(p);
		}

		// Grace notes write themselves, along with their intervals and their own grace notes.
		if (getGraceNotes().size() > 0) {
			for (Enumeration en = getGraceNotes().elements(); en
					.hasMoreElements();) {
				((Note) en.nextElement()).writeXML(p);
			}
		}

		// Each bean is saved as a userBean element through SimpleXMLSaver.
		if (userBeans != null)
			for (Enumeration en = userBeans.elements(); en.hasMoreElements();) 
				{
				new SimpleXMLSaver(en.nextElement(), "userBean").writeXML(p);
				}
		
		XMLString xe = new XMLString();
		// Uses the same priority as the opening element so tags always match.
		if (!isInterval() && !isGraceNote()) {
			xe.endElement("note", true);
		} else if (isInterval()) {
			xe.endElement("interval", true);
		} else if (isGraceNote()) {
			xe.endElement("gracenote", true);
		}
		p.println(xe);
	}

	/**
	 * Does not resize data; addInterval and setDimensionNameSpaceDefaults rely on the array
	 * matching the new dimension count.
	 */
	public void setDimensionNameSpace(DimensionNameSpace ds) {
			dimensionNameSpace = ds;
	}

	public DimensionNameSpace getDimensionNameSpace() {
	return dimensionNameSpace;
	}

	/**
	 * Same live array as getData.
	 */
	public double[] getDoubleArray() {
		return getData();
	}

	/**
	 * Copies the values into a new data array; performance data gets only a new zeroed array of
	 * that length, rebuilt on the next getPerformanceData.
	 */
	public void setDoubleArray(double[] values) {
		data = new double[values.length];
		performanceData = new double[values.length];
		System.arraycopy(values, 0, data, 0, data.length);

	}

	/**
	 * False when the note or any of track, staff or measure is missing; otherwise true for the
	 * first note in a measure that begins a line.
	 */
	public static boolean firstNoteOfLine(Note note) {
		if ((note == null) || (note.getTrack() == null)
				|| note.getTrack().getStaff() == null
				|| note.getTrack().getStaff().getMeasure() == null) {
			return false;
		} else {
			return note.getTrack().getStaff().getMeasure().isBeginningOfLine()
					&& note.getNoteIndex() == 0;
		}
	}

	/**
	 * True for the last note in its track when its measure ends a line; false when any link is
	 * missing.
	 */
	public static boolean lastNoteOfLine(Note note) {
		if ((note == null) || (note.getTrack() == null)
				|| note.getTrack().getStaff() == null
				|| note.getTrack().getStaff().getMeasure() == null) {
			return false;
		}
		boolean eol = note.getTrack().getStaff().getMeasure().isEndOfLine();
		boolean lastInTrack = note.getNoteIndex() == note.getTrack().size() - 1;
		return (eol && lastInTrack);
	}

	/**
	 * Free text drawn with the note at the given offsets and saved in XML.
	 */
	public void setText(String t) {
		text = t;
	}

	public String getText() {
		return text;
	}

	public void setTextOffsetX(int i) {
		textOffsetX = i;
	}

	public int getTextOffsetX() {
		return textOffsetX;
	}

	public void setTextOffsetY(int i) {
		textOffsetY = i;
	}

	public int getTextOffsetY() {
		return textOffsetY;
	}

	public static void main(String[] args) {
	}

	public Vector getUserBeans() {
		return userBeans;
	}

	
	/**
	 * Appended without a duplicate check.
	 */
	public void addUserBean(Object bean) {
		userBeans.addElement(bean);
	}

	public void removeUserBean(Object bean) {
		userBeans.removeElement(bean);
	}

	/**
	 * Stored only; neither drawing nor XML here uses it.
	 */
	public int getAccidentalOffset() {
		return accidentalOffset;
	}

	public void setAccidentalOffset(int i) {
		accidentalOffset = i;
	}

	public Color getNoteheadColor() {
		return noteheadColor;
	}

	public void setNoteheadColor(Color c) {
		noteheadColor = c;
	}

	/**
	 * Any value besides the three STEM_ constants gives the undefined text.
	 */
	public static String stemDirection(int stemInfo) {
		String stemDirString = "undefined stem direction";
		if (stemInfo == Note.STEM_UP)
			stemDirString = "STEM UP";
		else if (stemInfo == Note.STEM_DOWN)
			stemDirString = "STEM_DOWN";
		else if (stemInfo == Note.STEM_NONE)
			stemDirString = "STEM_NONE";
		return stemDirString;
	}

	/**
	 * Overwrites slots 4 and up with the name space defaults; data must already be long enough.
	 */
	public void setDimensionNameSpaceDefaults() {
		if (getDimensionNameSpace() != null) {
			for (int k = 4; k < getDimensionNameSpace().dimension(); k++) {
				data[k] = getDimensionNameSpace().getDefault(k);
			}
		}
	}

	/**
	 * Builds a multi-line summary; needs track, staff and measure together when a track is set.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("NOTE ");

		if (isChord()) {
			sb.append("Chord handle with " + getIntervals().size()
					+ " intervals\n");
		} else if (isInterval()) {
			sb.append("Chord interval\n");
		} else {
			sb.append("monophonic\n");
		}
		if (getTrack() != null) {
			int measureIndex = getTrack().getStaff().getMeasure()
					.getMeasureIndex();
			int staffIndex = getTrack().getStaff().getStaffIndex();
			sb.append("\t" + "Measure " + measureIndex + ", " + "Staff "
					+ staffIndex + "\n");
		}

		// Prints the raw data, not performance data, so ottava and articulation changes are not
		// shown.
		sb.append("\t" + "Note's performable data: ( ");
		for (int i = 0; i < data.length; i++) {
			sb.append(data[i]);
			if (i < data.length - 1)
				sb.append(", ");
		}
		sb.append(" )\n");
		sb.append("\t" + "Dots: " + getNumDots() + ", ");
		sb.append("Tails: " + getNumTails() + ", ");
		sb.append("Notehead: ");
		// Any notehead other than NOTEHEAD_BLACK is printed as WHITE.
		if (getNoteHeadType() == Note.NOTEHEAD_BLACK)
			sb.append("BLACK, ");
		else
			sb.append("WHITE, ");
		if (getTuplet() != 0)
			sb.append("Tuplet: " + getTuplet() + ", ");
		sb.append("Dur: " + coreDurationNames[getNoteDur()] + ", ");
		sb.append("Level: " + getLevel() + "\n");
		sb.append("\t" + "Tied Out: " + getTiedOut() + "\n");
		sb.append("\t" + "Dynamic: " + dynamicToString(getDynamic()) + "\n");
		sb.append("\t" + "Slur out: " + getSlurredOut() + "\n");
		sb.append("\t" + "Cresc out: " + getCrescOut() + "\n");
		sb.append("\t" + "Decresc out: " + getDecrescOut() + "\n");
		sb.append("\t" + "8va out: " + is8va() + "\n");
		sb.append("\t" + "8vb out: " + is8vb() + "\n");
		sb.append("\t" + "Mark: " + markToString(getMark()));

		return sb.toString();
	}

	public static final String copyright = "copyright (C) 2000 Jane Example, all rights reserved";

}
