/*
 * Writes a Score as partwise MusicXML text to a PrintWriter. write() emits the XML declaration and
 * doctype, then the score-partwise root holding the work title, identification, part list and one
 * part per staff. Each part walks every measure of the score, and inside each measure it walks
 * that staff's tracks from last to first, sending every note through writeNote. Every duration is
 * the note's duration data times 960, the same value declared as divisions, so a duration of 1.0
 * is written as one quarter. Beam, slur and tie state live in three shared fields that are seeded
 * per track and updated note by note, so notes must be written in track order.
 */
package com.softsynth.jmsl.score.util;

import com.softsynth.jmsl.score.Clef;
import com.softsynth.jmsl.score.KeySignature;
import com.softsynth.jmsl.score.Measure;
import com.softsynth.jmsl.score.Note;
import com.softsynth.jmsl.score.NoteFactory;
import com.softsynth.jmsl.score.NoteNamer;
import com.softsynth.jmsl.score.Score;
import com.softsynth.jmsl.score.Staff;
import com.softsynth.jmsl.score.Track;
import com.softsynth.jmsl.util.JMSLMath;
import com.softsynth.jmsl.util.TimeSignature;
import com.softsynth.jmsl.util.XMLString;

import java.io.PrintWriter;
import java.util.Enumeration;

/**
 * Writes a Score as MusicXML (partwise) to a PrintWriter. <P>Example code:<PRE>
 *
 * Score sc; // assume non-null score object
 * PrintWriter pw = new PrintWriter( new FileWriter( "TestScore.musicxml"));
 * MusicXMLWriter writer = new MusicXMLWriter( sc, pw); writer.write();
 * pw.close();
 *
 * </PRE>
 */
public class MusicXMLWriter {

    /**
     * Source of every measure, staff, track and note written; read throughout and never replaced
     * after construction.
     */
    private Score     score;
    private boolean   goAhead;
    private PrintWriter out;
    /**
     * True from a beamed-out note until the next note that is not beamed out; cleared at the start
     * of each track and advanced only by main notes, never by intervals.
     */
    private boolean beamInProgress;
    /**
     * True while a slur begun on an earlier note is still open; writeOnePart clears it and
     * writeTrack re-seeds it from the note before the track's first note.
     */
    private boolean slurInProgress;
    /**
     * True while a tie is open into the current note; only writeTieNotation changes it during a
     * note, and writeTrack swaps it per interval and restores it afterwards.
     */
    private boolean tieInProgress;

    /**
     * Declared as divisions in every measure, so every duration and backup multiplies by it: an
     * eighth with duration data 0.5 becomes 480 and a dotted quarter of 1.5 becomes 1440.
     */
    public static final int TICKS_PER_QUARTER = 960;

    /**
     * Construct a MusicXMLWriter with a Score and a PrintWriter.
     */
    public MusicXMLWriter( Score sc, PrintWriter out )
    {
        // Only stores its arguments; nothing is written until write() is called, and the
        // PrintWriter is never flushed or closed here, so the caller does both.
        score = sc;
        this.out = out;
        goAhead = true;
    }

    public boolean getGoAhead() { return goAhead; }

    /**
     * Must run before any other output, because the XML declaration is only valid as the first
     * thing in the document.
     */
    private void writePrefix()
    {
        out.println( "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>");
        out.println( "<!DOCTYPE score-partwise PUBLIC \n\"-//Recordare//DTD MusicXML 1.0 Partwise//EN\" \n\"http://www.musicxml.org/dtds/partwise.dtd\">");
    }

    /**
     * The creator element is added only when a composer string exists and is not empty; the
     * software element is written every time.
     */
    private void writeSoftwareIdentification()
    {
        // software identification is always written
        out.println( "<identification>");

        // The null test comes first so that length() is never called on a missing composer.
        if( (score.getComposer() != null) && (score.getComposer().length() > 0))
        {
            out.println( "<creator type=\"composer\">" + escapeXML( score.getComposer()) + "</creator>");
        }

        out.println( "<encoding>");

        // hardcoded software ID
        out.print( "<software>");
        out.print( "JMSL's MusicXMLWriter by Alex Sample. Java Music Specification Language by Alex Sample and Sam Example, (c) 2003 Alex Sample, Sam Example.  Available from: http://www.jmsl.example");
        out.println( "</software>");
        out.println( "</encoding>");

        out.println( "</identification>");
    }

    /**
     * Opens a measure element and leaves it open for the track writers; closeMeasure closes it.
     * The measure number is 1-based, so index 0 becomes number "1". A full attributes block with
     * divisions, key, time and clef is repeated in every measure, for the given staff.
     */
    private void openMeasure( int measIndex, int staffIndex, boolean writeTempo )
    {
        Measure m = score.getMeasure( measIndex );

        XMLString xms = new XMLString();

        xms.startElement( "measure", false);
        xms.addAttribute( "number", (measIndex+1) + "");
        xms.endElement( null, true);
        out.println( xms);

        // write the start repeat barline
        if( m.getRepeatStart()) writeRepeatStart();

        xms.clear(); xms.startElement( "attributes", true);
        out.println( xms);

        xms.clear(); xms.startElement( "divisions", true);
        xms.append( TICKS_PER_QUARTER + "");
        xms.endElement( "divisions", true);
        out.println( xms);

        xms.clear(); xms.startElement( "key", true);
        xms.startElement( "fifths", true);
        // fifths is positive for sharps and negated for flats, so a key of three flats is written
        // as -3 and two sharps as 2.
        KeySignature ks = m.getStaff( staffIndex).getKeySignature();
        int accidentals = ks.getNumAccidentals();
        if( ks.getKeySignatureType() == KeySignature.FLAT_KEY ) accidentals *= -1;
        xms.append( accidentals + "");
        xms.endElement( "fifths", true);
        xms.endElement( "key", true);
        out.println( xms);

        // writeTimeSignature and writeClef reuse this buffer; each clears it before building its
        // element.
        writeTimeSignature( m, xms);

        writeClef( staffIndex, m, xms);

        xms.clear(); xms.endElement( "attributes", true);
        out.println( xms);

        // The caller passes true only for the first part and only when the BPM differs from the
        // previous measure's.
        if( writeTempo)
        {
            // The BPM is rounded to the nearest whole number, so 92.6 writes 93 in both the
            // metronome mark and the sound tempo.
            int bpm = (int) Math.round(m.getTempo().getBPM()); // BPMs may be fractional, rounded here

            xms.clear();

            out.println( "<direction placement=\"above\">");
            out.println( "<direction-type>");
            out.println( "<metronome parentheses=\"yes\" relative-y=\"18\">");
            out.println( "<beat-unit>quarter</beat-unit> "); // assume quarter note beat
            out.println( "<per-minute>" + bpm + "</per-minute>");
            out.println( "</metronome>");
            out.println( "</direction-type>");
            out.println( "<offset>72</offset>");
            out.println( "<sound tempo=\"" + bpm + "\" />");
            out.println( "</direction>");
        }
    }

