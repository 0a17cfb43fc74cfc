/*
 * Drives MainActivity, LoginActivity and LogoutActivity under Robolectric against the server that
 * TestServer starts. It checks the two community tabs, paging and refresh, the update prompt,
 * sign-in through the dialog and through LoginActivity, sign-out, and how a remembered password is
 * stored. setUp clears the static and stored state the app keeps between screens, so each test
 * starts signed out with no progress dialog. A test builds a screen, polls until the server's
 * answers are shown, then reads adapters, visible text, menus and dialogs. Screens started by the
 * app are reopened through follow, which checks the intent and launches the next MainActivity from
 * it.
 */
package org.obveria.activity;

import static org.obveria.TestServer.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.ActionMenuView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obveria.ApacheHttpTestRunner;
import org.obveria.R;
import org.obveria.TestServer;
import org.obveria.database.ObveriaDB;
import org.obveria.fragment.AllCommunityFragmentNew;
import org.obveria.fragment.LoginDialog;
import org.obveria.fragment.MyCommunityFragmentNew;
import org.obveria.util.Constant;
import org.obveria.util.ProgressBarUtil;
import org.obveria.util.SharedPreferencesUtil;
import org.obveria.util.UtilMethods;
import org.obveria.widget.FloatingEditText;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Jobs J1 to J5 from the app's start, MainActivity, against the replacement server. */
@RunWith(ApacheHttpTestRunner.class)
public class MainActivityTest {

    /**
     * The token, name, user row and group id sets live in static fields, preferences and the
     * database, all of which outlive one test, so each is reset here. Without this, a token left
     * by one test would make the next one open signed in on the second tab.
     */
    @Before
    public void setUp() throws Exception {
        // As the note in j1 says, this also re-seeds the server's data, which undoes changes a
        // test made to the seed.
        TestServer.start();
        // The field is static, so null is passed as the target object. Clearing it makes the next
        // showProgressDialog start without a dialog bound to an earlier test's activity.
        field(ProgressBarUtil.class, "progressDialog").set(null, null); // a HUD left by an earlier test
        ObveriaDB.getInstance().deleteUserDetailsTable();
        SharedPreferencesUtil.getInstance().setStringValue("token", "");
        SharedPreferencesUtil.getInstance().setStringValue("name", "");
        // j3 and loginActivitySignsInForTheHomeScreen put an id in these sets and check that
        // sign-in removes it, so they must start empty.
        UtilMethods.mGroupOwner.clear();
        UtilMethods.mGroupMember.clear();
        UtilMethods.mGroupRequestedFor.clear();
    }

    /**
     * getDeclaredField looks only in the given class, not its superclasses, and finds private
     * members too. A name that is absent throws NoSuchFieldException; setAccessible lets get and
     * set reach a private field.
     */
    private static Field field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Launches MainActivity as the launcher (or a returning screen) does and waits for its tab to load. */
    private MainActivity launch(Intent intent) throws InterruptedException {
        // setup() takes the activity through create, start, postCreate, resume and visible, so the
        // pager and both fragments exist when the views are looked up.
        MainActivity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
        // Polls the current tab rather than a fixed one, because a signed-in user opens on tab 1
        // (see j4) and a signed-out one on tab 0. Any single title is enough; full paging is
        // checked separately.
        assertTrue(TestServer.waitUntil(() -> titles(list(a, pager.getCurrentItem())).size() > 0));
        return a;
    }

    /**
     * Tab 0 maps to the all-communities fragment and any other index to the user's. A fragment
     * whose view is not created yet gives null, which titles treats as an empty list, so polls can
     * start before the page exists.
     */
    private static ExpandableListView list(MainActivity a, int tab) {
        View page = (tab == 0 ? a.allCommunityFragment : a.myCommunityFragment).getView();
        return page == null ? null : (ExpandableListView) page.findViewById(R.id.expandable_list);
    }

    /**
     * Each adapter group is a map whose "title" entry is read in group order. A null list or
     * adapter yields an empty list instead of an error.
     */
    private static List<String> titles(ExpandableListView l) {
        List<String> titles = new ArrayList<>();
        ExpandableListAdapter adapter = l == null ? null : l.getExpandableListAdapter();
        for (int i = 0; adapter != null && i < adapter.getGroupCount(); i++)
            titles.add(((Map<?, ?>) adapter.getGroup(i)).get("title").toString());
        return titles;
    }

