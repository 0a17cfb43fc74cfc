/*
 * Drives the post screens under Robolectric against the TestServer: ticking layers to page through
 * their posts, the fields of one post, adding comments, and the post detail screen with its edit
 * button and website link. Each test builds its activity with the extras that screen reads, waits
 * with TestServer.waitUntil for work that finishes off the main thread, then checks views, started
 * intents, dialogs or a fresh call to the server. The seeded post 11 under template 5 in community
 * 1 links the tests together. setUp gives each test a signed-out start with no progress dialog
 * left over.
 */
package org.obveria.activity;

import static org.obveria.TestServer.signIn;
import static org.obveria.TestServer.call;
import static org.obveria.TestServer.setOnline;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obveria.ApacheHttpTestRunner;
import org.obveria.R;
import org.obveria.TestServer;
import org.obveria.database.ObveriaDB;
import org.obveria.model.FormOfSelectedChildPostTemplateIdResponse;
import org.obveria.model.PostListResponse;
import org.obveria.model.PostResponseModel;
import org.obveria.util.ProgressBarUtil;
import org.obveria.webservices.GetAllTemplateForSelectedCommunityApi;
import org.obveria.webservices.SelectedCommunityPostApi;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Posts by layer (J9), post info (J11), comments (J12) and post detail (J13) from their screens. */
@RunWith(ApacheHttpTestRunner.class)
public class PostScreensTest {

    /**
     * Application context from Robolectric, used to build intents, read string resources and
     * construct the API calls.
     */
    private Context context;

    @Before
    public void setUp() {
        // The server must be up before any screen or call makes a request.
        TestServer.start();
        context = RuntimeEnvironment.getApplication();
        // Clearing stored user details leaves each test signed out; tests that need a session sign
        // in after this.
        ObveriaDB.getInstance().deleteUserDetailsTable();
        // A spinner left by an earlier test would otherwise make the ProgressBarUtil.isShowing
        // checks below fail.
        ProgressBarUtil.dismissProgressDialog();
    }



    /**
     * Builds a fresh row for the template at position straight from the adapter and clicks its
     * checkbox, which is what adds the layer to the post list. The row is returned so a caller can
     * hand it back as the recycled view for another position.
     */
    private View tick(ListView templates, int position) {
        View row = templates.getAdapter().getView(position, null, templates);
        row.findViewById(R.id.template_check).performClick();
        return row;
    }

    @Test
    public void tickingLayersListsTheirPostsPageByPageAndAPostOpensItsInfo() throws Exception {
        Bundle bundle = new Bundle();
        // The bundle holds what the screen reads under "all_templates": the template list fetched
        // from the server for community "1", plus that community's id and name.
        bundle.putSerializable("template_list", call(new GetAllTemplateForSelectedCommunityApi(context, "1"), 3)
                .getResponse().getTemplates());
        bundle.putString("community_id", "1");
        bundle.putString("community_name", "City Trees");
        ShowAllTemplateActivity activity = Robolectric.buildActivity(ShowAllTemplateActivity.class,
                new Intent(context, ShowAllTemplateActivity.class).putExtra("all_templates", bundle)).setup().get();
        ListView templates = (ListView) activity.findViewById(R.id.template_lv);
        ExpandableListView postList = (ExpandableListView) activity.findViewById(R.id.post_list);
        ExpandableListAdapter posts = postList.getExpandableListAdapter();
        View row = tick(templates, 0); // Tree survey
        // Posts arrive asynchronously, so the group count is polled rather than read at once.
        assertTrue(TestServer.waitUntil(() -> posts.getGroupCount() == 2));
        assertEquals("Old oak", ((PostListResponse) posts.getGroup(0)).getLabel());
        assertEquals("Young maple", ((PostListResponse) posts.getGroup(1)).getLabel());
        // a ticked row's view reused for an unticked layer shows it unticked
        row = templates.getAdapter().getView(1, row, templates);
        assertTrue(!((CheckBox) row.findViewById(R.id.template_check)).isChecked());

        // three layers hold four posts: the second page comes when the list reaches its end; each
        // tick loads behind the progress dialog, so the next tick waits for it
        tick(templates, 1);
        assertTrue(TestServer.waitUntil(() -> posts.getGroupCount() == 3));
        tick(templates, 2);
        // After the third tick the count stays at three because only the first page is loaded.
        assertTrue(TestServer.waitUntil(() -> posts.getGroupCount() == 3));
        // Selecting group 2, the last of the three, reaches the end of the list and brings in the
        // fourth post.
        postList.setSelection(2);
        assertTrue(TestServer.waitUntil(() -> posts.getGroupCount() == 4));

        // Rows must be laid out before getChildAt(0) returns a view to click.
        TestServer.waitUntil(() -> postList.getChildCount() > 0);
        // The first post opens PostInfoActivity with its parent post id and template id, the same
        // "11" and "5" the next test starts from.
        postList.performItemClick(postList.getChildAt(0), 0, 0);
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("11", info.getStringExtra("parent_post_id"));
        assertEquals("5", info.getStringExtra("template_id"));
    }