    /**
     * The sign and line come from the two lookups below; a clef type neither of them knows
     * produces empty sign and line text.
     */
    private void writeClef( int staffIndex, Measure m, XMLString xms )
    {
        xms.clear();
        xms.startElement( "clef", true);
        Clef cf = m.getStaff( staffIndex).getClef();
        xms.startElement( "sign", true);
        xms.append( getClefSign( cf));
        xms.endElement( "sign", true);
        xms.startElement( "line", true);
        xms.append( getClefLine( cf));
        xms.endElement( "line", true);
        xms.endElement( "clef", true);
        out.println( xms);
    }

    /**
     * Numerator and denominator are copied unchanged, so a 6/8 measure writes beats 6 and
     * beat-type 8.
     */
    private void writeTimeSignature( Measure m, XMLString xms )
    {
        xms.clear(); xms.startElement( "time", true);
        TimeSignature ts = m.getTimeSig();
        xms.startElement( "beats", true);
        xms.append( ts.getNumerator() + "");
        xms.endElement( "beats", true);
        xms.startElement( "beat-type", true);
        xms.append( ts.getDenominator() + "");
        xms.endElement( "beat-type", true);
        xms.endElement( "time", true);
        out.println( xms);
    }

    /**
     * Writes a text direction such as "3x" above the staff so that the repeat count is visible.
     */
    private void writeRepeatWords( int times )
    {
        out.println( "<direction placement=\"above\" >");  // fixme we assume 'above' for now
        out.println( "<direction-type>");
        out.println( "<words>" + times + "x</words>");
        out.println( "</direction-type>");
        out.println( "</direction>");
    }

    private void writeRepeatStart()
    {
        out.println( "<barline location=\"left\">");
        out.println( "<bar-style>heavy-light</bar-style> ");
        out.println( "<repeat direction=\"forward\" /> ");
        out.println( "</barline>");
    }

    /**
     * A count of 1 writes a plain backward repeat; any other count is incremented first, so
     * numRepeats 2 writes times="3". The words are added only on the first staff so that they
     * appear once per system.
     */
    private void writeRepeatEnd( int numRepeats, int staffIndex )
    {
        String timesStr = "";
        if( numRepeats == 1 ) { }
        else { numRepeats++; timesStr = " times=\"" + numRepeats + "\""; }

        out.println( "<barline location=\"right\">");
        out.println( "<bar-style>heavy-light</bar-style> ");
        // print rather than println keeps the repeat element and the closing barline tag on one
        // output line.
        out.print( "<repeat direction=\"backward\"" + timesStr + " /> ");
        out.println( "</barline>");
        if( (numRepeats != 1) && (staffIndex == 0) ) writeRepeatWords( numRepeats);
    }

    private void writeDoubleBarHeavy()
    {
        out.println( "<barline location=\"right\">");
        out.println( "<bar-style>heavy-light</bar-style> ");
        out.println( "</barline>");
    }

    /**
     * Light-light style, the plain double bar.
     */
    private void writeDoubleBar()
    {
        out.println( "<barline location=\"right\">");
        out.println( "<bar-style>light-light</bar-style> ");
        out.println( "</barline>");
    }

    /**
     * Light-heavy style, the final double bar.
     */
    private void writePeriodDoubleBar()
    {
        out.println( "<barline location=\"right\">");
        out.println( "<bar-style>light-heavy</bar-style> ");
        out.println( "</barline>");
    }

    /**
     * Closes the element opened by openMeasure. At most one right barline is written, chosen in
     * the order repeat end, double bar, period double bar; a measure with none of these gets no
     * barline.
     */
    private void closeMeasure( int measIndex, int staffIndex )
    {
        Measure m = score.getMeasure( measIndex );

        // only one kind of right barline is written, repeat takes precedence
        if( m.getRepeatEnd()) writeRepeatEnd( m.getNumRepeats(), staffIndex);
        else if( m.getDoubleBar()) writeDoubleBar();
        else if( m.getPeriodDoubleBar()) writePeriodDoubleBar();
        XMLString xms = new XMLString();
        xms.endElement( "measure", true);
        out.println( xms);
    }

    /**
     * Treble maps to G, both alto and tenor map to C, bass maps to F; any other type returns an
     * empty string.
     */
    private String getClefSign( Clef cf )
    {
        // provide the sign G, F or C
        String sign = "";
        switch( cf.getClefType())
        {
        case Clef.TREBLE:    sign = "G"; break;
        case Clef.ALTO:    sign = "C"; break;
        case Clef.TENOR:    sign = "C"; break;
        case Clef.BASS:    sign = "F"; break;
        default: break;
        }
        return sign;
    }

    private String getClefLine( Clef cf )
    {
        // staff line the clef sign sits on
        String line = "";
        switch( cf.getClefType())
        {
        case Clef.TREBLE:    line = "2"; break;
        case Clef.ALTO:    line = "3"; break;
        case Clef.TENOR:    line = "4"; break;
        case Clef.BASS:    line = "4"; break;
        default: break;
        }
        return line;
    }

    // Convert duration number into symbolic value
    private static String[] durations = { "whole","half","quarter","eighth","16th","32nd","64th","128th","256th" };

    /**
     * Writes duration, tie, voice, type and dots in that order, which is the order MusicXML
     * requires inside a note. The cast truncates the tick count instead of rounding it.
     */
    private void writeDuration( Note n )
    {
        XMLString xms = new XMLString();
        xms.startElement( "duration", true);
        // Example: duration data 0.75 gives 720 ticks, a dotted eighth at 960 divisions.
        xms.append( (int) (n.getDurationData() * TICKS_PER_QUARTER) + "");
        xms.endElement( "duration", true);
        out.println( xms);

        // The tie elements must follow duration; writeTieNote reads tieInProgress without changing
        // it, leaving the update to writeNotations later in the same note.
        writeTieNote( n);

        xms.clear();
        xms.startElement( "voice", true);
        // Track index 0 becomes voice 1, so tracks sharing a staff are written as separate voices.
        xms.append( (n.getTrack().getTrackIndex() + 1) + ""); //1-based
        xms.endElement( "voice", true);
        out.println( xms);

        xms.clear();
        xms.startElement( "type", true);
        // The note's duration index picks the type name and is clamped to the last entry: index 0
        // is whole, 3 is eighth, and anything above 8 becomes 256th.
        xms.append( durations[ Math.min( durations.length-1, n.getNoteDur())] );
        xms.endElement( "type", true);
        out.println( xms);

        // One empty dot element per dot, so a double-dotted note writes two.
        for( int i=0; i < n.getNumDots(); i++ )
        {
            xms.clear();
            xms.startElement( "dot", false);
            xms.endElement( null, false);
            out.println( xms);
        }
    }

