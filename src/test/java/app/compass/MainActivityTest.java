/*
 * Starts the real activity with location permission granted and takes the compass view and debug
 * panel out of its layout. It then sends sensor events, positions and Wi-Fi changes, and waits for
 * the tick thread to carry them through the controller to the view and panel. After each test the
 * activity is paused, which switches its tick thread off and removes its listeners.
 */
package app.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static app.compass.SensorReaderTest.add;
import static app.compass.SensorReaderTest.send;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ciberdroix.militarybinoculars.MainActivity;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	Application application = RuntimeEnvironment.getApplication();
	/**
	 * Field initialisers run before start(), so these sensors exist when onCreate builds the
	 * reader.
	 */
	Sensor light = add(Sensor.TYPE_LIGHT);
	Sensor orientation = add(Sensor.TYPE_ORIENTATION);
	Sensor accelerometer = add(Sensor.TYPE_ACCELEROMETER);
	Sensor magnetometer = add(Sensor.TYPE_MAGNETIC_FIELD);
	ActivityController<MainActivity> controller;
	CompassView view;
	TextView debugView;

	/** Lets the tick thread run, handing on what it posts, until done or 6 s have passed. */
	void runUntil(BooleanSupplier done) throws InterruptedException {
		// 60 rounds of 100 ms make the 6 s limit. The final assert fails the test if the condition
		// never holds.
		for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	@Before
	public void start() {
		// The permission is granted before setup, so onResume registers for location updates
		// instead of asking for permission.
		shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// Clears the static position so a position stored by an earlier test cannot satisfy the
		// waits.
		MainActivity.setLastLocation(null);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		// The content frame holds the FrameLayout built in onCreate, with the compass view first
		// and the debug panel second.
		ViewGroup layout = (ViewGroup) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
		view = (CompassView) layout.getChildAt(0);
		debugView = (TextView) layout.getChildAt(1);
	}

	@After
	public void stop() {
		controller.pause();
	}

	@Test
	public void sensorValuesReachTheView() throws InterruptedException {
		send(light, 5000);
		send(orientation, 10, 0, 0);
		send(accelerometer, 0, 0, 9.81f);
		send(magnetometer, 0, 20, -40);
		runUntil(() -> view.lux > 1000);
		assertEquals(100, view.azimuthGeoNorth, 0.001);
		// SensorReader hands on the negated pitch and roll: rotation and inclination here.
		assertEquals(0, view.rotationAngle, 0.01);
		assertEquals(180, view.tiltAngle, 0.01);
	}

	@Test
	public void aFreshGpsFixWinsAndIsSaved() throws InterruptedException {
		LocationManager locationManager = (LocationManager) controller.get().getSystemService(Context.LOCATION_SERVICE);
		Location gps = new Location(LocationManager.GPS_PROVIDER);
		gps.setLatitude(40.4);
		Location network = new Location(LocationManager.NETWORK_PROVIDER);
		network.setLatitude(41.6);
		// The network position is reported first and GPS last. Both the view and the stored
		// position must end with the GPS latitude.
		shadowOf(locationManager).simulateLocation(network);
		shadowOf(locationManager).simulateLocation(gps);
		// Runs the location callbacks posted to the main looper, so the controller holds the
		// positions before the wait begins.
		shadowOf(Looper.getMainLooper()).idle();
		runUntil(() -> view.currentLocation != null);
		assertEquals(40.4, view.currentLocation.getLatitude(), 0);
		assertEquals(40.4, MainActivity.getLastLocation().getLatitude(), 0);
	}

	@Test
	public void debugPanelShowsStateLuxAndWifi() throws InterruptedException {
		WifiManager wifi = (WifiManager) application.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		send(light, 5000);
		// (?s) lets .* span line breaks, so state and lux can be on different lines of the panel.
		// Lux=[1-9] rules out a zero reading.
		runUntil(() -> debugView.getText().toString().matches("(?s)Estado UNO.*Lux=[1-9].*"));
		assertTrue(debugView.getText().toString().contains("Wifi ON"));
		// Turning Wi-Fi off after the first check shows that the panel rereads the Wi-Fi state on
		// later ticks.
		wifi.setWifiEnabled(false);
		runUntil(() -> debugView.getText().toString().contains("Wifi OFF"));
	}
}
