/*
 * Writes a Score out as LilyPond text files. The constructor checks the output name and runs the
 * duration and repeat reporters. write() then walks each staff through every measure into its own
 * part file, writes a main file that includes every part, and writes one wrapper file per part.
 * Per-staff drawing state lives in instance fields and is cleared by resetState between staves, so
 * clef, meter, tempo and open beams, slurs, hairpins, octave shifts and tuplets are emitted only
 * when they change. All fixed output text comes from the strings table built in the static
 * initializer. The out field is reassigned for each file, and every print helper writes to
 * whichever file is open at the time.
 */
package com.softsynth.jmsl.score.util;

import com.softsynth.jmsl.Instrument;
import com.softsynth.jmsl.InstrumentAdapter;
import com.softsynth.jmsl.JMSLRandom;
import com.softsynth.jmsl.score.Clef;
import com.softsynth.jmsl.score.KeySignature;
import com.softsynth.jmsl.score.Measure;
import com.softsynth.jmsl.score.Note;
import com.softsynth.jmsl.score.NoteNamer;
import com.softsynth.jmsl.score.Orchestra;
import com.softsynth.jmsl.score.Score;
import com.softsynth.jmsl.score.Staff;
import com.softsynth.jmsl.score.Tempo;
import com.softsynth.jmsl.score.Track;
import com.softsynth.jmsl.score.operators.DurationReporter;
import com.softsynth.jmsl.score.operators.UnbalancedRepeatsReporter;
import com.softsynth.jmsl.util.JMSLMath;
import com.softsynth.jmsl.util.TimeSignature;

import java.awt.Color;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Utility class to write a JMSL Score to LilyPond files.
 */
public class LilyPondWriter {
	/**
	 * Final, so it is assigned exactly once, inside the static initializer.
	 */
	public static final String LY_VERSION;
	/**
	 * Indexed table of output text fragments, filled by the static initializer. The instance
	 * initializers for fileName and headerPairs read it, which works because static initialization
	 * completes before any constructor runs.
	 */
	private static String[] strings;
	/**
	 * Replaced in the constructor by the output file's name, possibly truncated. It is then the
	 * stem from which getOutputFileName and writePartFiles build every part file name.
	 */
	private String fileName = strings[233];
	/**
	 * Absolute parent directory of the output file, set in the constructor. All staff and part
	 * files are created in it.
	 */
	private String outputDir = null;
    /**
     * Writer for the file currently being produced. writeStaffFile, writeMainFile and
     * writePartFiles each open a new one, and each file is closed before the next is opened.
     */
    private PrintWriter out;
    private Score score;
    private TimeSignature lastTimeSig = null;
    /**
     * One slot per staff, indexed by Staff.getStaffIndex(). resetState does not clear it, so each
     * staff compares against its own previous measure.
     */
    private KeySignature[] lastKeySigs;
    private Clef lastClef = null;
    /**
     * Tuplet value of the group currently open in the output, with 0 meaning none. Only setTuplet
     * opens a group, and setTuplet, write() and finishStaff close it.
     */
    private int currentTuplet = 0;
    private Tempo lastTempo = null;
    /**
     * Together with lastNoteNamed, this is updated by notePrefix for single notes only, so chord
     * members do not change it.
     */
    private String lastHeadName = "";
    private boolean lastNoteNamed = true;
    private boolean beamOpen = false;
    private boolean slurOpen = false;
    private boolean crescOpen = false;
    /**
     * 1 while an 8va shift is open, -1 while an 8vb shift is open, 0 otherwise. It is driven by
     * printOctaveMark and closed at staff end by printPendingMarks.
     */
    private int octaveShift = 0;
    /**
     * Set when a beam group starts and isShortBeamed approves it. While true, printBeam and
     * printPendingMarks emit no beam open or close markup for that group.
     */
    private boolean shortBeamGroup = false;
    /**
     * Ensures strings[25] is printed only before the first tempo line of each staff; resetState
     * clears it.
     */
    private boolean tempoPrinted = false;
    /**
     * Staff file names in staff order, appended by writeStaffFile. printPartIncludes,
     * printPartsScore and writePartFiles read it and rely on that order matching staff indexes.
     */
    private Vector partFileNames;
    private File outputFile;
    /**
     * Text from DurationReporter, prefixed with a score-name header by checkDurations when
     * durationErrorsInScore reports errors.
     */
    private String durationReport;
    private String repeatReport;
    /**
     * When true, note text is collected into textWords and printed after the staff by printPartEnd
     * instead of being attached inline to each note.
     */
    private boolean multiStaffPart = false;
    private Vector textWords = new Vector();
    
    // Ensure filenames are valid with different operating systems
    private static final String[] invalidFileChars = new String[] {"", "", "", "", "", "" , "", "", "", "", "", "" , " "};

    /**
     * Read in pairs by printPreamble. Each even entry is a header command and the following odd
     * entry is a field string that printVoiceHeader splits into title, last name and first name.
     * The ten entries give five calls.
     */
    private String[] headerPairs = new String[] {
     		strings[234], strings[235], strings[240], strings[236], 
            strings[238], strings[239], strings[231],
            strings[241], strings[230], strings[232]
            };
    
    /**
     * Set by printRepeatEnd for each measure and read by printRepeatStart. writeStaff calls the
     * start check before the end check, so the start of a measure sees whether the previous
     * measure on that staff ended a repeat.
     */
    private boolean afterRepeatEnd = false;
    /**
     * Last notehead colour emitted. getColorMarkup writes colour markup only when a note differs
     * from this. resetState does not clear it, so it carries across chord members, measures and
     * staves.
     */
    Color lastNoteColor = null;

	/**
	 * Throws IOException for a bad name before any report runs or any file is opened. The
	 * reporters run here, so their results are available before write() is called.
	 */
	public LilyPondWriter(Score score, File outputFile) throws IOException {
		super();
		this.score = score;
		this.outputFile = outputFile;
		fileName = outputFile.getName();
		if (isInvalidFileName(fileName)) {
			throw new IOException(strings[237] + fileName + "");
		}
		// Repeats are checked after durations, but the two reports are independent, and each needs
		// only the score set above.
		checkDurations();
		checkRepeats();
		if (fileName.indexOf("") != -1) {
			fileName = fileName.substring(0, fileName.indexOf(""));
		}
		// getAbsoluteFile() comes first so that a bare relative name still yields a parent
		// directory for the part files.
		outputDir = outputFile.getAbsoluteFile().getParentFile().getAbsolutePath();
		// Sized from the score's staff count so printKeySignature can index by staff without a
		// bounds check.
		lastKeySigs = new KeySignature[score.getNumStaves()];
	}

    /**
     * durationReport is assigned before durationErrorsInScore is called, because that check reads
     * the field rather than a parameter.
     */
    private void checkDurations() {
    	DurationReporter reporter = new DurationReporter();
    	reporter.operate(score);
    	durationReport = reporter.getResultString();
    	if (durationErrorsInScore()) {
    		durationReport = strings[109] + score.getName() + strings[143] + 
        	strings[142] + durationReport;
    	}
    }
    
    /**
     * Same pattern as checkDurations. repeatReport must hold the raw reporter text before
     * unbalancedRepeatsErrorsInScore inspects it.
     */
    private void checkRepeats() {
    	UnbalancedRepeatsReporter reporter = new UnbalancedRepeatsReporter();
    	reporter.operate(score);
    	repeatReport = reporter.getResultString();
    	if (unbalancedRepeatsErrorsInScore()) {
    		repeatReport = strings[109] + score.getName() + strings[107] + 
        	strings[108] + repeatReport;
    	}
    }      
 
 
    /**
     * Returns true as soon as the name contains any entry of invalidFileChars. It tests the
     * fileName field, and the constructor passes that same value, so the two agree.
     */
    private boolean isInvalidFileName(String fileName2) {
		boolean result = true;
		for (int i = 0; i < invalidFileChars.length ; i++) {
			if (fileName.indexOf(invalidFileChars[i]) != -1) {
				result = false;
				break;
			}
		}
		return !result;
	}

	/**
	 * A note has text only when getText() is non-null and non-empty.
	 */
	boolean hasText(Note note) {
    	return (note.getText() != null) && 
    		(note.getText().length() > 0);
    }
    
    boolean hasStaffText(int staffNumber) {
    	boolean allNotesHaveText = true;
    	// The scan result is not used; this always reports no staff text
    	for (int i = 0; i < score.size(); i++) {
    		Measure measure = score.getMeasure(i);
    		Staff staff = measure.getStaff(staffNumber);
    		for (int k = 0; k< staff.size(); k++) {
    			Track track = staff.getTrack(k);
    			for (Enumeration e = track.elements(); e.hasMoreElements();) {
    				Note note = (Note) e.nextElement();
    				// Rests and notes tied in from a previous note are skipped, so they never
    				// count toward the all-have-text check.
    				if (note.isRest() || note.getTiedIn()) continue;
    				allNotesHaveText = allNotesHaveText && hasText(note);
					if (!allNotesHaveText) break;
    			}
    		}
    	}
    	System.out.println(strings[60]);
        return false;
    }  
    
    /**
     * Staves are written one at a time, each to its own file, with measures walked in order inside
     * each staff. The main file and the part wrappers are written only after the loop, because
     * they need the complete partFileNames list.
     */
    public void write() throws IOException {
        int numStaves = score.getNumStaves();
        partFileNames = new Vector();
    	for (int s = 0; s < numStaves; s++) {
    		multiStaffPart = hasStaffText(s);
    		if (multiStaffPart) {
    			textWords = new Vector();
    			System.out.println(strings[188] + s + strings[190]);
    		}
    		writeStaffFile(s);
    		// Runs after the new file is open and before the first measure, so the staff re-emits
    		// its clef, meter and tempo at its first measure instead of inheriting them from the
    		// previous staff.
    		resetState();
    		printMultiStaffGap();
	        for (int i = 0; i < score.size(); i++) {
		        Measure measure = score.getMeasure(i);
		        // Each measure is preceded by a marker line carrying its 1-based number, so
		        // measure 0 of the score is labelled 1.
		        out.println(strings[189] + (i+1));
		        // A tuplet still open from the previous measure is closed at the barline.
		        // currentTuplet is then zeroed, so the next tuplet note reopens a group through
		        // setTuplet.
		        if (currentTuplet != 0) {
		            printCloseGroup();
		        }
		        currentTuplet = 0;
	            Staff staff = measure.getStaff(s);
	            // Instrument names are printed once per staff, at the first measure, and only when
	            // that staff has an instrument.
	            if ((i == 0) && (staff.getInstrument() != null)) {
	            	printInstrumentName(staff);
	            }
	            writeStaff(staff);
	        }
	        // Closes any octave shift, hairpin, slur or long beam left open after the last note.
	        // This must run before finishStaff closes the file.
	        printPendingMarks();
	        printPartEnd();
	        finishStaff();
        }
        writeMainFile();
        writePartFiles();
	}

