/*
 * Robolectric tests drive SelectAppsScreenActivity against fake packages installed through the
 * shadow package manager, and check results through the shared SettingsStore, toasts, dialogs and
 * started intents. setUp clears the SettingsStore singleton and makes AsyncTask work run inline,
 * so the app lists are filled before setup() returns. The loading-dialog test replaces that
 * executor with a queue to hold the load back until after the screen is destroyed.
 */
package com.galnotor.flashalerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SelectAppsScreenActivityTest {
    private Application app;

    @Before
    public void setUp() {
        // Dropping the singleton keeps values saved by an earlier test from leaking; the next
        // getInstance call builds a fresh store.
        SettingsStore.instance = null;
        app = RuntimeEnvironment.getApplication();
        // Runnable::run runs each task's background work on the calling thread at once, so no test
        // has to wait for the app list.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * The label is set to the package name, so a row's appName text is the package name, which the
     * first test compares against.
     */
    static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static ListView list(SelectAppsScreenActivity screen, int id) {
        // The id names a container whose first child is the ListView; the cast fails if that
        // layout changes.
        return (ListView) ((ViewGroup) screen.findViewById(id)).getChildAt(0);
    }

    private static View row(ListView list, int position) {
        // Asks the adapter for a new row instead of reading an on-screen child, so it works
        // without a layout pass.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void listsSelectedAppsFirstAndSavesTicks() {
        install("com.whatsapp");
        install("com.example.chat");
        install("com.example.notes");
        // The test expects com.example.notes at position 0 because it is pre-selected, although
        // com.example.chat comes before it by name.
        SettingsStore.getInstance(app).putStringSet("Selected_Apps", Collections.singleton("com.example.notes"));
        SelectAppsScreenActivity screen = Robolectric.buildActivity(SelectAppsScreenActivity.class).setup().get();

        View first = row(list(screen, R.id.listAllApps), 0);
        assertEquals("com.example.notes", ((TextView) first.findViewById(R.id.appName)).getText().toString());
        assertTrue(((CheckBox) first.findViewById(R.id.checkBoxApp)).isChecked());
        ListAdapter social = list(screen, R.id.listSocialApps).getAdapter();
        // Of the three installed packages, only com.whatsapp lands in the social list.
        assertEquals(1, social.getCount());

        row(list(screen, R.id.listSocialApps), 0).findViewById(R.id.checkBoxApp).performClick();
        assertEquals("com.whatsapp added !!", ShadowToast.getTextOfLatestToast());
        // Child 3 of the content view is the save control; the stored set must then hold the
        // earlier selection plus the newly ticked app.
        MainMenuActivityTest.content(screen).getChildAt(3).performClick();

        Set<String> expected = new HashSet<String>();
        expected.add("com.example.notes");
        expected.add("com.whatsapp");
        assertEquals(expected, SettingsStore.getInstance(app).getStringSet("Selected_Apps"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void leavingWhileTheAppsLoadClosesTheLoadingDialog() {
        List<Runnable> loads = new ArrayList<Runnable>();
        // Queuing the task keeps the load pending, so its dialog is still open when destroy runs.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        Robolectric.buildActivity(SelectAppsScreenActivity.class).setup().destroy();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The load that ends after the screen is gone dismisses a dialog already closed.
        loads.get(0).run();
        // Idling runs the work the late load posted to the main thread; the test passes as long as
        // nothing throws.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void appAlertsNeedNotificationAccess() {
        ActivityController<SelectAppsScreenActivity> controller = Robolectric.buildActivity(SelectAppsScreenActivity.class).setup();
        SelectAppsScreenActivity screen = controller.get();
        View overlay = screen.findViewById(R.id.disableView);

        // While notification access is missing, tapping the overlay leaves it in place.
        overlay.performClick();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        screen.findViewById(R.id.appEnableDisable).performClick();
        assertEquals("disable", SettingsStore.getInstance(app).getString("Flashlight App Alert"));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());

        // Android records granted listener access in this secure setting, and the pause/resume
        // that follows makes the screen check it again.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, AnotherAppNotifService.class).flattenToString());
        controller.pause().resume();
        assertEquals("enable", SettingsStore.getInstance(app).getString("Flashlight App Alert"));
        assertEquals(AnotherAppNotifService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(View.GONE, overlay.getVisibility());

        // A second tap on the switch turns app alerts off and brings the overlay back.
        screen.findViewById(R.id.appEnableDisable).performClick();
        assertEquals("disable", SettingsStore.getInstance(app).getString("Flashlight App Alert"));
        assertEquals(View.VISIBLE, overlay.getVisibility());
    }
}
