/*
 * Helpers for ads and for suggesting other apps. getSuggestedApps checks a fixed list of sixteen
 * package names against the device through isPackageInstalled. It pairs each absent one with a
 * drawable resource id and then draws up to four of them at random. buildAdRequest returns a
 * request built from a fixed string and never reads its context argument.
 */
package com.galnotor.flashalerts;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.ads.AdRequest;

import java.util.Random;
import java.util.Vector;

public class AppSuggestions {

    /**
     * Shared by all calls; only getSuggestedApps draws from it.
     */
    private static final Random random = new Random();

    public static AdRequest buildAdRequest(Context context) {
        return new AdRequest.Builder().b("519623C426461E4EE962C0B9AD8A5263").build();
    }

    /**
     * The package manager throws NameNotFoundException for any package it cannot find, and that is
     * turned into false. Any found package returns true.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();

        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The result is empty when every candidate is installed, and it never holds more than four
     * entries.
     */
    public static Vector<StringIntPair> getSuggestedApps(Context context) {
        Vector<StringIntPair> suggestions = new Vector<StringIntPair>();

        if (!isPackageInstalled(context, "com.galnotor.applockfree")) {
            suggestions.add(new StringIntPair("com.galnotor.applockfree", R.drawable.icon_app_lock));
        }
        if (!isPackageInstalled(context, "com.galnotor.callernamespeaker")) {
            suggestions.add(new StringIntPair("com.galnotor.callernamespeaker", R.drawable.icon_caller_name_speaker_new));
        }
        if (!isPackageInstalled(context, "com.galnotor.catandmouse")) {
            suggestions.add(new StringIntPair("com.galnotor.catandmouse", R.drawable.icon_cats_and_mouse));
        }
        if (!isPackageInstalled(context, "com.galnotor.calltracker")) {
            suggestions.add(new StringIntPair("com.galnotor.calltracker", R.drawable.icon_cell_tracker));
        }
        if (!isPackageInstalled(context, "com.galnotor.computertricksfree")) {
            suggestions.add(new StringIntPair("com.galnotor.computertricksfree", R.drawable.icon_computer_tricks));
        }
        if (!isPackageInstalled(context, "com.galnotor.fingerscanningwhatsapplock")) {
            suggestions.add(new StringIntPair("com.galnotor.fingerscanningwhatsapplock", R.drawable.icon_fingerprint_lock));
        }
        if (!isPackageInstalled(context, "com.galnotor.flashlight")) {
            suggestions.add(new StringIntPair("com.galnotor.flashlight", R.drawable.icon_flashlight));
        }
        if (!isPackageInstalled(context, "com.galnotor.gallerylock")) {
            suggestions.add(new StringIntPair("com.galnotor.gallerylock", R.drawable.icon_gallery_lock));
        }
        if (!isPackageInstalled(context, "com.galnotor.fastinternetboosterfree")) {
            suggestions.add(new StringIntPair("com.galnotor.fastinternetboosterfree", R.drawable.icon_internet_booster));
        }
        if (!isPackageInstalled(context, "com.galnotor.lovecalculatorfree")) {
            suggestions.add(new StringIntPair("com.galnotor.lovecalculatorfree", R.drawable.icon_love_calculator));
        }
        if (!isPackageInstalled(context, "com.galnotor.whatsapplock")) {
            suggestions.add(new StringIntPair("com.galnotor.whatsapplock", R.drawable.icon_messenger_lock));
        }
        if (!isPackageInstalled(context, "com.galnotor.mynamelivewallpaper")) {
            suggestions.add(new StringIntPair("com.galnotor.mynamelivewallpaper", R.drawable.icon_my_name_live_wallpaper));
        }
        if (!isPackageInstalled(context, "com.galnotor.pencileffectfree")) {
            suggestions.add(new StringIntPair("com.galnotor.pencileffectfree", R.drawable.icon_photo_sketch));
        }
        if (!isPackageInstalled(context, "com.galnotor.siminfo")) {
            suggestions.add(new StringIntPair("com.galnotor.siminfo", R.drawable.icon_sim_info));
        }
        if (!isPackageInstalled(context, "com.galnotor.socialselfie")) {
            suggestions.add(new StringIntPair("com.galnotor.socialselfie", R.drawable.icon_social_selfie));
        }
        if (!isPackageInstalled(context, "com.galnotor.stylishtext")) {
            suggestions.add(new StringIntPair("com.galnotor.stylishtext", R.drawable.icon_stylish_text));
        }

        // pick up to four suggestions at random.
        Vector<StringIntPair> shuffle = new Vector<StringIntPair>();

        // Draws without replacement: each pick removes its entry, so no app appears twice. With
        // six candidates the bounds are nextInt(6), then 5, 4 and 3. With two candidates the loop
        // ends after two picks because the list runs empty. The result follows pick order, not
        // listing order.
        for (int i = 0; i < 4 && !suggestions.isEmpty(); i++) {
            int index = random.nextInt(suggestions.size());

            shuffle.add(suggestions.remove(index));
        }

        return shuffle;
    }
}
