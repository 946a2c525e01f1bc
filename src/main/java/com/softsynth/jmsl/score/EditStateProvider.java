package com.softsynth.jmsl.score;

/**
 * Marker for objects whose edit state can change; they pass themselves to
 * EditStateListener.editStateChanged().
 */
public interface EditStateProvider {
}
