/*
 * Wraps a Google Play services client to stream fused location updates to a caller's
 * LocationListener and to turn coordinates into a one-line address. The constructor builds the
 * client and a low-power request. connectLocationService starts an asynchronous connection, and
 * only its onConnected callback requests updates, using whatever settings the setters left in the
 * request. disconnectLocationService removes the updates and drops the connection. Address lookups
 * take either given coordinates or the client's last known fix, query the platform Geocoder on an
 * AsyncTask, and fall back to the Google geocoding web service fetched with HttpURLConnection;
 * results and errors reach the caller through AddressListener.getAddress or errorMessage.
 */
package org.obveria.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.IntentSender;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.obveria.interfaces.AddressListener;
import org.obveria.interfaces.LocationLogMessage;

/**
 * This class contains the methods for using Google location services.
 */

public class LocationUtils {

    /**
     * Request code sent to Google Play services when resolving a connection failure.
     */
    private final static int CONNECTION_FAILURE_RESOLUTION_REQUEST = 900;

    private static final String TAG = LocationUtils.class.getSimpleName();


    private static final int MILLISECONDS_PER_SECOND = 1000;

    // The update interval
    private static final int UPDATE_INTERVAL_IN_SECONDS = 5;

    // A fast ceiling of update intervals
    private static final int FAST_CEILING_IN_SECONDS = 1;

    /*
     * Define an object that holds accuracy and frequency parameters
     */
    private LocationRequest mLocationRequest;
    /**
     * 5 s times 1000 gives 5000 ms between normal updates, and 1 s times 1000 gives a 1000 ms
     * floor on how often updates may arrive.
     */
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = MILLISECONDS_PER_SECOND * UPDATE_INTERVAL_IN_SECONDS;
    private static final long FAST_INTERVAL_CEILING_IN_MILLISECONDS = MILLISECONDS_PER_SECOND * FAST_CEILING_IN_SECONDS;
    /**
     * Used for the Play services check, the LocationManager lookup, the Geocoder and the progress
     * dialog; the failure paths cast it to Activity, so there it must be one or the cast throws
     * ClassCastException.
     */
    private Context mContext;
    /**
     * The same instance is passed both when requesting and when removing updates.
     */
    private LocationListener mLocationListener;
    /**
     * Created once in the constructor; every connect, disconnect and fused location call in this
     * class goes through it.
     */
    private GoogleApiClient mGoogleApiClient;

    private List<Geofence> mGeofenceList;

    /**
     * Callback called when connected to GCore. Implementation of {@link com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks}.
     **/
    private GoogleApiClient.ConnectionCallbacks mConnectionCallbacks =
            new GoogleApiClient.ConnectionCallbacks() {
                // Only logs; a later onConnected requests updates again if the client reconnects.
                @Override
                public void onConnectionSuspended(int cause) {
                    if (LocationLogMessage.DEBUG) {
                        Log.d(TAG, "Location services disconnected");
                    }
                }

                /*
                 * Called by Location Services when the request to connect the
                 * client finishes successfully. At this point, you can
                 * request the current location or start periodic updates
                 */
                @Override
                public void onConnected(Bundle bundle) {
                    // Updates are requested only when Play services also reports SUCCESS;
                    // otherwise servicesConnected shows an error dialog and no updates start.
                    if (servicesConnected()) {
                        startLocationUpdates();
                    }
                    if (LocationLogMessage.DEBUG) {
                        Log.d(TAG, "Location services connected");
                    }
                }
            };

    /**
     * Runs when connect() fails; the resolution activity is started for result with request code
     * 900, so the hosting Activity receives the outcome in onActivityResult with that code, and
     * nothing here retries the connection.
     */
    private GoogleApiClient.OnConnectionFailedListener mConnectionFailedListener =
            new GoogleApiClient.OnConnectionFailedListener() {
                /*
                 * Called by Location Services if the attempt to
                 * Location Services fails.
                 */
                @Override
                public void onConnectionFailed(ConnectionResult connectionResult) {
                    /*
                     * Google Play services can resolve some errors it detects.
                     * If the error has a resolution, try sending an Intent to
                     * start a Google Play services activity that can resolve
                     * error.
                     */
                    if (connectionResult.hasResolution()) {
                        // mContext is cast to Activity here; a SendIntentException means the
                        // resolution intent could not be sent, and it is printed only when
                        // LocationLogMessage.DEBUG is set.
                        try {
                            // Start an Activity that tries to resolve the error
                            connectionResult.startResolutionForResult((Activity) mContext, CONNECTION_FAILURE_RESOLUTION_REQUEST);
                            /*
                             * Thrown if Google Play services canceled the original
                             * PendingIntent
                             */
                        } catch (IntentSender.SendIntentException e) {
                            // Log the error
                            if (LocationLogMessage.DEBUG)
                                e.printStackTrace();
                        }
                    } else {
                        // With no resolution it does not reconnect at once, which would fail again
                        // and again; the screen connects again on its next start.
                    }
                }
            };
    private ResultCallback<com.google.android.gms.common.api.Status> resultCallback = new ResultCallback<com.google.android.gms.common.api.Status>() {
        @Override
        public void onResult(final com.google.android.gms.common.api.Status status) {
            status.getStatusCode();
        }
    };
    private static final int TIMEOUT_INTERVAL_IN_SECONDS = 3;
    private static final int TIMEOUT_INTERVAL_IN_MILLISECONDS = 3000;

