/*
 * Checks that notifications from chosen apps blink the flash and that boot starts only the enabled
 * services, with FlashRecorder counting the flash modes and releases the camera sees. setUp drops
 * the cached SettingsStore and the recorder's counts so nothing carries over between tests.
 * togglesFor posts one notification and lets the blink run out on the main looper.
 */
package com.galnotor.flashalerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FlashRecorder.class)
public class AppAlertTest {
    private Application app;

    @Before
    public void setUp() {
        SettingsStore.instance = null;
        FlashRecorder.reset();
        app = RuntimeEnvironment.getApplication();
    }

    private static int togglesFor(AnotherAppNotifService service, String packageName) {
        FlashRecorder.reset();
        service.onNotificationPosted(new StatusBarNotification(packageName, packageName, 1, null, 0, 0,
                new Notification(), Process.myUserHandle(), null, 0));
        // Thirty seconds of virtual time lets a whole blink sequence finish before the count is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        return FlashRecorder.flashModes.size();
    }

    @Test
    public void notificationFromASelectedAppBlinksSevenTimes() {
        Set<String> selected = new HashSet<String>();
        selected.add("com.example.chat");
        selected.add(app.getPackageName());
        SettingsStore.getInstance(app).putStringSet("Selected_Apps", selected);
        SettingsStore.getInstance(app).putString("Flashlight App Alert", "enable");
        AnotherAppNotifService service = Robolectric.buildService(AnotherAppNotifService.class).create().get();

        // Fourteen modes, two per blink for seven blinks, and the camera is released once after
        // the run.
        assertEquals(14, togglesFor(service, "com.example.chat"));
        assertEquals(1, FlashRecorder.releases);
        assertEquals(0, togglesFor(service, "com.example.other"));
        // The app's own package gets no blink even though it is in Selected_Apps.
        assertEquals(0, togglesFor(service, app.getPackageName()));

        // A flash that fails to turn on releases the camera, so the next notification can open it.
        FlashRecorder.failure = new RuntimeException("Flash busy");
        int togglesWhileFailing = togglesFor(service, "com.example.chat");
        // reset() does not clear failure, so it is cleared right away; otherwise later calls and
        // tests would fail too.
        FlashRecorder.failure = null;
        assertEquals(0, togglesWhileFailing);
        // togglesFor zeroed releases, so this one release comes from the failed run. The throw in
        // setParameters comes before recording, which gives zero toggles but still a freed camera.
        assertEquals(1, FlashRecorder.releases);
        assertEquals(14, togglesFor(service, "com.example.chat"));

        // Robolectric's ringer mode is normal by default, so turning off the normal-mode setting
        // stops the blink.
        SettingsStore.getInstance(app).putBoolean("Is_Flash_On_Normal", false);
        assertEquals(0, togglesFor(service, "com.example.chat"));
    }

    @Test
    public void bootStartsExactlyTheEnabledServices() {
        SettingsStore.getInstance(app).putString("Flashlight App Alert", "enable");
        SettingsStore.getInstance(app).putString("Flashlight Message ALert", "enable");
        SettingsStore.getInstance(app).putString("Flashlight Call Alerts", "disable");

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        // The services start in this order, and the disabled call service never starts.
        assertEquals(AnotherAppNotifService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(FlashAlertService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
