package com.galnotor.flashalerts;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FlashNotifService_CALL extends Service
{
	private CallFlashManager callFlash;
	
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		callFlash.stop();
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Each opening of the home screen starts this service again; one CallFlashManager listens,
		// and onDestroy stops it.
		if (callFlash == null)
		{
			callFlash = new CallFlashManager(getApplicationContext());
			callFlash.start();
		}
	    return super.onStartCommand(intent, flags, startId);
	}
}
