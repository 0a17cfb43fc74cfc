/*
 * Hosts the post-editing screen: it reads the post and community ids from the launching intent and
 * passes them, under the same keys, to a new EditPostFragment added to the layout's container.
 * Each time the screen resumes, it registers the crash reporter using the app id from resources.
 */
package org.obveria.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.UpdateManager;

import org.obveria.R;
import org.obveria.fragment.EditPostFragment;

/**
 * UI representation of editing a post.
 * */
public class EditPostActivity extends ActionBarActivity {
    private String mPostId;

    private String mCommunityId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mPostId = getIntent().getStringExtra("post_id");
        mCommunityId = getIntent().getStringExtra("community_id");
        // The fragment is added only on first creation. After a restore, the fragment manager
        // brings back the earlier fragment with its arguments, so adding it again would stack a
        // second copy in the container.
        if (savedInstanceState == null) {
            EditPostFragment editPostFragment = new EditPostFragment();
            Bundle bundle = new Bundle();
            bundle.putString("post_id", mPostId);
            bundle.putString("community_id", mCommunityId);
            editPostFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().add(R.id.container, editPostFragment).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkForCrashes();

    }

    // HOCKEY APP CRASH REPORTING
    private void checkForCrashes() {
        CrashManager.register(this, getResources().getString(R.string
                .HOCKEY_APP_ID));
    }

    // HOCKEY APP UPDATES
    private void checkForUpdates() {
        UpdateManager.register(this, getResources().getString(R.string
                .HOCKEY_APP_ID));
    }

}
