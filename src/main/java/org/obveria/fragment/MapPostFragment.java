/*
 * Shows one post on a map inside a sliding-panel screen. The post model handed over through
 * UtilMethods.mPostResponseModel is drawn as a green marker, a polygon or a polyline, and its
 * field list is then fetched and listed in the panel. Control runs from onAttach, which reads the
 * arguments, through onCreateView, which builds the view and the panel, to onActivityCreated and
 * addMarkers, which draw once the map has loaded and start fetchPostDetails. The request goes
 * through SelectedCommunityPostApi with this fragment as the callback, and onTaskCompleted hands
 * the reply to displayPostDetails; the apiCalling flag stops a second request from starting until
 * a reply or an error arrives.
 */
package org.obveria.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.obveria.R;
import org.obveria.activity.CommentViewActivity;
import org.obveria.activity.FullScreenActivity;
import org.obveria.database.ObveriaDB;
import org.obveria.interfaces.OnTaskCompleteCallBack;
import org.obveria.model.PolylinePoint;
import org.obveria.model.PostResponseModel;
import org.obveria.model.SearchPostDataModel;
import org.obveria.util.Constant;
import org.obveria.util.LocationUtils;
import org.obveria.util.ProgressBarUtil;
import org.obveria.util.SharedPreferencesUtil;
import org.obveria.util.UtilMethods;
import org.obveria.webservices.APIBaseClass;
import org.obveria.webservices.SelectedCommunityPostApi;
import org.obveria.widget.FloatingActionButton;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import org.obveria.widget.progress.CustomProgress;

/**
 * Acts as its own click listener, location listener and web-service callback. It takes constants
 * such as POST_RESPONSE, ONE_BUTTON and the connection error codes from the Constant interface.
 */
public class MapPostFragment extends BaseFragment implements OnTaskCompleteCallBack, LocationListener, View.OnClickListener, Constant {

    /**
     * Log tag used by the panel listener callbacks, onActivityCreated and onTaskCompleted.
     */
    private String TAG = "MAP_FRAGMENT";
    private Marker selectedMarker;
    /**
     * Request code passed to ActivityCompat.requestPermissions in addMarkers and matched in
     * onRequestPermissionsResult, so the two uses must stay equal.
     */
    private static final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 222;
    /**
     * Used both as the polygon stroke width and as the polyline width, in screen pixels.
     */
    private static final int POLYGON_STROKE_WIDTH = 8;
    /**
     * Created only after fine-location permission is granted in onRequestPermissionsResult and set
     * back to null on denial. onStart and onStop skip the location service while it is null.
     */
    private LocationUtils locationUtils;
    /**
     * Read from the fragment arguments in onAttach. mPostId is the id every detail fetch sends,
     * mPostLabel becomes the comment screen title, and mCommunityId is only logged.
     */
    private String mPostId, mCommunityId, mPostLabel;
    /**
     * Taken from the child map fragment. addMarkers looks it up again itself, and the draw methods
     * depend on it having been set there.
     */
    private GoogleMap mMap;
    private ArrayList<Polygon> mPolygons = new ArrayList<>();
    private ArrayList<Polyline> mPolyLines = new ArrayList<>();
    private HashMap<String, String> mPolygonPostMap = new HashMap<>();
    android.location.Location location;
    private Serializable mPolypoints;
    private LatLng selectedPoint;
    private PostResponseModel selectedPost;
    private Parcelable mPoints;
    /**
     * True when the arguments mark the post as a line or an area. The floating button then routes
     * to the first point of mPostResponseModel instead of to selectedPost.
     */
    private boolean mIsPolyline;
    private SelectedCommunityPostApi mSelectedCommunityPostApi;
    private SlidingUpPanelLayout mSlideUpView;
    private ViewGroup mContainer;

    private TextView mTxtCommentCount, mTxtPostTitle;
    private CustomProgress progressView;
    /**
     * Guards against overlapping detail requests. It is set before executeRequest and cleared in
     * onTaskCompleted and in onErrorOccur.
     */
    private boolean apiCalling = false;
    private LinearLayout mLinearView;
    private RelativeLayout mDragHeader;
    /**
     * Registered with LocalBroadcastManager in onCreateView and unregistered in onDestroy.
     */
    private BroadcastReceiver receiver;
    private RelativeLayout mTxtCommentBtn;
    private FloatingActionButton fabButton;
    PostResponseModel selectedResponseModel;
    /**
     * Starts as the shared UtilMethods.mPostResponseModel and is replaced by the API reply in
     * onTaskCompleted. displayPostDetails reads the title from this field, and the comment screen
     * receives it as post_data.
     */
    PostResponseModel mPostResponseModel;
    /**
     * Static, so one inflated layout is shared by all instances of this fragment. onCreateView
     * detaches it from any old parent before inflating again.
     */
    private static View view;
    /**
     * Every drawn point is appended here and the shown code never clears it. The camera bounds in
     * addMarkers therefore cover all points added since this fragment object was created.
     */
    private ArrayList<LatLng> mBoundLatlng = new ArrayList<>();
    private ScrollView scrollView;
    private Fragment mFragment;
    private Boolean isUserlocationCentered;


