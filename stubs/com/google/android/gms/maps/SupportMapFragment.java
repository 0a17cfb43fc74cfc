/* Stand-in for Google Play services (written for this app): a support fragment holding a map.
 * Its view shows a flat colour, no map tiles; taps on it reach the map's listeners. */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

    /** Made with the fragment, so getMap() answers before the view exists. */
    private final GoogleMap map = new GoogleMap();

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return map.createView(inflater.getContext());
    }

    public GoogleMap getMap() {
        return map;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        // Calls back at once, inside this call; Play services calls back later.
        callback.onMapReady(map);
    }
}
