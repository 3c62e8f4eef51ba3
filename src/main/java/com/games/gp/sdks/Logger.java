/*
 * Static log helpers under the tag Unity. One static flag, openLog, gates println and the Log.d
 * output of printStackTrace. openLogging sets the flag, and initLog sets it when a marker file at
 * a path resolved by Sysgetter.getPath exists. The level methods ignore the flag and forward to
 * Support, with v, d, i and w all going through printI.
 */
package com.games.gp.sdks;

import android.content.Context;
import android.util.Log;

import java.io.File;

public class Logger
{
	private static final String TAG = "Unity";
	
	private static boolean openLog = false;
	
	public static void openLogging()
	{
		openLog = true;
	}
	
	public static void initLog(Context con)
	{
        try {
            String filePath = Sysgetter.getPath(".aa/aa/aa/aaa.txt");
            File AACheck = new File(filePath);
            if (AACheck.exists()) {
                openLog = true;
            }
        } catch (Exception e) {
            openLog = false;
        }
	}
	
	public static void println(String msg)
	{
		if(openLog)
		{
			System.out.println(msg);
		}
	}
	
	public static void v(String msg)
	{
		Support.printI(TAG, msg);
	}
	
	public static void d(String msg)
	{
		Support.printI(TAG, msg);
	}
	
	public static void i(String msg)
	{
		Support.printI(TAG, msg);
	}
	
	public static void e(String msg)
	{
		Support.printE(TAG, msg);
	}
	
	public static void w(String msg)
	{
		Support.printI(TAG, msg);
	}
	
	public static void printStackTrace(Exception e)
	{
		if(e == null || e.getStackTrace() == null)
		{
			return;
		}
		if(openLog)
		{
			// A null message returns early, so neither the Log.d lines nor e.printStackTrace below
			// run.
			if(e.getMessage() == null)
			{
				return;
			}
			Log.d(TAG, e.getMessage());
			Log.d(TAG, Log.getStackTraceString(e));
		}
		e.printStackTrace();	
	}
}