    private void printMultiStaffGap() {
    	if (multiStaffPart) out.println("");
	}

	/**
	 * For a text staff, writes strings[34] and then every collected word in note order, each
	 * followed by a space.
	 */
	private void printPartEnd() {
		if (multiStaffPart) {
    		out.println("");
    		out.println(strings[34]);
    		for (Enumeration e = textWords.elements(); e.hasMoreElements();) {
        		out.print((String) e.nextElement() + " ");
    		}
    		out.println("");
    	}
	}

	/**
	 * A one-character measure text is wrapped between strings[26] and strings[28] and the method
	 * returns early. Longer text instead gets strings[27] as its prefix.
	 */
	private void printMeasureText(Measure measure) {
		if ((measure.getMeasureText() != null) && (measure.getMeasureText().length() > 0)) {
			out.println(strings[29]);
			if (measure.getMeasureText().length() == 1) {
				out.println(strings[26] + measure.getMeasureText() + strings[28]);
				return;
			}
			out.println(strings[27] + measure.getMeasureText() + "");
		}
		
	}

	/**
	 * The beam close is skipped for short groups because printBeam never printed an opening for
	 * them.
	 */
	private void printPendingMarks() {
		if (octaveShift != 0) out.println(strings[205]);
		if (crescOpen) out.print(strings[141]);
		if (slurOpen) out.print(strings[138]);
		if (beamOpen && !shortBeamGroup) out.print(strings[213]);
	}

	/**
	 * A report counts as containing errors when it is non-null and lacks the fragment
	 * strings[170]. The repeat check below uses the opposite test.
	 */
	public boolean durationErrorsInScore() {
		return ((durationReport != null) && 
			(durationReport.indexOf(strings[170]) == -1));
	}

	public String getDurationErrorReport() {
    	return durationReport;
    }

	/**
	 * The report is lower-cased first, so the match against strings[171] ignores case. Here the
	 * presence of the fragment means errors were found.
	 */
	public boolean unbalancedRepeatsErrorsInScore() {
		return ((repeatReport != null) && 
			(repeatReport.toLowerCase().indexOf(strings[171]) != -1));
	}
	
	public String getUnbalancedRepeatsErrorReport() {
		return repeatReport;
	}   
	
	/**
	 * When the separator is present, the text before it becomes the long name and the text after
	 * it the short name. Otherwise both lines use the full instrument name.
	 */
	private void printInstrumentName(Staff staff) {
    	String rawName = staff.getInstrument().getName();
    	String instrumentName = rawName;
    	String shortInstrumentName = rawName;
    	if (rawName.indexOf("") != -1) {
    		instrumentName = rawName.substring(0,rawName.indexOf(""));
    		shortInstrumentName = rawName.substring(rawName.indexOf("") + 1,rawName.length());
    	}
    	out.println("\n");
    	out.println(strings[174] + instrumentName + strings[3]);
    	out.println(strings[175] + shortInstrumentName + strings[3]);
    }
    

	/**
	 * Opens the chosen output file itself, replacing any existing content. It includes every part
	 * file and then lists each part number inside the strings[210] and strings[211] block written
	 * by printPartsScore.
	 */
	private void writeMainFile() throws IOException {
    	out = new PrintWriter(new FileWriter(outputFile));
    	printVersion(); 
		printHeaderComment();
		printLyHeader();
		printSetup();
    	
        out.println(strings[169]);
        printStyleDefs();
        printPartIncludes();
        printTitleBlock();
        printLayoutDefs();
        printBlankLine();
        printClosing();
        printPartsScore();
        printCloseGroup();
        out.close();
	}

	/**
	 * Builds one wrapper file per staff. Each wrapper includes all part files but its score block
	 * names only that staff's part number. The staff counter advances together with the
	 * enumeration, which is correct only because partFileNames is in staff order.
	 */
	private void writePartFiles() throws IOException {
		File file;
		int staff = 0;
		for (Enumeration e = partFileNames.elements(); e.hasMoreElements();) {
			// The part name comes from the instrument of the staff in the first measure. A staff
			// without an instrument is named strings[245] followed by its index, for example index
			// 3 gives strings[245] + "3".
			Staff partStaff = score.getMeasure(0).getStaff(staff);
			String partName = strings[245] + staff;
			if (partStaff.getInstrument() != null) {
				partName = partStaff.getInstrument().getName();
				// Strip off short name portion
				if (partName.indexOf("") != -1) {
					partName = partName.substring(0, partName.indexOf(""));
				}
			}
			// Strip off part number portion
			String partFileName = (String)e.nextElement();
			// The leading part of the stored staff file name becomes the part number that the
			// score block below refers to.
			String partNumber = partFileName.substring(0, partFileName.indexOf(""));
	    	partFileName = fileName + "" + sanitizeName(partName) 
	    		+ strings[22];
        	// Progress goes to standard output, one line per wrapper file.
        	System.out.println(strings[243] + partFileName);
	    	file = new File(outputDir, partFileName);
	    	out = new PrintWriter(new FileWriter(file));
	    	printVersion(); 
			printHeaderComment();
			printSetup();
			printStyleDefs();
	        printPartIncludes();
	        printHeaderBlock(partName);
	        printLayoutDefs();
	        printBlankLine();
	        printClosing();
	        out.println(strings[244]);
	        out.println(strings[210]);
	        out.println(strings[212] + partNumber);
	        out.println(strings[211]);
	        
	        printCloseGroup();
	        
	        out.close();
	        staff++;
		}
	}

	private void printClosing() {
		out.println(strings[127]);	
	}

	/**
	 * Only spaces are changed, for example "Alto Sax" becomes "Alto_Sax". Every other character
	 * passes through unchanged.
	 */
	private String sanitizeName(String name) {
		return name.replace(' ', '_');
	}

	private void printPartIncludes() {
        for (Enumeration e = partFileNames.elements(); e.hasMoreElements();) {
        	String partName = (String) e.nextElement();
        	out.println(strings[33] + partName + "");
        }
	}

    /**
     * Lists each part number in partFileNames order between the strings[210] and strings[211]
     * lines, so the combined score follows staff order.
     */
    private void printPartsScore() {
    	out.println(strings[210]);
        for (Enumeration e = partFileNames.elements(); e.hasMoreElements();) {
        	String partFileName = (String) e.nextElement();
        	// Strip off part number portion of name
        	String partNumber = partFileName.substring(0, partFileName.indexOf(""));
        	out.println(strings[212] + partNumber);
        }
    	out.println(strings[211]);
	}

	/**
	 * Clears only state that must not leak from one staff into the next. lastKeySigs,
	 * lastNoteColor, afterRepeatEnd, textWords and multiStaffPart are left as they are.
	 */
	private void resetState() {
        lastTimeSig = null;
        lastClef = null;
        currentTuplet = 0;
        beamOpen = false;
        slurOpen = false;
        crescOpen = false;
        shortBeamGroup = false;
        lastHeadName = "";
        lastNoteNamed = true;
        octaveShift = 0;
        tempoPrinted = false;
        lastTempo = null;
	}

	/**
	 * The name is recorded before the file is opened, so partFileNames keeps staff order. The
	 * writer is left open for write() to add measures, and finishStaff closes it.
	 */
	private void writeStaffFile(int staffNumber) throws IOException {
		String fileNameVoice = getOutputFileName(staffNumber);
		partFileNames.addElement(fileNameVoice);
		out = new PrintWriter(new FileWriter(new File(outputDir, fileNameVoice)));
		printVersion(); 
		printHeaderComment();
		printPreamble();
		// The staff number is shown 1-based, so staff 0 prints as 1.
		out.println(strings[168] + (staffNumber + 1) + "\n");
		printPartLabel(fileNameVoice);
		printBlankLine();
		printPaperBlock();
		printLayoutEnd();
	}

	/**
	 * Splits headerFields with StringTokenizer and reads exactly three tokens. A field string with
	 * fewer than three tokens throws NoSuchElementException. The first and last names are each
	 * printed twice, once after each of two type lines.
	 */
	private void printVoiceHeader(String headerCmd, String headerFields) {
		StringTokenizer st = new StringTokenizer(headerFields,"");
		String title = st.nextToken();
		String lastName = st.nextToken();
		String firstName = st.nextToken();
		String type = strings[9];
    	// The title comparison ignores case. Any other title leaves the default strings[9].
    	if (title.equalsIgnoreCase(strings[13])) {
    		type = strings[10];
    	}
		out.println(headerCmd + strings[8]);
		out.println(strings[0]);
		out.println(strings[7]);
		out.println(strings[6]);
		out.println(strings[4] + type + strings[3] + 
			firstName + strings[15] + lastName + strings[12]);
		out.println(strings[14]);
		out.println(strings[11]);
		out.println(strings[5]);
		out.println(strings[2] + type + strings[3] + 
			firstName  + strings[15] + lastName + strings[12]);
		out.println(strings[1]);
		out.println(strings[16]);
		out.println("");
	}

	/**
	 * Writes the shared header definitions, then one voice header per pair: headerPairs.length/2
	 * gives five calls for ten entries.
	 */
	private void printPreamble() {
        printHeaderDefs();
        for (int i = 0; i < headerPairs.length/2; i++) {
        	printVoiceHeader(headerPairs[2*i], headerPairs[2*i+1]);
        }	
	}

	/**
	 * Two definition blocks that share every line except the first and the fourth, which use
	 * strings[41] and strings[49] in one and strings[36] and strings[47] in the other.
	 */
	private void printHeaderDefs() {
		out.println(strings[41]);
		out.println(strings[42]);
		out.println(strings[45]);
		out.println(strings[49]);
		out.println(strings[44]);
		out.println(strings[40]);
		out.println(strings[46]);
		out.println(strings[43]);
		out.println(strings[37]);
		out.println(strings[48]);
		out.println(strings[39]);
		out.println(strings[38]);
		out.println("");
		out.println(strings[36]);
		out.println(strings[42]);
		out.println(strings[45]);
		out.println(strings[47]);
		out.println(strings[44]);
		out.println(strings[40]);
		out.println(strings[46]);
		out.println(strings[43]);
		out.println(strings[37]);
		out.println(strings[48]);
		out.println(strings[39]);
		out.println(strings[38]);
		out.println("");
	}

	private void printLayoutEnd() {
		out.println(strings[105]);
		out.println(strings[106]);
	}

	private void printPaperBlock() {
		out.println(strings[102]);
		out.println(strings[103]);
		out.println(strings[104]);
		out.println(strings[101]);
	}

	private void printStyleDefs() {
		out.println(strings[225]);
		out.println(strings[224]);
    	out.println(strings[226]);
		out.println(strings[228]);
		out.println(strings[222]);
		out.println(strings[229]);
		out.println(strings[223]);
		out.println(strings[227]);
	}

	private void printLyHeader() {
		out.println(strings[35]);
	}

