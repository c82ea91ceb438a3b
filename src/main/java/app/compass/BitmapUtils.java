package app.compass;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ciberdroix.militarybinoculars.R;

/**
 * Static helpers only. It holds one decoded background bitmap shared by every caller in the
 * process.
 */
public abstract class BitmapUtils
{
	private static Bitmap cachedBitmap;
	
	/**
	 * Calculate an inSampleSize for use in a {@link android.graphics.BitmapFactory.Options} object when decoding
	 * bitmaps using the decode* methods from {@link android.graphics.BitmapFactory}. This implementation calculates
	 * the closest inSampleSize that is a power of 2 and will result in the final decoded bitmap
	 * having a width and height equal to or larger than the requested width and height.
	 */
	public static int calculateSampleSize(BitmapFactory.Options options, int requestedWidth, int requestedHeight)
	{
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// Example: a 2000x1000 image requested at 300x300. The first check passes (1000>300 and
		// 500>300), giving 2. The next fails (250 is not above 300). Sampling by 2 yields
		// 1000x500, still at least the requested size.
		if (height > requestedHeight || width > requestedWidth)
		{
			// Calculate the largest inSampleSize value that is a power of 2 and keeps both
			// height and width larger than the requested height and width.
			while ((height / 2 / inSampleSize) > requestedHeight && (width / 2 / inSampleSize) > requestedWidth)
			{
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	/**
	 * Decode and sample down a bitmap from resources to the requested width and
	 * height.
	 */
	public static Bitmap decodeSampledResource(Resources res, int resId, int requestedWidth, int requestedHeight)
	{
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// This pass fills only outWidth and outHeight and allocates no pixels. The second decode
		// below uses the computed sample size.
		options.inJustDecodeBounds = true;
		options.inDither = false;
		options.inPurgeable = true;
		options.inInputShareable = true;
			
		BitmapFactory.decodeResource(res, resId, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateSampleSize(options, requestedWidth, requestedHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	/**
	 * Retrieves the repeatable background tile, creating it once if needed and caching it.
	 */
	public static Bitmap getCachedBackground(Context context, int requestedWidth, int requestedHeight)
	{
		// Decode only if we haven't yet, or the bitmap was recycled
		if (cachedBitmap == null || cachedBitmap.isRecycled())
		{
			// The requested size only matters on the first decode. Later calls get the cached
			// bitmap whatever size they ask for, until it is recycled.
			cachedBitmap = decodeSampledResource(context.getResources(), R.drawable._550x550_vertical_cubes, requestedWidth, requestedHeight);
		}
		return cachedBitmap;
	}
}
