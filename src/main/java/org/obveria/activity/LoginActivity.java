package org.obveria.activity;

import android.os.Bundle;

import org.obveria.fragment.LoginFragment;

/**
 * Sign-in screen opened when the stored token is refused; hosts LoginFragment, which returns to
 * MainActivity and finishes this screen once signed in.
 */
public class LoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // There is no layout, so the fragment goes straight into the content view, and only once,
        // since a restored one is already there.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new LoginFragment()).commit();
    }
}
