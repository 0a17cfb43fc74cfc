package org.obveria.activity;

import android.os.Bundle;

import org.obveria.R;
import org.obveria.fragment.MapFragment;

/**
 * A community's posts on a map (MapFragment), for the community that its starter left in
 * UtilMethods.mCommunityResponseModel. The extras name it ("title") and count its posts
 * ("no_of_posts").
 */
public class MapActivityNew extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        setActionBarTitle(getIntent().getStringExtra("title"));
        // The count arrives as a string extra and fills the subtitle's format argument as text.
        getSupportActionBar().setSubtitle(getString(R.string.map_no_of_posts, getIntent().getStringExtra("no_of_posts")));
        getSupportFragmentManager().beginTransaction().add(R.id.framePostsMap, new MapFragment()).commit();
    }
}
