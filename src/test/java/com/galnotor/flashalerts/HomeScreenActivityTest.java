/*
 * Covers the home screen's toggles and the SMS blink they start. Each toggle stores "enable" or
 * "disable" and starts or stops its service. The SMS test builds FlashAlertService from the very
 * intent the toggle started and feeds it SMS_RECEIVED broadcasts made by smsPdu. It then reads
 * FlashRecorder's counts, which are not reset between messages.
 */
package com.galnotor.flashalerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FlashRecorder.class)
public class HomeScreenActivityTest {
    private Application app;

    @Before
    public void setUp() {
        SettingsStore.instance = null;
        FlashRecorder.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /** A GSM SMS-DELIVER PDU from an international sender, text "Hi". */
    static byte[] smsPdu(String sender) {
        // The sender's digit count goes in as two hex digits followed by "91"; 15550102030 has 11
        // digits, giving "0B91".
        StringBuilder hex = new StringBuilder("0004").append(String.format("%02X91", sender.length()));
        // An odd count is padded with F, and each pair is written swapped: 15550102030F becomes 51
        // 55 10 20 03 F0.
        String digits = sender.length() % 2 == 0 ? sender : sender + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            hex.append(digits.charAt(i + 1)).append(digits.charAt(i));
        }
        hex.append("0000").append("62211691000000").append("02C834");
        // Two hex characters make one byte.
        byte[] pdu = new byte[hex.length() / 2];
        for (int i = 0; i < pdu.length; i++) {
            pdu[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return pdu;
    }

    private String setting(String key) {
        return SettingsStore.getInstance(app).getString(key);
    }

    @Test
    public void openingStartsEachEnabledService() {
        SettingsStore.getInstance(app).putString("Flashlight Call Alerts", "enable");
        SettingsStore.getInstance(app).putString("Flashlight App Alert", "enable");

        // setup() runs the launch lifecycle, during which each enabled service starts, the call
        // service before the app service.
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();

        ShadowApplication shadowApp = shadowOf(app);
        assertEquals(FlashNotifService_CALL.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
        assertEquals(AnotherAppNotifService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
        assertNull(shadowApp.getNextStartedService());
        assertEquals(View.VISIBLE, home.findViewById(R.id.apps_layout).getVisibility());

        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void callAlertsToggleStoresTheSettingAndStartsAndStopsTheService() {
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        View toggle = home.findViewById(R.id.callAlertsOnOff);

        // The first click enables and starts the service; the second disables and stops it.
        toggle.performClick();
        assertEquals("enable", setting("Flashlight Call Alerts"));
        assertEquals(FlashNotifService_CALL.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        toggle.performClick();
        assertEquals("disable", setting("Flashlight Call Alerts"));
        assertEquals(FlashNotifService_CALL.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void messageAlertsToggleStartsTheSmsServiceThatBlinksSevenTimes() {
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();

        home.findViewById(R.id.messageAlertsOnOff).performClick();
        assertEquals("enable", setting("Flashlight Message ALert"));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FlashAlertService.class.getName(), started.getComponent().getClassName());

        // Each opening of the home screen starts the service again.
        ServiceController<FlashAlertService> service = Robolectric.buildService(FlashAlertService.class, started).create().startCommand(0, 1).startCommand(0, 2);
        // There are two start commands on the one service, yet the first message records a single
        // mode, the immediate turn-on; a doubled response would show two.
        sendSms();
        assertEquals(1, FlashRecorder.flashModes.size());

        // Unset timings default to 200 ms on and 1000 ms off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(199));
        // At 199 ms, one short of the 200 ms on time, nothing new has been recorded.
        assertEquals(1, FlashRecorder.flashModes.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));

        // Seven on-off pairs, ending with the flash off and one release.
        assertEquals(14, FlashRecorder.flashModes.size());
        assertEquals("torch", FlashRecorder.flashModes.get(0));
        assertEquals("off", FlashRecorder.flashModes.get(13));
        assertEquals(1, FlashRecorder.releases);

        // A flash that fails to turn on releases the camera for the next message.
        FlashRecorder.failure = new RuntimeException("Flash busy");
        // The failed message records no mode, since the throw comes before recording.
        sendSms();
        FlashRecorder.failure = null;
        // Counts were not reset, so releases go from 1 to 2.
        assertEquals(2, FlashRecorder.releases);

        // After destroy the receiver is gone, so a third message leaves the count at 14.
        service.destroy();
        sendSms();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(14, FlashRecorder.flashModes.size());
    }

    private void sendSms() {
        // The pdus extra holds one PDU, and idle delivers the broadcast before returning.
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[]{smsPdu("15550102030")}));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
