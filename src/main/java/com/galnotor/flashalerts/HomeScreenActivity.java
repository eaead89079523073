/*
 * Home screen where the user turns flashlight call and message alerts on and off, backed by flags
 * in SettingsStore. Each toggle reads its flag, starts or stops the matching service, writes the
 * opposite value and redraws its button. onCreate draws the buttons from the same flags and then
 * starts every service whose flag reads "enable". onCreate also starts an interstitial request and
 * puts a banner in adHolder, putting an AdMob AdView in its place when the banner's two-argument
 * listener callback fires. Leaving by back calls showInterstitialAd, which uses lastAdShownTime to
 * keep twenty seconds between closed interstitials.
 */
package com.galnotor.flashalerts;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.d_2;

public class HomeScreenActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback
{

    /**
     * Assigned in onCreate and redrawn by the toggle handlers, so those handlers depend on
     * onCreate having run first.
     */
    private ImageView callAlertsButton=null;
    private ImageView messageAlertsButton=null;
    private com.facebook.ads.f bannerAd;
    /**
     * Stays null unless the two-argument callback in loadFacebookInterstitial calls
     * loadAdmobInterstitial, which is why showInterstitialAd checks it for null first.
     */
    private com.google.android.gms.ads.g admobInterstitial;
    /**
     * Created in onCreate through loadFacebookInterstitial, so showInterstitialAd uses it without
     * a null check.
     */
    private com.facebook.ads.i interstitialAd;

    /**
     * Time the last interstitial ad was closed.
     * Used to avoid showing another interstitial within 20 seconds.
     */
    private long lastAdShownTime=-1;

    /**
     * Starts the call, message and app alert services whose flags read exactly "enable". Any other
     * stored value leaves that service alone, and nothing is stopped here. The key strings,
     * including "ALert" with a capital L, must match the ones the toggle handlers write.
     */
    private void startEnabledServices()
    {
        if(SettingsStore.getInstance(getApplicationContext()).getString("Flashlight Call Alerts").equals("enable"))

            startService(new Intent(getApplicationContext(),FlashNotifService_CALL.class));

        if(SettingsStore.getInstance(getApplicationContext()).getString("Flashlight Message ALert").equals("enable"))

            startService(new Intent(getApplicationContext(),FlashAlertService.class));

        if(SettingsStore.getInstance(getApplicationContext()).getString("Flashlight App Alert").equals("enable"))

            startService(new Intent(getApplicationContext(),AnotherAppNotifService.class));
    }

    /**
     * Loads interstitial facebook ad on start of activity
     */
    private void loadFacebookInterstitial(){
        interstitialAd=new com.facebook.ads.i(this,"");
        // The listener is attached before interstitialAd.a() is called below, so its callbacks are
        // in place from the start.
        interstitialAd.a(new com.facebook.ads.k() {
            @Override
            public void a(com.facebook.ads.a_2 ad) {

            }

            // Of the callbacks in this listener, only this one, which receives a
            // com.facebook.ads.b, does anything. It creates the admobInterstitial object that
            // showInterstitialAd checks first.
            @Override
            public void a(com.facebook.ads.a_2 ad, com.facebook.ads.b error) {
                //interstitial facebook ad can't be loaded,load admob interstitial

                loadAdmobInterstitial();
            }

            @Override
            public void b(com.facebook.ads.a_2 ad) {

            }

            @Override
            public void c(com.facebook.ads.a_2 ad) {

            }

            @Override
            public void d(com.facebook.ads.a_2 ad) {

            }

            @Override
            public void e(com.facebook.ads.a_2 ad) {

            }
        });
        interstitialAd.a();
    }

