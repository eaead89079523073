/*
 * Process-wide singleton over the "Pref_Selection" preferences file, built from the first context
 * passed to getInstance; contexts passed later are ignored. Each put commits synchronously, and
 * the getters substitute fixed defaults for missing keys.
 */
package com.galnotor.flashalerts;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class SettingsStore {
	private SharedPreferences prefs;

	public static SettingsStore instance;

	private SettingsStore(Context context) {
		prefs = context.getSharedPreferences("Pref_Selection", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
	}

	public static SettingsStore getInstance(Context context) {
		if (instance == null) {
			instance = new SettingsStore(context);
		}
		return instance;
	}

	/**
	 * A missing string reads as the literal "Default_Store_Value".
	 */
	public String getString(String key) {
		return prefs.getString(key, "Default_Store_Value");
	}

	public void putInt(String key, int value) {
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt(key, value);
		edit.commit();
	}

	public void putString(String key, String value) {
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(key, value);
		edit.commit();

	}

	public void putStringSet(String key, Set<String> values) {
		SharedPreferences.Editor edit = prefs.edit();
		edit.putStringSet(key, values);
		edit.commit();
	}

	public void putBoolean(String key, boolean value) {
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(key, value);
		edit.commit();
	}

	/**
	 * Returns 5001 for a missing key; callers compare with 5001 to detect an unset value and use
	 * their own defaults.
	 */
	public int getInt(String key) {
		return prefs.getInt(key, 5001);
	}

	/**
	 * Missing flags read as true, so every boolean setting starts enabled.
	 */
	public boolean getBoolean(String key) {
		return prefs.getBoolean(key, true);
	}

	/**
	 * Returns null, not an empty set, for a missing key.
	 */
	public Set<String> getStringSet(String key) {
		return prefs.getStringSet(key, null);
	}

}
