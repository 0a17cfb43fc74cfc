/*
 * Sets up process-wide state when the Android application starts. onCreate fixes the server root
 * URL, starts Crashlytics through Fabric and keeps a static reference to itself. It then
 * initialises the shared preferences helper and the database singleton, and finally records
 * whether debug mode is on. The static getters give that stored instance to code that has no
 * Context of its own.
 */
package org.obveria.application;

import android.content.Context;
import android.content.res.Resources;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import org.obveria.database.ObveriaDB;
import org.obveria.util.SharedPreferencesUtil;
import org.obveria.util.UtilMethods;

/**
 * Application class for ObveRia Manages application wide activities and SDK
 * initialisation
 *
 */
public class ObveriaApplication extends MultiDexApplication {

	public static String ROOT_URL;

	private static final String TAG = ObveriaApplication.class.getName();
	private static ObveriaApplication appContext;

	/**
	 * Works only after onCreate has assigned appContext; an earlier call throws
	 * NullPointerException, and the same holds for getAppResources.
	 */
	public static Context getContext() {
		return appContext.getBaseContext();
	}

	public static Resources getAppResources() {
		return appContext.getResources();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		ROOT_URL = "http://app-server.example/";
		Log.v(TAG, "BuildConfig.R    ROOT_URL--------------------->" + ROOT_URL);

		Fabric.with(this, new Crashlytics());

		appContext = this;

		// Init SharedPreferecesUtil
		SharedPreferencesUtil.init(this);

		// Initialising Obveria database
		ObveriaDB.init(this);

		// Store debug value
		storeDebugValue();
	}

	/**
	 * Runs last in onCreate, after SharedPreferencesUtil.init, and stores the flag under the key
	 * debug_value.
	 */
	private void storeDebugValue() {
		boolean isDebugOn = UtilMethods.isDebugOn(getApplicationContext());
		SharedPreferencesUtil.getInstance().setBooleanValue("debug_value", isDebugOn);
	}

}
