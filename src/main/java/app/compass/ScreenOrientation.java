/*
 * Reads the display rotation through the activity's window manager on every call and holds
 * nothing.
 */
package app.compass;

import android.app.Activity;

public abstract class ScreenOrientation
{
	/**
	 * The display's rotation, one of Surface.ROTATION_0, _90, _180 or _270.
	 */
	public static int getRotation(Activity activity) {
		return activity.getWindowManager().getDefaultDisplay().getRotation();
	}
}
