/*
 * Drives the post screens through Robolectric against the shared replacement server, always as
 * jane. setUp signs her in and empties the pending-post table, and every posting test then follows
 * one path: openLayers and openForm open MapFormActivity, pick a layer, draw and go Next, and the
 * fields of the resulting DynamicFormActivity are filled and submitted. Submitting starts
 * UploadOfflineDataService. upload() runs it by hand and waits for the queue to empty, and the
 * tests then read the post back through the app's own API classes (postsAround, values). The map
 * and its form request are kept in fields because openForm sets them and the test later feeds the
 * form's result back to that same map.
 */
package org.obveria.activity;

import static org.obveria.TestServer.signIn;
import static org.obveria.TestServer.call;
import static org.obveria.TestServer.setOnline;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obveria.ApacheHttpTestRunner;
import org.obveria.R;
import org.obveria.TestServer;
import org.obveria.database.ObveriaDB;
import org.obveria.fragment.FormListViewFragment;
import org.obveria.model.ImageObject;
import org.obveria.model.OfflinePostList;
import org.obveria.model.PendingPost;
import org.obveria.model.PolylinePoint;
import org.obveria.model.PostListResponse;
import org.obveria.model.PostResponseModel;
import org.obveria.model.SearchPostDataModel;
import org.obveria.service.UploadOfflineDataService;
import org.obveria.util.ProgressBarUtil;
import org.obveria.util.UtilMethods;
import org.obveria.webservices.PostEditApi;
import org.obveria.webservices.SelectedCommunityPostApi;
import org.obveria.webservices.UserSelectedAllCommunityForSelectedTemplateApi;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Adding a post on the map (J10), a child post (J11), editing a post (J13) and the pending-post
 * upload (J15), as jane against the replacement server.
 */
@RunWith(ApacheHttpTestRunner.class)
public class AddPostTest {

    /**
     * The Robolectric application, used for permissions, the cache directory, started services and
     * system services.
     */
    private Application app;
    /**
     * jane's token from setUp's signIn, passed to the APIs that need one (PostEditApi,
     * SelectedCommunityPostApi).
     */
    private String token;
    /**
     * Replaced by each openLayers call; mapFragment and shapes read from whichever MapFormActivity
     * was opened last.
     */
    private MapFormActivity map;
    /**
     * Saved by openForm so that a test can hand the form's result back through receiveResult with
     * the very intent the map started.
     */
    private ShadowActivity.IntentForResult formRequest;

    /**
     * Each test begins from the server's seed data, a fresh sign-in and an empty pending-post
     * queue, so every later wait for an empty queue concerns only this test's own posts.
     */
    @Before
    public void setUp() throws Exception {
        TestServer.start();
        app = RuntimeEnvironment.getApplication();
        // Granted up front so the map's location use and the photo file access need no permission
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        token = signIn("jane", "secret1");
        // The table is keyed by Integer, but the delete method takes a String, hence the
        // concatenation with "".
        for (Integer id : ObveriaDB.getInstance().getDataFromPendingPostTable().keySet())
            ObveriaDB.getInstance().deleteRecordFromPendingPostTable("" + id);
    }

