package com.softsynth.jmsl.score;

/** Thrown when a numeric argument lies outside the range a method accepts. */
public class NumberOutOfRangeException extends RuntimeException {
	public NumberOutOfRangeException(String message) {
		super(message);
	}
}