	private void printSetup() {
		out.println(strings[97]);
		out.println(strings[100]);
		out.println(strings[95]);
		out.println(strings[96]);
		out.println(strings[94]);
		out.println(strings[99]);
		out.println(strings[98]);
	}

	/**
	 * Written with print, not println, so strings[8] ends the line for whatever follows.
	 */
	private void printPartLabel(String fileName) {
		String partNum = fileName.substring(0,fileName.indexOf(""));
    	out.print("" + partNum + "" + strings[8]);
	}

	/**
	 * The unconditional close ends the staff's music. After out.close() the writer must not be
	 * used until the next file is opened.
	 */
	private void finishStaff() {
    	// If we get to the end of the staff, and we still
    	// have a current tuplet, close the group
    	if (currentTuplet != 0) {
    		printCloseGroup();
    	}
        printCloseGroup();
    	out.close();
    }

	private void printBlankLine() {
		out.println("");
	}      

	/**
	 * A single closing fragment shared by tuplets, multi-track voices, repeats, files and the
	 * grace note group.
	 */
	private void printCloseGroup() {
		out.println(strings[144]);
	}

	// Returns true while every track of the staff is empty
    private boolean isStaffEmpty(Staff staff) {
    	boolean allTracksEmpty = true;
    	// Stops at the first track that has notes. A staff with no tracks at all counts as empty.
    	for(int v = 0; v < staff.size() ; v++) {
    		allTracksEmpty = (staff.getTrack(v).size() == 0);	
    		if (!allTracksEmpty) break;
    	}
    	return allTracksEmpty;
    }

	/**
	 * Measure-level markup is written in a fixed order: text, repeat start, tempo, key, meter,
	 * clef. An empty staff gets only an inline meter and the repeat end. Otherwise each track is
	 * written in reverse index order, and the per-note open and close marks follow each note's
	 * text.
	 */
	private void writeStaff(Staff staff) throws IOException {
		printMeasureText(staff.getMeasure());
		printRepeatStart(staff);
		printTempo(staff);
		printKeySignature(staff);
    	printMeter(staff);
    	printClef(staff);
    	if (isStaffEmpty(staff)) {
    		printMeterInline(staff);
    		printRepeatEnd(staff);
    		return;
    	}
    	boolean multi = staff.isMultiTrack();
    	if (multi) {
    		// Multi-track staves are wrapped in strings[185] and strings[186], with strings[187]
    		// between voices but not after the last one written, track 0.
    		out.print(strings[185]);
    	}
    	for (int v = (staff.size() - 1); v >= 0 ; v-- ) {
	        Track track = staff.getTrack(v);
	    	// Called before the notes are read, so the loop below works on the track after its
	    	// layout pass.
	    	track.layoutChildren();
        	if (multi) {
        		printBlankLine();
        	}
	        for (int n = 0; n < track.size(); n++) {
	            Note note = track.getNote(n);
	            noteHook(note);
	            // Tack on octaveshift statements
	            printOctaveMark(note);
				printNoteLine(staff, note);
				printCrescendo(note);
                printSlur(note);
                printBeam(note);
	        }
	        if (multi) {
	        	printCloseGroup();
        	}
        	if (multi && (v != 0)) {
	        	out.println(strings[187]);
        	}
    	}
    	if (multi) {
    		out.println(strings[186]);
        }
	    printRepeatEnd(staff);
	}

	/**
	 * Odd track indexes get strings[184] and even ones strings[183]; for example track 3 gets
	 * strings[184] and track 0 gets strings[183].
	 */
	private String appendParityMark(int trackIndex, String single) {
		String suffix = (trackIndex % 2 == 1) ?
				strings[184] :
				strings[183];
		return "" + single + suffix;

	}

	/**
	 * The current key is stored before the comparison, so the next measure on this staff compares
	 * against this one. Output happens only on the first measure or when the key changes.
	 */
	private void printKeySignature(Staff staff) {
		int signatureLevel = staff.getKeySignature().getNumAccidentals();
		int signatureType = staff.getKeySignature().getKeySignatureType();
		KeySignature lastKeySignature = lastKeySigs[staff.getStaffIndex()];
		lastKeySigs[staff.getStaffIndex()] = staff.getKeySignature();
		
		if ((lastKeySignature == null) ||
			!(lastKeySignature.equals(staff.getKeySignature()))) {
			
			// A key with no accidentals prints the fixed strings[134] line and skips the name
			// table lookup.
			if (signatureLevel == 0) {
				out.println(strings[134]);
				return;
			}
			// The tables are indexed by accidental count minus one, so three sharps read
			// KEYSIG_SHARP_NAMES[2]. Only the text before the '/' is used, and a name without '/'
			// would make substring throw.
			String keysig = (signatureType == KeySignature.SHARP_KEY) ? 
				KeySignature.KEYSIG_SHARP_NAMES[signatureLevel - 1] : 
				KeySignature.KEYSIG_FLAT_NAMES[signatureLevel - 1];
			int slashIndex = keysig.indexOf('/');
			String firstKeySig = keysig.substring(0,slashIndex);
			// The rewritten name keeps its first letter and takes the same sharp or flat fragment
			// that getAccidentalMark uses for ACC_SHARP and ACC_FLAT, so key and note spelling
			// match.
			if (firstKeySig.endsWith("")) {
				firstKeySig = firstKeySig.substring(0,1) +
					strings[132];
			} else if (firstKeySig.endsWith("") &&
				(firstKeySig.length() == 2)) {
				firstKeySig = firstKeySig.substring(0,1) + 
					strings[135];
			}
			firstKeySig = firstKeySig.toLowerCase();
			out.println(strings[131]+ firstKeySig + strings[133]);
		}
	}

	/**
	 * Returns true for a tuplet note that is not joined by a beam to a neighbour with the same
	 * tuplet value. For example, a triplet note whose previous note is a triplet with beamedOut
	 * set returns false. A note with tuplet 0 is always false.
	 */
	private boolean isInTupletGroup(Note note) {
		boolean isPartOfTupletGroup = true;
		if (note.getTuplet() == 0) {
			isPartOfTupletGroup = false;
		} 
		else {
			// Check the neighbours on both sides
			int tuplet = note.getTuplet();
			if ((note.nextNote() != null) && (note.nextNote().getTuplet() == tuplet)) {
				isPartOfTupletGroup &= !note.getBeamedOut();
			}
			if ((note.prevNote() != null) && (note.prevNote().getTuplet() == tuplet)) {
				isPartOfTupletGroup &= !note.prevNote().getBeamedOut();
			}
		}
		return isPartOfTupletGroup;
	}

	/**
	 * 8va takes precedence when both flags are set. For the sequence 8va, 8va, plain, the first
	 * note opens the shift with strings[207], the second prints nothing, and the third closes it
	 * with strings[205].
	 */
	private void printOctaveMark(Note note) {
		if ((octaveShift != 1) && note.is8va()) {
			out.println(strings[207]);
			octaveShift = 1;
		} else if ((octaveShift != -1) && note.is8vb()) {
			out.println(strings[206]);
			octaveShift = -1;
		} else {
			if ((octaveShift != 0) && !note.is8va() && !note.is8vb()) {
				out.println(strings[205]);
				octaveShift = 0;
			}
		}
	}

	/**
	 * When this measure starts a repeat, prints the repeat count. If the count exceeds one, it
	 * also prints a line using count + 1 and a first-ending text that changes when the previous
	 * measure ended a repeat.
	 */
	private void printRepeatStart(Staff staff) {
		if (staff.getMeasure().getRepeatStart()) {
			int repeats = countRepeats(staff.getMeasure());
			out.println(strings[19] + repeats);
			printBlankLine();
			if (repeats > 1) {
				String firstRepeatText = strings[21];
				if (afterRepeatEnd) {
					firstRepeatText = strings[17];
				}
			out.println(strings[20] + (repeats + 1) + strings[18] + firstRepeatText + "");
			}
		}
	}

	/**
	 * Searches forward from this measure, itself included, for the first measure that ends a
	 * repeat and returns that measure's getNumRepeats(). If none is found the default is 2. In
	 * main(), the measure set with setRepeats(3) ends the repeat begun in the measure before it.
	 */
	private int countRepeats(Measure measure) {
		int repeatCount = 2;
		for (int m = measure.getMeasureIndex(); m < measure.getScore().size(); m++) {
			Measure theMeasure = measure.getScore().getMeasure(m);
			if (theMeasure.getRepeatEnd()) {
				repeatCount = theMeasure.getNumRepeats();
				break;
			}
		}
		return repeatCount;
	}

	/**
	 * The flag is cleared on every measure, so it only ever reflects the immediately preceding
	 * measure. A repeat end takes precedence over a double bar, and a double bar over a period
	 * double bar.
	 */
	private void printRepeatEnd(Staff staff) {
		afterRepeatEnd = false;
		if (staff.getMeasure().getRepeatEnd()) {
			afterRepeatEnd = true; 
			// The extra strings[54] and strings[56] lines appear only when the repeat count is
			// above one. printCloseGroup below runs for every repeat end.
			if (staff.getMeasure().getNumRepeats() > 1) {
				out.println(strings[54]);
				out.println(strings[56]);
			}
			printCloseGroup();
			return;
		}
		if (staff.getMeasure().getDoubleBar()) {
			String barStyle = strings[58];
			out.print(strings[57] + barStyle + strings[59]);
			return;
		}
		if (staff.getMeasure().getPeriodDoubleBar()) {
			String barStyle = strings[55];
			out.print(strings[57] + barStyle + strings[59]);			
		}
	}

	/**
	 * Used only for staves with no notes. The denominator is concatenated before the numerator.
	 */
	private void printMeterInline(Staff staff) {
		int numer = staff.getMeasure().getTimeSig().getNumerator();
		int denom = staff.getMeasure().getTimeSig().getDenominator();
		String timeSigString = "" + denom + "" + numer;
		out.print(" " + timeSigString + " ");
	}

	private boolean hasNoteHeadMark(Note note) {
		return (noteHeadMark(note).length() > 0);
	}
	
	/**
	 * A notehead mark from noteHeadMark replaces any prefix. lastHeadName and lastNoteNamed are
	 * updated only for single notes, not for chord notes or their intervals.
	 */
	private String notePrefix(Note note) {
		String notePrefix = "";
		String pitchName = defaultPitch(note);
		if ((note.getNoteHeadType() > Note.NOTEHEAD_WHITE) &&
			!pitchName.equals(lastHeadName) &&
			 !hasNoteHeadMark(note)) {
			if (!pitchName.equals(strings[50])) {
				notePrefix = pitchName;
				if (!note.isChord() && !note.isInterval()) {
					 lastNoteNamed = false;
				}
			}
			if (!note.isChord() && !note.isInterval()) {
				lastHeadName = pitchName;
			}
		}
		if (hasNoteHeadMark(note)) {
			notePrefix = noteHeadMark(note);
		}
		return notePrefix;		
	}
	
