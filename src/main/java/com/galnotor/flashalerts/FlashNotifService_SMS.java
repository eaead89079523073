/*
 * A background service that flashes the camera light when a given phone number matches one of the
 * user's saved contacts. The first start command creates and starts a FlashController for this
 * service, and onDestroy stops it. loadContactNumbers fills phoneNumbers with digit-only numbers
 * read from files on external storage. flashOnMatch checks a number against such a list and, on a
 * match, opens the camera and calls toggleFlash. toggleFlash then alternates the light by
 * reposting toggleTask through handler. shouldFlashForRingerMode decides from the ringer mode and
 * stored settings whether flashing is wanted.
 */
package com.galnotor.flashalerts;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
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

public class FlashNotifService_SMS extends Service {

    /**
     * Stays null until a match opens the camera; while it is null, toggleFlash skips the hardware
     * calls but still flips flashOn and reschedules itself.
     */
    Camera camera = null;
    Parameters cameraParams;
    boolean flashOn = false;
    Handler handler = new Handler();
    /**
     * Holds the digit-only strings built by loadContactNumbers.
     */
    Vector phoneNumbers = new Vector();
    Vector pendingNumbers = new Vector();
    int counter = 0;

    FlashController monitor;

    /**
     * Milliseconds the light stays on (onDelay) and off (offDelay); with 200 and 1000, one on-off
     * cycle lasts 1.2 seconds.
     */
    int onDelay = 200;
    int offDelay = 1000;

    /**
     * Chooses FLASH_MODE_TORCH when true and FLASH_MODE_ON when false.
     */
    boolean torchMode = true;


    Runnable toggleTask = new FlashToggleTask(this);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        monitor.stop();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A start command while running keeps the one controller, which onDestroy stops.
        if (monitor == null) {
            monitor = new FlashController(this);
            monitor.start();
        }

        return super.onStartCommand(intent, flags, startId);

    }


    final void loadContactNumbers() {

        // Clearing first lets a reload replace the old numbers instead of adding to them; if
        // storage is not mounted or the folder is missing, the list stays empty.
        phoneNumbers.clear();

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            String path = Environment.getExternalStorageDirectory().toString();

            path += "/System_Data/Flashlight_Alert_Data/Selected_Contacts_List/";
            File dir = new File(path);
            if (!dir.exists()) return;
            String[] files = dir.list();

            // Each file holds one serialized ContactList; a failure in one file is printed and the
            // loop moves on to the next file.
            for (int i = 0; i < files.length; i++) {
                File file = new File(dir, files[i]);
                try (FileInputStream fin = new FileInputStream(file);
                     ObjectInputStream in = openContactListStream(fin)) {
                    ContactList list = (ContactList) in.readObject();

                    for (int j = 0; j < list.getNumbers().size(); j++) {
                        // Only digits are kept, so "(555) 010-2000" is stored as "5550102000".
                        phoneNumbers.add(extractDigits((String) list.getNumbers().get(j)));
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


    // Reading is limited to ContactList, Vector, its Object[] array and String; any other class
    // throws InvalidClassException.
    private static ObjectInputStream openContactListStream(FileInputStream in) throws IOException {
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                String name = desc.getName();
                if (!name.equals(ContactList.class.getName()) && !name.equals(Vector.class.getName())
                        && !name.equals(Object[].class.getName()) && !name.equals(String.class.getName())) {
                    throw new InvalidClassException(name, "Unexpected class in contact list");
                }
                return super.resolveClass(desc);
            }
        };
    }


    /**
     * Builds the result by appending each digit character in order; input with no digits yields an
     * empty string.
     */
    final String extractDigits(String phoneNumber) {
        String result = "";
        for (int i = 0; i < phoneNumber.length(); i++)
            if (Character.isDigit(phoneNumber.charAt(i)))
                result += phoneNumber.charAt(i);

        return result;
    }


    /**
     * Each call flips the light once and posts toggleTask again, waiting onDelay after turning on
     * and offDelay after turning off, which keeps the blinking going.
     */
    final void toggleFlash() {

        if (!flashOn) {
            if (camera != null) {

                if (torchMode) {
                    Log.d("FLASH_MODE_TORCH ...", "FLASH_MODE_TORCH ...");
                    cameraParams.setFlashMode(Parameters.FLASH_MODE_TORCH);
                } else {
                    Log.d("FLASH_MODE_ON ...", "FLASH_MODE_ON ...");
                    cameraParams.setFlashMode(Parameters.FLASH_MODE_ON);
                }

                // The changed parameters take effect only once they are passed back to the camera.
                camera.setParameters(cameraParams);
                camera.startPreview();
            }

            flashOn = true;
            handler.postDelayed(toggleTask, onDelay);
        }
        else {
            if (camera != null) {
                Log.d("Flash Off ...", "Flash Off ...");
                cameraParams.setFlashMode(Parameters.FLASH_MODE_OFF);
                camera.setParameters(cameraParams);
            }

            flashOn = false;
            handler.postDelayed(toggleTask, offDelay);
        }
    }


    // Short numbers must match exactly; longer ones are compared by their last ten digits
    final void flashOnMatch(String number, Vector phoneNumbers) {

        boolean found = false;

        // Under ten digits, for example "5551234", the number must equal a stored entry exactly.
        if (number.length() < 10) {

            try {

                int size = phoneNumbers.size();

                for (int i = 0; i < size; i++)
                    if (number.equals(phoneNumbers.get(i))) {
                        found = true;
                        break;
                    }

                if (found) {
                    // The camera is opened only after a match, and cameraParams is read from it
                    // before toggleFlash changes the flash mode.
                    camera = Camera.open();
                    cameraParams = camera.getParameters();
                    try {
                        camera.setPreviewTexture(new SurfaceTexture(0));
                    } catch (IOException e) {
                        // A failure to set the preview texture is only printed, and flashing still
                        // starts.
                        e.printStackTrace();
                    }
                    toggleFlash();
                }

            } catch (Exception e) {
                // Any exception from the lookup or from opening the camera is printed, not thrown
                // to the caller.
                e.printStackTrace();
            }

        } else {

            // "15550102000" becomes "5550102000", and each stored entry is likewise cut to its
            // last ten digits; stored entries shorter than ten digits are compared whole.
            String num = number.substring(number.length() - 10);
            int size = phoneNumbers.size();

            for (int i = 0; i < size; i++) {
                String temp = (String) phoneNumbers.get(i);
                if (temp.length() >= 10)
                    temp = temp.substring(temp.length() - 10);
                if (num.equals(temp)) {
                    found = true;
                    break;
                }
            }

            if (found) {
                try {
                    camera = Camera.open();
                    cameraParams = camera.getParameters();
                    try {
                        camera.setPreviewTexture(new SurfaceTexture(0));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    toggleFlash();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    final boolean shouldFlashForRingerMode() {

        // Starts as true, so a ringer mode other than the three handled below allows flashing;
        // each handled mode reads its own boolean setting.
        boolean shouldFlash = true;

        AudioManager audioManager =
                (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                shouldFlash = SettingsHelper.getInstance(getApplicationContext()).getBoolean("Is_Flash_On_Silent");
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                shouldFlash = SettingsHelper.getInstance(getApplicationContext()).getBoolean("Is_Flash_On_Vibration");
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                shouldFlash = SettingsHelper.getInstance(getApplicationContext()).getBoolean("Is_Flash_On_Normal");
                break;
        }

        return shouldFlash;
    }


}