    @Test
    public void postInfoListsTheFieldsOfASeededPost() throws Exception {
        PostInfoActivity activity = Robolectric.buildActivity(PostInfoActivity.class,
                new Intent(context, PostInfoActivity.class).putExtra("parent_post_id", "11").putExtra("template_id", "5")
                        .putExtra("community_id", "1").putExtra("community_name", "City Trees")).setup().get();
        RecyclerView fields = (RecyclerView) activity.findViewById(R.id.post_info_recyclerView);
        assertTrue(TestServer.waitUntil(() -> fields.getChildCount() > 0));

        // The adapter holds 12 fields even though only the laid-out rows are children; the first
        // shows the post's title.
        assertEquals(12, fields.getAdapter().getItemCount());
        View first = fields.getChildAt(0);
        assertEquals("Title", ((TextView) first.findViewById(R.id.post_row_title)).getText().toString());
        assertEquals("Old oak", ((TextView) first.findViewById(R.id.post_row_desc)).getText().toString());
        assertEquals("1", ((TextView) activity.findViewById(R.id.count_tv)).getText().toString());

        // a post the server does not know: the failure is said and the spinner goes
        Robolectric.buildActivity(PostInfoActivity.class, new Intent(context, PostInfoActivity.class)
                .putExtra("parent_post_id", "999").putExtra("template_id", "5").putExtra("community_id", "1")).setup();
        // Id 999 is unknown to the server, so an alert with the default message is expected
        // instead of fields.
        assertTrue(TestServer.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        assertEquals(context.getString(R.string.default_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(ProgressBarUtil.isShowing());
    }

    /**
     * For tests that only need the activity and not control over its lifecycle.
     */
    private CommentViewActivity openComments() throws InterruptedException {
        return commentsScreen().get();
    }

    private ActivityController<CommentViewActivity> commentsScreen() throws InterruptedException {
        // Signs in as bob, so the comment is posted by a signed-in user.
        signIn("bob", "secret2");
        // from PostInfoActivity "post_data" is its own model, so the screen loads the post
        ActivityController<CommentViewActivity> screen = Robolectric.buildActivity(CommentViewActivity.class,
                new Intent(context, CommentViewActivity.class).putExtra("post_id", "11")
                        .putExtra("post_data", new FormOfSelectedChildPostTemplateIdResponse())).setup();
        // The comment button appears only once the screen has finished loading the post, so its
        // presence marks the screen as ready.
        assertTrue(TestServer.waitUntil(() -> screen.get().findViewById(R.id.comment_btn) != null));
        return screen;
    }

    /**
     * Types the text and sends it without waiting; each caller waits for the outcome it expects.
     */
    private void comment(CommentViewActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.user_comment_edit_text)).setText(text);
        activity.findViewById(R.id.comment_btn).performClick();
    }

    @Test
    public void aCommentIsSavedOnTheServerAndCounted() throws Exception {
        CommentViewActivity activity = openComments();
        comment(activity, "Saw a woodpecker on it today.");

        // Success is reported through result code 1006, with the new count in the result intent.
        // The seeded post has one comment, so adding one gives 2.
        assertTrue(TestServer.waitUntil(() -> shadowOf(activity).getResultCode() == 1006));
        assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("comment_count", 0));
        // Reads post 11 again from the server with an empty token to confirm the new comment is
        // stored second, at index 1.
        PostResponseModel post = call(new SelectedCommunityPostApi(context, "11", ""), 4).getResponse();
        assertEquals("Saw a woodpecker on it today.", post.getComments().get(1).getDescription());
        assertEquals(2, ((LinearLayout) activity.findViewById(R.id.linear_list_container)).getChildCount());
    }

