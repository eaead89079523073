/*
 * Drives FlashNotifService_CALL through call-state changes on Robolectric's telephony shadow and
 * counts the flash modes FlashRecorder records. togglesWhileRinging and startCallService are
 * package-visible statics because ManageContactsActivityTest reuses them.
 */
package com.galnotor.flashalerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FlashRecorder.class)
public class CallAlertTest {

    @Before
    public void setUp() {
        SettingsStore.instance = null;
        FlashRecorder.reset();
    }

    private static ShadowTelephonyManager phone() {
        return shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE));
    }

    /** Rings for 5 s from the number, then hangs up; gives the flash toggles seen while ringing. */
    static int togglesWhileRinging(String number) {
        FlashRecorder.reset();
        phone().setCallState(TelephonyManager.CALL_STATE_RINGING, number);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Counted before hanging up, so any flash-off after the call ends is not included. The
        // idle that follows lets the stop finish before the next call.
        int toggles = FlashRecorder.flashModes.size();
        phone().setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        shadowOf(Looper.getMainLooper()).idle();
        return toggles;
    }

    static void startCallService() {
        Robolectric.buildService(FlashNotifService_CALL.class).create().startCommand(0, 1);
    }

    @Test
    public void ringingBlinksUntilTheCallEnds() {
        startCallService();

        phone().setCallState(TelephonyManager.CALL_STATE_RINGING, "5550102030");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        // Twenty-one modes are recorded in 12 s of ringing, and the first turns the torch on.
        assertEquals(21, FlashRecorder.flashModes.size());
        assertEquals("torch", FlashRecorder.flashModes.get(0));

        phone().setCallState(TelephonyManager.CALL_STATE_OFFHOOK, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        // Going off-hook stops the blinking: another 12 s adds nothing, and the camera is released
        // once.
        assertEquals(21, FlashRecorder.flashModes.size());
        assertEquals(1, FlashRecorder.releases);
    }

    @Test
    public void aServiceStartedTwiceStopsListeningWhenDestroyed() {
        // Starting twice and then destroying must leave no phone listener behind, so a later ring
        // blinks nothing.
        Robolectric.buildService(FlashNotifService_CALL.class).create().startCommand(0, 1).startCommand(0, 2).destroy();

        assertEquals(0, togglesWhileRinging("5550102030"));
    }

    @Test
    public void phoneContactsMatchOnTheLastTenDigits() {
        FakeContacts.install("Ann", "+1 (555) 010-2030", "Bob", "12345");
        SettingsStore.getInstance(RuntimeEnvironment.getApplication()).putInt("alert_active_for", 5002);
        startCallService();

        // The dialled 0015550102030 and Ann's +1 (555) 010-2030 share the last ten digits
        // 5550102030, so the call matches.
        assertTrue(togglesWhileRinging("0015550102030") > 0);
        assertTrue(togglesWhileRinging("12345") > 0);
        assertEquals(0, togglesWhileRinging("5550999999"));
        // A number shorter than ten digits must match Bob's 12345 exactly: 123456 and 9912345
        // contain it but get no blink.
        assertEquals(0, togglesWhileRinging("123456"));
        assertEquals(0, togglesWhileRinging("9912345"));
        // The service must close the contacts cursor it queried.
        assertTrue(FakeContacts.lastCursor.isClosed());
    }

    @Test
    public void ringerModeWhoseSettingIsOffDoesNotFlash() {
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // Silent mode with its setting off gives no blink; turning the setting on in the same mode
        // brings the blink back.
        SettingsStore.getInstance(RuntimeEnvironment.getApplication()).putBoolean("Is_Flash_On_Silent", false);
        startCallService();

        assertEquals(0, togglesWhileRinging("5550102030"));
        SettingsStore.getInstance(RuntimeEnvironment.getApplication()).putBoolean("Is_Flash_On_Silent", true);
        assertTrue(togglesWhileRinging("5550102030") > 0);
    }
}
