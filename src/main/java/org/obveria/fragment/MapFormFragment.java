/*
 * Lets the user pick a form template (a "layer"), mark a point, polyline or polygon on a Google
 * map, and open DynamicFormActivity with those coordinates, while the posts in the visible area
 * are drawn as markers and shapes. onAttach reads the token and community arguments, and onCreate
 * requests the template list. onTaskCompleted sends the FORMS_API reply to showList, which opens
 * the layer chooser or picks the single template. Camera changes fetch posts for the visible
 * bounds, which come back as COMMUNITY_RESPONSE and reach showPostsOnMap. The taps go into
 * mDrawnPoints in tap order, with a marker for each in mHotspotAreaMarkers, and drawType picks
 * which drawing rules the handlers follow.
 */
package org.obveria.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.obveria.R;
import org.obveria.activity.DynamicFormActivity;
import org.obveria.adapters.TemplateListAdapter;
import org.obveria.database.ObveriaDB;
import org.obveria.interfaces.OnTaskCompleteCallBack;
import org.obveria.model.FormResponseModel;
import org.obveria.model.PolylinePoint;
import org.obveria.model.PostFormTemplateModel;
import org.obveria.model.PostListResponse;
import org.obveria.model.UserSelectedCommunityResponseModel;
import org.obveria.util.Constant;
import org.obveria.util.LocationUtils;
import org.obveria.util.ProgressBarUtil;
import org.obveria.util.UtilMethods;
import org.obveria.webservices.APIBaseClass;
import org.obveria.webservices.FormsApi;
import org.obveria.webservices.UserSelectedAllCommunityForSelectedTemplateApi;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

/**
 * showing the map with user community post and the current location of the user.
 */
