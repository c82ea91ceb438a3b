package app.compass;

import android.app.Activity;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.util.Log;
import android.widget.TextView;

import com.ciberdroix.militarybinoculars.MainActivity;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Random;

/**
 * Runs a state machine on every tick. State 1 waits for a position and state 2 runs the
 * simulation. Other per-tick work is throttled by frame count: the date updates each second, the
 * display every 250 ms and the debug text each second.
 */
public class GameController implements TickListener, SensorListener, LocationListener
{
	boolean stateChanged;
	long frameCount = 0;
	Calendar currentDate; 
	Calendar clock;
	
	int currentState = 0;
	/**
	 * currentState starts at 0, which no branch handles. The first tick therefore counts as a
	 * state change to nextState and resets startTime.
	 */
	int nextState = 1;
	
	// Referencias para visualizar el panel de mensajes con informacion de estado
	TextView debugView;
	String debugText;
	String stateText;
	
	// Master clock
	long startTime; // Tiempo en el que empezó el estado actual
	long currentTime; // Tiempo actual calculado en el master clock
	long lastLocationTime;
	
	// Datos recibidos de los sensores
	boolean luxReceived = false;
	float lux = 0;
	float rawLux;
	
	double latitudeOffset = 0;
	double longitudeOffset = 0;

	boolean azimuthReceived = false;
	float azimuth = 0;
	SoundPlayer soundPlayer;
	
	float heading = 0;
	Random random = new Random();
	float rotation;
	float inclination;
	Location coarseLocation;
	Location fineLocation;
	Location currentLocation;
	Location lastLocation;
	CompassView display;
	private Activity activity;
	static DecimalFormat threeDigitFormat = new DecimalFormat("000");
	SensorReader sensorReader;
	
	//*****************************************************
	// Constructor
	//*****************************************************
	public GameController(Activity activity)
	{
		// Guardamos la instancia de la Activity
		this.activity = activity;
		// Guardamos el tiempo de inicio del juego
		startTime = System.currentTimeMillis();
	}

