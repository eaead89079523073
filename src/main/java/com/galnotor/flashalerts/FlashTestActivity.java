/*
 * Test screen for the blink timing and flash mode stored for the notification alert. Two custom
 * seek bars set the on and off times, and two images choose torch or flash-on mode. The start/stop
 * image opens the camera and runs an unbounded blink loop in which toggleFlash and blinkRunnable
 * post each other through the handler. stopFlash ends the loop and releases the camera; it runs on
 * start/stop, back and pause. The mode choice is saved at once, while the times are saved only
 * when leaving through back.
 */
package com.galnotor.flashalerts;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;

public class FlashTestActivity extends Activity
{
	/**
	 * Milliseconds, read by toggleFlash on every step, so seek bar changes apply to the next phase
	 * of a running test.
	 */
	public int flashOnTime = 200;
	public int flashOffTime = 1000; 
	private ImageView medium1Image;
	private ImageView medium2Image;
	private SeekBaarCustom onTimeSeek;
	private SeekBaarCustom offTimeSeek;
	private ImageView startStopImage;	
	private Camera.Parameters cameraParams;
	private Camera camera = null;
    private boolean torchMode = true;
	/**
	 * flashing marks a running test for the start/stop button; flashOn tells whether the current
	 * phase has the flash lit.
	 */
	private boolean flashing = false;
	private boolean flashOn = false;
	private Handler handler = new Handler();
	
