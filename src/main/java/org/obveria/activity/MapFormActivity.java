package org.obveria.activity;

import android.content.Intent;
import android.os.Bundle;

import org.obveria.R;
import org.obveria.fragment.MapFormFragment;

/**
 * Adding a post on the map: hosts MapFormFragment with the community extras of its callers. The
 * fragment sets its own toolbar, so the theme has no action bar.
 */
public class MapFormActivity extends BaseActivity {

    private MapFormFragment mMapFormFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null) {
            mMapFormFragment = new MapFormFragment();
            mMapFormFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.container, mMapFormFragment).commit();
        } else {
            // After recreation, the restored fragment is looked up again so that results still
            // reach it.
            mMapFormFragment = (MapFormFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
    }

    /**
     * The fragment starts DynamicFormActivity (1003) from this activity; a post added there is
     * drawn from the geometry extras it returns.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result, even a cancel with no data, is passed on; the flag says whether a post was
        // added.
        if (requestCode == 1003)
            mMapFormFragment.setDataOnMapFormFragment(data == null ? null : data.getExtras(), resultCode == RESULT_OK);
    }
}
