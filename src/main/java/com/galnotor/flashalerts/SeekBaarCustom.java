/*
 * Wraps SeekBar so a caller hears, through a one-method listener, only the new progress of changes
 * the user makes.
 */
package com.galnotor.flashalerts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A seek bar whose listener hears only the progress changes the user makes.
 */
public class SeekBaarCustom extends SeekBar {

	public interface OnProgressChangedListener {
		void onProgressChanged(int progress);
	}

	public SeekBaarCustom(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnProgressChangedListener(final OnProgressChangedListener listener) {
		setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress set from code arrives with fromUser false and is dropped, so restoring
				// a saved value does not echo back to the listener.
				if (fromUser) {
					listener.onProgressChanged(progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}
}
