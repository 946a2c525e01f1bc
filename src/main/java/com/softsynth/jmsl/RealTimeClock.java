/* The scheduler's clock: seconds of real time since it was created, and a wait for a given time. */
package com.softsynth.jmsl;

public class RealTimeClock {

	private final long startNanos = System.nanoTime();

	/**
	 * Seconds that events are scheduled ahead of the time they sound.
	 */
	private double advance = 0.1;

	public double getTime() {
		return (System.nanoTime() - startNanos) / 1.0e9;
	}

	public double getAdvance() {
		return advance;
	}

	public void setAdvance(double advance) {
		this.advance = advance;
	}

	/**
	 * Returns once getTime() has reached time; returns at once if it already has.
	 */
	public void sleepUntil(double time) throws InterruptedException {
		double remaining;
		while ((remaining = time - getTime()) > 0) {
			long nanos = (long) (remaining * 1.0e9);
			Thread.sleep(nanos / 1000000L, (int) (nanos % 1000000L));
		}
	}
}