    /**
     * Builds a new object on each call, sets its unit id from the ADMOB_INTERSTITIAL_ID resource
     * and passes it the request from AppSuggestions.buildAdRequest. A repeat call overwrites the
     * field with the new object.
     */
    private void loadAdmobInterstitial(){
        Log.d("TAG","Loading Adbmob interstitial Ad");
        admobInterstitial=new com.google.android.gms.ads.g(this);
        admobInterstitial.a(getResources().getString(R.string.ADMOB_INTERSTITIAL_ID));
        admobInterstitial.a(AppSuggestions.buildAdRequest(this));
    }
    /**
     * Picks at most one interstitial per call: admobInterstitial when it exists and its a()
     * returns true, otherwise interstitialAd when its b() returns true, and otherwise nothing.
     */
    private void showInterstitialAd()
    {
        //don't show interstitial ad if it has been shown before less than 20 sec
        if(lastAdShownTime!=-1 && System.currentTimeMillis()-lastAdShownTime<20000){
            // Example: a close recorded at 100000 ms and a back press at 115000 ms give 15000 <
            // 20000, so nothing is shown. The start value of -1 skips this check until a close
            // callback has stored a time.
            return;
        }

        if(admobInterstitial!=null && admobInterstitial.a()){
            //if interstitial ad is loaded, display it.
            admobInterstitial.a(new com.google.android.gms.ads.a_2() {
                @Override
                public void c() {
                    super.c();
                    // The time is taken in this c() callback rather than when b() is called below,
                    // so the twenty second window counts from the callback.
                    lastAdShownTime = System.currentTimeMillis();
                    Log.d("TAG", "onAdClosed: AdDisplay time updated  "+lastAdShownTime);
                }
            });
            admobInterstitial.b();
        }else if(interstitialAd.b()){
            // A new listener is passed here, and its only non-empty callback, e(), records the
            // time the same way as the other branch.
            interstitialAd.a(new com.facebook.ads.k() {
                @Override
                public void a(com.facebook.ads.a_2 ad) {

                }

                @Override
                public void a(com.facebook.ads.a_2 ad, com.facebook.ads.b error) {

                }

                @Override
                public void b(com.facebook.ads.a_2 ad) {

                }

                @Override
                public void c(com.facebook.ads.a_2 ad) {

                }

                @Override
                public void d(com.facebook.ads.a_2 ad) {

                }

                @Override
                public void e(com.facebook.ads.a_2 ad) {
                    lastAdShownTime = System.currentTimeMillis();
                    Log.d("TAG", "onAdClosed: AdDisplay time updated "+lastAdShownTime);
                }
            });
            interstitialAd.c();
        }

    }

    /**
     * The layout must be set before any findViewById call. The toggle images are drawn from the
     * stored flags before startEnabledServices runs, so buttons and services follow the same
     * values.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.facebook.appevents.g.a(getApplication());
        setContentView(R.layout.activity_home_screen);
        loadFacebookInterstitial();

        final LinearLayout adHolder = findViewById(R.id.adHolder);
        // adHolder is made visible only from a listener callback, so it keeps its laid-out
        // visibility until either banner reports through one.
        bannerAd=new com.facebook.ads.f(getApplicationContext(),"", com.facebook.ads.e.a);
        bannerAd.setAdListener(new com.facebook.ads.c() {
            @Override
            public void a(com.facebook.ads.a_2 ad) {
                //Make this layout visible when ad finishes loading
                adHolder.setVisibility(View.VISIBLE);
            }

            @Override
            public void a(com.facebook.ads.a_2 ad, com.facebook.ads.b adError) {
                //Facebook banner failed, fall back to an AdMob banner

                final AdView adView=new AdView(HomeScreenActivity.this);
                adView.setAdUnitId(getResources().getString(R.string.ADMOB_BANNER_ID));
                adView.setAdSize(d_2.g);
                // Clearing the first listener and removing all views leaves the AdView as the
                // holder's only child. The AdView's own a() callback then makes the holder
                // visible.
                bannerAd.setAdListener(null);
                adHolder.removeAllViews();
                adHolder.addView(adView);
                adView.setAdListener(new com.google.android.gms.ads.a_2() {
                    @Override
                    public void a() {
                        super.a();
                        adHolder.setVisibility(View.VISIBLE);
                    }
                });
                adView.a(AppSuggestions.buildAdRequest(getApplicationContext()));
            }

            @Override
            public void b(com.facebook.ads.a_2 ad) {

            }

            @Override
            public void c(com.facebook.ads.a_2 ad) {

            }
        });
        adHolder.addView(bannerAd);
        bannerAd.a();

        // apps_layout is shown only on API 18 (JELLY_BEAN_MR2) and later; on older versions it
        // keeps the visibility set in the layout.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            findViewById(R.id.apps_layout).setVisibility(View.VISIBLE);
        }

        // For each button, any stored value other than "enable" draws the off image.
        callAlertsButton = findViewById(R.id.callAlertsOnOff);

        if(SettingsStore.getInstance(getApplicationContext()).getString("Flashlight Call Alerts").equals("enable"))
        {
            callAlertsButton.setImageResource(R.drawable.on_button);
        }
        else
        {
            callAlertsButton.setImageResource(R.drawable.off_button);
        }

        messageAlertsButton = findViewById(R.id.messageAlertsOnOff);

        if(SettingsStore.getInstance(getApplicationContext()).getString("Flashlight Message ALert").equals("enable"))
        {
            messageAlertsButton.setImageResource(R.drawable.on_button);
        }
        else
        {
            messageAlertsButton.setImageResource(R.drawable.off_button);
        }

        //check enabled services and turn them on
        startEnabledServices();
    }

    @Override
    public void onBackPressed() {
        // finish() runs right after this returns, so the screen closes whether an interstitial was
        // shown, unavailable, or held back by the twenty second window.
        showInterstitialAd();
        finish();
    }

    /**
     * The View argument is unused; it only gives the method the shape of a click handler, as in
     * the other handlers below.
     */
    public void selectApps(View v)
    {
        Intent selectApps=new Intent(getApplicationContext(),SelectAppsScreenActivity.class);
        startActivity(selectApps);
    }

