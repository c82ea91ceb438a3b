package app.compass;

/**
 * Implemented by classes that a TickThread notifies on every tick.
 */
public interface TickListener
{
	/**
	 * Called when a new frame should be drawn due to time passed.	 
	 * @param deltaTime The number of milliseconds passed since the last frame was generated.
	 */
	void onTick(long deltaTime);	
}