	/**
	 * The head types are distinct, so at most one test matches. Both triangle heads share
	 * strings[151], and both diamond heads share strings[152]. Any other type yields an empty
	 * string, which makes hasNoteHeadMark false.
	 */
	private String noteHeadMark(Note note) {
		String headMark = "";
		if (note.getNoteHeadType() == Note.NOTEHEAD_BLACK_TRIANGLE) {
			headMark = strings[151];
		}
		if (note.getNoteHeadType() == Note.NOTEHEAD_WHITE_TRIANGLE) {
			headMark = strings[151];
		}
		if (note.getNoteHeadType() == Note.NOTEHEAD_X) {
			headMark = strings[153];
		}
		if (note.getNoteHeadType() == Note.NOTEHEAD_X_OVAL) {
			headMark = strings[150];
		}
		if (note.getNoteHeadType() == Note.NOTEHEAD_SLASH) {
			headMark = strings[149];
		}
		if (note.getNoteHeadType() == Note.NOTEHEAD_BLACK_DIAMOND) {
			headMark = strings[152];
		}
		if (note.getNoteHeadType() == Note.NOTEHEAD_WHITE_DIAMOND) {
			headMark = strings[152];
		}
		return headMark;
	}
	
	private void noteHook(Note note) {

	}

	private String defaultPitch(Note note) {
		return strings[50];
	}
	/**
	 * Only one hairpin is open at a time, and crescendo is checked before decrescendo. For cresc,
	 * cresc, none, the hairpin opens after the first note and closes after the third. A switch
	 * straight from cresc to decresc keeps the existing one open.
	 */
	private void printCrescendo(Note note) {
		if (!crescOpen && note.getCrescOut()) {
			out.print(strings[139]);
			crescOpen = true;
		}
		else if (!crescOpen && note.getDecrescOut()) {
			out.print(strings[140]);
			crescOpen = true;
		}
		else if (crescOpen && !note.getDecrescOut() && 
				!note.getCrescOut()) {
			out.print(strings[141]);
			crescOpen = false;
		}
	}

	/**
	 * For slurred, slurred, not slurred, the slur opens after the first note and closes after the
	 * third.
	 */
	private void printSlur(Note note) {
		if (!slurOpen && note.getSlurredOut()) {
			out.print(strings[137]);
			slurOpen = true;
		}
		else if (slurOpen && !note.getSlurredOut()) {
			out.print(strings[138]);
			slurOpen = false;
		}
	}

    /**
     * Walks forward through beamed-out notes that share the starting note's nonzero tuplet value.
     * It returns true once one of them has core duration at most Note.QUARTER. Non-tuplet notes
     * are always false.
     */
    private boolean isShortBeamed(Note note) {
    	
    	boolean isShortBeamed = false;
    	int oldTuplet = note.getTuplet();
    	while ((note != null) && (oldTuplet == note.getTuplet()) && (oldTuplet != 0) && note.getBeamedOut()) {
    		isShortBeamed = (note.getCoreDuration() <= Note.QUARTER);
    		if (isShortBeamed) break;
    		note = note.nextNote();
    	}
    	// Need to check if the last element was not beamed out!
    	if (!isShortBeamed && 
    		(note != null) &&
    		(oldTuplet == note.getTuplet()) && 
    		(oldTuplet != 0) && 
    		!note.getBeamedOut()) {
			isShortBeamed = (note.getCoreDuration() <= Note.QUARTER);
    	}
     	return isShortBeamed;
    }

	/**
	 * The short-beam decision is made once, when a beam group opens, and holds until the group
	 * closes.
	 */
	private void printBeam(Note note) {
		if (!beamOpen && note.getBeamedOut()) {
			shortBeamGroup = isShortBeamed(note);
			if (!shortBeamGroup) {
				out.print(strings[242]);
			}
			beamOpen = true;
		}
		else if (beamOpen && !note.getBeamedOut()) {
			if (!shortBeamGroup) {
				out.print(strings[213]);
			}
			beamOpen = false;
			shortBeamGroup = false;
			// If we get here, we can't be in a tuplet anymore
			setTuplet(0);
		}
	}

	/**
	 * Printed only on the staff's first measure or when the clef changes. An unknown clef type
	 * still prints the strings[204] prefix, followed by an empty name.
	 */
	private void printClef(Staff staff) {
		Clef clef = staff.getClef();

		if ((lastClef == null) ||
			!lastClef.equals(clef)) {
			String clefString = "";
			switch(clef.getClefType()) {
				case Clef.TREBLE : clefString = strings[202]; break;
				case Clef.ALTO : clefString = strings[201]; break;
				case Clef.TENOR : clefString = strings[199]; break;
				case Clef.BASS : clefString = strings[200]; break;
				case Clef.PERCUSSION : clefString = strings[203]; break;
				default : clefString = ""; break;
			}
			out.println(strings[204] + clefString);
			lastClef = clef;
		}
	}
	
	/**
	 * Defaults to strings[172]. Any MARK_ACCIACCATURA in the note's marks switches it to
	 * strings[173].
	 */
	private String graceMarkPrefix(Note note) {
		String name = strings[172];
		int mark = 0;
		for (int i = 0; i < note.getMarks().size(); i++) {
			mark = ((Integer) note.getMarks().elementAt(i)).intValue();
			if (mark == Note.MARK_ACCIACCATURA) {
				name = strings[173];
				break;
			}
		}
		return name;
	}
	
	/**
	 * The first tremolo mark found decides the result: 1, 2 and 3 slashes map to 2, 3 and 4. A
	 * note without one returns 0.
	 */
	int getStrokeType(Note note) {
		int strokeType = 0;
		for (int i = 0; i < note.getMarks().size(); i++) {
			int mark = ((Integer) note.getMarks().elementAt(i)).intValue();
			if (mark == Note.MARK_BOWED_TREMOLO_1) {
				strokeType = 2;
				return strokeType;
			} 
			if (mark == Note.MARK_BOWED_TREMOLO_2) {
				strokeType = 3;
				return strokeType;
			} 
			if (mark == Note.MARK_BOWED_TREMOLO_3) {
				strokeType = 4;
				return strokeType;
			} 
		}
		return strokeType;
	}
	
	/**
	 * One less than the core duration, but never below 1; core duration 4 gives 3, and 1 or 2
	 * gives 1.
	 */
	int getFlagCount(Note note) {
		return Math.max(1, note.getCoreDuration() - 1);
	}

	/**
	 * Returns 2 to the power strokeType + flags. For a MARK_BOWED_TREMOLO_2 note (3) with core
	 * duration 4 (flags 3), that is 2^6 = 64. Each call also prints its inputs to standard output.
	 */
	private int getDurationValue(Note note) {
		int strokeType = getStrokeType(note);
		int flags = getFlagCount(note);
		System.out.println(strings[30] + note.getCoreDuration() + 
			strings[32] + strokeType + strings[31] + flags);
		return (int) Math.pow(2.0, strokeType + flags );
	}
	
	/**
	 * Empty unless the note carries a tremolo mark, so ordinary notes get no extra number.
	 */
	private String getDurationSuffix(Note note) {
		String duration = "";
		int strokeType = getStrokeType(note);
		if (strokeType != 0) {
			duration = "" + getDurationValue(note);
		}
		return duration;
	}

	/**
	 * Writes one note in the following order: visibility prefix, any grace notes, tuplet change,
	 * colour line, multi-track tie prefix, then the note or chord text. The note text carries
	 * duration, dots, tremolo number, tie, dynamic, articulations, tuplet marker, text and the
	 * unbeamed-neighbour fragment, and a visibility suffix closes the note.
	 */
	private void printNoteLine(Staff staff, Note note) {
		if (!note.isVisible()) {
			out.print(strings[156] );
		} else if (!note.isStemVisible()) {
			out.print(strings[163] );
		}
		String trackMarker = getTrackMarker(staff, note);
		// Two or more grace notes form one group. The first gets the parity-marked strings[159] on
		// multi-track staves, the grace prefix, and strings[155] if it is beamed out. The last
		// closes that beam with strings[157], then the group with strings[158], then the track
		// marker.
		if ((note.getGraceNotes().size()) > 1) {
			boolean graceNoteGrouped = false;
			for (int j = 0; j < note.getGraceNotes().size(); j++) {
				Note grace = (Note) note.getGraceNotes().elementAt(j);
				String gracePitch = getNoteText(staff, grace);
				String graceDuration = getDurationNumber(grace);
				if (j == 0) {
					if (staff.isMultiTrack()) {
		        		out.print(appendParityMark(
		        				note.getTrack().getTrackIndex(), strings[159]) + " ");
					}
					out.print("" + graceMarkPrefix(grace) + 
						strings[162] + 
						gracePitch + graceDuration);
				    graceNoteGrouped = grace.getBeamedOut();
				    if (graceNoteGrouped) {
				    	out.print(strings[155]);
				    }
				} else {
					out.print(" " + gracePitch + graceDuration);
				}
				if (j == note.getGraceNotes().size() - 1) {
					// Close Groups
					if (graceNoteGrouped) {
						out.print(strings[157]);
				    }
					out.println(strings[158]);
					out.println(trackMarker);
				}
			}
		} else if ((note.getGraceNotes().size()) == 1) {
			Note grace = (Note) note.getGraceNotes().elementAt(0);
			String gracePitch = getNoteText(staff, grace);
			String graceDuration = getDurationNumber(grace);
			if (staff.isMultiTrack()) {
				out.print(appendParityMark(
						note.getTrack().getTrackIndex(), strings[159]) + " ");
			}
			out.print("" + graceMarkPrefix(grace) + 
				" " + gracePitch + graceDuration +
				" " + trackMarker);
		}
    	// Called before any note text is printed, so a tuplet group opens or closes ahead of this
    	// note rather than after it.
    	setTuplet(note.getTuplet());
    	String noteText = getNoteText(staff, note);
		// Uses println even when getColorMarkup returns nothing, so every note begins on a fresh
		// line.
		out.println(getColorMarkup(note));
		if (isTieStart(note) && staff.isMultiTrack()) {
			out.print(appendParityMark(note.getTrack().getTrackIndex(), strings[161]) + " ");
			
		}
		if (note.isChord()) {
	        
	        // A chord is the main note followed by each interval, each with its own colour change,
	        // prefix, pitch and articulations, all closed by strings[164]. Ties for chord members
	        // are already inside each pitch from getNoteText, which is why the tie is added below
	        // only for single notes.
	        String result = strings[166] + notePrefix(note) + " " + noteText;
	        String marks = "";
	        for (Enumeration e = note.getIntervals().elements(); e.hasMoreElements();) {
	            Note interval = (Note) e.nextElement();
	            marks = getArticulationMarks(interval);
	            result += getColorMarkup(interval);
	            result += " " + notePrefix(interval) +
	            	" " + getNoteText(staff, interval) + marks;
	        }
	        noteText = result + strings[164];
	    } else  noteText = notePrefix(note) + " " + noteText;
		String duration = getDurationNumber(note);
    	String dots = getDotsText(note);
    	String tieMark = getTieMark(note);
        String dynamicMark = getDynamicMark(note);
    	String articulationMarks = getArticulationMarks(note);
    	String beatSuffix = getDurationSuffix(note);
    	noteText += duration;
    	noteText += dots;
    	noteText += beatSuffix;
    	if (!note.isChord()) {
    		noteText += tieMark;
    	}
    	noteText += dynamicMark;
    	noteText += articulationMarks;
    	// Only tuplet notes not beamed to a same-tuplet neighbour get the explicit strings[160]
    	// tuplet marker.
    	if (isInTupletGroup(note)) {
			noteText += strings[160] + note.getTuplet() + strings[28];
    	}
    	// On a text staff the words are held back for printPartEnd. Otherwise the text is attached
    	// to the note through getTextMarkup.
    	if (hasText(note)) {
    		if (multiStaffPart) {
    			textWords.addElement(note.getText());
    		} else {
    			noteText += getTextMarkup(note);
    		}
    	}
		// Added when a previous note exists and that note is not beamed out. The first note of a
		// track never gets this fragment.
		if ((note.prevNote() != null) && 
			!note.prevNote().getBeamedOut()) {
			noteText += strings[154];
		}
		out.print(noteText + " ");
		// An invisible note ends its line with println, while a stemless note continues on the
		// same line with print.
		if (!note.isVisible()) {
			out.println(strings[167] );
		} else if (!note.isStemVisible()) {
			out.print(strings[165] );
		}
	}