    /**
     * Step and octave both come from NoteNamer using the note's staff level and the clef's level
     * offset, so the same level names different pitches under different clefs.
     */
    private void writePitch( Note n, int clefLevelOffset, String alter )
    {
        XMLString xms = new XMLString(); xms.startElement( "pitch", true); out.println( xms);
        xms.clear(); xms.startElement( "step", true);
        xms.append( NoteNamer.getPitchName( n.getLevel(), clefLevelOffset));
        xms.endElement( "step", true); out.println( xms);
        // alter is null for natural and unmarked notes, and then no alter element is written.
        if( alter != null )
        {
            xms.clear(); xms.startElement( "alter", true); xms.append( alter); xms.endElement( "alter", true); out.println( xms);
        }
        xms.clear(); xms.startElement( "octave", true);
        int octaveAccomodate8vx = 0;
        // An 8va note gets one octave added and an 8vb note one octave subtracted, so a level that
        // names octave 5 is written as octave 6 under 8va.
        if( n.is8va()) octaveAccomodate8vx = +1;
        if( n.is8vb()) octaveAccomodate8vx = -1;
        xms.append( (NoteNamer.getOctaveName( n.getLevel(), clefLevelOffset) + octaveAccomodate8vx) + "");
        xms.endElement( "octave", true); out.println( xms);
        xms.clear(); xms.endElement( "pitch", true); out.println( xms);
    }

    /**
     * Writes nothing unless the accidental is both present and not hidden, as worked out in
     * writeNote.
     */
    private void writeAccidental( boolean accIsExpressed, String accStr )
    {
        if( accIsExpressed)
        {
            XMLString xms = new XMLString();
            xms.startElement( "accidental", true);
            xms.append( accStr);
            xms.endElement( "accidental", true);
            out.println( xms);
        }
    }
    /**
     * Beam level 1 only: the first beamed-out note writes begin, further beamed-out notes write
     * continue, and the next note not beamed out writes end. For notes A and B beamed out and C
     * not, A begins, B continues and C ends.
     */
    private void writeBeam( Note note )
    {
        XMLString xms = new XMLString();
        xms.startElement( "beam", false);
        xms.addAttribute( "number", "1");
        // The opening tag is always built, but it is only printed when there is beam text to add;
        // otherwise the buffer is dropped.
        xms.endElement( null, true);

        boolean writeBeamNotation = false;

        // only should write beam if is beamed or if there was previously beaming
        if( note.getBeamedOut() || beamInProgress )
            writeBeamNotation = true;

        // Being beamed out means this note is joined to the next one, so a beam in progress
        // continues and a fresh one begins.
        if( note.getBeamedOut() )
        {
            if( beamInProgress ) xms.append("continue");
            else xms.append("begin");
            beamInProgress = true;
        }
        else
        {
            // A note that is not beamed out closes a running beam; with no beam running it writes
            // nothing at all.
            if( beamInProgress )
            {
                xms.append("end");
                beamInProgress = false;
            }
        }
        if( writeBeamNotation )
        {
            xms.endElement( "beam", true);
            out.println( xms);
        }
    }

    /**
     * Writes a complete direction element, so it has to run before the note element opens;
     * writeNote calls it first. The staff is fixed at 1 within the part.
     */
    private void writeDynamic( int dynamic )
    {
        if( dynamic == Note.DYNAMIC_NONE ) return;

        XMLString xms = new XMLString();
        xms.startElement( "direction", false);
        xms.addAttribute( "placement", "below"); // todo: make user pref
        xms.endElement( null, true);
        out.println( xms);
        xms.clear(); xms.startElement( "direction-type", true); out.println( xms);
        xms.clear(); xms.startElement( "dynamics", false);
        xms.addAttribute( "relative-y", "-6"); //fixme: placement
        xms.endElement( null, true); out.println( xms);
        xms.clear();
        // The element name is taken from Note.dynamicToString and written as an empty element.
        xms.startElement( Note.dynamicToString( dynamic), false);
        xms.endElement( null, false); out.println( xms);
        xms.clear(); xms.endElement( "dynamics", true); out.println( xms);
        xms.clear(); xms.endElement( "direction-type", true); out.println( xms);
        xms.clear(); xms.startElement( "staff", true); xms.append( "1"); xms.endElement( "staff", true); out.println( xms);
        xms.clear(); xms.endElement( "direction", true); out.println( xms);
    }

    /**
     * Simple marks use their lower-cased mark name as the element; wedge and the three combined
     * marks are renamed, and a combined mark writes two elements.
     */
    private void writeArticulations( Note note )
    {
        if( note.getMark() == Note.MARK_NONE ) return;

        String [] artTypeStr = null;

        if( 	(note.getMark() == Note.MARK_ACCENT) ||
                (note.getMark() == Note.MARK_STACCATO) ||
                (note.getMark() == Note.MARK_TENUTO) ||
                (note.getMark() == Note.MARK_WEDGE) ||
                (note.getMark() == Note.MARK_ACCENT_STACCATO) ||
                (note.getMark() == Note.MARK_ACCENT_TENUTO) ||
                (note.getMark() == Note.MARK_WEDGE_STACCATO) )
        {
            // Default name taken from the mark string; the switch below overrides it for the
            // exceptions.
            artTypeStr = new String[1]; artTypeStr[0] = Note.markToString( note.getMark()).toLowerCase();

            switch( note.getMark() )
            { // exceptions to the simple rule above
            case Note.MARK_WEDGE:
                artTypeStr[0] = "strong-accent";
                break;
            case Note.MARK_ACCENT_STACCATO:
                // A combined mark replaces the one-element array with a two-element one, so both
                // articulations are written in one articulations element.
                artTypeStr = new String[2]; artTypeStr[0] = "accent"; artTypeStr[1] = "staccato"; // accented staccato
                break;
            case Note.MARK_ACCENT_TENUTO:
                artTypeStr = new String[2]; artTypeStr[0] = "accent"; artTypeStr[1] = "tenuto"; // accented tenuto
                break;
            case Note.MARK_WEDGE_STACCATO:
                artTypeStr = new String[2]; artTypeStr[0] = "strong-accent"; artTypeStr[1] = "staccato"; // strong accent with staccato
                break;
            default: break;
            }

            XMLString xms = new XMLString();

            xms.startElement( "articulations", true); out.println( xms);

            for( int art=0; art < artTypeStr.length; art++ )
            {
                xms.clear(); xms.startElement( artTypeStr[art], false);
                String placement = "below";
                // Placement is opposite the stem: above for stem-down notes and below for all
                // others.
                if( note.getStemInfo() == Note.STEM_DOWN) placement = "above";
                xms.addAttribute( "placement", placement);
                xms.endElement( null, false); out.println( xms);
            }
            xms.clear(); xms.endElement( "articulations", true); out.println( xms);
        }
    }