    /**
     * Walks the tree depth-first in child order and collects each shown, non-empty TextView's
     * text. isShown also checks every ancestor, so text under a hidden parent is left out even
     * though its children are still visited. For the tab strip this gives the two tab titles in
     * order.
     */
    private static List<String> texts(View view, List<String> out) {
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), out);
        return out;
    }

    /** The action bar's menu as the app prepared it. */
    private static Menu menu(Activity a) {
        // The menu is read from the first ActionMenuView under the decor view. If there is none,
        // find returns null and getMenu throws a NullPointerException.
        return find(a.getWindow().getDecorView(), ActionMenuView.class).getMenu();
    }

    /**
     * Pre-order search: the view itself is tested before its children, and the first match in
     * child order wins. A leaf that does not match returns null.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null)
                return found;
        }
        return null;
    }

    /**
     * Robolectric's latest dialog may already be dismissed, so a dialog that is not showing counts
     * as none.
     */
    private static Dialog shownDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** Waits for the latest dialog to show the text (a progress dialog may come first). */
    private static Dialog dialogShowing(String text) throws InterruptedException {
        // shownDialog is called again inside the condition because a progress dialog can be
        // replaced by the answer's dialog between calls. The expected text doubles as the failure
        // message when the wait runs out.
        assertTrue(text, TestServer.waitUntil(() -> shownDialog() != null
                && texts(shownDialog().getWindow().getDecorView(), new ArrayList<>()).contains(text)));
        return shownDialog();
    }


    /** Follows the app's startActivity to MainActivity; CLEAR_TOP finishes the screen it came from. */
    private MainActivity follow(Activity from) throws InterruptedException {
        // The start follows a server answer, so it is polled with peek, which leaves the intent
        // queued. getNextStartedActivity then removes it.
        assertTrue(TestServer.waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null));
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The flag is only checked here; finishing the earlier screen by hand does what the flag
        // does on a device.
        from.finish();
        return launch(next);
    }

    @Test
    public void j1StartShowsBothTabsAndAnUpdateDialogWhenTheServerVersionDiffers() throws Exception {
        // Opening with no dialog shows that the seeded server version matches the app's
        // Constant.APP_VERSION.
        MainActivity a = launch(null);
        assertEquals(Arrays.asList(a.getString(R.string.all_community), a.getString(R.string.my_community)),
                texts(a.findViewById(R.id.sliding_tabs), new ArrayList<>()));
        assertEquals(0, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem());
        assertNull(shownDialog());

        // the running server's version, changed for this run only (setUp re-seeds it)
        Object seed = field(Class.forName("server.ApiServer", true, ClassLoader.getSystemClassLoader()), "seed").get(null);
        // One above the app's own version, so the next version check sees a difference.
        field(seed.getClass(), "version").setInt(seed, Constant.APP_VERSION + 1);
        // A second screen repeats the version check against the changed seed; the first one stays
        // open.
        MainActivity b = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = dialogShowing(b.getString(R.string.app_update_message_from_playstore));
        dialog.findViewById(R.id.error_dialog_button_ok).performClick();
        // The OK button opens the store page for the app's package and finishes the screen.
        assertEquals("market://details?id=org.obveria", shadowOf(b).getNextStartedActivity().getDataString());
        assertTrue(b.isFinishing());
        ProgressBarUtil.dismissProgressDialog(); // the HUD the OK button showed
    }

    @Test
    public void j2AllCommunitiesListsTheSeededCommunitiesPageByPage() throws Exception {
        MainActivity a = launch(null);
        ExpandableListView l = list(a, 0);
        // Four titles may need the second page, which loads once the first fills the screen, so
        // the count is polled.
        assertTrue(TestServer.waitUntil(() -> titles(l).size() == 4));
        assertEquals(Arrays.asList("City Trees", "Bird Watch", "River Cleanup", "Street Art"), titles(l));
        // getChildAt counts visible rows from the top, so with nothing expanded child 0 is group
        // 0. Its texts are title, description and category, in that order.
        List<String> row = texts(l.getChildAt(0), new ArrayList<>());
        assertEquals(Arrays.asList("City Trees", "Trees of the city and their health", "Nature"), row);
        ImageView image = (ImageView) l.getChildAt(0).findViewById(R.id.mycomm_community_image);
        // the seeded image is 16 px wide, the placeholder 48
        assertTrue(TestServer.waitUntil(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 16));
        // Expanding group 1 puts its child row directly after it. The visible rows become group 0,
        // group 1, child, so the buttons sit at index 2.
        l.expandGroup(1);
        List<String> buttons = Arrays.asList(a.getString(R.string.expand__lbl__details),
                a.getString(R.string.expand__lbl__view_post), a.getString(R.string.expand__lbl__login));
        assertTrue(TestServer.waitUntil(() -> buttons.equals(texts(l.getChildAt(2), new ArrayList<>()))));

        // a pull after a scroll to the end of the last page loads what the server changed since
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Selecting the last row counts as reaching the end of the last page, the condition the
        // comment above sets for a pull.
        l.setSelection(l.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        Object seed = field(Class.forName("server.ApiServer", true, ClassLoader.getSystemClassLoader()), "seed").get(null);
        Object trees = ((List<?>) field(seed.getClass(), "communities").get(seed)).get(0);
        // Changes the first seeded community through the same static seed as j1. Only a fresh
        // request can show the new description.
        field(trees.getClass(), "description").set(trees, "Street trees, counted");
        ((AllCommunityFragmentNew) a.allCommunityFragment).onRefresh();
        assertTrue(TestServer.waitUntil(() -> "Street trees, counted".equals(((Map<?, ?>) l.getExpandableListAdapter().getGroup(0)).get("description"))));
    }

    /** Back from View posts asks for page 1 three times at once; only the newest answer is listed. */
    @Test
    public void backFromViewPostsListsEachCommunityOnce() throws Exception {
        // The controller is kept so the test can drive pause, stop, restart and resume itself.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = screen.get();
        ExpandableListView l = list(a, 0);
        List<String> all = Arrays.asList("City Trees", "Bird Watch", "River Cleanup", "Street Art");
        assertTrue(TestServer.waitUntil(() -> all.equals(titles(l))));
        l.expandGroup(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Group 0 is expanded, so its child row is index 1. Its first button starts a screen for a
        // result, which is captured below.
        l.getChildAt(1).findViewById(R.id.list_item_button_one).performClick();
        assertTrue(TestServer.waitUntil(() -> shadowOf(a).peekNextStartedActivityForResult() != null));
        ShadowActivity.IntentForResult viewPosts = shadowOf(a).getNextStartedActivityForResult();
        // Holds the current group object so the poll below can tell by identity, not equality,
        // when the list has been rebuilt from a new answer.
        Object before = l.getExpandableListAdapter().getGroup(0);
        // Pause, stop, result, restart and resume follow the order in which an activity returning
        // from a result screen receives them.
        screen.pause().stop();
        shadowOf(a).receiveResult(viewPosts.intent, Activity.RESULT_CANCELED, null);
        screen.restart().resume();
        assertTrue(TestServer.waitUntil(() -> l.getExpandableListAdapter().getGroup(0) != before));
        // About a second of real and fake time lets the slower answers arrive and be handled. If
        // an older answer were listed over the newest, the final title check would see duplicates
        // or gaps.
        for (int i = 0; i < 50; i++) { // the answers still on their way
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        l.setSelection(l.getCount() - 1); // page 2, if not loaded yet
        assertTrue(TestServer.waitUntil(() -> all.equals(titles(l))));
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AllCommunityApi")) // no answer failed to be read
            assertFalse(item.msg, item.msg.contains("EXCEPTION"));
    }

    /** Both lists whose first page found the device offline load on the next pull. */
    @Test
    public void listsThatFailedOfflineLoadOnTheNextPull() throws Exception {
        // Signing in gives the second tab the user's own communities to list.
        signIn("bob", "secret2");
        TestServer.setOnline(false);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs both first-page requests while offline, so both fail before the device comes
        // back.
        shadowOf(Looper.getMainLooper()).idle();
        TestServer.setOnline(true);
        ((AllCommunityFragmentNew) a.allCommunityFragment).onRefresh();
        ((MyCommunityFragmentNew) a.myCommunityFragment).onRefresh();
        // the shown list goes on to its second page once the first fills the screen
        List<String> all = Arrays.asList("City Trees", "Bird Watch", "River Cleanup", "Street Art");
        // This user's three communities in the seed.
        List<String> mine = Arrays.asList("City Trees", "Bird Watch", "Street Art");
        // Both tabs are checked in one condition, so the wait ends only when both have reloaded.
        assertTrue(TestServer.waitUntil(() -> all.equals(titles(list(a, 0))) && mine.equals(titles(list(a, 1)))));
    }

    @Test
    public void j3SignInThroughTheLoginDialog() throws Exception {
        MainActivity a = launch(null);
        // clickMenuItem goes through the activity's options-item handling, as a tap on the action
        // bar item would.
        shadowOf(a).clickMenuItem(R.id.login_button);
        // The dialog fragment is added by a fragment transaction that has not run yet, so it is
        // polled by its tag.
        assertTrue(TestServer.waitUntil(() -> a.getSupportFragmentManager().findFragmentByTag("LoginDialog") != null));
        Dialog login = ((LoginDialog) a.getSupportFragmentManager().findFragmentByTag("LoginDialog")).getDialog();
        FloatingEditText user = login.findViewById(R.id.float_label_username);
        FloatingEditText password = login.findViewById(R.id.float_label_password);
        View button = login.findViewById(R.id.login_btn_view);

        // With an empty user name the error is set on the field before any request is sent.
        button.performClick();
        assertEquals(a.getString(R.string.login__msg_username_error), user.getError().toString());

        user.setText("jane");
        password.setText("wrong");
        button.performClick();
        // The server's refusal text appears in a dialog, which is dismissed so the same login
        // dialog can be used again.
        dialogShowing("Invalid email or password.").dismiss();

        UtilMethods.mGroupRequestedFor.add("2"); // a request of the user signed in before
        password.setText("secret1");
        button.performClick();
        // A successful sign-in starts MainActivity with CLEAR_TOP; follow checks that and opens
        // it.
        MainActivity b = follow(a);
        // Sign-in empties the requested-group ids the previous user left.
        assertFalse(UtilMethods.mGroupRequestedFor.contains("2"));
        // A signed-in user opens on the second tab.
        assertEquals(1, ((ViewPager) b.findViewById(R.id.pager)).getCurrentItem());
        Menu menu = menu(b);
        // Item 1 of the prepared menu carries the user name as its title and is shown.
        assertEquals("jane", menu.getItem(1).getTitle().toString());
        assertTrue(menu.getItem(1).isVisible());
        assertFalse(menu.findItem(R.id.login_button).isVisible());
        assertTrue(menu.findItem(R.id.logout_button).isVisible());
    }

    @Test
    public void theSignedInUsersCommunityListDetailsAreRead() throws Exception {
        // signIn returns the token the server issued; the community list details read from the
        // database must carry that same token.
        String token = signIn("jane", "secret1");
        Map<String, String> details = ObveriaDB.getInstance().getCommunityListDetails();
        assertEquals(token, details.get("token"));
        assertEquals("", details.get("owner_member"));
    }

    @Test
    public void j4MyCommunitiesListsTheUsersCommunities() throws Exception {
        signIn("bob", "secret2");
        MainActivity a = launch(null);
        assertEquals(1, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem());
        ExpandableListView l = list(a, 1);
        assertEquals(Arrays.asList("City Trees", "Bird Watch", "Street Art"), titles(l));
        // With nothing expanded, row 1 is group 1: title, description, category.
        assertEquals(Arrays.asList("Bird Watch", "Birds seen around the lakes", "Nature"), texts(l.getChildAt(1), new ArrayList<>()));
    }

    @Test
    public void j5SignOutFromTheMenuReturnsToTheSignedOutState() throws Exception {
        signIn("jane", "secret1");
        MainActivity a = launch(null);
        shadowOf(a).clickMenuItem(R.id.logout_button);
        // Sign-out first asks for confirmation in a dialog.
        Dialog confirm = dialogShowing(a.getString(R.string.logout_message));
        confirm.findViewById(R.id.error_dialog_button_ok).performClick();
        // The screen finishes only after the server has answered the sign-out.
        assertTrue(TestServer.waitUntil(() -> a.isFinishing()));
        assertEquals("You have logged out succesfully.", ShadowToast.getTextOfLatestToast());
        // The token is removed from the user row.
        assertNull(ObveriaDB.getInstance().getUserDetails().get("token"));
        MainActivity b = follow(a);
        // Signed out, the new screen opens on the first tab.
        assertEquals(0, ((ViewPager) b.findViewById(R.id.pager)).getCurrentItem());
        Menu menu = menu(b);
        assertTrue(menu.findItem(R.id.login_button).isVisible());
        assertFalse(menu.findItem(R.id.logout_button).isVisible());
    }

    @Test
    public void logoutActivitySignsOutWithTheStoredToken() throws Exception {
        signIn("jane", "secret1");
        SharedPreferencesUtil.getInstance().setStringValue("token", ""); // only the database holds it
        // LogoutActivity signs out on its own during setup; no click is needed.
        LogoutActivity a = Robolectric.buildActivity(LogoutActivity.class).setup().get();
        MainActivity b = follow(a);
        assertEquals("You have logged out succesfully.", ShadowToast.getTextOfLatestToast());
        assertNull(ObveriaDB.getInstance().getUserDetails().get("token"));
        assertEquals(0, ((ViewPager) b.findViewById(R.id.pager)).getCurrentItem());

        // a token the server no longer knows: the failure is said and the screen closes
        SharedPreferencesUtil.getInstance().setStringValue("token", "expired");
        // The first sign-out removed the database row, so this screen can only use the preferences
        // token, which the server refuses.
        LogoutActivity c = Robolectric.buildActivity(LogoutActivity.class).setup().get();
        assertTrue(TestServer.waitUntil(() -> c.isFinishing()));
        // The refusal shows the app's default message, and the screen still finishes.
        assertEquals(c.getString(R.string.default_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aProgressCancelledOnAClosedScreenShowsOnTheNextScreen() throws Exception {
        MainActivity a = launch(null);
        ProgressBarUtil.showProgressDialog(a);
        // Cancelling and then finishing the activity leaves the utility holding a dialog of a
        // closed screen.
        ShadowDialog.getLatestDialog().cancel();
        a.finish();
        LoginActivity b = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ProgressBarUtil.showProgressDialog(b);
        // A dialog wraps the activity in a themed context, so the base context is compared by
        // identity. It must be the new LoginActivity, not the closed screen.
        assertSame(b, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
        // Dismissed here so no dialog is left showing after the test.
        ProgressBarUtil.dismissProgressDialog();
    }

    /** LoginActivity's sign-in must leave the token where MainActivity reads it. */
    @Test
    public void loginActivitySignsInForTheHomeScreen() throws Exception {
        UtilMethods.mGroupOwner.add("2"); // a community of the user signed in before
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) a.findViewById(R.id.username)).setText("jane");
        ((TextView) a.findViewById(R.id.password)).setText("secret1");
        a.findViewById(R.id.login_btn).performClick();
        ((AlertDialog) dialogShowing("Welcome jane")).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Confirming the welcome dialog starts MainActivity.
        MainActivity b = follow(a);
        assertEquals(1, ((ViewPager) b.findViewById(R.id.pager)).getCurrentItem());
        // The user's three communities show on the second tab, which means the token was stored
        // where MainActivity reads it.
        assertEquals(Arrays.asList("City Trees", "River Cleanup", "Street Art"), titles(list(b, 1)));
        assertFalse(UtilMethods.mGroupOwner.contains("2"));
    }

    /** Only a sign-in with "remember" ticked leaves the password on the device, sealed; it fills the next sign-in. */
    @Test
    public void onlyARememberedSignInKeepsThePassword() throws Exception {
        // Empties the stored credentials so the checks see only this test's two sign-ins.
        ObveriaDB.getInstance().deleteUserCredentialTable();
        signInThroughLoginActivity("jane", "secret1", false);
        // Without remember, the database and the preferences both hold an empty password.
        assertEquals("", ObveriaDB.getInstance().getUserCredential().get("login_password"));
        assertEquals("", SharedPreferencesUtil.getInstance().getStringValue("login_password", null));
        signInThroughLoginActivity("bob", "secret2", true);
        // kept sealed: neither the database nor the preferences hold it as typed
        SQLiteDatabase db = (SQLiteDatabase) field(ObveriaDB.class, "database").get(ObveriaDB.getInstance());
        // Reads the stored column as written, through the helper's private SQLiteDatabase field,
        // without going through its getters.
        try (Cursor c = db.rawQuery("SELECT password_id FROM user_credential", null)) {
            assertTrue(c.moveToFirst());
            // The stored value must be non-empty and must not contain the typed password.
            assertFalse(c.getString(0).isEmpty() || c.getString(0).contains("secret2"));
        }
        assertFalse(SharedPreferencesUtil.getInstance().getStringValue("login_password", null).contains("secret2"));
        // A new screen fills both fields from the remembered sign-in, so the sealed value has to
        // come back as exactly the typed password.
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("bob", ((TextView) next.findViewById(R.id.username)).getText().toString());
        assertEquals("secret2", ((TextView) next.findViewById(R.id.password)).getText().toString());
    }

    /**
     * Builds a fresh LoginActivity on each call. The welcome dialog is dismissed rather than
     * confirmed, so no follow-on screen is checked.
     */
    private static void signInThroughLoginActivity(String user, String password, boolean remember) throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) a.findViewById(R.id.username)).setText(user);
        ((TextView) a.findViewById(R.id.password)).setText(password);
        ((CheckBox) a.findViewById(R.id.remember_checkbox)).setChecked(remember);
        a.findViewById(R.id.login_btn).performClick();
        dialogShowing("Welcome " + user).dismiss();
    }
}
