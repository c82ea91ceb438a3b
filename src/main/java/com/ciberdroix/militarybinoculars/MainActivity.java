/*
 * Builds the controller, the compass view with a text panel stacked over it, the sensor reader and
 * the sound player. It hands the view, reader, player and panel to the controller, which also
 * receives every location update and the ticks. Sensors, sounds, location listening and the tick
 * thread start in onResume and stop in onPause, so they run only while the activity is in front.
 * The static position lets the controller store a position and read it back later.
 */
package com.ciberdroix.militarybinoculars;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.compass.CompassView;
import app.compass.GameController;
import app.compass.SensorReader;
import app.compass.SoundPlayer;
import app.compass.TickThread;

/**
 * The start: joins the controller, the view, the sensors and the sounds, and runs the 40 ms tick
 * while the activity is in front.
 */
public class MainActivity extends Activity
{
	/**
	 * The last position the controller saved, kept for the whole process.
	 */
	private static Location lastLocation;

	GameController gameController;
	CompassView compassView;
	SensorReader sensorReader;
	SoundPlayer soundPlayer;
	TickThread tickThread;
	LocationManager locationManager;

	public static Location getLastLocation() {
		return lastLocation;
	}

	public static void setLastLocation(Location location) {
		lastLocation = location;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gameController = new GameController(this);
		compassView = new CompassView(this);
		compassView.setEncendido(true);
		compassView.setOsd(true);
		// The controller is the reader's listener, so sensor values go straight to it without
		// passing through the activity.
		sensorReader = new SensorReader(this, gameController);
		soundPlayer = new SoundPlayer(this);
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

		// The debug panel is drawn over the compass
		TextView debugView = new TextView(this);
		FrameLayout layout = new FrameLayout(this);
		layout.addView(compassView);
		layout.addView(debugView);

		// These setters run in onCreate, which always precedes onResume, so they are in place
		// before the first tick.
		gameController.setDisplay(compassView);
		gameController.setSensorReader(sensorReader);
		gameController.setSoundPlayer(soundPlayer);
		gameController.setDebugView(debugView);
		setContentView(layout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		sensorReader.onResume();
		soundPlayer.resume();
		if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			// Both providers deliver to the same controller with zero minimum time and distance,
			// so every position reported is passed on.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gameController);
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, gameController);
			// The last known GPS position may be null. The controller uses it after 30 s without a
			// position if none was stored.
			gameController.setLastLocation(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
		} else {
			// The answer brings another onResume, which then registers the updates.
			requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.ACCESS_COARSE_LOCATION }, 0);
		}
		// A new thread is made on every resume, because onPause only switches the old one off.
		tickThread = new TickThread(gameController, 40, this);
		tickThread.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// This only flags the thread to stop. It ends by itself, and it is never restarted.
		tickThread.setActive(false);
		sensorReader.onPause();
		soundPlayer.pause();
		// Unregisters the controller from both providers requested in onResume.
		locationManager.removeUpdates(gameController);
	}
}