	/**
	 * Single-track staves get no marker. On multi-track staves, odd track indexes get strings[52]
	 * and even ones strings[53].
	 */
	private String getTrackMarker(Staff staff, Note note) {
		String marker = "";
        if (staff.isMultiTrack()) {
	        	marker = (note.getTrack().getTrackIndex() % 2 == 1) ?
	        		strings[52] :
	        		strings[53];
        }
      return marker;
	}

	/**
	 * Markup is produced only on a change of colour, including a change to or from no colour. A
	 * null colour is written as 0 0 0. Each component is scaled to 0..1, so red 255 becomes 1.0
	 * and 128 about 0.502. Interval notes use the strings[128] and strings[130] form.
	 */
	private String getColorMarkup(Note note) {
		String result = "";
		if (((note.getNoteheadColor() == null) && (lastNoteColor != null)) ||
			((note.getNoteheadColor() != null) && (lastNoteColor == null)) ||
			((note.getNoteheadColor() != null) && (lastNoteColor != null) && (!lastNoteColor.equals(note.getNoteheadColor())))) {
			double red = 0, green = 0, blue = 0;
			if (note.getNoteheadColor() != null) {
				red = note.getNoteheadColor().getRed()/255.0;
				green = note.getNoteheadColor().getGreen()/255.0;
				blue = note.getNoteheadColor().getBlue()/255.0;
			}
			if (note.isInterval()) {
				result = strings[128] + red + 
					" " + green + " " + blue + strings[130];
			} else {
				result = strings[129] + red + 
				" " + green + " " + blue + "";
			}
			lastNoteColor = note.getNoteheadColor();
		}
		return result;
	}
	
	private String getTextMarkup(Note note) {
		return strings[208] + note.getText() + strings[209];
	}
	/**
	 * Used for chord intervals inside getNoteText. Other notes attach their text through
	 * getTextMarkup.
	 */
	private String getTextSuffix(Note note) {
		return strings[182] + note.getText() + strings[59];
	}
	
    /**
     * Rests get no dynamic. DYNAMIC_NONE and any value not listed also produce an empty string.
     */
    private String getDynamicMark(Note note) {
		if (note.isRest())  return "";
		String dynamicMark = "";
		switch (note.getDynamic()) {
			case Note.DYNAMIC_NONE: 											break;
			case Note.DYNAMIC_PPP: dynamicMark = strings[216];	break;
			case Note.DYNAMIC_PP: dynamicMark = strings[215];	break;
			case Note.DYNAMIC_P: dynamicMark = strings[219];	 	break;
			case Note.DYNAMIC_MP: dynamicMark = strings[221];		break;
			case Note.DYNAMIC_MF: dynamicMark = strings[220];		break;
			case Note.DYNAMIC_F: dynamicMark = strings[218];	 	break;
			case Note.DYNAMIC_FF: dynamicMark = strings[214];		break;
			case Note.DYNAMIC_FFF: dynamicMark = strings[217];		break;
		}
		return dynamicMark;
    }
    
	private String getTieMark(Note note) {
		return isTieStart(note) ? 
			"" :
			"";
	}

	/**
	 * Rests never start a tie, even when tiedOut is set.
	 */
	private boolean isTieStart(Note note) {
		return 	(note.getTiedOut() && !note.isRest());
	}

	/**
	 * Nothing happens while the value is unchanged. For tuplet values 3, 3, 0, the first note
	 * opens a group, the second prints nothing, and the third closes it.
	 */
	private void setTuplet(int tuplet) {
		// If the last note was in a tuplet and this new note is not,
        // close off the tuplet grouping.
        if (tuplet != currentTuplet) {
        	if (currentTuplet != 0) {
        		printCloseGroup();
        	}
            currentTuplet = tuplet;
    		if (tuplet != 0) {
	        	// If this is the start of a tuplet, print out the grouping.
	        	printTuplet(tuplet);
	        	printBlankLine();
	        	currentTuplet = tuplet;
    		}
        }
	}

	private void printTuplet(int tuplet) {
		out.println(strings[51] + tupletRatio(tuplet) + " ");
	}
	
	/**
	 * Joins k, a power of two with exponent JMSLMath.highestPowerOfTwoLessThan(n), with n to form
	 * the ratio text that printTuplet writes.
	 */
	private String tupletRatio(int n) {
		int k = (int) Math.pow(2.0, JMSLMath.highestPowerOfTwoLessThan(n));
		return k + "" + n;
	}

    /**
     * Builds one pitch in this order: letter from NoteNamer in lower case, accidental, then octave
     * marks. 8va raises the octave and 8vb lowers it by one, except for rests. Chord members also
     * carry their own tie mark, and intervals carry their text suffix.
     */
    private String getNoteText(Staff staff, Note note) {

    	String pitchName = "";

    	if ((note.isChord() || note.isInterval()) && 
    		((defaultPitch(note).indexOf(strings[50])) == -1) ) {
    		pitchName += "" + defaultPitch(note) + " ";
    	}
    	
    	pitchName += getPitchName(note, staff).toLowerCase();

    	int naturalOctave = getOctaveName(note, staff);
    	int octave = naturalOctave;
    	
    	if (!note.isRest() && note.is8va()) ++octave;
    	if (!note.isRest() && note.is8vb()) --octave;

    	pitchName += getAccidentalMark(note);
    	String tieMark = getTieMark(note);
    	pitchName += getOctaveMarks(octave);
        if (note.isChord() || note.isInterval()) {
        	pitchName += tieMark;
        }
        if (note.isInterval() && hasText(note)) {
        	pitchName += getTextSuffix(note);
        }

        return pitchName;
    }
    
	/**
	 * Rests get no accidental. ACC_NONE and any value not listed also give an empty string.
	 */
	private String getAccidentalMark(Note note) {
		if (note.isRest())  return "";
		String accidentalMark = "";
		switch(note.getAcc()) {
			case Note.ACC_NONE : accidentalMark = ""  ; break;
			case Note.ACC_SHARP : accidentalMark = strings[132] ; break;
			case Note.ACC_FLAT : accidentalMark = strings[135] ; break;
			case Note.ACC_DOUBLE_FLAT : accidentalMark = strings[180] ; break;
			case Note.ACC_DOUBLE_SHARP : accidentalMark = strings[176] ; break;
			case Note.ACC_QUARTERTONE_FLAT : accidentalMark = strings[178] ; break;
			case Note.ACC_THREEQUARTERTONE_FLAT : accidentalMark = strings[181] ; break;
			case Note.ACC_QUARTERTONE_SHARP : accidentalMark = strings[177] ; break;
			case Note.ACC_THREEQUARTERTONE_SHARP : accidentalMark = strings[179] ; break;
		}
		return accidentalMark;
	}
	
	/**
	 * For an interval, any mark that its handle note also carries is skipped, so a mark shared by
	 * the whole chord is written once, on the main note. All four trill variants produce the same
	 * strings[86]. Marks not listed, such as tremolos, add nothing here.
	 */
	private String getArticulationMarks(Note note) {
		if (note.isRest()) {
			return "";
		}
		Vector marks = note.getMarks();
		int mark;
		String articulationMarks = "";
		for (int i = 0; i < marks.size(); i++) {
			mark = ((Integer) marks.elementAt(i)).intValue();

			// Have to look in the handle for the description
			// of the interval, not the interval instance
			boolean outputArticulation = true;
			// Marks are looked up on the handle by boxed value, so this contains() test compares
			// Integer values.
			if (note.isInterval() &&
				note.getHandle().getMarks().contains(Integer.valueOf(mark))) {
				outputArticulation = false;
			} 
			if (outputArticulation) {
				String articulationMark = "";
				switch(mark) {
					case Note.MARK_ACCENT : articulationMark = strings[93]; break;
					case Note.MARK_STACCATO : articulationMark = strings[92]; break;
					case Note.MARK_TENUTO : articulationMark = strings[90]; break;
					case Note.MARK_WEDGE : articulationMark = strings[85]; break;
					case Note.MARK_ACCENT_STACCATO : articulationMark = strings[83]; break;
					case Note.MARK_ACCENT_TENUTO : articulationMark = strings[91]; break;
					case Note.MARK_WEDGE_STACCATO : articulationMark = strings[88]; break;
					case Note.MARK_FERMATA : articulationMark = strings[87]; break;
					case Note.MARK_HARMONIC : articulationMark = strings[84]; break;
					case Note.MARK_TRILL : articulationMark = strings[86]; break;
					case Note.MARK_TRILL_FLAT : articulationMark = strings[86]; break;
					case Note.MARK_TRILL_SHARP : articulationMark = strings[86]; break;
					case Note.MARK_TRILL_NATURAL : articulationMark = strings[86]; break;
					case Note.MARK_MORDANT : articulationMark = strings[82]; break;
					case Note.MARK_INVERTED_MORDANT : articulationMark = strings[89]; break;
				}
				if (articulationMark.length() > 0) {
					articulationMarks += "" + articulationMark;
				}
			}
		}
		return articulationMarks;
	}

	/**
	 * Two to the power of getNoteDur(), truncated to int; noteDur 2 gives "4" and 3 gives "8".
	 */
	private String getDurationNumber(Note note) {
		return "" + (int) Math.pow(2.0, note.getNoteDur());
	}

	private String getDotsText(Note note) {
		String dots = "";
		for (int i = 0; i < note.getNumDots(); i++) {
			dots +="";
		}
		return dots;
	}

