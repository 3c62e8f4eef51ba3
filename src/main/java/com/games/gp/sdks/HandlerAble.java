package com.games.gp.sdks;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs a subclass's messages on the main thread. Instances are made in static initialisers, which
 * can run on a thread without a Looper, so the handler is bound to the main looper.
 */
public abstract class HandlerAble
{
	private Handler mHandler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			OnHandlerMessage(msg);
		}
	};

	public void SendMessage(Message msg)
	{
		mHandler.sendMessage(msg);
	}

	public void SendEmptyMessage(int what)
	{
		mHandler.sendEmptyMessage(what);
	}

	protected abstract void OnHandlerMessage(Message msg);
}
