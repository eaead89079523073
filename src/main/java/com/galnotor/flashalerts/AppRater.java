/*
 * Tracks app launches in a private preferences file and, from the second counted launch on, shows
 * a hand-built rating dialog until the user opts out. trackLaunch increments the stored count,
 * records the first launch time, and passes its editor to showRateDialog, whose buttons later
 * write the opt-out flag through that same editor. The static launchCount, set by trackLaunch,
 * decides whether the dialog offers the do-not-remind button. With exitOnNo the host Activity is
 * finished once the flow ends, so the context must then be an Activity.
 */
package com.galnotor.flashalerts;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class AppRater {
	/**
	 * The Java package of this class, used as the store id in the market link.
	 */
	private final static String packageName = AppRater.class.getPackage().getName();

	static String getPackageName() {
		return packageName;
	}

    /**
     * Set only by trackLaunch; it stays 0 until that runs, so a showRateDialog call made before
     * then never shows the third button.
     */
    private static long launchCount = 0;

    /**
     * Counts a launch without ever finishing the caller.
     */
    public static void onLaunch(final Context context) {
        trackLaunch(context, false);
    }

    public static void showRateDialog(final Context context, final SharedPreferences.Editor editor, final boolean exitOnNo) {

        final String appName = context.getString(R.string.app_name);
        final String rate = context.getString(R.string.rate);
        final String greetText1 = context.getString(R.string.greet_text_one);
        final String greetText2 = context.getString(R.string.greet_text_two);
        final String remindLater = context.getString(R.string.remind_later);
        final String doNotRemind = context.getString(R.string.do_not_remind);
        final Dialog dialog = new Dialog(context);
        dialog.setTitle(rate + " " + appName);

        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setBackgroundColor( Color.WHITE );

        TextView tv = new TextView(context);
        tv.setTextColor( Color.BLACK );
        tv.setText(greetText1 + " " + appName + greetText2);
        tv.setPadding(4, 0, 4, 10);
        ll.addView(tv);

        Button b1 = new Button(context);
        b1.setText(rate + " " + appName);
        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editor != null) {
                    // The opt-out is stored on rating too, so trackLaunch returns early on every
                    // later launch.
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                try {
                    // Opens the store listing through a market: URI; when no installed app handles
                    // it, a toast is shown instead and the dialog still closes.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, "Could not load the page. Please try later.. ", Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
        });
        ll.addView(b1);

        Button b2 = new Button(context);
        b2.setText(remindLater);
        b2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ll.addView(b2);

        // Example: launchCount 5 is the fifth tracked launch and the first to offer the permanent
        // opt-out; launches 2 to 4 offer only rate and remind-later.
        if ( launchCount > 4 ) {
            Button b3 = new Button(context);
            b3.setText(doNotRemind);
            b3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editor != null) {
                        editor.putBoolean("dontshowagain", true);
                        editor.commit();
                    }
                    dialog.dismiss();
                }
            });
            ll.addView(b3);
        }

        dialog.setContentView(ll);
		// Every button dismisses the dialog, and a back press dismisses it too, so with exitOnNo
		// any choice finishes the Activity.
		if ( exitOnNo ) {
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					((Activity)context).finish();
				}
			});
		}

        dialog.show();
    }

    public static void trackLaunch(final Context context, final boolean exitOnNo) {
		Long date_firstLaunch;

        final SharedPreferences prefs = context.getSharedPreferences( "apprater", Context.MODE_PRIVATE);
        // Once opted out, nothing is counted or shown; with exitOnNo the Activity is finished
        // right away.
        if (prefs.getBoolean("dontshowagain", false)) {
			if ( exitOnNo )
				((Activity)context).finish();
            return;
        }

        final SharedPreferences.Editor editor = prefs.edit();

        // The stored default is 0, so the first call yields a count of 1.
        launchCount = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launchCount);

        date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // Zero marks an unset time, so the first call stores the current clock value and later
        // calls keep it.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // Show dialog from the second application launch on
        if (launchCount >= 2) {
            // The offset is zero, so this holds whenever the clock reads at or after the stored
            // first-launch time.
            if (System.currentTimeMillis() >= date_firstLaunch + 0 ) {
				showRateDialog(context, editor, exitOnNo);
            }
        } else {
			if ( exitOnNo )
				((Activity)context).finish();

		}

        // Commits the count and first-launch time; show() does not block, so this runs before any
        // button handler, which later commits the opt-out through the same editor.
        editor.commit();
    }
}
