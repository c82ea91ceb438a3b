/*
 * Static helpers for angle arithmetic, light scaling, clock text and smoothing. Nothing is stored
 * between calls, so the order of calls never matters.
 */
package app.compass;

import android.hardware.SensorManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Static angle, light and time helpers used by the view and the controller.
 */
public abstract class MathUtils
{
	/**
	 * The largest multiple of multiple that is not above value.
	 */
	public static float roundToMultiple(float value, int multiple) {
		// Uses floor rather than truncation, so negatives round down: -0.5 with multiple 9 gives
		// -9, not 0.
		return (float) Math.floor(value / multiple) * multiple;
	}

	/**
	 * Brings any angle into [0, 360).
	 */
	public static float normalizeDegrees(float degrees) {
		// The first % leaves a value in (-360, 360). Adding 360 and taking % again makes it
		// non-negative, so -9 gives 351 and 720 gives 0.
		return ((degrees % 360) + 360) % 360;
	}

	/**
	 * The cardinal point of a heading that is a multiple of 90.
	 */
	public static String headingLabel(float degrees) {
		// Other headings fall to the quarter below through integer division: 45 gives N and 359
		// gives W.
		return new String[] { "N", "E", "S", "W" }[(int) normalizeDegrees(degrees) / 90];
	}

	public static Date hourOf(Calendar calendar) {
		return calendar.getTime();
	}

	public static String formatHour(Date hour) {
		return new SimpleDateFormat("HH:mm:ss", Locale.US).format(hour);
	}

	/**
	 * a - b wrapped into [-180, 180).
	 */
	public static float angleDifference(float a, float b) {
		// Shifting by 180 before wrapping centres the range: 350 - 10 + 180 = 520, which wraps to
		// 160, and 160 - 180 = -20.
		return normalizeDegrees(a - b + 180) - 180;
	}

	/**
	 * 0 to 100, linear up to an overcast day's light.
	 */
	public static float luxToPercent(float lux) {
		return Math.max(0, Math.min(100, lux * 100 / SensorManager.LIGHT_OVERCAST));
	}

	public static float lowPassFilter(float alpha, float input, float previous) {
		return previous + alpha * (input - previous);
	}
}
