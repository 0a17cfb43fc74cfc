/*
 * Tests GroupDetailsActivity and the buttons of the community list's rows, signing in as jane or
 * bob against the replacement server. Group roles (owner, member, requested) are kept in static
 * sets in UtilMethods, and the current community sits in the static mAboutResponseMap. These are
 * shared across activities and tests, so setUp clears them and the tests reset them before
 * switching user. Each join is checked both on screen (the status text and the Join menu item)
 * and, where it succeeds, on the server through AllCommunityApi's requested_for list.
 */
package org.obveria.activity;

import static org.obveria.TestServer.signIn;
import static org.obveria.TestServer.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.support.v4.app.Fragment;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obveria.ApacheHttpTestRunner;
import org.obveria.R;
import org.obveria.TestServer;
import org.obveria.database.ObveriaDB;
import org.obveria.fragment.AllCommunityFragmentNew;
import org.obveria.model.AllCommunityListResponseModel;
import org.obveria.util.Constant;
import org.obveria.util.ProgressBarUtil;
import org.obveria.util.UtilMethods;
import org.obveria.webservices.AllCommunityApi;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

/** J7: a row's Details opens the community's details, and Join there leaves a pending request. */
@RunWith(ApacheHttpTestRunner.class)
public class GroupDetailsActivityTest {

    @Before
    public void setUp() {
        TestServer.start();
        // The sign-in row is removed along with the role sets, so each test starts with no user
        // and no roles until it signs in.
        ObveriaDB.getInstance().deleteUserDetailsTable();
        UtilMethods.mGroupOwner.clear();
        UtilMethods.mGroupMember.clear();
        UtilMethods.mGroupRequestedFor.clear();
    }


