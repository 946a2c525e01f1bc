/* Playback: the measure metronome, Note.play with an instrument, and a score played with turning pages. */
package com.softsynth.jmsl.score;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.softsynth.jmsl.Instrument;
import com.softsynth.jmsl.JMSL;
import com.softsynth.jmsl.MusicJob;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The tests drive real playback on the shared JMSL.clock, so timing checks use lower bounds and
 * any clock setting that is changed is restored.
 */
public class PlaybackTest {

	/** Records every call; returns time + duration * timeStretch + GAP so its answer can be told apart. */
	static class RecordingInstrument implements Instrument {
		/**
		 * Because GAP is added to every return value, a caller's result can be traced to the
		 * instrument's answer; for example, chord.play below returns 11.5.
		 */
		static final double GAP = 0.5;
		final List<String> kinds = new ArrayList<String>();
		/**
		 * Each entry holds time, stretch, then a copy of data, so the record keeps the values seen
		 * at the call even if the caller reuses its array.
		 */
		final List<double[]> calls = new ArrayList<double[]>(); // time, stretch, data...
		private String name;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public double play(double time, double timeStretch, double[] data) {
			return record("play", time, timeStretch, data);
		}

		public double update(double time, double timeStretch, double[] data) {
			return record("update", time, timeStretch, data);
		}

		private double record(String kind, double time, double timeStretch, double[] data) {
			double[] c = new double[data.length + 2];
			c[0] = time;
			c[1] = timeStretch;
			System.arraycopy(data, 0, c, 2, data.length);
			kinds.add(kind);
			calls.add(c);
			// data[0] is the duration; for example, time 10, duration 1 and stretch 1 give 10 + 1
			// + 0.5 = 11.5.
			return time + data[0] * timeStretch + GAP;
		}
	}

	@Test
	public void metronomeNotifiesEachListenerOncePerRepeat() throws InterruptedException {
		Score score = new Score(1, 400, 300);
		score.addMeasure();
		score.addMeasure();
		// The metronome belongs to measure index 1, so every beat reports measure 1.
		MeasureMetronome metronome = new MeasureMetronome(score.getMeasure(1));
		final List<int[]> beats = new ArrayList<int[]>();
		final List<Double> times = new ArrayList<Double>();
		MeasureMetronomeListener listener = new MeasureMetronomeListener() {
			public void notifyMeasureBeat(int measure, int repeatCount, int maxRepeats) {
				beats.add(new int[] { measure, repeatCount, maxRepeats });
				times.add(JMSL.clock.getTime());
			}
		};
		final List<int[]> removedBeats = new ArrayList<int[]>();
		MeasureMetronomeListener removed = new MeasureMetronomeListener() {
			public void notifyMeasureBeat(int measure, int repeatCount, int maxRepeats) {
				removedBeats.add(new int[] { measure });
			}
		};
		metronome.addMeasureMetronomeListener(listener);
		metronome.addMeasureMetronomeListener(removed);
		// The listener is added twice, yet three repeats yield exactly three beats, so a duplicate
		// does not double the notifications.
		metronome.addMeasureMetronomeListener(listener);
		metronome.removeMeasureMetronomeListener(removed);
		metronome.setRepeats(3);
		metronome.setDuration(0.02);
		// The start is set 0.01 s ahead so the launch lies in the future.
		double start = JMSL.clock.getTime() + 0.01;
		metronome.launch(start);
		// Blocking until the job finishes lets the assertions see every callback.
		metronome.waitForFinish();

		assertEquals(3, beats.size());
		for (int i = 0; i < 3; i++) {
			// repeatCount runs 0, 1, 2 and maxRepeats stays 3.
			assertArrayEquals(new int[] { 1, i, 3 }, beats.get(i));
			// not before its time: start, then one duration after the previous repeat's
			assertTrue(times.get(i) >= start + 0.02 * i);
		}
		assertTrue(removedBeats.isEmpty());
	}

