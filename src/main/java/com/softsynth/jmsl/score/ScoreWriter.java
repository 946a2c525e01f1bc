package com.softsynth.jmsl.score;

import com.softsynth.jmsl.util.RunRange;
import com.softsynth.jmsl.util.TimeSignature;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Writes a Score as text commands that save each measure to a .MUS file.
 */
public class ScoreWriter {
    private Score score;

    private PrintWriter out;

    private String templateName;

    private String musPrefix;

    public static final String copyright = "copyright (C) 2000 Alex Sample, all rights reserved";

    /**
     * @param score
     *            the Score to write
     * @param out
     *            text generated will be written here
     * @param templateName
     *            name of template written after the G command
     * @param musPrefix
     *            prefix of filename from which measures will be saved
     */
    public ScoreWriter(Score score, PrintWriter out, String templateName, String musPrefix) {
        this.out = out;
        this.score = score;
        this.templateName = templateName;
        this.musPrefix = musPrefix;
    }

    /** Do the conversion. */
    public void write() {
        // The impossible -1/-1 signature differs from the first measure's, so the first measure
        // always writes its time signature.
        TimeSignature lastTimeSig = new TimeSignature(-1, -1);
        int measureNumber = 0;
        // for each measure
        for (Enumeration m = score.getScoreCollection().elements(); m.hasMoreElements(); measureNumber++) {
            Measure thisMeasure = (Measure) m.nextElement();
            out.println("rs"); // always reset and erase previous music
            out.println();
            out.println("G " + templateName);
            TimeSignature thisTimeSig = thisMeasure.getTimeSig();
            boolean writeTimeSig = !thisTimeSig.equals(lastTimeSig);
            lastTimeSig = thisTimeSig;
            int staffNumber = 1;
            // for each staff
            for (int s = thisMeasure.size() - 1; s >= 0; s--) {
                Staff thisStaff = (Staff) thisMeasure.get(s);
                // always use a full measure
                out.println("IN" + staffNumber + " 0 0 1 200");
                out.println("0 200");
                // This flag becomes writeComma in writeOneTrack, so the first pitch gets a "/"
                // separator only when M or the time signature came before it.
                boolean writingsomething = false;
                if (staffNumber == 1) {
                    out.print("M" + thisMeasure.size());
                    writingsomething = true;
                }
                if (writeTimeSig) {
                    if (writingsomething) {
                        out.print("/");
                    }
                    out.print(thisTimeSig);
                    writingsomething = true;
                }
                // for each track
                for (Enumeration t = thisStaff.elements(); t.hasMoreElements();) {
                    Track thisTrack = (Track) t.nextElement();
                    // out a track
                    writeOneTrack(thisTrack, writingsomething, staffNumber);
                }
                out.println();
                staffNumber++;
            }
            out.println("SA " + getMusFilename(measureNumber));
        }
    }

