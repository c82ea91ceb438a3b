package app.compass;

public interface SensorListener {		
	
		/**
		 * SensorReader passes negated pitch, declination and negated roll, in that order.
		 */
		void onOrientation(double i , double j, double z);
		void onAzimuth(float azimuth);				
		void onLight(float light);	
}