    /**
     * Building the client does not connect it, so connectLocationService must be called before
     * updates flow or getLocation can return a fix. The closing isLocationServiceEnabled call
     * serves here only to log the provider state when debug logging is on.
     */
    @SuppressWarnings("MissingPermission")
    public LocationUtils(Context context, LocationListener locationListener) {
        this.mContext = context;
        this.mLocationListener = locationListener;
        buildGoogleApiClient(context);
        create();
        isLocationServiceEnabled();
    }

    private synchronized void buildGoogleApiClient(Context context) {
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(mConnectionCallbacks)
                .addOnConnectionFailedListener(mConnectionFailedListener)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Returns at once; updates begin only when onConnected runs.
     */
    public void connectLocationService() {
        mGoogleApiClient.connect();
    }

    /**
     * Removal is skipped when the client is not connected, and disconnect is called in either
     * case.
     */
    public void disconnectLocationService() {
        if (mGoogleApiClient.isConnected()) {
            stopLocationUpdates();
        }
        mGoogleApiClient.disconnect();
    }

    /**
     * Set up the location request parameters.
     */

    private void create() {

        // Create a new global location parameters object
        mLocationRequest = LocationRequest.create();
        // Defaults are a 5000 ms interval, low-power priority and a 1000 ms fastest interval. The
        // setters below change this same object, so values set before connectLocationService are
        // the ones passed when onConnected requests updates.
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
        mLocationRequest.setFastestInterval(FAST_INTERVAL_CEILING_IN_MILLISECONDS);
    }

    public void setInterval(long interval) {
        mLocationRequest.setInterval(interval);
    }

    public void setPriority(int priority) {
        mLocationRequest.setPriority(priority);
    }

    public void setFastestInterval(long interval) {
        mLocationRequest.setFastestInterval(interval);
    }

    public void setExpirationDuration(long interval) {
        mLocationRequest.setExpirationDuration(interval);
    }

    public void setExpirationTime(long time) {
        mLocationRequest.setExpirationTime(time);
    }

    /**
     * Counts of zero or below are ignored and leave the earlier setting unchanged:
     * setNumUpdates(0) does nothing, while setNumUpdates(1) asks for a single update.
     */
    public void setNumUpdates(int numUpdates) {
        if (numUpdates > 0) {
            mLocationRequest.setNumUpdates(numUpdates);
        }
    }

    public void setSmallestDisplacement(float smallestDisplacement) {
        mLocationRequest.setSmallestDisplacement(smallestDisplacement);
    }

    /**
     * Start the request for location updates
     */
    private void startLocationUpdates() {
        // Called only from onConnected; updates go to mLocationListener with the settings
        // currently held in mLocationRequest.
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient,
                mLocationRequest, mLocationListener);
        if (LocationLogMessage.DEBUG) {
            Log.d(TAG, "Periodic updates requested");
        }

    }

