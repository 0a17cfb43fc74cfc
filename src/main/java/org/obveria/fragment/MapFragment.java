/*
 * Shows the posts of one community on a Google map and shows the chosen post's details in a
 * sliding-up panel. onAttach takes the community id from the arguments and the post list from the
 * shared UtilMethods.mCommunityResponseModel. onActivityCreated gets the map and calls addMarkers,
 * which waits for the map to load before drawing. Single-point posts become red markers, and
 * multi-point posts become polygons or polylines; every point also goes into mBoundLatlng so the
 * camera can fit them all. A click on a marker or shape recolours the selection and records its
 * kind in isPointClicked or isPolygonPolylineClicked, then requests the post's details through
 * SelectedCommunityPostApi. onTaskCompleted fills the panel with one row per data field, the
 * comment button and FAB read the recorded selection, and a local "comment_count" broadcast keeps
 * the shown count current.
 */
package org.obveria.fragment;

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
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.obveria.R;
import org.obveria.activity.CommentViewActivity;
import org.obveria.activity.FullScreenActivity;
import org.obveria.database.ObveriaDB;
import org.obveria.interfaces.OnTaskCompleteCallBack;
import org.obveria.model.CommunityPostsModel;
import org.obveria.model.PolylinePoint;
import org.obveria.model.PostListResponse;
import org.obveria.model.PostResponseModel;
import org.obveria.model.SearchPostDataModel;
import org.obveria.model.UserSelectedCommunityResponseModel;
import org.obveria.util.Constant;
import org.obveria.util.LocationUtils;
import org.obveria.util.SharedPreferencesUtil;
import org.obveria.util.UtilMethods;
import org.obveria.webservices.APIBaseClass;
import org.obveria.webservices.SelectedCommunityPostApi;
import org.obveria.widget.FloatingActionButton;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import org.obveria.widget.progress.CustomProgress;

/**
 * The fragment is its own API callback (onTaskCompleted and onErrorOccur), location listener and
 * click listener. Constant supplies the POST_RESPONSE request id, the connection error codes and
 * ONE_BUTTON used below.
 */
public class MapFragment extends BaseFragment implements OnTaskCompleteCallBack, LocationListener, View.OnClickListener, Constant {

    private SlidingUpPanelLayout mSlideUpView;
    private GoogleMap mMap;
    private Location location;
    /**
     * The request code is passed to requestPermissions in addMarkers and matched again in
     * onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 222;
    /**
     * This is only built in onRequestPermissionsResult when the grant arrives, and it is set back
     * to null on denial. onStart and onStop do nothing while it is null.
     */
    private LocationUtils locationUtils;
    private String TAG = "MAP_FRAGMENT";
    private RelativeLayout mDragHeader;
    /**
     * The field is static, so one inflated view is shared by every instance. onCreateView detaches
     * it from any earlier parent before inflating again.
     */
    private static View view;
    private FloatingActionButton fabButton;
    /**
     * This is the marker currently drawn green. It is turned back to red whenever another marker,
     * polygon or polyline is clicked.
     */
    private Marker selectedMarker;
    private static final int POLYLINE_WIDTH = 5;
    private static final int POLYGON_STROKE_WIDTH = 8;
    /**
     * Every polygon drawn by drawPolygon is kept here, so a polygon click can reset all the others
     * to the default colours.
     */
    private ArrayList<Polygon> mPolygons = new ArrayList<>();
    /**
     * Every polyline drawn by drawPolyline is kept here, so a polyline click can reset all the
     * others to the default colour.
     */
    private ArrayList<Polyline> mPolyLines = new ArrayList<>();
    private Polyline selectedPolyline;
    private Polygon selectedPolygon;
    private HashMap<Integer, ArrayList<LatLng>> mPolygonMap = new HashMap<>();
    /**
     * Maps a shape's map id, as returned by getId, to its post id. Polygons and polylines share
     * this one map, and a click on a shape whose id is missing yields the post id "".
     */
    private HashMap<String, String> mPolygonPostMap = new HashMap<>();
    /**
     * Holds every point of every drawn post. setMapBounds turns it into the camera bounds once the
     * map has loaded.
     */
    private ArrayList<LatLng> mBoundLatlng = new ArrayList<>();
    /**
     * Set only by updatePostDetailUI for a marker post. The FAB routes to its lat/lon while
     * isPointClicked is true.
     */
    PostListResponse selectedPost;
    private LinearLayout mLinearView;
    private RelativeLayout mTxtCommentBtn;
    private TextView mTxtPostTitle;
    /**
     * Holds "" when the arguments carry no "community_id". It is passed on to the comment screen
     * and to displayPostDetails.
     */
    private String mCommunityId;
    /**
     * Holds the last post-details response. While it is non-null, expanding the panel shows the
     * comment button, and the FAB can route to a shape's first point.
     */
    private PostResponseModel mPostResponseModel;
    private ViewGroup mContainer;
    /**
     * Holds the marker post's id as text. The comment button uses it only when the last selection
     * was a marker.
     */
    private String mPostId;
    /**
     * Set before a details request is sent and cleared in onTaskCompleted or onErrorOccur, so only
     * one request is in flight at a time.
     */
    private boolean apiCalling = false;
    private SelectedCommunityPostApi mSelectedCommunityPostApi;
    private CustomProgress progressView;
    private TextView mTxtCommentCount;
    private BroadcastReceiver receiver;
    /**
     * Each click handler sets exactly one of these two flags to true and the other to false.
     * Before the first click both are false.
     */
    private boolean isPointClicked;
    private boolean isPolygonPolylineClicked;
    /**
     * Holds the post id looked up for the last clicked polygon or polyline. It stays "" or
     * unchanged when the shape id is not in mPolygonPostMap.
     */
    private String mPolygonPolylinePostID;
    /**
     * This is null when the shared model is null. addMarkers checks for that before drawing.
     */
    List<PostListResponse> mCommunityPostsData;
    UserSelectedCommunityResponseModel mCommunityResponseModel;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Missing arguments and a missing key both fall through to the "" id.
        if ((getArguments() != null) && getArguments().containsKey("community_id")) {
            mCommunityId = getArguments().getString("community_id");
        } else {
            mCommunityId = "";
        }
        // The posts come from a static model set elsewhere in UtilMethods, not from the arguments.
        // Only the id is passed per fragment.
        mCommunityResponseModel = UtilMethods.mCommunityResponseModel;
        if (mCommunityResponseModel != null) {
            mCommunityPostsData = mCommunityResponseModel.getPosts();
        }