	private void updateDebugText() {
		// toTicks rounds up, so with a 40 ms tick period this fires every 25 frames. It needs a
		// TickThread to exist first; before that the period is 0 and toTicks returns
		// Integer.MAX_VALUE, so this only matches frame 0.
		if (frameCount % TickThread.toTicks(1000) == 0) {
			debugText = stateText + "  -> Lux=" + lux +  "\n" +
					"azimuth=" + azimuth + "\n"
					+ "inclinacionMovil=" + inclination + "\n"
					+ "rotacionMovil=" + rotation;
					if (coarseLocation != null) {
						debugText = debugText + "\ncoarseLocation=" + coarseLocation.getLatitude() +
								 "ºN , " + coarseLocation.getLongitude()+"ºE";
					} else {
						debugText = debugText + "\ncoarseLocation= - ";
					}
					if (fineLocation != null) {
						debugText = debugText + "\nfineLocation=" + fineLocation.getLatitude()  +  "ºN , " +  fineLocation.getLongitude() + "ºE";
					} else {
						debugText = debugText + "\nfineLocation= - ";
					}
					debugText = debugText + "\nheading=" + heading;
					
					if (sensorReader != null) {
						if (sensorReader.isWifiOn())
							debugText = debugText + "\nWifi ON";
						else
							debugText = debugText + "\nWifi OFF";
					}
					
					debugText = debugText +
					"\n****  MAQUINA ESTADOS  ****" + "\n"
					+ stateText;
			Log.d("Game", debugText);
			// Cambiar el texto desde hilo UI
			this.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Change text here
					if (debugView != null) {
						debugView.setText(debugText);
				    }
				}
			});
		}
	}

	private void runStateMachine() {

		if (currentState == 1) {
			stateText = "Estado UNO. Esperando a obtener Posición -> deltatime="
					+ elapsedMillis();
			// Once any position exists, it is published to MainActivity before the state advances.
			if (currentLocation != null) {
				MainActivity.setLastLocation(currentLocation);
				nextState = 2;
			} else { 
				// After 30 s in this state the fallback order is: the location saved in
				// MainActivity, then lastLocation, then fixed coordinates.
				if (elapsedMillis() < 30000) {
					nextState = 1;
				} else { 
					// Si han pasado mas de 30 segundos y no se ha obtenido posicion asignamos una posicion x defecto
					// si la ubicación anterior es null
					if (MainActivity.getLastLocation()!=null) { // Si en algun momento se obtuvo Location
						currentLocation = MainActivity.getLastLocation();
					}
					else {
						if (lastLocation!=null) { // Si en algun momento obtuvimos last Location nos quedamos con ella
							currentLocation = lastLocation;
						}
						else { // cualquier otro caso solo nos queda asignar la posicion x defecto 
							currentLocation = new Location("");
							currentLocation.setLatitude(45.51501);
							currentLocation.setLongitude(25.367111);
						}
					}
					nextState = 2;
				}
			}
		}
		
		if (currentState == 2) {
			stateText = "Estado DOS. Simulación en curso ... -> deltatime="
					+ elapsedMillis();			
			updateDate();
		}
	}

	@Override
	public void onOrientation(double rotacion, double declination,
			double inclinacion) {
		inclination = (float) inclinacion;
		rotation = (float) rotacion;
		orientationReceived = true;
	}

	boolean orientationReceived = false;

	@Override
	public void onAzimuth(float azimuth) {
		this.azimuth = azimuth;
		azimuthReceived = true;
	}

	@Override
	public void onTick(long deltatime) {
		runStateMachine();
		// Actuar segun el nuevo estado recibido de la maquina de estados
		if (currentState != nextState) {			
			stateChanged = true;
			startTime = System.currentTimeMillis();
		} else {
			stateChanged = false;
		}
		currentState = nextState;
		
		// Recalculamos el tiempo actual por si ha cambiado desde el ultimo tick
		currentTime = System.currentTimeMillis();

		// Aplicación de filtros. Soslayar ruido captado por los sensores
		lux = MathUtils.lowPassFilter(0.1f, rawLux, lux);
		
		//**********************************************************
		//****** Actualizacion de GPS cada 3 s  
		//**********************************************************
		if (currentTime - lastLocationTime >= 3000) {
			lastLocationTime = currentTime;
			updateCurrentLocation();
		}
		//**********************************************************
		//****** Actualizar Fecha-Hora cada 1000 (1 s)
		//**********************************************************
		if (frameCount % TickThread.toTicks(1000) == 0) {
			updateDate();
		}

		//**********************************************************
		//****** Actualización de la pantalla cada 250 ms  (frames)
		//**********************************************************
		// Avisar a la vista para que haga un display refresh
		if (frameCount % TickThread.toTicks(250) == 0)
		{
			if (display != null) {
				display.setPosicionActual(currentLocation);
				display.setAzimuthGeoNorth(MathUtils.angleDifference(azimuth, heading));
				display.setInclinacionMovil(inclination);
				display.setRotacionMovil(rotation);
				display.setFechaActual(currentDate);
				display.setLux(lux);

				// Update estado actual
				display.onTick(deltatime);
			}
		}
		// Actualizar los textos de debug 
		updateDebugText();
		// Incrementar el numero de frames enviados
		frameCount = frameCount + 1;
	}

	@Override
	public void onLight(float lux) {
		// Guardar la luminosidad recibida
		this.rawLux = lux;
		luxReceived = true;
	}

	public void updateDate() {
		Calendar now = Calendar.getInstance();
		refreshClock();
		// Copies the clock's time into a new Calendar, so currentDate and clock are separate
		// instances.
		now.setTimeInMillis(clock.getTimeInMillis());
		currentDate = now;
	}

	public void setDisplay(CompassView display) {
		this.display = display;
	}

	public void setDebugView(TextView debugView) {
		this.debugView = debugView;
	}

	public void setLastLocation(Location lastLocation) {
		this.lastLocation = lastLocation;
	}

	/**
	 * A GPS fix is the fine location and any other provider's the coarse one; each is fresh until
	 * taken.
	 */
	@Override
	public void onLocationChanged(Location location) {
		if (LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
			fineLocation = location;
			fineFresh = true;
		} else {
			coarseLocation = location;
			coarseFresh = true;
		}
	}

	/**
	 * Clears the flag so the same fix is not taken again as fresh.
	 */
	public Location takeCoarseLocation() {
		coarseFresh = false;
		return coarseLocation;
	}

	boolean coarseFresh = false;
	boolean fineFresh = false;

	long elapsedMillis() {
		return System.currentTimeMillis() - startTime;
	}

	public Location takeFineLocation() {
		fineFresh = false;
		return fineLocation;
	}

	public void refreshClock() {
		clock = Calendar.getInstance();
	}

	public void updateCurrentLocation() {
		// A fresh fine fix wins over a coarse one and also discards the pending coarse fix. If
		// neither is fresh, currentLocation keeps its previous value and is saved again.
		if (fineFresh) {
			currentLocation = takeFineLocation();
			coarseFresh = false;
		} else {
			if (coarseFresh) {
				currentLocation = takeCoarseLocation();
			}
		}
		if (currentLocation != null) {
			// Guardamos la lastLocation en MainActivity
			MainActivity.setLastLocation(currentLocation);
		}
	}

	public void setSensorReader(SensorReader sensorReader) {
		this.sensorReader = sensorReader;
	}

	public void setSoundPlayer(SoundPlayer soundPlayer) {
		this.soundPlayer = soundPlayer;
	}
}