	@Test
	public void notePlaysChordGraceNoteAndTieThroughInstrument() {
		// The clock's advance is shared state, so it is saved here and restored in finally.
		double oldAdvance = JMSL.clock.getAdvance();
		JMSL.clock.setAdvance(0.2);
		try {
			Score score = new Score(1, 800, 600);
			score.addMeasure();
			Measure m = score.getMeasure(0);
			Note chord = score.addNote(1.0, 60, 0.5, 0.8);
			chord.addInterval(64);
			chord.addInterval(67);
			chord.addGraceNote(62, 0.5, 0.4, 0.3, true, false, false, false, false, Note.MARK_NONE);
			Note tieStart = score.addNote(1.0, 65, 0.5, 0.8);
			tieStart.setTiedOut(true);
			Note tiedIn = score.addNote(1.0, 65, 0.7, 0.6);

			RecordingInstrument ins = new RecordingInstrument();
			double next = chord.play(10.0, m, ins);
			// grace note first, rolled back by 0.5 * stretch 1 * 0.25
			assertEquals(4, ins.calls.size());
			// The grace note's data is duration 0.5, pitch 62, amplitude 0.4, hold 0.3, and it
			// plays at 10 - 0.125 = 9.875.
			assertArrayEquals(new double[] { 9.875, 1.0, 0.5, 62, 0.4, 0.3 }, ins.calls.get(0), 1e-9);
			// chord tones with duration 0 at the note's time, then the handle
			assertArrayEquals(new double[] { 10.0, 1.0, 0, 64, 0.5, 0.8 }, ins.calls.get(1), 1e-9);
			assertArrayEquals(new double[] { 10.0, 1.0, 0, 67, 0.5, 0.8 }, ins.calls.get(2), 1e-9);
			assertArrayEquals(new double[] { 10.0, 1.0, 1.0, 60, 0.5, 0.8 }, ins.calls.get(3), 1e-9);
			// play returns the instrument's answer for the handle, the last call: 10 + 1.0 * 1 +
			// 0.5.
			assertEquals(11.0 + RecordingInstrument.GAP, next, 1e-9);
			assertEquals(4, java.util.Collections.frequency(ins.kinds, "play"));

			// the tie run's first note holds through the tied-in note; that one updates
			ins = new RecordingInstrument();
			tieStart.play(11.0, m, ins);
			tiedIn.play(12.0, m, ins);
			assertEquals("play", ins.kinds.get(0));
			// Index 5 is the hold (time and stretch come first): 1.0 of the note's own duration
			// plus the 0.6 hold of the tied-in note.
			assertEquals(1.0 + 0.6, ins.calls.get(0)[5], 1e-9);
			assertEquals("update", ins.kinds.get(1));
			// The tied-in note is sent as an update carrying its own data unchanged.
			assertArrayEquals(new double[] { 12.0, 1.0, 1.0, 65, 0.7, 0.6 }, ins.calls.get(1), 1e-9);
		} finally {
			JMSL.clock.setAdvance(oldAdvance);
		}
	}

	@Test
	public void scorePlaysMeasuresInOrderAndTurnsPages() throws InterruptedException {
		// A 300 by 200 page shows only a few measures, so a page turn is reached quickly.
		Score score = new Score(1, 300, 200);
		Orchestra orchestra = new Orchestra();
		RecordingInstrument ins = new RecordingInstrument();
		orchestra.addInstrument(ins, "recorder");
		score.addMeasure();
		score.setOrchestra(orchestra);
		score.setTurnPages(true);
		// half notes, two a measure, until the measures no longer all fit the page
		while (score.getNumDisplayedMeasures() == score.size())
			for (int k = 0; k < 2; k++)
				score.addNote(2.0, 60 + score.size() + k, 0.5, 0.8);
		// Each pass adds two half notes, which fill a 4-beat measure, and the loop stops once the
		// last measure no longer shows; so size is perPage + 1 here, and the next note opens one
		// more measure.
		int perPage = score.getNumDisplayedMeasures();
		score.addNote(2.0, 50, 0.5, 0.8);
		assertTrue(perPage > 1 && score.size() == perPage + 2);
		for (int i = 0; i < score.size(); i++)
			score.getMeasure(i).setTempo(6000);

		MusicJob job = score.launch(JMSL.clock.getTime());
		job.waitForFinish();

		// After the page turn, the displayed page begins at the first measure that did not fit.
		assertEquals(perPage, score.getFirstDisplayedMeasureIndex());
		assertEquals(perPage + 1, score.getMeasureBar());
		int expected = 0;
		// Instrument calls must follow track order measure by measure; index 3 of a record is the
		// pitch, after time, stretch and duration.
		for (int mi = 0; mi < score.size(); mi++) {
			Track track = score.getMeasure(mi).getStaff(0).getTrack(0);
			for (int k = 0; k < track.size(); k++)
				assertEquals(track.getNote(k).getPitchData(), ins.calls.get(expected++)[3], 0);
		}
		assertEquals(expected, ins.calls.size());
		// a measure lasts its 4 beats at 0.01 s a beat
		assertEquals(ins.calls.get(0)[0] + 0.04, ins.calls.get(2)[0], 1e-9);
	}
}