    /**
     * write out a single track (staff & channel)
     * 
     * @param todaysTrack
     *            the track to write
     * @param writeComma
     *            true if a separator should be written before any data
     * @param staffNumber
     *            the staff number; the measure length is only written for staff 1
     */
    private void writeOneTrack(Track todaysTrack, boolean writeComma, int staffNumber) {
        String oldPitch, pitchName;
        oldPitch = "";
        boolean inSkip = false;
        // Pitch names and octaves below are computed from the levels, so layout must run first.
        todaysTrack.layoutChildren(); // make sure levels are correct
        int lastOctave = -1;
        int noteNum = 0;
        for (Enumeration n = todaysTrack.elements(); n.hasMoreElements(); noteNum++) {
            Note thisNote = (Note) n.nextElement();
            if (thisNote.isRest()) {
                pitchName = "r";
            } else {
                // compute textual pitch name
                pitchName = NoteNamer.getPitchName(thisNote.getLevel(), 0);
                if (!thisNote.getAccHidden()) {
                    // Only codes 1, 2 and 3 add a suffix; any other value leaves the bare pitch
                    // name.
                    switch (thisNote.getAcc()) {
                    case Note.ACC_SHARP:
                        pitchName += "s";
                        break;
                    case Note.ACC_FLAT:
                        pitchName += "f";
                        break;
                    case Note.ACC_NATURAL:
                        pitchName += "n";
                        break;
                    }
                }
                int octave = NoteNamer.getOctaveName(thisNote.getLevel(), 0);
                // The octave digit is written only when it changes, so a note in the same octave
                // as the previous pitch is compared against a name without its digit.
                if (octave != lastOctave) {
                    pitchName += octave;
                    lastOctave = octave;
                }
            }
            if (writeComma && !inSkip)
                out.print("/");
            // A repeat of the previous entry is written as a bare "/" instead of the name, and the
            // next entry then skips its own separator; for example a, a, b prints "a//b". The last
            // note is always written out in full.
            if (oldPitch.equals(pitchName) && (noteNum != todaysTrack.size() - 1)) {
                out.print("/");
                inSkip = true;
            } else {
                out.print(pitchName);
                inSkip = false;
            }

            oldPitch = pitchName;
            // write comma before any subsequent data on this track
            writeComma = true;
        }
        // Write measure length.
        if (staffNumber == 1) // only do this for staff 1
        {
            if (writeComma)
                out.print("/");
            out.print("M");
            writeComma = true;
        }
        out.println(";");
        // note dur
        boolean writeDurComma = false;
        String oldDur, durString;
        oldDur = "";
        noteNum = 0;
        for (Enumeration n = todaysTrack.elements(); n.hasMoreElements(); noteNum++) {
            Note thisNote = (Note) n.nextElement();
            durString = noteDurString(thisNote);
            if (writeDurComma && !inSkip)
                out.print("/");
            // This uses the same repeat rule as the pitches: a duration equal to the previous one
            // becomes "/", except on the last note.
            if (oldDur.equals(durString) && (noteNum != todaysTrack.size() - 1)) {
                out.print("/");
                inSkip = true;
            } else {
                out.print(durString);
                inSkip = false;
            }

            oldDur = durString;
            // write comma before any subsequent data on this track
            writeDurComma = true;
        }
        out.println(";"); // end of note durations
        // note rhythm
        out.println(";"); // do rhythm after note durs.
        boolean writeRhythm = false;
        boolean tupletFound = false;
        boolean firstTuplet = true;
        String runStr;
        String tupletString = "";
        RunRange todaysRun;
        int note = 0;
        boolean inRun = false;
        int beamedTuplet = 0;
        // look for ranges of beamed notes
        todaysRun = new RunRange();
        for (Enumeration n = todaysTrack.elements(); n.hasMoreElements();) {
            Note thisNote = (Note) n.nextElement();
            if (thisNote.getBeamedOut()) {
                // found a note with a beamstate in it
                if (!inRun) {
                    // note is beamed and we haven't been looking at it already
                    todaysRun.setStartIndex(note + 1);
                    inRun = true;
                    beamedTuplet = thisNote.getTuplet();
                }

            }
            else {
                // note without beam state
                if (inRun) {
                    // and there was a run of beamable notes in there
                    todaysRun.setEndIndex(note + 1);
                    inRun = false;
                    boolean rhythmRun = true;
                    // figure the rhythm
                    // if we are in a tuplet and a run contains a rest
                    if (beamedTuplet != 0)
                        if (startsOrEndsWithARest(todaysTrack, todaysRun.getStartIndex() - 1, todaysRun.getEndIndex() - 1)
                                || BeamRenderer.containsDursBiggerThanEighth(todaysTrack, todaysRun.getStartIndex() - 1, todaysRun.getEndIndex())) {
                            if (tupletFound)
                                tupletString += "/";
                            tupletString += rangeString(todaysRun, todaysTrack, beamedTuplet, -1, true, 
                            		startsWithRest(todaysTrack,todaysRun.getStartIndex() - 1),
                            		endsWithRest(todaysTrack,todaysRun.getEndIndex() - 1));
                            tupletFound = true;
                            rhythmRun = false;
                        }
                    // figure out if there are sixteenths (durs > 3)
                    Vector noteVector = new Vector();
                    for (int i = 0; i < todaysRun.getEndIndex(); i++) {
                        noteVector.addElement(todaysTrack.get(i));
                    }
                    for (int run = todaysRun.getStartIndex() - 1; run < todaysRun.getEndIndex();) {
                        RunRange subRun = BeamRenderer.findDurationRun(noteVector, run, 3);
                        if (subRun.isValid() && subRun.length() > 1) {
                            String starttied = "";
                            if (beamedTuplet != 0 && rhythmRun)
                                runStr = rangeString(subRun, todaysTrack, beamedTuplet, 0, false);
                            else
                                runStr = rangeString(subRun, todaysTrack, 0, 0, false);
                            if (runStr.length() > 0) {
                                if (writeRhythm)
                                    out.print("/");
                                out.print(runStr);
                                writeRhythm = true;
                            }
                            // Scanning resumes after the sub-run, so sub-runs never overlap.
                            run = subRun.getEndIndex() + 1;
                        } else
                            run++;
                    }
                }
            }
            note++;
        }

        out.println(";");
        out.print(tupletString);
        out.println(";");
    }

