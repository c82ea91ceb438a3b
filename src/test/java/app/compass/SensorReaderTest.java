/*
 * Registers simulated light, orientation, accelerometer and magnetometer sensors with the shadowed
 * sensor manager. It resumes a reader whose listener records the last values passed on, then sends
 * events. The checks cover routing to each callback, how azimuth values are passed on, and how
 * display rotation remaps pitch and roll. A reader built without an orientation sensor shows a
 * toast instead.
 */
package app.compass;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.Surface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SensorReaderTest {
	float light, azimuth;
	double pitch, roll;
	SensorListener listener = new SensorListener() {
		// Only the first and third orientation values are kept, as pitch and roll.
		public void onOrientation(double i, double j, double z) { pitch = i; roll = z; }
		public void onAzimuth(float value) { azimuth = value; }
		public void onLight(float value) { light = value; }
	};
	Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	static SensorManager sensorManager() {
		return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	}

	/**
	 * Static so MainActivityTest can register and feed sensors the same way.
	 */
	static Sensor add(int type) {
		Sensor sensor = ShadowSensor.newInstance(type);
		shadowOf(sensorManager()).addSensor(sensor);
		return sensor;
	}

	static void send(Sensor sensor, float... values) {
		shadowOf(sensorManager()).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).setTimestamp(1).build());
	}

	@Test
	public void routesEachSensorToItsCallback() {
		Sensor lightSensor = add(Sensor.TYPE_LIGHT);
		Sensor orientation = add(Sensor.TYPE_ORIENTATION);
		Sensor accelerometer = add(Sensor.TYPE_ACCELEROMETER);
		Sensor magnetometer = add(Sensor.TYPE_MAGNETIC_FIELD);
		new SensorReader(activity, listener).onResume();

		send(lightSensor, 120);
		assertEquals(120, light, 0);

		send(orientation, 10, 0, 0);
		send(orientation, 30, 0, 0);
		// The azimuth passed on is not the raw reading: 10 then 30 give 110, and a following 350
		// gives 100.
		assertEquals(110, azimuth, 0.001);
		send(orientation, 350, 0, 0);
		assertEquals(100, azimuth, 0.001);

		send(accelerometer, 0, 0, 9.81f);
		send(magnetometer, 0, 20, -40);
		// Lying flat and facing north; the landscape display remaps the axes the other way.
		assertEquals(0, pitch, 0.01);
		assertEquals(180, roll, 0.01);
		// The rotation is read again on later events, so changing it between events takes effect
		// at once.
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		// Sending only the magnetometer again makes the reader recompute with the accelerometer
		// values it already holds, now under the 90 degree rotation.
		send(magnetometer, 0, 20, -40);
		assertEquals(-90, pitch, 0.01);
		assertEquals(90, roll, 0.01);
	}

	@Test
	public void toastsWhenThereIsNoOrientationSensor() {
		// No sensors are added in this test, so constructing the reader is enough to raise the
		// toast.
		new SensorReader(activity, listener);
		assertEquals("ORIENTATION Sensor not found", ShadowToast.getTextOfLatestToast());
	}
}