    /**
     * Runs before any view exists, so it only copies state: the shared post model and the
     * arguments. When no shared model is set, the user is told there are no posts, and the
     * lifecycle still goes on to create the views.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        isUserlocationCentered = false;
        // The shared static model is the post drawn on the map; null here means there is nothing
        // to show.
        mPostResponseModel = UtilMethods.mPostResponseModel;
/*
Setup data from arguments
*/
        if (getArguments() != null) {
            mPostId = getArguments().getString("post_id");
            mCommunityId = getArguments().getString("community_id");
            mPostLabel = getArguments().getString("post_label");
            mIsPolyline = getArguments().getBoolean("isPolyline");
            // Only one of the two point extras is read, chosen by the isPolyline flag.
            if (mIsPolyline) {
                mPolypoints = getArguments().getSerializable("polyline_points");
            } else {
                mPoints = getArguments().getParcelable("point");
            }
        }

        if (mPostResponseModel == null) {
            adviseUserNoResults();
        }
    }

    /**
     * Dismisses any progress dialog left open, then shows a one-button dialog with the app name as
     * its title and the no-posts message. No action is attached to the button.
     */
    private void adviseUserNoResults() {
/*
Advise the user there were no results
*/
        ProgressBarUtil.dismissProgressDialog();
        UtilMethods.displayNoResults(getResources().getString(R.string.app_name),
                mActivity.getResources().getString(R.string.dialogue__msg_no_posts),
                mActivity, "OK", ONE_BUTTON, null);

    }

    /**
     * Handles only the fine-location request code; any other code falls through the switch and
     * does nothing. On a grant it creates the LocationUtils and, when location services are off,
     * offers a dialog that opens the system location settings, while Cancel just closes it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The fragment is passed as the LocationListener, so new fixes arrive in
                    // onLocationChanged.
                    locationUtils = new LocationUtils(mActivity, this);


                    if (!locationUtils.isLocationServiceEnabled()) {

                        AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
                        dialog.setMessage(mActivity.getResources().getString(R.string.gps_network_not_enabled));
                        dialog.setPositiveButton(mActivity.getResources().getString(R.string.open_location_settings), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                mActivity.startActivity(myIntent);

                            }
                        });
                        dialog.setNegativeButton(mActivity.getString(R.string.btn_lbl_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        });
                        dialog.show();
                    }
                } else {
                    locationUtils = null;
                    // permission denied, disable the
                    // functionality that depends on this permission.
                }
                return;
            }
        }
    }

    /**
     * The layout lives in a static field, so it is first removed from whatever parent it had. A
     * view can have only one parent, and adding it to a new container while it is still attached
     * elsewhere throws IllegalStateException.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContainer = container;
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        // If inflation throws InflateException, view keeps the earlier layout, and the lookups and
        // listener setup below are skipped for this pass.
        try {
            view = inflater.inflate(R.layout.fragment_map, container, false);
            progressView = (CustomProgress) view.findViewById(R.id.map_ring);
            mLinearView = (LinearLayout) view.findViewById(R.id.map_post_detail_container);
            mTxtPostTitle = (TextView) view.findViewById(R.id.map_post_detail_title);
            mTxtCommentBtn = (RelativeLayout) view.findViewById(R.id.map_post_comment_button);
            mTxtCommentCount = (TextView) view.findViewById(R.id.map_post_count);
            // The comment button starts hidden and is shown only when the panel is expanded and a
            // post model is loaded.
            mTxtCommentBtn.setOnClickListener(this);
            mTxtCommentBtn.setVisibility(View.GONE);
            // setSlideUpPanel and setFab look up children of the freshly inflated view, so they
            // must run after the inflate.
            setSlideUpPanel();
            setFab();
        } catch (InflateException e) {
            /* map is already there, just return view as it is */
        }

        /*
Register for notifications of comment additions
*/
        receiver = new BroadcastReceiver() {
            // Reads the comment_count extra, which defaults to 0 when missing, and writes it
            // straight into the count label.
            @Override
            public void onReceive(Context context, Intent intent) {

/*
Replace current of comments
*/
                int count = intent.getIntExtra("comment_count", 0);
                mTxtCommentCount.setText("" + count);
            }

        };

        // The filter matches the action string comment_count, which is also the name of the extra
        // read above.
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(receiver,
                new IntentFilter("comment_count"));

        return view;
    }

    /**
     * Ties the floating button and the header style to the panel state. While the panel slides or
     * is expanded, the button is hidden and the header turns primary with a white title. When it
     * collapses, the button returns and the header goes back to white with a black title. Anchored
     * and hidden states are only logged.
     */
    private void setSlideUpPanel() {
        mSlideUpView = (SlidingUpPanelLayout) view.findViewById(R.id.sliding_layout);
        mDragHeader = (RelativeLayout) view.findViewById(R.id.dragViewHeader);
        mSlideUpView.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                fabButton.hide(0L);
            }

            @Override
            public void onPanelExpanded(View panel) {
                fabButton.hide(0L);
                mDragHeader.setBackgroundColor(UtilMethods.getColorResource(R.color.color_primary));
                mTxtPostTitle.setTextColor(UtilMethods.getColorResource(R.color.white));
                // The comment button needs a loaded model, because its click sends
                // mPostResponseModel to the comment screen.
                if (mPostResponseModel != null) {
                    mTxtCommentBtn.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPanelCollapsed(View panel) {
                fabButton.show(0L);
                mDragHeader.setBackgroundColor(getResources().getColor(R.color.white));
                mTxtPostTitle.setTextColor(UtilMethods.getColorResource(R.color.black));
                mTxtCommentBtn.setVisibility(View.GONE);
            }

            @Override
            public void onPanelAnchored(View panel) {
                Log.i(TAG, "onPanelAnchored");
            }

            @Override
            public void onPanelHidden(View panel) {
                Log.i(TAG, "onPanelHidden");
            }
        });
    }

    /**
     * The button starts GONE and hidden. The draw paths check for GONE before making it visible
     * and calling show, so the first marker or shape drawn is what reveals it.
     */
    private void setFab() {
        fabButton = (FloatingActionButton) view.findViewById(R.id.fab_button);
        fabButton.setOnClickListener(this);
        fabButton.setVisibility(View.GONE);
        fabButton.hide(0L);
    }

    /**
     * One listener serves both the comment button and the floating button, switching on the view
     * id.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.map_post_comment_button:
                // The comment screen gets the post id, the label from the arguments as its title,
                // and the current model, which after a fetch is the API reply.
                Intent intent = new Intent(mActivity,
                        CommentViewActivity.class);
                intent.putExtra("post_id", mPostId);
                intent.putExtra("title", mPostLabel);
                intent.putExtra("post_data", mPostResponseModel);
                mActivity.startActivity(intent);

                break;
            case R.id.fab_button:
                /*
* Handle floating action button
*/

                if (mIsPolyline) {

                    if (mPostResponseModel != null) {
                        getDirections(new LatLng(mPostResponseModel.getLatlngs().get(0).getLat(), mPostResponseModel.getLatlngs().get(0).getLon()));
                    }
                } else {
                    // For a single point the destination is selectedPost, which updatePostDetailUI
                    // sets once the marker position matched the post within 1 m.
                    getDirections(new LatLng(selectedPost.getLat(), selectedPost.getLon()));
                }
                break;

            default:
                break;
        }
    }

    /**
     * The map fragment is a child declared in the layout with id restMap, so it is looked up
     * through the child fragment manager once the activity exists. getMap returns the map at once
     * and can be null, in which case nothing is drawn.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            SupportMapFragment supFrag = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.restMap);
            if (supFrag != null) {
                mMap = supFrag.getMap();
                if (mMap != null) {
                    addMarkers(mPostResponseModel);
                }
            }
        } catch (InflateException e) {
            Log.e(TAG, "Couldn't inflate", e);
        }
    }

    /**
     * Prepares the map and leaves all drawing to the map-loaded callback, because moving the
     * camera to bounds needs the map to be laid out first. The map is cleared, so earlier shapes
     * and markers disappear, while mBoundLatlng keeps its earlier points.
     */
    private void addMarkers(final PostResponseModel postData) {
        mMap = ((SupportMapFragment) this.getChildFragmentManager().findFragmentById(R.id.restMap)).getMap();
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.clear();
        // Stops any progress dialog and the ring here. fetchPostDetails starts both again once a
        // marker or shape is drawn.
        ProgressBarUtil.dismissProgressDialog();
        progressView.stop();
        mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                                        @Override
                                        public void onMapLoaded() {
                        /*
                        Check the permission if we have permisiion  enable it
                        */
                                            if (postData != null) {

                                                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                                                // Without the permission, it asks for it and skips
                                                // the my-location layer. In the shown code the layer
                                                // is enabled only on a later load, once the
                                                // permission is already held.
                                                if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION)
                                                        != PackageManager.PERMISSION_GRANTED) {
                                                    ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                                            MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);

                                                } else {

                                                    mMap.setMyLocationEnabled(true);

                                                }

                                                ArrayList<LatLng> polylineListLatLng = new ArrayList<>();


                                                // More than one point means a shape. For example,
                                                // three points give a three-entry list that is drawn
                                                // as a polygon or a polyline according to the post's
                                                // layer type. One point or none falls back to the
                                                // post's own lat and lon as a single green marker.
                                                if (postData.getLatlngs().size() > 1) {
                                                    /*
                                                    Collect the post's points and extend the map bounds
                                                     */
                                                    for (PolylinePoint point : postData.getLatlngs()) {
                                                        LatLng latLng = new LatLng(point.getLat(), point.getLon());
                                                        polylineListLatLng.add(latLng);
                                                        addLatLngToBound(latLng);

                                                    }
                                                    if (polylineListLatLng.size() > 0) {
                                                        addHotspotAreaPolyline(polylineListLatLng, postData.getLayer_type());
                                                    }
                                                } else {
                                                    LatLng latLng = new LatLng(postData.getLat(), postData.getLon());
                                                    mMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
                                                    addLatLngToBound(latLng);
                                                    // postData is mPostResponseModel here, passed in by
                                                    // onActivityCreated. The marker sits on the post's
                                                    // own point, so findPostForMarker measures 0 m and
                                                    // the detail fetch starts.
                                                    updatePostDetailUI(latLng, mPostResponseModel);
                                                    if (fabButton.getVisibility() == View.GONE) {
                                                        fabButton.setVisibility(View.VISIBLE);
                                                        fabButton.show(1000L);
                                                    }
                                                }
                                                // 100 is the padding in pixels around the bounds.
                                                // Both branches add at least one point before this
                                                // line, so the list is not empty; a single point
                                                // gives zero-size bounds centred on it.
                                                mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(setMapBounds(mBoundLatlng), 100));
                                            }
                                        }
                                    }
        );
    }

    private void addLatLngToBound(LatLng latLng) {
        mBoundLatlng.add(latLng);
    }

    /**
     * Builds the smallest bounds that contain every given point. LatLngBounds.Builder.build throws
     * IllegalStateException when no point was included, so callers must pass a non-empty list.
     */
    public LatLngBounds setMapBounds(ArrayList<LatLng> points) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng point : points)
            builder.include(point);

        return builder.build();

    }

    /*
    Layer type should be polygon or polyline ignore case
    i.e. Polyline/polyline/POLYLINE
     */
    private void addHotspotAreaPolyline(ArrayList<LatLng> polylineMarkers, String drawType) {

        // Any layer type other than polygon or polyline draws nothing. The detail fetch and the
        // floating button are triggered only inside the two draw methods, so neither happens in
        // that case.
        if (drawType.equalsIgnoreCase("polygon")) {
            /*
            Draw a polygon from list of points

             */
            drawPolygon(polylineMarkers);

        } else if (drawType.equalsIgnoreCase("polyline")) {
            /*
            Draw polyline
             */
            drawPolyline(polylineMarkers);
        }
    }

    /*
    This will draw a polygon when provide list of LatLng.
     */
    private void drawPolygon(ArrayList<LatLng> polygonPoints) {
        // Copies the points into a new list of fresh LatLng objects before adding them as the
        // outline.
        ArrayList<LatLng> polygonLatLng = new ArrayList<>();
        PolygonOptions polygonOptions = new PolygonOptions();
        // This stroke colour is only the starting style; the selected stroke colour set after
        // adding replaces it.
        polygonOptions.strokeWidth(POLYGON_STROKE_WIDTH).strokeColor(getResources().getColor(R.color.polyline_color));
        for (int i = 0; i < polygonPoints.size(); i++) {
            LatLng coords = new LatLng(polygonPoints.get(i).latitude, polygonPoints.get(i).longitude);
            polygonLatLng.add(coords);
        }
        Polygon polygon = mMap.addPolygon(polygonOptions.addAll(polygonLatLng));
        // The polygon is geodesic, so its edges follow great circles, and it is clickable.
        polygon.setGeodesic(true);
        polygon.setClickable(true);
        // The default fill is set first and then replaced by the selected stroke and fill below,
        // so the selected colours are what shows.
        polygon.setFillColor(getResources().getColor(R.color.default_polygon_color));
        mPolygons.add(polygon);
        polygon.setStrokeColor(getResources().getColor(R.color.selected_polygon_stroke_color));
        polygon.setFillColor(getResources().getColor(R.color.selected_polygon_color));
        // Fetches details by mPostId.
        updatePostDetailUIForPolygon(mPostId, mPostResponseModel);
        if (fabButton.getVisibility() == View.GONE) {
            fabButton.setVisibility(View.VISIBLE);
            fabButton.show(1000L);
        }
    }

    /*
    This will drawn polyline when provide list of Polylines
     */
    private void drawPolyline(ArrayList<LatLng> polygonPoints) {
        ArrayList<LatLng> polygonLatLng = new ArrayList<>();
        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.width(POLYGON_STROKE_WIDTH).color(getResources().getColor(R.color.polyline_color));
        for (int i = 0; i < polygonPoints.size(); i++) {
            LatLng coords = new LatLng(polygonPoints.get(i).latitude, polygonPoints.get(i).longitude);
            polygonLatLng.add(coords);
        }
        // Like drawPolygon, the line is geodesic and clickable. It is recoloured with the selected
        // stroke colour right after being added, which replaces the colour from the options.
        Polyline polyline = mMap.addPolyline(polylineOptions.addAll(polygonLatLng));
        polyline.setGeodesic(true);
        polyline.setClickable(true);
        mPolyLines.add(polyline);
        polyline.setColor(getResources().getColor(R.color.selected_polygon_stroke_color));
        // Details are fetched by the fragment's post id, not by anything taken from the points.
        updatePostDetailUIForPolygon(mPostId, mPostResponseModel);
        if (fabButton.getVisibility() == View.GONE) {
            fabButton.setVisibility(View.VISIBLE);
            fabButton.show(1000L);
        }


    }

    /**
     * Details are fetched only when latLng lies within 1 m of one of the post's points, as checked
     * by findPostForMarker.
     */
    protected void updatePostDetailUI(LatLng latLng, PostResponseModel postModel) {

        PostResponseModel postResponseModel = findPostForMarker(latLng, postModel);
        if (postResponseModel != null) {
            // selectedPost is the target the floating button routes to for a single point.
            selectedPoint = latLng;
            selectedPost = postResponseModel;
            // The id sent is mPostId from the arguments, not an id taken from the matched model.
            fetchPostDetails(mPostId);
        }
    }

    /**
     * Fetches by id straight away, with no distance check, unlike updatePostDetailUI.
     */
    protected void updatePostDetailUIForPolygon(String postId, PostResponseModel postModel) {
        fetchPostDetails(postId);
    }

    /**
     * The loader is shown here and shown again in callPostDetailsApi because showLoader is true.
     * The second call is a repeat of the same spinner.
     */
    public void fetchPostDetails(String postId) {
        ProgressBarUtil.showProgressDialog(mActivity);
        progressView.start();
        callPostDetailsApi(postId, true);
    }

    /*
    Call post api to get posts
     */
    public void callPostDetailsApi(String postId, Boolean showLoader) {
        // When offline, nothing is sent: the spinners are stopped and the user is told.
        if (UtilMethods.isOnline()) {

            // When a request is already running, the loader is still started here and is stopped
            // later by that running request's callback.
            if (showLoader) {
                ProgressBarUtil.showProgressDialog(mActivity);
                progressView.start();
            }

            // Only one request runs at a time. The flag is reset when the response or the error
            // arrives.
            if (!apiCalling) {
                apiCalling = true;

                // A logged-out user sends an empty token instead of none. The request id POST_RESPONSE must
                // match the case in onTaskCompleted.
                if (ObveriaDB.getInstance().getUserDetails().get("token") != null) {
                    mSelectedCommunityPostApi = new SelectedCommunityPostApi(mActivity,
                            postId, ObveriaDB.getInstance().getUserDetails().get("token"));
                    // Passing this fragment as the callback routes the reply to onTaskCompleted or
                    // the failure to onErrorOccur.
                    mSelectedCommunityPostApi.executeRequest(POST_RESPONSE, this);

                } else {
                    mSelectedCommunityPostApi = new SelectedCommunityPostApi(mActivity, postId, "");
                    mSelectedCommunityPostApi.executeRequest(POST_RESPONSE, this);
                }

            }
        } else {
            // apiCalling is left unchanged on this path, since no request was started.
            ProgressBarUtil.dismissProgressDialog();
            progressView.stop();
            UtilMethods.displayAlertDialogBox(getResources().getString(R.string.app_name),
                    mActivity.getResources().getString(R.string.no_network_message), ONE_BUTTON, mActivity, "Ok");
        }

    }

    private void createView(LayoutInflater inflater) {
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        } else {
            view = inflater.inflate(R.layout.fragment_map, null);
        }
    }

    private PostResponseModel findPostForMarker(LatLng point, PostResponseModel postData) {
        /*
		Returns the post if one of its points lies within a metre of the query point,
		otherwise null.
		*/
        float[] distance = new float[1];
        if (postData.getLatlngs().size() > 1) {
            for (PolylinePoint vertex : postData.getLatlngs()) {
                // distanceBetween writes the distance in metres into distance[0]. For example, a
                // vertex 0.4 m away returns the post at once, while vertices all 1 m or more away
                // lead to null.
                android.location.Location.distanceBetween(vertex.getLat(), vertex.getLon(), point.latitude, point.longitude, distance);
                if (distance[0] < 1f) {
                    return postData;
                }
            }
        } else {
            // With one entry in latlngs or none, the post's own lat and lon are compared instead.
            android.location.Location.distanceBetween(postData.getLat(), postData.getLon(), point.latitude, point.longitude, distance);
            if (distance[0] < 1f) {
                return postData;
            }
        }
        return null;
    }

    /**
     * Builds a view intent whose address carries the destination as lat,lng; for example, 48.2 and
     * 16.37 give daddr=48.2,16.37. The explicit component pins it to the named maps activity, so
     * no chooser is offered.
     */
    private void getDirections(LatLng point) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?" + "f=d&daddr=" + point.latitude + "," + point.longitude));
        intent.setComponent(new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity"));
        startActivity(intent);
    }

    @Override
    public void onLocationChanged(final android.location.Location location) {
        Log.i("called", "onLocationChanged");
        this.location = location;
    }


    @Override
    public void onStart() {
        super.onStart();

        if (Build.VERSION.SDK_INT >= 23) {
            if (mActivity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && locationUtils != null) {
                if (locationUtils != null) {
                    locationUtils.connectLocationService();
                }

            }
        } else {
            if (locationUtils != null) {
                locationUtils.connectLocationService();
            }

        }

    }

    @Override
    public void onStop() {
        super.onStop();
        if (Build.VERSION.SDK_INT >= 23) {
            if (mActivity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && locationUtils != null) {
                if (locationUtils != null) {
                    locationUtils.disconnectLocationService();
                }

            }
        } else {
            if (locationUtils != null) {
                locationUtils.disconnectLocationService();
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();


        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // While the panel is expanded, Back on key release collapses it instead of leaving
                // the screen. When the panel is not expanded, returning false lets keys be handled
                // as usual.
                if (mSlideUpView.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        mSlideUpView.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    }
                    // all keys are consumed while the panel is expanded
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(mActivity).
                unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onTaskCompleted(APIBaseClass responseObject, int requestId) {

        ProgressBarUtil.dismissProgressDialog();
        progressView.stop();
        switch (requestId) {
            case POST_RESPONSE: {

                mPostResponseModel = mSelectedCommunityPostApi.getResponse();

                // With no body or no data the UI is left unchanged, and the next fetch may start.
                if (mPostResponseModel != null && mPostResponseModel.getData() != null) {
                    // The display touches views, so it is posted to the UI thread. apiCalling is
                    // reset only after it has run, so a fetch requested before the runnable runs
                    // is skipped.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.v(TAG, "Map" + mCommunityId);
                            displayPostDetails(mCommunityId, mPostId, mPostResponseModel);
                            apiCalling = false;
                        }
                    });

                } else {
                    apiCalling = false;
                }
                break;
            }

            // Any other request id only stops the loaders and leaves apiCalling as it was.
            default:
                break;
        }
    }

    @Override
    public void onErrorOccur(APIBaseClass responseObject, final int responseCode) {
        // Error callbacks can arrive off the main thread, so the dialogs are posted to it. The
        // 1003 to 1007 codes come from the web-service layer. Once the user has left the screen
        // only the spinners are stopped.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressBarUtil.dismissProgressDialog();
                progressView.stop();
                apiCalling = false;
                if (getActivity() == null) {
                    return;
                }
                switch (responseCode) {

                    // The first four cases show fixed English texts that name the failure. The
                    // network case asks the user to check connectivity, and any other code falls
                    // back to the default_message string.
                    case CONNECTION_CLIENT_PROTOCOL_EXCEPTION:
                        UtilMethods.displayAlertDialogBox(getResources().getString(R.string.app_name),
                                "ClientProtocolException", ONE_BUTTON, mActivity, "Ok");

                        break;

                    case CONNECTION_IO_EXCEPTION:
                        UtilMethods.displayAlertDialogBox(getResources().getString(R.string.app_name),
                                "Failed connecting to Obveria server! Please try again later!",
                                ONE_BUTTON, mActivity, "Ok");

                        break;

                    case CONNECTION_UNSUPPORTED_ENCODING_EXCEPTION:
                        UtilMethods.displayAlertDialogBox(getResources().getString(R.string.app_name),
                                "UnsupportedEncodingException", ONE_BUTTON, mActivity, "Ok");

                        break;

                    case CONNECTION_CERTIFICATE_EXCEPTION:

                        UtilMethods.displayAlertDialogBox(getResources().getString(R.string.app_name),
                                "SSL Certificate Exception", ONE_BUTTON, mActivity, "Ok");
                        break;
                    case CONNECTION_NETWORK_NOT_AVAILABLE:

                        UtilMethods.displayAlertDialogBox(getResources().getString(R.string.app_name),
                                "Please check your internet connectivity.", ONE_BUTTON, mActivity, "Ok");
                        break;

                    default:
                        UtilMethods.displayAlertDialogBox(getResources().getString(R.string.app_name),
                                mActivity.getResources().getString(R.string.default_message), ONE_BUTTON, mActivity, "Ok");


                        break;
                }
            }
        });


    }

    /**
     * Rebuilds the panel's detail list from scratch: old rows are removed, then one row is
     * inflated per field, with the field name as its label. Text-like types (text, money,
     * paragraph, date, time, selection, number) show the value with each </br> turned into a
     * newline, and show - when it is null or empty. Email, image, multi_selection and website rows
     * get their own display or click handling. A type not listed keeps its label and the layout's
     * own description text.
     */
    public void displayPostDetails(String communityId, String postId, final PostResponseModel postResponseModel) {
        mLinearView.removeAllViews();
        // The title is the first field's value, read from the field rather than the parameter.
        // An empty data list leaves the title empty.
        mTxtPostTitle.setText(mPostResponseModel.getData().isEmpty() ? "" : mPostResponseModel.getData().get(0).getValue());
        if (postResponseModel != null) {
            // The count comes from the reply and is later overwritten by comment_count broadcasts.
            mTxtCommentCount.setText("" + postResponseModel.getComments_count());
        }
        if (postResponseModel != null && postResponseModel.getData().size() > 0) {
            List<SearchPostDataModel> searchPostDataModel = postResponseModel.getData();

            for (int i = 0; i < searchPostDataModel.size(); i++) {
                // mContainer only supplies layout parameters, since attachToRoot is false. The row
                // is added to mLinearView at the end of the loop.
                View rowView = LayoutInflater.from(mActivity).inflate(R.layout.row_post_details, mContainer, false);
                TextView mTxtLabel = (TextView) rowView.findViewById(R.id.post_row_title);
                final TextView mTxtData = (TextView) rowView.findViewById(R.id.post_row_desc);

                String label = searchPostDataModel.get(i).getName();
                mTxtLabel.setText(label);

                if ("text".equalsIgnoreCase(searchPostDataModel.get(i).getType())) {

                    if (searchPostDataModel.get(i).getValue() != null && !"".equalsIgnoreCase(searchPostDataModel.get(i).getValue())) {
                        // The pattern <\/br> matches the literal text </br>, because an escaped
                        // slash is just a slash in a Java regex; for example, a</br>b becomes a
                        // and b on two lines.
                        mTxtData.setText(searchPostDataModel.get(i).getValue().replaceAll("<\\/br>", "\n"));
                    } else {
                        mTxtData.setText("-");
                    }

                } else if ("email".equalsIgnoreCase(searchPostDataModel.get(i).getType())) {
                    if (searchPostDataModel.get(i).getValue() != null && !"".equalsIgnoreCase(searchPostDataModel.get(i).getValue())) {
                        // The recipient is captured in a final local, so each row's click listener
                        // keeps that row's own address.
                        final String emailValue = searchPostDataModel.get(i).getValue().replaceAll("<\\/br>", "\n");
                        mTxtData.setText(searchPostDataModel.get(i).getValue().replaceAll("<\\/br>", "\n"));
                        mTxtData.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // ACTION_SEND with the message/rfc822 type, wrapped in a chooser,
                                // lets the user pick a mail app. The subject and body are the
                                // fixed words subject and message.
                                Intent email = new Intent(Intent.ACTION_SEND);
                                email.putExtra(Intent.EXTRA_EMAIL, new String[]{emailValue});
                                email.putExtra(Intent.EXTRA_SUBJECT, "subject");
                                email.putExtra(Intent.EXTRA_TEXT, "message");

                                //need this to prompts email client only
                                email.setType("message/rfc822");

                                mActivity.startActivity(Intent.createChooser(email, "Choose an Email client :"));
                            }
                        });

                    } else {
                        mTxtData.setText("-");
                    }

                } else if ("money".equalsIgnoreCase(searchPostDataModel.get(i).getType())) {

                    if (searchPostDataModel.get(i).getValue() != null && !"".equalsIgnoreCase(searchPostDataModel.get(i).getValue())) {
                        mTxtData.setText(searchPostDataModel.get(i).getValue().replaceAll("<\\/br>", "\n"));
                    } else {
                        mTxtData.setText("-");
                    }

                } else if ("image".equalsIgnoreCase(searchPostDataModel.get(i).getType())) {

                    final ImageView mImvImage = (ImageView) rowView.findViewById(R.id.post_row_image);

                    // For loading, the raw value is appended to the media base address, while the
                    // popup receives the raw value itself.
                    final String url = searchPostDataModel.get(i).getValue();

                    if (!TextUtils.isEmpty(url)) {
                        mTxtData.setVisibility(View.GONE);
                        mImvImage.setVisibility(View.VISIBLE);
                        mImvImage.setTag(searchPostDataModel.get(i).getName());
                        // Picasso loads the image asynchronously into the ImageView and shows the
                        // launcher icon both while loading and on failure.
                        Picasso.with(mActivity).load(Uri.parse("http://media-server.example/" + url)).placeholder(R.drawable.ic_launcher_obveria).error(R.drawable.ic_launcher_obveria).into(mImvImage);
                        mImvImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // On click, the title is read from the model's first field at that
                                // moment, saved under postValue in shared preferences, and passed
                                // to the popup as its title.
                                final String postValue = mPostResponseModel.getData().get(0).getValue();
                                SharedPreferencesUtil.getInstance().setStringValue("postValue", postValue);
                                showPopUp(url, postValue);

                            }
                        });

                    } else {
                        // With no URL the image stays hidden, and the text shows the no-image
                        // message instead of -.
                        mImvImage.setVisibility(View.GONE);
                        mTxtData.setText(UtilMethods.getStringResource(R.string.no_image_msg));

                    }

                } else if ("paragraph".equalsIgnoreCase(searchPostDataModel.get(i).getType())) {

                    if (searchPostDataModel.get(i).getValue() != null && !"".equalsIgnoreCase(searchPostDataModel.get(i).getValue())) {
                        mTxtData.setText(searchPostDataModel.get(i).getValue().replaceAll("<\\/br>", "\n"));
                    } else {
                        mTxtData.setText("-");
                    }

                } else if ("date".equalsIgnoreCase(searchPostDataModel.get(i).getType())) {

                    if (searchPostDataModel.get(i).getValue() != null && !"".equalsIgnoreCase(searchPostDataModel.get(i).getValue())) {
                        mTxtData.setText(searchPostDataModel.get(i).getValue().replaceAll("<\\/br>", "\n"));
                    } else {
                        mTxtData.setText("-");
                    }

                } else if ("time".equalsIgnoreCase(searchPostDataModel.get(i).getType())) {

                    if (searchPostDataModel.get(i).getValue() != null && !"".equalsIgnoreCase(searchPostDataModel.get(i).getValue())) {
                        mTxtData.setText(searchPostDataModel.get(i).getValue().replaceAll("<\\/br>", "\n"));
                    } else {
                        mTxtData.setText("-");
                    }

                } else if ("selection".equalsIgnoreCase(searchPostDataModel.get(i).getType())) {

                    if (searchPostDataModel.get(i).getValue() != null && !"".equalsIgnoreCase(searchPostDataModel.get(i).getValue())) {
                        mTxtData.setText(searchPostDataModel.get(i).getValue().replaceAll("<\\/br>", "\n"));
                    } else {
                        mTxtData.setText("-");
                    }
                } else if ("multi_selection".equalsIgnoreCase(searchPostDataModel.get(i).getType())) {

                    List<String> values = searchPostDataModel.get(i).getValues();
                    if (searchPostDataModel.get(i).getValues() != null
                            && !values.isEmpty()) {

                        String textToShow = "";
                        // Each entry starts with a tab, and every entry but the last ends with a
                        // newline. For example, [a, b] gives "\ta\n\tb".
                        for (int j = 0; j < values.size() - 1; j++) {
                            textToShow = textToShow + "\t" + values.get(j) + "\n";
                        }
                        // The last entry is added after the loop without a newline, so a single
                        // entry [a] gives just \ta.
                        textToShow = textToShow + "\t" + values.get(values.size() - 1);
                        mTxtData.setText(textToShow);
                    } else {
                        mTxtData.setText("-");
                    }


                } else if ("website".equalsIgnoreCase(searchPostDataModel.get(i).getType())) {

                    if (searchPostDataModel.get(i).getValue() != null && !"".equalsIgnoreCase(searchPostDataModel.get(i).getValue())) {

                        // The value is shown blue and underlined to mark it as a link, and a click
                        // opens it with ACTION_VIEW.
                        final String urlValue = searchPostDataModel.get(i).getValue().replaceAll("<\\/br>", "\n");
                        mTxtData.setText(urlValue);
                        mTxtData.setTextColor(mActivity.getResources().getColor(R.color.blue_background));
                        mTxtData.setPaintFlags(mTxtData.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                        mTxtData.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    Intent urlIntent=new Intent(Intent.ACTION_VIEW);
                                    urlIntent.setData(Uri.parse(urlValue));
                                    mActivity.startActivity(urlIntent);
                                }catch (android.content.ActivityNotFoundException anfe) {
                                    mActivity.runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            Toast.makeText(mActivity, "No Activity found to handle the click", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                        });

                    } else {
                        mTxtData.setText("-");
                    }
                } else if ("number".equalsIgnoreCase(searchPostDataModel.get(i).getType())) {

                    if (searchPostDataModel.get(i).getValue() != null && !"".equalsIgnoreCase(searchPostDataModel.get(i).getValue())) {
                        mTxtData.setText(searchPostDataModel.get(i).getValue().replaceAll("<\\/br>", "\n"));
                    } else {
                        mTxtData.setText("-");
                    }
                }
                // The row is added whatever the field type.
                mLinearView.addView(rowView);
            }

        }
    }

    /**
     * Replaces every /t/ segment in the path with /f/, so a/t/b.jpg becomes a/f/b.jpg, then opens
     * the full-screen activity with the image_url and title extras. With FLAG_ACTIVITY_CLEAR_TOP,
     * if a full-screen activity is already in the task, the activities above it are closed before
     * it receives this intent.
     */
    public void showPopUp(String url, String value) {
        if (url.contains("/t/")) {
            url = url.replace("/t/", "/f/");
        }

        Intent intent = new Intent(mActivity, FullScreenActivity.class);
        intent.putExtra("image_url", url);
        intent.putExtra("title", value);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mActivity.startActivity(intent);
    }


}
