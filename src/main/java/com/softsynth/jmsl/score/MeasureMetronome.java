/*
 * A MusicJob tied to one measure. On each repeat it tells every registered listener the measure's
 * index, the current repeat count and the total repeats, then returns the time it was given,
 * adding no delay.
 */
package com.softsynth.jmsl.score;

import com.softsynth.jmsl.MusicJob;

import java.util.Enumeration;
import java.util.Vector;

public class MeasureMetronome extends MusicJob
{
	Measure measure;
	Vector listeners = new Vector();

	public MeasureMetronome( Measure measure )
	{
		super();
		this.measure = measure;
	}

	public void addMeasureMetronomeListener ( MeasureMetronomeListener eventHandler )
	{
		// contains compares with equals, so a listener added twice is stored once and notified
		// once per repeat.
		if ( !this.listeners.contains( eventHandler ) )
			this.listeners.addElement( eventHandler );
	}

	public void removeMeasureMetronomeListener( MeasureMetronomeListener eventHandler )
	{
		this.listeners.removeElement( eventHandler );
	}

	public double repeat(double time)
	{
		Enumeration iterator = this.listeners.elements();
		while( iterator.hasMoreElements() )
		{
			MeasureMetronomeListener eventHandler =
				(MeasureMetronomeListener) iterator.nextElement();
			eventHandler.notifyMeasureBeat( 
				this.measure.getMeasureIndex(), getRepeatCount(), getRepeats() );
		}
		return time;
	}
}
