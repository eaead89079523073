/*
 * Screen for choosing which installed apps trigger alerts and for switching the alert service on
 * or off. onCreate starts a background task that first reads the stored selection and then lists
 * installed apps. It then builds two tab lists, a filtered one and a full one, both bound to the
 * same selectedPackages vector, so a tick in either is one shared change. The selection is written
 * back as a string set on pause, on back and on save. Turning alerts on needs
 * notification-listener access; without it a dialog sends the user to system settings, and
 * onResume finishes the job using the enableRequested and settingsOpened flags.
 */
package com.galnotor.flashalerts;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class SelectAppsScreenActivity extends Activity {

    private static Vector<String> excludedPackages = new Vector<String>();
    private InterstitialAd interstitialAd;
    private TextView socialAppsTab;
    private TextView allAppsTab;
    private LinearLayout socialAppsList;
    private LinearLayout allAppsList;
    private Typeface fontTypeface;
    private ListView appListView;
    /**
     * Set when enabling was asked for without listener access. It is cleared by the dialog's
     * cancel button and at the end of every onResume.
     */
    private boolean enableRequested = false;
    /**
     * Set only when the dialog's confirm button opened system settings; onResume needs both this
     * and enableRequested before it tries to enable.
     */
    private boolean settingsOpened = false;
    private ImageView toggleButton = null;
    private ProgressDialog progressDialog;
    /**
     * Shared by reference with both list adapters, which add and remove package names in it
     * directly.
     */
    private Vector<String> selectedPackages = new Vector<String>();
    /**
     * Filled on the background thread and then handed to both adapters; the unfiltered adapter
     * reads it directly.
     */
    private Vector<AppInfo> installedApps = new Vector<AppInfo>();

    private boolean isHiddenApp(ApplicationInfo app) {
        return false;
    }

    private void showEnableDialog() {
        // Back and outside touches cannot dismiss the dialog, so the user must pick one of its two
        // buttons.
        final Dialog dialog = new Dialog(SelectAppsScreenActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.diilog_enable_accessibility_settings);
        Button yesBut = dialog.findViewById(R.id.ok);
        Button cancelBut = dialog.findViewById(R.id.Cancle);
        TextView desc = dialog.findViewById(R.id.accessibilityDetails);
        desc.setMovementMethod(new ScrollingMovementMethod());

        yesBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The flag is set before leaving so that the next onResume knows the user went to
                // settings.
                settingsOpened = true;
                Intent settingsIntent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                startActivity(settingsIntent);
            }
        });

        cancelBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the request here stops onResume from enabling alerts later.
                enableRequested = false;
                dialog.dismiss();
            }
        });

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    /**
     * Indicates whether this notification listener service is enabled in the
     * system.
     * <p/>
     * <p>
     * If disabled, the app will not receive notifications.
     * </p>
     */
    private boolean isNotificationListenerEnabled() {

        // Builds the flattened package/class name of the listener service and searches for it in
        // the secure setting that lists enabled listeners. A missing setting gives false.
        ComponentName cn = new ComponentName(this, AnotherAppNotifService.class);
        String flat = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
        return flat != null && flat.contains(cn.flattenToString());
    }

    private void showSocialApps() {
        // Old children are removed first so repeated calls do not stack lists. The adapter is told
        // to filter, so this tab shows only prefix-matched apps, and appListView ends up pointing
        // at whichever list was built last.
        socialAppsList.removeAllViews();
        appListView = new ListView(this);
        appListView.setDivider(null);
        appListView.setDividerHeight(0);
        appListView.setAdapter(new AppListAdapter(this, R.layout.single_app_list_layout, installedApps, selectedPackages, true));

        socialAppsList.addView(appListView);
    }

    private void loadInstalledApps() {

        // Cleared so a repeated load does not duplicate entries. It runs on the background thread
        // after loadSelectedApps, whose result the reordering below relies on.
        installedApps.clear();

        PackageManager pm = getPackageManager();
        // get a list of installed apps.
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        Log.d("   ", "   ");
        for (ApplicationInfo packageInfo : packages) {
            if (!isHiddenApp(packageInfo)) {
                AppInfo appInfo = new AppInfo();
                // Concatenating with an empty string turns the label CharSequence into a String.
                appInfo.setAppName("" + pm.getApplicationLabel(packageInfo));
                appInfo.setPackageName(packageInfo.packageName);
                installedApps.add(appInfo);
            }
        }
        // move selected apps to the beginning.
        Log.d("   ", "   ");
        // Each selected app is pulled out and reinserted at index 0. Entries after i keep their
        // indices, so i++ still reaches the next unvisited app. Example: [A, B, C, D] with B and D
        // selected becomes [B, A, C, D] at i=1 and then [D, B, A, C] at i=3. Selected apps
        // therefore lead in reverse order of discovery.
        for (int i = 0; i < installedApps.size(); i++) {
            if (selectedPackages.contains(installedApps.get(i).getPackageName())) {
                AppInfo app = installedApps.get(i);

                installedApps.remove(i);

                installedApps.insertElementAt(app, 0);
            }
        }
    }

    private void saveSelectedApps() {
        // The HashSet drops duplicate names and any order; the list order on the next visit comes
        // from loadInstalledApps instead.
        Set<String> saveSet = new HashSet<String>(selectedPackages);

        SettingsStore.getInstance(getApplicationContext()).putStringSet("Selected_Apps", saveSet);
    }

    private void showAllApps() {

        // Built the same way as in showSocialApps but unfiltered, so rows map one to one onto
        // installedApps.
        allAppsList.removeAllViews();
        appListView = new ListView(this);
        appListView.setDivider(null);
        appListView.setDividerHeight(0);

        appListView.setAdapter(new AppListAdapter(this, R.layout.single_app_list_layout, installedApps, selectedPackages, false));

        allAppsList.addView(appListView);
    }

    public void showAdIfLoaded() {
        Log.d("pack name ---- ", "+ " + getPackageName() + "-- " + AdGate.shouldShowAd(this, getPackageName()));
        // The interstitial is shown only when both its own check and AdGate's answer for this
        // package pass; otherwise nothing happens.
        if (interstitialAd.a() && AdGate.shouldShowAd(this, getPackageName())) {
            interstitialAd.show();
        }
    }

    public void appEnableDisable(View view) {
        Intent serviceIntent = new Intent(getApplicationContext(),
                AnotherAppNotifService.class);
        // The stored string "enable" marks alerts as on, and any other value counts as off.
        // Turning alerts off stops the service and shows the disableView overlay over the list.
        if (SettingsStore.getInstance(getApplicationContext()).getString("Flashlight App Alert").equals("enable")) {
            stopService(serviceIntent);
            SettingsStore.getInstance(getApplicationContext()).putString("Flashlight App Alert", "disable");
            toggleButton.setImageResource(R.drawable.off_button);
            Toast.makeText(getApplicationContext(), "App Alerts Disabled!!", Toast.LENGTH_SHORT).show();
            findViewById(R.id.disableView).setVisibility(View.VISIBLE);
        } else {
            // The service starts only with listener access. Without access nothing is stored here,
            // and onResume decides the outcome after the settings trip.
            if (isNotificationListenerEnabled()) {
                startService(serviceIntent);
                SettingsStore.getInstance(getApplicationContext()).putString("Flashlight App Alert", "enable");
                toggleButton.setImageResource(R.drawable.on_button);
                Toast.makeText(getApplicationContext(), "App Alerts Enabled!!", Toast.LENGTH_SHORT).show();
                findViewById(R.id.disableView).setVisibility(View.GONE);
            } else {
                // ask the user to enable the notification listener.
                enableRequested = true;
                showEnableDialog();
            }
        }
    }

    protected void loadSelectedApps() {
        // Clearing first matters because Vector.addAll would otherwise add names twice on a
        // repeated load. A null stored set means nothing was saved yet, which leaves the selection
        // empty.
        selectedPackages.clear();
        if (SettingsStore.getInstance(getApplicationContext()).getStringSet("Selected_Apps") != null) {
            Set<String> loadSet = SettingsStore.getInstance(getApplicationContext()).getStringSet("Selected_Apps");

            selectedPackages.addAll(loadSet);
        }
        Log.d("selected apps..........", ".... " + selectedPackages.size());

    }

    public void disableViewClick(View view) {
        // The overlay can be dismissed only while alerts are stored as enabled.
        if (SettingsStore.getInstance(getApplicationContext()).getString("Flashlight App Alert").equals("enable"))
            view.setVisibility(View.GONE);
        else
            Toast.makeText(getApplicationContext(), "You have to Enable App alerts first !!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        // The selection is saved first; then the interstitial gets its chance before the screen
        // closes.
        saveSelectedApps();
        showAdIfLoaded();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_apps_screen);
        // Loading starts here so the interstitial has the whole visit to become ready before
        // showAdIfLoaded checks it on back.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.ADMOB_INTERSTITIAL_ID));
        AdRequest adRequest = new AdRequest.Builder().b("B3EEABB8EE11C2BE770B684D95219ECB").build();
        interstitialAd.loadAd(adRequest);

        final AdView adView = findViewById(R.id.adView);
        // The banner stays hidden and takes no space until the listener's overridden method runs
        // and reveals it.
        adView.setVisibility(View.GONE);
        adView.setAdListener(new AdListener() {
            @Override
            public void a() {
                super.a();
                adView.setVisibility(View.VISIBLE);
                adView.requestLayout();
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
        toggleButton = findViewById(R.id.appEnableDisable);
        this.socialAppsTab = findViewById(R.id.fontsSocialApps);
        this.allAppsTab = findViewById(R.id.fontsAllApps);

        // body.ttf is read from the app's assets, and both tab labels use it.
        fontTypeface = Typeface.createFromAsset(getAssets(), "body.ttf");

        this.socialAppsTab.setTypeface(fontTypeface);
        this.allAppsTab.setTypeface(fontTypeface);

        socialAppsList = findViewById(R.id.listSocialApps);
        allAppsList = findViewById(R.id.listAllApps);

        // onPreExecute runs on the UI thread before the background work, so the progress dialog is
        // up while apps load. doInBackground forwards to loadData, and onPostExecute forwards to
        // onDataLoaded, which builds both lists back on the UI thread and then closes the dialog.
        AsyncTask<Void, Void, Void> listLoader = new AsyncTask<Void, Void, Void>() {

            protected Void loadData(Void... arg) {
                // Order matters: the selection must be loaded before the installed list so that
                // selected apps can be moved to the front.
                loadSelectedApps();
                loadInstalledApps();

                return null;
            }

            protected void onDataLoaded(Void data) {

                showAllApps();
                showSocialApps();
                progressDialog.dismiss();
            }

            @Override
            protected void onPreExecute() {
                progressDialog = new ProgressDialog(SelectAppsScreenActivity.this);
                progressDialog.setMessage("Loading Apps ...");
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                return loadData(params);
            }

            @Override
            protected void onPostExecute(Void result) {
                onDataLoaded(result);
            }

        };

        listLoader.execute();

        this.socialAppsTab.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // A press highlights this tab at once, while the list swap waits for release.
                // Returning true consumes the event, which keeps the following ACTION_UP coming to
                // this listener.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    allAppsTab.setBackgroundColor(Color.WHITE);
                    socialAppsTab.setBackgroundColor(Color.rgb(255, 185, 86));
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (socialAppsList.getVisibility() == View.GONE) {
                        socialAppsList.setVisibility(View.VISIBLE);
                        allAppsList.setVisibility(View.GONE);
                    }
                }
                return true;
            }
        });

        // Mirrors the social tab listener, with the roles of the two tabs and the two lists
        // swapped.
        allAppsTab.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    allAppsTab.setBackgroundColor(Color.rgb(255, 185, 86));
                    socialAppsTab.setBackgroundColor(Color.WHITE);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (allAppsList.getVisibility() == View.GONE) {
                        allAppsList.setVisibility(View.VISIBLE);
                        socialAppsList.setVisibility(View.GONE);
                    }
                }
                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The list may still be loading: its dialog goes with the screen, so the late dismiss
        // finds it closed.
        progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Saving on every pause keeps the stored selection current even when the screen is left
        // without back or save.
        saveSelectedApps();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Both flags hold only when enabling was requested and the user reached settings through
        // the dialog. The access check then decides whether alerts actually switch on.
        if (enableRequested && settingsOpened) {
            // check the notification service again.
            if (isNotificationListenerEnabled()) {
                Intent serviceIntent = new Intent(getApplicationContext(),
                        AnotherAppNotifService.class);

                startService(serviceIntent);

                SettingsStore.getInstance(getApplicationContext()).putString("Flashlight App Alert", "enable");

                Toast.makeText(getApplicationContext(), "App Alerts Enabled!!",
                        Toast.LENGTH_SHORT).show();

                findViewById(R.id.disableView).setVisibility(View.GONE);
            }
        }

        // Reconciles state on every resume: alerts count as on only with listener access and a
        // stored "enable". If access was revoked in settings, the stored value is reset to
        // "disable" and the off image is shown.
        if (isNotificationListenerEnabled() && SettingsStore.getInstance(getApplicationContext()).getString("Flashlight App Alert").equals("enable")) {
            toggleButton.setImageResource(R.drawable.on_button);
            findViewById(R.id.disableView).setVisibility(View.GONE);
        } else {
            toggleButton.setImageResource(R.drawable.off_button);
            SettingsStore.getInstance(getApplicationContext()).putString("Flashlight App Alert", "disable");
        }

        // Reset so that a later resume not following the settings trip does not retry enabling.
        enableRequested = false;
        settingsOpened = false;
    }

    /**
     * Button handler that stores the selection and closes without the interstitial check that back
     * performs.
     */
    public void save(View view) {
        saveSelectedApps();
        finish();
    }
}
