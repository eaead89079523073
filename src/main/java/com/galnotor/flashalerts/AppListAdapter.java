/*
 * Backs a list of installed apps, with one row per app showing its icon, its label and a check
 * box. The check box state mirrors whether the app's package is in a name vector that the caller
 * passes in and keeps sharing. The constructor can narrow the app list to packages whose names
 * start with one of a fixed set of prefixes, and the rows then read from that narrowed copy.
 * Ticking or unticking a row adds or removes its package in the shared vector, so the caller sees
 * the change without any callback.
 */
package com.galnotor.flashalerts;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Vector;

public class AppListAdapter extends ArrayAdapter {

    /**
     * Static and shared by every adapter instance; filterSocialApps reads it through
     * matchesKnownPrefix.
     */
    private static Vector<String> knownSocialPackages = new Vector<String>();
    private Vector<AppInfo> apps = new Vector<AppInfo>();
    private Vector<String> selectedPackages = new Vector<String>();
    private PackageManager packageManager;
    private Context context;
    boolean filterSocialOnly;

    /**
     * Prefixes must be registered before filtering, so addKnownSocialPackages runs before
     * filterSocialApps. When filtering, this.apps becomes a new vector and the caller's vector is
     * left intact. Without filtering, the adapter reads the caller's vector directly.
     */
    public AppListAdapter(Context context, int resource, Vector<AppInfo> apps, Vector<String> selectedPackages, boolean filterSocialOnly) {
        super(context, resource);

        this.context = context;
        this.packageManager = this.context.getPackageManager();

        addKnownSocialPackages();

        this.apps = apps;
        this.filterSocialOnly = filterSocialOnly;

        if (filterSocialOnly) {
            this.apps = filterSocialApps();
        }

        this.selectedPackages = selectedPackages;
    }

    /**
     * Keeps input order. An app is kept when any registered prefix starts its package name, and an
     * empty result gives an adapter with zero rows.
     */
    private Vector<AppInfo> filterSocialApps() {
        Vector<AppInfo> filteredApps = new Vector<AppInfo>();

        for (int i = 0; i < apps.size(); i++) {
            if (matchesKnownPrefix(knownSocialPackages, apps.get(i).getPackageName())) {
                filteredApps.add(apps.get(i));
            }
        }

        return filteredApps;
    }

    /**
     * A plain startsWith test rather than a segment match: prefix "a.b" accepts "a.b.c" and also
     * "a.bx", but not "a.c". It returns false for an empty prefix list.
     */
    private boolean matchesKnownPrefix(Vector<String> packageNames, String packageName) {
        for (int i = 0; i < packageNames.size(); i++) {
            if (packageName.startsWith(packageNames.get(i))) {
                return true;
            }
        }

        return false;
    }

    private void addKnownSocialPackages() {
        knownSocialPackages.add("com.facebook");
        knownSocialPackages.add("com.twitter");
        knownSocialPackages.add("com.instagram");
        knownSocialPackages.add("com.linkedin");
        knownSocialPackages.add("com.pinterest");
        knownSocialPackages.add("com.tumblr");
        knownSocialPackages.add("com.whatsapp");
        knownSocialPackages.add("com.viber");
        knownSocialPackages.add("jp.naver.line");
        knownSocialPackages.add("com.skype");
        knownSocialPackages.add("com.tencent.mm");
        knownSocialPackages.add("com.kakao.talk");
        knownSocialPackages.add("com.yahoo.mobile");
        knownSocialPackages.add("com.bbm");
        knownSocialPackages.add("com.google.android.apps.plus");
        knownSocialPackages.add("com.google.android.gm");
        knownSocialPackages.add("com.talkray.client");
        knownSocialPackages.add("com.imo.android.imoim");
        knownSocialPackages.add("org.telegram.messenger");
        knownSocialPackages.add("com.bsb.hike");
        knownSocialPackages.add("kik.android");
        knownSocialPackages.add("com.snapchat.android");
    }

    /**
     * The superclass was built without an item list, so this override alone gives the list its row
     * count.
     */
    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A recycled row is reused as given; only a missing row is inflated fresh.
        if (convertView == null) {
            final LayoutInflater inflater = LayoutInflater.from(context);

            convertView = inflater.inflate(R.layout.single_app_info_view, null);
        }

        Log.d("get view ", "getView " + position);

        ImageView appIconImg = convertView.findViewById(R.id.appIcon);
        TextView name = convertView.findViewById(R.id.appName);
        CheckBox checkMark = convertView.findViewById(R.id.checkBoxApp);

        // If the package cannot be found, the stack trace is printed and the image view keeps
        // whatever drawable it already held.
        try {
            appIconImg.setImageDrawable(packageManager.getApplicationIcon(apps.get(position).getPackageName()));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        name.setText(apps.get(position).getAppName());
        // The old listener must be detached first. On a recycled row it still captures an earlier
        // position, and setChecked would fire it and add or remove that other app's package.
        checkMark.setOnCheckedChangeListener(null);
        checkMark.setChecked(selectedPackages.contains(apps.get(position).getPackageName()));
        checkMark.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The listener fires only on a real state change. A package is added when the box
                // goes from unchecked to checked, and when the box is cleared only its first
                // occurrence is removed.
                if (isChecked) {
                    selectedPackages.add(apps.get(position).getPackageName());

                    Log.d("selected apps..........", ".... " + selectedPackages.size() + "    " + apps.get(position).getPackageName());

                    Toast.makeText(context, apps.get(position).getAppName() + " added !!", Toast.LENGTH_SHORT).show();
                } else {
                    selectedPackages.remove(apps.get(position).getPackageName());

                    Log.d("selected apps..........", ".... " + selectedPackages.size() + "    " + apps.get(position).getPackageName());

                    Toast.makeText(context, apps.get(position).getAppName() + " removed !!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        return convertView;
    }
}
