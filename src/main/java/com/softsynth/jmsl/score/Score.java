package com.softsynth.jmsl.score;

import com.softsynth.jmsl.Instrument;
import com.softsynth.jmsl.InstrumentAdapter;
import com.softsynth.jmsl.MusicJob;
import com.softsynth.jmsl.util.TimeSignature;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A score: measures of staves of tracks of notes, with a cursor for building it note by note, a
 * layout for a page of the given size, and the canvas it is shown on.
 */
public class Score implements ScorePainter {
	/** Level of the bottom staff line; the top line is DEFAULT_LOW_LEVEL + 8. */
	public static final int DEFAULT_LOW_LEVEL = 124;
	/** Level at which rests are placed: hanging from the fourth line. */
	static final int REST_LEVEL = 129;
	public static boolean controlFlag = false;

	private static final int TRACKS_PER_STAFF = 2;
	// tolerance when deciding that a track has filled its meter
	private static final double FULL_EPSILON = 1.0e-6;

	private int numStaves;
	private int width;
	private int height;
	private ScoreCollection scoreCollection = new ScoreCollection(this);
	private String name = "";
	private String composer;
	private String copyright;
	private String subtitle;

	private int currentStaffNumber;
	private int currentTrackNumber;
	// measure index of the building cursor, per staff and track
	private Hashtable cursors = new Hashtable();

	private ScoreLayoutManager scoreLayoutManager = new ScoreLayoutManager(this);
	private Hashtable tieManagers = new Hashtable();
	private SelectionBuffer selectionBuffer = new SelectionBuffer();
	private Vector musicGlyphRenderers = new Vector();
	private MusicCurveRenderer musicCurveRenderer;
	private StaffAndLedgerLineVisibilityManager visibilityManager = new StaffAndLedgerLineVisibilityManager();
	private ScoreCanvas scoreCanvas;

	private boolean turnPages = true;
	private int firstDisplayedMeasureIndex;
	private int measureBar;
	private Note playingNote;
	MeasureNumberNotify measureNumberNotify = new MeasureNumberNotify(this);

	public Score(int numStaves, int width, int height) {
		this.numStaves = numStaves;
		this.width = width;
		this.height = height;
		scoreCanvas = new ScoreCanvasFactory().createScoreCanvas(width, height);
		scoreCanvas.setScorePainter(this);
	}

	// ---------------- building ----------------

	public Measure addMeasure() {
		return addMeasure(4, 4);
	}

	/** Appends a measure in that meter; its staves take the clefs, keys and instruments of the last one. */
	public Measure addMeasure(int num, int den) {
		Measure last = size() == 0 ? null : getMeasure(size() - 1);
		Measure m = makeMeasure(num, den, last);
		scoreCollection.insertMeasureAt(m, size());
		updateMeasures();
		return m;
	}

	Measure makeMeasure(int num, int den, Measure model) {
		Measure m = new Measure(this, new TimeSignature(num, den));
		if (model != null) {
			for (int i = 0; i < numStaves; i++) {
				m.getStaff(i).setClef(model.getStaff(i).getClef());
				m.getStaff(i).setKeySignature(model.getStaff(i).getKeySignature());
				m.getStaff(i).setInstrument(model.getStaff(i).getInstrument());
			}
		}
		return m;
	}

	/** Moves every staff and track's cursor back to the first measure. */
	public void rewind() {
		cursors.clear();
	}

	public void setCurrentStaffNumber(int s) {
		currentStaffNumber = s;
	}

	public void setCurrentTrackNumber(int t) {
		currentTrackNumber = t;
	}

	/**
	 * Appends a note at the cursor of the current staff and track. The notated duration, dots and
	 * tuplet are chosen from dur; pitch 0 makes a rest. When the track has already filled its
	 * meter the cursor moves on to the next measure, adding one in the last meter when the score
	 * runs out. A note that runs past the meter is marked as overflowing.
	 */
	public Note addNote(double dur, double pitch, double vel, double hold) {
		String key = currentStaffNumber + "," + currentTrackNumber;
		Integer cursor = (Integer) cursors.get(key);
		int mi = cursor == null ? 0 : cursor.intValue();
		Track track;
		while (true) {
			if (mi >= size()) {
				if (size() == 0) {
					addMeasure();
				} else {
					TimeSignature ts = getMeasure(size() - 1).getTimeSig();
					addMeasure(ts.getNumerator(), ts.getDenominator());
				}
			}
			track = getMeasure(mi).getStaff(currentStaffNumber).getTrack(currentTrackNumber);
			if (track.getDuration() < getMeasure(mi).getMeterDuration() - FULL_EPSILON)
				break;
			mi++;
		}
		cursors.put(key, Integer.valueOf(mi));
		Note note = NoteFactory.makeNote(pitch, dur, vel, hold);
		track.insertNote(note, track.size());
		NoteFactory.setLevelPitch(note, pitch);
		if (track.getDuration() > getMeasure(mi).getMeterDuration() + FULL_EPSILON)
			note.setOverflow(true);
		return note;
	}

