/*
 * Draws the view's instruments onto a 640×360 bitmap canvas that records where each text lands,
 * how much was drawn before the background bitmap, and the bounds of the last layer. The tests
 * then check the layout with the view switched on and with it left off. The view is never
 * measured, so the checks show that drawing follows the canvas size.
 */
package app.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CompassViewTest {
	CompassView view = new CompassView(Robolectric.buildActivity(Activity.class).setup().get());
	Bitmap bitmap = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
	// Where each text lands on the bitmap: every instrument translates once before its text.
	Map<String, float[]> texts = new HashMap<>();
	// What was drawn before the background bitmap, and the last layer's bounds.
	int drawnBeforeBitmap = -1;
	float layerRight, layerBottom;
	Canvas canvas = new Canvas(bitmap) {
		float dx, dy;

		@Override
		public int saveLayer(float left, float top, float right, float bottom, Paint paint, int flags) {
			layerRight = right;
			layerBottom = bottom;
			return super.saveLayer(left, top, right, bottom, paint, flags);
		}

		@Override
		public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
			// Adds up the texts and rectangles drawn so far, so 0 means the background bitmap was
			// drawn before anything else.
			drawnBeforeBitmap = texts.size() + shadowOf(this).getRectPaintHistoryCount();
			super.drawBitmap(bitmap, src, dst, paint);
		}

		@Override
		public void translate(float x, float y) {
			dx = x;
			dy = y;
			super.translate(x, y);
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			// The clock text changes every second, so any text starting with "Hora:" is stored
			// under that single key.
			texts.put(text.startsWith("Hora:") ? "Hora:" : text, new float[] { dx + x, dy + y });
			super.drawText(text, x, y, paint);
		}
	};

	@Test
	public void drawsTheInstrumentsOnAnyCanvas() {
		view.setEncendido(true);
		view.setOsd(true);
		view.setAzimuthGeoNorth(0);
		view.setFechaActual(java.util.Calendar.getInstance());
		view.drawInstruments(canvas);

		// At heading 0, N must sit within 10 pixels of the horizontal centre, 320 of 640.
		assertEquals(320, texts.get("N")[0], 10);
		// The neighbouring marks 45 and 315 are drawn as numbers, while E is absent at this
		// heading.
		assertTrue(texts.containsKey("45") && texts.containsKey("315") && !texts.containsKey("E"));
		float[] clock = texts.get("Hora:");
		assertTrue(clock[0] > 0 && clock[0] < 640 && clock[1] > 0 && clock[1] < 360);
		// viewWidth stays 0 because no layout ran, yet the text landed inside the 640×360 canvas.
		assertEquals(0, view.viewWidth);
		assertEquals(0, drawnBeforeBitmap);
		// The layer covers the whole canvas rather than the unmeasured view.
		assertEquals(640, layerRight, 0);
		assertEquals(360, layerBottom, 0);
	}

	@Test
	public void drawsTheGradientWhenSwitchedOff() {
		view.drawInstruments(canvas);
		// When switched off, the only thing drawn after the background is one rectangle filled
		// with a gradient, and no text.
		assertEquals(0, shadowOf(canvas).getTextHistoryCount());
		assertEquals(1, shadowOf(canvas).getRectPaintHistoryCount());
		assertTrue(shadowOf(canvas).getDrawnRect(0).paint.getShader() instanceof LinearGradient);
		assertEquals(0, drawnBeforeBitmap);
	}
}
