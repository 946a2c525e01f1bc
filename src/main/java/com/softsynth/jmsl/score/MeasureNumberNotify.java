/*
 * When page turning is on, checks on each play whether the playing measure lies in the score's
 * displayed range. If it does not, the score re-renders from that measure and the measure bar
 * moves to the next index; the time passes through unchanged.
 */
package com.softsynth.jmsl.score;

import com.softsynth.jmsl.Composable;
import com.softsynth.jmsl.Limits;
import com.softsynth.jmsl.Playable;

public class MeasureNumberNotify implements Playable
{
	Score score;
	MeasureNumberNotify( Score score )
	{
		this.score = score;
	}
	public double play(double when, Composable dancer)
	{
		if ( this.score.getTurnPages() )
		{
			// dancer must be a Measure, or this cast throws ClassCastException.
			int measureNumber = ((Measure)dancer).getMeasureIndex();
			// With the first displayed measure at 4 and 5 measures shown, the upper bound is 4 + 5
			// - 1 = 8.
			int backLookAmmount = 1;
			// Re-render when the playing measure is outside the displayed range
			if ( !Limits.within( measureNumber, score.getFirstDisplayedMeasureIndex(),
				score.getFirstDisplayedMeasureIndex() + score.getNumDisplayedMeasures() - backLookAmmount ) )
			{
				score.render( measureNumber, when, true );
				score.setMeasureBar( measureNumber + 1 );
			}
		}
		return ( when );
	}
}