    /**
     * Handles trills and mordants. Every trill variant, including the flat, sharp and natural
     * ones, is written as the same trill-mark element; mordants use their lower-cased mark name.
     * Placement is always above.
     */
    private void writeOrnaments( Note note )
    {
        if( note.getMark() == Note.MARK_NONE ) return;

        String ornamentNameStr = null;

        if( 	(note.getMark() == Note.MARK_TRILL) ||
                (note.getMark() == Note.MARK_TRILL_FLAT) ||
                (note.getMark() == Note.MARK_TRILL_SHARP) ||
                (note.getMark() == Note.MARK_TRILL_NATURAL) ||
                (note.getMark() == Note.MARK_MORDANT) ||
                (note.getMark() == Note.MARK_INVERTED_MORDANT))
        {
            XMLString xms = new XMLString();
            xms.startElement( "ornaments", true); out.println( xms);

            ornamentNameStr = Note.markToString( note.getMark()).toLowerCase();

            String placement = "above";

            if( ornamentNameStr.startsWith( "trill")) ornamentNameStr = "trill-mark";

            // let's do only one for now
            xms.clear(); xms.startElement( ornamentNameStr, false);
            xms.addAttribute( "placement", placement);
            xms.endElement( null, false); out.println( xms);

            xms.clear(); xms.endElement( "ornaments", true); out.println( xms);
        }
    }

    /**
     * Only the harmonic mark produces output; its lower-cased mark name becomes an empty element
     * inside technical.
     */
    private void writeTechnical( Note note )
    {
        // only one technical mark for now

        if( note.getMark() == Note.MARK_NONE ) return;

        String technicalNameStr = null;

        if( note.getMark() == Note.MARK_HARMONIC )
        {
            XMLString xms = new XMLString();
            xms.startElement( "technical", true); out.println( xms);

            technicalNameStr = Note.markToString( note.getMark()).toLowerCase();

            xms.clear(); xms.startElement( technicalNameStr, false);
            xms.endElement( null, false); out.println( xms);

            xms.clear(); xms.endElement( "technical", true); out.println( xms);
        }
    }

    /**
     * Slur level 1 only: start is written on the first slurred-out note and stop on the first
     * later note that is not slurred out. Notes in between write nothing, so slurs cannot overlap.
     */
    private void writeSlur( Note note )
    {
        // todo: handle crossing barline boundaries

        if( slurInProgress || note.getSlurredOut() )
        {
            // ok
        }
        else
            return;

        String tagValue = "";
        if( slurInProgress && !note.getSlurredOut())
        {
            tagValue = "stop";
            slurInProgress = false;
        }
        else if( (!slurInProgress) && note.getSlurredOut())
        {
            tagValue = "start";
            slurInProgress = true;
        }
        else if( slurInProgress && note.getSlurredOut())
        {
            return;
        }
        else if( (!slurInProgress) && (!note.getSlurredOut()))
        {
            return;
        }

        XMLString xms = new XMLString();
        xms.startElement( "slur", false);
        xms.addAttribute( "type", tagValue);
        xms.addAttribute( "number", "1");
        xms.endElement( null, false);
        out.println( xms);

    }

    /**
     * Shared by both tie writers; the first argument chooses tie, the sound element, or tied, the
     * notation element.
     */
    private void writeTieTag( String musXMLTag, String tagValue )
    {
        XMLString xms = new XMLString();
        xms.startElement( musXMLTag, false);
        xms.addAttribute( "type", tagValue);
        xms.endElement( null, false);
        out.println( xms);
    }

    /**
     * Writes the tied notation and is the only place tieInProgress changes during a note. A note
     * that is tied out while a tie runs gets stop then start and the flag stays true, so a chain
     * of three tied notes gives start, stop+start, stop.
     */
    private void writeTieNotation( Note note )
    {
        if( (!tieInProgress) && !(note.getTiedOut()) )
            return;

        // ok, there is a tie to write out
        if( tieInProgress && !note.getTiedOut())
        {
            writeTieTag( "tied", "stop");
            tieInProgress = false;
        }
        else if( (!tieInProgress) && note.getTiedOut())
        {
            writeTieTag( "tied", "start");
            tieInProgress = true;
        }
        else if( tieInProgress && note.getTiedOut())
        {
            // end of a previous tie, and beginning of a new tie
            writeTieTag( "tied", "stop" );
            writeTieTag( "tied", "start" );
        }
    }

    /**
     * Mirrors writeTieNotation with the tie element but leaves tieInProgress alone; it runs
     * earlier in the same note, inside writeDuration, so both see the same starting state.
     */
    private void writeTieNote( Note note )
    {
        if( (!tieInProgress) && !(note.getTiedOut()) )
            return;

        // ok, there is a tie to write out
        if( tieInProgress && !note.getTiedOut())
        {
            writeTieTag( "tie", "stop");
        }
        else if( (!tieInProgress) && note.getTiedOut())
        {
            writeTieTag( "tie", "start");
        }
        else if( tieInProgress && note.getTiedOut())
        {
            // end of a previous tie, and beginning of a new tie
            writeTieTag( "tie", "stop" );
            writeTieTag( "tie", "start" );
        }
    }

    /**
     * Placement is passed in by writeTupletNotation: true means below the staff, false above.
     */
    private void writeTupletStart( boolean locatedBelowStaff ) // if not, locatedAboveStaff
    {
        XMLString xms = new XMLString();
        xms.startElement( "tuplet", false);
        xms.addAttribute( "type", "start");

        if( locatedBelowStaff )
            xms.addAttribute( "placement", "below");
        else
            xms.addAttribute( "placement", "above");
        xms.endElement( null, false);
        out.println( xms);
    }

    private void writeTupletStop()
    {
        XMLString xms = new XMLString();
        xms.startElement( "tuplet", false);
        xms.addAttribute( "type", "stop");
        xms.endElement( null, false);
        out.println( xms);
    }

