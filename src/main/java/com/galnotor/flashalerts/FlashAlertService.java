/*
 * Runs as a started Service that flashes the camera light when an SMS arrives, for every sender or
 * only for matched numbers. onStartCommand registers one SmsReceiver; each SMS_RECEIVED broadcast
 * reloads timings and light mode from SettingsStore, reads the sender from the PDUs, checks the
 * ringer-mode setting and picks a number scope before opening the camera. The burst is toggleFlash
 * and blinkRunnable rescheduling each other on one Handler; blinkRunnable counts its runs, then
 * stops and releases the camera itself. onDestroy unregisters the receiver, so it relies on
 * onStartCommand having run first.
 */
package com.galnotor.flashalerts;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.telephony.SmsMessage;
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

public class FlashAlertService extends Service {

	private Camera camera = null;
	private Camera.Parameters cameraParams;
	private boolean flashOn = false;
	/**
	 * A Service is constructed on the main thread, so this Handler posts burst steps to the main
	 * Looper.
	 */
	private Handler handler = new Handler();
	private Vector<String> selectedNumbers = new Vector<String>();
	private Vector<String> contactNumbers = new Vector<String>();
	/**
	 * blinkCount counts blinkRunnable runs within one burst and returns to 0 when the burst ends;
	 * the times are milliseconds.
	 */
	private int blinkCount = 0,onTime = 200,offTime = 1000;
	private boolean torchMode = true;
	private SmsReceiver receiver;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		receiver.unregister();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Each opening of the home screen starts this service again; one receiver is enough.
		if ( receiver == null ) {
			receiver = new SmsReceiver();
			receiver.register();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	// Extract the numbers from phone number given as string
	private String extractDigits(String s) {
		// Example: "(555) 010-1234" gives "5550101234".
		String extracted = "";
		for ( int i = 0;i < s.length();++i ) {
			if ( Character.isDigit(s.charAt(i)) ) {
				extracted+= s.charAt(i);
			}
		}
		return extracted;
	}

	/**
	 * A missing setting reads as true, so each ringer mode flashes until its setting is stored as
	 * false, and a mode not listed falls through to true.
	 */
	private boolean shouldFlash() {
		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		switch (audioManager.getRingerMode()) {
		case AudioManager.RINGER_MODE_NORMAL:
			return SettingsStore.getInstance(getApplicationContext()).getBoolean(
					"Is_Flash_On_Normal");
		case AudioManager.RINGER_MODE_SILENT:
			return SettingsStore.getInstance(getApplicationContext()).getBoolean(
					"Is_Flash_On_Silent");
		case AudioManager.RINGER_MODE_VIBRATE:
			return SettingsStore.getInstance(getApplicationContext()).getBoolean(
					"Is_Flash_On_Vibration");
		}
		return true;
	}

	// Matches last ten characters, if full probable number is given
	// Matches whole string, if number is expected by app
	private void matchAndFlash(String number, Vector<String> savedList) {
		// Example: sender "15550101234" becomes "5550101234" and matches a saved "5550101234" or
		// "015550101234"; saved entries under ten digits are compared only with senders under ten
		// digits.
		if ( number.length() < 10 ) {
			boolean ok = false;
			for ( int i = 0;i < savedList.size();++i ) {
				if ( number.equals(savedList.get(i))) {
					ok =true;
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
		// Reached only on a match. Any failure, e.g. the camera being in use, is logged and
		// nothing flashes; a camera opened here is released, since no burst will release it.
		Camera opened = null;
		try {
			// opened stays null when Camera.open itself throws, so the catch releases only a
			// camera this call obtained.
			camera = opened = Camera.open();
			cameraParams = camera.getParameters();
			try {
				camera.setPreviewTexture(new SurfaceTexture(0));
			} catch (IOException e) {
				e.printStackTrace();
			}
			toggleFlash();
		} catch ( Exception e ) {
			e.printStackTrace();
			if ( opened != null ) {
				opened.release();
				camera = null;
			}
		}
	}

	/**
	 * Rebuilds selectedNumbers from every file in the external list folder, one serialized
	 * ContactGroup per file; nothing is added when storage is not mounted or the folder is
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
	 * and String; anything else throws InvalidClassException, which the caller's IOException
	 * handler logs before moving on.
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
	 * Flips the light and schedules blinkRunnable after the phase length; unlike the call manager,
	 * the burst here is bounded by blinkRunnable's counter.
	 */
	private void toggleFlash() {
		if (!flashOn) {
			if (camera != null) {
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
			if (camera != null) {
				Log.d("Flash Off ...", "Flash Off ...");
				cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				camera.setParameters(cameraParams);
			}
			flashOn = false;
			handler.postDelayed(blinkRunnable, offTime);
		}
	}

	/**
	 * The first on phase comes from the code that opened the camera; runs 1 to 13 toggle (odd runs
	 * off, even runs on) and run 14 ends the burst, giving 7 flashes. With the default 200 ms on
	 * and 1000 ms off, that is 7 × 200 + 7 × 1000 = 8400 ms from first flash to release.
	 */
	private Runnable blinkRunnable = new Runnable() {

		@Override
		public void run() {
				blinkCount++;
			if ( blinkCount < 14 ) {
				toggleFlash();
			} else {
				// Resetting the counter and flashOn lets the next SMS start a fresh burst with an
				// on phase; the camera is released here at burst end.
				handler.removeCallbacks(blinkRunnable);
				blinkCount = 0;
				flashOn = false;
				if ( camera != null ) {
					Log.d("Camera Released ...", "Camera Released ...");
					camera.release();
					camera = null;
				}
			}
		}
	};

	private class SmsReceiver extends BroadcastReceiver {

		public void register() {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
			// Registers the outer receiver field, which onStartCommand assigns before calling
			// register, so it is this same object.
			registerReceiver(receiver, intentFilter);
		}

		public void unregister() {
			unregisterReceiver(receiver);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String senderNumber = null;
			if ( intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED") ) {

				Bundle bundle = intent.getExtras();

				SmsMessage[] messages = null;

				onTime = SettingsStore.getInstance(getApplicationContext()).getInt("Flash_On_Time");
				// 5001 is SettingsStore's value for a missing key, so unset timings fall back to
				// 200 ms on and 1000 ms off.
				onTime = onTime == 5001 ? 200 : onTime;
				offTime = SettingsStore.getInstance(getApplicationContext()).getInt("Flash_Off_Time");
				offTime = offTime == 5001 ? 1000 : offTime;

				torchMode = SettingsStore.getInstance(getApplicationContext()).getBoolean("is_Medium1_enabled");


				if (bundle != null) {
					// The "pdus" extra holds one byte array per message part; each is parsed in
					// turn, so senderNumber ends as the originating address of the last part.
					Object[] pdus = (Object[]) bundle.get("pdus");
					messages = new SmsMessage[pdus.length];

					for (int i = 0; i < messages.length; i++) {
						messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
						senderNumber = messages[i].getOriginatingAddress();
					}
				}
				// Extract the digits of the sender number
				senderNumber = extractDigits(senderNumber);

				// Whether to flash or not, depending on mode profile
				if (shouldFlash()) {
					// Flash for every sender
					if (SettingsStore.getInstance(getApplicationContext())
						.getInt("alert_active_for") == 5003
						|| SettingsStore.getInstance(getApplicationContext())
						.getInt("alert_active_for") == 5001) {
						// Scope 5003, or 5001 for a never-stored setting, flashes for any sender
						// without matching, using the same open-and-release-on-failure steps as
						// matchAndFlash.
						Camera opened = null;
						try {
							camera = opened = Camera.open();
							cameraParams = camera.getParameters();
							try {
								camera.setPreviewTexture(new SurfaceTexture(0));
							} catch (IOException e) {
								e.printStackTrace();
							}
							toggleFlash();

						} catch (Exception e) {
							e.printStackTrace();
							if ( opened != null ) {
								opened.release();
								camera = null;
							}
						}
					} else if ( SettingsStore.getInstance(getApplicationContext())
						.getInt("alert_active_for") == 5002 ) {
						// Scope 5002 matches against every phone number in the contacts provider,
						// read fresh for each SMS; any other scope uses the selected-contact
						// files.
						contactNumbers.clear();
						ContentResolver cr = context.getContentResolver();
						Cursor cur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
						if ( cur.moveToFirst()) {
							while  (!cur.isAfterLast() ) {
								contactNumbers.add(extractDigits(cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))));
								cur.moveToNext();
							}
						}
						cur.close();
						matchAndFlash(senderNumber, contactNumbers);
					} else {
						loadSelectedContacts();
						matchAndFlash(senderNumber, selectedNumbers);
					}
				}
			}
		}
	}
}