	/**
	 * Octave 3 and the rest value -1 get no marks. Otherwise the loop appends markOne repeatedly:
	 * octave - 3 times above octave 3 and 3 - octave times below it. Octave 5 therefore gets two
	 * marks, and octave 1 two of the other kind.
	 */
	private String getOctaveMarks(int octave) {
		if ((octave == 3) || (octave == -1)) {
		 	return "";
		}
		int index = octave - 3;
		String markString = "";
		String markOne = "";
		if (octave < 3) {
			markString = "";
			markOne = "";
			index = 3 - octave;
		} 
		for(int i = 0; i < index; i++) {
			markString += markOne;
		}
		return markString;
	}

	/**
	 * Written only on a staff's first measure or on a change. For 4/4 and 2/2, strings[126] is
	 * printed first, and the numeric time signature line still follows.
	 */
	private void printMeter(Staff staff) {
		TimeSignature timeSig = staff.getMeasure().getTimeSig();
		if (lastTimeSig == null || !lastTimeSig.equals(timeSig)) {
			if (isCommonTime(timeSig)) {
				out.println(strings[126]);
			}
			out.println(strings[125] 
			+ timeSig.getNumerator() + "" + 
			timeSig.getDenominator());
			lastTimeSig = timeSig;

		}
	}

	private boolean isCommonTime(TimeSignature timeSig) {
		return ((timeSig.getNumerator() == 4) && 
			(timeSig.getDenominator() == 4)) || (
					(timeSig.getNumerator() == 2) &&
					(timeSig.getDenominator() == 2));
	}

	/**
	 * Returns early when the tempo equals the last one printed on this staff. The first tempo of
	 * each staff is preceded by strings[25]. BPM is truncated, so 92.7 prints as 92.
	 */
	private void printTempo(Staff staff) {
		if ((lastTempo != null) && (lastTempo.equals(staff.getMeasure().getTempo())))  return;
		Tempo tempo = staff.getMeasure().getTempo();
		String tempoMark = strings[24] + (int) tempo.getBPM();
		if (!tempoPrinted) {
			out.println(strings[25]);
			tempoPrinted = true;
		}
		out.println(tempoMark);
		lastTempo = tempo;
	}

	private void printHeaderComment() {
		out.println(strings[146]);
		// Date.toString() embeds the current time, so every run writes different header text.
		out.println(strings[148] + new Date());
		out.println(strings[145]);
		out.println(strings[147]);
	}
	
    private String getPitchName (Note note, Staff staff) {

    	if (note.isRest()) {
    		return "";
    	}
    	// The clef offset shifts the level NoteNamer names, so the same note level can get a
    	// different letter under a different clef.
    	int clefOffset = getClefOffset(staff);
    	return NoteNamer.getPitchName ( note.getLevel(), clefOffset );
    	
    }
    
	/**
	 * Percussion clefs add 6 to the clef's own level offset.
	 */
	private int getClefOffset(Staff staff) {
    	int clefOffset = staff.getClef().getClefLevelOffset()  ;
    	if (staff.getClef().getClefType() == Clef.PERCUSSION_CLEF.getClefType()) {
    		clefOffset += 6; 
    	}
    	return clefOffset;
	}

    private int getOctaveName (Note note, Staff staff) {
    	// -1 is the value getOctaveMarks treats as a rest and maps to no marks.
    	if (note.isRest()) {
    		return -1;
    	}
    	int clefOffset = getClefOffset(staff);
    	return NoteNamer.getOctaveName (note.getLevel(), clefOffset );
    }
    
	private void printVersion() {
		out.println(strings[136] );
    }
	private void printTitleBlock() {
		printHeaderBlock(null);
	}
	
	private void printHeaderBlock(String partName) {
		out.println(strings[196]);
		out.println(strings[197] + score.getName() + "");
		if ((score.getSubtitle() != null) && (score.getSubtitle().length() > 0)) {
			out.println(strings[193] + score.getSubtitle() + "");
		}
		out.println(strings[192] + score.getComposer() + "");
		if ((score.getCopyright() != null) && (score.getCopyright().length() > 0)) {
			out.println(strings[191] + score.getCopyright() + "");
		}
		String title = score.getName();
		if (partName != null) {
			title += strings[195] + partName + "";
			out.println(strings[198] + partName + "");
		}
		out.println(strings[194] + title + "");
		out.println("");
	}

	private void printLayoutDefs() {
		out.println(strings[123] );
		out.println(strings[119] );
		out.println(strings[121] );
		out.println(strings[124] );
		out.println(strings[112] );
		out.println(strings[120] );
		out.println(strings[122] );
		out.println(strings[111] );
		out.println(strings[117] );
		out.println(strings[115] );
		out.println(strings[110] );
		out.println(strings[111] );
		out.println(strings[116] );
		out.println(strings[113] );
		out.println(strings[118] );
		out.println(strings[110] );
		out.println(strings[114] );
		out.println("");
	}

	/**
	 * Initialized here first, then replaced by the static initializer further down, because static
	 * initializers run in textual order.
	 */
	static String alphabet = "";

    /**
     * Turns a staff index into two characters of alphabet: the index / 26 position followed by the
     * index % 26 position. Index 27 uses position 1 twice, and index 0 uses position 0 twice.
     * alphabet must be longer than index / 26.
     */
    private static String indexToLabel(int index) {
    	int i1 = index % 26;
    	int i2 = index / 26;
    	return "" + alphabet.substring(i2, i2+1) + alphabet.substring(i1, i1+1);
    }

	/**
	 * The file name is the output stem, strings[23], the two-character label and strings[22].
	 * Different staff indexes below alphabet's reach therefore get distinct names.
	 */
	private String getOutputFileName(int staffNumber) {
		String partLabel = indexToLabel(staffNumber);
		return fileName + strings[23] + partLabel + strings[22];
	}

	/**
	 * Builds a ten-staff demo score in which each staff exercises one area of the writer, then
	 * writes it next to the working directory and reports duration errors on standard error.
	 */
	public static void main(String args[]) {
		int numStaves = 10;
		String[] instrumentNames = new String [] {
				strings[62],
				strings[74],
				strings[81],
				strings[76],
				strings[65],
				strings[71],
				strings[67]
		};
		Orchestra orchestra = new Orchestra();
		Instrument instrument;
		for (int i = 0; i < numStaves; i++) {
			instrument = new InstrumentAdapter();
			// Seven names are shared by ten staves, so staves 7, 8 and 9 reuse the first three
			// names.
			instrument.setName(instrumentNames[i%instrumentNames.length]);
			orchestra.addInstrument(instrument, instrument.getName());
		}
		Score score = new Score(numStaves, 800, 600);
		score.setComposer(strings[68]);
		score.setCopyright(strings[64]);
		score.setName(strings[63]);
		// The measures give a 5/4 bar, a repeat start carrying tempo 90, a repeat end with three
		// repeats, a double bar and a plain bar.
		score.addMeasure(5,4);
		score.setOrchestra(orchestra);
		score.getMeasure(0).getStaff(1).setClef(Clef.BASS_CLEF);
		score.getMeasure(0).getStaff(5).setClef(Clef.PERCUSSION_CLEF);

		Measure measure;
		measure = score.addMeasure(4,4);
		measure.setRepeatStart(true);
		measure.setTempo(90.0);
		measure = score.addMeasure(4,4);
		measure.setRepeatEnd(true);
		measure.setRepeats(3);
		measure = score.addMeasure();
		measure.setDoubleBar(true);
		measure = score.addMeasure();
		measure.setDoubleBar(false);
		
		score.rewind();
		score.setCurrentStaffNumber(0);
		for (int k = 0; k < 24; k++) {
			// Slurs break on every third group, where k % 3 == 2. Within each group of four, the
			// first three notes are beamed and the spelling varies between flat preference and
			// alternate spelling.
			boolean slurred = ((k % 3) != 2);
		    Note note = score.addNote(.25,(double) k + 60, 1,.4);
			note.setBeamedOut(true);
			note.setSlurredOut(slurred);
		    note = score.addNote(.25,(double) k + 60, 1,.4);
		    note.setAccPref(Note.ACC_PREFER_FLAT);
		    note.setBeamedOut(true);
		    note.setSlurredOut(slurred);
		    note = score.addNote(.25,(double) k + 60, 1,.4);
		    note.setAltEnharmonicSpelling(true);
		    note.setBeamedOut(true);
		    note.setSlurredOut(slurred);
		    note = score.addNote(.25,(double) k + 60, 1,.4);
		    note.setAccPref(Note.ACC_PREFER_FLAT);
		    note.setAltEnharmonicSpelling(true);
		    note.setSlurredOut(slurred);
		}
		Note note = score.addNote(1.0, 0.0, 0.0, 1.0);
		
		score.rewind();
		score.setCurrentStaffNumber(1);
		int[] dyns = new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8};
		double[] dursD = new double[] {
					.75,
					.25
		};
		for (int k = 0; k < 48; k++) {
			boolean slurred = ((k % 5) != 4);
			// Durations alternate 0.75 and 0.25, each note becomes a triad n, n + 4, n + 7, and
			// dynamics cycle through nine values.
			double durD = dursD[ k % dursD.length ];
			int n = 60 + k - 24;
		    note = score.addNote(durD, n, .5,.4);
		    note.setSlurredOut( slurred);
		    note.setBeamedOut(( k % 2) == 0);
		    note.addInterval(n + 4);
		    note.addInterval(n + 7);
		    note.setDynamic(dyns[k % dyns.length]);
		}
		note = score.addNote(1.0, 0.0, 0.0, 1.0);

		
		score.rewind();
		score.setCurrentStaffNumber(2);
		// set up what tupletGroups to form
		int[] tupletGroups = new int[] {};
		int groupSize;
		for (int k = 0; k < 24; k++) {
			// Each beat is split into groupSize notes of 1 / groupSize beats. All but the last
			// note of a group are beamed and crescendo-marked, and the second note uses pitch 0.
			groupSize = tupletGroups[ k % tupletGroups.length ];
			double qv = (1.0)/groupSize;
			for (int i = 0; i< groupSize; i++) {
				int pitch = 60 + k;
				if (i==1) pitch = 0;
				boolean cresc = (( i) != groupSize - 1);
			    note = score.addNote(qv, pitch, .5, qv * .8);
			    note.setBeamedOut((( i) != groupSize - 1));
			    note.setTiedOut(i == 3 || i == 4);
			    note.setCrescOut(cresc);	
			}
		}
		note = score.addNote(1.0, 0.0, 0.0, 1.0);
		