    /**
     * Compute a .MUS filename for a measure number: the prefix followed by two digits and a letter.
     */
    private String getMusFilename(int measureNumber) {
        // we allow 26*10*10 files
        char ones = (char) ('A' + measureNumber % 26);
        // Example: measure 27 gives ones 'B', tens '1' and hundreds '0', so the name is prefix +
        // "01B.MUS". Names repeat after 2600 measures.
        char tens = (char) ('0' + measureNumber / 26 % 10);
        char hundreds = (char) ('0' + (measureNumber / 260) % 10);
        return musPrefix + hundreds + tens + ones + ".MUS";
    }

    /**
     * Get the duration string for a note, including tuplet and dot markings.
     */
    String noteDurString(Note thisNote) {
        String durString;
        int tuplet = thisNote.getTuplet();
        if (tuplet == 0)
            durString = Note.coreDurationNames[thisNote.getNoteDur()];
        else {
            // Triplets of a sixteenth or longer use the T prefix. Other tuplets write 4 divided
            // by the duration, truncated; for example 0.25 gives "16".
            if (tuplet == 3 && thisNote.getNoteDur() <= Note.SIXTEENTH)
                durString = "T" + Note.coreDurationNames[thisNote.getNoteDur()];
            else
                durString = "" + (int) (4.0 / thisNote.getDurationData());
        }
        for (int i = 0; i < thisNote.getNumDots(); i++) {
            durString += ".";
        }
        return (durString);
    }

    /**
     * Convenience method to make a range into a string. 1-based. if not a tuplet it will be "start end". if it is a tuplet, it will
     * be start (tuplet*100+end).
     */
    static String rangeString(RunRange rng, Track todaysTrack, int tuplet, int offset, boolean addPlaceBefore) {
        return rangeString(rng, todaysTrack, tuplet, offset, addPlaceBefore, false, false);
    }
    
    static String rangeString(RunRange rng, Track todaysTrack, int tuplet, int offset, boolean addPlaceBefore, boolean startWithRest, boolean endWithRest) {
        // The offset converts the run's indices to 0-based track indices before mapping them; the
        // callers here pass -1 for 1-based runs.
        int startIndex = trackIndexToBeamableNoteIndex(todaysTrack, rng.getStartIndex() + offset, true) + 1;
        int endIndex = trackIndexToBeamableNoteIndex(todaysTrack, rng.getEndIndex() + offset, false) + 1;
        String special1 = "";
        String special2 = "";
        // A single-note range is widened one place to the left and marked ".4"/".3". A start or
        // end rest gets only its own marker.
        if (addPlaceBefore && startIndex == endIndex) {
            startIndex--;
            special1 = ".4";
            special2 = ".3";
        } else {
            if (addPlaceBefore && startWithRest) {
            	startIndex--;
            	special1 = ".4";
            }
            if (addPlaceBefore && endWithRest) {
            	special2 = ".3";
            }
        }
        // An empty range yields "" and the caller prints nothing. For tuplets the end is encoded
        // as tuplet*100+end; for example start 3, end 5 and tuplet 3 give "3 305".
        if (startIndex == endIndex)
            return "";
        else if (tuplet == 0)
            return startIndex + special1 + " " + endIndex + special2;
        else
            return startIndex + special1 + " " + (tuplet * 100 + endIndex) + special2;
    }

    // take the index in a note sequence including all notes and
    // return the index of the beamable note of which it is the "last"
    // possibly equal to it.
    static int trackIndexToBeamableNoteIndex(Track t, int trackIndex, boolean enforceForward) {

        // This counts the beamable notes at or before trackIndex, minus one, giving a 0-based
        // beamable index. It stays -1 if there are none.
        int returnVal = -1;
        for (int i = 0; i <= trackIndex; i++) {
            if (((Note) t.get(i)).isBeamable())
                returnVal++;
        }
        // When going forward from a non-beamable note, this moves to the next beamable note if one
        // exists. For example, with beamable flags [yes, no, yes], index 1 maps to 1 instead of 0.
        if (enforceForward && !((Note) t.get(trackIndex)).isBeamable()) {
            boolean foundBeamableNote = false;

            for (; trackIndex < t.size() && !foundBeamableNote;) {
                foundBeamableNote = ((Note) t.get(trackIndex)).isBeamable();
                trackIndex++;
            }
            if (foundBeamableNote)
                returnVal++;
        }
        return returnVal;

    }

    // return if the note is a rest
    boolean startsWithRest(Track thisTrack, int i) {
    	return (((Note) thisTrack.get(i)).isRest());
    }

    // return if the note is a rest
    boolean endsWithRest(Track thisTrack, int i) {
        return (((Note) thisTrack.get(i)).isRest());
    }

    // return if either of the indices index a rest
    boolean startsOrEndsWithARest(Track thisTrack, int startIndex, int endIndex) {
        // Both indices are 0-based and must lie inside the track.
        return (((Note) thisTrack.get(startIndex)).isRest()
                || ((Note) thisTrack.get(endIndex)).isRest());
    }

}
