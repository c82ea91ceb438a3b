/*
 * Wraps a SoundPool holding eight effects, each played once at full volume by its own play method.
 * The pool exists only between resume and pause: resume builds it and loads the sounds, and pause
 * releases it. Each play method does nothing while the pool is null or its sound ID is not
 * positive, so calls outside that window are silently ignored.
 */
package app.compass;

import android.app.Activity;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import com.ciberdroix.militarybinoculars.R;

import java.util.Random;

public class SoundPlayer {

	Activity activity;

	/**
	 * Null before the first resume and after each pause.
	 */
	SoundPool soundPool;
	String lastEvent = "";

	Random random;

	// Sonidos
	int playWarningId;
	/**
	 * IDs returned by SoundPool.load; they stay 0 until loadSounds runs, and the play methods
	 * treat 0 as not loaded.
	 */
	int playAlarmId;
	int playEngineId;
	int playZoomId;
	int playTickId;
	int playMessageId;
	int playSwitchId;
	int playBeepId;

	public SoundPlayer(Activity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * Setting the field to null is what makes later play calls skip the released pool.
	 */
	void releaseSoundPool() {
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
	}

	/**
	 * Up to 8 sounds can play at once on the music stream, and the hardware volume keys are bound
	 * to that same stream.
	 */
	void loadSounds() {

		random = new Random();
		// El segundo parametro establece el tipo de stream
		soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
		// Usar el streamType asignado a través de la Activity
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Asignación de sonidos
		playAlarmId = soundPool.load(activity.getApplicationContext(),
				R.raw.alarm_siren, 1);
		playTickId = soundPool.load(activity.getApplicationContext(),
				R.raw.clock_ticking_sound, 1);
		playWarningId = soundPool.load(activity.getApplicationContext(),
				R.raw.warning, 1);
		playZoomId = soundPool.load(activity.getApplicationContext(),
				R.raw.binocular_zoom, 1);
		playBeepId = soundPool.load(activity.getApplicationContext(),
				R.raw.beep2, 1);
		playEngineId = soundPool.load(activity.getApplicationContext(),
				R.raw.motor, 1);
		playSwitchId = soundPool.load(activity.getApplicationContext(),
				R.raw.switchsound, 1);
		playMessageId = soundPool.load(activity.getApplicationContext(),
				R.raw.transition, 1);
		
	}

	/**
	 * The lastEvent string is kept for the log line in playMessage.
	 */
	public void pause() {
		lastEvent = "pause";
		Log.d("Sonidos", lastEvent);		
		// Liberar el SoundPool al entrar en modo pausa
		releaseSoundPool();
	}

	/**
	 * Builds a new pool and loads the sounds again, since pause discarded the old ones.
	 */
	public void resume() {
		lastEvent = "resume";
		Log.d("Sonidos", lastEvent);		
		loadSounds();
	}

	public void playAlarm() {
		if (soundPool != null) {
			if (playAlarmId > 0) {
				// Left and right volume 1, priority 0, loop 0 (play once), rate 1 (normal speed).
				soundPool.play(playAlarmId, 1, 1, 0, 0, 1f);
			}
		}
	}
	
	public void playBeep() {
		if (soundPool != null) {
			if (playBeepId > 0) {
				soundPool.play(playBeepId, 1, 1, 0, 0, 1f);
			}
		}
	}
	
	public void playSwitch() {
		if (soundPool != null) {
			if (playSwitchId > 0) {
				soundPool.play(playSwitchId, 1, 1, 0, 0, 1f);
			}
		}
	}	

	public void playEngine() {
		if (soundPool != null) {
			if (playEngineId > 0) {
				soundPool.play(playEngineId, 1, 1, 0, 0, 1f);
			}
		}
	}	
	
	public void playZoom() {
		if (soundPool != null) {
			if (playZoomId > 0) {
				soundPool.play(playZoomId, 1, 1, 0, 0, 1f);
			}
		}
	}
	
	public void playMessage() {
		// Logs the last lifecycle event, pause or resume, before playing.
		Log.d("Sonidos", lastEvent);
		if (soundPool != null) {
			if (playMessageId > 0) {
				soundPool.play(playMessageId, 1, 1, 0, 0, 1f);
			}
		}
	}

	public void playTick() {
		if (soundPool != null) {
			if (playTickId > 0) {
				soundPool.play(playTickId, 1, 1, 0, 0, 1f);
			}
		}
	}

	public void playWarning() {
		if (soundPool != null) {
			if (playWarningId > 0) {
				soundPool.play(playWarningId, 1, 1, 0, 0, 1f);
			}
		}
	}

}