		score.rewind();
		score.setCurrentStaffNumber(3);
		// Uneven beam groupings built from durations of about two thirds and one third of a beat,
		// followed by five notes of 0.8 beats that fill four beats.
		note = score.addNote(0.6666, 72.0, .5, .5);
		note.setBeamedOut(true);
		note = score.addNote(0.3333, 72.0, .5, .5);
		note.setBeamedOut(false);
		for (int k = 0; k < 3; k++) {
			note = score.addNote(0.3333, 72.0, .5, .5);
			note.setBeamedOut((( k) != 2));
		}
		note = score.addNote(0.3333, 72.0, .5, .5);
		note.setBeamedOut(true);
		note = score.addNote(0.6666, 72.0, .5, .5);
		note.setBeamedOut(false);
		for (int k = 0; k < 3; k++) {
			note = score.addNote(0.666, 72.0, .5, .5);
			note.setBeamedOut((( k) != 2));
		}
		for (int k = 0; k < 5; k++) {
			note = score.addNote(0.8, 72.0, .5, .5);
			note.setBeamedOut(( k) != 4);
		}
		
		// chords on staff 4
		score.rewind();
		score.setCurrentStaffNumber(4);
	    note = score.addNote(2.0, 60.0, 0.5, 0.8);
	    // The first chord's middle interval is tied out, which tests per-member ties inside
	    // getNoteText.
	    Note interval = note.addInterval(68.0);
	    interval.setTiedOut(true);
	    interval = note.addInterval(72.0);
	    note = score.addNote(3.0, 60.0, 0.5, 0.8);
	    interval = note.addInterval(68.0);
	    interval = note.addInterval(72.0);

		// two voices on staff 5
		score.rewind();
		score.setCurrentStaffNumber(5);
		note = score.addNote(3.0, 72.0, 0.5, 2.0);
		note.setTiedOut(true);
	    note = score.addNote(2.0, 72.0, 0.5, 2.0);

		for (int i= 0; i < 4; i++) {
		    note = score.addNote(1.0, 62 + (i%2) * 10, 0.5, 0.8);
		}
		
		// Track 1 gets eight X-head eighth notes beamed in pairs, giving the staff a second voice
		// so the multi-track path of writeStaff runs.
		score.setCurrentTrackNumber(1);
		for (int i= 0; i < 8; i++) {
			note = score.addNote(0.5, 79.0, 0.5, 0.4);
			note.setBeamedOut(( i ) % 2 == 0);
			note.setNoteHeadType(Note.NOTEHEAD_X);
		}
		score.setCurrentTrackNumber(0);
	    note = score.addNote(4.0, 72.0, 0.5, 2.0);

		// Articulation marks on staff 6
		score.rewind();
		score.setCurrentStaffNumber(6);
		int[] marks = new int[] {};
		for (int i= 0; i < marks.length; i++) {
		    note = score.addNote(1.0, 66.0, 0.5, 0.8);
		    note.setMark(marks[i]);
		}
	    note = score.addNote(2.0, 0.0, 0.0, .8);
				
		// Noteheads on staff 7
		score.rewind();
		score.setCurrentStaffNumber(7);
		int[] headTypes = new int[] {};
		note = score.addNote(1.0, 72.0, 0.5, 0.4);
		note.setNoteHeadType(headTypes[0]);
		note = score.addNote(1.0, 72.0, 0.5, 0.4);
		note.setNoteHeadType(headTypes[0]);
		note = score.addNote(1.0, 72.0, 0.5, 0.4);
		note.setNoteHeadType(headTypes[headTypes.length - 1]);
		for (int i= 0; i < headTypes.length; i++) {
		    note = score.addNote(0.25, 72.0, 0.5, 0.4);
		    note.setNoteHeadType(headTypes[i]);
		    note.addInterval(76.0);
		}
		for (int i= 0; i < headTypes.length; i++) {
		    note = score.addNote(0.25, 72.0, 0.5, 0.4);
		    note.setNoteHeadType(headTypes[i]);
		    if ((i > 1) && (i < 8)) {
			    note.set8va(true);
		    } else if ((i > 9) &&  (i < 13)) {
			    note.set8vb(true);
		    }
		}
		for (int i= 0; i < headTypes.length; i++) {
		    note = score.addNote(2.0, 72.0, 0.5, 0.4);
		    note.setNoteHeadType(headTypes[i]);
		}

		// Beaming on staff 8
		score.rewind();
		score.setCurrentStaffNumber(8);
		for (int i= 0; i < 24; i++) {
			double duration = .5;
		    // Pitches move in half-step increments of 0.5, rising on the first pass and falling
		    // with flat preference on the second.
		    note = score.addNote(duration, 60 + i * .5, 0.5, duration * 0.8);
		    note.setBeamedOut((i % 2) == 0);
		}
		for (int i= 0; i < 24; i++) {
			double duration = .5;
		    note = score.addNote(duration, 72 - i * .5, 0.5, duration * 0.8);
		    note.setAccPref(Note.ACC_PREFER_FLAT);
		    note.setBeamedOut((i % 2) == 0);
		}
	    note = score.addNote(1.0, 0.0, 0.0, 1.0);