    /**
     * Start is written when the note opens a group: no previous note, a different tuplet number,
     * or a previous note that is not beamed out. Stop is written when there is no next note, the
     * next has a different tuplet, or this note is not beamed out. Three beamed triplet eighths
     * get start on the first and stop on the third; a lone unbeamed tuplet note gets both.
     */
    private void writeTupletNotation( Note note )
    {
        int tuplet = note.getTuplet();

        if( tuplet == 0 ) return; // not a tuplet

        Note prev = note.prevNote();

        // write a start if the previous note is not part of the same beamed tuplet
        if( prev != null )
        {
            // The two beam clauses together amount to the previous note not being beamed out.
            if( (prev.getTuplet() != tuplet ) ||  // not the same tuplet
                    (!prev.getBeamedOut() && note.getBeamedOut() ) ||
                    (!prev.getBeamedOut() && !note.getBeamedOut() ) )
            {
                boolean locatedBelowStaff = true ;
                // Stem-down notes put the bracket below and all others above; for multi-track
                // notes the track decides instead, with the bottom track placed below.
                if( note.getStemInfo() != Note.STEM_DOWN) locatedBelowStaff = false;

                if( NoteFactory.isMultiTrack( note) )
                {
                    locatedBelowStaff = note.getTrack().isBottomTrack();
                }

                writeTupletStart( locatedBelowStaff );
            }
        }
        else  // no previous note..
        {
            boolean locatedBelowStaff = true ;
            if( note.getStemInfo() != Note.STEM_DOWN) locatedBelowStaff = false;

            if( NoteFactory.isMultiTrack( note) )
            {
                locatedBelowStaff = note.getTrack().isBottomTrack();
            }

            writeTupletStart( locatedBelowStaff );
        }

        // if last note of tuplet, write out tuplet stop
        Note next = note.nextNote();
        if( next != null )
        {
            // A note that is not beamed out ends its group even if the next note carries the same
            // tuplet number.
            if( (next.getTuplet() != tuplet ) ||
                    !note.getBeamedOut() )
            {
                // last beam of the tuplet
                writeTupletStop();
            }
        }
        else // no next note
        {
            writeTupletStop();
        }
    }

    /**
     * Only the two fermata marks write anything; the upright or inverted type follows the mark.
     */
    private void writeFermata( Note note )
    {
        if( note.getMark() == Note.MARK_FERMATA || note.getMark() == Note.MARK_INVERTED_FERMATA  )
        {
            String type = (note.getMark() == Note.MARK_FERMATA ? "upright"   : "inverted" );

            XMLString xms = new XMLString();
            xms.startElement( "fermata", false);
            xms.addAttribute( "type", type);
            xms.endElement( null, false); out.println( xms);
        }
        // otherwise do nothing
    }

    /**
     * A notations element is always written, even when empty. Fermata, tuplet and tied are written
     * for every note including intervals; slur, ornaments, technical and articulations only for
     * main notes, so a chord carries them once and the slur state is not advanced by chord tones.
     */
    private void writeNotations( Note note )
    {
        XMLString xms = new XMLString();
        xms.startElement( "notations", true); out.println( xms);

        writeFermata( note);
        writeTupletNotation( note);
        writeTieNotation( note);

        if( note.isInterval() == false )
        {
            writeSlur( note);
            writeOrnaments( note);
            writeTechnical( note);
            writeArticulations( note);
        }

        xms.clear(); xms.endElement( "notations", true); out.println( xms);
    }

    // sums the durations of the following beamed notes with the same tuplet
    private double scanAheadAndCalcTotalTupletDuration( Note note )
    {
        int currentTuplet = note.getTuplet();
        double runningDuration = note.getDurationData();

        while( (note != null ) &&
                note.getBeamedOut() &&
                (note.getTuplet() == currentTuplet )
                )
        {
            // if have next note, count it if it has same tuplet
            note = note.nextNote();

            if( note != null && (note.getTuplet() == currentTuplet) )
            {
                runningDuration += note.getDurationData();
            }
        }
        return runningDuration;
    }

    /**
     * Unlike writeTupletNotation, an unbeamed note after another unbeamed note of the same tuplet
     * is not treated as a start here, so normal-type is written only once for such a run.
     */
    private boolean startOfTuplet( Note note )
    {
        boolean returnval = false;
        Note prev = note.prevNote();
        if( (prev == null ) ||
                (prev.getTuplet() != note.getTuplet() ) ||
                (!prev.getBeamedOut() && note.getBeamedOut()) )
            returnval = true;
        return returnval;
    }

    //
    //                     <!ELEMENT time-modification (actual-notes, normal-notes, normal-type?, normal-dot*)>
    //                     <!ELEMENT actual-notes (#PCDATA)>
    //                     <!ELEMENT normal-notes (#PCDATA)>
    //                     <!ELEMENT normal-type %note-type-value;>
    //                     <!ELEMENT normal-dot EMPTY>
    //                     normal-dot - not implemented
    private void writeTupletTimeModification( Note note )
    {
        XMLString xms = new XMLString();
        xms.startElement( "time-modification", true); out.println( xms);

        xms.clear(); xms.startElement( "actual-notes", true);
        xms.append( note.getTuplet() + "");
        xms.endElement( "actual-notes", true); out.println( xms);

        xms.clear(); xms.startElement( "normal-notes", true);
        // normal notes are taken as a power of two derived from the tuplet count
        xms.append( ( (int) Math.pow( 2, JMSLMath.highestPowerOfTwoLessThan(note.getTuplet())) ) + "");
        xms.endElement( "normal-notes", true); out.println( xms);

        if( startOfTuplet( note ))
        {
            // take care of normal type (eg triplet 16ths, or quintuplet half, etc)
            double tupletTimeEquiv = scanAheadAndCalcTotalTupletDuration( note );

            // Divides the group total by the normal-notes count; for example if normal-notes is 2
            // and the group totals 1.0, the normal-type duration is 0.5, an eighth.
            double normalTypeDuration = tupletTimeEquiv / ( (int) Math.pow( 2, JMSLMath.highestPowerOfTwoLessThan(note.getTuplet()) )) ;

            // The division rarely lands exactly on a core value, so it is snapped to the nearest
            // core duration before its index into durations is looked up.
            double closestDur = NoteFactory.findClosestDur(normalTypeDuration );
            int indexOfDur = Note.getIndexOfCoreDuration( closestDur );

            String normalTypeDurStr = "Normal_type_duration_not_found!";
            // An index of -1 means no core duration matched; the current note's own type is used
            // instead and a warning goes to standard error.
            if( indexOfDur != -1 )
            {
                normalTypeDurStr = durations[indexOfDur];
            }
            else
            { // use default based on current note
                normalTypeDurStr = durations[ note.getNoteDur()];
                System.err.println( "MusicXMLWriter Warning! Index of core duration not found for this tuplet, total dur of tuplet = " + tupletTimeEquiv + ", normal-type duration=" + normalTypeDuration + ", closest dur=" + closestDur );
                System.err.println( "Using " + normalTypeDurStr + ", instead (this is probably a split, or an incomplete, or an unbeamed tuplet)" );
            }

            xms.clear(); xms.startElement( "normal-type", true);
            xms.append( normalTypeDurStr);
            xms.endElement( "normal-type", true); out.println( xms);
        } // if start of tuplet

        xms.clear(); xms.endElement( "time-modification", true); out.println( xms);
    }


