/*
 * Exit confirmation screen that shows a banner ad and up to four suggested apps as pulsing images.
 * onCreate fills the images from AppSuggestions, and tapping one opens that app's store page
 * through the tag stored on it. The exit and cancel buttons finish with distinct result codes, 847
 * and 848, for the calling activity. The lifecycle callbacks at the end forward to the ad view.
 */
package com.galnotor.flashalerts;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Vector;

public class ExitActivity extends Activity implements Animation.AnimationListener
{
	private Animation zoomIn;
	private Animation zoomOut;
	private ImageView imageZero;
	private ImageView imageOne;
	private ImageView imageTwo;
	private ImageView imageThree;
	private Button exitButton;
	private Button cancelButton;
	private AdView adView;
	
	private void bindExitButtons()
	{
		exitButton.setOnClickListener(new View.OnClickListener() 
        {
        	@Override
        	public void onClick(View v)
        	{
        		setResult(847);
        		finish();
        	}
        });
        
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
        	@Override
        	public void onClick(View v)
        	{                	
        		setResult(848);
        		finish();
        	}
        });
	}
    /**
     * Shared by all four images; the tag's text is the package name passed to openMarket. Hidden
     * images receive no clicks, so only images given a tag in onCreate reach the cast.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() 
    {
		@Override
		public void onClick(View v)
		{
			if(v instanceof ImageView)
			{
				StringIntPair tag = (StringIntPair) v.getTag();
				openMarket(tag.text);
			}
		}
	};
    
    private void openMarket(String pkg)
    {
    	// The market scheme asks an installed store app to show the details page for the package.
    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+pkg));
    	startActivity(intent);
    }
	/**
	 * Alternates the two animations on all four images, so they keep zooming in and out for as
	 * long as the screen is shown.
	 */
	@Override
	public void onAnimationEnd(Animation animation)
	{
		if(animation == zoomIn)
		{
			imageZero.startAnimation(zoomOut);
			imageOne.startAnimation(zoomOut);
			imageTwo.startAnimation(zoomOut);
			imageThree.startAnimation(zoomOut);
		}
		if(animation == zoomOut)
		{
			imageZero.startAnimation(zoomIn);
			imageOne.startAnimation(zoomIn);
			imageTwo.startAnimation(zoomIn);
			imageThree.startAnimation(zoomIn);
		}	
	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{	
	}

	@Override
	public void onAnimationStart(Animation animation)
	{	
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exit);
		
		adView = new AdView(this);
	    adView.setAdSize(AdSize.g);
	    adView.setAdUnitId(getResources().getString(R.string.ADMOB_BANNER_ID));
	    LinearLayout holder = findViewById(R.id.adHolder);
	    holder.addView(adView);
	    adView.loadAd(AppSuggestions.buildAdRequest(this));
		
		zoomIn = AnimationUtils.loadAnimation(this, R.anim.zoom_in);
		zoomIn.setAnimationListener(this);
		zoomOut = AnimationUtils.loadAnimation(this, R.anim.zoom_out);
		zoomOut.setAnimationListener(this);

		imageZero = findViewById(R.id.ivZero);
		imageOne = findViewById(R.id.ivOne);
		imageTwo = findViewById(R.id.ivTwo);
		imageThree = findViewById(R.id.ivThree);

		imageZero.startAnimation(zoomIn);
		imageOne.startAnimation(zoomIn);
		imageTwo.startAnimation(zoomIn);
		imageThree.startAnimation(zoomIn);
		
		imageZero.setOnClickListener(itemClickListener);
		imageOne.setOnClickListener(itemClickListener);
		imageTwo.setOnClickListener(itemClickListener);
		imageThree.setOnClickListener(itemClickListener);
		
		// All images start hidden and are revealed only for suggestions that exist, so a shorter
		// list leaves the rest hidden.
		imageZero.setVisibility(View.GONE);
		imageOne.setVisibility(View.GONE);
		imageTwo.setVisibility(View.GONE);
		imageThree.setVisibility(View.GONE);
		
		// Suggestions fill the images in the order One, Zero, Three, Two: a list of two, for
		// example, shows imageOne with the first entry and imageZero with the second. Each entry's
		// count is used as the drawable resource id.
		Vector<StringIntPair> suggestions = AppSuggestions.getSuggestedApps(this);
		if(suggestions.size() > 0)
		{
			imageOne.setVisibility(View.VISIBLE);
			imageOne.setTag(suggestions.elementAt(0));
			imageOne.setImageResource(suggestions.elementAt(0).count);
		}
		else
		{
			// With no suggestions the screen closes with the exit result, so the caller sees the
			// same outcome as a press of the exit button.
			runOnUiThread(new Runnable() 
			{
				@Override
				public void run() 
				{
					setResult(847);
					finish();					
				}
			});
		}
		if(suggestions.size() > 1)
		{
			imageZero.setVisibility(View.VISIBLE);
			imageZero.setTag(suggestions.elementAt(1));
			imageZero.setImageResource(suggestions.elementAt(1).count);
		}
		if(suggestions.size() > 2)
		{
			imageThree.setVisibility(View.VISIBLE);
			imageThree.setTag(suggestions.elementAt(2));
			imageThree.setImageResource(suggestions.elementAt(2).count);
		}
		if(suggestions.size() > 3)
		{
			imageTwo.setVisibility(View.VISIBLE);
			imageTwo.setTag(suggestions.elementAt(3));
			imageTwo.setImageResource(suggestions.elementAt(3).count);
		}
		
		
		// Both buttons are looked up before bindExitButtons, which sets its listeners on these
		// fields.
		cancelButton = this.findViewById(R.id.buttonCancel);
	    exitButton = this.findViewById(R.id.buttonExit);
	    bindExitButtons();
	}
	@Override
    protected void onDestroy()
	{
        if (adView != null)
        {
        	adView.c();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        if (adView != null)
        {
        	adView.b();
        }
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (adView != null)
        {
            adView.a();
        }
    }
    @Override
	public void onWindowFocusChanged(boolean hasFocus) 
	{
	   super.onWindowFocusChanged(hasFocus);
	}
}