        // A null list and an empty list both show the no-posts dialog. The map still opens, with
        // nothing drawn on it.
        if (mCommunityPostsData == null || mCommunityPostsData.size() <= 0) {
            adviseUserNoResults();
        }
    }

    private void adviseUserNoResults() {
        // At attach time onCreateView has not run yet in this instance, so progressView is usually
        // still null and the stop is skipped.
        if (progressView != null) {
            progressView.stop();
        }
        // The dialog has one "OK" button and a null listener.
        UtilMethods.displayNoResults(getResources().getString(R.string.app_name), mActivity.getResources()
                .getString(R.string.dialogue__msg_no_posts), mActivity, "OK", ONE_BUTTON, null);

    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The container is kept so displayPostDetails can inflate its rows against it and get the
        // right layout params.
        this.mContainer = container;
        // Inflate the layout for this fragment
        if (view != null) {
            // A static view still hosted by a previous instance's container must be detached, or
            // that container keeps showing it.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        try {
            // The view is inflated with attachToRoot false, because the fragment manager attaches
            // the returned view itself.
            view = inflater.inflate(R.layout.fragment_map, container, false);
            progressView = (CustomProgress) view.findViewById(R.id.map_ring);
            mLinearView = (LinearLayout) view.findViewById(R.id.map_post_detail_container);

            mTxtPostTitle = (TextView) view.findViewById(R.id.map_post_detail_title);
            mTxtCommentBtn = (RelativeLayout) view.findViewById(R.id.map_post_comment_button);
            mTxtCommentCount = (TextView) view.findViewById(R.id.map_post_count);
            // The comment button starts hidden. onPanelExpanded shows it only once details have
            // loaded.
            mTxtCommentBtn.setOnClickListener(this);
            mTxtCommentBtn.setVisibility(View.GONE);
            // Both setup calls look up children of the static view, so they must run after the
            // inflate above.
            setSlideUpPanel();
            setFab();
        } catch (InflateException e) {
            // inflation failed; the previously inflated view is kept
        }

        // The count sent by the comment screen, or by anything else broadcasting "comment_count",
        // replaces the shown count.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The default is 0 when the broadcast carries no count.
                int count = intent.getIntExtra("comment_count", 0);

                mTxtCommentCount.setText("" + count);
            }
        };
        // LocalBroadcastManager delivers only inside this app's process. The matching unregister
        // is in onDestroy.
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(receiver, new IntentFilter("comment_count"));
        return view;
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver registered in onCreateView, so it stops writing into a view
        // that is going away.
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(receiver);
        super.onDestroy();
    }

    private void setSlideUpPanel() {
        mSlideUpView = (SlidingUpPanelLayout) view.findViewById(R.id.sliding_layout);
        mDragHeader = (RelativeLayout) view.findViewById(R.id.dragViewHeader);
        // While the panel moves or is open, the FAB stays hidden. Collapsing shows it again and
        // restores the white header with black title.
        mSlideUpView.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                fabButton.hide(0);

            }

            @Override
            public void onPanelExpanded(View panel) {
                fabButton.hide(0);
                mDragHeader.setBackgroundColor(UtilMethods.getColorResource(R.color.color_primary));
                mTxtPostTitle.setTextColor(UtilMethods.getColorResource(R.color.white));
                // The comment button is shown only when a details response exists. Before the
                // first successful fetch the expanded panel has no button.
                if (mPostResponseModel != null) {

                    mTxtCommentBtn.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onPanelCollapsed(View panel) {
                fabButton.show(0);
                mDragHeader.setBackgroundColor(getResources().getColor(R.color.white));
                mTxtPostTitle.setTextColor(UtilMethods.getColorResource(R.color.black));
                // Collapsing always hides the comment button, so it reappears only on the next
                // expand.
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

    private void setFab() {
        fabButton = (FloatingActionButton) view.findViewById(R.id.fab_button);
        fabButton.setOnClickListener(this);
        // The FAB starts both GONE and hidden. The first marker or shape click sets it VISIBLE and
        // animates it in.
        fabButton.setVisibility(View.GONE);
        fabButton.hide(0);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The post id sent depends on the kind of the last selection. A shape click uses
            // mPolygonPolylinePostID, and otherwise the marker's mPostId is used.
            case R.id.map_post_comment_button:
                Intent intent = new Intent(mActivity, CommentViewActivity.class);
                if (isPolygonPolylineClicked) {
                    intent.putExtra("post_id", mPolygonPolylinePostID);
                } else {

                    intent.putExtra("post_id", mPostId);
                }
                intent.putExtra("community_id", mCommunityId);
                // The title is the value that an image click in displayPostDetails saved under
                // "postValue". It is "" if no image was opened yet.
                intent.putExtra("title", SharedPreferencesUtil.getInstance().getStringValue("postValue", ""));
                intent.putExtra("post_data", mPostResponseModel);
                mActivity.startActivity(intent);
                break;
            // After a marker click the route goes to the selected post's own lat/lon. After a
            // shape click it goes to the first point of the loaded details, for example (10.0,
            // 20.0) for a polygon whose latlngs start there.
            case R.id.fab_button:
                if (isPointClicked) {
                    getDirections(new LatLng(selectedPost.getLat(), selectedPost.getLon()));
                } else {
                    // Nothing happens here before the first details response arrives.
                    if (mPostResponseModel != null) {
                        getDirections(new LatLng(mPostResponseModel.getLatlngs().get(0).getLat(), mPostResponseModel.getLatlngs().get(0).getLon()));
                    }

                }
                break;
            default:
                break;

        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // set up the map
        try {
            // The map is hosted by the child fragment with id restMap. If the fragment or its map
            // is missing, no markers are drawn.
            SupportMapFragment supFrag = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.restMap);
            if (supFrag != null) {
                mMap = supFrag.getMap();
                if (mMap != null) {
                    addMarkers(mCommunityPostsData);
                }

            }
        } catch (InflateException e) {
            Log.e(TAG, "Couldn't inflate", e);
        }
    }

    private void createView(LayoutInflater inflater) {
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        } else view = inflater.inflate(R.layout.fragment_map, null);
    }

    private void addMarkers(final List<PostListResponse> communityPostsData) {

        // The map is fetched again from the child fragment. Callers must have confirmed it exists,
        // because this line does not null-check it.
        mMap = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.restMap)).getMap();

        mMap.getUiSettings().setZoomControlsEnabled(false);
        // Clearing removes every marker and shape already on the map before the new set is drawn.
        mMap.clear();
        // The spinner is stopped before drawing begins.
        progressView.stop();
        // Drawing waits for map load because newLatLngBounds with padding needs the map to have
        // been laid out. Called earlier, moveCamera would throw.
        mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // sets up bounding box for markers
                if (communityPostsData != null && communityPostsData.size() > 0) {
                    // Without the location permission the request is made and the my-location
                    // layer stays off here. With it, the layer is switched on.
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    // Location Methods
                    if (ContextCompat.checkSelfPermission(mActivity,
                            android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(mActivity,
                                new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
                    } else {
                        mMap.setMyLocationEnabled(true);
                    }
                    // A post with more than one latlng becomes a shape, and its points are added
                    // to the bounds. Any other post becomes one red marker at its own lat/lon. For
                    // example, three latlngs with layer_type "polygon" give a three-vertex
                    // polygon.
                    for (PostListResponse communityPost : communityPostsData) {
                        ArrayList<LatLng> polylineMarkerCoords = new ArrayList<>();
                        if (communityPost.getLatlngs().size() > 1) {
                            for (PolylinePoint polylinePoint : communityPost.getLatlngs()) {
                                LatLng latLng = new LatLng(polylinePoint.getLat(), polylinePoint.getLon());
                                polylineMarkerCoords.add(latLng);
                                addLatLngToBound(latLng);
                            }
                            if (polylineMarkerCoords.size() > 0) {
                                // A layer_type other than polygon or polyline draws nothing, but
                                // its points were already added to the bounds.
                                addHotspotAreaPolyline(polylineMarkerCoords, communityPost.getId(), communityPost.getLayer_type());
                            }
                        } else {
                            LatLng latLng = new LatLng(communityPost.getLat(), communityPost.getLon());

                            mMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
                            addLatLngToBound(latLng);
                        }


                    }
                    // Every post adds at least one point, so mBoundLatlng is non-empty here. The
                    // camera fits all points with 100 px of padding.
                    mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(setMapBounds(mBoundLatlng), 100));
                }
            }
        });

        // Previous selections of every kind are reset first, then this marker turns green and its
        // details are fetched. Returning true consumes the click, so the map's default info window
        // and camera move do not happen.
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Retrieve the data from the marker.
                isPointClicked = true;
                isPolygonPolylineClicked = false;
                Log.d("MM", "Marker click");
                if (selectedPolygon != null) {
                    selectedPolygon.setStrokeColor(getResources().getColor(R.color.polyline_color));
                    selectedPolygon.setFillColor(getResources().getColor(R.color.default_polygon_color));
                }
                if (selectedPolyline != null) {
                    selectedPolyline.setColor(getResources().getColor(R.color.polyline_color));
                }
                if (selectedMarker != null) {
                    selectedMarker.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
                }
                selectedMarker = marker;
                marker.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
                updatePostDetailUI(marker, mCommunityPostsData);
                if (fabButton.getVisibility() == View.GONE) {
                    fabButton.setVisibility(View.VISIBLE);
                    fabButton.show(1000);
                }
                return true;
            }
        });


    }

    private void addLatLngToBound(LatLng latLng) {
        mBoundLatlng.add(latLng);
    }

    private void addHotspotAreaPolyline(ArrayList<LatLng> polylineMarkers, String id, String drawType) {

        // The layer type is compared ignoring case, so "Polygon" and "POLYGON" both draw a
        // polygon.
        if (drawType.equalsIgnoreCase("polygon")) {
            drawPolygon(polylineMarkers, id);

        } else if (drawType.equalsIgnoreCase("polyline")) {
            drawPolyline(polylineMarkers, id);
        }


    }

    /**
     * The points are copied into a new list. The polygon gets the default stroke and fill, and is
     * made geodesic and clickable; without setClickable(true) the click listener below never fires
     * for it.
     */
    private void drawPolygon(ArrayList<LatLng> polygonPoints, String id) {
        ArrayList<LatLng> latLngs = new ArrayList<>();
        PolygonOptions polygonOptions = new PolygonOptions();
        polygonOptions.strokeWidth(POLYGON_STROKE_WIDTH).strokeColor(getResources().getColor(R.color.polyline_color));

        for (int i = 0; i < polygonPoints.size(); i++) {
            LatLng latLng = new LatLng(polygonPoints.get(i).latitude, polygonPoints.get(i).longitude);
            latLngs.add(latLng);
        }

        Polygon polygon = mMap.addPolygon(polygonOptions.addAll(latLngs));
        polygon.setGeodesic(true);
        polygon.setClickable(true);
        polygon.setFillColor(getResources().getColor(R.color.default_polygon_color));
        mPolygons.add(polygon);
        // Records which post the new polygon belongs to, keyed by the id the map assigned.
        mPolygonPostMap.put(polygon.getId(), id);

        // GoogleMap holds a single polygon click listener, so each call replaces the previous one.
        // Every copy is identical, so the last one serves all polygons.
        mMap.setOnPolygonClickListener(new GoogleMap.OnPolygonClickListener() {
            @Override
            public void onPolygonClick(Polygon polygon) {
                isPointClicked = false;
                isPolygonPolylineClicked = true;
                if (selectedMarker != null) {
                    selectedMarker.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
                }
                if (selectedPolyline != null) {
                    selectedPolyline.setColor(getResources().getColor(R.color.polyline_color));
                }
                polygon.setStrokeColor(getResources().getColor(R.color.selected_polygon_stroke_color));
                polygon.setFillColor(getResources().getColor(R.color.selected_polygon_color));
                // The id stays "" when the polygon is not in the map, and then details are
                // requested for "".
                String id = "";
                if (mPolygonPostMap.containsKey(polygon.getId())) {
                    id = mPolygonPostMap.get(polygon.getId());
                    Log.v(TAG, "PostId " + id);
                    mPolygonPolylinePostID = id;
                }

                // The previous selection may be this same polygon. That is why the clicked polygon
                // is coloured as selected again after the reset.
                if (selectedPolygon != null) {
                    selectedPolygon.setStrokeColor(getResources().getColor(R.color.polyline_color));
                    selectedPolygon.setFillColor(getResources().getColor(R.color.default_polygon_color));
                }

                polygon.setStrokeColor(getResources().getColor(R.color.selected_polygon_stroke_color));
                polygon.setFillColor(getResources().getColor(R.color.selected_polygon_color));
                selectedPolygon = polygon;
                updatePostDetailUIForPolygon(id, mCommunityPostsData);

                if (fabButton.getVisibility() == View.GONE) {
                    fabButton.setVisibility(View.VISIBLE);
                    fabButton.show(1000);
                }

                // Resets every other polygon to the default colours by comparing map ids, leaving
                // only the clicked one highlighted.
                for (int i = 0; i < mPolygons.size(); i++) {
                    Polygon polygonClicked = mPolygons.get(i);
                    polygonClicked.getPoints();
                    if (!polygonClicked.getId().equalsIgnoreCase(polygon.getId())) {
                        polygonClicked.setStrokeColor(getResources().getColor(R.color.polyline_color));
                        polygonClicked.setFillColor(getResources().getColor(R.color.default_polygon_color));
                    }
                }
            }
        });
    }

    /**
     * Builds a geodesic, clickable polyline in the default colour. Its width uses the polygon
     * stroke width.
     */
    private void drawPolyline(ArrayList<LatLng> polygonPoints, String id) {
        ArrayList<LatLng> latLngs = new ArrayList<>();
        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.width(POLYGON_STROKE_WIDTH).color(getResources().getColor(R.color.polyline_color));

        for (int i = 0; i < polygonPoints.size(); i++) {
            LatLng latLng = new LatLng(polygonPoints.get(i).latitude, polygonPoints.get(i).longitude);
            latLngs.add(latLng);
        }
        final Polyline polyline = mMap.addPolyline(polylineOptions.addAll(latLngs));
        polyline.setGeodesic(true);
        polyline.setClickable(true);
        mPolyLines.add(polyline);
        // Polyline ids go into the same id-to-post map that polygons use.
        mPolygonPostMap.put(polyline.getId(), id);

        // As with polygons, the single polyline click listener is replaced on each draw by an
        // identical one.
        mMap.setOnPolylineClickListener(new GoogleMap.OnPolylineClickListener() {
            @Override
            public void onPolylineClick(Polyline polyline) {

                isPointClicked = false;
                isPolygonPolylineClicked = true;
                if (selectedMarker != null) {
                    selectedMarker.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
                }
                if (selectedPolyline != null) {
                    selectedPolyline.setColor(getResources().getColor(R.color.polyline_color));
                }
                if (selectedPolygon != null) {
                    selectedPolygon.setStrokeColor(getResources().getColor(R.color.polyline_color));
                    selectedPolygon.setFillColor(getResources().getColor(R.color.default_polygon_color));
                }
                polyline.setColor(getResources().getColor(R.color.selected_polygon_stroke_color));
                String id = "";
                if (mPolygonPostMap.containsKey(polyline.getId())) {
                    id = mPolygonPostMap.get(polyline.getId());
                    Log.v(TAG, "PostId " + id);
                    mPolygonPolylinePostID = id;
                }
                if (selectedPolygon != null) {
                    selectedPolygon.setStrokeColor(getResources().getColor(R.color.polyline_color));
                    selectedPolygon.setFillColor(getResources().getColor(R.color.default_polygon_color));
                }
                // The clicked polyline is coloured again after the selection resets, so it stays
                // highlighted even when it was already the selection.
                polyline.setColor(getResources().getColor(R.color.selected_polygon_stroke_color));
                selectedPolyline = polyline;
                updatePostDetailUIForPolygon(id, mCommunityPostsData);

                if (fabButton.getVisibility() == View.GONE) {
                    fabButton.setVisibility(View.VISIBLE);
                    fabButton.show(1000);
                }

                // Resets every other polyline to the default colour, compared by map id.
                for (int i = 0; i < mPolyLines.size(); i++) {
                    Polyline polylineClicked = mPolyLines.get(i);
                    polylineClicked.getPoints();
                    if (!polylineClicked.getId().equalsIgnoreCase(polyline.getId())) {
                        polylineClicked.setColor(getResources().getColor(R.color.polyline_color));
                    }
                }
            }
        });
    }


    protected void updatePostDetailUI(Marker marker, List<PostListResponse> communityPostsData) {
        // The post is matched by position, not by id. If no post lies within 1 m of the marker,
        // nothing is stored or fetched.
        PostListResponse communityPostModel = findPostForMarker(marker, communityPostsData);

        if (communityPostModel != null) {
            selectedMarker = marker;
            selectedPost = communityPostModel;
            // The id is converted to text. The comment button sends it when the last selection was
            // a marker.
            mPostId = "" + communityPostModel.getId();
            // calling api for getting details of post
            fetchPostDetails(communityPostModel.getId());
        }
    }

    protected void updatePostDetailUIForPolygon(String postId, List<PostListResponse> communityPostsData) {

        if (communityPostsData.contains(postId)) {

        }
        // calling api for getting details of post
        fetchPostDetails(postId);

    }

    /**
     * Returns the first post with any point less than 1 metre from the marker's position.
     * distanceBetween writes the metres into distance[0]. A post at exactly the marker's
     * coordinates gives 0 and matches, and with no match null is returned.
     */
    private PostListResponse findPostForMarker(Marker marker, List<PostListResponse> communityPostsData) {
        for (PostListResponse communityPostModel : communityPostsData) {
            float[] distance = new float[1];
            if (communityPostModel.getLatlngs().size() > 1) {
                for (PolylinePoint polylinePoint : communityPostModel.getLatlngs()) {
                    Location.distanceBetween(polylinePoint.getLat(), polylinePoint.getLon(), marker.getPosition().latitude, marker.getPosition().longitude, distance);
                    if (distance[0] < 1) {
                        return communityPostModel;
                    }
                }
            } else {
                Location.distanceBetween(communityPostModel.getLat(), communityPostModel.getLon(), marker.getPosition().latitude, marker.getPosition().longitude, distance);
                if (distance[0] < 1) {
                    return communityPostModel;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first post with any point less than 1 metre from any vertex of the polygon,
     * checking each post point against each vertex. A single-point post is compared through its
     * own lat/lon, and with no match null is returned.
     */
    private CommunityPostsModel findPostForPolygon(Polygon polygon, List<CommunityPostsModel> communityPostsData) {
        for (CommunityPostsModel communityPostsModel : communityPostsData) {
            float[] distance = new float[1];
            if (communityPostsModel.getLatlngs().size() > 1) {
                for (PolylinePoint polylinePoint : communityPostsModel.getLatlngs()) {
                    for (int i = 0; i < polygon.getPoints().size(); i++) {
                        Location.distanceBetween(polylinePoint.getLat(), polylinePoint.getLon(), polygon.getPoints().get(i).latitude, polygon.getPoints().get(i).longitude, distance);
                        if (distance[0] < 1) {
                            return communityPostsModel;
                        }
                    }


                }
            } else {
                for (int i = 0; i < polygon.getPoints().size(); i++) {

                    Location.distanceBetween(communityPostsModel.getLat(), communityPostsModel.getLon(), polygon.getPoints().get(i).latitude, polygon.getPoints().get(i).longitude, distance);
                    if (distance[0] < 1) {
                        return communityPostsModel;
                    }
                }
            }
        }
        return null;
    }


    private void getDirections(LatLng latLng) {

        // Builds a directions URI ending in the destination's latitude and longitude.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?f=d&daddr=" + latLng.latitude + "," + latLng.longitude));
        // The component is pinned to the Maps app's activity, so no app chooser is shown.
        intent.setComponent(new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity"));
        startActivity(intent);
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.i("called", "onLocationChanged");
        // Stores the most recent fix.
        this.location = location;
    }

    @Override
    public void onTaskCompleted(APIBaseClass responseObject, int requestId) {
        // The spinner is stopped for any request id before the switch.
        progressView.stop();
        switch (requestId) {
            // POST_RESPONSE is the post-details request sent by callPostDetailsApi.
            case POST_RESPONSE:
                mPostResponseModel = mSelectedCommunityPostApi.getResponse();
                // With no data the flag is cleared and the panel keeps its previous content.
                if (mPostResponseModel.getData() != null) {
                    // The panel is filled inside runOnUiThread, so views are touched on the UI
                    // thread whatever thread delivers this callback. apiCalling is cleared only
                    // after the display.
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
            default:
                break;

        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // From API 23 the permission is granted at runtime and must be checked. Below 23 it is
        // granted at install, so the service is connected directly.
        if (Build.VERSION.SDK_INT >= 23) {
            if (mActivity.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                if (locationUtils != null) {
                    if (locationUtils != null) {
                        locationUtils.connectLocationService();
                    }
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
        // This mirrors onStart, disconnecting under the same permission and null checks.
        if (Build.VERSION.SDK_INT >= 23) {
            if (mActivity.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                if (locationUtils != null) {
                    if (locationUtils != null) {
                        locationUtils.disconnectLocationService();
                    }
                }
            }
        } else {

            if (locationUtils != null) {
                locationUtils.disconnectLocationService();
            }

        }
    }


    public void fetchPostDetails(String postID) {
        // Starts the spinner before the request. callPostDetailsApi starts it again because
        // showLoader is true.
        progressView.start();
        callPostDetailsApi(postID, true);
    }

    /**
     * Nothing is sent when offline; the user is told instead. A click made while a request is in
     * flight is dropped, not queued, because apiCalling stays true until onTaskCompleted or
     * onErrorOccur clears it.
     */
    public void callPostDetailsApi(String postID, Boolean showLoader) {
        if (UtilMethods.isOnline()) {
            // When offline, the spinner started by fetchPostDetails is stopped below.
            if (showLoader)
                progressView.start();
            if (!apiCalling) {
                apiCalling = true;

                // The stored user token is sent when present, and an empty token otherwise. Both
                // paths report back to this fragment with POST_RESPONSE.
                if (ObveriaDB.getInstance().getUserDetails().get("token") != null) {
                    mSelectedCommunityPostApi = new SelectedCommunityPostApi(mActivity, postID, ObveriaDB.getInstance().getUserDetails().get("token"));
                    mSelectedCommunityPostApi.executeRequest(POST_RESPONSE, this);
                } else {
                    mSelectedCommunityPostApi = new SelectedCommunityPostApi(mActivity, postID, "");
                    mSelectedCommunityPostApi.executeRequest(POST_RESPONSE, this);
                }
            }
        } else {
            progressView.stop();
            UtilMethods.displayAlertDialogBox(getResources().getString(R.string.app_name),
                    mActivity.getResources().getString(R.string.no_network_message), ONE_BUTTON, mActivity, "Ok");
        }
    }

    /**
     * The panel rows are rebuilt from scratch for each post. The title comes from the first data
     * field's value; an empty data list leaves it empty.
     */
    public void displayPostDetails(String communityId, String postId, PostResponseModel postResponseModel) {
        // Old rows are removed first, so rows from a previous post never mix with the new ones.
        mLinearView.removeAllViews();

        // The title reads the field, which onTaskCompleted set to the same object passed in as
        // postResponseModel.
        mTxtPostTitle.setText(mPostResponseModel.getData().isEmpty() ? "" : mPostResponseModel.getData().get(0).getValue());
        if (postResponseModel != null) {
            mTxtCommentCount.setText("" + postResponseModel.getComments_count());
        }

        if (postResponseModel != null && postResponseModel.getData().size() > 0) {
            List<SearchPostDataModel> searchPostDataModel = postResponseModel.getData();
            // Each field adds one row labelled with its name, in list order. A null or empty value
            // shows "-", and a type not handled below leaves the description unchanged.
            for (int i = 0; i < searchPostDataModel.size(); i++) {
                View rowView = LayoutInflater.from(mActivity).inflate(R.layout.row_post_details, mContainer, false);
                TextView mTxtLabel = (TextView) rowView.findViewById(R.id.post_row_title);
                final TextView mTxtData = (TextView) rowView.findViewById(R.id.post_row_desc);
                String label = searchPostDataModel.get(i).getName();
                mTxtLabel.setText(label);
                if ("text".equalsIgnoreCase(searchPostDataModel.get(i).getType())) {
                    if (searchPostDataModel.get(i).getValue() != null && !"".equalsIgnoreCase(searchPostDataModel.get(i).getValue())) {

                        // Each literal "</br>" becomes a newline, so "a</br>b" shows on two lines
                        // as "a" and "b".
                        mTxtData.setText(searchPostDataModel.get(i).getValue().replaceAll("<\\/br>", "\n"));
                    } else {
                        mTxtData.setText("-");
                    }
                } else if ("email".equalsIgnoreCase(searchPostDataModel.get(i).getType())) {
                    if (searchPostDataModel.get(i).getValue() != null && !"".equalsIgnoreCase(searchPostDataModel.get(i).getValue())) {
                        // The cleaned address is captured for the click handler and passed as a
                        // one-element EXTRA_EMAIL array. The subject and body are the fixed
                        // strings below.
                        final String emailValue = searchPostDataModel.get(i).getValue().replaceAll("<\\/br>", "\n");

                        mTxtData.setText(searchPostDataModel.get(i).getValue().replaceAll("<\\/br>", "\n"));
                        mTxtData.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent email = new Intent(Intent.ACTION_SEND);
                                email.putExtra(Intent.EXTRA_EMAIL, new String[]{emailValue});
                                email.putExtra(Intent.EXTRA_SUBJECT, "subject");
                                email.putExtra(Intent.EXTRA_TEXT, "message");
                                // prompts email clients only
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
                    ImageView mImvImage = (ImageView) rowView.findViewById(R.id.post_row_image);
                    // The row shows the small thumbnail, while a click opens the full value URL.
                    // With no thumbnail the image is hidden and a no-image message is shown
                    // instead.
                    final String thumbNailUrl = searchPostDataModel.get(i).getSmall_thumbnail();
                    final String url = searchPostDataModel.get(i).getValue();
                    if (TextUtils.isEmpty(thumbNailUrl)) {
                        mImvImage.setVisibility(View.GONE);
                        mTxtData.setText(UtilMethods.getStringResource(R.string.no_image_msg));
                    } else {

                        mTxtData.setVisibility(View.GONE);
                        mImvImage.setVisibility(View.VISIBLE);
                        mImvImage.setTag(searchPostDataModel.get(i).getName());
                        dpToPx(48);
                        // Picasso loads the thumbnail path prefixed with the media host. The
                        // launcher icon is shown while loading and on error.
                        Picasso.with(mActivity)
                                .load(Uri.parse("http://media.example/" + thumbNailUrl))
                                .placeholder(R.drawable.ic_launcher_obveria)   // optional
                                .error(R.drawable.ic_launcher_obveria)
                                .into(mImvImage);
                        mImvImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The full-screen title is the first field's value. It is also
                                // saved as "postValue" for the comment screen's title.
                                String postValue = mPostResponseModel.getData().get(0).getValue();
                                SharedPreferencesUtil.getInstance().setStringValue("postValue", postValue);
                                showPopUp(url, postValue);
                            }
                        });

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
                    // Values are joined with ", ", so ["a", "b", "c"] shows "a, b, c". A single
                    // value skips the loop and shows just "a".
                    if (searchPostDataModel.get(i).getValues() != null && (!(values.isEmpty()))) {
                        String textToShow = "";
                        for (int j = 0; j < values.size() - 1; j++) {
                            textToShow = textToShow + values.get(j) + ", ";
                        }
                        textToShow = textToShow + values.get(values.size() - 1);
                        mTxtData.setText(textToShow);
                    } else {
                        mTxtData.setText("-");
                    }

                } else if ("website".equalsIgnoreCase(searchPostDataModel.get(i).getType())) {
                    if (searchPostDataModel.get(i).getValue() != null && !"".equalsIgnoreCase(searchPostDataModel.get(i).getValue())) {
                        // The link is shown blue and underlined. A click opens it with
                        // ACTION_VIEW, and a toast reports when no app can handle it.
                        final String urlValue = searchPostDataModel.get(i).getValue().replaceAll("<\\/br>", "\n");
                        mTxtData.setText(urlValue);
                        mTxtData.setTextColor(mActivity.getResources().getColor(R.color.blue_background));
                        mTxtData.setPaintFlags(mTxtData.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                        mTxtData.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(urlValue));
                                    mActivity.startActivity(intent);
                                } catch (ActivityNotFoundException ex) {
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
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
                // The row is appended even for unhandled types, so every field gets a label.
                mLinearView.addView(rowView);
            }

        }
    }

    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        // Scales by xdpi over DENSITY_DEFAULT (160). On an xdpi of 320, for example, 48 dp gives
        // Math.round(48 × 2.0) = 96 px.
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    public void showPopUp(String url, String value) {
        String modifiedUrl = null;
        // Every "/t/" in the URL is replaced by "/f/", so ".../t/a.jpg" opens ".../f/a.jpg". A URL
        // without "/t/" is passed on unchanged.
        if (url.contains("/t/")) {
            modifiedUrl = url.replace("/t/", "/f/");
        } else {
            modifiedUrl = url;
        }
        Intent intent = new Intent(mActivity, FullScreenActivity.class);
        intent.putExtra("image_url", modifiedUrl);
        intent.putExtra("title", value);
        // With FLAG_ACTIVITY_CLEAR_TOP, an existing FullScreenActivity in the task is brought
        // forward and any activities above it are closed.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mActivity.startActivity(intent);
    }

    @Override
    public void onErrorOccur(APIBaseClass responseObject, final int responseCode) {
        // Error handling runs on the UI thread because it touches the spinner and shows dialogs.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressView.stop();
                // Clearing the flag before the activity check lets the next click send a new
                // request even after an error.
                apiCalling = false;
                // Once the user has left the screen there is nothing to show the message on.
                if (getActivity() == null) {
                    return;
                }
                // The 1003 to 1007 codes map to specific messages. Any other code gets the default
                // message.
                switch (responseCode) {

                    case CONNECTION_IO_EXCEPTION:
                        UtilMethods.displayAlertDialogBox(getResources().getString(R.string.app_name),
                                "Failed connecting to Fieldmap server! Please try again later!", ONE_BUTTON, mActivity, "Ok");
                        break;
                    case CONNECTION_CLIENT_PROTOCOL_EXCEPTION:
                        UtilMethods.displayAlertDialogBox(getResources().getString(R.string.app_name),
                                "ClientProtocolException", ONE_BUTTON, mActivity, "Ok");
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

    public HashMap<String, SearchPostDataModel> orderPostData(SearchPostDataModel[] postData) {
        HashMap<String, SearchPostDataModel> orderedPostData = new HashMap<>();

        int i = 0;
        while (postData.length != orderedPostData.size()) {

            if (postData[i].getOrder() == 1) {
                orderedPostData.put(postData[i].getType(), postData[i]);
            }
        }
        return orderedPostData;
    }

    public void showPopUp(String communityId, String postId, PostResponseModel postResponseModel) {
        // Opens a FragmentDialog carrying the post id, the community id and the serializable
        // response. getActivity() must be non-null when this is called.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentDialog overlay = new FragmentDialog();
        Bundle args = new Bundle();
        args.putString("post_id", postId);
        args.putString("community_id", communityId);
        args.putSerializable("post_data", postResponseModel);
        overlay.setArguments(args);
        overlay.show(fm, "FragmentDialog");
    }
    /**
     * Includes every point in a LatLngBounds builder. Callers must pass at least one point,
     * because build() throws IllegalStateException on an empty builder.
     */
    public LatLngBounds setMapBounds(ArrayList<LatLng> arr) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng point : arr) {
            builder.include(point);
        }
        return builder.build();
    }

    @Override
    public void onResume() {

        super.onResume();

        // The root view needs focus in touch mode, or the key listener below never receives the
        // back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // while the panel is expanded every key event is consumed; back collapses it
                if (mSlideUpView.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        mSlideUpView.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    }
                    return true;
                }
                return false;
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION:
                // Only one permission was requested, so only the first result is checked. An empty
                // result array counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission Granted
                    locationUtils = new LocationUtils(mActivity, this);
                    // When location services are switched off, a dialog offers the system location
                    // settings. Cancel just closes the dialog.
                    if (!locationUtils.isLocationServiceEnabled()) {

                        AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);

                        dialog.setMessage(mActivity.getResources().getString(R.string.gps_network_not_enabled));
                        dialog.setPositiveButton(mActivity.getResources().getString(R.string.open_location_settings), new
                                DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                                        Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        mActivity.startActivity(myIntent);
                                    }
                                });
                        dialog.setNegativeButton(mActivity.getString(R.string.btn_lbl_cancel), new
                                DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                                    }
                                });
                        dialog.show();
                    }
                } else {
                    // Permission denied
                    locationUtils = null;
                }
        }
    }

}
