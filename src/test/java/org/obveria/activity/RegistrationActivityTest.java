/*
 * Runs the registration flow under Robolectric against the TestServer. One test goes from
 * MainActivity's login dialog to the registration screen and opens the terms page. It then
 * registers a user and signs in with the new account. Two further tests cover a non-Latin password
 * and a retyped password that does not match. setUp starts the server and clears stored user
 * details so each test begins with no session.
 */
package org.obveria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obveria.ApacheHttpTestRunner;
import org.obveria.R;
import org.obveria.TestServer;
import org.obveria.database.ObveriaDB;
import org.obveria.util.Constant;
import org.obveria.util.ProgressBarUtil;
import org.obveria.util.UtilMethods;
import org.robolectric.Robolectric;

/** J6: register through LoginDialog's register button and RegistrationActivity, then sign in. */
@RunWith(ApacheHttpTestRunner.class)
public class RegistrationActivityTest {

    @Before
    public void setUp() {
        TestServer.start();
        ObveriaDB.getInstance().deleteUserDetailsTable();
    }

    /**
     * Fills the four registration fields, then clicks the accept checkbox. The click toggles the
     * box, so calling this twice on the same screen would leave it unticked.
     */
    private static void fill(View root, String username, String email, String password, String retype) {
        ((EditText) root.findViewById(R.id.register_username)).setText(username);
        ((EditText) root.findViewById(R.id.register_email)).setText(email);
        ((EditText) root.findViewById(R.id.register_password)).setText(password);
        ((EditText) root.findViewById(R.id.register_password_retype)).setText(retype);
        root.findViewById(R.id.register_accept_checkbox).performClick();
    }

    @Test
    public void aRegisteredUserCanSignIn() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The login menu item shows the login dialog as a fragment tagged "LoginDialog".
        shadowOf(main).clickMenuItem(R.id.login_button);
        TestServer.waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("LoginDialog") != null);
        // The dialog's view is kept so the same dialog can sign in after registration.
        View login = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("LoginDialog")).getView();
        login.findViewById(R.id.register_btn_view).performClick();
        // Robolectric records started activities without launching them, so the registration
        // screen is built from this intent by hand.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(RegistrationActivity.class.getName(), intent.getComponent().getClassName());

        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class, intent).setup().get();
        // The terms text starts WebViewActivity, whose WebView, the first child of its content
        // view, should load Constant.TERMS_URL.
        registration.findViewById(R.id.register_accept_text).performClick();
        Intent terms = shadowOf(registration).getNextStartedActivity();
        ViewGroup content = (ViewGroup) Robolectric.buildActivity(WebViewActivity.class, terms).setup().get().findViewById(android.R.id.content);
        assertEquals(Constant.TERMS_URL, shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());
        fill(registration.findViewById(android.R.id.content), "newuser1", "newuser1@example.com", "secret9", "secret9");
        registration.findViewById(R.id.login_btn_submit).performClick();
        // The screen finishes only after the server accepts the registration.
        assertTrue(TestServer.waitUntil(registration::isFinishing));

        ((EditText) login.findViewById(R.id.float_label_username)).setText("newuser1@example.com");
        ((EditText) login.findViewById(R.id.float_label_password)).setText("secret9");
        login.findViewById(R.id.login_btn_view).performClick();
        // A stored token marks a completed sign-in; the name stored is the username, though the
        // email was typed.
        assertTrue(TestServer.waitUntil(() -> ObveriaDB.getInstance().getUserDetails().get("token") != null));
        assertEquals("newuser1", ObveriaDB.getInstance().getUserDetails().get("name"));
    }

    @Test
    public void aNonLatinPasswordSignsInAsTyped() throws Exception {
        RegistrationActivity registration = Robolectric.setupActivity(RegistrationActivity.class);
        fill(registration.findViewById(android.R.id.content), "newuser3", "newuser3@example.com", "пароль1", "пароль1");
        registration.findViewById(R.id.login_btn_submit).performClick();
        assertTrue(TestServer.waitUntil(registration::isFinishing));
        // Signing in with the same Cyrillic password proves it reached the server unchanged at
        // registration and at sign-in.
        assertNotNull(TestServer.signIn("newuser3", "пароль1"));
    }

    @Test
    public void aDifferentRetypeIsRefusedWithItsMessage() {
        RegistrationActivity registration = Robolectric.setupActivity(RegistrationActivity.class);
        fill(registration.findViewById(android.R.id.content), "newuser2", "newuser2@example.com", "secret9", "secret8");
        registration.findViewById(R.id.login_btn_submit).performClick();
        // The mismatch is caught before any request: the error sits on the retype field, the
        // screen stays open and no spinner shows.
        assertEquals(UtilMethods.getStringResource(R.string.login__msg_passw_match_error),
                ((EditText) registration.findViewById(R.id.register_password_retype)).getError());
        assertFalse(registration.isFinishing());
        assertFalse(ProgressBarUtil.isShowing());
    }
}
