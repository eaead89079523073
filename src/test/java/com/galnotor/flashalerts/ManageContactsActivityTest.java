/*
 * Saves a contact group through ManageContactsActivity and checks that, while alerts are for
 * selected groups, a ring from outside the group does not blink; the test then deletes the group
 * by tapping it. A second test shows that a save without a name or a ticked contact writes
 * nothing.
 */
package com.galnotor.flashalerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FlashRecorder.class)
public class ManageContactsActivityTest {
    /**
     * The same directory the activity saves groups to, checked directly on disk.
     */
    private final File groups = new File(Environment.getExternalStorageDirectory(), "System_Data/Flashlight_Alert_Data/Selected_Contacts_List");

    @Before
    public void setUp() {
        SettingsStore.instance = null;
        FlashRecorder.reset();
        FakeContacts.install("Ann", "+1 555 010 2030", "Bob", "5550999999");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void savedGroupIsWhomCallAlertsAreFor() {
        ManageContactsActivity screen = Robolectric.buildActivity(ManageContactsActivity.class).setup().get();
        // Nothing is stored yet, so everyone is checked.
        assertEquals(R.id.everyone, ((android.widget.RadioGroup) screen.findViewById(R.id.alertActiveFor)).getCheckedRadioButtonId());

        screen.findViewById(R.id.selectedGroups).performClick();
        assertEquals(5004, SettingsStore.getInstance(RuntimeEnvironment.getApplication()).getInt("alert_active_for"));
        ((LinearLayout) screen.findViewById(R.id.contactsList)).getChildAt(0).performClick();
        ((EditText) screen.findViewById(R.id.groupName)).setText("Family");
        // Child 5 of the layout is the save button.
        MainMenuActivityTest.content(screen).getChildAt(5).performClick();
        assertTrue(new File(groups, "Family").exists());
        assertEquals(1, ((LinearLayout) screen.findViewById(R.id.groupsList)).getChildCount());

        CallAlertTest.startCallService();
        // 15550102030 matches Ann's +1 555 010 2030; Bob at 5550999999 is not in the group and
        // gets no blink.
        assertTrue(CallAlertTest.togglesWhileRinging("15550102030") > 0);
        assertEquals(0, CallAlertTest.togglesWhileRinging("5550999999"));

        ManageContactsActivity reopened = Robolectric.buildActivity(ManageContactsActivity.class).setup().get();
        // The stored 5004 brings the reopened screen back to selected groups, and tapping the one
        // listed group deletes its file.
        assertEquals(R.id.selectedGroups, ((android.widget.RadioGroup) reopened.findViewById(R.id.alertActiveFor)).getCheckedRadioButtonId());
        ((LinearLayout) reopened.findViewById(R.id.groupsList)).getChildAt(0).performClick();
        assertFalse(new File(groups, "Family").exists());
    }

    @Test
    public void groupWithoutANameOrContactIsNotSaved() {
        ManageContactsActivity screen = Robolectric.buildActivity(ManageContactsActivity.class).setup().get();

        ((LinearLayout) screen.findViewById(R.id.contactsList)).getChildAt(0).performClick();
        // Ann is ticked but there is no name, so the save is refused with a toast.
        MainMenuActivityTest.content(screen).getChildAt(5).performClick();
        assertEquals("Enter a group name and tick at least one contact !!", ShadowToast.getTextOfLatestToast());

        ((LinearLayout) screen.findViewById(R.id.contactsList)).getChildAt(0).performClick();
        ((EditText) screen.findViewById(R.id.groupName)).setText("Family");
        // The second click unticked Ann, so a named group with no contact is refused too, and the
        // directory is never created.
        MainMenuActivityTest.content(screen).getChildAt(5).performClick();
        assertFalse(groups.exists());
    }
}
