/*
 * Requests a set of runtime permissions, first showing the given message in an alert when Android
 * reports that a rationale should be shown for any of them. OK then requests all permissions;
 * Cancel only closes the alert.
 */
package com.galnotor.flashalerts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

public class PermissionHelper {
	public static void requestPermissions(final Activity activity, final String[] permissions, String message) {
		boolean shouldShow = false;
		// A single permission needing a rationale is enough to show the alert.
		for ( int i = 0;i < permissions.length;++i ) {
			if ( ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
				shouldShow = true;
			}
		}
		if ( shouldShow  ) {
			AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
			alertDialog.setMessage(message);
			alertDialog.setTitle("Permissions Required");
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE ,"Ok",  new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Both paths use request code 56, which the activity's permission-result
					// callback receives.
					ActivityCompat.requestPermissions(activity, permissions, 56);
				}
			});
			alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE ,"Cancel",  new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			alertDialog.show();
		} else {
			ActivityCompat.requestPermissions(activity,permissions,56);
		}
	}
}
