package com.dalnovex.flashlight;

/**
 * Smooths the magnetometer readings for the compass: each call moves every output value a fixed
 * fraction of the way toward the new input, so a steady reading settles and jitter is damped.
 */
public class LowPassFilter {
	/** The fraction of the distance to the input that one reading moves the output. */
	static final float ALPHA = 0.25f;

	public static float[] filter(float[] input, float[] output) {
		// Runs over output's length, so input must be at least that long.
		for (int i = 0; i < output.length; i++) {
			// From 0 toward -8 this gives -2, then -3.5.
			output[i] = output[i] + ALPHA * (input[i] - output[i]);
		}
		return output;
	}
}
