/*
 * Pins the pure helpers with hand-checked numbers: angle wrapping, light scaling, clock text,
 * smoothing, the moving average, and BitmapUtils' sample size and background cache.
 */
package app.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.graphics.BitmapFactory;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	@Test
	public void angles() {
		assertEquals(36, MathUtils.roundToMultiple(44.9f, 9), 0);
		assertEquals(-9, MathUtils.roundToMultiple(-0.5f, 9), 0);
		assertEquals(351, MathUtils.normalizeDegrees(-9), 0);
		assertEquals(0, MathUtils.normalizeDegrees(720), 0);
		assertEquals("N", MathUtils.headingLabel(0));
		assertEquals("E", MathUtils.headingLabel(90));
		assertEquals("S", MathUtils.headingLabel(180));
		assertEquals("W", MathUtils.headingLabel(270));
		assertEquals(-20, MathUtils.angleDifference(350, 10), 0.001);
		// Exactly opposite headings give -180, the closed end of the range.
		assertEquals(-180, MathUtils.angleDifference(180, 0), 0.001);
	}

	@Test
	public void lightClockAndFilters() {
		// 5000 is half the overcast light level, giving 50. 40000 is above that level and is
		// clamped to 100.
		assertEquals(50, MathUtils.luxToPercent(5000), 0.001);
		assertEquals(100, MathUtils.luxToPercent(40000), 0);
		Calendar time = Calendar.getInstance();
		// Month 0 is January. The pattern gives 24-hour, zero-padded fields.
		time.set(2026, 0, 1, 7, 5, 9);
		assertEquals("07:05:09", MathUtils.formatHour(MathUtils.hourOf(time)));
		// 9 + 0.1 × (10 - 9) = 9.1.
		assertEquals(9.1f, MathUtils.lowPassFilter(0.1f, 10, 9), 0.0001);

		MovingAverage average = new MovingAverage(2);
		average.add(1);
		assertEquals(1, average.average(), 0);
		average.add(3);
		average.add(5);
		// With size 2, adding 5 overwrites the 1, leaving (3 + 5) / 2 = 4.
		assertEquals(4, average.average(), 0);
	}

	@Test
	public void backgroundIsSampledOnceAndCached() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.outWidth = 2000;
		options.outHeight = 1000;
		// A 2000×1000 image is sampled by 2 for a 300×300 target, and by 1 when the target equals
		// its own size.
		assertEquals(2, BitmapUtils.calculateSampleSize(options, 300, 300));
		assertEquals(1, BitmapUtils.calculateSampleSize(options, 2000, 1000));

		// The first call loads the background. Later calls return the same bitmap whatever size
		// they ask for.
		assertNotNull(BitmapUtils.getCachedBackground(RuntimeEnvironment.getApplication(), 640, 360));
		assertSame(BitmapUtils.getCachedBackground(RuntimeEnvironment.getApplication(), 640, 360),
				BitmapUtils.getCachedBackground(RuntimeEnvironment.getApplication(), 10, 10));
	}
}