	// ---------------- data ----------------

	public String getName() {
		return name;
	}

	public void setName(String s) {
		name = s;
	}

	public String getComposer() {
		return composer;
	}

	public void setComposer(String s) {
		composer = s;
	}

	public String getCopyright() {
		return copyright;
	}

	public void setCopyright(String s) {
		copyright = s;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String s) {
		subtitle = s;
	}

	/** Gives instrument i to staff i in every measure. */
	public void setOrchestra(com.softsynth.jmsl.score.Orchestra orchestra) {
		for (int i = 0; i < numStaves && i < orchestra.size(); i++) {
			Instrument ins = orchestra.getInstrument(i);
			for (int m = 0; m < size(); m++)
				getMeasure(m).getStaff(i).setInstrument(ins);
		}
	}

	/** Number of measures. */
	public int size() {
		return scoreCollection.size();
	}

	public Measure getMeasure(int i) {
		return scoreCollection.getMeasure(i);
	}

	public int getNumStaves() {
		return numStaves;
	}

	public int getNumTracksPerStaff() {
		return TRACKS_PER_STAFF;
	}

	public ScoreCollection getScoreCollection() {
		return scoreCollection;
	}

	/** Numbers the measures by their place in the score. */
	public void updateMeasures() {
		for (int i = 0; i < size(); i++)
			getMeasure(i).setMeasureIndex(i);
	}

	/** Puts a new empty staff at index i in every measure. */
	public void insertStaff(int i) {
		numStaves++;
		for (int m = 0; m < size(); m++)
			getMeasure(m).insertStaff(new Staff(getMeasure(m), i, TRACKS_PER_STAFF), i);
	}

	void setNumStaves(int n) {
		numStaves = n;
	}

	// ---------------- display ----------------

	public Score getScore() {
		return this;
	}

