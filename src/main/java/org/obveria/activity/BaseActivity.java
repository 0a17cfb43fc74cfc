package org.obveria.activity;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

/**
 * Base class of the app's activities: helpers for the support action bar.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Paints the action bar with the given colour (a resolved colour, not a resource id).
     */
    public void setCustomActionBarColor(int color) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setBackgroundDrawable(new ColorDrawable(color));
    }

    /**
     * Sets the action bar title; null leaves an empty title.
     */
    public void setActionBarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setTitle(title);
    }

    /**
     * Shows or hides the Up button; a tap on it arrives as android.R.id.home.
     */
    public void isShowActionBarHomeButton(boolean show) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(show);
            actionBar.setDisplayHomeAsUpEnabled(show);
        }
    }
}