    /**
     * Writes one note element. Any dynamic goes in front of it, then chord, pitch or rest,
     * duration, tie, voice, type, dots, accidental, time-modification, stem, notehead, beam,
     * notations and lyric follow in the order MusicXML demands inside a note.
     */
    private void writeNote( Note n, int clefLevelOffset )
    {
        boolean accIsExpressed = false;
        String accStr = "";
        String alterVal = null;

        // Each accidental sets the printed name and the alter value; natural has no alter, so its
        // pitch is written without one.
        switch( n.getAcc() )
        {
        case Note.ACC_SHARP:            	accStr = "sharp";  accIsExpressed = true; alterVal = "1"; break;
        case Note.ACC_FLAT:             accStr = "flat"; accIsExpressed = true; alterVal = "-1"; break;
        case Note.ACC_NATURAL:            	accStr = "natural"; accIsExpressed = true; break;
        case Note.ACC_DOUBLE_FLAT:      	    accStr = "flat-flat"; accIsExpressed = true; alterVal = "-2"; break;
        case Note.ACC_DOUBLE_SHARP:        	    accStr = "sharp-sharp"; accIsExpressed = true; alterVal = "2"; break;
        case Note.ACC_QUARTERTONE_FLAT:        	    accStr = "quarter-flat";  accIsExpressed = true; alterVal = "-0.5"; break;
        case Note.ACC_THREEQUARTERTONE_FLAT:             alterVal = "-1.5"; accStr = "three-quarters-flat";  accIsExpressed = true; break;
        case Note.ACC_QUARTERTONE_SHARP:        	    accStr = "quarter-sharp";  accIsExpressed = true;  alterVal = "0.5"; break;
        case Note.ACC_THREEQUARTERTONE_SHARP:             accStr = "three-quarters-sharp";  accIsExpressed = true; alterVal =  "1.5"; break;
        default: break;
        }

        // Hiding only drops the printed accidental; alterVal is kept so the written pitch still
        // sounds altered.
        if( n.getAccHidden())
        {
            accStr = ""; // no written accidental!
            accIsExpressed = false;
        }

        // Dynamics belong to the main note only, so a chord carries one dynamic.
        if( n.isInterval() == false)
        {
            writeDynamic( n.getDynamic() );
        }

        XMLString xms = new XMLString();

        xms.startElement( "note", true);
        out.println( xms);

        // chord marks an interval as sounding with the note before it, so its duration does not
        // move the position forward.
        if( n.isInterval())
        {
            xms.clear();
            xms.startElement( "chord", false);
            xms.endElement( null, false);
            out.println( xms);
        }

        if( n.isRest())
        {
            xms.clear();
            xms.startElement( "rest", false);
            xms.endElement( null, false);
            out.println( xms);
        }
        else
        {
            writePitch( n, clefLevelOffset, alterVal);
        }

        writeDuration( n);
        if( n.isRest() == false)
        {
            writeAccidental( accIsExpressed, accStr);
        }

        if( n.getTuplet() != 0)
            writeTupletTimeModification( n);

        // check for multi-track. If so, write stem direction
        if( NoteFactory.isMultiTrack( n))
        {
            writeStemDirection( n);
        }

        writeNotehead( n);

        // Intervals skip beaming so that beamInProgress advances once per chord, not once per
        // chord tone.
        if( n.isInterval() == false )
            writeBeam( n);

        writeNotations( n); // slurs, articulations, etc.

        writeText( n);

        xms.clear();
        xms.endElement( "note", true);
        out.println( xms);
    }

    /**
     * Only explicit up and down are written; any other stem value writes nothing.
     */
    private void writeStemDirection( Note n )
    {
        switch( n.getStemInfo())
        {
        case Note.STEM_UP:
            out.println( "<stem>up</stem>");
            break;
        case Note.STEM_DOWN:
            out.println( "<stem>down</stem>");
            break;
        default: break;
        }
    }

    /**
     * Only notehead types numerically above NOTEHEAD_WHITE are written, and never on rests; the
     * x-diamond type only prints a warning and writes no element.
     */
    private void writeNotehead( Note n )
    {
        if( n.getNoteHeadType() > Note.NOTEHEAD_WHITE && !n.isRest())
        {
            switch( n.getNoteHeadType())
            {
            case Note.NOTEHEAD_X:
                out.print( "<notehead>x");
                out.println( "</notehead>");
                break;
            case Note.NOTEHEAD_X_OVAL:
                out.print( "<notehead>circle-x");
                out.println( "</notehead>");
                break;
            case Note.NOTEHEAD_X_DIAMOND:
                System.err.println( "WARNING: MusicXMLWriter.writeNotehead(), Note.NOTEHEAD_X_DIAMOND not supported");
                break;
            case Note.NOTEHEAD_WHITE_DIAMOND:
                out.print( "<notehead filled=\"no\">diamond");
                out.println( "</notehead>");
                break;
            case Note.NOTEHEAD_BLACK_DIAMOND:
                out.print( "<notehead filled=\"yes\">diamond");
                out.println( "</notehead>");
                break;
            case Note.NOTEHEAD_WHITE_TRIANGLE:
                out.print( "<notehead filled=\"no\">triangle");
                out.println( "</notehead>");
                break;
            case Note.NOTEHEAD_BLACK_TRIANGLE:
                out.print( "<notehead filled=\"yes\">triangle");
                out.println( "</notehead>");
                break;
            case Note.NOTEHEAD_WHITE_INVERTEDTRIANGLE:
                out.print( "<notehead filled=\"no\">inverted triangle");
                out.println( "</notehead>");
                break;
            case Note.NOTEHEAD_BLACK_INVERTEDTRIANGLE:
                out.print( "<notehead filled=\"yes\">inverted triangle");
                out.println( "</notehead>");
                break;
            case Note.NOTEHEAD_SLASH:
                out.print( "<notehead>slash");
                out.println( "</notehead>");
                break;
            default: break;
            }
        }
    }

    /**
     * Writes the text as lyric 1 with syllabic single, and only for main notes with non-empty
     * text.
     */
    private void writeText( Note n )
    {
        if( n.isInterval()) return;
        if( n.getText() != null && (n.getText().length() > 0) )
        {
            out.println( "<lyric number=\"1\">");
            out.println( "<syllabic>single</syllabic>");
            out.println( "<text>" + escapeXML( n.getText()) + "</text>");
            out.println( "</lyric>");
        }
    }