	public ScoreCanvas getScoreCanvas() {
		return scoreCanvas;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public ScoreLayoutManager getScoreLayoutManager() {
		return scoreLayoutManager;
	}

	public boolean getTurnPages() {
		return turnPages;
	}

	public void setTurnPages(boolean b) {
		turnPages = b;
	}

	public int getFirstDisplayedMeasureIndex() {
		return firstDisplayedMeasureIndex;
	}

	/** How many measures, from the first displayed one, fit the page. */
	public int getNumDisplayedMeasures() {
		return scoreLayoutManager.countDisplayed(firstDisplayedMeasureIndex);
	}

	/** The measure that playback has reached. */
	public void setMeasureBar(int m) {
		measureBar = m;
	}

	public int getMeasureBar() {
		return measureBar;
	}

	public TieManager getTieManager(int staff, int track) {
		String key = staff + "," + track;
		TieManager tm = (TieManager) tieManagers.get(key);
		if (tm == null) {
			tm = new TieManager();
			tieManagers.put(key, tm);
		}
		return tm;
	}

	public SelectionBuffer getSelectionBuffer() {
		return selectionBuffer;
	}

	public boolean isLedgerLineVisible(int staff) {
		return true;
	}

	public MusicCurveRenderer getMusicCurveRenderer() {
		return musicCurveRenderer;
	}

	public void setMusicCurveRenderer(MusicCurveRenderer r) {
		musicCurveRenderer = r;
	}

	public Vector getMusicGlyphRenderers() {
		return musicGlyphRenderers;
	}

	public StaffAndLedgerLineVisibilityManager getStaffAndLedgerLineVisibilityManager() {
		return visibilityManager;
	}

	public static void configureGraphics(Graphics2D g) {
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
	}

	// ---------------- playback ----------------

	/**
	 * Plays the measures in order from startTime on JMSL.clock, on a MusicJob's thread, and
	 * returns that job. A measure lasts its meter in beats times its timeStretch. At each
	 * measure's start the page turns to it when it is not displayed (MeasureNumberNotify); every
	 * track plays its notes with its staff's instrument, an InstrumentAdapter when there is none.
	 */
	public MusicJob launch(double startTime) {
		final Instrument defaultInstrument = new InstrumentAdapter();
		MusicJob job = new MusicJob() {
			public double repeat(double time) {
				Measure m = getMeasure(getRepeatCount());
				measureNumberNotify.play(time, m);
				for (int s = 0; s < numStaves; s++) {
					Staff staff = m.getStaff(s);
					Instrument ins = staff.getInstrument() == null ? defaultInstrument : staff.getInstrument();
					for (int t = 0; t < staff.size(); t++) {
						double noteTime = time;
						for (int k = 0; k < staff.getTrack(t).size(); k++)
							noteTime = staff.getTrack(t).getNote(k).play(noteTime, m, ins);
					}
				}
				return time + m.getMeterDuration() * m.timeStretch();
			}
		};
		job.setRepeats(size());
		job.launch(startTime);
		return job;
	}

	/** The note being played, handed on by PlayheadDispatcher; the display marks it. */
	void setPlayingNote(Note note) {
		playingNote = note;
	}

	/** Makes that measure the first displayed one and repaints the canvas. */
	public void render(int measureIndex, double when, boolean b) {
		firstDisplayedMeasureIndex = measureIndex;
		scoreCanvas.repaint();
	}

	/**
	 * Lays out and draws the measures from the first displayed one that fit the page: staff
	 * lines, barlines, each line's key signatures, then every note.
	 */
	public void render(Graphics g, double time, boolean b) {
		if (g instanceof Graphics2D)
			configureGraphics((Graphics2D) g);
		double zoom = scoreLayoutManager.getZoom();
		int n = scoreLayoutManager.layout(firstDisplayedMeasureIndex);
		int last = firstDisplayedMeasureIndex + n;
		tieManagers.clear();
		NoteRenderer.clearStaffVectors(this);
		NoteRenderer.buildNoteheadArrays(zoom);
		g.setColor(Color.black);
		for (int mi = firstDisplayedMeasureIndex; mi < last; mi++)
			renderMeasureFrame(g, getMeasure(mi), zoom);
		for (int mi = firstDisplayedMeasureIndex; mi < last; mi++) {
			Measure m = getMeasure(mi);
			for (int s = 0; s < numStaves; s++)
				for (int t = 0; t < TRACKS_PER_STAFF; t++) {
					Track track = m.getStaff(s).getTrack(t);
					for (int k = 0; k < track.size(); k++)
						track.getNote(k).render(g, zoom);
				}
		}
		NoteRenderer.renderRemainingStaffVectors(g, zoom);
		// a beam group still open at the end of the page is drawn here, not carried into the next pass
		if (!NoteRenderer.beamedNotes.isEmpty())
			BeamRenderer.renderBeams(g, zoom, NoteRenderer.beamedNotes);
		NoteRenderer.beamedNotes.removeAllElements();
		NoteRenderer.beamedGraceNotes.removeAllElements();
		Note playing = playingNote;
		if (playing != null && playing.getTrack() != null && playing.getMeasureIndex() >= firstDisplayedMeasureIndex
				&& playing.getMeasureIndex() < last) {
			g.setColor(Color.blue);
			Staff staff = playing.getTrack().getStaff();
			int x = (int) (playing.getDrawingAnchor().getX() + 7 * zoom);
			g.drawLine(x, (int) staff.levelOfTopLine(), x, (int) (staff.levelOfTopLine() + Staff.LINES_HEIGHT * zoom));
		}
		g.setColor(Color.black);
	}

	private void renderMeasureFrame(Graphics g, Measure m, double zoom) {
		int x0 = (int) m.getDrawingAnchor().getX();
		int x1 = (int) (m.getDrawingAnchor().getX() + m.getWidth() * zoom);
		for (int s = 0; s < numStaves; s++) {
			Staff staff = m.getStaff(s);
			double top = staff.levelOfTopLine();
			int bottom = (int) (top + Staff.LINES_HEIGHT * zoom);
			for (int line = 0; line < 5; line++)
				if (visibilityManager.isStaffLineVisible(s, line)) {
					int y = (int) (top + line * 12 * zoom);
					g.drawLine(x0, y, x1, y);
				}
			if (m.isBeginningOfLine()) {
				g.drawLine(x0, (int) top, x0, bottom);
				KeySignatureRenderer.render(g, staff, staff.getKeySignature(),
						x0 + ScoreLayoutManager.LINE_START_GAP * zoom, zoom);
			}
			g.drawLine(x1, (int) top, x1, bottom);
			if (m.getDoubleBar()) {
				int x2 = x1 - (int) Math.max(3, 4 * zoom);
				g.drawLine(x2, (int) top, x2, bottom);
			}
		}
	}
}
