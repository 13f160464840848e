package com.valbevex.labirint;

import android.content.Context;

/**
 * Shared helpers: the context whose display density converts dp to pixels, and the preference key
 * of the highest unlocked level.
 */
public class util 
{
	static Context c;
	static String open_max_str = "open_max";

	/**
	 * Example: 50 dp at density 1.5 gives 75 pixels; c must be set before the first call.
	 */
	static float convertDpToPixel(float dp)
	{
		return dp * c.getResources().getDisplayMetrics().density;
	}
}
