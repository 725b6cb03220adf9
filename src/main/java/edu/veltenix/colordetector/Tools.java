/*
 * Static float helpers that bound a value; clamp applies the upper bound first, so fMin wins
 * whenever fMin is above fMax.
 */
package edu.veltenix.colordetector;

public class Tools {
	/** Returns fValue limited to fMin..fMax. */
	public static float clamp(float fMin, float fValue, float fMax) {
		return Math.max(fMin, Math.min(fValue, fMax));
	}

	/** Returns fValue, but never less than fMin. */
	public static float floor(float fMin, float fValue) {
		return Math.max(fMin, fValue);
	}
}