    @Test
    public void detailsShowTheCommunityAndJoinTurnsToPending() throws Exception {
        String token = signIn("jane", "secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ExpandableListView list = null;
        // The list lives in whichever attached fragment is an AllCommunityFragmentNew; list stays
        // null if none is found.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof AllCommunityFragmentNew) list = (ExpandableListView) f.getView().findViewById(R.id.expandable_list);
        final ExpandableListAdapter rows = list.getExpandableListAdapter();
        // The rows come from the server, so the wait holds until more than one has arrived.
        assertTrue(TestServer.waitUntil(() -> rows.getGroupCount() > 1));
        // row 1 is the seeded community 2, Bird Watch: closed, owned by bob
        list.expandGroup(1);
        // The row's child view is built straight from the adapter, and its first button (Details)
        // must start GroupDetailsActivity.
        rows.getChildView(1, 0, true, null, list).findViewById(R.id.list_item_button_zero).performClick();
        assertTrue(TestServer.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(GroupDetailsActivity.class.getName(), intent.getComponent().getClassName());

        GroupDetailsActivity details = Robolectric.buildActivity(GroupDetailsActivity.class, intent).setup().get();
        assertEquals("Bird Watch", details.getSupportActionBar().getTitle());
        assertEquals("Birds seen around the lakes", ((TextView) details.findViewById(R.id.grp_details_description)).getText().toString());
        final TextView status = (TextView) details.findViewById(R.id.grp_status);
        assertEquals("Join", status.getText().toString());
        // Tapping the status must turn Join into Pending once the request is answered, and the
        // toolbar's Join item must change to match.
        details.findViewById(R.id.status).performClick();
        assertTrue(TestServer.waitUntil(() -> "Pending".equals(status.getText().toString())));
        assertEquals("Pending", joinItem(details).getTitle().toString());

        // The server itself must now list community 2 as requested by jane.
        AllCommunityListResponseModel explore = call(new AllCommunityApi(details, token, 1), Constant.ALL_COMMUNITY).getResponse();
        assertTrue(explore.getRequested_for().contains("2"));

        // the action bar's Join, by bob on River Cleanup (private, owned by jane)
        signIn("bob", "secret2");
        UtilMethods.mGroupOwner.clear(); // jane's roles, which the list above loaded
        UtilMethods.mGroupMember.clear();
        // The shared map now describes River Cleanup, which bob has not joined.
        UtilMethods.mAboutResponseMap.put("id", "3");
        UtilMethods.mAboutResponseMap.put("type", "private");
        UtilMethods.mAboutResponseMap.put("title", "River Cleanup");
        // a restore first, after the process (and its shared map) is gone: the screen keeps its community
        Bundle state = new Bundle();
        // A first instance saves its state while the shared map still holds River Cleanup. The map
        // is then dropped, and a second instance restored from that state must still show River
        // Cleanup.
        Robolectric.buildActivity(GroupDetailsActivity.class, intent).setup().saveInstanceState(state);
        UtilMethods.mAboutResponseMap = null;
        GroupDetailsActivity river = Robolectric.buildActivity(GroupDetailsActivity.class, intent).setup(state).get();
        assertEquals("River Cleanup", river.getSupportActionBar().getTitle());
        assertEquals("Join", joinItem(river).getTitle().toString());
        shadowOf(river).clickMenuItem(R.id.join_button);
        assertTrue(TestServer.waitUntil(() -> "Pending".equals(joinItem(river).getTitle().toString())));
        assertEquals("Pending", ((TextView) river.findViewById(R.id.grp_status)).getText().toString());
        // Signing in again returns bob's token, and the server must list community 3 as requested.
        assertTrue(call(new AllCommunityApi(river, TestServer.signIn("bob", "secret2"), 1), Constant.ALL_COMMUNITY)
                .getResponse().getRequested_for().contains("3"));
    }

    @Test
    public void aFailedRequestOrTheOfflineNoticeLeavesNoSpinnerAndNoLogout() throws Exception {
        signIn("bob", "secret2");
        UtilMethods.mAboutResponseMap = new HashMap<>();
        UtilMethods.mAboutResponseMap.put("id", "3");
        GroupDetailsActivity river = Robolectric.buildActivity(GroupDetailsActivity.class).setup().get();
        TestServer.setOnline(false);
        shadowOf(river).clickMenuItem(R.id.post_button);
        ShadowDialog.getLatestDialog().findViewById(R.id.error_dialog_button_ok).performClick();
        assertFalse(ProgressBarUtil.isShowing()); // no logout started
        assertFalse(river.isFinishing());

        TestServer.setOnline(true);
        ObveriaDB.getInstance().deleteUserDetailsTable();
        ObveriaDB.getInstance().insertUserDetails("bob", "expired");
        shadowOf(river).clickMenuItem(R.id.join_button);
        assertTrue(ProgressBarUtil.isShowing());
        assertTrue(TestServer.waitUntil(() -> shadowOf(river).peekNextStartedActivity() != null)); // back to the main screen
        assertFalse(ProgressBarUtil.isShowing());
    }

    @Test
    public void aRowsPostButtonOpensTheFormForItsOwnCommunity() throws Exception {
        signIn("bob", "secret2"); // Post on City Trees (member), Bird Watch (owner)
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ExpandableListView list = (ExpandableListView) main.allCommunityFragment.getView().findViewById(R.id.expandable_list);
        final ExpandableListAdapter rows = list.getExpandableListAdapter();
        assertTrue(TestServer.waitUntil(() -> rows.getGroupCount() > 1));
        list.expandGroup(0);
        list.expandGroup(1);
        // Binding group 1's child after group 0's means a button that read the last bound row
        // would point at Bird Watch. The City Trees row's Post button must still open the form for
        // community "1".
        rows.getGroupView(1, true, null, list);
        View trees = rows.getChildView(0, 0, true, null, list);
        rows.getChildView(1, 0, true, null, list); // bound last
        trees.findViewById(R.id.list_item_button_two).performClick();
        Intent form = shadowOf(main).getNextStartedActivity();
        assertEquals(MapFormActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("1", form.getStringExtra("community_id"));
        assertEquals("City Trees", form.getStringExtra("community_name"));
    }

    /** A join the server refuses (jane owns River Cleanup, before her roles are loaded) leaves the status as it was. */
    @Test
    public void aRefusedJoinLeavesTheStatus() throws Exception {
        signIn("jane", "secret1");
        UtilMethods.mAboutResponseMap = new HashMap<>();
        UtilMethods.mAboutResponseMap.put("id", "3");
        UtilMethods.mAboutResponseMap.put("type", "private");
        GroupDetailsActivity river = Robolectric.buildActivity(GroupDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupDetailsActivity.class)).setup().get();
        TextView status = (TextView) river.findViewById(R.id.grp_status);
        assertEquals("Join", status.getText().toString());
        // The earlier dialog is kept so the wait below accepts only a new dialog carrying the
        // refusal text.
        Dialog before = ShadowDialog.getLatestDialog();
        river.findViewById(R.id.status).performClick();
        String refused = river.getString(R.string.grp__detail__lbl__join_failure);
        assertTrue(TestServer.waitUntil(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().findViewById(R.id.error_dialog_message_textView) != null
                && refused.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.error_dialog_message_textView)).getText().toString())));
        // Runs whatever the refusal posted to the main looper before the status is checked again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Join", status.getText().toString());
        // The refused community must not be added to the shared requested set.
        assertFalse(UtilMethods.mGroupRequestedFor.contains("3"));
    }

    private static MenuItem joinItem(Activity a) {
        // The Join item of the activity's toolbar menu.
        return ((Toolbar) a.findViewById(R.id.action_bar)).getMenu().findItem(R.id.join_button);
    }
}
