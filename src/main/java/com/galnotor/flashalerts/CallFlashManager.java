/*
 * Flashes the camera light while the phone rings, for all callers or only for matched numbers.
 * start() registers a PhoneStateListener; on RINGING it reloads timings and light mode from
 * SettingsStore, asks shouldFlash whether the ringer mode allows flashing, and picks a number
 * scope, opening the camera and starting the blink loop either directly or through matchAndFlash.
 * The loop is toggleFlash and blinkRunnable rescheduling each other on one Handler, sharing
 * flashOn and the camera fields. IDLE or OFFHOOK cancels the loop and releases the camera; stop()
 * relies on the TelephonyManager obtained in start().
 */
package com.galnotor.flashalerts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.StreamCorruptedException;
import java.util.Vector;

public class CallFlashManager {
	private TelephonyManager telephonyManager;
	private Camera camera = null;
	private Camera.Parameters cameraParams;
	private boolean flashOn = false;
	/**
	 * Bound to the Looper of the thread that constructs this object; every blink step runs on that
	 * thread.
	 */
	private Handler handler = new Handler();
	private Vector<String> selectedNumbers = new Vector<String>();
	private Vector<String> contactNumbers = new Vector<String>();
	/**
	 * Milliseconds for the light's on and off phases, reloaded on each ring.
	 */
	private int onTime = 200,offTime = 1000;
	private boolean torchMode = true;
	private Context context;
	private CallStateListener listener;

	public CallFlashManager(Context context) {
		this.context = context;
		listener = new CallStateListener();
	}

