/*
 * Runs a fixed-period loop that calls one TickListener, sleeping off whatever remains of each
 * period; setActive(false) ends the loop after the current tick. The period is static, so toTicks
 * uses the period of the most recently constructed thread.
 */
package app.compass;

import android.content.Context;
import android.util.Log;

public class TickThread extends Thread
{
	long lastTime;
	long frameStart;
	static long periodNanos;
	private static int periodMillis;
	
	private Object lock;
	private Context context;
	
	private boolean started;
	
	private boolean active;
	
	TickListener listener;
	String finishMessage;
	
	public TickThread(TickListener listener, int msPeriod, Context context)
	{
		this.listener = listener;
		this.periodMillis = msPeriod;
		this.periodNanos = msPeriod * 1000000;
		this.context = context;
		this.lock = new Object();
		
		started = true;
		active = true;
	}
	
	
	
	/**
	 * Rounds up: with a 40 ms period, toTicks(250) is 7 and toTicks(1000) is 25.
	 */
	public static int toTicks(int milliseconds) {
		return (int)Math.ceil((double) milliseconds/periodMillis);
	}
	
	public void setActive(boolean val)
	{
		active = val;
	}
	
	@Override
	public void run()
	{
		this.lastTime = this.frameStart = System.currentTimeMillis();

		// check the active flag

		while (active)
		{
			this.frameStart = System.currentTimeMillis();
			listener.onTick(frameStart - lastTime);
			
			lastTime = System.currentTimeMillis();
			// sleep to stay on target frame-rate
			if ((lastTime - frameStart) < periodMillis)
			{
				try
				{
					// A 50 ms period and a 12 ms tick sleep 38 ms; a tick of 50 ms or longer skips
					// the sleep.
					Thread.sleep(periodMillis - (lastTime - frameStart)); // sleep in millis
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
		finishMessage = "Hilo finalizado!";
		Log.d("HiloCLK", finishMessage);		
	}	
}
