/*
 * Starts each of the three alert services whose stored setting equals "enable", reading the
 * settings afresh on every broadcast received.
 */
package com.galnotor.flashalerts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AutoStartServices extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// The three checks are independent, so any combination of the services may be started.
		if(SettingsStore.getInstance(context).getString("Flashlight App Alert").equals("enable"))
			context.startService(new Intent(context, AnotherAppNotifService.class));
		if(SettingsStore.getInstance(context).getString("Flashlight Call Alerts").equals("enable"))
			context.startService(new Intent(context, FlashNotifService_CALL.class));
		if(SettingsStore.getInstance(context).getString("Flashlight Message ALert").equals("enable"))
			context.startService(new Intent(context, FlashAlertService.class));
	}
}
