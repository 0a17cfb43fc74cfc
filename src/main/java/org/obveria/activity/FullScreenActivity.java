package org.obveria.activity;

import android.os.Bundle;
import android.webkit.URLUtil;

import org.obveria.R;
import org.obveria.fragment.ImageDialog;

/**
 * One image ("image_url") filling the screen in ImageDialog, with the post's "title". The map
 * screens pass the image's path on the server, other callers a whole URL.
 */
public class FullScreenActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setActionBarTitle(getIntent().getStringExtra("title"));
        if (savedInstanceState != null)
            return;

        String url = getIntent().getStringExtra("image_url");
        if (!URLUtil.isNetworkUrl(url))
            url = "http://media.example/" + url;
        ImageDialog imageDialog = new ImageDialog();
        Bundle args = new Bundle();
        args.putString("image_url", url);
        imageDialog.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(R.id.container, imageDialog).commit();
    }
}
