/*
 * Turns Android sensor events into calls on one SensorListener: light readings pass straight
 * through, orientation-sensor azimuths are shifted by 90 degrees and smoothed with a moving
 * average, and low-passed accelerometer and magnetometer vectors are combined into pitch and roll.
 * The constructor looks up the sensor service and the orientation sensor; onResume registers the
 * event listener and onPause unregisters it, so the two should follow the activity lifecycle in
 * pairs. Every event shares the same filter state and reuses the same matrix and angle arrays
 * instead of allocating new ones.
 */
package app.compass;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.view.Surface;
import android.widget.Toast;

import java.util.List;

public class SensorReader {
	
	/**
	 * Static, so it is shared by every SensorReader; each construction overwrites it in
	 * findOrientationSensor.
	 */
	private static SensorManager sensorManager;
	private Sensor accelerometer;
	private Sensor magnetometer;
	private Sensor lightSensor;
	private List<Sensor> sensorList;
	private Activity activity;
	private WifiManager wifiManager;
	private SensorListener callback;
	private Sensor orientationSensor;
	String status;
	
	/**
	 * Holds the shifted, unwrapped azimuths; its average is the value handed to onAzimuth.
	 */
	MovingAverage azimuthFilter = new MovingAverage(10);
	MovingAverage gravityFilter = new MovingAverage(20);
	MovingAverage magneticFilter = new MovingAverage(20);
	MovingAverage lightFilter = new MovingAverage(20);
	
	float azimuth;
	float azimuthAverage;
	float light;
	double magneticDeclination;
	private boolean resumed = false;
	private boolean ready = false;
	/**
	 * Smoothed accelerometer and magnetometer vectors; each stays null until its first event, and
	 * pitch and roll are computed only once both are set.
	 */
	protected float[] gravity;
	protected float[] geomagnetic;
	private boolean orientationAvailable = false;
	/**
	 * Reused output buffers for the 3x3 rotation matrices filled by getRotationMatrix and
	 * remapCoordinateSystem.
	 */
	private float[] rotationMatrix = new float[9];
	private float[] remappedMatrix = new float[9];
	private float[] inclinationMatrix = new float[9];
	
	private float[] accelerometerValues = new float[3];
	private float[] magneticValues = new float[3];

	// orientation angles from accel and mag  
	private float[] orientationAngles = new float[3];
	
	private SensorEventListener listener = new SensorEventListener() {

		@Override
		public void onAccuracyChanged(Sensor event, int value) {
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			// Light is forwarded unfiltered on every light event.
			if (event.sensor.getType()==Sensor.TYPE_LIGHT) {
				light = event.values[0];
				status = "Lux=" + light;
				callback.onLight(light);
			} else
				if (event.sensor.getType()==Sensor.TYPE_ORIENTATION) {
					azimuth = event.values[0];
					
					azimuthAverage = 0;
					// The 90 degree offset is added before averaging. Each value is then taken to
					// within 180 degrees of the running average, so headings either side of north
					// average to north.
					azimuth = azimuth + 90;
					// If this average is NaN, as checked here, the value goes into the filter
					// unadjusted.
					float previous = azimuthFilter.average();
					if (!Float.isNaN(previous)) {
						azimuth = previous + MathUtils.angleDifference(azimuth, previous);
					}
					azimuthFilter.add(azimuth);					
					azimuthAverage = azimuthFilter.average();						
					Log.d("Sensores","azimuth="+ azimuth + " , azimuthAverage="+azimuthAverage );							
					callback.onAzimuth(azimuthAverage);					
				}
			// A separate if rather than an else, so this type check runs for every event,
			// including light and orientation events.
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				// call low pass to smooth the accelerometer	
				gravity = lowPass(event.values.clone(), gravity);
				accelerometerValues[0] = event.values[0];
				accelerometerValues[1] = event.values[1];
				accelerometerValues[2] = event.values[2];
			} else
				if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
					// call low pass to smooth the magnetometer					
					geomagnetic = lowPass(event.values.clone(), geomagnetic);
					magneticValues[0] = event.values[0];
					magneticValues[1] = event.values[1];
					magneticValues[2] = event.values[2];
				}
		    // Si los valores del acelerometro o magnetometro son null no podemos calcular la orientación
			if (gravity != null && geomagnetic != null) {
				
				// cálculo de la matriz de rotación
				SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, gravity, geomagnetic);
				
				// This block is reached by an event of any type once both vectors exist, so light
				// and orientation events also recompute pitch and roll. At ROTATION_90 the new
				// axes are X and minus Z; any other rotation uses Y and minus Z.
				if (ScreenOrientation.getRotation(activity) == Surface.ROTATION_90) {
					  SensorManager.remapCoordinateSystem( rotationMatrix,
					          SensorManager.AXIS_X,SensorManager.AXIS_MINUS_Z, remappedMatrix);
				} else {
					  SensorManager.remapCoordinateSystem( rotationMatrix,
					          SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_Z, remappedMatrix);
				}					
									
