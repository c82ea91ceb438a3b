/*
 * Resumes a sound player and checks, through the shadow of its SoundPool, that each play method
 * plays its own raw resource. It then pauses the player and checks that a later play reaches
 * nothing.
 */
package app.compass;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.ciberdroix.militarybinoculars.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class SoundPlayerTest {
	SoundPlayer player = new SoundPlayer(Robolectric.buildActivity(Activity.class).setup().get());
	ShadowSoundPool pool;

	void assertPlays(Runnable play, int sound) {
		play.run();
		assertTrue(pool.wasResourcePlayed(sound));
		// Clearing after each check keeps one sound's play from satisfying the next assertion.
		pool.clearPlayed();
	}

	@Test
	public void eachSoundPlaysUntilPaused() {
		player.resume();
		pool = shadowOf(player.soundPool);
		assertPlays(player::playAlarm, R.raw.alarm_siren);
		assertPlays(player::playTick, R.raw.clock_ticking_sound);
		assertPlays(player::playWarning, R.raw.warning);
		assertPlays(player::playZoom, R.raw.binocular_zoom);
		assertPlays(player::playBeep, R.raw.beep2);
		assertPlays(player::playEngine, R.raw.motor);
		assertPlays(player::playSwitch, R.raw.switchsound);
		assertPlays(player::playMessage, R.raw.transition);

		player.pause();
		// The pool checked here is the one shadowed before the pause, and the alarm must not reach
		// it.
		player.playAlarm();
		assertFalse(pool.wasResourcePlayed(R.raw.alarm_siren));
	}
}