	/**
	 * Shows the help dialog 250 ms after the call; back and outside touches cannot cancel it, so
	 * only the OK image closes it, and its text scrolls inside the view.
	 */
	private void showHelpDialog()
	{
		Handler handlerDialog = new Handler();
		handlerDialog.postDelayed(new Runnable() 
		{
			@Override
			public void run() 
			{
				final Dialog helpDialog = new Dialog(FlashTestActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
				helpDialog.setContentView(R.layout.diilog_flash_test);
				helpDialog.setCancelable(false);
				helpDialog.setCanceledOnTouchOutside(false);
				
				TextView helpText = helpDialog.findViewById(R.id.helpFlashTest);
				ImageView ok = helpDialog.findViewById(R.id.ok);
				helpText.setMovementMethod(new ScrollingMovementMethod());
								
				ok.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v)
					{
						helpDialog.dismiss();
					}
				});
				helpDialog.show();
			}
		},250);
	}

	/**
	 * Unlike the service's runnable it keeps no count, so the loop runs until stopFlash removes
	 * it.
	 */
	private Runnable blinkRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			toggleFlash();
		}
	};
	
	private void stopFlash()
	{
		flashing = false;
		startStopImage.setImageResource(R.drawable.flash_test_start_test);
		
		// Removing the pending runnable ends the loop before the camera is released, and resetting
		// flashOn makes the next test begin with an on phase.
		handler.removeCallbacks(blinkRunnable);
		flashOn = false;
		if(camera != null)
		{
			Log.d("Camera Released ...", "Camera Released ...");
			camera.release();
			camera = null;
	    }
	}
	private void toggleFlash()
	{
		if(flashOn == false)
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
			flashOn = true;
			handler.postDelayed(blinkRunnable, flashOnTime);
		}
		else
		{
			if(camera != null)
	        {
				Log.d("Flash Off ...", "Flash Off ...");
				cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				camera.setParameters(cameraParams);
	        }	
			flashOn = false;
			handler.postDelayed(blinkRunnable, flashOffTime);
		}
	}
	
	/**
	 * Only the timings are saved here; the mode is saved as soon as it is picked in medium1 or
	 * medium2.
	 */
	private void savePreferences()
	{
		SettingsStore.getInstance(getApplicationContext()).putInt("Flash_On_Time",flashOnTime);
		SettingsStore.getInstance(getApplicationContext()).putInt("Flash_Off_Time",flashOffTime);
	}
	public void back(View v)
	{
		savePreferences();
		stopFlash();
		finish();
	}
	public void medium1(View v)
	{
		SettingsStore.getInstance(getApplicationContext()).putBoolean("is_Medium1_enabled",true);
		medium1Image.setImageResource(R.drawable.medium_one_enable);
		medium2Image.setImageResource(R.drawable.medium_two_disable);	
		torchMode = true;
		Toast.makeText(getApplicationContext(), "Medium #1 selected !!", Toast.LENGTH_SHORT).show();
	}
	public void medium2(View v)
	{
		SettingsStore.getInstance(getApplicationContext()).putBoolean("is_Medium1_enabled",false);
		medium2Image.setImageResource(R.drawable.medium_two_enable);
		medium1Image.setImageResource(R.drawable.medium_one_disable);
		
		torchMode = false;
		Toast.makeText(getApplicationContext(), "Medium #2 selected !1", Toast.LENGTH_SHORT).show();
	}
	@Override
	public void onBackPressed()
	{
		savePreferences();
		stopFlash();
		finish();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flash_test);

		// The banner starts hidden; the listener override below makes it visible and lays it out
		// again when called.
		final AdView adView = findViewById(R.id.adView);
		adView.setVisibility(View.GONE);
        adView.setAdListener(new AdListener()
        {
           @Override
           public void a()
           {
               super.a();
               adView.setVisibility(View.VISIBLE);
               adView.requestLayout();
           }
        });
		AdRequest adRequest = new AdRequest.Builder().a();
		adView.loadAd(adRequest);
		
	    Typeface headerFont = Typeface.createFromAsset(this.getAssets(), "header.ttf");
		Typeface bodyFont = Typeface.createFromAsset(this.getAssets(), "body.ttf");

		medium1Image = findViewById(R.id.medium1);
		medium2Image = findViewById(R.id.medium2);
		onTimeSeek = findViewById(R.id.seekFlashOnTime);
		offTimeSeek = findViewById(R.id.seekFlashOffTime);
		startStopImage = findViewById(R.id.startStopFlashTest);
		
		showHelpDialog();
		
		flashOnTime = SettingsStore.getInstance(getApplicationContext()).getInt("Flash_On_Time");
        // A stored value of 5001 falls back to the 200 ms and 1000 ms defaults, as in the
        // notification service.
        flashOnTime = (flashOnTime == 5001)?200:flashOnTime;
		flashOffTime = SettingsStore.getInstance(getApplicationContext()).getInt("Flash_Off_Time");
		flashOffTime = (flashOffTime == 5001)?1000:flashOffTime;

		// The seek bars work in tens of milliseconds: 200 ms shows as 20 and 1000 ms as 100.
		onTimeSeek.setProgress(flashOnTime/10);
		offTimeSeek.setProgress(flashOffTime/10);

		if(SettingsStore.getInstance(getApplicationContext()).getBoolean("is_Medium1_enabled"))
		{
			torchMode = true;
			medium1Image.setImageResource(R.drawable.medium_one_enable);
			medium2Image.setImageResource(R.drawable.medium_two_disable);	
		}
		else
		{
			torchMode = false;
			medium2Image.setImageResource(R.drawable.medium_two_enable);
			medium1Image.setImageResource(R.drawable.medium_one_disable);
		}
		onTimeSeek.setOnProgressChangedListener(new SeekBaarCustom.OnProgressChangedListener()
		{
			@Override
			public void onProgressChanged(int progress)
			{
			    // Reverses the mapping above with a floor: progress 25 gives 250 ms, while any
			    // progress below 10, such as 3, gives 100 ms.
			    if(progress >= 10)
			    	flashOnTime = progress * 10;
			    else
			    	flashOnTime = 100;        
			}
		});
		
		offTimeSeek.setOnProgressChangedListener(new SeekBaarCustom.OnProgressChangedListener()
		{
			@Override
			public void onProgressChanged(int progress)
			{
			    if(progress >= 10)
			    	flashOffTime = progress * 10;
			    else
			    	flashOffTime = 100;
			}
		});
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Leaving the screen stops any test and releases the camera, without saving the timings.
		stopFlash();
	}

	public void startStopFlashTest(View v)
	{
		if(flashing)
			stopFlash();
		else
		{
			// If opening the camera throws, the error is only printed and flashing stays false, so
			// the button keeps its start image.
			try
			{
				camera = Camera.open();
				cameraParams = camera.getParameters();
				
                try 
                {
					// A texture with name 0 gives the camera a preview target without a visible
					// view, for startPreview in toggleFlash.
					camera.setPreviewTexture(new SurfaceTexture(0));
				} 
                catch (IOException e) 
                {
					e.printStackTrace();
				}
                
                flashing = true;
    			startStopImage.setImageResource(R.drawable.flash_test_stop_test);
    			toggleFlash();
				
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