				// orientation value for remapped matrix
				  SensorManager.getOrientation(remappedMatrix, orientationAngles);
				  // Obtain the current inclination.
				  float pitch = (float) ((orientationAngles[1] * 180 / Math.PI) + 90);
				  // Net effect is pitch = -angle in degrees: for orientationAngles[1] = -0.5 rad,
				  // 61.35 becomes 28.65, and the callback receives -28.65.
				  pitch = -(pitch-90);
				  pitch = wrapAngle(pitch);
				  // Obtain the current rotation.
				  float roll= (float) (orientationAngles[2] * 180/ Math.PI);
				  
				  // Trace: roll 30 gives -150, then -240, so the callback receives 240; roll -30
				  // gives -210, wrapped to 150, then 60, so it receives -60.
				  roll = wrapAngle(roll-180);
				  roll= (roll-90);
				  					
				// lanzamos el callback
				callback.onOrientation(-1*pitch, magneticDeclination , -1*(roll));
				
			}

		}

	};

	/**
	 * Lifts values below -180 by one turn only, so -200 becomes 160; values above 180 are returned
	 * unchanged.
	 */
	float wrapAngle(float value)
	{
		if (value < -180)
		{
			value = value + 360;
		}
		return value;
	}	
	
	
	/**
	 * The activity supplies both the wifi service, through its application context, and the sensor
	 * service, and it is kept for reading the screen rotation on each event.
	 */
	public SensorReader(Activity activity, SensorListener sensorCallback) {

		this.activity = activity;
		this.callback = sensorCallback;
		wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

		// register for orientation monitoring
		findOrientationSensor();

	}
	
	
	/**
	 * Also sets the shared sensorManager that registerSensors and unregisterAll depend on; a
	 * missing orientation sensor only shows a toast.
	 */
	void findOrientationSensor() {
		sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		if (orientationSensor != null) {
			orientationAvailable = true;
		}
		else {
			// Sensor.TYPE_ORIENTATION not working			
			// Alternative is TYPE_ROTATION_VECTOR/TYPE_MAGNETIC_FIELD/TYPE_GYROSCOPE

			Toast.makeText(activity.getApplicationContext(),
					"ORIENTATION Sensor not found", Toast.LENGTH_LONG).show();

			orientationAvailable = false;
		}
	}

	public boolean isWifiOn() {
		if (wifiManager != null) {
			// Only WIFI_STATE_ENABLED counts as on; enabling, disabling and unknown report off.
			return wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED;
		}
		else
			return false;
	}

	/**
	 * The closing call with no sensor removes the listener from anything still attached, including
	 * the rotation-vector sensor, which is not kept in a field.
	 */
	void unregisterAll() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(listener, lightSensor);
			sensorManager.unregisterListener(listener, accelerometer);
			sensorManager.unregisterListener(listener, magnetometer);
			sensorManager.unregisterListener(listener, orientationSensor);
			sensorManager.unregisterListener(listener);
		}
	}



	//********************************************************
	//*****   INICIO FILTROS PASA BAJOS                 *****
	//********************************************************

	/*
	 * time smoothing constant for low-pass filter 0 <= alpha <= 1 ; a smaller
	 * value basically means more smoothing
	 */
	static final float ALPHA = 0.1f;

	/**
	 * @param input new data point
	 * @param output filtered data
	 */
	protected float[] lowPass(float[] input , float[] output) {
		// The first sample is returned as is and becomes the filter state, which is why callers
		// pass a clone rather than the event's own array.
		if (output == null) return input;     
		for (int i=0; i<input.length; i++) {
			// Filters in place, so the returned array is the same object as output.
			output[i] = MathUtils.lowPassFilter(ALPHA, input[i], output[i]);
		}
		return output;
	}

	//********************************************************
	//*****   FIN FILTROS PASA BAJOS                    *****
	//********************************************************	

	public void onPause() {
		// unregister all sensors again
		unregisterAll();	
	}

	/**
	 * Must follow construction, since registration needs the sensorManager set by
	 * findOrientationSensor.
	 */
	public void onResume() {
		status = "Sensores -> onResume";
		Log.d("Sensores",status);		
		// register sensors
		registerSensors();					

	}

	/**
	 * Takes the first sensor listed for each type; when a list is empty, the field keeps whatever
	 * it held before.
	 */
	void registerSensors() {
		
		if (sensorManager != null)  {
			
			sensorList = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
			
			if (sensorList.size() > 0) {
				accelerometer = sensorList.get(0);
			}
			sensorList = sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);

			if (sensorList.size() > 0) {
				magnetometer = sensorList.get(0);
			}		
			
			sensorList = sensorManager.getSensorList(Sensor.TYPE_LIGHT);

			if (sensorList.size() > 0) {
				lightSensor = sensorList.get(0);
			}						
						
			sensorManager.registerListener(listener, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);				
			sensorManager.registerListener(listener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
			sensorManager.registerListener(listener, magnetometer, SensorManager.SENSOR_DELAY_NORMAL);
			
		     // Events from this sensor match none of the type branches; once both vectors exist
		     // they still trigger the pitch and roll recomputation.
		     Sensor mRotation = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
		     sensorManager.registerListener( listener,mRotation,SensorManager.SENSOR_DELAY_NORMAL);
						
		}		
		
		// A non-null orientationSensor means findOrientationSensor has already set sensorManager.
		if (orientationSensor != null)
			sensorManager.registerListener(listener, orientationSensor,
					SensorManager.SENSOR_DELAY_NORMAL);		

	}

}
