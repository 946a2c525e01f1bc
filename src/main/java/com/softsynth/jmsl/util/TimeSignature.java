/* A meter such as 3/4: numerator beats of the denominator's note value. Compared by value. */
package com.softsynth.jmsl.util;

public class TimeSignature {

	private int numerator;
	private int denominator;

	public TimeSignature(int numerator, int denominator) {
		this.numerator = numerator;
		this.denominator = denominator;
	}

	public int getNumerator() {
		return numerator;
	}

	public int getDenominator() {
		return denominator;
	}

	/**
	 * Equal only when both fields match, so 6/8 differs from 3/4; hashCode uses the same two
	 * fields, so equal signatures hash alike.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof TimeSignature)) {
			return false;
		}
		TimeSignature t = (TimeSignature) o;
		return (numerator == t.numerator) && (denominator == t.denominator);
	}

	/**
	 * For 3/4 this gives 31 * 3 + 4 = 97.
	 */
	public int hashCode() {
		return 31 * numerator + denominator;
	}

	public String toString() {
		return numerator + "/" + denominator;
	}
}
