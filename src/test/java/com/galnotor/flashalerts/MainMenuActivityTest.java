/*
 * Exercises the launcher menu: its first-launch state, the rate dialog that depends on how many
 * times it has launched, its buttons and popup items, and the exit screen it opens for a result on
 * back. Views are reached by child position in the inflated layout through content(), so a change
 * in layout order breaks these tests. The exit-screen tests hand the menu's request intent to a
 * fresh ExitActivity and feed its result code back to the menu by hand.
 */
package com.galnotor.flashalerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {

    @Before
    public void setUp() {
        SettingsStore.instance = null;
    }

    private MainMenuActivity launch() {
        return Robolectric.buildActivity(MainMenuActivity.class).setup().get();
    }

    /** The layout a screen or dialog was given with setContentView. */
    static ViewGroup content(View contentParent) {
        // The content frame's first child is the inflated layout.
        return (ViewGroup) ((ViewGroup) contentParent).getChildAt(0);
    }

    static ViewGroup content(android.app.Activity activity) {
        return content(activity.findViewById(android.R.id.content));
    }

    private static int rateDialogButtons() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // All children of the dialog layout but one are counted as buttons.
        return content(dialog.findViewById(android.R.id.content)).getChildCount() - 1;
    }

    @Test
    public void launcherOpensWithItsLayoutAndAsksForPermissions() {
        MainMenuActivity menu = launch();

        // On launch the ad holder is hidden, camera is the first permission asked for, and no
        // dialog shows yet.
        assertEquals(View.GONE, menu.findViewById(R.id.adHolder).getVisibility());
        assertEquals(Manifest.permission.CAMERA, shadowOf(menu).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void rateDialogFromTheSecondLaunchAndDoNotRemindFromTheFifth() {
        // Launches within one test add up: no dialog on the first, two buttons on the second to
        // fourth, and a third button from the fifth on.
        launch();
        assertNull(ShadowDialog.getLatestDialog());
        launch();
        assertEquals(2, rateDialogButtons());
        launch();
        launch();
        assertEquals(2, rateDialogButtons());
        launch();
        assertEquals(3, rateDialogButtons());

        Dialog dialog = ShadowDialog.getLatestDialog();
        // Child 3 is the third button, added on the fifth launch. Clicking it closes the dialog,
        // and the next launch shows no new one, so the latest dialog is still this one.
        content(dialog.findViewById(android.R.id.content)).getChildAt(3).performClick();
        assertFalse(dialog.isShowing());
        launch();
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void menuButtonsAndPopupItemsStartTheirIntents() {
        MainMenuActivity menu = launch();
        ShadowActivity shadow = shadowOf(menu);
        // Drops whatever the launch itself started, so each check below sees only the click just
        // before it.
        shadow.clearNextStartedActivities();
        ViewGroup buttons = content(menu);

        // Children 0 to 5 are home, settings, share, rate, more apps and the popup menu, in that
        // order.
        buttons.getChildAt(0).performClick();
        assertEquals(HomeScreenActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        buttons.getChildAt(1).performClick();
        assertEquals(SettingsScreenActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        buttons.getChildAt(2).performClick();
        Intent share = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.galnotor.flashalerts"));
        buttons.getChildAt(3).performClick();
        assertEquals("market://details?id=com.galnotor.flashalerts", shadow.getNextStartedActivity().getDataString());
        buttons.getChildAt(4).performClick();
        assertEquals("market://search?q=pub:Example+Apps", shadow.getNextStartedActivity().getDataString());

        buttons.getChildAt(5).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        PopupMenu.OnMenuItemClickListener items = shadowOf(popup).getOnMenuItemClickListener();
        // The popup's listener is called directly with its items instead of clicking through the
        // menu.
        items.onMenuItemClick(popup.getMenu().findItem(R.id.rate_app));
        assertEquals("market://details?id=com.galnotor.flashalerts", shadow.getNextStartedActivity().getDataString());
        items.onMenuItemClick(popup.getMenu().findItem(R.id.privacy_policy));
        // Privacy policy starts nothing and shows a toast instead.
        assertNull(shadow.getNextStartedActivity());
        assertEquals("Could not load the page. Please try later.. ", ShadowToast.getTextOfLatestToast());
    }

    private ExitActivity openExitScreen(MainMenuActivity menu) {
        menu.onBackPressed();
        ShadowActivity.IntentForResult request = shadowOf(menu).getNextStartedActivityForResult();
        // The exit screen is started for a result with request code 826.
        assertEquals(826, request.requestCode);
        // The suggestions zoom in and out forever; frames run only when a test moves the clock.
        ShadowChoreographer.setPaused(true);
        return Robolectric.buildActivity(ExitActivity.class, request.intent).setup().get();
    }

    @Test
    public void backOpensTheExitScreenAndExitFinishesTheMenu() {
        MainMenuActivity menu = launch();
        ExitActivity exit = openExitScreen(menu);

        // A suggestion opens a store page for another com.galnotor. package.
        exit.findViewById(R.id.ivOne).performClick();
        assertTrue(shadowOf(exit).getNextStartedActivity().getDataString().startsWith("market://details?id=com.galnotor."));
        exit.findViewById(R.id.buttonExit).performClick();
        // Exit returns 847 and the menu finishes on it; Cancel returns 848 and the menu stays.
        assertEquals(847, shadowOf(exit).getResultCode());
        assertTrue(exit.isFinishing());

        // The result is delivered by hand, since the two activities are built separately.
        shadowOf(menu).receiveResult(exit.getIntent(), 847, null);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void cancelOnTheExitScreenKeepsTheMenu() {
        MainMenuActivity menu = launch();
        ExitActivity exit = openExitScreen(menu);

        exit.findViewById(R.id.buttonCancel).performClick();
        assertEquals(848, shadowOf(exit).getResultCode());
        shadowOf(menu).receiveResult(exit.getIntent(), 848, null);
        assertFalse(menu.isFinishing());
    }

    @Test
    public void exitScreenSuggestsOnlyAppsThatAreNotInstalled() {
        // With these fourteen installed, only ivZero and ivOne show, and ivOne's StringIntPair
        // names one of the two packages still left.
        String[] installed = {"applockfree", "callernamespeaker", "catandmouse", "calltracker", "computertricksfree",
                "fingerscanningwhatsapplock", "flashlight", "gallerylock", "fastinternetboosterfree", "lovecalculatorfree",
                "whatsapplock", "mynamelivewallpaper", "pencileffectfree", "siminfo"};
        for (String name : installed) {
            SelectAppsScreenActivityTest.install("com.galnotor." + name);
        }
        ExitActivity exit = openExitScreen(launch());

        assertEquals(View.VISIBLE, exit.findViewById(R.id.ivOne).getVisibility());
        assertEquals(View.VISIBLE, exit.findViewById(R.id.ivZero).getVisibility());
        assertEquals(View.GONE, exit.findViewById(R.id.ivThree).getVisibility());
        assertEquals(View.GONE, exit.findViewById(R.id.ivTwo).getVisibility());
        String shown = ((StringIntPair) exit.findViewById(R.id.ivOne).getTag()).text;
        assertTrue(shown.equals("com.galnotor.socialselfie") || shown.equals("com.galnotor.stylishtext"));

        SelectAppsScreenActivityTest.install("com.galnotor.socialselfie");
        SelectAppsScreenActivityTest.install("com.galnotor.stylishtext");
        // Once nothing is left to suggest, the exit screen finishes itself with 847 straight away.
        ExitActivity empty = openExitScreen(launch());
        assertEquals(847, shadowOf(empty).getResultCode());
        assertTrue(empty.isFinishing());
    }
}
