/* Stand-in for Google Play services (written for this app): a map that keeps its markers,
 * lines and polygons and a camera, draws no tiles, and turns taps on its view into map events.
 * The view spans 360/2^zoom degrees of longitude across its width and as many degrees per pixel
 * of latitude down its height. */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Markers, lines and polygons are kept in lists in the order they were added, and hit tests walk
 * them from the end so the newest wins; every screen mapping goes through visibleBounds, so
 * toScreen, fromScreen and the tap and drag tests all shift whenever the camera or the view size
 * changes.
 */
public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    private static final float MIN_ZOOM = 2, MAX_ZOOM = 21;

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnPolygonClickListener {
        void onPolygonClick(Polygon polygon);
    }

    public interface OnPolylineClickListener {
        void onPolylineClick(Polyline polyline);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private int markerCount, polylineCount, polygonCount;
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled, loaded;
    private MapView view;
    private Marker infoMarker;
    private View infoView;

    private OnMapLoadedCallback loadedCallback;
    private OnCameraChangeListener cameraChangeListener;
    private OnMapClickListener mapClickListener;
    private OnMapLongClickListener mapLongClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnMarkerDragListener markerDragListener;
    private OnPolygonClickListener polygonClickListener;
    private OnPolylineClickListener polylineClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener infoWindowClickListener;

    GoogleMap() {
    }

    View createView(Context context) {
        view = new MapView(context);
        infoMarker = null;
        infoView = null;
        return view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * The type is stored but nothing reads it, and with no tiles drawn it changes nothing, unlike
     * Play services.
     */
    public void setMapType(int type) {
        mapType = type;
    }

    /**
     * Only shows or hides a plain button; Play services also draws the location dot and throws
     * SecurityException without a location permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        if (view != null) view.myLocationButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + markerCount++, options) {
            @Override
            public void remove() {
                if (infoMarker == this) hideInfoWindow();
                markers.remove(this);
            }

            @Override
            public void showInfoWindow() {
                GoogleMap.this.showInfoWindow(this);
            }
        };
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline("pl" + polylineCount++, options) {
            @Override
            public void remove() {
                polylines.remove(this);
            }
        };
        polylines.add(polyline);
        return polyline;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon("pg" + polygonCount++, options) {
            @Override
            public void remove() {
                polygons.remove(this);
            }
        };
        polygons.add(polygon);
        return polygon;
    }

    /** Removes every marker, line and polygon. Ids are not reused. */
    public void clear() {
        hideInfoWindow();
        markers.clear();
        polylines.clear();
        polygons.clear();
    }

    /** Moves at once and then reports the new position to the camera change listener. */
    public void moveCamera(CameraUpdate update) {
        if (update.bounds != null) {
            int w = view == null ? 0 : view.getWidth(), h = view == null ? 0 : view.getHeight();
            if (w == 0 || h == 0) {
                throw new IllegalStateException("bounds need the map view's size, and it has none yet");
            }
            LatLng sw = update.bounds.southwest, ne = update.bounds.northeast;
            double degreesPerPixel = Math.max(
                    (ne.longitude - sw.longitude) / Math.max(w - 2 * update.padding, 1),
                    (ne.latitude - sw.latitude) / Math.max(h - 2 * update.padding, 1));
            // The zoom comes from a flat degrees-per-pixel scale, not the Mercator projection Play
            // services uses, so fitted boxes differ away from the equator; example: a box 10° wide
            // and 5° tall in a 1000 by 1000 px view with padding 0 gives max(0.01, 0.005) =
            // 0.01°/px, 360/(0.01*1000) = 36, log2 36 ≈ 5.17.
            double zoom = Math.log(360 / (degreesPerPixel * w)) / Math.log(2);
            camera = position(new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2), (float) zoom);
        } else {
            camera = position(update.target, update.zoom);
        }
        if (cameraChangeListener != null) cameraChangeListener.onCameraChange(camera);
    }

    private static CameraPosition position(LatLng target, float zoom) {
        return new CameraPosition(target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)));
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    /** Called at once when the map has already been laid out, otherwise after its first layout. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        if (loaded && callback != null) {
            callback.onMapLoaded();
        } else {
            loadedCallback = callback;
        }
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mapLongClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    public void setOnPolygonClickListener(OnPolygonClickListener listener) {
        polygonClickListener = listener;
    }

    public void setOnPolylineClickListener(OnPolylineClickListener listener) {
        polylineClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    private int width() {
        return view == null || view.getWidth() == 0 ? 1 : view.getWidth();
    }

    private int height() {
        return view == null || view.getHeight() == 0 ? 1 : view.getHeight();
    }

    LatLngBounds visibleBounds() {
        // Latitude is linear in pixels and not clamped at the poles, unlike the Mercator
        // projection of Play services.
        double lonSpan = 360 / Math.pow(2, camera.zoom), latSpan = lonSpan * height() / width();
        LatLng t = camera.target;
        return new LatLngBounds(new LatLng(t.latitude - latSpan / 2, t.longitude - lonSpan / 2),
                new LatLng(t.latitude + latSpan / 2, t.longitude + lonSpan / 2));
    }

    Point toScreen(LatLng point) {
        LatLngBounds b = visibleBounds();
        double x = (point.longitude - b.southwest.longitude) / (b.northeast.longitude - b.southwest.longitude) * width();
        double y = (b.northeast.latitude - point.latitude) / (b.northeast.latitude - b.southwest.latitude) * height();
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    private LatLng fromScreen(float x, float y) {
        LatLngBounds b = visibleBounds();
        return new LatLng(b.northeast.latitude - y / height() * (b.northeast.latitude - b.southwest.latitude),
                b.southwest.longitude + x / width() * (b.northeast.longitude - b.southwest.longitude));
    }

    /** The info window is the adapter's view, put on the map view at the marker; a click on it
     * goes to the info window click listener. Without an adapter view nothing is shown. */
    private void showInfoWindow(final Marker marker) {
        hideInfoWindow();
        if (view == null || infoWindowAdapter == null) return;
        View window = infoWindowAdapter.getInfoWindow(marker);
        // Play services falls back to a default window showing the marker's title and snippet when
        // there is no adapter or both of its views are null.
        if (window == null) window = infoWindowAdapter.getInfoContents(marker);
        if (window == null) return;
        Point p = toScreen(marker.getPosition());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The window's top-left corner sits at the marker's pixel, kept inside the view only on
        // the left and top; Play services centres the window above the marker.
        params.leftMargin = Math.max(0, p.x);
        params.topMargin = Math.max(0, p.y);
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(marker);
            }
        });
        view.addView(window, params);
        infoMarker = marker;
        infoView = window;
    }

    private void hideInfoWindow() {
        if (infoView != null && view != null) view.removeView(infoView);
        infoMarker = null;
        infoView = null;
    }

    private void onFirstLayout() {
        if (cameraChangeListener != null) cameraChangeListener.onCameraChange(camera);
        loaded = true;
        OnMapLoadedCallback callback = loadedCallback;
        loadedCallback = null;
        if (callback != null) callback.onMapLoaded();
    }

    /** The topmost marker within touch of the pixel. */
    private Marker markerAt(float x, float y, float touch) {
        for (int i = markers.size() - 1; i >= 0; i--) {
            Point p = toScreen(markers.get(i).getPosition());
            if (Math.hypot(p.x - x, p.y - y) <= touch) return markers.get(i);
        }
        return null;
    }

    /** A tap goes to the marker under it, else to a clickable line near it or polygon around
     * it, else to the map. */
    private void tap(float x, float y, float touch) {
        Marker marker = markerAt(x, y, touch);
        if (marker != null) {
            // The boolean the listener returns is ignored: with no listener or a false result this
            // stub neither centres the camera nor opens the info window, both of which Play
            // services does.
            if (markerClickListener != null) markerClickListener.onMarkerClick(marker);
            return;
        }
        hideInfoWindow();
        if (polylineClickListener != null) {
            for (int i = polylines.size() - 1; i >= 0; i--) {
                Polyline line = polylines.get(i);
                if (line.isClickable() && nearLine(line.getPoints(), x, y, touch / 2)) {
                    polylineClickListener.onPolylineClick(line);
                    return;
                }
            }
        }
        if (polygonClickListener != null) {
            for (int i = polygons.size() - 1; i >= 0; i--) {
                Polygon polygon = polygons.get(i);
                if (polygon.isClickable() && inside(polygon.getPoints(), x, y)) {
                    polygonClickListener.onPolygonClick(polygon);
                    return;
                }
            }
        }
        if (mapClickListener != null) mapClickListener.onMapClick(fromScreen(x, y));
    }

    private boolean nearLine(List<LatLng> points, float x, float y, float touch) {
        for (int i = 1; i < points.size(); i++) {
            Point a = toScreen(points.get(i - 1)), b = toScreen(points.get(i));
            double dx = b.x - a.x, dy = b.y - a.y, length = dx * dx + dy * dy;
            double t = length == 0 ? 0 : Math.max(0, Math.min(1, ((x - a.x) * dx + (y - a.y) * dy) / length));
            if (Math.hypot(a.x + t * dx - x, a.y + t * dy - y) <= touch) return true;
        }
        return false;
    }

    private boolean inside(List<LatLng> points, float x, float y) {
        boolean in = false;
        for (int i = 0, j = points.size() - 1; i < points.size(); j = i++) {
            Point a = toScreen(points.get(i)), b = toScreen(points.get(j));
            if ((a.y > y) != (b.y > y) && x < (float) (b.x - a.x) * (y - a.y) / (b.y - a.y) + a.x) in = !in;
        }
        return in;
    }

    /** The map's view: a flat colour holding the views the app looks up by the ids 1 and 2
     * (a bar and the my-location button, in a RelativeLayout) and the info window. A short touch
     * is a tap; one held past the long-press timeout is a long press, or drags a draggable
     * marker it started on. */
    private final class MapView extends RelativeLayout {
        final View myLocationButton;
        private final float touch;
        private boolean laidOut, dragging;
        private float downX, downY;
        private Marker pressed;

        MapView(Context context) {
            super(context);
            setBackgroundColor(0xFFE8E4DA);
            float density = getResources().getDisplayMetrics().density;
            touch = 24 * density;
            View bar = new View(context);
            bar.setId(1);
            bar.setVisibility(GONE);
            addView(bar);
            myLocationButton = new View(context);
            myLocationButton.setId(2);
            myLocationButton.setBackgroundColor(0xFFFFFFFF);
            myLocationButton.setVisibility(myLocationEnabled ? VISIBLE : GONE);
            LayoutParams params = new LayoutParams((int) (40 * density), (int) (40 * density));
            params.addRule(ALIGN_PARENT_TOP);
            params.addRule(ALIGN_PARENT_RIGHT);
            addView(myLocationButton, params);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
            if (!laidOut) {
                laidOut = true;
                post(new Runnable() {
                    @Override
                    public void run() {
                        onFirstLayout();
                    }
                });
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX(), y = event.getY();
            boolean held = event.getEventTime() - event.getDownTime() >= ViewConfiguration.getLongPressTimeout();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = x;
                    downY = y;
                    dragging = false;
                    pressed = markerAt(x, y, touch);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!dragging && held && pressed != null && pressed.isDraggable()) startDrag();
                    if (dragging) {
                        pressed.setPosition(fromScreen(x, y));
                        if (markerDragListener != null) markerDragListener.onMarkerDrag(pressed);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (!dragging && held && pressed != null && pressed.isDraggable()) startDrag();
                    if (dragging) {
                        dragging = false;
                        if (markerDragListener != null) markerDragListener.onMarkerDragEnd(pressed);
                    } else if (Math.hypot(x - downX, y - downY) > touch) {
                        // a pan, which this map does not do
                    } else if (held) {
                        if (mapLongClickListener != null) mapLongClickListener.onMapLongClick(fromScreen(x, y));
                    } else {
                        tap(x, y, touch);
                    }
                    break;
                default:
                    break;
            }
            return true;
        }

        private void startDrag() {
            dragging = true;
            if (markerDragListener != null) markerDragListener.onMarkerDragStart(pressed);
        }
    }
}
