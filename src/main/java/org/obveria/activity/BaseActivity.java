package org.obveria.activity;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import java.util.List;

/**
 * Base class of the app's activities: helpers for the support action bar, and permission answers
 * passed on to the fragments.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Paints the action bar with the given colour (a resolved colour, not a resource id).
     */
    public void setCustomActionBarColor(int color) {
        // This is null when the theme has no action bar, as in MapFormActivity; each helper then
        // does nothing.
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
            // The first call makes the home area tappable, and the second shows the Up arrow.
            actionBar.setHomeButtonEnabled(show);
            actionBar.setDisplayHomeAsUpEnabled(show);
        }
    }

    /**
     * The map fragments ask for the location permission (222) through their activity
     * (ActivityCompat.requestPermissions), so the answer is passed on to the activity's fragments.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The activity's own handling runs first, then every fragment gets the same answer.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // The list may be null, or may hold null slots for removed fragments, so both are skipped.
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null)
                    fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
}
