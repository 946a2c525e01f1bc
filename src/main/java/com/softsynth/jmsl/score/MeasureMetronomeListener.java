/*
 * Callback for MeasureMetronome that receives the measure index, the repeat count and the maximum
 * repeats on each beat.
 */
package com.softsynth.jmsl.score;

public interface MeasureMetronomeListener
{
	public void notifyMeasureBeat( int measure, int repeatCount, int maxRepeats );
}
