/*
 * Keeps the last size values in a ring buffer, where next points at the oldest slot and is
 * overwritten first, and averages only the count slots filled so far.
 */
package app.compass;

/**
 * The mean of the last size values added.
 */
public class MovingAverage
{
	private float[] values;
	private int next = 0;
	private int count = 0;

	public MovingAverage(int size) {
		values = new float[size];
	}

	public void add(float value) {
		values[next] = value;
		next = (next + 1) % values.length;
		count = Math.min(count + 1, values.length);
	}

	public float average() {
		float sum = 0;
		for (int i = 0; i < count; i++) {
			sum += values[i];
		}
		// With nothing added, count is 0 and 0f / 0 gives NaN.
		return sum / count;
	}
}
