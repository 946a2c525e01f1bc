/* Something that plays over time; timeStretch() is the factor its durations are multiplied by to get seconds. */
package com.softsynth.jmsl;

public interface Composable {

	public double timeStretch();
}