    // escape characters that would break the XML when writing raw text
    private static String escapeXML( String s )
    {
        // Escapes one character at a time, so an "&amp;" already in the input becomes "&amp;amp;".
        // Single quotes pass through unchanged; the callers put the result only in element text.
        // Input must not be null.
        StringBuffer sb = new StringBuffer();
        for( int i=0; i < s.length(); i++ )
        {
            char c = s.charAt( i);
            switch( c)
            {
            case '&': sb.append( "&amp;"); break;
            case '<': sb.append( "&lt;"); break;
            case '>': sb.append( "&gt;"); break;
            case '"': sb.append( "&quot;"); break;
            default: sb.append( c); break;
            }
        }
        return sb.toString();
    }

    /**
     * placement follows the stem as elsewhere, but every caller here passes false, so the
     * attribute is left off.
     */
    private void openDirection( Note note, boolean writePlacement )
    {
        XMLString xms = new XMLString();
        xms.startElement( "direction", false);

        if( writePlacement )
        {
            String placement = "below";
            if( note.getStemInfo() == Note.STEM_DOWN) placement = "above";
            xms.addAttribute( "placement", placement );
        }

        xms.endElement( null, true);
        out.println( xms); 

    }

    private void closeDirection()
    {
        XMLString xms = new XMLString();
        xms.endElement( "direction", false);
        out.println( xms);
    }

    private void openDirectionType()
    {
        XMLString xms = new XMLString();
        xms.startElement( "direction-type", false);
        xms.endElement( null, true); out.println( xms);
    }

    private void closeDirectionType()
    {
        XMLString xms = new XMLString();
        xms.endElement( "direction-type", false);
        out.println( xms);
    }

    /**
     * A crescendo wedge starts at spread 0 and its stop uses 15, while a diminuendo starts at 15
     * and stops at 0, so the hairpin opens or closes in the right direction.
     */
    private void writeCrescStart( Note note )
    {
        String relY = "10"; // fixme? todo: adjustments and for above/below. Only assuming 'below' here
        XMLString xms = new XMLString();
        xms.startElement( "wedge", false);
        xms.addAttribute( "type", "crescendo");
        xms.addAttribute( "spread", "0");
        xms.addAttribute( "relative-y", relY);
        xms.endElement( null, false);
        out.println( xms);
    }

    private void writeCrescStop()
    {
        XMLString xms = new XMLString();
        xms.startElement( "wedge", false);
        xms.addAttribute( "type", "stop");
        xms.addAttribute( "spread", "15");
        xms.endElement( null, false);
        out.println( xms);
    }

    private void writeDecrescStart( Note note )
    {
        String relY = "10"; // fixme? todo: adjustments and for above/below. Only assuming 'below' here
        XMLString xms = new XMLString();
        xms.startElement( "wedge", false);
        xms.addAttribute( "type", "diminuendo");
        xms.addAttribute( "spread", "15");
        xms.addAttribute( "relative-y", relY);
        xms.endElement( null, false);
        out.println( xms);
    }

    private void writeDecrescStop()
    {
        XMLString xms = new XMLString();
        xms.startElement( "wedge", false);
        xms.addAttribute( "type", "stop");
        xms.addAttribute( "spread", "0");
        xms.endElement( null, false);
        out.println( xms);
    }

    /**
     * Each wedge start gets its own complete direction, so one note can start both a crescendo and
     * a diminuendo.
     */
    private void handleWedgeStart( Note note )
    {
        // Wedges (crescendo, diminuendo)

        if( note.startOfCresc())
        {
            openDirection( note, false);
            openDirectionType();
            writeCrescStart( note);
            closeDirectionType();
            closeDirection();
        }

        if( note.startOfDecresc())
        {
            openDirection( note, false);
            openDirectionType();
            writeDecrescStart( note);
            closeDirectionType();
            closeDirection();
        }
    }
    
    /**
     * Called before the note is written, like the start, so the wedge stop sits at the start of
     * this note.
     */
    private void handleWedgeStop( Note note )
    {
        if( note.endOfCresc()) 
        {
            openDirection( note, false);
            openDirectionType();
            writeCrescStop();
            closeDirectionType();
            closeDirection();
        }

        if( note.endOfDecresc()) 
        {
            openDirection( note, false);
            openDirectionType();
            writeDecrescStop();
            closeDirectionType();
            closeDirection();
        }
    }

    /**
     * An 8va line is written as octave-shift type down and an 8vb as type up, matching how
     * MusicXML describes displayed pitch against sounding pitch.
     */
    private void write8vaStart( Note note )
    {
        String relY = "14"; // fixme? todo: adjustments and for above/below. Only assuming 'below' here
        XMLString xms = new XMLString();
        xms.startElement( "octave-shift", false);
        xms.addAttribute( "type", "down");
        xms.addAttribute( "size", "8");
        xms.addAttribute( "relative-y", relY);
        xms.endElement( null, false);
        out.println( xms);
    }

    private void write8vaStop()
    {
        XMLString xms = new XMLString();
        xms.startElement( "octave-shift", false);
        xms.addAttribute( "type", "stop");
        xms.addAttribute( "size", "8");
        xms.endElement( null, false);
        out.println( xms);
    }

    private void write8vbStart( Note note )
    {
        String relY = "14"; // fixme? todo: adjustments and for above/below. Only assuming 'below' here
        XMLString xms = new XMLString();
        xms.startElement( "octave-shift", false);
        xms.addAttribute( "type", "up");
        xms.addAttribute( "size", "8");
        xms.addAttribute( "relative-y", relY);
        xms.endElement( null, false);
        out.println( xms);
    }

    private void write8vbStop()
    {
        XMLString xms = new XMLString();
        xms.startElement( "octave-shift", false);
        xms.addAttribute( "type", "stop");
        xms.addAttribute( "size", "8");
        xms.endElement( null, false);
        out.println( xms);
    }

    /**
     * Called before writeNote so that the shift begins at this note.
     */
    private void handleOctaveShiftStart( Note note )
    {
        if( note.startOf8va())
        {
            openDirection( note, false);
            openDirectionType();
            write8vaStart( note);
            closeDirectionType();
            closeDirection();
        }

        if( note.startOf8vb())
        {
            openDirection( note, false);
            openDirectionType();
            write8vbStart( note);
            closeDirectionType();
            closeDirection();
        }
    }

    /**
     * Called after the note and its intervals; each stop gets an offset inside its direction.
     */
    private void handleOctaveShiftStop( Note note )
    {
        if( note.endOf8va()) 
        {
            openDirection( note, false);
            openDirectionType();
            write8vaStop();
            closeDirectionType();
            out.println("<offset>-800</offset>"); // moves the octave-shift stop back toward the note
            closeDirection();
        }

        if( note.endOf8vb()) 
        {
            openDirection( note, false);
            openDirectionType();
            write8vbStop();
            closeDirectionType();
            out.println("<offset>-800</offset>"); // moves the octave-shift stop back toward the note
            closeDirection();
        }
    }

