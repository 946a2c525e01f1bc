package com.softsynth.jmsl.score;

/**
 * Told when the edit state of an EditStateProvider has changed.
 */
public interface EditStateListener {

	public void editStateChanged(EditStateProvider editStateProvider);
}
