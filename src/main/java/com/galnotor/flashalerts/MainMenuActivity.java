/*
 * Entry menu that asks for camera, phone state, SMS, contacts and storage permissions and shows
 * the same banner-with-fallback as the home screen. Its buttons and popup menu open the alert
 * screen, settings, sharing and store pages. A back press opens ExitActivity for a result, and the
 * menu finishes only when that activity answers request 826 with result code 847.
 */
package com.galnotor.flashalerts;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.d_2;

public class MainMenuActivity extends Activity
{

    private com.facebook.ads.f bannerAd;
    /**
     * The static calls on com.facebook.j, com.facebook.appevents.g and
     * com.google.android.gms.ads.h run before the banner is created. AppRater.onLaunch runs last,
     * after the banner's a() call.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.facebook.j.a(getApplicationContext());
        com.facebook.appevents.g.a(getApplication());
        setContentView(R.layout.activity_main_menu);
        com.google.android.gms.ads.h.a(this,getString(R.string.admob_app_id));
        // All six permissions go to PermissionHelper in a single call, together with the
        // permission_required string.
        PermissionHelper.requestPermissions(this,new String[]{
                android.Manifest.permission.CAMERA, android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.RECEIVE_SMS, android.Manifest.permission.READ_CONTACTS,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE
        },getString(R.string.permission_required));


        final LinearLayout adHolder = findViewById(R.id.adHolder);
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

                final AdView adView=new AdView(MainMenuActivity.this);
                adView.setAdUnitId(getResources().getString( R.string.ADMOB_BANNER_ID));
                adView.setAdSize(d_2.g);
                // As on the home screen, the first listener is cleared and the holder emptied, so
                // the AdView becomes its only child.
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
        AppRater.onLaunch(this);
    }

    @Override
    public void onBackPressed() {
        // Back does not finish this activity directly; onActivityResult decides, based on what
        // ExitActivity returns.
        startActivityForResult(new Intent(this, ExitActivity.class), 826);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 826 must match the request code used in onBackPressed, and only result code 847 closes
        // the menu; any other result leaves it open.
        if (requestCode == 826) {
            if (resultCode == 847) {
                finish();
            }
        }
    }

    public void setAlerts(View v)
    {
        // Uses this activity as the context, where the other screens here use the application
        // context.
        Intent setAlerts=new Intent(this,HomeScreenActivity.class);
        startActivity(setAlerts);
    }

    public void settings(View v)
    {
        Intent settings=new Intent(getApplicationContext(),SettingsScreenActivity.class);
        startActivity(settings);
    }

    public void shareApp(View v){
        Intent shareApp = new Intent();
        shareApp.setAction(Intent.ACTION_SEND);
        // The shared text embeds a store link built from the Java package of this class, the same
        // id that rate uses.
        shareApp.putExtra(android.content.Intent.EXTRA_TEXT, "Check out this Flashlight Alert App at: " + "https://play.google.com/store/apps/details?id=" + getClass().getPackage().getName());
        shareApp.setType("text/plain");
        startActivity(shareApp);
    }

    public void rate(View v)
    {
        Intent rate = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getClass().getPackage().getName()));
        try {
            startActivity(rate);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "Could not load the page. Please try later.. ", Toast.LENGTH_SHORT).show();
        }
    }

    public void moreApp(View v)
    {
        Intent moreApp = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Example+Apps"));
        try {
            startActivity(moreApp);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "Could not load the page. Please try later.. ", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Items call the same handlers as the buttons with a null View, which those handlers never
     * read.
     */
    public void showPopup(View v){
        PopupMenu popupMenu=new PopupMenu(this,v);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.action_menu,popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()){
                    case R.id.more_apps:
                        moreApp(null);
                        return true;
                    case R.id.rate_app:
                        rate(null);
                        return true;
                    case R.id.share_app:
                        shareApp(null);
                        return true;
                    case R.id.privacy_policy:
                        Log.d("HOME", "onMenuItemSelected: Privacy Policy");
                        Uri uri = Uri.parse("https://apps.example/privacy-policy-for-all-applications/");

                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                        // This item checks resolveActivity before starting, instead of catching
                        // ActivityNotFoundException, and shows the same toast when nothing can
                        // open the page.
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(intent);
                        } else {
                            Toast.makeText(MainMenuActivity.this, "Could not load the page. Please try later.. ", Toast.LENGTH_SHORT).show();
                        }
                        return true;
                    default:
                        // Returning false tells PopupMenu that this listener did not handle items
                        // outside the four cases.
                        return false;
                }
            }
        });
        popupMenu.show();
    }
}
