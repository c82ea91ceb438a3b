/*
 * Callbacks through which SensorReader delivers orientation, smoothed azimuth and light.
 */
package app.compass;

public interface SensorListener {		
	
		void onOrientation(double pitch, double declination, double roll);
		void onAzimuth(float azimuth);				
		void onLight(float light);	
}