@SuppressWarnings("ResourceType")
public class MapFormFragment extends BaseFragment implements OnTaskCompleteCallBack, GoogleMap.OnInfoWindowClickListener, View.OnClickListener,LocationListener,
        GoogleMap.OnMapLongClickListener, GoogleMap.OnMarkerDragListener, GoogleMap.OnMarkerClickListener,GoogleMap.OnMapClickListener,
        GoogleMap.OnMapLoadedCallback,GoogleMap.OnCameraChangeListener,Constant {

    /**
     * Used as the log tag and also sent to the post detail dialog as its screen_name.
     */
    private static final String TAG =  MapFormFragment.class.getSimpleName();

    private TextView polygonTv;
    private TextView polylineTv;
    private TextView pointTv;
    private ImageView mLayerSelectionBtn;
    /**
     * Static, so every instance of this fragment shares it. Its click listener is set inside
     * onMapReady, and the drawing code shows or hides it based on how many points are drawn.
     */
    private static Button mNextBtn;
    /**
     * Copied from BaseFragment in onAttach. It is static because the static helpers
     * showRecentlyAddedPolyline and showRecentlyAddedPolygon read colours through it.
     */
    private  static Activity mActivity;
    /**
     * Stays null until onMapReady runs. Every drawing method dereferences it, so it is used only
     * from map callbacks or after the map is ready.
     */
    private static GoogleMap mMap;
    /**
     * Builder and dialog for the layer chooser. callFormApi and callPostListApiForSelectedTemplate
     * show the progress dialog only when alert exists and is not showing.
     */
    private AlertDialog.Builder alertDialog;
    private AlertDialog alert;
    /**
     * Root view shared across instances. onCreateView detaches it from its old parent before
     * inflating a new one.
     */
    private static View view;
    /**
     * Starts at 12 and then holds the camera zoom cut to an int, for example 11.7 becomes 11. It
     * is sent to the form as a string.
     */
    private int mUserCurrentZoom = 12;
    private PostFormTemplateModel[] postFormTemplateModel;
    private FormResponseModel formResponseModel;
    private FormsApi formsApi;
    private ArrayList<PostFormTemplateModel> postFormTemplateModelValue;
    private UserSelectedAllCommunityForSelectedTemplateApi mSelectedCommunityApi;
    /**
     * Posts from the latest area fetch. onMarkerClick searches them to find the post behind a
     * tapped marker.
     */
    private List<PostListResponse> communityPostsModel;
    /**
     * previousBounds is the visible area before the latest camera change. onCameraChange compares
     * it with currentBounds to decide whether to refetch.
     */
    private LatLngBounds currentBounds;
    private LatLngBounds previousBounds;
    /**
     * The template chosen in the chooser or taken from the first template by loadDynamicForm. Post
     * fetches do nothing while it is null.
     */
    private PostFormTemplateModel formModelOfSelectedTemplate;
    /**
     * Public and static so the host can set it through setDataOnMapFormFragment. onStart reads it
     * to decide how much of the drawing to clear.
     */
    public static boolean loadMapWithoutPost =  true;
    /**
     * The lowest zoom reached so far, starting at 13. onCameraChange refetches posts when the
     * camera zooms out past it.
     */
    private int lowestZoomLevel = 13;
    private String postType;
    /**
     * showList overwrites it for each template in turn, so it ends up holding the flag of the last
     * template in the list.
     */
    private boolean postModerationRequired;
    private String mTokenValue;
    private String mCommunityId;
    private String mCommunityName;
    private String mCommunityType;
    /**
     * True until the "tap the map" message has been shown. showMessage sets it to false, so the
     * message is animated in at most once.
     */
    private boolean mHidden = true;
    private TextView mTxtMessageView;

    /**
     * Id to identify a location permission request.
     */
    private static final int  MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 222;

    /**
     * Request code used when the dynamic form is opened for a drawn post.
     */
    private static final int ALREADY_POST_ADDED_REQUEST_CODE = 1003;

    /**
     * Created by checkLocationService and set to null when location permission is refused. onStart
     * and onStop connect or disconnect it only while it is non-null.
     */
    private LocationUtils locationUtils;

    /**
     * Kept from onCreateView so the info window adapter can inflate its contents later.
     */
    private LayoutInflater mLayoutInflater;

    /**
     * Collects coordinates passed to addLatLngToBound. showPostsOnMap clears it before each post
     * refresh.
     */
    private static ArrayList<LatLng> mBoundLatlng = new ArrayList<>();

    /**
     * Markers for a post the user just added, put here by setDataOnMapFormFragment. onMarkerClick
     * ignores clicks on them.
     */
    private static HashMap<Marker,String> mRecentlyAddedPostMarker = new HashMap<>();

    //Variables used to draw point ,polygon and polyline
    private Polyline mCurrentPolyline;
    /**
     * Handles to the shapes currently drawn. Switching modes or onStart removes them from the map.
     */
    private Polygon mCurrentPolygon;
    private Marker mCurrentPoint;

    /**
     * POLYLINE_WIDTH draws the user's own shapes. POLYGON_STROKE_WIDTH draws post shapes and
     * recently added shapes.
     */
    private static final int POLYLINE_WIDTH = 5;
    private static final int POLYGON_STROKE_WIDTH = 8;

    /**
     * Markers of the drawing in progress. In polyline and polygon mode, the marker at index i
     * belongs to mDrawnPoints at index i, and drag and delete rely on that order.
     */
    private ArrayList<Marker>mHotspotAreaMarkers = new ArrayList<>();

    /**
     * Coordinates of the drawing in progress. Its size decides whether Next is shown: one for a
     * point, two for a polyline, three for a polygon.
     */
    private ArrayList<LatLng> mDrawnPoints = new ArrayList<>();

    /**
     * The latest map tap. showPostsOnMap sets it back to null after a mode switch.
     */
    private LatLng drawGeoPoint;

    /**
     * Both branches that test this flag add the point the same way; only the flag itself changes.
     */
    private boolean mIsFirstPoint = true;

    /**
     * The one polyline shown for the drawing. Each new tap removes it and adds a fresh polyline
     * built from all the points.
     */
    private Polyline mLastPolyline;

    /**
     * Starts as false. removePolylineMarker edits the point and marker lists only while it is
     * false.
     */
    private boolean mDrawMode = false;

    /**
     * One of "point", "polyline" or "polygon", always compared case-insensitively. initView starts
     * it at "point".
     */
    private String drawType;

    /**
     * The single point-mode marker. While it is non-null, a tap in point mode adds nothing.
     */
    private Marker marker;

    private Polygon mLastPolygon;

    private ArrayList<LatLng> polyLinesArrayPoints= new ArrayList<>();

    /**
     * Record which mode button is highlighted, so a mode switch can reset the button that was
     * active before.
     */
    private boolean isPointSelected = false;

    private boolean isPolylineSelected = false;

    private boolean isPolygonSelected = false;

    /**
     * Post shapes drawn on the map. The click handlers walk these lists to put every shape except
     * the tapped one back to its default colours.
     */
    private ArrayList<Polygon> mPolygons = new ArrayList<>();

    private ArrayList<Polyline> mPolyLines = new ArrayList<>();

    /**
     * Maps a polygon or polyline id to its post data as [postId, label, createdBy, commentsCount,
     * latestChildId, icon]. The click handlers read these items by position, 0 to 5.
     */
    private HashMap<String,ArrayList<String>>  mPolygonPostMap = new HashMap<>();

    /**
     * Post point markers from showPostsOnMap. onMarkerClick opens post details only for markers in
     * this map.
     */
    private HashMap<Marker,String> mPreviousPostMarker = new HashMap<>();

    /**
     * The post shapes currently highlighted. Other taps reset them to the default colours.
     */
    private Polyline selectedPolyline;

    private Polygon selectedPolygon;

    /**
     * Corners of the visible area, set in onCameraChange and sent by getPosts as the request
     * bounds.
     */
    private LatLng northeast;

    private LatLng southwest;

    boolean markerClicked;
    /**
     * True until the first location fix has centred the camera, so later fixes do not move the
     * map.
     */
    private boolean boundFlag = true;

    /**
     * A mode switch sets it to false. The next showPostsOnMap then clears drawGeoPoint and sets it
     * back to true.
     */
    private boolean drawStatusChange = true;

    /**
     * True after a single-point post is shown by setDataOnMapFormFragment. While true,
     * showPostsOnMap does not redraw the user's drawing.
     */
    private boolean isPostAddedOnMap = false;

    Location location;
    /**
     * Runs before onCreate, so mActivity, the token and the community id are ready when onCreate
     * requests the template list. The token is read from the local database's user details, and
     * the three community values come from the arguments if there are any.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.v(TAG, "MapFormFragment - onAttach()");
        ProgressBarUtil.dismissProgressDialog();
        mActivity = super.mActivity;
        //getting token from sqlite database
        mTokenValue = ObveriaDB.getInstance().getUserDetails().get("token");
        if(getArguments() != null) {
            mCommunityId = getArguments().getString("community_id");
            mCommunityName = getArguments().getString("community_name");
            mCommunityType = getArguments().getString("community_type");

        }

    }

    /**
     * Shows the progress dialog, which onResume later dismisses. Reuses the static view by
     * detaching it from its previous parent first, because a view can have only one parent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(TAG, "MapFormFragment - onCreateView()");
        ProgressBarUtil.showProgressDialog(mActivity);
        mLayoutInflater = inflater;
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        try {
            // If inflation throws InflateException, the catch does nothing and the static view
            // from an earlier call is returned.
            view = inflater.inflate(R.layout.fragment_form_map, container, false);
            initView(view);
        } catch (InflateException e) {
              /* map is already there, just return view as it is */
        }
        return view;
    }

    /**
     * Makes the toolbar the action bar without a title, moves the my-location button, and starts
     * in point mode with the point button highlighted and the other two buttons shown unselected.
     */
    private void initView(View view) {
        final Toolbar toolBar = (Toolbar) view.findViewById(R.id.toolbar_map_form_fragment);
        ((AppCompatActivity) mActivity).setSupportActionBar(toolBar);
        ((AppCompatActivity) mActivity).getSupportActionBar().setDisplayShowTitleEnabled(false);

        // change the my-location button position
        View locationButton = ((View) view.findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("2"));
// position on bottom
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
        // Replaces the default top alignment with bottom alignment, and adds 30-pixel right and
        // bottom margins.
        rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        rlp.setMargins(0, 0, 30, 30);

        final TextView communityName = (TextView) toolBar.findViewById(R.id.toolbar_community_name);
        communityName.setText(mCommunityName);
        mLayerSelectionBtn = (ImageView) view.findViewById(R.id.layer_selection_btn);
        mLayerSelectionBtn.setOnClickListener(this);
        pointTv = (TextView) view.findViewById(R.id.map_point_tv);
        // Point mode is the default, so drawType, isPointSelected and the point button's colours
        // must agree from the start.
        drawType=  "point";
        isPointSelected = true;
        GradientDrawable pointDrawable = (GradientDrawable)pointTv.getBackground();
        pointDrawable.setColor(getResources().getColor(R.color.color_primary));
        pointTv.setTextColor(getResources().getColor(R.color.white));
        pointTv.setOnClickListener(this);
        polylineTv = (TextView) view.findViewById(R.id.map_polyline_tv);
        polylineTv.setOnClickListener(this);
        polygonTv = (TextView) view.findViewById(R.id.map_polygon_tv);
        GradientDrawable polygonDrawable = (GradientDrawable)polygonTv.getBackground();
        polygonDrawable.setColor(getResources().getColor(R.color.white));
        polylineTv.setTextColor(getResources().getColor(R.color.color_primary));
        polygonTv.setOnClickListener(this);
        mNextBtn = (Button) view.findViewById(R.id.form_map_nextBtn);
        mTxtMessageView = (TextView) view.findViewById(R.id.form_map_tap_msg);
    }


    /**
     * Static so the static code paths and the post code can share one list.
     */
    private static void addLatLngToBound(LatLng latLng){
        mBoundLatlng.add(latLng);
    }




    /**
     * Draws a shape for a post that was just added. A drawType other than polygon or polyline
     * draws nothing.
     */
    private static void addRecentlyAddedPolygonPolyline(ArrayList<LatLng> polylineMarkers,String drawType){
        if(drawType.equalsIgnoreCase("polygon")){
            showRecentlyAddedPolygon(polylineMarkers);
        }else if(drawType.equalsIgnoreCase("polyline")) {
            showRecentlyAddedPolyline(polylineMarkers);
        }
    }

    /**
     * Copies each point into a new LatLng and draws a clickable polyline that is
     * POLYGON_STROKE_WIDTH wide. The shape is not stored, so nothing here removes it later.
     */
    private static void showRecentlyAddedPolyline(ArrayList<LatLng> polygonPoints) {
        ArrayList<LatLng> latLngs  = new ArrayList<>();
        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.width(POLYGON_STROKE_WIDTH).color(mActivity.getResources().getColor(R.color.polyline_color));
        for(int i = 0; i < polygonPoints.size(); i++){
            LatLng latLng = new LatLng(polygonPoints.get(i).latitude,polygonPoints.get(i).longitude);
            latLngs.add(latLng);
        }
        Polyline polyline = mMap.addPolyline(polylineOptions.addAll(latLngs));
        polyline.setClickable(true);
    }

    /**
     * Like showRecentlyAddedPolyline, but draws a filled, clickable polygon that is not kept in
     * any list.
     */
    private static void showRecentlyAddedPolygon(ArrayList<LatLng> polygonPoints) {
        ArrayList<LatLng> latLngs  = new ArrayList<>();
        PolygonOptions polygonOptions = new PolygonOptions();
        polygonOptions.strokeWidth(POLYGON_STROKE_WIDTH).strokeColor(mActivity.getResources().getColor(R.color.polyline_color));
        for(int i = 0; i < polygonPoints.size(); i++){
            LatLng latLng = new LatLng(polygonPoints.get(i).latitude,polygonPoints.get(i).longitude);
            latLngs.add(latLng);
        }
        Polygon polygon = mMap.addPolygon(polygonOptions.addAll(latLngs));
        polygon.setClickable(true);
        polygon.setFillColor(mActivity.getResources().getColor(R.color.default_polygon_color));
    }

    /**
     * Enables the options menu, sets up location if permission is already held (or not needed
     * before API 23), and requests the template list whatever the permission state is.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "MapFormFragment - onCreate()");
        // allow the menu
        setHasOptionsMenu(true);
        if (Build.VERSION.SDK_INT >= 23) {
            // runtime permissions are needed from Marshmallow on
            if (mActivity.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                // The permission request is posted to the UI thread. Until permission is granted,
                // locationUtils stays null, and onStart and onStop leave location alone.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ActivityCompat.requestPermissions(mActivity,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
                    }
                });

            } else {
                checkLocationService();
            }

        } else {
            checkLocationService();
        }



        //get list of templates of post, point, polygon or polylines
        showTemplatesList();

    }

    /**
     * Saves each fix. The first non-null fix that arrives after the map is ready centres the
     * camera at zoom 13. A fix that comes before onMapReady leaves boundFlag true, so a later fix
     * does the centring.
     */
    @Override
    public void onLocationChanged(Location location) {


        this.location  = location;

        if (mMap != null && location != null && boundFlag) {

            boundFlag = false;

            mMap.moveCamera(
                    CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 13));

        }
    }

    /**
     * Set as the map-loaded callback in onMapReady. It enables the my-location layer when
     * permission is held, asks for permission otherwise, and registers the click, marker, drag,
     * long-press and info-window handlers used for drawing.
     */
    @Override
    public void onMapLoaded() {
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        if (ContextCompat.checkSelfPermission(mActivity,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Request permission.
            ActivityCompat.requestPermissions(mActivity,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
        }else{
            mMap.setMyLocationEnabled(true);
        }

        mMap.setOnMapClickListener(MapFormFragment.this);

        mMap.setOnMarkerClickListener(this);

        mMap.setOnMarkerDragListener(this);

        mMap.setOnMapLongClickListener(this);
        // The info window of a drawn marker shows a delete prompt, and tapping it calls
        // onInfoWindowClick, which deletes that marker and its point.
        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            // Use default InfoWindow frame
            @Override
            public View getInfoWindow(Marker args) {
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {

                // Getting view from the layout file info_window_layout
                View v = mLayoutInflater.inflate(R.layout.info_window_layout, null);

                // Getting reference to the TextView showing the delete message
                TextView deleteMessageTv = (TextView) v.findViewById(R.id.delete_msg_tv);

                deleteMessageTv.setText(getResources().getString(R.string.delete_marker));
                // Returning the view containing InfoWindow contents
                return v;

            }
        });
        mMap.setOnInfoWindowClickListener(this);
        markerClicked = false;
    }

    /**
     * Only forwards to callFormApi. The reply comes back through onTaskCompleted as FORMS_API.
     */
    private void showTemplatesList() {

        callFormApi(mCommunityId, mTokenValue);
    }

    /**
     * Looks up the child SupportMapFragment and waits for its map. If the fragment is missing,
     * mMap stays null and no Next handler is set.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.v(TAG, "MapFormFragment - onActivityCreated()");
    try {
            SupportMapFragment supFrag = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.form_map_map_view);
            if (supFrag != null) {
                supFrag.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        // This is where the shared mMap is set. The camera listener added here
                        // starts the post fetches, because it fills currentBounds.
                        mMap = googleMap;
                        mMap.setOnCameraChangeListener(MapFormFragment.this);
                        mMap.setOnMapLoadedCallback(MapFormFragment.this);
                        mMap.setOnMapClickListener(MapFormFragment.this);
                        mNextBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The point count must fit the mode, or the click is ignored. For
                                // example, two taps in polygon mode give a size of 2, which is
                                // below 3, so the method returns and nothing opens.
                                if (mDrawnPoints != null && mUserCurrentZoom != 0) {
                                    if(mDrawnPoints.size()>= 1 && drawType.equalsIgnoreCase("point")){
                                        postType = "point";
                                    }else if (mDrawnPoints.size() >= 2 && drawType.equalsIgnoreCase("polyline")) {
                                        postType = "polyline";
                                    } else if (mDrawnPoints.size() >= 3 && drawType.equalsIgnoreCase("polygon")) {
                                        postType = "polygon";
                                    }else {
                                        return;
                                    }

                                    // With no template chosen yet, the first template from the
                                    // forms response is used. This needs formResponseModel to be
                                    // loaded already.
                                    if(formModelOfSelectedTemplate == null){
                                        loadDynamicForm(0);
                                    }

                                    Intent intent = new Intent(mActivity, DynamicFormActivity.class);
                                    intent.putExtra("community_id", mCommunityId);
                                    intent.putExtra("community_name", mCommunityName);
                                    intent.putExtra("user_zoom_level", "" + mUserCurrentZoom);
                                    intent.putExtra("template_model_data", formModelOfSelectedTemplate);
                                    intent.putExtra("post_moderation_required", formModelOfSelectedTemplate.isRequire_post_moderation());
                                    intent.putExtra("selected_template_id", formModelOfSelectedTemplate.getId());

                                    // Shapes are sent as a parcelable point list; a single point
                                    // is sent as user_lat and user_lon strings. Point mode always
                                    // has exactly one point, so it takes the else branch.
                                    if(mDrawnPoints.size() > 1){
                                        intent.putParcelableArrayListExtra("polyline_points", mDrawnPoints);
                                        intent.putExtra("post_type", postType);
                                    }else{
                                        intent.putExtra("user_lat", "" + mDrawnPoints.get(0).latitude);
                                        intent.putExtra("user_lon", "" + mDrawnPoints.get(0).longitude);
                                        intent.putExtra("post_type", postType);
                                    }
                                    // Started from the activity with request code 1003, so the
                                    // result goes to the host activity and not to this fragment.
                                    mActivity.startActivityForResult(intent,ALREADY_POST_ADDED_REQUEST_CODE);

                                } else {
                                    // This branch runs only when mDrawnPoints is null or the zoom
                                    // is 0. The message is shown once.
                                    if(mHidden){
                                        showMessage();
                                    }
                                }

                            }
                        });
                    }
                });
            }
    }catch (InflateException e) {
        Log.e(TAG, "Couldn't inflate", e);
    }
    }


    /**
     * Makes the hint visible, animates it in, and clears mHidden so it is not shown again.
     */
    private void showMessage() {
        mTxtMessageView.setVisibility(View.VISIBLE);
        UtilMethods.showAnimated(mTxtMessageView,0);
        mHidden = false;
    }

    /**
     * Detaches the shared view from its parent if it exists. Otherwise it inflates the plain map
     * layout into the static view with no parent.
     */
    private void createView(LayoutInflater inflater) {
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        } else {
            view = inflater.inflate(R.layout.fragment_map, null);
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        Log.v(TAG, "MapFormFragment - onStart()");

        // When loadMapWithoutPost is false, the whole drawing is removed: the point, the shapes,
        // the markers and the points, and Next is hidden. Otherwise only the markers and points
        // are cleared.
        if(!loadMapWithoutPost){
                if (mCurrentPoint != null) {
                    mCurrentPoint.remove();
                }

                if (mCurrentPolyline != null) {
                    // Resetting marker lets the next tap in point mode place a new marker.
                    marker = null;
                    mCurrentPolyline.remove();
                }

                if (mCurrentPolygon != null) {
                    marker = null;
                    mCurrentPolygon.remove();
                }

                removeMarkers();
                if (mDrawnPoints != null) {
                    mDrawnPoints.clear();
                }

            mNextBtn.setVisibility(View.GONE);
        }else{
            removeMarkers();
            if (mDrawnPoints != null) {
                mDrawnPoints.clear();
            }

        }

        Log.v(TAG, "MapFormFragment - loadMapWithoutPost  "+loadMapWithoutPost);


        // Connects location only if permission is held and locationUtils exists. onStop does the
        // same checks before disconnecting.
        if (Build.VERSION.SDK_INT >= 23) {
            if (mActivity.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED && locationUtils != null) {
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

    /**
     * Dismisses the progress dialog that onCreateView showed.
     */
    @Override
    public void onResume() {
        super.onResume();
        ProgressBarUtil.dismissProgressDialog();
    }

    /**
     * Disconnects location under the same conditions that onStart used to connect it.
     */
    @Override
    public void onStop() {
        super.onStop();
        Log.v(TAG, "MapFormFragment - onStop()");
        if (Build.VERSION.SDK_INT >= 23) {
            if (mActivity.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED && locationUtils != null) {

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
    /**
     * If permission is granted, creates LocationUtils through checkLocationService and connects
     * right away. If it is refused, or the request is cancelled with empty results, locationUtils
     * becomes null, so onStart and onStop skip location.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    checkLocationService();
                    // The screen is already started, so connect here as onStart does.
                    locationUtils.connectLocationService();
                } else {
                    locationUtils = null;
                }

            }

        }
    }

    /**
     * Creates a new LocationUtils each time it is called. If location services are off, it shows a
     * dialog that can open the system location settings; the Cancel button only closes the dialog.
     */
    private void checkLocationService() {
        locationUtils = new LocationUtils(mActivity,this);
        if (!locationUtils.isLocationServiceEnabled()) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
            dialog.setMessage(mActivity.getResources().getString(R.string.gps_network_not_enabled));
            dialog.setPositiveButton(mActivity.getResources().getString(R.string.open_location_settings), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent myIntent = new Intent(
                            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    mActivity.startActivity(myIntent);
                }
            });
            dialog.setNegativeButton(mActivity.getString(R.string.btn_lbl_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {

                }
            });
            dialog.show();
        }
    }


    /**
     * Keeps the previous and current visible bounds and their corners, truncates the zoom, and may
     * fetch posts twice in one call, once for zooming out past the lowest zoom and once for moving
     * past the previous area.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        Log.v(TAG,"zoom level  :  "+cameraPosition.zoom);
        previousBounds  = currentBounds;
        // Setting currentBounds here is what lets callPostListApiForSelectedTemplate run. Before
        // the first camera change it returns early.
        currentBounds = mMap.getProjection().getVisibleRegion().latLngBounds;

         northeast = currentBounds.northeast;
         southwest = currentBounds.southwest;

        if(cameraPosition.zoom != mUserCurrentZoom){
            mUserCurrentZoom = (int)cameraPosition.zoom;
        }

        // lowestZoomLevel only ever moves down, tracking the lowest zoom reached (starting at 13).
        // Zooming out past it refetches posts for the wider area. A zoom of 2 triggers the fetch
        // but does not lower the threshold.
        if(lowestZoomLevel > mUserCurrentZoom){
            if(mUserCurrentZoom != 2) {
                lowestZoomLevel = mUserCurrentZoom;
            }
            callPostListApiForSelectedTemplate(formModelOfSelectedTemplate);
        }

        // Refetches when either new corner lies outside the previous area. Panning east pushes the
        // northeast corner out and causes a fetch; zooming in keeps both corners inside and causes
        // none.
        if(previousBounds != null) {
            if (!previousBounds.contains(currentBounds.northeast) || !previousBounds.contains(currentBounds.southwest)) {
                callPostListApiForSelectedTemplate(formModelOfSelectedTemplate);
            }
        }
    }


    /**
     * Saves the tap and lets drawing apply the rules of the current mode.
     */
    @Override
    public void onMapClick(final LatLng point) {
        drawGeoPoint  = point;
        drawing(point);
    }


    /**
     * Point mode adds a green, draggable marker only when none exists. Polyline and polygon modes
     * add a marker and extend the shape. Any other drawType replaces the current marker and point.
     * Each path adds to mHotspotAreaMarkers in the same order as mDrawnPoints.
     */
    private void drawing(LatLng point) {
        if(drawType.equalsIgnoreCase("point") && marker == null){
            marker = mMap.addMarker(new MarkerOptions()
                    .position(point)
                    .draggable(true)
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
            mHotspotAreaMarkers.add(marker);
            if (mIsFirstPoint) {
                mIsFirstPoint = false;
                mDrawnPoints.add(point);
                mCurrentPoint = marker;
            }else{
                mDrawnPoints.add(point);
                mCurrentPoint = marker;
            }
            // Point mode keeps at most one point, so reaching a size of one is what shows Next.
            if (mDrawnPoints.size() == 1) {
                mNextBtn.setVisibility(View.VISIBLE);
            }
        }else if(drawType.equalsIgnoreCase("polyline")){
            // In shape modes each tap adds its own marker. That marker's index matches the point
            // index that addHotspotAreaPolyline appends next.
            mHotspotAreaMarkers.add(mMap.addMarker(new MarkerOptions()
                    .position(point)
                    .draggable(true)
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN))));
            addHotspotAreaPolyline(point);
        }else if(drawType.equalsIgnoreCase("polygon")){
           mHotspotAreaMarkers.add(mMap.addMarker(new MarkerOptions()
                   .position(point)
                   .draggable(true)
                   .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN))));
            addHotspotAreaPolyline(point);
        }else {
            if (marker != null) {
                marker.remove();
            }
            mHotspotAreaMarkers.remove(marker);
            if (mDrawnPoints != null) {
                mDrawnPoints.clear();
            }
            marker = mMap.addMarker(new MarkerOptions()
                    .position(point)
                    .draggable(true)
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
            mHotspotAreaMarkers.add(marker);
            if (mIsFirstPoint) {
                mIsFirstPoint = false;
                mDrawnPoints.add(point);
                mCurrentPoint = marker;
            }else{
                mDrawnPoints.add(point);
                mCurrentPoint = marker;
            }
            if (mDrawnPoints.size() == 1) {
                mNextBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    private void addHotspotAreaPolyline(LatLng latLng) {
        // Appends the tap to polyLinesArrayPoints and then draws the matching shape. A drawType
        // other than polyline or polygon adds the point to polyLinesArrayPoints only.
        if (mDrawnPoints == null)
            mDrawnPoints = new ArrayList<>();
        polyLinesArrayPoints.add(latLng);
        if(drawType.equalsIgnoreCase("polyline")){
            drawPolyline(latLng);
        }else if(drawType.equalsIgnoreCase("polygon")){
            drawPolygon(latLng);
        }
    }

    /**
     * Adds the point at the end of the list, then removes the old polyline and draws a new one
     * through all points. Three taps produce three polylines, and only the last one stays on the
     * map. Next appears from two points on.
     */
    public void drawPolyline(LatLng latLng) {
        PolylineOptions options = new PolylineOptions();
        options.width(POLYLINE_WIDTH).color(getResources().getColor(R.color.polyline_color));
        // Remove the last polyline to avoid polyline duplication
        if (mLastPolyline != null) {
            mLastPolyline.remove();
        }
        if (mIsFirstPoint) {
            mIsFirstPoint = false;
            mDrawnPoints.add(latLng);
        }else {
           // Inserting at index size is the same as appending.
           mDrawnPoints.add(mDrawnPoints.size(), latLng);
        }
        if (mDrawnPoints.size() >= 1) {
            mLastPolyline = mMap.addPolyline(options.addAll(mDrawnPoints));
            mCurrentPolyline = mLastPolyline;
        }
        if (mDrawnPoints.size() >= 2) {
            mNextBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same as drawPolyline, but draws a filled polygon. It is drawn from the first point on, even
     * while it has only one or two points, and Next appears only from three points on.
     */
    public void drawPolygon(LatLng latLng) {
        PolygonOptions options = new PolygonOptions();
        options.strokeWidth(POLYLINE_WIDTH).strokeColor(getResources().getColor(R.color.polyline_color));
        options.fillColor(getResources().getColor(R.color.default_polygon_color));
        // Remove the last polygon to avoid polygon duplication
        if (mLastPolygon != null) {
            mLastPolygon.remove();
        }
        if (mIsFirstPoint) {
            mIsFirstPoint = false;
            mDrawnPoints.add(latLng);
        }else{
            mDrawnPoints.add(mDrawnPoints.size(), latLng);
        }
        if (mDrawnPoints.size() >= 1) {
            mLastPolygon = mMap.addPolygon(options.addAll(mDrawnPoints));
            mLastPolygon.setFillColor(getResources().getColor(R.color.default_polygon_color));
            mCurrentPolygon = mLastPolygon;
        }
        if (mDrawnPoints.size() >= 3) {
            mNextBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tapping a post marker resets the highlighted shapes and opens that post's details. A
     * recently added marker does nothing. Any other marker in the three modes shows the delete
     * info window. Returning true stops the map's default marker handling.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        if (mPreviousPostMarker.containsKey(marker)) {
            Log.d("MM", "Marker click");
            //Change the color of selected polygon/polyline
            if(selectedPolygon != null){
                selectedPolygon.setStrokeColor(getResources().getColor(R.color.polyline_color));
                selectedPolygon.setFillColor(getResources().getColor(R.color.default_polygon_color));
            }

            if(selectedPolyline != null){
                selectedPolyline.setColor(getResources().getColor(R.color.polyline_color));
            }
            updatePostDetailUI(marker, communityPostsModel);
        }else if(mRecentlyAddedPostMarker.containsKey(marker)){
        }else {
            if (drawType.equalsIgnoreCase("point")) {
                marker.showInfoWindow();

            }else if(drawType.equalsIgnoreCase("polyline")){
                marker.showInfoWindow();
            }else if(drawType.equalsIgnoreCase("polygon")){
                marker.showInfoWindow();
            }
        }
        return true;
    }

    /**
     * Finds the marker's index by id and removes the marker and the point at that index, then
     * redraws the shape from what is left. For example, markers [m0,m1,m2] and points [p0,p1,p2]
     * become [m0,m2] and [p0,p2] when m1 is removed.
     */
    private void removePolylineMarker(Marker marker) {

        int selectedLocation = -1;

        for (int i = 0; i < mHotspotAreaMarkers.size(); i++) {
            if (marker.getId().equals(mHotspotAreaMarkers.get(i).getId())) {
                selectedLocation = i;
                break;
            }
        }

        // Works on the lists only when the marker is one of the drawing markers and mDrawMode is
        // false.
        if (selectedLocation >= 0 && !mDrawMode && mHotspotAreaMarkers.contains(marker)) {
            // Removing the last marker empties both lists.
            if (mHotspotAreaMarkers.size() == 1) {
                mHotspotAreaMarkers.clear();
                if (mDrawnPoints != null)
                    mDrawnPoints.clear();
                mIsFirstPoint = false;
            }else {
                if (marker.getId().equals(mHotspotAreaMarkers.get(0).getId())) {
                    // If there is one more point than markers, the extra trailing point is dropped
                    // before the point at the marker's index is removed.
                    if (mDrawnPoints.size() - 1 == mHotspotAreaMarkers.size()) {
                        mDrawnPoints.remove(mDrawnPoints.size() - 1);
                    }
                    if (mDrawnPoints != null)
                        mDrawnPoints.remove(0);
                    mHotspotAreaMarkers.remove(selectedLocation);
                }else {
                    if ((mDrawnPoints.size() - 1) == mHotspotAreaMarkers.size()) {
                        mDrawnPoints.remove(mDrawnPoints.size() - 1);
                    }
                    mDrawnPoints.remove(selectedLocation);
                    mHotspotAreaMarkers.remove(selectedLocation);
                }
            }
        }

        // Redraws only when two or more points remain, in both modes. With fewer, the old shape is
        // removed and nothing replaces it.
        if(drawType.equalsIgnoreCase("polyline")){
            PolylineOptions options = new PolylineOptions();
            options.width(POLYLINE_WIDTH).color(getResources().getColor(R.color.polyline_color));
            removeLastPolyLine();
            if (mDrawnPoints.size() >= 2) {
                mLastPolyline = mMap.addPolyline(options.addAll(mDrawnPoints));
                mCurrentPolyline = mLastPolyline;
            }
        }else if(drawType.equalsIgnoreCase("polygon")){
            PolygonOptions options = new PolygonOptions();
            options.strokeWidth(POLYLINE_WIDTH).strokeColor(getResources().getColor(R.color.polyline_color));
            options.fillColor(getResources().getColor(R.color.default_polygon_color));
            removeLastPolygon();
            if (mDrawnPoints.size() >= 2) {
                mLastPolygon = mMap.addPolygon(options.addAll(mDrawnPoints));
                mLastPolygon.setFillColor(getResources().getColor(R.color.default_polygon_color));
                mCurrentPolygon = mLastPolygon;
            }
        }
    }



    @Override
    public void onMapLongClick(LatLng point) {
        // A long press places a point only in point mode. It replaces the existing marker and point.
        if(drawType.equalsIgnoreCase("point")) {
            // The old marker is removed from the map. The new marker uses the default marker
            // colour, not green.
            if (marker != null) {
                marker.remove();
            }
            marker = mMap.addMarker(new MarkerOptions()
                    .position(point)
                    .draggable(true));
            mHotspotAreaMarkers.add(marker);
            mIsFirstPoint = false;
            mDrawnPoints.clear();
            mDrawnPoints.add(point);
            mCurrentPoint = marker;
        }

    }

    @Override
    public void onMarkerDragStart(Marker marker) {

    }

    /**
     * Called for each drag step, so the shape follows the marker live. The marker's index in
     * mHotspotAreaMarkers selects which point to move.
     */
    @Override
    public void onMarkerDrag(Marker marker) {
        if (mHotspotAreaMarkers.contains(marker)) {
            for (int i = 0; i < mHotspotAreaMarkers.size(); i++) {
                if (marker.getId().equals(mHotspotAreaMarkers.get(i).getId())) {
                    redrawHotspotAreaPolyline(i, marker.getPosition());
                    break;
                }
            }
        }
    }
    private void redrawHotspotAreaPolyline(int position, LatLng latLng)
    {
        // Relies on point and marker indexes matching. The shape is redrawn only when two or more
        // points exist.
        mDrawnPoints.set(position, latLng);
        //in case of clicked marker is the starting point of line then we have to update the end point also.
        if (position == 0 && mDrawnPoints.size() - 1 == mHotspotAreaMarkers.size()) {
            mDrawnPoints.set(mDrawnPoints.size() - 1, latLng);
        }
        if(drawType.equalsIgnoreCase("polyline")) {
            PolylineOptions options = new PolylineOptions();
            options.width(POLYLINE_WIDTH).color(getResources().getColor(R.color.polyline_color));
            removeLastPolyLine();
            if (mDrawnPoints.size() >= 2) {
                mLastPolyline = mMap.addPolyline(options.addAll(mDrawnPoints));
                mCurrentPolyline = mLastPolyline;
            }
        }else if(drawType.equalsIgnoreCase("polygon")){
            PolygonOptions options = new PolygonOptions();
            options.strokeWidth(POLYLINE_WIDTH).strokeColor(getResources().getColor(R.color.polyline_color));
            options.fillColor(getResources().getColor(R.color.default_polygon_color));
            removeLastPolygon();
            if (mDrawnPoints.size() >= 2) {
                mLastPolygon = mMap.addPolygon(options.addAll(mDrawnPoints));
                mLastPolygon.setFillColor(getResources().getColor(R.color.default_polygon_color));
                mCurrentPolygon = mLastPolygon;
            }
        }
    }
    /**
     * Removes the handle from the map but leaves the field pointing at it.
     */
    private void removeLastPolyLine()
    {
        if (mLastPolyline != null)
            mLastPolyline.remove();
    }

    private void removeLastPolygon()
    {
        if (mLastPolygon != null)
            mLastPolygon.remove();
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {

    }


    //Removes all the drawn markers from the map.
    private void removeMarkers() {
        // Removes the drawing markers from the map and empties the list. The callers clear
        // mDrawnPoints separately.
        for (Marker marker : mHotspotAreaMarkers) {
            marker.remove();
        }

        mHotspotAreaMarkers.clear();
    }


    //handling clicks :
    @Override
    public void onClick(View v) {
    // Each mode button sets drawType, clears the old drawing through commonDraw, highlights itself
    // and resets the one button flagged before it. The layer button reopens the chooser using the
    // cached response.
    switch (v.getId()){
        case R.id.map_point_tv:
            drawType = "point";
            isPointSelected = true;
            // Clearing drawStatusChange makes the next post refresh forget the last tap.
            drawStatusChange =  false;
            // Passing true clears the point-mode marker whenever a shape is removed. The 1 is the
            // point count that keeps Next visible.
            commonDraw(true,1);
            //highlight the selected button
            GradientDrawable pointDrawable = (GradientDrawable)pointTv.getBackground();
            pointDrawable.setColor(getResources().getColor(R.color.color_primary));
            pointTv.setTextColor(getResources().getColor(R.color.white));
            // Only the first flagged button found is reset, polygon first, then polyline.
            if(isPolygonSelected){
                deselectPolygonButton();
            }else if(isPolylineSelected){
                deselectPolylineButton();
            }
            break;

        // Polyline mode needs two points for Next. The polyline button is coloured with
        // setBackgroundColor, and deselectPolylineButton undoes it the same way.
        case R.id.map_polyline_tv:
            drawType = "polyline";
            isPolylineSelected = true;
            drawStatusChange =  false;
            commonDraw(false,2);
            commonDrawPolygonAndPolyline();
            //highlight the selected button
            polylineTv.setBackgroundColor(getResources().getColor(R.color.color_primary));
            polylineTv.setTextColor(getResources().getColor(R.color.white));
            if(isPointSelected){
                deselectPointButton();
            }else if(isPolygonSelected){
                deselectPolygonButton();
            }
            break;

        case R.id.map_polygon_tv:
            drawType = "polygon";
            isPolygonSelected = true;
            drawStatusChange =  false;
            commonDraw(false,3);
            commonDrawPolygonAndPolyline();
            //highlight the selected button
            GradientDrawable polygonTvDrawableSet = (GradientDrawable)polygonTv.getBackground();
            polygonTvDrawableSet.setColor(getResources().getColor(R.color.color_primary));
            polygonTv.setTextColor(getResources().getColor(R.color.white));
            if(isPointSelected){
                deselectPointButton();
            }else if(isPolylineSelected){
                deselectPolylineButton();
            }
            break;

        case R.id.layer_selection_btn:
            // If the template list never loaded, formResponseModel is null, and showList shows a
            // toast and closes the activity.
            showList(formResponseModel,true);
            break;

        }
    }

    private void deselectPolygonButton(){
        isPolygonSelected = false;
        polygonTv.setTextColor(getResources().getColor(R.color.color_primary));
        GradientDrawable polygonDrawable = (GradientDrawable)polygonTv.getBackground();
        polygonDrawable.setColor(getResources().getColor(R.color.white));
    }
    private void deselectPolylineButton(){
        isPolylineSelected = false;
        polylineTv.setBackgroundColor(getResources().getColor(R.color.white));
        polylineTv.setTextColor(getResources().getColor(R.color.color_primary));
    }
    private void deselectPointButton(){
        isPointSelected = false;
        GradientDrawable pointDrawableSet = (GradientDrawable)pointTv.getBackground();
        pointDrawableSet.setColor(getResources().getColor(R.color.white));
        pointTv.setTextColor(getResources().getColor(R.color.color_primary));
    }

    //removes a drawn point before drawing a polyline or polygon
    private void commonDrawPolygonAndPolyline(){
        // Does anything only when a point marker was drawn. It removes that marker, all drawing
        // markers and the points.
        if (mCurrentPoint != null) {
            mCurrentPoint.remove();
            removeMarkers();
            if (mDrawnPoints != null) {
                mDrawnPoints.clear();
            }
        }
    }
    private void commonDraw(boolean mapPoint,int size){
        // Resets any highlighted post shapes, then removes the current polyline or polygon with
        // its markers and points. It hides Next and shows it again only if the remaining point
        // count equals size.
        if(selectedPolygon != null){
            selectedPolygon.setStrokeColor(getResources().getColor(R.color.polyline_color));
            selectedPolygon.setFillColor(getResources().getColor(R.color.default_polygon_color));
        }

        if(selectedPolyline != null){
            selectedPolyline.setColor(getResources().getColor(R.color.polyline_color));
        }
        if (mCurrentPolyline != null) {
            if(mapPoint)
            {
                marker = null;
            }

            mCurrentPolyline.remove();
            removeMarkers();
            if (mDrawnPoints != null) {
                mDrawnPoints.clear();
            }
        }
        if (mCurrentPolygon != null) {
            if(mapPoint)
            {
                marker = null;
            }
            mCurrentPolygon.remove();
            removeMarkers();
            if (mDrawnPoints != null) {
                mDrawnPoints.clear();
            }
        }
        mNextBtn.setVisibility(View.GONE);
        // Example: with a single point drawn, tapping point mode again leaves one point, and 1
        // equals the size 1, so Next stays visible.
        if (mDrawnPoints != null && mDrawnPoints.size() == size) {
            mNextBtn.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onInfoWindowClick(Marker marker) {
        // Point mode removes the marker, resets the marker field and clears all points. In the
        // shape modes, the marker is removed and removePolylineMarker drops its point and redraws
        // the shape.
        if(drawType.equalsIgnoreCase("point")) {
            mHotspotAreaMarkers.remove(marker);
            if(marker!=null) {
                marker.remove();
                this.marker =null;
            }
            mDrawnPoints.remove(marker);
            if (mDrawnPoints != null)
                mDrawnPoints.clear();
            if (mIsFirstPoint) {
                mIsFirstPoint = true;
            }
        }
        else if(drawType.equalsIgnoreCase("polyline")){
            marker.remove();
            removePolylineMarker(marker);
        }else if(drawType.equalsIgnoreCase("polygon")){
            marker.remove();
            removePolylineMarker(marker);
        }
        // Next is hidden once no drawing markers remain.
        if (mHotspotAreaMarkers.isEmpty()) {
            mNextBtn.setVisibility(View.GONE);
        }
    }

    public void callFormApi(String communityId,String tokenValue) {
        // When offline, only an alert is shown and no request is made.
        if (UtilMethods.isOnline()) {
            // On the first call alert is still null, so only the dialog from onCreateView is
            // showing. Later calls show progress while the chooser is hidden.
            if (alert != null && alert.isShowing() == false) {
                ProgressBarUtil.showProgressDialog(mActivity);
            }
            Log.v(TAG,"COmm id : "+communityId+" - token = "+tokenValue);

            // A community id of "-1" sends no request. A null token passes this check and is sent
            // as given; an empty token goes to the second branch and is sent as an empty string.
            if (!"".equalsIgnoreCase(tokenValue) && !"-1".equals(communityId)) {
                formsApi = new FormsApi(mActivity, communityId, tokenValue);
                formsApi.executeRequest(FORMS_API, this);
            } else if (!"-1".equals(communityId)) {
                formsApi = new FormsApi(mActivity, communityId, "");
                formsApi.executeRequest(FORMS_API, this);
            }
        } else {
            showAlertDialog(mActivity.getResources().getString(R.string.no_network_message));
        }
    }
    private void showList(FormResponseModel formResponseModel,boolean isLayerSelectionBtnClicked) {
        ProgressBarUtil.dismissProgressDialog();
        // With no response at all, the screen is closed.
        if (formResponseModel == null) {
            Toast.makeText(mActivity, "Data sync failed from server", Toast.LENGTH_SHORT).show();
            mActivity.finish();
            return;
        }
        if (formResponseModel.getMessage() != null) {
            showAlertDialog(formResponseModel.getMessage());
            return;
        }


        //List of templates from the model(FormResponseModel)
        postFormTemplateModelValue = new ArrayList<>();

        //postFormTemplateModel array(just like "templates": [{},{}]) is getting by the getTemplates method of formResponseModel(Model)
        postFormTemplateModel = formResponseModel.getTemplates();

        // An empty template array falls through and does nothing. A null array shows the default
        // error message.
        if (postFormTemplateModel != null) {
            int length = postFormTemplateModel.length;
            if (length > 0) {
                //taking each template from the postFormTemplateModel(Model) to the list
                for (int i = 0; i < length; i++) {
                    //add the template to postFormTemplateModelValue
                    postFormTemplateModelValue.add(postFormTemplateModel[i]);

                    //getting the moderation flag of the template with isRequire_post_moderation method
                    boolean isModerationRequired = postFormTemplateModel[i].isRequire_post_moderation();
                    // Each template overwrites the flag, so templates with flags [true, false]
                    // leave it false.
                    if (isModerationRequired){
                        postModerationRequired = true;
                    } else {
                        postModerationRequired = false;
                    }

                }

                if (!postFormTemplateModelValue.isEmpty()) {
                    // From the layer button, the chooser opens for any number of templates. On the
                    // first load it opens only when there are two or more, and a single template
                    // is used straight away for the post fetch and the form.
                    if(isLayerSelectionBtnClicked){
                        if(postFormTemplateModelValue.size() >= 1 ){
                            chooseLayerWindow(postFormTemplateModelValue);
                        }
                    }else{
                        if (postFormTemplateModelValue.size() > 1) {
                            chooseLayerWindow(postFormTemplateModelValue);
                        } else {
                            callPostListApiForSelectedTemplate(postFormTemplateModel[0]);
                            loadDynamicForm(0);
                        }
                    }
                }
            }


        } else {
            showAlertDialog(mActivity.getString(R.string.default_message));
        }
    }

    /**
     * time to select the layers
     */
    private void chooseLayerWindow(ArrayList<PostFormTemplateModel> postFormTemplateModelValue) {
        // Builds a chooser that cannot be cancelled, with a custom title and the templates in a
        // ListView. The list order is the order of formResponseModel's templates, so a tapped
        // position is also an index into that array.
        alertDialog = new AlertDialog.Builder(mActivity);
        View convertView = mActivity.getLayoutInflater().inflate(R.layout.template_list_dialog, null);
        alertDialog.setView(convertView);
        TextView title = new TextView(mActivity);
        title.setBackgroundColor(getResources().getColor(R.color.color_secondary));
        title.setGravity(Gravity.CENTER);
        title.setPadding(10, 10, 10, 10);
        title.setText("Choose a Layer");
        title.setTextColor(Color.WHITE);
        title.setTextSize(20);
        alertDialog.setCustomTitle(title);
        alertDialog.setCancelable(false);
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Releasing Back closes the whole activity, because the dialog cannot be
                // cancelled.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    mActivity.finish();

                }
                // Returning false lets the dialog go on processing the key.
                return false;
            }
        });
        final ListView templateList = (ListView) convertView.findViewById(R.id.template_lv);
        final TemplateListAdapter templateListAdapter = new TemplateListAdapter(mActivity, 0, postFormTemplateModelValue);
        templateList.setAdapter(templateListAdapter);
        alert = alertDialog.create();
        alert.show();
        templateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                formModelOfSelectedTemplate = (PostFormTemplateModel) templateList.getItemAtPosition(position);
                // A template that does not allow new posts shows an alert and keeps the chooser
                // open.
                if (formModelOfSelectedTemplate.isDisallow_new_post()) {
                    showAlertDialog(getString(R.string.mapform_fragment_disallow_new_post));
                } else {
                    // Dismisses the chooser before the post fetch, then loads the form for the
                    // same position and starts the tutorial.
                    alert.dismiss();
                    callPostListApiForSelectedTemplate(formModelOfSelectedTemplate);
                    loadDynamicForm(position);
                    showcase();
                }
            }
        });
    }

    private void callPostListApiForSelectedTemplate(PostFormTemplateModel selectedItem) {
        // The non-short-circuit | evaluates all three conditions. The method returns when offline,
        // when there is no template, or before the first camera change.
        if (!UtilMethods.isOnline() | selectedItem == null | currentBounds == null)
            return;
        // Progress is shown only while the chooser exists and is hidden.
        if (alert != null && alert.isShowing() == false) {
            ProgressBarUtil.showProgressDialog(mActivity);
        }
        String templateId = selectedItem.getId();
        getPosts(templateId,mCommunityId);
    }

    private void getPosts(String selectedTemplateId,String userSelectedCommunity) {
        Log.d("TAG", "showPosts : " + userSelectedCommunity);
        // northeast and southwest are set together with currentBounds in onCameraChange, so the
        // early return in callPostListApiForSelectedTemplate ensures they are present.
        String ne_lat = "" + northeast.latitude;
        String ne_lon = "" + northeast.longitude;
        String sw_lat = "" + southwest.latitude;
        String sw_lon = "" + southwest.longitude;


        // A null community id sends no request. Any exception while building or sending the
        // request is printed and ignored.
        if (userSelectedCommunity != null  ) {
            try {
                mSelectedCommunityApi = new UserSelectedAllCommunityForSelectedTemplateApi(mActivity,
                        userSelectedCommunity, selectedTemplateId, sw_lat, sw_lon, ne_lat, ne_lon);
                mSelectedCommunityApi.executeRequest(COMMUNITY_RESPONSE, this);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void processApiResponse(UserSelectedCommunityResponseModel communityResponseModel, int responseId) {
        ProgressBarUtil.dismissProgressDialog();
        if (communityResponseModel != null) {
            // Keeps the whole response in a shared static field of UtilMethods.
            UtilMethods.mCommunityResponseModel = communityResponseModel;
            switch (responseId) {

                case COMMUNITY_RESPONSE:
                    communityPostsModel = communityResponseModel.getPosts();
                    // An empty post list clears the whole map, drawing included, and nothing is
                    // redrawn.
                    if (communityPostsModel.size() >= 1) {
                        showPostsOnMap(communityPostsModel);
                    } else {
                        mMap.clear();
                    }
                    break;
            }
        }
    }

    private void showPostsOnMap(List<PostListResponse> communityPostsData) {
        // clear() removes every marker and shape, including the user's unsaved drawing. The code
        // below redraws that drawing from mDrawnPoints.
        mMap.clear();
        // The bound points are rebuilt from the posts drawn below.
        mBoundLatlng.clear();

        //adding previous  point or polygon or polylines, drawn again from their points as tapped
        if (!isPostAddedOnMap) {
            // Replays the saved taps through drawing with the drawing state reset, so the markers
            // and shape come back in the current mode. For example, three polygon points are
            // replayed as three taps. In point mode only the first replayed point gets a marker.
            ArrayList<LatLng> drawnPoints = new ArrayList<>(mDrawnPoints);
            mDrawnPoints.clear();
            mHotspotAreaMarkers.clear();
            marker = null;
            mIsFirstPoint = true;
            for (LatLng drawnPoint : drawnPoints) {
                drawing(drawnPoint);
            }
        }
        // After the draw mode has been switched, the next post refresh forgets the stored tap.
        if (!drawStatusChange) {
            // Clearing drawGeoPoint here makes the first refresh after a mode switch forget the
            // last tap.
            drawStatusChange = true;
            drawGeoPoint = null;
        }




        if(communityPostsData != null){
            if(communityPostsData.size() > 0) {
                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                // The my-location layer is enabled again when permission is held, because clear()
                // does not remove it but this block re-checks permission anyway.
                if (ContextCompat.checkSelfPermission(mActivity,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // Request permission.
                    ActivityCompat.requestPermissions(mActivity,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
                } else {
                    mMap.setMyLocationEnabled(true);
                }



                for (PostListResponse communityPost : communityPostsData) {
                    // The icon path from the post is put after a fixed base address.
                    String icon = "http://posts.example/" + communityPost.getIcon();
                    Marker m = null;
                    ArrayList<LatLng> latLngs = new ArrayList<>();
                    // A post with more than one coordinate is drawn as a shape of its layer type,
                    // with the first child's id as the latest child. Any other post is drawn as a
                    // point marker.
                    if (communityPost.getLatlngs().size() > 1) {
                        for (PolylinePoint polylinePoint : communityPost.getLatlngs()) {
                            LatLng latLng = new LatLng(polylinePoint.getLat(),
                                    polylinePoint.getLon());
                            latLngs.add(latLng);
                            addLatLngToBound(latLng);
                        }

                        if (latLngs.size() > 0) {
                            //check if child post is added for this map post point or not.
                            if (communityPost.getChildren().size() >= 1) {
                                addHotspotAreaPolylineToShowAllPostOnMap(latLngs,communityPost.getId(), communityPost.getLabel(),communityPost.getCreated_by(),communityPost.getLayer_type(),communityPost.getComments_count(),communityPost.getTemplate_id(),communityPost.getChildren().get(0).getId(),icon);
                            }else
                            {
                                addHotspotAreaPolylineToShowAllPostOnMap(latLngs,communityPost.getId(), communityPost.getLabel(),communityPost.getCreated_by(),communityPost.getLayer_type(),communityPost.getComments_count(),communityPost.getTemplate_id(),null,icon);
                            }
                        }
                    } else {
                        LatLng latLng = new LatLng(communityPost.getLat(), communityPost.getLon());
                        try {
                            // The icon is downloaded on the calling thread, so each point post
                            // holds up the loop until its bitmap arrives.
                            Bitmap markerIcon =  Ion.with(mActivity).load(icon).asBitmap().get(); //this is blocking
                            // Scales the icon to 50 by 50 pixels, without filtering.
                            Bitmap smallMarkerIcon =  Bitmap.createScaledBitmap(markerIcon, 50, 50, false);
                             m = mMap.addMarker(new MarkerOptions()
                                    .position(latLng)
                                    .icon(BitmapDescriptorFactory.fromBitmap(smallMarkerIcon)));
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        }
                        // If the icon download fails, m stays null and no marker is added, but the
                        // coordinate is still added to the bound list.
                        addLatLngToBound(latLng);



                        // Only markers that were placed are registered, so that onMarkerClick can
                        // open their details.
                        if (m != null) {
                            mPreviousPostMarker.put(m, m.getId());
                        }
                    }
                }

                }
            }
        }



    /**
     * This method will update the detail of a particular post by getting post id.
     *
     * @param marker            selected post
     * @param communityPostData all posts detail
     */
    protected void updatePostDetailUI(Marker marker, List<PostListResponse> communityPostData) {

        // Matches the marker to a post by position, not by id. If nothing matches, no dialog
        // opens.
        PostListResponse communityPostModel = findPostForMarker(marker, communityPostData);
        if (communityPostModel != null) {
            String selectedPostId = communityPostModel.getId();
            Log.v(TAG, "selectedPostId " + selectedPostId);
            String label = communityPostModel.getLabel();
            Log.v(TAG, "Label " + label);
            String createdBy = communityPostModel.getCreated_by();
            Log.v(TAG, "createdBy " + createdBy);
            String commentsCount = communityPostModel.getComments_count();
            Log.v(TAG, "commentsCount " + commentsCount);
            String templateid = communityPostModel.getTemplate_id();
            Log.v(TAG, "templateid " + templateid);
            String postIcon = "http://posts.example/" + communityPostModel.getIcon();


            // The first child is taken as the latest child post.
            if (communityPostModel.getChildren().size() >= 1) {
                String lastestChildId = communityPostModel.getChildren().get(0).getId();
                Log.v(TAG, "lastestChildId " + lastestChildId);
                showPostDetailsDialog(label, createdBy, commentsCount, selectedPostId, templateid, lastestChildId,postIcon);
            } else {
                showPostDetailsDialog(label, createdBy, commentsCount, selectedPostId, templateid, null, postIcon);
            }
        }
    }

    /**
     * This method will find post by marker
     *
     * @param marker            selected post marker
     * @param communityPostData List of communitypost
     * @return post
     */
    private PostListResponse findPostForMarker(Marker marker, List<PostListResponse> communityPostData) {
        // Returns the first post that has a coordinate within 1 metre of the marker. For a shape
        // every vertex is checked, so a marker 0.5 m from any vertex of a polygon post matches
        // that post.
        for (PostListResponse communityPostModel : communityPostData) {
            // distanceBetween writes the distance in metres into index 0 of this array.
            float[] distance = {0};
            if (communityPostModel.getLatlngs().size() > 1) {
                for (PolylinePoint postModel : communityPostModel.getLatlngs()) {
                    Location.distanceBetween(postModel.getLat(), postModel.getLon(),
                            marker.getPosition().latitude, marker.getPosition().longitude, distance);
                    if (distance[0] < 1.0F) {
                        return communityPostModel;
                    }
                }
            } else {
                Location.distanceBetween(communityPostModel.getLat(), communityPostModel.getLon(),
                        marker.getPosition().latitude, marker.getPosition().longitude, distance);
                if (distance[0] < 1.0F) {
                    return communityPostModel;
                }
            }
        }
        return null;
    }

    /**
     * this method will load dialog with selected post detail.
     *
     * @param postLabel         post label
     * @param postCreatedBy     to know which is the id of the creator
     * @param latestChildPostId last post id
     * @param commentsCount     no of comments
     * @param selectedPostId    id of the selected post
     * @param templateId        id of the template the post belongs to
     */
    private void showPostDetailsDialog(String postLabel, String postCreatedBy, String commentsCount, String selectedPostId, String templateId, String latestChildPostId,String postIcon) {
        // Bundles the post fields together with this fragment's community values and shows
        // PostDetailDialogFragment through the activity's framework fragment manager, using an
        // empty tag.
        PostDetailDialogFragment postDetailDialogFragment = new PostDetailDialogFragment();
        String screenName = TAG;
        String flowType = "PostFlow";
        Bundle bundle = new Bundle();
        bundle.putString("post_label", postLabel);
        bundle.putString("post_created_by", postCreatedBy);
        bundle.putString("post_comment_count", commentsCount);
        bundle.putString("screen_name", screenName);
        bundle.putString("selected_post_id", selectedPostId);
        bundle.putString("community_id", mCommunityId);
        bundle.putString("community_name", mCommunityName);
        bundle.putString("community_type", mCommunityType);
        bundle.putString("template_id", templateId);
        bundle.putString("latest_child_post_id", latestChildPostId);
        bundle.putString("flow_type", flowType);
        bundle.putString("post_icon", postIcon);
        postDetailDialogFragment.setArguments(bundle);
        postDetailDialogFragment.show(mActivity.getFragmentManager(), "");
        // The dialog style is set after show has been called.
        postDetailDialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogAnimation);
    }



    /**
     * to bound the zoom level with newPath
     *
     * @param newPath points that the bounds have to include
     * @return latlngBounds
     */

    public LatLngBounds setMapBounds(ArrayList<LatLng> newPath) {

        // Includes every point. LatLngBounds.Builder.build throws IllegalStateException when no
        // point was included, so an empty list fails here.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        for (LatLng loc : newPath) {

            builder.include(loc);
        }
        return builder.build();
    }




    /**
     * Picks the drawing method from the post's layer type. Types other than polygon or polyline
     * draw nothing, and the post is then not clickable.
     */
    private void addHotspotAreaPolylineToShowAllPostOnMap(ArrayList<LatLng> polylineMarkers,String postId, String label,
                                                          String createdBy,String drawType,String commentsCount,
                                                          String templateId, String lastestChildPostId,String icon){

                if(drawType.equalsIgnoreCase("polygon")){
                    showPolygon(polylineMarkers,postId, label,createdBy,commentsCount,templateId,lastestChildPostId,icon);
                }else if(drawType.equalsIgnoreCase("polyline")) {
                    showPolyline(polylineMarkers,postId, label,createdBy,commentsCount,templateId,lastestChildPostId,icon);
                }
            }



    /**
     * Draws a filled, clickable polygon, keeps it in mPolygons and stores its post data under its
     * id.
     */
    private void showPolygon(ArrayList<LatLng> polygonPoints,String postId,
                             String label,String createdBy,String commentsCount,String templateId,String latestChildPostd,String postIcon) {
        ArrayList<LatLng> latLngs  = new ArrayList<>();
        PolygonOptions polygonOptions = new PolygonOptions();
        polygonOptions.strokeWidth(POLYGON_STROKE_WIDTH).strokeColor(getResources().getColor(R.color.polyline_color));
        for(int i = 0; i < polygonPoints.size(); i++){
            LatLng latLng = new LatLng(polygonPoints.get(i).latitude,polygonPoints.get(i).longitude);
            latLngs.add(latLng);
        }
        Polygon polygon = mMap.addPolygon(polygonOptions.addAll(latLngs));
        polygon.setClickable(true);
        polygon.setFillColor(getResources().getColor(R.color.default_polygon_color));
        mPolygons.add(polygon);
        ArrayList<String>  polygonData = new ArrayList<>();
        polygonData.add(postId);
        polygonData.add(label);
        polygonData.add(createdBy);
        polygonData.add(commentsCount);
        polygonData.add(latestChildPostd);

        polygonData.add(postIcon);
        mPolygonPostMap.put(polygon.getId(), polygonData);
        // There is one polygon click listener for the whole map, so each call replaces it. All
        // polygons share the listener from the latest call, and it finds each polygon's data by
        // id.
        mMap.setOnPolygonClickListener(new GoogleMap.OnPolygonClickListener() {
            @Override
            public void onPolygonClick(Polygon polygon) {
                //Change the color of last selected polyline
                if(selectedPolyline != null){
                    selectedPolyline.setColor(getResources().getColor(R.color.polyline_color));
                }

                polygon.setStrokeColor(getResources().getColor(R.color.selected_polygon_stroke_color));
                polygon.setFillColor(getResources().getColor(R.color.selected_polygon_color));
                ArrayList<String>  selectedPostData  = new ArrayList<>();
                // The values start empty. A polygon without stored data keeps an empty label, so
                // no dialog opens.
                String selectedPostId = "",selectedPostlabel ="",selectedPostCreatedBy="",selectedPostCommentCount="",latestChildPostId = "",postIcon ="";

                if(mPolygonPostMap.containsKey(polygon.getId())) {
                    selectedPostData = mPolygonPostMap.get(polygon.getId());
                    selectedPostId = selectedPostData.get(0);
                    selectedPostlabel = selectedPostData.get(1);
                    selectedPostCreatedBy = selectedPostData.get(2);
                    selectedPostCommentCount = selectedPostData.get(3);
                    latestChildPostId = selectedPostData.get(4);
                    postIcon = selectedPostData.get(5);


                    Log.v(TAG,"selectedPostId "+selectedPostId);
                    Log.v(TAG,"selectedPostlabel "+selectedPostlabel);
                    Log.v(TAG,"selectedPostCreatedBy "+selectedPostCreatedBy);
                    Log.v(TAG,"latestChildPostId "+latestChildPostId);
                    Log.v(TAG,"postIcon "+postIcon);
                }

                //Change the previous polygon on to default color
                if(selectedPolygon != null)
                {
                    selectedPolygon.setStrokeColor(getResources().getColor(R.color.polyline_color));
                    selectedPolygon.setFillColor(getResources().getColor(R.color.default_polygon_color));
                }
                // Highlights the tapped polygon after the previous one has been reset, so the same
                // polygon can be reselected and stay highlighted.
                polygon.setStrokeColor(getResources().getColor(R.color.selected_polygon_stroke_color));
                polygon.setFillColor(getResources().getColor(R.color.selected_polygon_color));

                selectedPolygon = polygon;
                if(!(TextUtils.isEmpty(selectedPostlabel))) {
                    showPostDetailsDialog(selectedPostlabel, selectedPostCreatedBy,selectedPostCommentCount, selectedPostId, templateId, latestChildPostId,postIcon);
                }
                // Puts every other post polygon back to the default colours.
                for(int i = 0; i < mPolygons.size(); i++){
                    Polygon polygonClicked = mPolygons.get(i);
                    if(!polygonClicked.getId().equalsIgnoreCase(polygon.getId())){
                        polygonClicked.setStrokeColor(getResources().getColor(R.color.polyline_color));
                        polygonClicked.setFillColor(getResources().getColor(R.color.default_polygon_color));
                    }
                }
            }
        });
    }


    /**
     * Works like showPolygon for polylines: it draws a clickable line POLYGON_STROKE_WIDTH wide,
     * keeps it in mPolyLines and stores its data in mPolygonPostMap under the polyline id.
     */
    private void showPolyline(ArrayList<LatLng> polygonPoints,String postId,
                              String label,String createdBy,
                              String commentsCount,String templateId,
                              String latestChildPostId,String postIcon) {
        ArrayList<LatLng> latLngs  = new ArrayList<>();
        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.width(POLYGON_STROKE_WIDTH).color(getResources().getColor(R.color.polyline_color));
        for(int i = 0; i < polygonPoints.size(); i++){
            LatLng latLng = new LatLng(polygonPoints.get(i).latitude,polygonPoints.get(i).longitude);
            latLngs.add(latLng);
        }
        Polyline polyline = mMap.addPolyline(polylineOptions.addAll(latLngs));
        polyline.setClickable(true);
        mPolyLines.add(polyline);
        ArrayList<String>  polylineData = new ArrayList<>();
        polylineData.add(postId);
        polylineData.add(label);
        polylineData.add(createdBy);
        polylineData.add(commentsCount);
        polylineData.add(latestChildPostId);
        polylineData.add(postIcon);

        mPolygonPostMap.put(polyline.getId(), polylineData);
        // One polyline click listener for the whole map, replaced on each call. It resets the
        // previous selection, highlights the tapped line and opens its details when a label is
        // stored.
        mMap.setOnPolylineClickListener(new GoogleMap.OnPolylineClickListener() {
            @Override
            public void onPolylineClick(Polyline polyline) {
                //Change the color of last selected polyline
                if(selectedPolyline != null){
                    selectedPolyline.setColor(getResources().getColor(R.color.polyline_color));
                }
                //Change the color of last selected Polygon
               if(selectedPolygon!=null){
                    selectedPolygon.setStrokeColor(getResources().getColor(R.color.polyline_color));
                    selectedPolygon.setFillColor(getResources().getColor(R.color.default_polygon_color));
                }
                polyline.setColor(getResources().getColor(R.color.selected_polygon_stroke_color));
                ArrayList<String>  selectedPostData  = new ArrayList<>();
                String selectedPostId = "",selectedPostlabel ="",selectedPostCreatedBy="",selectedPostCommentCount="",latestChildPostId = "",postIcon ="";

                if(mPolygonPostMap.containsKey(polyline.getId())) {
                    selectedPostData = mPolygonPostMap.get(polyline.getId());
                    selectedPostId = selectedPostData.get(0);
                    selectedPostlabel = selectedPostData.get(1);
                    selectedPostCreatedBy = selectedPostData.get(2);
                    selectedPostCommentCount = selectedPostData.get(3);
                    latestChildPostId = selectedPostData.get(4);
                    postIcon = selectedPostData.get(5);

                    Log.v(TAG,"selectedPostId "+selectedPostId);
                    Log.v(TAG,"selectedPostlabel "+selectedPostlabel);
                    Log.v(TAG,"selectedPostCreatedBy "+selectedPostCreatedBy);
                    Log.v(TAG,"lastestChildPostId "+latestChildPostId);
                }

                //Change the previous polygon on to default color
                if(selectedPolygon != null)
                {
                    selectedPolygon.setStrokeColor(getResources().getColor(R.color.polyline_color));
                    selectedPolygon.setFillColor(getResources().getColor(R.color.default_polygon_color));
                }
                polyline.setColor(getResources().getColor(R.color.selected_polygon_stroke_color));
                selectedPolyline = polyline;
                if(!(TextUtils.isEmpty(selectedPostlabel))) {
                    showPostDetailsDialog(selectedPostlabel, selectedPostCreatedBy,selectedPostCommentCount, selectedPostId, templateId, latestChildPostId,postIcon);
                }
                // Puts every other post polyline back to the default colour.
                for(int i = 0; i < mPolyLines.size(); i++){
                    Polyline polylineClicked = mPolyLines.get(i);
                    if(!polylineClicked.getId().equalsIgnoreCase(polyline.getId())){
                        polylineClicked.setColor(getResources().getColor(R.color.polyline_color));
                    }
                }
            }
        });
    }

       /**
        * Dismisses progress and then handles the reply on the UI thread, because the map and the
        * views may be touched only there.
        */
       @Override
    public void onTaskCompleted(APIBaseClass responseObject, int requestId) {
        ProgressBarUtil.dismissProgressDialog();
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // COMMUNITY_RESPONSE is the post list for the visible area, and FORMS_API is the template list.
                // These must match the ids passed to executeRequest.
                switch (requestId) {
                    case COMMUNITY_RESPONSE:
                        if (mSelectedCommunityApi.getResponse() != null) {
                            // Replies that arrive after the fragment has left its activity are
                            // dropped, because drawing them needs the activity's resources.
                            if (isAdded() && !isDetached()) {
                                processApiResponse(mSelectedCommunityApi.getResponse(), requestId);
                            }
                        }
                        break;

                    case FORMS_API:
                    // The forms reply is cached, so the layer button can reopen the chooser later
                    // without a new request.
                    formResponseModel = formsApi.getResponse();
                        // A response that carries a message is not passed to showList here; a
                        // missing one is, and showList closes the screen.
                        if(formResponseModel == null || formResponseModel.getMessage() == null) {
                            showList(formResponseModel,false);
                        }
                        break;

                }
            }
        });
    }

    /**
     * Only hides progress. Nothing is retried and no error is shown.
     */
    @Override
    public void onErrorOccur(APIBaseClass responseObject, int responseCode) {
        ProgressBarUtil.dismissProgressDialog();
    }


    /**
     * To show the error message occur to user
     *
     * @param textToShow message shown in the dialog
     */
    private void showAlertDialog(String textToShow) {
        // The dialog has a single OK button that only closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.app_name).setMessage(textToShow).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // This local alert hides the field of the same name, so the chooser reference used by the
        // progress checks does not change.
        AlertDialog alert = builder.create();
        alert.show();

    }


    private void loadDynamicForm(int position) {
        // Sets the selected template by position in the forms response. This needs
        // formResponseModel to be loaded and the position to be in range.
        PostFormTemplateModel[] postFormTemplateModel = formResponseModel.getTemplates();
        formModelOfSelectedTemplate = postFormTemplateModel[position];
        FormListViewFragment thisFragment = (FormListViewFragment) getActivity().getSupportFragmentManager().findFragmentByTag(FormListViewFragment.TAG); //FragmentTag is FormListViewFragment's TAG
        // The form is opened in place only when FormListViewFragment is found and visible. Its
        // arguments are taken from this fragment's own arguments.
        if (thisFragment != null && thisFragment.isVisible()) {
            DynamicFormFragment dynamicFormFragment = new DynamicFormFragment();
            Bundle args = new Bundle();
            if (postFormTemplateModel[position] != null) {
                args.putSerializable("template_model_data", postFormTemplateModel[position]);
                args.putString("user_lat",getArguments().getString("user_lat"));
                args.putString("user_lon",getArguments().getString("user_lon"));
                args.putString("post_type",getArguments().getString("post_type"));
                args.putParcelableArrayList("polyline_points",getArguments().getParcelableArrayList("polyline_points"));
                dynamicFormFragment.setArguments(args);
            }
            // Replaces the activity's container and adds the change to the back stack, so Back
            // returns to the screen shown before.
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, dynamicFormFragment).addToBackStack(null).commit();
        }
    }

    /**
     * Shows the post that was just added on the map.
     * @param bundle data of the added post
     * @param isPostAdded whether a post was added
     */
    public void setDataOnMapFormFragment(Bundle bundle,boolean isPostAdded){
        // Hides Next and, when a post was added, draws it straight away. Shapes go through the
        // static helpers and leave isPostAddedOnMap false. A point gets a red marker and sets
        // isPostAddedOnMap to true, which stops showPostsOnMap from replaying the drawing.
        loadMapWithoutPost = isPostAdded;
        mNextBtn.setVisibility(View.GONE);
        if(loadMapWithoutPost){
            Log.v(TAG, "setDataOnMapFormFragment Bundle " + bundle);
            String lat = "",
            lon = "",
            postType = "";
            ArrayList<LatLng> polylinePoints = new ArrayList<>();
            ArrayList<LatLng> latLngs = new ArrayList<>();


            if(bundle.containsKey("user_lat")){
                lat = bundle.getString("user_lat");
                Log.v(TAG,"lat "+lat);
            }
            if(bundle.containsKey("user_lon")){
                lon = bundle.getString("user_lon");
                Log.v(TAG,"lon "+lon);
            }

            if(bundle.containsKey("post_type")){
               postType  = bundle.getString("post_type");
                Log.v(TAG,"postType "+postType);
            }
            if(bundle.containsKey("polyline_points")){
                polylinePoints  = bundle.getParcelableArrayList("polyline_points");
                Log.v(TAG,"polylinePoints "+polylinePoints);
            }


            // Two or more points make a shape of the given post_type. Anything else is treated as
            // a point.
            if(polylinePoints != null && polylinePoints.size() > 1){
                isPostAddedOnMap =  false;
                for(LatLng polylinePoint:polylinePoints) {
                    LatLng latLng = new LatLng(polylinePoint.latitude,
                            polylinePoint.longitude);
                    latLngs.add(latLng);
                    addLatLngToBound(latLng);

                }
                if (latLngs.size() > 0) {
                    addRecentlyAddedPolygonPolyline(latLngs,postType);
                }
            }else{
                // The point branch needs user_lat and user_lon in the bundle. Without them,
                // parseDouble gets the empty default and throws NumberFormatException.
                LatLng latLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
                Marker m = mMap.addMarker(new MarkerOptions()
                        .position(latLng)
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
                addLatLngToBound(latLng);
                isPostAddedOnMap = true;
                // Registering the marker makes onMarkerClick ignore it.
                mRecentlyAddedPostMarker.put(m, m.getId());

            }

        }
    }



    /**
     * The remaining lifecycle overrides only log and call the superclass.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.v(TAG, "MapFormFragment - onPause()");

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.v(TAG, "MapFormFragment - onDestroyView()");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v(TAG, "MapFormFragment - onDestroy()");

    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.v(TAG, "MapFormFragment - onDetach()");

    }

    /**
     * Runs after a template is chosen in the chooser. It highlights the point, polyline and
     * polygon buttons in that order, each with its own text and the same dismiss label.
     */
    private void showcase() {
        final TextView polygonView = (TextView) view.findViewById(R.id.map_polygon_tv);
        final TextView polylineView = (TextView) view.findViewById(R.id.map_polyline_tv);
        final TextView pointView = (TextView) view.findViewById(R.id.map_point_tv);


        ShowcaseConfig config = new ShowcaseConfig();
        // Waits 500 milliseconds between items of the sequence.
        config.setDelay(500);
        final MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(mActivity, "map_form_fragment_showcase");
        sequence.setConfig(config);
        final String showCaseDismissText = getString(R.string.showcase_dismiss);

        sequence.addSequenceItem(pointView, getString(R.string.map_form_fragment_point), showCaseDismissText);
        sequence.addSequenceItem(polylineView, getString(R.string.map_form_fragment_polyline), showCaseDismissText);
        sequence.addSequenceItem(polygonView, getString(R.string.map_form_fragment_polygon), showCaseDismissText);
        sequence.start();

    }




}