	private class CallStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);

			if ( state == TelephonyManager.CALL_STATE_RINGING) {
				onTime = SettingsStore.getInstance(context).getInt("Flash_On_Time");
				// 5001 is what SettingsStore.getInt returns for a missing key, so an unset on time
				// falls back to 200 ms, and an unset off time likewise falls back to 1000 ms.
				onTime = onTime == 5001 ? 200 : onTime;
				offTime = SettingsStore.getInstance(context).getInt("Flash_Off_Time");
				offTime = offTime == 5001 ? 1000 : offTime;
				String callerNumber = extractDigits(incomingNumber);

				// A missing key reads as true, so torch mode is the default; false uses
				// FLASH_MODE_ON instead.
				torchMode = SettingsStore.getInstance(context).getBoolean("is_Medium1_enabled");


				// Whether to flash or not, depending on mode profile
				if ( shouldFlash()) {
					// Flash for every caller
					if ( SettingsStore.getInstance(context).getInt("alert_active_for") == 5003
						|| SettingsStore.getInstance(context).getInt("alert_active_for") == 5001 ) {
						// Scope 5003, or 5001 when the setting was never stored, flashes for any
						// caller without matching; 5002 matches against every phone number in the
						// contacts provider; any other value matches against the saved
						// selected-contact files.
						try {
							camera = Camera.open();
							cameraParams = camera.getParameters();
							try {
								// An offscreen SurfaceTexture gives the preview a target, since
								// toggleFlash starts the preview to drive the light; a failure
								// here is only logged.
								camera.setPreviewTexture(new SurfaceTexture(0));
							} catch (IOException e) {
								e.printStackTrace();
							}
							toggleFlash();
						} catch ( Exception e ) {
							e.printStackTrace();
						}
					} else if ( SettingsStore.getInstance(context).getInt("alert_active_for") == 5002) {
						contactNumbers.clear();
						ContentResolver cr = context.getContentResolver();
						// Reads every phone row from the contacts provider; each number is reduced
						// to digits so it compares like the caller's number.
						Cursor cur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
						if ( cur.moveToFirst())	{
							while (!cur.isAfterLast()) {
								contactNumbers.add(extractDigits(cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))));
								cur.moveToNext();
							}
						}
						cur.close();
						matchAndFlash(callerNumber, contactNumbers);
					} else {
						loadSelectedContacts();
						matchAndFlash(callerNumber, selectedNumbers);
					}
				}
			}

			// Answering or ending the call stops the loop: removing the pending runnable ends the
			// rescheduling, flashOn is reset so the next ring starts with an on phase, and the
			// camera is released.
			if ( state == TelephonyManager.CALL_STATE_IDLE || state == TelephonyManager.CALL_STATE_OFFHOOK) {
				handler.removeCallbacks(blinkRunnable);
				flashOn = false;
				if ( camera != null ) {
					Log.d("Camera Released ...", "Camera Released ...");
					camera.release();
					camera = null;
				}
			}
		}
	}

	/**
	 * Keeps only digit characters, e.g. "+1 (555) 010-1234" gives "15550101234".
	 */
	private String extractDigits(String s) {
		String digits = "";
		for ( int i = 0;i < s.length();++i ) {
			if ( Character.isDigit(s.charAt(i))) {
				digits+= s.charAt(i);
			}
		}
		return digits;
	}

	/**
	 * Numbers under ten digits must equal a saved entry exactly; longer ones compare their last
	 * ten digits, so "15550101234" and a saved "5550101234" both reduce to "5550101234" and match.
	 * With no match, or an empty list, it returns without touching the camera; on a match it opens
	 * the camera and starts the blink loop.
	 */
	private void matchAndFlash(String number, Vector<String> savedList) {
		if ( number.length() < 10 ) {
			boolean ok = false;
			for ( int i = 0;i < savedList.size();++i ) {
				if ( number.equals(savedList.get(i))) {
					ok = true;
					break;
				}
			}
			if ( !ok )
				return;
		} else {
			number = number.substring(number.length()-10);
			boolean ok  =false;
			for ( int i = 0;i < savedList.size();++i ) {
				String saved = savedList.get(i);
				// A saved number shorter than ten digits cannot match a ten digit suffix
				if ( saved.length() < 10 )
					continue;
				saved = saved.substring(saved.length()-10);
				if ( number.equals(saved)) {
					ok = true;
					break;
				}
			}
			if ( !ok )
				return;
		}
		try {
			camera = Camera.open();
			cameraParams = camera.getParameters();
			try {
				camera.setPreviewTexture(new SurfaceTexture(0));
			} catch (IOException e) {
				e.printStackTrace();
			}
			toggleFlash();
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}

	/**
	 * SettingsStore.getBoolean returns true for a missing key, so each ringer mode flashes until
	 * its setting is stored as false; a mode not listed always flashes.
	 */
	private boolean shouldFlash() {
		AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		switch (audioManager.getRingerMode()) {
			case AudioManager.RINGER_MODE_NORMAL:
			{
				Log.d("Ringer mode Normal ..", "Ringer mode Normal ..");
				return SettingsStore.getInstance(context).getBoolean("Is_Flash_On_Normal");
			}
			case AudioManager.RINGER_MODE_SILENT:
			{
				Log.d("Ringer mode silent ..", "Ringer mode silent ..");
				return SettingsStore.getInstance(context).getBoolean("Is_Flash_On_Silent");
			}
			case AudioManager.RINGER_MODE_VIBRATE:
			{
				Log.d("Ringer mode vibrate ..", "Ringer mode vibrate ..");
				return SettingsStore.getInstance(context).getBoolean("Is_Flash_On_Vibration");
			}
			default:
			{
				Log.d("Ringer mode other ..", "Ringer mode other ..");
				return true;
			}
		}
	}

	/**
	 * Rebuilds selectedNumbers from every file in the external list folder, each holding one
	 * serialized ContactGroup; nothing is added when storage is not mounted or the folder is
	 * missing.
	 */
	private void loadSelectedContacts() {
		selectedNumbers.clear();

		if ( Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ) {
			String directoryPath = Environment.getExternalStorageDirectory().toString();
			String loadDataPath = "System_Data/Flashlight_Alert_Data/Selected_Contacts_List";
			File dir = new File(directoryPath, loadDataPath);
			if ( dir.exists() ) {
				String[] fileList = dir.list();
				File contactFile = null;
				for ( int i = 0;i < fileList.length;++i ) {
					contactFile = new File(dir,fileList[i]);
					try (FileInputStream in = new FileInputStream(contactFile);
						ObjectInputStream oin = openContactGroupStream(in)) {
						ContactGroup group = (ContactGroup) oin.readObject();
						for ( int j = 0;j < group.getNumbers().size();++j ) {
							selectedNumbers.add(extractDigits(group.getNumbers().get(j)));
						}
					} catch (StreamCorruptedException e) {
						e.printStackTrace();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Resolves only ContactGroup, Vector, Object[] (a serialized Vector keeps its elements in one)
	 * and String; any other class in the stream throws InvalidClassException, which the caller's
	 * IOException handler logs before moving to the next file.
	 */
	private static ObjectInputStream openContactGroupStream(FileInputStream in) throws IOException {
		return new ObjectInputStream(in) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				String name = desc.getName();
				if ( !name.equals(ContactGroup.class.getName()) && !name.equals(Vector.class.getName())
					&& !name.equals(Object[].class.getName()) && !name.equals(String.class.getName()) ) {
					throw new InvalidClassException(name, "Unexpected class in contact list");
				}
				return super.resolveClass(desc);
			}
		};
	}

	/**
	 * Alternates the light and schedules the next step through blinkRunnable, so it keeps running
	 * until the callbacks are removed: with 200 ms on and 1000 ms off, one blink every 1.2 s. The
	 * on phase sets the flash mode and starts the preview; the off phase only sets FLASH_MODE_OFF.
	 * Without a camera only the state and schedule advance.
	 */
	private void toggleFlash() {
		if ( !flashOn ) {
			if ( camera != null ) {
				if ( torchMode ) {
					Log.d("FLASH_MODE_TORCH ...", "FLASH_MODE_TORCH ...");
					cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				} else {
					Log.d("FLASH_MODE_ON ...", "FLASH_MODE_ON ...");
					cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
				}
				camera.setParameters(cameraParams);
				camera.startPreview();
			}
			flashOn = true;
			handler.postDelayed(blinkRunnable, onTime);
		} else {
			if ( camera != null ) {
				Log.d("Flash Off ...", "Flash Off ...");
				cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				camera.setParameters(cameraParams);
			}
			flashOn = false;
			handler.postDelayed(blinkRunnable, offTime);
		}
	}

	/**
	 * Posted by toggleFlash and removed when the call goes idle or off-hook; each run flips the
	 * light once.
	 */
	private Runnable blinkRunnable = new Runnable() {

		@Override
		public void run() {
			toggleFlash();
		}
	};
	/**
	 * Must run before stop(), which reuses the TelephonyManager fetched here.
	 */
	public void start() {
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(listener,
			PhoneStateListener.LISTEN_CALL_STATE );

	}
	public void stop() {
		telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
	}
}
