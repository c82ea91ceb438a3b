/*
 * Drives the controller by hand through onTick and onLocationChanged. State 1 waits for a position
 * and moves to state 2 once one exists, storing it in MainActivity. With no position after 30 s,
 * it takes a fallback instead.
 */
package app.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;

import com.ciberdroix.militarybinoculars.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameControllerTest {
	Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	Location saved = new Location(LocationManager.GPS_PROVIDER);
	Location last = new Location(LocationManager.NETWORK_PROVIDER);

	@Test
	public void stateOneMovesToTwoOnceAPositionExists() {
		// The stored position is static, so it is cleared here to keep earlier tests from leaking
		// into this one.
		MainActivity.setLastLocation(null);
		GameController game = new GameController(activity);
		game.onLocationChanged(saved);
		game.onTick(0);
		// The position is already known, but the first tick still stays in state 1. Only the next
		// tick moves on.
		assertEquals(1, game.currentState);
		game.onTick(40);
		assertEquals(2, game.currentState);
		assertSame(saved, MainActivity.getLastLocation());
	}

	/**
	 * Returns the position the controller settles on after 30 s without one, given a stored
	 * position and a last known one, either of which may be null.
	 */
	Location fallback(Location savedInMainActivity, Location lastKnown) {
		MainActivity.setLastLocation(savedInMainActivity);
		GameController game = new GameController(activity);
		game.setLastLocation(lastKnown);
		game.onTick(0);
		game.onTick(40);
		assertEquals(1, game.currentState);
		assertNull(game.currentLocation);
		// Moving startTime back 30000 ms stands in for the elapsed time, so the test needs no
		// sleep.
		game.startTime -= 30000;
		game.onTick(40);
		assertEquals(2, game.currentState);
		return game.currentLocation;
	}

	@Test
	public void afterThirtySecondsWithoutAPositionTakesTheFallbackInOrder() {
		// The fallback order is the stored position, then the last known one, then fixed
		// coordinates.
		assertSame(saved, fallback(saved, last));
		assertSame(last, fallback(null, last));
		Location fixed = fallback(null, null);
		assertEquals(45.51501, fixed.getLatitude(), 0);
		assertEquals(25.367111, fixed.getLongitude(), 0);
	}
}