    /**
     * Writes every note of one non-empty track; getNote(0) needs at least one note, which
     * writeOnePart ensures by skipping empty tracks. The clef level offset comes from the track's
     * own staff.
     */
    private void writeTrack( Track track )
    {
        int clefLevelOffset = track.getStaff().getClef().getClefLevelOffset();

        beamInProgress = false;
        // Slur and tie state comes from this track's previous note, the last one of the same track
        // in the previous measure, and never from the track written before.
        Note prev = track.getNote( 0).prevNote();
        slurInProgress = prev != null && prev.getSlurredOut();
        tieInProgress = prev != null && prev.getTiedOut();

        // Per note: wedge starts and stops, octave-shift start, the note, its intervals, then
        // octave-shift stop.
        for( Enumeration notes = track.elements(); notes.hasMoreElements(); )
        {
            Note n = (Note) notes.nextElement();
            handleWedgeStart( n);
            handleWedgeStop( n);

            // octave shift start is written before the note
            handleOctaveShiftStart( n);

            writeNote( n, clefLevelOffset);

            // Each interval's tie runs from the same pitch in the previous chord, not from the main
            // note's tie, which is restored for the next note.
            boolean mainNoteTie = tieInProgress;
            // Each interval's tie state comes from its own tied-in flag, so one chord tone can be
            // tied while another is not.
            for( Enumeration inotes = n.getIntervals().elements(); inotes.hasMoreElements(); )
            {
                Note intnote = (Note) inotes.nextElement();
                tieInProgress = intnote.getTiedIn();
                writeNote( intnote, clefLevelOffset );
            }
            tieInProgress = mainNoteTie;

            handleOctaveShiftStop( n);
        }
    }

    /**
     * The part id "P" plus the 1-based index must match the ids written by writePartList. Measures
     * are walked in score order and each contributes the staff at partIndex.
     */
    private void writeOnePart( int partIndex )
    {
        XMLString xms = new XMLString();

        // Slur and tie state carries across measures within a track; writeTrack takes it from each
        // track's previous note.
        slurInProgress = false; // just to be sure.
        tieInProgress = false; // just to be sure.

        // start part
        xms.startElement( "part", false);
        xms.addAttribute( "id", "P" + (partIndex+1));
        xms.endElement( null, true);
        out.println( xms);

        int numMeas = score.size();

        // -1.0 makes the first measure's tempo differ from the previous one, so the first measure
        // of the first part always gets a tempo mark.
        double prevTempo = -1.0;

        for( int measIndex =0; measIndex < numMeas; measIndex++ )
        {
            Measure m = score.getMeasure( measIndex );

            double tempo = m.getTempo().getBPM();

            // With BPMs of 120, 120 and 90, the tempo is written in measures 1 and 3 of the first
            // part only.
            boolean writeTempo = (tempo != prevTempo);
            if( partIndex != 0 ) writeTempo = false; // tempo is only written in the first part
            prevTempo = tempo;

            openMeasure( measIndex, partIndex, writeTempo);

            Staff staff = m.getStaff( partIndex);

            int numNonEmptyTracks = staff.getNonEmptyTrackCount();
            int nonEmptyTracksWrittenThisMeasure = 0;

            // Tracks are written in reverse index order, the highest track first.
            for( int tracks=0; tracks < staff.size(); tracks++ )
            {
                Track track = staff.getTrack( staff.size() - tracks -1);
                // layoutChildren runs before the emptiness test and before any note is read.
                track.layoutChildren();
                if( track.isEmpty() ) continue; // nothing to write, so it needs no backup
                writeTrack( track );
                nonEmptyTracksWrittenThisMeasure++;

                // A <backup> rewinds to the measure start, so the next track's notes overlap this
                // one instead of following it. None is written once the count of non-empty tracks
                // written reaches the non-empty track count.
                if( nonEmptyTracksWrittenThisMeasure < numNonEmptyTracks )
                {
                    // back up to the start of the measure for the next track
                    backup( track );
                }
            }
            closeMeasure( measIndex, partIndex);
        }

        // end part
        xms.clear();
        xms.endElement( "part", true);
        out.println( xms);
    }

    /**
     * Rewinds by the duration of the track just written; a track lasting 4.0 writes a backup of
     * 3840 ticks, returning to the measure start for the next track.
     */
    private void backup( Track track )
    {
        double playingDur = track.getDuration();
        int backupDur = (int) ((playingDur) * TICKS_PER_QUARTER);
        out.println( "<backup>");
        out.println( "<duration>" + backupDur + "</duration>");
        out.println( "</backup>");
    }

    /**
     * One score-part per staff, with ids P1, P2 and so on. Each part name comes from the
     * instrument of track 0 on that staff in the first measure, or "Voice n" when that track has
     * no instrument.
     */
    private void writePartList()
    {
        XMLString xms = new XMLString();

        xms.startElement( "part-list", true);
        out.println( xms);

        for( int i=0; i < score.getNumStaves(); i++ )
        {
            xms.clear();
            xms.startElement( "score-part", false);
            xms.addAttribute( "id", "P" + (i+1));
            xms.endElement( null, true);
            out.println( xms);
            {
                xms.clear(); xms.startElement( "part-name", true);

                String trackVoiceName = "Voice " + (i+1);
                if( score.getMeasure( 0).getStaff( i).getTrack(0).getInstrument() != null )
                    trackVoiceName = score.getMeasure( 0).getStaff( i).getTrack(0).getInstrument().getName(); 
                xms.append( trackVoiceName);
                xms.endElement( "part-name", true);
                out.println( xms);
            }
            xms.clear();
            xms.endElement( "score-part", true);
            out.println( xms);
        }

        xms.clear();
        xms.endElement( "part-list", true);
        out.println( xms);
    }

    private void writeWorkTitle()
    {
        XMLString xms = new XMLString(); xms.startElement( "work", true);
        out.println( xms);
        xms.clear(); xms.startElement( "work-title", true);
        xms.append( score.getName());
        xms.endElement( "work-title", true);
        out.println( xms);
        xms.clear(); xms.endElement( "work", true);
        out.println( xms);
    }

    /**
     * The order is fixed: declaration, root, work, identification, part list, then parts in staff
     * order, because the part list must come before any part that refers to its ids.
     */
    public void write()
    {
        writePrefix();

        XMLString xms = new XMLString(); 
        xms.startElement( "score-partwise", true);
        out.println( xms);

        writeWorkTitle();

        writeSoftwareIdentification();

        writePartList();

        for( int part = 0; part < score.getNumStaves(); part++ )
        {
            writeOnePart(part);
        }

        XMLString xms2 = new XMLString();
        xms2.endElement( "score-partwise", true);
        out.println( xms2);
    }
}
