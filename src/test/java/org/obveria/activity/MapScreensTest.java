/*
 * Opens each map screen under Robolectric on a large screen, passing the extras and static models
 * the app would pass. Those models are fetched first from the test server through the app's own
 * API classes. Taps become touch events at a point's screen position on the map's current
 * projection. Results are read from the post detail panel, the visible region, started intents and
 * the latest dialog. Offline, refused and empty cases check the message shown and that no spinner
 * is left.
 */
package org.obveria.activity;

import static org.obveria.TestServer.call;
import static org.obveria.TestServer.setOnline;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obveria.ApacheHttpTestRunner;
import org.obveria.R;
import org.obveria.TestServer;
import org.obveria.database.ObveriaDB;
import org.obveria.model.PostListResponse;
import org.obveria.model.PostResponseModel;
import org.obveria.model.SearchPostsModel;
import org.obveria.model.UserSelectedCommunityResponseModel;
import org.obveria.util.ProgressBarUtil;
import org.obveria.util.UtilMethods;
import org.obveria.webservices.SearchApi;
import org.obveria.webservices.SelectedCommunityPostApi;
import org.obveria.webservices.UserSelectedAllCommunityApi;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

/** The map screens (J8, J14's and J11's maps, J16) against the replacement server's seed. */
@RunWith(ApacheHttpTestRunner.class)
@Config(qualifiers = "w1000dp-h1500dp")
public class MapScreensTest {

    /**
     * The application context, used to build intents and API calls and to read strings.
     */
    private Context context;

    @Before
    public void setUp() {
        // Each test starts signed out. Any progress dialog still showing is dismissed so that the
        // isShowing checks start false.
        TestServer.start();
        context = RuntimeEnvironment.getApplication();
        ObveriaDB.getInstance().deleteUserDetailsTable();
        ProgressBarUtil.dismissProgressDialog();
    }


    /**
     * The map is a child fragment (restMap) of the fragment at framePostsMap. Before either is
     * added, findFragmentById returns null and this throws a NullPointerException.
     */
    private static SupportMapFragment mapOf(FragmentActivity activity) {
        return (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.framePostsMap)
                .getChildFragmentManager().findFragmentById(R.id.restMap);
    }

    /**
     * The latLngBounds of the projection's visible region is the area the camera shows at this
     * moment.
     */
    private static LatLngBounds shown(SupportMapFragment map) {
        return map.getMap().getProjection().getVisibleRegion().latLngBounds;
    }

    private static void tap(SupportMapFragment map, LatLng at) {
        // The geographic point is turned into a pixel with the map's current projection, so the
        // tap lands correctly only once the camera has settled.
        Point p = map.getMap().getProjection().toScreenLocation(at);
        View view = map.getView();
        long now = SystemClock.uptimeMillis();
        // Down and up at the same pixel, 50 ms apart, read as a tap, not a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
    }

    private static boolean panelShows(Activity activity, String title) {
        // the map fragment, and so the panel, is added only once the post has been fetched
        TextView shown = activity.findViewById(R.id.map_post_detail_title);
        return shown != null && title.equals(shown.getText().toString());
    }