    @Test
    public void aPointPostReachesTheServerWithItsValuesAndShowsOnTheMap() throws Exception {
        // Used both to draw the post and as the centre of the ±0.001° box that postsAround
        // queries.
        LatLng point = new LatLng(12.973, 77.596);
        DynamicFormActivity form = openForm(0, R.id.map_point_tv, point);
        View fields = form.findViewById(R.id.form_fields_layout);
        ((EditText) fields.findViewWithTag("21")).setText("Walnut by the gate");
        ((Spinner) fields.findViewWithTag("27")).setSelection(1);
        ((CheckBox) ((ViewGroup) fields.findViewWithTag("28")).getChildAt(1)).setChecked(true);
        // The click on the field tagged "26" starts an activity for a result. A real 20×20 PNG is
        // written first so that the Uri handed back names a file that exists.
        fields.findViewWithTag("26").performClick();
        File photo = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Pops the request the photo field started and answers it with RESULT_OK and the file's
        // Uri, as the picker would.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        form.findViewById(R.id.form_submit_btn).performClick();
        // A valid submit finishes the form; the post itself only reaches the server once upload()
        // runs the service.
        assertTrue(form.isFinishing());
        upload();

        // The box is 12.972–12.974 by 77.595–77.597. Seeded post 11 lies at 12.9716, which is
        // 0.0014 from 12.973 and so outside the box, leaving the new post as the first row.
        PostListResponse added = postsAround(point, "5").get(0);
        assertEquals("Walnut by the gate", added.getLabel());
        HashMap<String, String> values = values(added.getId());
        assertEquals("Good", values.get("Health"));
        assertEquals("Fruit", values.get("Uses"));
        // The photo value has to point at a server upload path, which shows that the file bytes
        // were sent, not just a local reference.
        assertTrue(values.get("Photo").startsWith("uploads/"));

        // Hands the form's result code and intent back to the map, as the system would once the
        // form finishes, so the map can draw the new post.
        shadowOf(map).receiveResult(formRequest.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        // the new post beside the seeded post 11, whose icon came from the server
        boolean shown = false, seeded = false;
        // shapes reads the GoogleMap's marker list by reflection. Both the new point and the
        // seeded post 11 must be among the markers, each matched within 1e-4°.
        for (Marker marker : this.<Marker>shapes("markers")) {
            shown |= near(marker.getPosition(), point);
            seeded |= near(marker.getPosition(), new LatLng(12.9716, 77.5946));
        }
        assertTrue(shown);
        assertTrue(seeded);
    }

    @Test
    public void aLinePostReachesTheServerWithItsVertices() throws Exception {
        // beside the seeded line 13 of this layer
        LatLng[] vertices = {new LatLng(12.986, 77.603), new LatLng(12.987, 77.605), new LatLng(12.988, 77.607)};
        // Layer 1 in polyline mode; openForm taps the three vertices in the order given.
        DynamicFormActivity form = openForm(1, R.id.map_polyline_tv, vertices);
        ((EditText) form.findViewById(R.id.form_fields_layout).findViewWithTag("33")).setText("Canal towpath");
        form.findViewById(R.id.form_submit_btn).performClick();
        upload();

        // The box is centred on the middle vertex, so the query covers the new line.
        PostListResponse added = postsAround(vertices[1], "6").get(0);
        assertEquals("Canal towpath", added.getLabel());
        assertEquals("polyline", added.getLayer_type());
        List<PolylinePoint> sent = added.getLatlngs();
        // Exactly three points are sent, in drawing order, and each one matches its vertex within
        // 1e-4° per axis.
        assertEquals(3, sent.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(vertices[i].latitude, sent.get(i).getLat(), 1e-4);
            assertEquals(vertices[i].longitude, sent.get(i).getLon(), 1e-4);
        }
        shadowOf(map).receiveResult(formRequest.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        boolean shown = false;
        // A line counts only if it is clickable and starts at the first drawn vertex.
        for (Polyline line : this.<Polyline>shapes("polylines"))
            shown |= line.isClickable() && near(line.getPoints().get(0), vertices[0]);
        assertTrue(shown);
    }

    /**
     * Only the spinner tagged "27" is set and the title is left empty, so submitting should be
     * refused.
     */
    @Test
    public void anEmptyMandatoryFieldIsListedAndNothingIsSent() throws Exception {
        DynamicFormActivity form = openForm(0, R.id.map_point_tv, new LatLng(12.99, 77.70));
        ((Spinner) form.findViewById(R.id.form_fields_layout).findViewWithTag("27")).setSelection(1);
        form.findViewById(R.id.form_submit_btn).performClick();

        // The refusal dialog's view is a ListView of the missing field labels, and here it holds
        // just "Title".
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = (ListView) shadowOf(dialog).getView();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Title", list.getAdapter().getItem(0));
        assertFalse(form.isFinishing());
        // No service was started and nothing was queued, and the form stays open.
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(ObveriaDB.getInstance().getDataFromPendingPostTable().isEmpty());
    }

    @Test
    public void aCommunityWithoutLayersSaysSo() throws Exception {
        // Community "4" is opened directly, with no layer chosen.
        Intent intent = new Intent(app, MapFormActivity.class).putExtra("community_id", "4").putExtra("community_name", "Street Art");
        Robolectric.buildActivity(MapFormActivity.class, intent).setup();
        // The message dialog appears only after the layer list has loaded, hence the wait.
        assertTrue(TestServer.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        assertEquals(app.getString(R.string.default_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * The layer list signs in again with the remembered password when the server refuses the
     * stored token, lists the layers, and opens the tapped one with its own moderation flag.
     */
    @Test
    public void theLayerListSignsInAgainAndOpensALayerWithItsModerationFlag() throws Exception {
        // The credentials are stored with the flag set to true, and the token is replaced by
        // "expired", which the server refuses. Listing the layers then needs a fresh sign-in with
        // the stored password.
        ObveriaDB.getInstance().insertUserCredentials("jane", "secret1", true);
        ObveriaDB.getInstance().deleteUserDetailsTable();
        ObveriaDB.getInstance().insertUserDetails("jane", "expired");
        // the first layer of City Trees (Tree survey) asks for moderation, its last one does not
        Class<?> server = Class.forName("server.ApiServer", true, ClassLoader.getSystemClassLoader());
        Object seed = field(server, "seed").get(null);
        Object survey = ((List<?>) field(seed.getClass(), "templates").get(seed)).get(0);
        field(survey.getClass(), "require_post_moderation").setBoolean(survey, true);

        // A bare FragmentActivity given activity_main, so that R.id.container exists to hold the
        // fragment.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.setContentView(R.layout.activity_main);
        FormListViewFragment layers = new FormListViewFragment();
        Bundle args = new Bundle();
        args.putString("community_id", "1");
        args.putString("community_name", "City Trees");
        layers.setArguments(args);
        // commitNow attaches the fragment at once, so getView() on the next line is not null.
        host.getSupportFragmentManager().beginTransaction().add(R.id.container, layers, FormListViewFragment.TAG).commitNow();
        ListView list = (ListView) layers.getView().findViewById(R.id.listview);
        // All three layers are listed once the sign-in and the fetch are done.
        assertTrue(TestServer.waitUntil(() -> list.getAdapter() != null && list.getCount() == 3));
        assertEquals("Tree survey", list.getAdapter().getItem(0));
        // The tap commits a new fragment, and executePendingTransactions applies it before the
        // container is read. The fragment then carries that layer's moderation flag, set to true
        // just above.
        list.performItemClick(list.getChildAt(0), 0, 0);
        host.getSupportFragmentManager().executePendingTransactions();
        assertTrue(host.getSupportFragmentManager().findFragmentById(R.id.container).getArguments().getBoolean("moderation_required"));
    }

    /**
     * getDeclaredField sees only fields declared on that exact class, not inherited ones;
     * setAccessible lets private fields be read and set.
     */
    private static Field field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /**
     * The layer is chosen and its first load completes while online. Going offline and then
     * panning must not leave the progress dialog showing.
     */
    @Test
    public void panningOfflineAfterChoosingALayerLeavesNoProgressDialog() throws Exception {
        UtilMethods.mCommunityResponseModel = null;
        openLayers("1").performItemClick(null, 0, 0);
        assertTrue(TestServer.waitUntil(() -> UtilMethods.mCommunityResponseModel != null));
        setOnline(false);
        mapFragment().getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(12.99, 77.70), 15));
        assertFalse(ProgressBarUtil.isShowing());
    }

    /**
     * The post is submitted offline. The first service run keeps it in the queue and the server
     * has no post in the box. After going back online, the same intent is run again, which empties
     * the queue, puts the post on the server and posts exactly one notification.
     */
    @Test
    public void aPostSavedOfflineWaitsAndGoesUpOnceOnline() throws Exception {
        LatLng point = new LatLng(12.973, 77.596);
        DynamicFormActivity form = openForm(0, R.id.map_point_tv, point);
        View fields = form.findViewById(R.id.form_fields_layout);
        ((EditText) fields.findViewWithTag("21")).setText("Lime tree");
        ((Spinner) fields.findViewWithTag("27")).setSelection(2);
        setOnline(false);
        form.findViewById(R.id.form_submit_btn).performClick();
        Intent start = shadowOf(app).getNextStartedService();
        runService(start);
        assertEquals(1, ObveriaDB.getInstance().getDataFromPendingPostTable().size());
        setOnline(true);
        assertTrue(postsAround(point, "5").isEmpty());
        runService(start);
        assertTrue(TestServer.waitUntil(() -> ObveriaDB.getInstance().getDataFromPendingPostTable().isEmpty()));
        assertEquals("Lime tree", postsAround(point, "5").get(0).getLabel());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }

    /**
     * One network type is absent in each case: with Wi-Fi null and mobile connected the check
     * answers true, and with both disconnected and mobile null it answers false. Neither case may
     * fail.
     */
    @Test
    public void theOnlineCheckAnswersOnADeviceWithoutWifiOrWithoutMobileData() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        setOnline(true);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        assertTrue(UtilMethods.isOnline());
        setOnline(false);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        assertFalse(UtilMethods.isOnline());
    }

    /**
     * Two queued posts and two offline lists are stored under the keys "first" and "second".
     * Deleting "second" removes only that key and leaves the queued rows alone, while "first"
     * still gives back a FileBody for the same file.
     */
    @Test
    public void offlineDataIsKeptByItsKeyApartFromTheQueuedPosts() throws Exception {
        ObveriaDB db = ObveriaDB.getInstance();
        db.insertDataToPendingPostTable(1, "{\"post\":{}}");
        db.insertDataToPendingPostTable(2, "{\"post\":{}}");
        File photo = new File(app.getCacheDir(), "photo.jpg");
        PendingPost withFile = new PendingPost();
        withFile.setFile(new FileBody(photo, "image/jpeg"));
        OfflinePostList first = new OfflinePostList(), second = new OfflinePostList();
        first.setPostList(new ArrayList<>(Arrays.asList(withFile)));
        second.setPostList(new ArrayList<>(Arrays.asList(new PendingPost())));
        db.saveOfflineData(first, "first");
        db.saveOfflineData(second, "second");
        db.deleteOfflineData("second");
        assertEquals(2, db.getDataFromPendingPostTable().size());
        assertNull(db.retrieveOfflineData("second"));
        assertEquals(photo, ((OfflinePostList) db.retrieveOfflineData("first")).getPostList().get(0).getFile().getFile());
    }

    /**
     * Three images with distinct contents. The written multipart body must hold all three byte
     * strings, so no image may be sent in place of another.
     */
    @Test
    public void eachImageOfAPostIsSentWithItsOwnBytes() throws Exception {
        List<ImageObject> images = new ArrayList<>();
        for (int i = 0; i < 3; i++)
            images.add(image("image " + i));
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        UtilMethods.getEntity(new JSONObject("{\"post\":{\"data\":{\"21\":{\"type\":\"text\",\"value\":\"Oak\"}}}}"), images)
                .writeTo(body);
        for (int i = 0; i < 3; i++)
            assertTrue(body.toString().contains("image " + i));
    }

    @Test
    public void aPostBodyThatCannotBeBuiltIsReportedAndAnImageOnlyPostIsWhole() throws Exception {
        // A value given as a JSON number (7) makes getEntity throw JSONException, and the image
        // list may be null there. A post with empty data and one image must still carry that
        // image.
        JSONObject numeric = new JSONObject("{\"post\":{\"data\":{\"22\":{\"type\":\"number\",\"value\":7}}}}");
        assertThrows(JSONException.class, () -> UtilMethods.getEntity(numeric, null));
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        UtilMethods.getEntity(new JSONObject("{\"post\":{\"data\":{}}}"), Arrays.asList(image("the photo"))).writeTo(body);
        assertTrue(body.toString().contains("the photo"));
    }

    @Test
    public void aChildPostAddedFromPostInfoShowsAmongItsParentsChildren() throws Exception {
        // The extras open the info screen of seeded post 11 as its creator, jane.
        Intent intent = new Intent(app, PostInfoActivity.class).putExtra("parent_post_id", "11").putExtra("template_id", "5")
                .putExtra("community_id", "1").putExtra("community_name", "City Trees").putExtra("post_label", "Old oak")
                .putExtra("post_created_by", "jane");
        PostInfoActivity info = Robolectric.buildActivity(PostInfoActivity.class, intent).setup().get();
        View add = info.findViewById(R.id.add_child_post_btn);
        // The add-child button becomes visible only after the screen has loaded, hence the wait.
        assertTrue(TestServer.waitUntil(() -> add.getVisibility() == View.VISIBLE));
        add.performClick();
        assertTrue(TestServer.waitUntil(() -> shadowOf(info).peekNextStartedActivityForResult() != null));
        ShadowActivity.IntentForResult request = shadowOf(info).getNextStartedActivityForResult();
        DynamicFormActivity form = Robolectric.buildActivity(DynamicFormActivity.class, request.intent).setup().get();
        View fields = form.findViewById(R.id.form_fields_layout);
        ((EditText) fields.findViewWithTag("21")).setText("Old oak after the storm");
        ((Spinner) fields.findViewWithTag("27")).setSelection(3);
        form.findViewById(R.id.form_submit_btn).performClick();
        // The form's result goes back to the info screen, which must then set the result code 1010
        // and finish.
        shadowOf(info).receiveResult(request.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        assertEquals(1010, shadowOf(info).getResultCode());
        assertTrue(info.isFinishing());
        upload();

        // The box around post 11's position gives post 11 itself. After the upload it has two
        // children, and the new child, made by jane, is listed first.
        PostListResponse parent = postsAround(new LatLng(12.9716, 77.5946), "5").get(0);
        assertEquals("11", parent.getId());
        assertEquals(2, parent.getChildren().size());
        assertEquals("jane", parent.getChildren().get(0).getCreated_by());
        assertEquals("Old oak after the storm", values(parent.getChildren().get(0).getId()).get("Title"));
    }

    @Test
    public void aValueSavedFromTheEditScreenIsWhatTheServerReturns() throws Exception {
        // The edit template is fetched with PostEditApi under request id 18 and stored in the
        // static field before the screen is built. The title field then shows the stored "Old
        // oak".
        UtilMethods.mEditPostTemplateModel = call(new PostEditApi(app, 11, token), 18).getResponse();
        Intent intent = new Intent(app, EditPostActivity.class).putExtra("post_id", "11").putExtra("community_id", "1");
        EditPostActivity edit = Robolectric.buildActivity(EditPostActivity.class, intent).setup().get();
        EditText title = (EditText) edit.findViewById(R.id.form_fields_layout).findViewWithTag("21");
        assertEquals("Old oak", title.getText().toString());
        title.setText("Old oak, crown thinned");
        edit.findViewById(R.id.form_submit_btn).performClick();
        // Saving runs asynchronously, and the screen finishes only after it is done.
        assertTrue(TestServer.waitUntil(edit::isFinishing));

        HashMap<String, String> values = values("11");
        assertEquals("Old oak, crown thinned", values.get("Title"));
        // The fields that were not touched keep their old values, so saving one changed field must
        // not blank the others.
        assertEquals("2016-05-02", values.get("Seen on"));
        assertEquals("Shade,Fruit", values.get("Uses"));
    }

    // ---- helpers

    /** Opens MapFormActivity on City Trees, picks the layer, draws in the given mode and goes Next. */
    private DynamicFormActivity openForm(int layer, int mode, LatLng... points) throws Exception {
        // Cleared so that the wait below sees the load started by choosing the layer, not a value
        // left over from earlier.
        UtilMethods.mCommunityResponseModel = null;
        openLayers("1").performItemClick(null, layer, 0);
        assertTrue(TestServer.waitUntil(() -> UtilMethods.mCommunityResponseModel != null));
        GoogleMap googleMap = mapFragment().getMap();
        // Cleared again so that the next wait sees the load caused by the camera move itself.
        UtilMethods.mCommunityResponseModel = null;
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(points[0], 15));
        assertTrue(TestServer.waitUntil(() -> UtilMethods.mCommunityResponseModel != null));
        map.findViewById(mode).performClick();
        for (LatLng point : points) {
            // Each point is projected to screen pixels and tapped there, with a down and an up 50
            // ms apart at the same spot.
            Point p = googleMap.getProjection().toScreenLocation(point);
            long t = SystemClock.uptimeMillis();
            mapFragment().getView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
            mapFragment().getView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
        }
        // a pan loads the layer's posts again, and the drawing stays as it was
        UtilMethods.mCommunityResponseModel = null;
        // A pan of 0.001° of longitude. The drawing must survive the reload it triggers before
        // Next is pressed.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(points[0].latitude, points[0].longitude + 0.001), 15));
        assertTrue(TestServer.waitUntil(() -> UtilMethods.mCommunityResponseModel != null));
        map.findViewById(R.id.form_map_nextBtn).performClick();
        formRequest = shadowOf(map).getNextStartedActivityForResult();
        // The map must start the form with request code 1003; the saved request is what later gets
        // the form's result back.
        assertEquals(1003, formRequest.requestCode);
        return Robolectric.buildActivity(DynamicFormActivity.class, formRequest.intent).setup().get();
    }

    /** Opens MapFormActivity on the community and answers the layer chooser's list. */
    private ListView openLayers(String communityId) throws Exception {
        // The name extra is only shown as the title, and the tests pass "C" because nothing checks
        // it.
        Intent intent = new Intent(app, MapFormActivity.class).putExtra("community_id", communityId).putExtra("community_name", "C");
        map = Robolectric.buildActivity(MapFormActivity.class, intent).setup().get();
        // Other dialogs can appear first, so the wait holds out for the one that contains the
        // layer list.
        assertTrue(TestServer.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.template_lv) != null));
        return (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.template_lv);
    }

    /**
     * The map fragment sits inside the fragment in R.id.container and is found through that
     * fragment's child manager.
     */
    private SupportMapFragment mapFragment() {
        return (SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.container)
                .getChildFragmentManager().findFragmentById(R.id.form_map_map_view);
    }

    private static boolean near(LatLng a, LatLng b) {
        // Each axis is compared on its own within 1e-4°, so this checks a small square around the
        // point, not a distance.
        return Math.abs(a.latitude - b.latitude) < 1e-4 && Math.abs(a.longitude - b.longitude) < 1e-4;
    }

    /** The markers or polylines the map holds now. */
    @SuppressWarnings("unchecked")
    private <T> List<T> shapes(String kind) throws Exception {
        // kind names GoogleMap's own list field, either "markers" or "polylines"; the cast is
        // unchecked.
        java.lang.reflect.Field field = GoogleMap.class.getDeclaredField(kind);
        field.setAccessible(true);
        return (List<T>) field.get(mapFragment().getMap());
    }

    /** Runs the service the form started and waits until the queue is empty. */
    private void upload() throws Exception {
        // Pops the service the submit started; runService fails here if no service was started.
        runService(shadowOf(app).getNextStartedService());
        assertTrue(TestServer.waitUntil(() -> ObveriaDB.getInstance().getDataFromPendingPostTable().isEmpty()));
    }

    private static ImageObject image(String bytes) {
        ImageObject image = new ImageObject();
        image.setImage(bytes.getBytes());
        image.setType("image");
        image.setLabel("Photo");
        // The field id comes from the text's hash, so each image in a test gets its own id.
        image.setFieldId("" + bytes.hashCode());
        return image;
    }

    private void runService(Intent intent) {
        assertNotNull(intent);
        // The IntentService is created, its intent handled and the service destroyed, all
        // synchronously on the test thread.
        Robolectric.buildIntentService(UploadOfflineDataService.class, intent).create().handleIntent().destroy();
    }

    private List<PostListResponse> postsAround(LatLng p, String layer) throws Exception {
        // The query box is ±0.001° on each axis around p. For example, 12.973 gives a latitude
        // range of 12.972 to 12.974. Request id 3.
        return call(new UserSelectedAllCommunityForSelectedTemplateApi(app, "1", layer, "" + (p.latitude - 0.001),
                "" + (p.longitude - 0.001), "" + (p.latitude + 0.001), "" + (p.longitude + 0.001)), 3).getResponse().getPosts();
    }

    /** The post's field values by label, as the app loads them. */
    private HashMap<String, String> values(String postId) throws Exception {
        // Request id 4. Rows are keyed by field name, so if two rows shared a name, the later one
        // would win.
        PostResponseModel post = call(new SelectedCommunityPostApi(app, postId, token), 4).getResponse();
        HashMap<String, String> values = new HashMap<>();
        for (SearchPostDataModel row : post.getData())
            values.put(row.getName(), row.getValue());
        return values;
    }

}
