/* A job that runs repeat() a number of times, one repeat per duration, on its own thread timed by JMSL.clock. */
package com.softsynth.jmsl;

public class MusicJob implements Composable {

	private int repeats = 1;
	private int repeatCount = 0;
	private double duration = 0.0;
	private Thread thread;

	public MusicJob() {
		super();
	}

	/**
	 * Called once per repeat at its time; subclasses do their work here.
	 */
	public double repeat(double time) {
		return time;
	}

	/**
	 * 0-based number of the repeat running now.
	 */
	public int getRepeatCount() {
		return repeatCount;
	}

	public int getRepeats() {
		return repeats;
	}

	public void setRepeats(int repeats) {
		this.repeats = repeats;
	}

	/**
	 * Seconds between the starts of two repeats.
	 */
	public double getDuration() {
		return duration;
	}

	public void setDuration(double duration) {
		this.duration = duration;
	}

	public double timeStretch() {
		return 1.0;
	}

	/**
	 * Starts a thread that, for each repeat i, waits until its time on JMSL.clock, sets the repeat
	 * count to i and calls repeat with that time. The first repeat is at startTime; each next one
	 * is at the time repeat returned plus the duration.
	 */
	public void launch(final double startTime) {
		thread = new Thread(new Runnable() {
			public void run() {
				try {
					double time = startTime;
					for (int i = 0; i < repeats; i++) {
						JMSL.clock.sleepUntil(time);
						repeatCount = i;
						time = repeat(time) + duration;
					}
				} catch (InterruptedException e) {
					// interrupted: stop repeating
				}
			}
		});
		thread.start();
	}

	/**
	 * Waits until the thread started by launch has finished.
	 */
	public void waitForFinish() throws InterruptedException {
		if (thread != null) {
			thread.join();
		}
	}
}
