package org.obveria.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preferences file, set up once by the application class.
 */
public class SharedPreferencesUtil {

	private static final String PREFS_NAME = "obveria_prefs";
	private static SharedPreferencesUtil instance;
	private final SharedPreferences preferences;

	private SharedPreferencesUtil(Context context) {
		preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static void init(Context context) {
		instance = new SharedPreferencesUtil(context);
	}

	public static SharedPreferencesUtil getInstance() {
		return instance;
	}

	public String getStringValue(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public void setStringValue(String key, String value) {
		preferences.edit().putString(key, value).apply();
	}

	public boolean getBooleanValue(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	public void setBooleanValue(String key, boolean value) {
		preferences.edit().putBoolean(key, value).apply();
	}
}
