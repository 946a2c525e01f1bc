/*
 * Walks every track of every staff of every measure and, for each non-empty track whose summed
 * note durations differ from its measure's meter duration by more than a tiny tolerance, appends
 * one line naming measure, staff and track (all 1-based) with both durations. operate clears the
 * previous report first, so getResultString holds only the latest run; empty tracks are never
 * reported.
 */
package com.softsynth.jmsl.score.operators;

import com.softsynth.jmsl.score.Measure;
import com.softsynth.jmsl.score.Score;
import com.softsynth.jmsl.score.Staff;
import com.softsynth.jmsl.score.Track;

/** Reports the tracks whose notes do not add up to their measure's meter. */
public class DurationReporter {
	// durations closer than this count as equal
	private static final double EPSILON = 1.0e-6;

	private StringBuffer result = new StringBuffer();

	public void operate(Score score) {
		result.setLength(0);
		for (int m = 0; m < score.size(); m++) {
			Measure measure = score.getMeasure(m);
			double meter = measure.getMeterDuration();
			for (int s = 0; s < measure.size(); s++) {
				Staff staff = measure.getStaff(s);
				for (int t = 0; t < staff.size(); t++) {
					Track track = staff.getTrack(t);
					if (!track.isEmpty() && Math.abs(track.getDuration() - meter) > EPSILON)
						result.append("Measure " + (m + 1) + ", staff " + (s + 1) + ", track " + (t + 1)
								+ ": duration " + track.getDuration() + " but meter " + measure.getTimeSig()
								+ " needs " + meter + "\n");
				}
			}
		}
	}

	public String getResultString() {
		return result.toString();
	}
}
