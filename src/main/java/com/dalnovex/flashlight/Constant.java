/*
 * Shared limits and action names: MIN_TIMER and MAX_TIMER bound the flash delay in ms, the VALUES
 * pairs are dial angle ranges in degrees for SOS and blinking, and the strings name intent
 * actions.
 */
package com.dalnovex.flashlight;

public class Constant {
	public static final int MIN_TIMER = 10;
	public static final int MAX_TIMER = 800;

	public static final int MIN_VALUES_SOS = 5;
	public static final int MAX_VALUES_SOS = 15;
	public static final int MIN_VALUES_FLASHLIGHT = 15;
	public static final int MAX_VALUES_FLASHLIGHT = 160;
	public static final int DEFAULT_VALUES_FLASHLIGHT = 170;

	public static final String FLASH_WIDGET = "FLASH";
	public static final String FLASH_SOS_WIDGET = "FLASH_SOS";
	public static final String FLASH_DUPLICATE = "FLASH_DUPICATE";
	public static final String OPEN_APP = "OPEN_APP";

}
