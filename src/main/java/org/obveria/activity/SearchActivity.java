package org.obveria.activity;

import android.os.Bundle;

import org.obveria.R;
import org.obveria.fragment.SearchPageViewerFragment;

/**
 * Search screen: SearchPageViewerFragment (search box, Groups and Posts tabs) in
 * R.id.search_container, where the login and about dialogs also put a new one.
 */
public class SearchActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must hold R.id.search_container, since the login and about dialogs put their
        // fragment there too.
        setContentView(R.layout.activity_search);
        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.search_container, new SearchPageViewerFragment()).commit();
        }
    }
}
