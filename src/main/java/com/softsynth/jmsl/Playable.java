/* An action run at a time on behalf of a Composable; returns the time of its next event. */
package com.softsynth.jmsl;

public interface Playable {

	public double play(double when, Composable dancer);
}
