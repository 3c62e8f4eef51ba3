package com.games.gp.sdks;

import android.util.Log;

/**
 * Where Logger's v, d, i, w and e lines end up: e goes to the error log, the rest to the info log.
 */
public class Support
{
	public static void printI(String tag, String msg)
	{
		Log.i(tag, msg);
	}

	public static void printE(String tag, String msg)
	{
		Log.e(tag, msg);
	}
}
