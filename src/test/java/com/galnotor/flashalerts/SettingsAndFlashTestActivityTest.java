/*
 * Robolectric tests for SettingsScreenActivity and FlashTestActivity, with FlashRecorder shadowing
 * the camera so the flash modes set and the release count can be checked. Each test resets the
 * SettingsStore singleton and the recorder's static state first. The stored on-time is the bar's
 * progress times ten milliseconds, with a floor of 100. For example, progress 25 saves 250, and a
 * bar pushed below 10 saves 100.
 */
package com.galnotor.flashalerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FlashRecorder.class)
public class SettingsAndFlashTestActivityTest {
    private SettingsStore settings;

    @Before
    public void setUp() {
        SettingsStore.instance = null;
        // flashModes and releases are static, so they would carry over between tests without this
        // reset.
        FlashRecorder.reset();
        settings = SettingsStore.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Each key press moves the bar by one step, so five presses right from 20 give 25.
     */
    private static void moveBar(SeekBaarCustom bar, int keyCode, int presses) {
        for (int i = 0; i < presses; i++) {
            bar.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        }
    }

    @Test
    public void eachRingerModeToggleFlipsItsStoredValue() {
        SettingsScreenActivity screen = Robolectric.buildActivity(SettingsScreenActivity.class).setup().get();
        int[] toggles = {R.id.flashOnNormalOnOff, R.id.flashOnVibrationOnOff, R.id.flashOnSilentOnOff};
        String[] keys = {"Is_Flash_On_Normal", "Is_Flash_On_Vibration", "Is_Flash_On_Silent"};

        for (int i = 0; i < toggles.length; i++) {
            screen.findViewById(toggles[i]).performClick();
            // Each toggle starts true, so the first click stores false and the second restores
            // true.
            assertFalse(keys[i], settings.getBoolean(keys[i]));
            screen.findViewById(toggles[i]).performClick();
            assertTrue(keys[i], settings.getBoolean(keys[i]));
        }

        // Child 6 of the settings content view starts FlashTestActivity.
        MainMenuActivityTest.content(screen).getChildAt(6).performClick();
        assertEquals(FlashTestActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void flashTestBlinksAndSavesTheOnTimeOnBack() {
        FlashTestActivity test = Robolectric.buildActivity(FlashTestActivity.class).setup().get();
        // The help dialog appears only after a delay, so 250 ms of main-looper time passes before
        // it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        Dialog help = ShadowDialog.getLatestDialog();
        help.findViewById(R.id.ok).performClick();
        assertFalse(help.isShowing());

        SeekBaarCustom onTime = test.findViewById(R.id.seekFlashOnTime);
        assertEquals(20, onTime.getProgress());
        moveBar(onTime, KeyEvent.KEYCODE_DPAD_RIGHT, 5);
        assertEquals(25, onTime.getProgress());

        test.findViewById(R.id.startStopFlashTest).performClick();
        // With a 250 ms on-time, 250 ms of looper time yields two mode changes, the first being
        // "torch".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(2, FlashRecorder.flashModes.size());
        assertEquals("torch", FlashRecorder.flashModes.get(0));
        test.findViewById(R.id.startStopFlashTest).performClick();
        // The second click stops the test and releases the camera once.
        assertEquals(1, FlashRecorder.releases);

        test.onBackPressed();
        // 25 × 10 gives 250; the off-time keeps its stored 1000.
        assertEquals(250, settings.getInt("Flash_On_Time"));
        assertEquals(1000, settings.getInt("Flash_Off_Time"));
        FlashTestActivity reopened = Robolectric.buildActivity(FlashTestActivity.class).setup().get();
        assertEquals(25, ((SeekBaarCustom) reopened.findViewById(R.id.seekFlashOnTime)).getProgress());
    }

    @Test
    public void barBelowTenGivesTheFloorAndMediumTwoUsesFlashOn() {
        FlashTestActivity test = Robolectric.buildActivity(FlashTestActivity.class).setup().get();
        // Fifteen presses left from 20 reach 5, below 10, so the saved on-time is the 100 floor.
        moveBar((SeekBaarCustom) test.findViewById(R.id.seekFlashOnTime), KeyEvent.KEYCODE_DPAD_LEFT, 15);
        test.findViewById(R.id.medium2).performClick();
        assertFalse(settings.getBoolean("is_Medium1_enabled"));

        test.findViewById(R.id.startStopFlashTest).performClick();
        // With medium2 chosen, the flash uses mode "on" instead of "torch".
        assertEquals("on", FlashRecorder.flashModes.get(0));
        test.onBackPressed();
        assertEquals(100, settings.getInt("Flash_On_Time"));
    }
}