    @Test
    public void aRefusedCommentShowsWhy() throws Exception {
        CommentViewActivity activity = openComments();
        // "Nice." is five characters, below the length the server's message demands, so the server
        // refuses it.
        comment(activity, "Nice.");

        // The condition waits for a dialog that holds the error message view, not just for any
        // latest dialog.
        assertTrue(TestServer.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.error_dialog_message_textView) != null));
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) alert.findViewById(R.id.error_dialog_message_textView)).getText().toString()
                .contains("Comments should be more than 10 charecters long."));
        // After the refusal the post still has only its seeded comment.
        assertEquals(1, call(new SelectedCommunityPostApi(context, "11", ""), 4).getResponse().getComments().size());
    }

    @Test
    public void leavingBeforeARefusedCommentIsAnsweredIsQuiet() throws Exception {
        ActivityController<CommentViewActivity> screen = commentsScreen();
        comment(screen.get(), "Nice.");
        // The screen is destroyed while the refused request is still in flight; the test passes if
        // the late answer throws nothing and the spinner goes.
        screen.pause().stop().destroy();
        assertTrue(TestServer.waitUntil(() -> !ProgressBarUtil.isShowing()));
    }

    @Test
    public void aCommentSentOfflineSaysSoAndLeavesNoSpinner() throws Exception {
        CommentViewActivity activity = openComments();
        // Once offline, the checks right after the click do not wait, so the no-network message
        // must come straight from the click.
        setOnline(false);
        comment(activity, "Saw a woodpecker on it today.");
        assertTrue(!ProgressBarUtil.isShowing());
        assertEquals(context.getString(R.string.no_network_message), ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.error_dialog_message_textView)).getText().toString());
    }

    @Test
    public void postDetailShowsThePostAndEditOpensTheEditScreen() throws Exception {
        // Jane's token is used to fetch the post, so the detail screen gets her copy of it.
        String token = signIn("jane", "secret1");
        PostResponseModel post = call(new SelectedCommunityPostApi(context, "11", token), 4).getResponse();
        ActivityController<PostDetailActivity> controller = Robolectric.buildActivity(PostDetailActivity.class,
                new Intent(context, PostDetailActivity.class).putExtra("post_data", post)).setup().recreate();
        PostDetailActivity activity = controller.get();
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size()); // one dialog after a rotation
        assertTrue(TestServer.waitUntil(() -> activity.findViewById(R.id.footer_btn) != null));
        LinearLayout rows = (LinearLayout) activity.findViewById(R.id.detail_container);
        assertEquals("Old oak", ((TextView) ((LinearLayout) rows.getChildAt(0)).getChildAt(1)).getText().toString());
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        // Jane is signed in, so the menu shows logout and hides login.
        assertTrue(menu.findItem(R.id.logout_button).isVisible());
        assertTrue(!menu.findItem(R.id.login_button).isVisible());

        Button edit = (Button) activity.findViewById(R.id.footer_btn);
        assertEquals(View.VISIBLE, edit.getVisibility());
        edit.performClick();
        assertTrue(TestServer.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent editIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditPostActivity.class.getName(), editIntent.getComponent().getClassName());
        assertEquals("11", editIntent.getStringExtra("post_id"));
        assertEquals("1", editIntent.getStringExtra("community_id"));
        // The edit screen's template is handed over through this shared static field rather than
        // the intent.
        assertNotNull(org.obveria.util.UtilMethods.mEditPostTemplateModel);
    }

    @Test
    public void anEditRefusedAfterLeavingThePostIsQuiet() throws Exception {
        PostResponseModel post = call(new SelectedCommunityPostApi(context, "11", signIn("jane", "secret1")), 4).getResponse();
        // the session ends on the server, so the edit request is refused
        ObveriaDB.getInstance().deleteUserDetailsTable();
        // The stored token becomes "expired" while the post fetched with the valid token is kept.
        ObveriaDB.getInstance().insertUserDetails("jane", "expired");
        ActivityController<PostDetailActivity> screen = Robolectric.buildActivity(PostDetailActivity.class,
                new Intent(context, PostDetailActivity.class).putExtra("post_data", post)).setup();
        assertTrue(TestServer.waitUntil(() -> screen.get().findViewById(R.id.footer_btn) != null));
        // The edit is sent and the screen destroyed before the refusal can arrive.
        screen.get().findViewById(R.id.footer_btn).performClick();
        screen.pause().stop().destroy();
        assertTrue(TestServer.waitUntil(() -> !ProgressBarUtil.isShowing()));
    }

    @Test
    public void aWebsiteWithoutItsSchemeOpensInTheBrowser() throws Exception {
        PostResponseModel post = new Gson().fromJson(new Gson().toJson(call(new SelectedCommunityPostApi(context, "11", ""), 4)
                .getResponse()).replace("http://www.example.com/oak", "www.example.com/oak"), PostResponseModel.class);
        // A browser is registered for the http form of the address. With checkActivities(true),
        // Robolectric refuses to start an activity nothing resolves, so the click below only works
        // if the screen adds the scheme.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com/oak")), browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        PostDetailActivity activity = Robolectric.buildActivity(PostDetailActivity.class,
                new Intent(context, PostDetailActivity.class).putExtra("post_data", post)).setup().get();
        assertTrue(TestServer.waitUntil(() -> activity.findViewById(R.id.detail_container) != null));
        LinearLayout rows = (LinearLayout) activity.findViewById(R.id.detail_container);
        // Each row's second child holds the value; the one showing the scheme-less address is
        // clicked.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View value = ((LinearLayout) rows.getChildAt(i)).getChildAt(1);
            if (value instanceof TextView && "www.example.com/oak".equals(((TextView) value).getText().toString()))
                value.performClick();
        }
        assertEquals(Uri.parse("http://www.example.com/oak"), shadowOf(activity).getNextStartedActivity().getData());
    }
}
