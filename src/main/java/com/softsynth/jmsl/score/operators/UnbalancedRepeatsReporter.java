/*
 * Scans measures in order, pairs each repeat end with the latest open repeat start and lists the
 * unpaired ones with 1-based measure numbers; operate clears the previous report first.
 */
package com.softsynth.jmsl.score.operators;

import com.softsynth.jmsl.score.Measure;
import com.softsynth.jmsl.score.Score;

/** Reports repeat starts and repeat ends that do not pair up. */
public class UnbalancedRepeatsReporter {
	private StringBuffer result = new StringBuffer();

	public void operate(Score score) {
		result.setLength(0);
		int openStart = -1;
		for (int m = 0; m < score.size(); m++) {
			Measure measure = score.getMeasure(m);
			// Start is checked before end, so a measure marked both ways pairs with itself and
			// leaves nothing open.
			if (measure.getRepeatStart()) {
				if (openStart >= 0)
					result.append("Repeat start in measure " + (openStart + 1) + " has no repeat end\n");
				openStart = m;
			}
			if (measure.getRepeatEnd()) {
				if (openStart < 0)
					result.append("Repeat end in measure " + (m + 1) + " has no repeat start\n");
				openStart = -1;
			}
		}
		if (openStart >= 0)
			result.append("Repeat start in measure " + (openStart + 1) + " has no repeat end\n");
	}

	public String getResultString() {
		return result.toString();
	}
}