    public void settings(View v)
    {
        Intent settings=new Intent(getApplicationContext(),SettingsScreenActivity.class);
        startActivity(settings);
    }

    public void manageContacts(View v)
    {
        Intent manageContacts=new Intent(getApplicationContext(),ManageContactsActivity.class);
        startActivity(manageContacts);
    }

    public void moreApp(View v)
    {
        // With no app to handle the market: URI, startActivity throws ActivityNotFoundException,
        // which is turned into a toast.
        Intent moreApp = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Example+Apps"));
        try {
            startActivity(moreApp);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "Could not load the page. Please try later.. ", Toast.LENGTH_SHORT).show();
        }
    }

    public void rate(View v)
    {
        // The store id is the Java package of this class, not a value read from the installed
        // package.
        Intent rate = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getClass().getPackage().getName()));
        try {
            startActivity(rate);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "Could not load the page. Please try later.. ", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Anything but "enable" counts as off, so with no stored value the first tap starts the
     * service and writes "enable". The service is started or stopped before the flag is written,
     * and the button image follows the new flag.
     */
    public void callAlertsOnOff(View v)
    {
        Intent i=new Intent(getApplicationContext(),FlashNotifService_CALL.class);

        if(SettingsStore.getInstance(getApplicationContext()).getString("Flashlight Call Alerts").equals("enable"))
        {
            stopService(i);
            SettingsStore.getInstance(getApplicationContext()).putString("Flashlight Call Alerts","disable");
            callAlertsButton.setImageResource(R.drawable.off_button);

            Toast.makeText(getApplicationContext(),"Call Alerts Off !!",Toast.LENGTH_SHORT).show();
        }
        else
        {
            startService(i);
            SettingsStore.getInstance(getApplicationContext()).putString("Flashlight Call Alerts","enable");
            callAlertsButton.setImageResource(R.drawable.on_button);

            Toast.makeText(getApplicationContext(),"Call Alerts On !!",Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Same flow as callAlertsOnOff, applied to FlashAlertService and the "Flashlight Message
     * ALert" key that onCreate and startEnabledServices read.
     */
    public void messageAlertsOnOff(View v)
    {
        Intent i=new Intent(getApplicationContext(),FlashAlertService.class);

        if(SettingsStore.getInstance(getApplicationContext()).getString("Flashlight Message ALert").equals("enable"))
        {
            stopService(i);
            SettingsStore.getInstance(getApplicationContext()).putString("Flashlight Message ALert","disable");
            messageAlertsButton.setImageResource(R.drawable.off_button);

            Toast.makeText(getApplicationContext(),"Message Alerts Off !!",Toast.LENGTH_SHORT).show();
        }
        else
        {
            startService(i);
            SettingsStore.getInstance(getApplicationContext()).putString("Flashlight Message ALert","enable");
            messageAlertsButton.setImageResource(R.drawable.on_button);

            Toast.makeText(getApplicationContext(),"Message Alerts On !!",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only passes the result to the superclass; no request code is handled here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