    /**
     * Called by disconnectLocationService only while the client is connected.
     */
    private void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient,mLocationListener);
        if (LocationLogMessage.DEBUG) {
            Log.d(TAG, "Periodic updates stopped");
        }

    }


    /**
     * Check if Google Play services connected
     */
    private boolean servicesConnected() {

        // Check that Google Play services is available
        boolean isServiceConnected = false;
        // Returns true only when Play services reports SUCCESS; any other code shows the Play
        // services error dialog for that code, which casts mContext to Activity.
        int resultCode =
                GooglePlayServicesUtil.
                        isGooglePlayServicesAvailable(mContext);

        // If Google Play services is available
        if (ConnectionResult.SUCCESS == resultCode) {
            // In debug mode, log the status
            if (LocationLogMessage.DEBUG) {
                Log.d(TAG, "Google Play services is available");
            }
            isServiceConnected = true;
        } else {
            // Google Play services was not available for some reason

            // Get the error dialog from Google Play services
            Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(
                    resultCode,
                    (Activity) mContext,
                    CONNECTION_FAILURE_RESOLUTION_REQUEST);

            errorDialog.show();

            if (LocationLogMessage.DEBUG) {
                Log.d(TAG, "Google Play services is not available on your device.");
            }
        }
        return isServiceConnected;

    }

    /**
     * Returns null when the client is not connected or when the fused provider has no last fix, so
     * callers must check for null before reading coordinates.
     */
    public Location getLocation() {
        Location location = null;
        if (mGoogleApiClient.isConnected()) {
            location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (location == null) {
                location = null;
            }
        }
        return location;
    }


    /**
     * Uses the given coordinates rather than the last fix. With a Geocoder the listener is called
     * on the UI thread from onPostExecute, even with an empty string. Without one, a plain thread
     * queries the web service and calls getAddress on that thread, and only for a non-empty
     * address, so an empty lookup that throws nothing produces no callback at all.
     */
    @SuppressLint("NewApi")
    public void getAddressFromLocation(final double lat, final double lon,
                                       final AddressListener addressListener) {
        if (Geocoder.isPresent()) {
            // Cannot call on UI thread
            GetAddressTask addressTask = new GetAddressTask(addressListener, false, lat, lon);
            addressTask.execute();
        } else {
            if (LocationLogMessage.DEBUG) {
                Log.d(TAG, "Cannot get address. No geocoder available.");

            }
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // On an exception, findAddressUsingGoogleApi has already called errorMessage
                    // and returns null, so getAddress is skipped.
                    String address = findAddressUsingGoogleApi(lat, lon, addressListener);
                    if (!TextUtils.isEmpty(address)) {
                        addressListener.getAddress(address);
                    }
                }
            }).start();
        }

    }

    /**
     * Takes coordinates from the client's last known fix. A null fix, or a device with no
     * Geocoder, gives errorMessage("Service not available") and no lookup, so this path has no web
     * fallback.
     */
    @SuppressLint("NewApi")
    public void getAddressFromLocation(final AddressListener addressListener, boolean isShowProgressDialog) {

        if (Geocoder.isPresent()) {
            Location location = null;
            location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            // Cannot call on UI thread
            if (location != null) {
                GetAddressTask addressTask = new GetAddressTask(addressListener, isShowProgressDialog, location.getLatitude(), location.getLongitude());
                addressTask.execute();
            } else {
                addressListener.errorMessage("Service not available");
            }
        } else {
            addressListener.errorMessage("Service not available");
        }

    }

    /**
     * Returns the first non-empty formatted_address in the response's results array. If every
     * entry is empty, the last one read is returned; if the array is empty, the result is null.
     * Any failure (network, HTTP error, malformed JSON, missing key) passes e.getMessage() to
     * errorMessage and returns null. It blocks on the network and is called only from a background
     * thread or doInBackground.
     */
    private String findAddressUsingGoogleApi(double latitude, double longitude,
                                             AddressListener addressListener) {


        String address = null;
        try {

            // For latitude 51.5 and longitude -0.12 the query holds latlng=51.5,-0.12;
            // Locale.getDefault() is appended through its toString, e.g. language=en_US.
            String googleMapUrl = "https://maps.googleapis.com/maps/api/geocode/json?latlng="
                    + latitude
                    + ","
                    + longitude
                    + "&sensor=false&language="
                    + Locale.getDefault();
            if (LocationLogMessage.DEBUG) {
                Log.d(TAG, "Geolocation URl :" + googleMapUrl);
            }
            JSONObject json = new JSONObject(downloadUrl(googleMapUrl));
            // A response without a results key throws here and ends in the catch below.
            JSONArray results = (JSONArray) json.get("results");
            for (int i = 0; i < results.length(); i++) {

                JSONObject result = results.getJSONObject(i);
                address = result.getString("formatted_address");
                if (!TextUtils.isEmpty(address)) {
                    break;
                }
            }
        } catch (Exception e) {
            if (LocationLogMessage.DEBUG)
                e.printStackTrace();
            addressListener.errorMessage(e.getMessage());
        }
        return address;
    }

    /**
     * Given a URL string, initiate a fetch operation.
     */
    private String downloadUrl(String myurl) throws IOException {
        InputStream is = null;

        try {
            URL url = new URL(myurl);
            // Both timeouts are 3000 ms, so a stalled connect or a read that gets no data fails
            // after about 3 seconds with an IOException.
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(TIMEOUT_INTERVAL_IN_MILLISECONDS /* milliseconds */);
            conn.setConnectTimeout(TIMEOUT_INTERVAL_IN_MILLISECONDS /* milliseconds */);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            // Starts the query
            conn.connect();
            // For error status codes such as 404, getInputStream throws after the code is logged;
            // is is then still null, so finally has nothing to close.
            int response = conn.getResponseCode();
            Log.d(TAG, "The response is: " + response);
            is = conn.getInputStream();

            // Convert the InputStream into a string
            return getStringFromInputStream(is);

            // Makes sure that the InputStream is closed after the app is
            // finished using it.
        } finally {
            if (is != null) {
                is.close();
            }
        }
    }

    /**
     * readLine drops line endings, so lines are joined with no separator, which does no harm to
     * JSON. The reader uses the platform default charset, and an IOException midway returns
     * whatever was read so far.
     */
    private String getStringFromInputStream(InputStream stream) {
        StringBuilder sb = new StringBuilder();
        BufferedReader br = null;
        String line;
        try {
            br = new BufferedReader(new InputStreamReader(stream));
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    /**
     * True when GPS or network location is enabled; the network provider is asked only when GPS is
     * off. These are device settings and do not mean a fix is available.
     */
    public boolean isLocationServiceEnabled() {
        boolean isEnabled = false;
        LocationManager locationManager = (LocationManager) (mContext).getSystemService(mContext.LOCATION_SERVICE);
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            isEnabled = true;
        } else if (locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            isEnabled = true;
        }
        if (LocationLogMessage.DEBUG) {
            Log.d(TAG, "Location service enabled is : " + isEnabled);
        }

        return isEnabled;
    }

    /**
     * Unlike disconnectLocationService, this keeps the client connected, so getLocation can still
     * read the last fix; nothing is removed if the client is not connected.
     */
    public void stopReceivingLocationUpdates() {
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, mLocationListener);
        }
    }

    /**
     * Runs one reverse-geocoding lookup. The optional dialog is shown on the UI thread first, the
     * Geocoder and the web fallback run in the background, and the listener then gets the text on
     * the UI thread. Each instance is created and executed once.
     */
    private class GetAddressTask extends AsyncTask<Void, Void, String> {
        private AddressListener addressListener;
        private ProgressDialog mProgressDialog;
        private boolean isShowProgressDialog;
        private double latitude, longitude;

        public GetAddressTask(AddressListener addressListener, boolean isShowProgressDialog,
                              double latitude, double longitude) {
            this.addressListener = addressListener;
            this.isShowProgressDialog = isShowProgressDialog;
            this.latitude = latitude;
            this.longitude = longitude;
        }


        @Override
        protected void onPreExecute() {
            if (isShowProgressDialog) {
                // Shown only when requested; onPostExecute dismisses it under the same flag.
                mProgressDialog = ProgressDialog.show(mContext, "", "Please wait..");
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
            List<Address> addresses = null;
            // One result is enough because only addresses.get(0) is read.
            int maxResults = 1;
            String address = null;
            try {
                // An IOException leaves addresses null, which sends the lookup to the web service
                // below.
                addresses = geocoder.getFromLocation(latitude, longitude,
                        maxResults);
            } catch (IOException e) {
                if (LocationLogMessage.DEBUG) {
                    Log.d(TAG, "Error in getting address" + e.getMessage().toString());
                }
            }

            // A null or empty Geocoder result falls back to the web service, which may call
            // errorMessage and return null.
            if (addresses == null || addresses.size() <= 0) {
                address = findAddressUsingGoogleApi(latitude, longitude, addressListener);
            } else {
                Address obj = addresses.get(0);
                // The first address line is used when the address has one (max index 0 or more);
                // otherwise the result starts with ", ". A null locality or country prints as "null".
                address = String.format("%s, %s, %s",
                        // If there's a street address, add it
                        obj.getMaxAddressLineIndex() >= 0 ? obj
                                .getAddressLine(0) : "",
                        // Locality is usually a city
                        obj.getLocality(), // The country of the address
                        obj.getCountryName());
            }

            return address;
        }

        @Override
        protected void onPostExecute(String result) {
            if (isShowProgressDialog) {
                // Dismissed under the same flag that created it, so mProgressDialog is touched
                // only when a dialog was shown.
                mProgressDialog.dismiss();
            }
            // A null or empty result becomes the empty string and getAddress is still called, so
            // after a failed web fallback the listener may get errorMessage first and then
            // getAddress("").
            String address = (TextUtils.isEmpty(result)) ? "" : result;
            if (LocationLogMessage.DEBUG) {
                if (!TextUtils.isEmpty(address)) {
                    Log.d(TAG, "Address: " + address);
                }

            }
            addressListener.getAddress(address);

        }
    }
}
