package com.games.gp.sdks;

import android.content.Intent;

/**
 * One onActivityResult call, as SDKMainActivity hands it to its result listeners.
 */
public class ActivityResultData
{
	public int requestCode;
	public int resultCode;
	public Intent intent;
}