		// Text on staff 9
		String [] text1 = new String[]{
				strings[78],
				strings[79],
				strings[77],
				strings[61],
				strings[66],
				strings[70],
				strings[69],
				strings[66],
				strings[72],
				};
		score.rewind();
		score.setCurrentStaffNumber(9);
		for (int i= 0; i < 66; i++) {
			double duration = .5;
			double p = 84 - i;
		    note = score.addNote(duration, p, 0.5, duration * 0.8);
		    note.setAccPref(Note.ACC_PREFER_FLAT);
		    note.setBeamedOut((i % 4) == 0);
		    // Each note gets a word chosen at random from text1, and the staff switches to bass
		    // clef once pitches fall below 60.
		    note.setText(text1[JMSLRandom.choose(text1.length)]);
		    if (p < 60) note.getTrack().getStaff().setClef(Clef.BASS_CLEF);
		}
		// The final double bar ends the last measure through printRepeatEnd.
		score.getMeasure(score.size() - 1).setDoubleBar(true);
		// try to write file
		File file = new File(strings[75] );
        try {
        	System.out.println(strings[80]);
            LilyPondWriter writer = new LilyPondWriter(score, file);
            writer.write();
            if (writer.durationErrorsInScore()) {
            	System.err.println(writer.getDurationErrorReport());
            }
            System.out.println(strings[73]);
        } catch (IOException e) {
            e.printStackTrace();
        }
	}

	static {
		// Every entry is built into a local array and published to strings in a single assignment
		// at the end. LY_VERSION, being final, must be assigned here exactly once.
		String[] decoded = new String[246];
		LY_VERSION = fromXorChars(toXorChars(""));
		decoded[0] = fromXorChars(toXorChars(""));
		decoded[1] = fromXorChars(toXorChars(""));
		decoded[2] = fromXorChars(toXorChars(""));
		decoded[3] = fromXorChars(toXorChars(""));
		decoded[4] = fromXorChars(toXorChars(""));
		decoded[5] = fromXorChars(toXorChars(""));
		decoded[6] = fromXorChars(toXorChars(""));
		decoded[7] = fromXorChars(toXorChars(""));
		decoded[8] = fromXorChars(toXorChars(""));
		decoded[9] = fromXorChars(toXorChars(""));
		decoded[10] = fromXorChars(toXorChars(""));
		decoded[11] = fromXorChars(toXorChars(""));
		decoded[12] = fromXorChars(toXorChars(""));
		decoded[13] = fromXorChars(toXorChars(""));
		decoded[14] = fromXorChars(toXorChars(""));
		decoded[15] = fromXorChars(toXorChars(""));
		decoded[16] = fromXorChars(toXorChars(""));
		decoded[17] = fromXorChars(toXorChars(""));
		decoded[18] = fromXorChars(toXorChars(""));
		decoded[19] = fromXorChars(toXorChars(""));
		decoded[20] = fromXorChars(toXorChars(""));
		decoded[21] = fromXorChars(toXorChars(""));
		decoded[22] = fromXorChars(toXorChars(""));
		decoded[23] = fromXorChars(toXorChars(""));
		decoded[24] = fromXorChars(toXorChars(""));
		decoded[25] = fromXorChars(toXorChars(""));
		decoded[26] = fromXorChars(toXorChars(""));
		decoded[27] = fromXorChars(toXorChars(""));
		decoded[28] = fromXorChars(toXorChars(""));
		decoded[29] = fromXorChars(toXorChars(""));
		decoded[30] = fromXorChars(toXorChars(""));
		decoded[31] = fromXorChars(toXorChars(""));
		decoded[32] = fromXorChars(toXorChars(""));
		decoded[33] = fromXorChars(toXorChars(""));
		decoded[34] = fromXorChars(toXorChars(""));
		decoded[35] = fromXorChars(toXorChars(""));
		decoded[36] = fromXorChars(toXorChars(""));
		decoded[37] = fromXorChars(toXorChars(""));
		decoded[38] = fromXorChars(toXorChars(""));
		decoded[39] = fromXorChars(toXorChars(""));
		decoded[40] = fromXorChars(toXorChars(""));
		decoded[41] = fromXorChars(toXorChars(""));
		decoded[42] = fromXorChars(toXorChars(""));
		decoded[43] = fromXorChars(toXorChars(""));
		decoded[44] = fromXorChars(toXorChars(""));
		decoded[45] = fromXorChars(toXorChars(""));
		decoded[46] = fromXorChars(toXorChars(""));
		decoded[47] = fromXorChars(toXorChars(""));
		decoded[48] = fromXorChars(toXorChars(""));
		decoded[49] = fromXorChars(toXorChars(""));
		decoded[50] = fromXorChars(toXorChars(""));
		decoded[51] = fromXorChars(toXorChars(""));
		decoded[52] = fromXorChars(toXorChars(""));
		decoded[53] = fromXorChars(toXorChars(""));
		decoded[54] = fromXorChars(toXorChars(""));
		decoded[55] = fromXorChars(toXorChars(""));
		decoded[56] = fromXorChars(toXorChars(""));
		decoded[57] = fromXorChars(toXorChars(""));
		decoded[58] = fromXorChars(toXorChars(""));
		decoded[59] = fromXorChars(toXorChars(""));
		decoded[60] = fromXorChars(toXorChars(""));
		decoded[61] = fromXorChars(toXorChars(""));
		decoded[62] = fromXorChars(toXorChars(""));
		decoded[63] = fromXorChars(toXorChars(""));
		decoded[64] = fromXorChars(toXorChars(""));
		decoded[65] = fromXorChars(toXorChars(""));
		decoded[66] = fromXorChars(toXorChars(""));
		decoded[67] = fromXorChars(toXorChars(""));
		decoded[68] = fromXorChars(toXorChars(""));
		decoded[69] = fromXorChars(toXorChars(""));
		decoded[70] = fromXorChars(toXorChars(""));
		decoded[71] = fromXorChars(toXorChars(""));
		decoded[72] = fromXorChars(toXorChars(""));
		decoded[73] = fromXorChars(toXorChars(""));
		decoded[74] = fromXorChars(toXorChars(""));
		decoded[75] = fromXorChars(toXorChars(""));
		decoded[76] = fromXorChars(toXorChars(""));
		decoded[77] = fromXorChars(toXorChars(""));
		decoded[78] = fromXorChars(toXorChars(""));
		decoded[79] = fromXorChars(toXorChars(""));
		decoded[80] = fromXorChars(toXorChars(""));
		decoded[81] = fromXorChars(toXorChars(""));
		decoded[82] = fromXorChars(toXorChars(""));
		decoded[83] = fromXorChars(toXorChars(""));
		decoded[84] = fromXorChars(toXorChars(""));
		decoded[85] = fromXorChars(toXorChars(""));
		decoded[86] = fromXorChars(toXorChars(""));
		decoded[87] = fromXorChars(toXorChars(""));
		decoded[88] = fromXorChars(toXorChars(""));
		decoded[89] = fromXorChars(toXorChars(""));
		decoded[90] = fromXorChars(toXorChars(""));
		decoded[91] = fromXorChars(toXorChars(""));
		decoded[92] = fromXorChars(toXorChars(""));
		decoded[93] = fromXorChars(toXorChars(""));
		decoded[94] = fromXorChars(toXorChars(""));
		decoded[95] = fromXorChars(toXorChars(""));
		decoded[96] = fromXorChars(toXorChars(""));
		decoded[97] = fromXorChars(toXorChars(""));
		decoded[98] = fromXorChars(toXorChars(""));
		decoded[99] = fromXorChars(toXorChars(""));
		decoded[100] = fromXorChars(toXorChars(""));
		decoded[101] = fromXorChars(toXorChars(""));
		decoded[102] = fromXorChars(toXorChars(""));
		decoded[103] = fromXorChars(toXorChars(""));
		decoded[104] = fromXorChars(toXorChars(""));
		decoded[105] = fromXorChars(toXorChars(""));
		decoded[106] = fromXorChars(toXorChars(""));
		decoded[107] = fromXorChars(toXorChars(""));
		decoded[108] = fromXorChars(toXorChars(""));
		decoded[109] = fromXorChars(toXorChars(""));
		decoded[110] = fromXorChars(toXorChars(""));
		decoded[111] = fromXorChars(toXorChars(""));
		decoded[112] = fromXorChars(toXorChars(""));
		decoded[113] = fromXorChars(toXorChars(""));
		decoded[114] = fromXorChars(toXorChars(""));
		decoded[115] = fromXorChars(toXorChars(""));
		decoded[116] = fromXorChars(toXorChars(""));
		decoded[117] = fromXorChars(toXorChars(""));
		decoded[118] = fromXorChars(toXorChars(""));
		decoded[119] = fromXorChars(toXorChars(""));
		decoded[120] = fromXorChars(toXorChars(""));
		decoded[121] = fromXorChars(toXorChars(""));
		decoded[122] = fromXorChars(toXorChars(""));
		decoded[123] = fromXorChars(toXorChars(""));
		decoded[124] = fromXorChars(toXorChars(""));
		decoded[125] = fromXorChars(toXorChars(""));
		decoded[126] = fromXorChars(toXorChars(""));
		decoded[127] = fromXorChars(toXorChars(""));
		decoded[128] = fromXorChars(toXorChars(""));
		decoded[129] = fromXorChars(toXorChars(""));
		decoded[130] = fromXorChars(toXorChars(""));
		decoded[131] = fromXorChars(toXorChars(""));
		decoded[132] = fromXorChars(toXorChars(""));
		decoded[133] = fromXorChars(toXorChars(""));
		decoded[134] = fromXorChars(toXorChars(""));
		decoded[135] = fromXorChars(toXorChars(""));
		decoded[136] = fromXorChars(toXorChars(""));
		decoded[137] = fromXorChars(toXorChars(""));
		decoded[138] = fromXorChars(toXorChars(""));
		decoded[139] = fromXorChars(toXorChars(""));
		decoded[140] = fromXorChars(toXorChars(""));
		decoded[141] = fromXorChars(toXorChars(""));
		decoded[142] = fromXorChars(toXorChars(""));
		decoded[143] = fromXorChars(toXorChars(""));
		decoded[144] = fromXorChars(toXorChars(""));
		decoded[145] = fromXorChars(toXorChars(""));
		decoded[146] = fromXorChars(toXorChars(""));
		decoded[147] = fromXorChars(toXorChars(""));
		decoded[148] = fromXorChars(toXorChars(""));
		decoded[149] = fromXorChars(toXorChars(""));
		decoded[150] = fromXorChars(toXorChars(""));
		decoded[151] = fromXorChars(toXorChars(""));
		decoded[152] = fromXorChars(toXorChars(""));
		decoded[153] = fromXorChars(toXorChars(""));
		decoded[154] = fromXorChars(toXorChars(""));
		decoded[155] = fromXorChars(toXorChars(""));
		decoded[156] = fromXorChars(toXorChars(""));
		decoded[157] = fromXorChars(toXorChars(""));
		decoded[158] = fromXorChars(toXorChars(""));
		decoded[159] = fromXorChars(toXorChars(""));
		decoded[160] = fromXorChars(toXorChars(""));
		decoded[161] = fromXorChars(toXorChars(""));
		decoded[162] = fromXorChars(toXorChars(""));
		decoded[163] = fromXorChars(toXorChars(""));
		decoded[164] = fromXorChars(toXorChars(""));
		decoded[165] = fromXorChars(toXorChars(""));
		decoded[166] = fromXorChars(toXorChars(""));
		decoded[167] = fromXorChars(toXorChars(""));
		decoded[168] = fromXorChars(toXorChars(""));
		decoded[169] = fromXorChars(toXorChars(""));
		decoded[170] = fromXorChars(toXorChars(""));
		decoded[171] = fromXorChars(toXorChars(""));
		decoded[172] = fromXorChars(toXorChars(""));
		decoded[173] = fromXorChars(toXorChars(""));
		decoded[174] = fromXorChars(toXorChars(""));
		decoded[175] = fromXorChars(toXorChars(""));
		decoded[176] = fromXorChars(toXorChars(""));
		decoded[177] = fromXorChars(toXorChars(""));
		decoded[178] = fromXorChars(toXorChars(""));
		decoded[179] = fromXorChars(toXorChars(""));
		decoded[180] = fromXorChars(toXorChars(""));
		decoded[181] = fromXorChars(toXorChars(""));
		decoded[182] = fromXorChars(toXorChars(""));
		decoded[183] = fromXorChars(toXorChars(""));
		decoded[184] = fromXorChars(toXorChars(""));
		decoded[185] = fromXorChars(toXorChars(""));
		decoded[186] = fromXorChars(toXorChars(""));
		decoded[187] = fromXorChars(toXorChars(""));
		decoded[188] = fromXorChars(toXorChars(""));
		decoded[189] = fromXorChars(toXorChars(""));
		decoded[190] = fromXorChars(toXorChars(""));
		decoded[191] = fromXorChars(toXorChars(""));
		decoded[192] = fromXorChars(toXorChars(""));
		decoded[193] = fromXorChars(toXorChars(""));
		decoded[194] = fromXorChars(toXorChars(""));
		decoded[195] = fromXorChars(toXorChars(""));
		decoded[196] = fromXorChars(toXorChars(""));
		decoded[197] = fromXorChars(toXorChars(""));
		decoded[198] = fromXorChars(toXorChars(""));
		decoded[199] = fromXorChars(toXorChars(""));
		decoded[200] = fromXorChars(toXorChars(""));
		decoded[201] = fromXorChars(toXorChars(""));
		decoded[202] = fromXorChars(toXorChars(""));
		decoded[203] = fromXorChars(toXorChars(""));
		decoded[204] = fromXorChars(toXorChars(""));
		decoded[205] = fromXorChars(toXorChars(""));
		decoded[206] = fromXorChars(toXorChars(""));
		decoded[207] = fromXorChars(toXorChars(""));
		decoded[208] = fromXorChars(toXorChars(""));
		decoded[209] = fromXorChars(toXorChars(""));
		decoded[210] = fromXorChars(toXorChars(""));
		decoded[211] = fromXorChars(toXorChars(""));
		decoded[212] = fromXorChars(toXorChars(""));
		decoded[213] = fromXorChars(toXorChars(""));
		decoded[214] = fromXorChars(toXorChars(""));
		decoded[215] = fromXorChars(toXorChars(""));
		decoded[216] = fromXorChars(toXorChars(""));
		decoded[217] = fromXorChars(toXorChars(""));
		decoded[218] = fromXorChars(toXorChars(""));
		decoded[219] = fromXorChars(toXorChars(""));
		decoded[220] = fromXorChars(toXorChars(""));
		decoded[221] = fromXorChars(toXorChars(""));
		decoded[222] = fromXorChars(toXorChars(""));
		decoded[223] = fromXorChars(toXorChars(""));
		decoded[224] = fromXorChars(toXorChars(""));
		decoded[225] = fromXorChars(toXorChars(""));
		decoded[226] = fromXorChars(toXorChars(""));
		decoded[227] = fromXorChars(toXorChars(""));
		decoded[228] = fromXorChars(toXorChars(""));
		decoded[229] = fromXorChars(toXorChars(""));
		decoded[230] = fromXorChars(toXorChars(""));
		decoded[231] = fromXorChars(toXorChars(""));
		decoded[232] = fromXorChars(toXorChars(""));
		decoded[233] = fromXorChars(toXorChars(""));
		decoded[234] = fromXorChars(toXorChars(""));
		decoded[235] = fromXorChars(toXorChars(""));
		decoded[236] = fromXorChars(toXorChars(""));
		decoded[237] = fromXorChars(toXorChars(""));
		decoded[238] = fromXorChars(toXorChars(""));
		decoded[239] = fromXorChars(toXorChars(""));
		decoded[240] = fromXorChars(toXorChars(""));
		decoded[241] = fromXorChars(toXorChars(""));
		decoded[242] = fromXorChars(toXorChars(""));
		decoded[243] = fromXorChars(toXorChars(""));
		decoded[244] = fromXorChars(toXorChars(""));
		decoded[245] = fromXorChars(toXorChars(""));
		strings = decoded;
		// Runs after the inline initializer at its declaration, so this value is the one
		// indexToLabel reads.
		alphabet = fromXorChars(toXorChars(""));
	}

	// Single-character inputs get their first char XORed with 0x10
	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		// Inputs of two or more characters skip the loop and are returned unchanged. For a
		// one-character input, break ends the loop after its single change.
		while (chars.length < 2) {
			if (chars.length == 0) continue;
			chars[0] = (char) (chars[0] ^ 0x10);
			break;
		}
		return chars;
	}

	// XORs every char with a repeating five-value key
	private static String fromXorChars(char[] chars) {
		// Changes the given array in place and then builds the string from it. The key depends
		// only on position, so index 7 uses the same key as index 2.
		int i = 0;
		do {
			int key;
			switch (i % 5) {
			case 0: key = 0x2d; break;
			case 1: key = 0x56; break;
			case 2: key = 0x45; break;
			case 3: key = 0x56; break;
			default: key = 0x10; break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		} while (i < chars.length);
		// intern() makes equal results share one String instance.
		return new String(chars).intern();
	}
}
