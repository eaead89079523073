/*
 * Settings screen with three on/off switches stored under normal, vibration and silent keys, plus
 * a button that opens a flash test screen. Each switch handler reads its boolean from
 * SettingsStore, writes the opposite value, swaps the toggle image and shows a toast naming the
 * new state. onCreate sets each image from the stored value so the screen starts in sync with
 * storage. It must run before any handler, because the handlers use the image fields it assigns.
 */
package com.galnotor.flashalerts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class SettingsScreenActivity extends Activity {
    private ImageView normalToggle;
    private ImageView vibrationToggle;
    private ImageView silentToggle;

    public void flashOnNormalOnOff(View view) {
        // The message starts as the disable text and is replaced only on the enable branch, so one
        // toast call covers both outcomes.
        String toastMsg = "Flash on Normal disable!!";

        // Flips the stored value: true becomes false with the off image, and anything else becomes
        // true with the on image.
        if (SettingsStore.getInstance(getApplicationContext()).getBoolean("Is_Flash_On_Normal")) {
            SettingsStore.getInstance(getApplicationContext()).putBoolean("Is_Flash_On_Normal", false);

            normalToggle.setImageResource(R.drawable.off_button);
        } else {
            SettingsStore.getInstance(getApplicationContext()).putBoolean("Is_Flash_On_Normal", true);

            normalToggle.setImageResource(R.drawable.on_button);

            toastMsg = "Flash on Normal enable!!";
        }

        Toast.makeText(getApplicationContext(), toastMsg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Same flip as flashOnNormalOnOff, applied to the Is_Flash_On_Silent key and the silent
     * toggle.
     */
    public void flashOnSilentOnOff(View view) {
        String toastMsg = "Flash on Silent disable !!";
        if (SettingsStore.getInstance(getApplicationContext()).getBoolean("Is_Flash_On_Silent")) {
            SettingsStore.getInstance(getApplicationContext()).putBoolean("Is_Flash_On_Silent", false);

            silentToggle.setImageResource(R.drawable.off_button);
        } else {
            SettingsStore.getInstance(getApplicationContext()).putBoolean("Is_Flash_On_Silent", true);

            silentToggle.setImageResource(R.drawable.on_button);

            toastMsg = "Flash on Silent enable !!";
        }

        Toast.makeText(getApplicationContext(), toastMsg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Same flip again, applied to Is_Flash_On_Vibration and the vibration toggle.
     */
    public void flashOnVibrationOnOff(View view) {
        String toastMsg = "Flash on Vibration disable !!";
        if (SettingsStore.getInstance(getApplicationContext()).getBoolean("Is_Flash_On_Vibration")) {
            SettingsStore.getInstance(getApplicationContext()).putBoolean("Is_Flash_On_Vibration", false);

            vibrationToggle.setImageResource(R.drawable.off_button);
        } else {
            SettingsStore.getInstance(getApplicationContext()).putBoolean("Is_Flash_On_Vibration", true);

            vibrationToggle.setImageResource(R.drawable.on_button);
            toastMsg = "Flash on Vibration enable !!";
        }

        Toast.makeText(getApplicationContext(), toastMsg, Toast.LENGTH_SHORT).show();
    }

    public void flashTest(View view) {
        // Built from the application context and started directly; no result is awaited.
        Intent flashTestIntent = new Intent(getApplicationContext(), FlashTestActivity.class);

        startActivity(flashTestIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_screen);

        final AdView adView = findViewById(R.id.adView);
        // The banner starts hidden and appears only when the listener's overridden method runs.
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

        normalToggle = findViewById(R.id.flashOnNormalOnOff);
        vibrationToggle = findViewById(R.id.flashOnVibrationOnOff);
        silentToggle = findViewById(R.id.flashOnSilentOnOff);

        // Each image reflects its stored boolean, so a switch changed on an earlier visit shows
        // correctly now.
        if (SettingsStore.getInstance(getApplicationContext()).getBoolean("Is_Flash_On_Normal")) {
            normalToggle.setImageResource(R.drawable.on_button);
        } else {
            normalToggle.setImageResource(R.drawable.off_button);
        }

        if (SettingsStore.getInstance(getApplicationContext()).getBoolean("Is_Flash_On_Vibration")) {
            vibrationToggle.setImageResource(R.drawable.on_button);
        } else {
            vibrationToggle.setImageResource(R.drawable.off_button);
        }

        if (SettingsStore.getInstance(getApplicationContext()).getBoolean("Is_Flash_On_Silent")) {
            silentToggle.setImageResource(R.drawable.on_button);
        } else {
            silentToggle.setImageResource(R.drawable.off_button);
        }
    }
}
