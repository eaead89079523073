/*
 * Blinks the camera flash when a notification arrives from one of the apps the user selected.
 * onNotificationPosted runs several checks: the ringer-mode setting through shouldFlash, the
 * stored app set, the app-alert switch and an AdGate check. It then loads the timing and mode
 * settings, opens the camera and makes the first toggleFlash call. After that, toggleFlash and
 * blinkRunnable post each other through the handler, sharing the camera, cameraParams, flashing
 * and blinkCount fields, until blinkRunnable ends the chain and releases the camera.
 */
package com.galnotor.flashalerts;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import java.io.IOException;
import java.util.Set;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class AnotherAppNotifService extends NotificationListenerService
{
	/**
	 * Static and reassigned by both notification callbacks, so later log lines, including those
	 * from the blink chain, use whichever tag was set last.
	 */
	public static String logTag = "NotificationListenerTesting";
	private Camera camera = null;
	private Camera.Parameters cameraParams;
	private int flashOnTime = 200;
	private int flashOffTime = 1000;
	private boolean torchMode = true;
	private boolean flashing = false;
	private int blinkCount = 0;
	private Handler handler = new Handler();
	/**
	 * Maps the current ringer mode to its own stored boolean; any mode outside the three known
	 * ones allows flashing.
	 */
	private boolean shouldFlash()
	{
		AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE); 
		switch (audioManager.getRingerMode()) 
		{ 
			case AudioManager.RINGER_MODE_SILENT:
				Log.d("Ringer mode silent ..", "Ringer mode silent ..");
				return SettingsStore.getInstance(getApplicationContext()).getBoolean("Is_Flash_On_Silent");
			case AudioManager.RINGER_MODE_VIBRATE:
				Log.d("Ringer mode vibrate ..", "Ringer mode vibrate ..");
				return SettingsStore.getInstance(getApplicationContext()).getBoolean("Is_Flash_On_Vibration");
			case AudioManager.RINGER_MODE_NORMAL: 
				Log.d("Ringer mode Normal ..",  "Ringer mode Normal ..");
				return SettingsStore.getInstance(getApplicationContext()).getBoolean("Is_Flash_On_Normal");
			default:
				Log.d("Ringer mode other ..",  "Ringer mode other ..");
				return true;
		}
	}
	
	// Toggles the flash a fixed number of times, then releases the camera.
	private  Runnable blinkRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// The first on step comes from onNotificationPosted, so runs 1 to 13 toggle off, on,
			// and so on, ending off: 7 on and 7 off phases, about 7 x (200 + 1000) = 8400 ms with
			// the defaults, and run 14 ends the chain.
			blinkCount++;
			if(blinkCount < 14)
			{
				try
				{
					toggleFlash();
				}
				catch(Exception exp)
				{
					Log.d(AnotherAppNotifService.logTag, "Camera Exception");
				}
			}
			else
			{
				// Drops any still-pending post of this runnable and resets the state, so the next
				// notification starts a fresh chain with the flash treated as off.
				handler.removeCallbacks(blinkRunnable);
				blinkCount = 0;
				flashing = false;
				if(camera != null)
				{
					Log.d(AnotherAppNotifService.logTag, "Camera Released ...");
					camera.release();
					camera = null;
				}
			}	
		}
	};
	
	private void toggleFlash()
	{
		// The flag is flipped and the next run posted even when camera is null, so the chain still
		// reaches its count of 14 and ends.
		if(flashing == false)
		{
			if(camera != null)
	        {
				if(torchMode)
				{
					Log.d("FLASH_MODE_TORCH ...", "FLASH_MODE_TORCH ...");
					cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				}
				else
				{
					Log.d("FLASH_MODE_ON ...", "FLASH_MODE_ON ...");
					cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
				}
				camera.setParameters(cameraParams);
				camera.startPreview();
	        }
			flashing = true;
			handler.postDelayed(blinkRunnable, flashOnTime);
		}
		else
		{
			if(camera != null)
	        {
				Log.d("Flash Off ...", "Flash Off ...");
				// A failure while switching off is only logged; the chain still continues with the
				// off delay.
				try
				{
					cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					camera.setParameters(cameraParams);
				}
				catch(Exception e)
				{
					Log.d(logTag, "Camera Excep");
				}
	        }	
			flashing = false;
			handler.postDelayed(blinkRunnable, flashOffTime);
		}
	}
	@Override
	public void onCreate()
	{
		super.onCreate();
		Log.d(logTag, "Inside on create");
	}
	@Override
	public void onNotificationPosted(StatusBarNotification sbn)
	{
		logTag = "onNotificationPosted";
		Log.d(logTag, "id = " + sbn.getId() +"Package Name" + sbn.getPackageName()+ "Post time = " + sbn.getPostTime() + "Tag = " + sbn.getTag());
		blinkCount = 0;
		if(shouldFlash())
		{
			Set<String> selectedApps = SettingsStore.getInstance(getApplicationContext()).getStringSet("Selected_Apps");
			// With no stored set, no app triggers a blink.
			if(selectedApps != null && selectedApps.contains(sbn.getPackageName()+""))
			{
				Log.d(logTag, "......"+sbn.getPackageName());
				if(SettingsStore.getInstance(getApplicationContext()).getString("Flashlight App Alert").equals("enable") && !AdGate.isBlocked(getApplicationContext(), sbn.getPackageName()+""))
				{
					flashOnTime = SettingsStore.getInstance(getApplicationContext()).getInt("Flash_On_Time");
					// A stored value of 5001 is replaced by the 200 ms default, and likewise by
					// 1000 ms for the off time below.
					flashOnTime = (flashOnTime == 5001)?200:flashOnTime;
					
					flashOffTime = SettingsStore.getInstance(getApplicationContext()).getInt("Flash_Off_Time");
					flashOffTime = (flashOffTime == 5001)?1000:flashOffTime;
					
					torchMode = SettingsStore.getInstance(getApplicationContext()).getBoolean("is_Medium1_enabled");
					
					Camera opened = null;
					try
					{
						camera = opened = Camera.open();
						cameraParams = camera.getParameters();
						try 
						{
							// Gives the camera a preview target without any visible view, for the
							// startPreview call in toggleFlash; a failure here is only printed and
							// the blink still starts.
							camera.setPreviewTexture(new SurfaceTexture(0));
						} catch (IOException e) 
						{
							e.printStackTrace();
						}
						toggleFlash();
					}
					catch(Exception e)
					{
						e.printStackTrace();
						// No blink chain started, so nothing else would release the camera opened here.
						if(opened != null)
						{
							opened.release();
							camera = null;
						}
					}	
				}
			}
		}
	}

	@Override
	public void onNotificationRemoved(StatusBarNotification sbn)
	{
		logTag = "onNotificationRemoved";
		Log.d(logTag, "id = " + sbn.getId() +"Package Name" + sbn.getPackageName()+ "Post time = " + sbn.getPostTime() + "Tag = " + sbn.getTag());
	}
}