    /**
     * Takes the first search hit, fetches the full post, and builds the intent with
     * getDataToStart. The controller is returned unbuilt so a test can change the network before
     * setup.
     */
    private ActivityController<MapPostActivity> searchedPostOnMap(String word) throws InterruptedException {
        SearchPostsModel found = call(new SearchApi(context, word, "Post", 1, null), 5).getResponse().getPosts().get(0);
        PostResponseModel post = call(new SelectedCommunityPostApi(context, found.getId(), ""), 4).getResponse();
        // as SearchPostFragment.processApiResponse opens the map
        UtilMethods.mPostResponseModel = post;
        // A post with a list of latlngs counts as a line and gets no single point; otherwise its
        // lat and lon become the point passed.
        boolean isPolyline = post.getLatlngs().size() > 0;
        Intent intent = new Intent(context, MapPostActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtras(MapPostActivity.getDataToStart(found.getId(), post.getCommunity(), post.getCommunity_id(),
                        found.getLabel(), isPolyline, post.getLatlngs(), isPolyline ? null : new LatLng(post.getLat(), post.getLon())));
        return Robolectric.buildActivity(MapPostActivity.class, intent);
    }

    /**
     * Reads the message view of the latest dialog; it throws if that dialog does not use this
     * layout.
     */
    private static String alertText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.error_dialog_message_textView)).getText().toString();
    }

    /** Signs in with a token the server no longer knows, so it refuses the post fetch. */
    private static void sessionEnded() {
        ObveriaDB.getInstance().insertUserDetails("jane", "expired");
    }

    /**
     * Fetches community 1, stores it where the map screen reads it, and passes its name, post
     * count and label-to-point map as extras.
     */
    private ActivityController<MapActivityNew> communityMap() throws InterruptedException {
        UserSelectedCommunityResponseModel community = call(new UserSelectedAllCommunityApi(context, "1"), 3).getResponse();
        // as AllCommunityFragmentNew.processApiResponse opens the map
        UtilMethods.mCommunityResponseModel = community;
        // The map is keyed by label, so two posts with the same label keep only the later point.
        HashMap<String, LatLng> hashMap = new HashMap<>();
        for (PostListResponse post : community.getPosts()) {
            hashMap.put(post.getLabel(), new LatLng(post.getLat(), post.getLon()));
        }
        Intent intent = new Intent(context, MapActivityNew.class).putExtra("title", community.getName())
                .putExtra("no_of_posts", "" + community.getPosts().size()).putExtra("hashMap", hashMap);
        ActivityController<MapActivityNew> screen = Robolectric.buildActivity(MapActivityNew.class, intent).setup();
        final SupportMapFragment map = mapOf(screen.get());
        // Waits until less than one degree of longitude is shown, which means the camera has moved
        // in to the posts, before any tap relies on the projection.
        assertTrue(TestServer.waitUntil(() -> shown(map).northeast.longitude - shown(map).southwest.longitude < 1));
        return screen;
    }

    @Test
    public void aCommunitysPointLineAndPolygonPostsAreOnTheMapAndATapShowsThePost() throws Exception {
        final MapActivityNew activity = communityMap().get();
        final SupportMapFragment map = mapOf(activity);

        // The three taps hit posts of the three shapes named in the test; each answer replaces the
        // panel's title.
        tap(map, new LatLng(12.9716, 77.5946));
        assertTrue(TestServer.waitUntil(() -> panelShows(activity, "Old oak")));
        LinearLayout rows = (LinearLayout) activity.findViewById(R.id.map_post_detail_container);
        // The panel shows twelve rows for this post; row 7 holds a multi-choice value shown joined
        // by a comma and a space.
        assertEquals(12, rows.getChildCount());
        TextView uses = (TextView) rows.getChildAt(7).findViewById(R.id.post_row_desc);
        assertEquals("Shade, Fruit", uses.getText().toString());
        // The row tagged "Photo" opens FullScreenActivity with the image's path as an extra.
        rows.findViewWithTag("Photo").performClick();
        Intent image = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullScreenActivity.class.getName(), image.getComponent().getClassName());
        assertEquals("uploads/f/oak.png", image.getStringExtra("image_url"));

        tap(map, new LatLng(12.9775, 77.5975));
        assertTrue(TestServer.waitUntil(() -> panelShows(activity, "River walk")));
        tap(map, new LatLng(12.9625, 77.585));
        assertTrue(TestServer.waitUntil(() -> panelShows(activity, "Central park")));
    }

    @Test
    public void aPostTappedOfflineOnTheCommunityMapSaysSo() throws Exception {
        MapActivityNew activity = communityMap().get();
        // Going offline after the map has loaded means only the tapped post's fetch fails.
        setOnline(false);
        tap(mapOf(activity), new LatLng(12.9716, 77.5946));
        assertTrue(TestServer.waitUntil(() -> ShadowDialog.getLatestDialog() != null));
        assertEquals(context.getString(R.string.no_network_message), alertText());
        // After the failure the loading ring is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.map_ring).getVisibility());
    }

    @Test
    public void leavingTheCommunityMapBeforeARefusedPostIsAnsweredIsQuiet() throws Exception {
        ActivityController<MapActivityNew> screen = communityMap();
        // The stored token is replaced after the map loads, so only the post fetch is refused.
        sessionEnded();
        tap(mapOf(screen.get()), new LatLng(12.9716, 77.5946));
        View ring = screen.get().findViewById(R.id.map_ring);
        // The ring shows while the request is outstanding.
        assertEquals(View.VISIBLE, ring.getVisibility());
        // The screen is destroyed before the answer arrives; the check is that the ring is still
        // hidden once the refusal comes in.
        screen.pause().stop().destroy();
        assertTrue(TestServer.waitUntil(() -> ring.getVisibility() == View.GONE));
    }

    @Test
    public void aCommunityMapWithoutPostsSaysSo() {
        // With no community model, the map has no posts to show.
        UtilMethods.mCommunityResponseModel = null;
        Robolectric.buildActivity(MapActivityNew.class, new Intent(context, MapActivityNew.class)).setup();
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.error_dialog_message_textView);
        assertEquals(context.getString(R.string.dialogue__msg_no_posts), message.getText().toString());
    }

    @Test
    public void aPostFoundBySearchIsShownOnItsMap() throws Exception {
        final MapPostActivity activity = searchedPostOnMap("maple").setup().get();
        assertTrue(TestServer.waitUntil(() -> panelShows(activity, "Young maple")));
        // The found post's location lies inside the visible region, and the action bar shows its
        // community.
        assertTrue(shown(mapOf(activity)).contains(new LatLng(13.05, 77.65)));
        assertEquals("City Trees", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void aRefusedPostFetchSaysSoAndLeavesNoSpinner() throws Exception {
        sessionEnded();
        searchedPostOnMap("maple").setup();
        assertTrue(TestServer.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.error_dialog_message_textView) != null));
        // The refusal leaves no progress dialog showing.
        assertFalse(ProgressBarUtil.isShowing());
    }

    @Test
    public void aPostMapOpenedOfflineSaysSoAndLeavesNoSpinner() throws Exception {
        ActivityController<MapPostActivity> screen = searchedPostOnMap("maple");
        // Offline before setup, so the screen's first post fetch fails during create.
        setOnline(false);
        screen.setup();
        assertTrue(TestServer.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.error_dialog_message_textView) != null));
        assertEquals(context.getString(R.string.no_network_message), alertText());
        assertFalse(ProgressBarUtil.isShowing());
        assertEquals(View.GONE, screen.get().findViewById(R.id.map_ring).getVisibility());
    }

    @Test
    public void postInfosMapButtonShowsThePostOnAMap() throws Exception {
        // The extras are those the post info screen passes, including its screen name.
        Intent intent = new Intent(context, ShowPostsOnMapActivity.class).putExtra("community_name", "City Trees")
                .putExtra("community_id", "1").putExtra("community_type", "open").putExtra("screen_name", "PostInfoActivity")
                .putExtra("post_id", "14").putExtra("post_label", "Central park").putExtra("post_created_by", "jane");
        final ShowPostsOnMapActivity activity = Robolectric.buildActivity(ShowPostsOnMapActivity.class, intent).setup().get();
        assertTrue(TestServer.waitUntil(() -> panelShows(activity, "Central park")));
        LatLngBounds shown = shown(mapOf(activity));
        // Both points must be visible, with less than a degree of longitude shown.
        assertTrue(shown.contains(new LatLng(12.96, 77.58)) && shown.contains(new LatLng(12.965, 77.59)));
        assertTrue(shown.northeast.longitude - shown.southwest.longitude < 1);
    }

    @Test
    public void theAddPostMapFollowsTheDevicesLocationOnceAllowed() throws Exception {
        Intent intent = new Intent(context, MapFormActivity.class).putExtra("community_id", "1").putExtra("community_name", "City Trees");
        MapFormActivity activity = Robolectric.buildActivity(MapFormActivity.class, intent).setup().get();
        // grantPermissions alone does not call the result handler, so it is called directly with
        // request code 222.
        shadowOf(activity).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(222, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        final SupportMapFragment map = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container)
                .getChildFragmentManager().findFragmentById(R.id.form_map_map_view);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(12.99);
        here.setLongitude(77.61);
        // The location carries a time so it can be delivered by the shadow LocationManager to the
        // screen's listener.
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // The map is centred on the location when the sum of the south-west and north-east corners
        // equals twice it, within 1e-6. For latitude that is sw + ne = 2 × 12.99 = 25.98.
        assertTrue(TestServer.waitUntil(() -> Math.abs(shown(map).southwest.latitude + shown(map).northeast.latitude - 2 * 12.99) < 1e-6
                && Math.abs(shown(map).southwest.longitude + shown(map).northeast.longitude - 2 * 77.61) < 1e-6));
    }

    @Test
    public void withLocationOffTheGrantedMapOffersTheLocationSettings() throws Exception {
        LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // With both providers off, the device has no location source.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        MapPostActivity activity = searchedPostOnMap("maple").setup().get();
        shadowOf(activity).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(222, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // With the permission granted but no provider enabled, the screen shows an alert that
        // points to the location settings.
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertNotNull(dialog);
        assertEquals(context.getString(R.string.gps_network_not_enabled), dialog.getMessage().toString());
    }
}
