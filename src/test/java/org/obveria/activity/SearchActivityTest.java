package org.obveria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obveria.ApacheHttpTestRunner;
import org.obveria.R;
import org.obveria.TestServer;
import org.obveria.database.ObveriaDB;
import org.obveria.util.UtilMethods;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

/** J14 from the search screen: the user types a word, fires the search and reads the tabs. */
@RunWith(ApacheHttpTestRunner.class)
public class SearchActivityTest {

    private SearchActivity activity;

    @Before
    public void setUp() {
        TestServer.start();
        ObveriaDB.getInstance().deleteUserDetailsTable();
        // These static results outlive an activity; they are cleared so no earlier test's results
        // show in the new screen.
        UtilMethods.mGroupSearchResponseModel = null;
        UtilMethods.mPostSearchResponseModel = null;
        UtilMethods.mSearchString = null;
        activity = Robolectric.setupActivity(SearchActivity.class);
    }

    /** Types the word into the search box and presses the keyboard's search key. */
    private void search(String word) throws InterruptedException {
        EditText box = (EditText) activity.findViewById(R.id.fragment_search_edit_text);
        box.setText(word);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Lets the 300 ms after a list's last page request pass, as a user typing a new word does. */
    private static void pause() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** The rows a result list holds, shown or not. */
    private int groups(int list) {
        return ((ExpandableListView) activity.findViewById(list)).getExpandableListAdapter().getGroupCount();
    }

    /** Waits until the page's visible text holds the given text. */
    private String waitFor(final int page, final String text) throws InterruptedException {
        // The wait's result is ignored; callers assert on the returned text, so a timeout shows as
        // a failed match.
        TestServer.waitUntil(() -> shown(page).contains(text));
        return shown(page);
    }

    /** The visible text of a result page: its list rows, or its no-results message. */
    private String shown(int page) {
        // Page 0 is the groups tab and page 1 the posts tab. The parent is read so the no-results
        // message beside the list is included; before the page exists, the text is empty.
        View root = activity.findViewById(page == 0 ? R.id.parent : android.R.id.list);
        if (root == null) return "";
        StringBuilder b = new StringBuilder();
        collect((View) root.getParent(), b);
        return b.toString();
    }

    private static void collect(View v, StringBuilder b) {
        // Hidden views and everything under them are skipped, so only what the user sees is
        // matched.
        if (v.getVisibility() != View.VISIBLE) return;
        // Each text ends with a newline, letting a caller match a whole text such as "Post\n"
        // rather than part of a longer one.
        if (v instanceof TextView) b.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), b);
    }

    /** Taps the shown text inside root: its button or clickable row. */
    private static void tap(View root, String text) {
        // The text is often a label inside a clickable row or button, so the tap goes to the
        // nearest clickable ancestor.
        View v = find(root, text);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
    }

    /** Waits for the screen that the last tap starts. */
    private Intent started() throws InterruptedException {
        TestServer.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static View find(View v, String text) {
        // Matches the whole text, not a part of it.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void groupsListACommunityNamedByTheWordItsButtonsOpenItsScreensAndANewSearchReplacesIt() throws Exception {
        search("bird");
        assertTrue(waitFor(0, "Bird Watch").contains("Nature"));
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.expandable_list);
        list.expandGroup(0);
        // Login shows among the buttons because the test is signed out.
        TestServer.waitUntil(() -> shown(0).contains("Login"));
        tap(list, "Details");
        assertEquals(GroupDetailsActivity.class.getName(), started().getComponent().getClassName());
        // Details leaves the community's data in this static map for the screen it opens.
        assertEquals("2", UtilMethods.mAboutResponseMap.get("id"));
        tap(list, "View posts");
        Intent layers = started();
        assertEquals(ShowAllTemplateActivity.class.getName(), layers.getComponent().getClassName());
        assertEquals("2", layers.getBundleExtra("all_templates").getString("community_id"));
        tap(list, "Login");
        assertTrue(TestServer.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("LoginDialog") != null));

        search("street");
        assertFalse(waitFor(0, "Street Art").contains("Bird Watch"));
        list = (ExpandableListView) activity.findViewById(R.id.expandable_list);
        list.expandGroup(0);
        // The newline keeps "Post" from matching a longer text such as "Posts".
        TestServer.waitUntil(() -> shown(0).contains("Post\n"));
        tap(list, "Post");
        assertEquals("4", started().getStringExtra("community_id"));

        // "the" fills more than one page, so 300 ms first pass since the last list's page request,
        // as between a user's words.
        pause();
        search("the");
        assertTrue(waitFor(0, "City Trees").contains("Bird Watch"));
        // All four matching communities are counted, including the next page's.
        assertTrue(TestServer.waitUntil(() -> groups(R.id.expandable_list) == 4));

        search("xyzzy");
        // Only the message is visible: the earlier rows are gone.
        assertEquals("No results found\n", waitFor(0, "No results found"));
    }

    @Test
    public void postsListAPostByAWordOfItsLabelAndOpenItsInfo() throws Exception {
        search("maple");
        // No group matches "maple", yet the posts tab does.
        waitFor(0, "No results found");
        tap(activity.findViewById(R.id.sliding_tabs), "Posts");
        assertTrue(waitFor(1, "Young maple").contains("in City Trees"));

        search("oak");
        assertFalse(waitFor(1, "Old oak").contains("Young maple"));
        ExpandableListView list = (ExpandableListView) activity.findViewById(android.R.id.list);
        list.expandGroup(0);
        TestServer.waitUntil(() -> shown(1).contains("Created by : bob"));
        tap(list, "Created by : bob");
        Intent next = started();
        assertEquals(PostInfoActivity.class.getName(), next.getComponent().getClassName());
        // The row tapped is child post 12 under post 11.
        assertEquals("12", next.getStringExtra("child_post_id"));
        assertEquals("11", next.getStringExtra("parent_post_id"));

        pause();
        search("e");
        assertTrue(waitFor(1, "River walk").contains("Old oak"));
        // Five posts match "e" once the next page has come.
        assertTrue(TestServer.waitUntil(() -> groups(android.R.id.list) == 5));

        search("xyzzy");
        assertEquals("No results found\n", waitFor(1, "No results found"));
    }

    /** On a slow network a next page is asked for once, however long the user scrolls at the end; one loading footer shows. */
    @Test
    public void aSlowNextPageIsAskedForOnce() throws Exception {
        search("the");
        slowNextPage(R.id.expandable_list);
        assertTrue(TestServer.waitUntil(() -> groups(R.id.expandable_list) == 4));
        tap(activity.findViewById(R.id.sliding_tabs), "Posts");
        waitFor(1, "No results found");
        pause();
        search("e");
        assertEquals(1, slowNextPage(android.R.id.list).getFooterViewsCount());
        assertTrue(TestServer.waitUntil(() -> groups(android.R.id.list) == 5));
    }

    /**
     * Holds the server while the first page shows and asks for the next, and while the user
     * scrolls to the end again 300 ms later: no further request is made.
     */
    private ExpandableListView slowNextPage(int list) throws Exception {
        // Loaded through the system class loader to get the server's own Class object rather than
        // a sandbox copy. Holding its monitor blocks requests in serve, where held() counts them.
        Object server = Class.forName("server.ApiServer", true, ClassLoader.getSystemClassLoader());
        Thread.sleep(1000); // the first page's answer waits for the screen
        synchronized (server) {
            // Shows the first page, which asks for the next one.
            shadowOf(Looper.getMainLooper()).idle();
            // Waits up to 500 × 20 ms = 10 s for the first request to block.
            for (int i = 0; i < 500 && held() == 0; i++)
                Thread.sleep(20);
            // Gives the remaining requests time to block too, so the count is stable.
            Thread.sleep(500);
            int requests = held(); // the next page's, and the rows' images
            pause();
            ExpandableListView l = (ExpandableListView) activity.findViewById(list);
            // Scrolls to the last row again while the next page is still held, as a user waiting
            // at the end does.
            l.setSelection(l.getCount() - 1);
            l.requestLayout();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Gives any new request time to reach the server and block.
            Thread.sleep(500);
            // An equal count means the second scroll asked for nothing.
            assertEquals(requests, held());
            // The monitor is released on return, and the held requests are then answered.
            return l;
        }
    }

    /** A search or a next page that fails after the user left the search screen shows nothing. */
    @Test
    public void aSearchFailingAfterTheUserLeftShowsNothing() throws Exception {
        TestServer.signIn("jane", "secret1");
        Class<?> server = Class.forName("server.ApiServer", true, ClassLoader.getSystemClassLoader());
        // The server's session map is read by reflection; clearing it ends every session, not only
        // jane's.
        Field tokens = server.getDeclaredField("tokens");
        tokens.setAccessible(true);
        // Built through a controller so the test can destroy it while a request is held.
        ActivityController<SearchActivity> screen = Robolectric.buildActivity(SearchActivity.class).setup();
        activity = screen.get();
        search("the");
        Thread.sleep(1000); // the first page's answer waits for the screen
        ((Map<?, ?>) tokens.get(null)).clear(); // the server ends jane's session
        synchronized (server) {
            shadowOf(Looper.getMainLooper()).idle(); // the first page shows and asks for the next
            // Destroyed while the next page is held, so its failure arrives after the screen is
            // gone.
            screen.pause().stop().destroy();
        }
        // Lets the refused answers arrive and their callbacks run on the main looper; the test
        // passes if nothing throws.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        screen = Robolectric.buildActivity(SearchActivity.class).setup();
        activity = screen.get();
        synchronized (server) {
            // This time the search itself is held, and it fails after the screen is destroyed.
            search("bird");
            screen.pause().stop().destroy();
        }
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The requests waiting for the server the test holds. */
    private static int held() {
        // A thread blocked with ApiServer.serve on top of its stack is a request waiting on the
        // monitor this test holds.
        int n = 0;
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
            if (t.getKey().getState() == Thread.State.BLOCKED && t.getValue().length > 0
                    && "server.ApiServer".equals(t.getValue()[0].getClassName()) && "serve".equals(t.getValue()[0].getMethodName()))
                n++;
        return n;
    }
}
