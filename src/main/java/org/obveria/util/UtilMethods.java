/*
 * Gathers static helpers that the app's screens call without holding an instance. They cover a
 * connectivity check that caches its last answer, modal dialogs built from the error_dialog
 * layout, downscaling and JPEG compression of a picked image, and text checks for URLs, e-mails
 * and usernames. They also cover random tinting, a scale-in animation, and assembly of a multipart
 * upload body from a post JSON and its images. Most helpers reach resources and system services
 * through ObveriaApplication.getContext() rather than a caller's context. Shared state lives in
 * plain static fields with no locking: the public model and search holders, the cached connection
 * flag, the button code written by dialog clicks, and the last colour index used by
 * getRandomColor.
 */
package org.obveria.util;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.obveria.R;
import org.obveria.application.ObveriaApplication;
import org.obveria.database.ObveriaDB;
import org.obveria.model.EditPostTemplateModel;
import org.obveria.model.GetAllTemplateForSelectedCommunityResponse;
import org.obveria.model.ImageObject;
import org.obveria.model.PostListResponse;
import org.obveria.model.PostResponseModel;
import org.obveria.model.SearchResponseModel;
import org.obveria.model.UserSelectedCommunityResponseModel;

/**
 * Every member is static, and the annotation silences warnings for the deprecated calls below,
 * such as Resources.getColor(int), Resources.getDrawable(int), GooglePlayServicesUtil and the
 * httpmime multipart classes.
 */
@SuppressWarnings("deprecation")
public class UtilMethods {

    private static final String TAG = UtilMethods.class.getSimpleName();

    /**
     * The three sets start empty and are public, static and mutable, so any code in the app can
     * add to or clear them; nothing in this class reads or writes them.
     */
    public static HashSet<String> mGroupOwner = new HashSet<String>();
    public static HashSet<String> mGroupMember = new HashSet<String>();
    public static HashSet<String> mGroupRequestedFor = new HashSet<String>();

    /**
     * These holders, like the lists and map below, are public static slots with no initial value,
     * so each is null until other code assigns it; nothing in this class reads them.
     */
    public static PostResponseModel mPostResponseModel;
    public static SearchResponseModel mGroupSearchResponseModel;
    public static SearchResponseModel mPostSearchResponseModel;
    public static UserSelectedCommunityResponseModel mCommunityResponseModel;
    public static EditPostTemplateModel mEditPostTemplateModel;
    public static GetAllTemplateForSelectedCommunityResponse mGetAllTemplateForSelectedCommunityResponse;

    public static ArrayList<PostListResponse> mPostListModel;
    public static ArrayList<PostListResponse> mModifiedPostListModel;

    public static HashMap<String, String> mAboutResponseMap;

    /**
     * Starts as an empty string rather than null, so callers can call String methods on it before
     * anything assigns it.
     */
    public static String mSearchString = "";

    /**
     * True when the app was built debuggable: the FLAG_DEBUGGABLE bit is masked out of the
     * application flags and any nonzero result counts. It reflects the build flag, not a runtime
     * setting.
     */
    public static boolean isDebugOn(Context context) {
        return ( 0 != ( context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE ) );
    }

    /**
     * Asks NetworkUtil using the application-wide ConnectivityManager, stores the answer in
     * mHasInternetConnection and logs it, so each call refreshes the cached flag; it needs no
     * caller context and checks no permission.
     */
    public static boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) ObveriaApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        mHasInternetConnection = NetworkUtil.isOnline(cm);
        Log.d(TAG, "Has internet connection = " + mHasInternetConnection);
        return mHasInternetConnection;
    }

    /**
     * Last answer from either isOnline overload. It stays false until the first call, and the
     * permission-denied path in isOnline(Context) returns false without touching it. Declaring it
     * after its first use is legal for static fields.
     */
    private static boolean mHasInternetConnection = false;

    /**
     * The context is used only for the permission checks; the ConnectivityManager still comes from
     * the application context.
     */
    public static boolean isOnline(Context context) {

        // On Android 6.0 (API 23) and later the query runs only if INTERNET or
        // ACCESS_COARSE_LOCATION is granted, and either one is enough. Below API 23 it runs
        // unconditionally, the same as isOnline().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(android.Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED
                    || context
                    .checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                ConnectivityManager cm = (ConnectivityManager) ObveriaApplication.getContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                mHasInternetConnection = NetworkUtil.isOnline(cm);
                Log.d(TAG, "Has internet connection = " + mHasInternetConnection);
                return mHasInternetConnection;
            }
        } else {
            ConnectivityManager cm = (ConnectivityManager) ObveriaApplication.getContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            mHasInternetConnection = NetworkUtil.isOnline(cm);
            Log.d(TAG, "Has internet connection = " + mHasInternetConnection);
            return mHasInternetConnection;
        }
        // Reached only on API 23 and later when neither permission is granted.
        return false;
    }

    /**
     * Set by the OK and cancel listeners of the first two displayAlertDialogBox overloads to
     * Constant.OK_PRESSED or Constant.CANCEL_PRESSED. It starts at 0 and is never reset here, so
     * it keeps the code of the last such click on any dialog.
     */
    static int buttonClicked = 0;
    /**
     * Colour index picked by the previous getRandomColor call, starting at 0; used to keep two
     * consecutive calls from returning the same index.
     */
    static int prev = 0;

    /**
     * Builds a dialog from R.layout.error_dialog with the device-default light dialog theme. A
     * null title or message hides its view with GONE instead of showing empty text. Each visible
     * button stores its code in buttonClicked and then dismisses the dialog, and the back key can
     * also close it because it is cancelable.
     */
    public static int displayAlertDialogBox(final String title, final String message,
                                            final int numberOfButton, final Context context, final String okButtonText,
                                            final String cancelButtonText) {
        final Dialog errorDialog = new Dialog(context,
                android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        errorDialog.setContentView(R.layout.error_dialog);
        errorDialog.setCancelable(true);
        TextView headerTitleTextView = (TextView) errorDialog.findViewById(R.id.error_dialog_title_textView);
        TextView messageTextView = (TextView) errorDialog
                .findViewById(R.id.error_dialog_message_textView);
        Button okButton = (Button) errorDialog.findViewById(R.id.error_dialog_button_ok);
        okButton.setText(okButtonText);
        Button cancelButton = (Button) errorDialog.findViewById(R.id.error_dialog_button_cancel);
        if (null != title) {
            headerTitleTextView.setText(title);
        } else {
            headerTitleTextView.setVisibility(View.GONE);
        }
        if (null != message) {
            messageTextView.setText(message);
        } else {
            messageTextView.setVisibility(View.GONE);
        }
        errorDialog.setCancelable(true);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                buttonClicked = Constant.OK_PRESSED;
                errorDialog.dismiss();
            }
        });
        // The cancel button appears only when numberOfButton exceeds Constant.ONE_BUTTON;
        // otherwise it is hidden and cancelButtonText is ignored.
        if (numberOfButton > Constant.ONE_BUTTON) {
            cancelButton.setText(cancelButtonText);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buttonClicked = Constant.CANCEL_PRESSED;
                    errorDialog.dismiss();
                }
            });
        } else {
            cancelButton.setVisibility(View.GONE);
        }
        errorDialog.show();
        return buttonClicked;
    }

    /**
     * Same as the Context overload but always single-button: numberOfButton is accepted and never
     * read, and the cancel button is always hidden. OK still stores Constant.OK_PRESSED in
     * buttonClicked before dismissing.
     */
    public static int displayAlertDialogBox(final String title, final String message,
                                            final int numberOfButton, final Activity context, final String okButtonText) {
        final Dialog errorDialog = new Dialog(context,
                android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        errorDialog.setContentView(R.layout.error_dialog);
        errorDialog.setCancelable(true);
        TextView headerTitleTextView = (TextView) errorDialog.findViewById(R.id.error_dialog_title_textView);
        TextView messageTextView = (TextView) errorDialog
                .findViewById(R.id.error_dialog_message_textView);
        Button okButton = (Button) errorDialog.findViewById(R.id.error_dialog_button_ok);
        okButton.setText(okButtonText);
        Button cancelButton = (Button) errorDialog.findViewById(R.id.error_dialog_button_cancel);
        if (null != title) {
            headerTitleTextView.setText(title);
        } else {
            headerTitleTextView.setVisibility(View.GONE);
        }
        if (null != message) {
            messageTextView.setText(message);
        } else {
            messageTextView.setVisibility(View.GONE);
        }
        errorDialog.setCancelable(true);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                buttonClicked = Constant.OK_PRESSED;
                errorDialog.dismiss();
            }
        });

        cancelButton.setVisibility(View.GONE);
        errorDialog.show();
        return buttonClicked;
    }

    /**
     * Single-button variant whose OK click goes only to the caller's clickListener, which takes
     * the place of the built-in handler; this overload never writes buttonClicked.
     */
    public static int displayAlertDialogBox(final String title, final String message, Activity context,
                                            final View.OnClickListener clickListener, String okButtonText) {
        final Dialog errorDialog = new Dialog(context,
                android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        errorDialog.setContentView(R.layout.error_dialog);
        errorDialog.setCancelable(true);
        TextView headerTitleTextView = (TextView) errorDialog.findViewById(R.id.error_dialog_title_textView);
        TextView messageTextView = (TextView) errorDialog
                .findViewById(R.id.error_dialog_message_textView);
        Button okButton = (Button) errorDialog.findViewById(R.id.error_dialog_button_ok);
        okButton.setText(okButtonText);
        Button cancelButton = (Button) errorDialog.findViewById(R.id.error_dialog_button_cancel);
        if (null != title) {
            headerTitleTextView.setText(title);
        } else {
            headerTitleTextView.setVisibility(View.GONE);
        }
        if (null != message) {
            messageTextView.setText(message);
        } else {
            messageTextView.setVisibility(View.GONE);
        }
        errorDialog.setCancelable(true);

        // The listener receives the OK button as its view argument, not the dialog.
        okButton.setOnClickListener(clickListener);
        cancelButton.setVisibility(View.GONE);
        errorDialog.show();
        return buttonClicked;
    }

    /**
     * Same layout and null handling as displayAlertDialogBox, but it returns nothing and records
     * no button code. OK, and cancel when buttonCount exceeds Constant.ONE_BUTTON, only dismiss
     * the dialog.
     */
    public static void displayNoResults(final String title, final String message, final Context context,
                                        final String okButtonText, final int buttonCount, final String cancelButtonText) {
        final Dialog errorDialog = new Dialog(context,
                android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        errorDialog.setContentView(R.layout.error_dialog);
        errorDialog.setCancelable(true);
        TextView headerTitleTextView = (TextView) errorDialog.findViewById(R.id.error_dialog_title_textView);
        TextView messageTextView = (TextView) errorDialog
                .findViewById(R.id.error_dialog_message_textView);
        Button okButton = (Button) errorDialog.findViewById(R.id.error_dialog_button_ok);
        okButton.setText(okButtonText);
        Button cancelButton = (Button) errorDialog.findViewById(R.id.error_dialog_button_cancel);
        if (null != title) {
            headerTitleTextView.setText(title);
        } else {
            headerTitleTextView.setVisibility(View.GONE);
        }
        if (null != message) {
            messageTextView.setText(message);
        } else {
            messageTextView.setVisibility(View.GONE);
        }
        errorDialog.setCancelable(true);
        okButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                errorDialog.dismiss();
            }
        });
        if (buttonCount > Constant.ONE_BUTTON) {
            cancelButton.setText(cancelButtonText);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    errorDialog.dismiss();
                }
            });
        } else {
            cancelButton.setVisibility(View.GONE);
        }
        errorDialog.show();
    }

    /**
     * Decodes the image at selectedImage in two passes, rotates it and JPEG-compresses it. quality
     * picks the size floor and the quality: 80 gives a floor of 80 px at quality 80, 60 gives a
     * floor of 400 px at quality 60, and anything else gives a floor of 800 px at quality 70. The
     * stream is opened twice, so the Uri must be readable more than once.
     */
    public static ByteArrayOutputStream convertImageToByteArray(Uri selectedImage, int quality,
                                                                int rotationValue) throws FileNotFoundException {
        BitmapFactory.Options options;
        Bitmap bm;
        ByteArrayOutputStream baos;
        // The three branches differ only in the size floor and the JPEG quality. quality is
        // compared with the Constant values, so a value equal to neither falls into the last
        // branch.
        if (Constant.IMAGE_QUALITY_ICON ==  quality) {
            options = new BitmapFactory.Options();
            // First pass: with inJustDecodeBounds set, decodeStream reads only the header and
            // fills outWidth and outHeight without allocating pixels. If the header cannot be read
            // these stay -1, the loop below stops at once, and scale stays 1.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(ObveriaApplication
                    .getContext().getContentResolver()
                    .openInputStream(selectedImage), null, options);

            int width_tmp = options.outWidth, height_tmp = options.outHeight;
            int scale = 1;
            // Halves while both halves stay at or above 80 px, doubling scale each time, so the
            // decoded image keeps both sides at least 80 px when the source has them. Example:
            // 640x480 becomes 320x240 (scale 2), then 160x120 (scale 4), then stops because 120/2
            // = 60 is below 80, so scale is 4.
            while (true) {
                if (width_tmp / 2 < 80 || height_tmp / 2 < 80) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }
            // decode with inSampleSize
            options = new BitmapFactory.Options();
            // The second pass uses fresh Options so inJustDecodeBounds is off. inSampleSize 4
            // keeps every fourth pixel in each direction, so 640x480 decodes to 160x120. The
            // stream is opened again because the first pass consumed it.
            options.inSampleSize = scale;
            bm = BitmapFactory.decodeStream(ObveriaApplication
                    .getContext().getContentResolver()
                    .openInputStream(selectedImage), null, options);

            baos = new ByteArrayOutputStream();
            // Only a positive rotationValue rotates; 0 or a negative value keeps the decoded
            // orientation. createBitmap with filter true smooths the rotated pixels, and a 90 or
            // 270 degree turn swaps width and height.
            if (rotationValue > 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotationValue);
                bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
                        bm.getHeight(), matrix, true);
            }
            // If decodeStream returned null for an unreadable image, this call, or the rotation
            // above, throws NullPointerException.
            bm.compress(Bitmap.CompressFormat.JPEG, Constant.IMAGE_QUALITY_ICON, baos);
        } else if (Constant.IMAGE_QUALITY_PICTURE_SMALL ==  quality) {
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(ObveriaApplication
                    .getContext().getContentResolver()
                    .openInputStream(selectedImage), null, options);

            int width_tmp = options.outWidth, height_tmp = options.outHeight;
            int scale = 1;
            while (true) {
                // Same halving with a floor of 400 px: 2000x1500 halves once to 1000x750 (scale 2)
                // and stops, since 750/2 = 375 is below 400.
                if (width_tmp / 2 < 400 || height_tmp / 2 < 400) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }
            // decode with inSampleSize
            options = new BitmapFactory.Options();
            options.inSampleSize = scale;
            bm = BitmapFactory.decodeStream(ObveriaApplication
                    .getContext().getContentResolver()
                    .openInputStream(selectedImage), null, options);

            baos = new ByteArrayOutputStream();
            if (rotationValue > 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotationValue);
                bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
                        bm.getHeight(), matrix, true);
            }
            bm.compress(Bitmap.CompressFormat.JPEG, Constant.IMAGE_QUALITY_PICTURE_SMALL, baos);
        } else {
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(ObveriaApplication
                    .getContext().getContentResolver()
                    .openInputStream(selectedImage), null, options);

            int width_tmp = options.outWidth, height_tmp = options.outHeight;
            int scale = 1;
            while (true) {
                // Floor of 800 px: 3000x2000 halves once to 1500x1000 (scale 2) and then stops,
                // since 1500/2 = 750 is below 800.
                if (width_tmp / 2 < 800 || height_tmp / 2 < 800) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }
            // decode with inSampleSize
            options = new BitmapFactory.Options();
            options.inSampleSize = scale;
            bm = BitmapFactory.decodeStream(ObveriaApplication
                    .getContext().getContentResolver()
                    .openInputStream(selectedImage), null, options);

            baos = new ByteArrayOutputStream();
            if (rotationValue > 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotationValue);
                bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
                        bm.getHeight(), matrix, true);
            }
            // This branch compresses with Constant.IMAGE_QUALITY_PICTURE, not with the quality
            // argument, so an unmatched quality value still gets the picture quality.
            bm.compress(Bitmap.CompressFormat.JPEG, Constant.IMAGE_QUALITY_PICTURE, baos);
        }
        // Frees the pixels of the final bitmap, which is the rotated copy when a rotation ran; the
        // JPEG bytes already sit in baos, which goes to the caller.
        bm.recycle();

        return baos;
    }

    public final static boolean isValidUrl(String url) {
        return (url.contains("http://") || url.contains("https://"))
                && Patterns.WEB_URL.matcher(url).matches();
    }

    /**
     * Null and empty input return false before the pattern runs; otherwise the whole sequence must
     * match Patterns.EMAIL_ADDRESS.
     */
    public final static boolean isValidEmail(CharSequence target) {
        return (!TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches());
    }
    /**
     * These three resource helpers go through the application context, so callers need no Context
     * of their own; getColorResource uses getColor(int), which resolves the colour without any
     * theme.
     */
    public static Resources getResource(){
        return  ObveriaApplication.getContext().getResources();
    }
    public static String getStringResource(int id){
        return getResource().getString(id);
    }
    public static int getColorResource(int id){
        return getResource().getColor(id);
    }

    /**
     * True only for ConnectionResult.SUCCESS. Any other code, such as Play services missing or
     * needing an update, gives false and shows nothing to the user.
     */
    public static boolean checkPlayServices(Activity activity) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        return resultCode == ConnectionResult.SUCCESS;
    }

    /**
     * Scales obj from 0 to full size on both axes over 500 ms after delay milliseconds.
     * ObjectAnimator finds setScaleX and setScaleY on obj by name, so obj must have them, as a
     * View does. The overshoot interpolator carries the scale past 1 before it settles back.
     */
    public static void showAnimated(Object obj, long delay){
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(obj, "scaleX", 0, 1);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(obj, "scaleY", 0, 1);
        AnimatorSet animSetXY = new AnimatorSet();
        animSetXY.playTogether(scaleX, scaleY);
        animSetXY.setInterpolator(new OvershootInterpolator());
        animSetXY.setDuration(500).setStartDelay(delay);
        animSetXY.start();
    }

    /**
     * Loads R.drawable.circle_green and tints it with getRandomColor. SRC_ATOP keeps the
     * drawable's alpha, so its shape stays and only its colour changes. Each call also advances
     * getRandomColor's prev.
     */
    public static Drawable getBackground(Context _context){
        Drawable drawable = _context.getResources().getDrawable(R.drawable.circle_green);
        drawable.setColorFilter(getRandomColor(), PorterDuff.Mode.SRC_ATOP);
        return drawable;
    }

    /**
     * Picks one of the eleven colour resources in arrayColors and returns the resolved colour
     * value, not the resource id.
     */
    public static int getRandomColor(){
        Random ran = new Random();
        int arrayColors[] = {R.color.purple800,R.color.pink700,R.color.indigo700,R.color.blue700,R.color.teal700,
                R.color.lblue700,R.color.cyan700,R.color.orange,R.color.grey700,R.color.brown500,R.color.red500};

        // Generate random number between 0 and 11 - 1
        int  color = ran.nextInt(11) + 0;
        // Avoids repeating the previous index: a repeat below 8 moves up 3, and a repeat of 8 or
        // more moves down 3, so the result stays within 0 to 10. Example: prev 9 and a draw of 9
        // gives 6; prev 2 and a draw of 2 gives 5. The result never equals prev.
        if(prev == color){
            if(color < 8){
                color = color + 3;
            } else{
                color = color - 3;
            }
        }
        // Stored before returning so that the next call compares against it; the value is shared
        // by every caller, including getBackground.
        prev = color;
        return getColorResource(arrayColors[color]);
    }

    /**
     * True when the name holds only ASCII letters, digits and spaces; CASE_INSENSITIVE lets
     * uppercase pass. find() looks for any character outside that set, so "ab 12" passes, "ab_12"
     * fails and an empty string passes. A null username throws NullPointerException from matcher.
     */
    public static boolean isValidUsername(String username){
        Pattern p = Pattern.compile("[^a-z0-9 ]",Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(username);
        return !m.find();
    }


    /**
     * Builds the multipart upload body from a post JSON and its image list. It returns null when
     * jsonObject is null. Any JSON, encoding or other exception inside the "post" block is printed
     * and thrown to the caller as a JSONException, so no partly filled entity is returned.
     */
    public static MultipartEntity getEntity(JSONObject jsonObject, List<ImageObject> imageFiles) throws JSONException{
        // Stays null when jsonObject is null. When jsonObject has no "post" key, an empty entity
        // is returned.
        MultipartEntity reqEntity = null;
        if(jsonObject != null ){
            reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            // UTF-8 is passed to the StringBody parts built from data entries, the token and the
            // image metadata; the top-level post fields below use the one-argument constructor
            // instead.
            Charset chars=Charset.forName("UTF-8");
            if(jsonObject.has("id"))
                jsonObject.getString("id");
            if(jsonObject.has("post")){
                JSONObject post = null;
                try {
                    post = jsonObject.getJSONObject("post");
                    if (post.has("lat")) {
                        // Each top-level post field is cast to String, so a JSON number or boolean
                        // there throws ClassCastException, which the generic catch turns into a
                        // JSONException. Example: "lat":"52.1" becomes the part post[lat] with
                        // text 52.1.
                        String value = (String) post.get("lat");
                        reqEntity.addPart("post[lat]", new StringBody(value));
                    }
                    if (post.has("lon")) {
                        String value = (String) post.get("lon");
                        reqEntity.addPart("post[lon]", new StringBody(value));
                    }
                    if (post.has("latlngs")) {
                        String value = (String) post.get("latlngs");
                        reqEntity.addPart("post[latlngs]", new StringBody(value));
                    }
                    if (post.has("layer_type")) {
                        String value = (String) post.get("layer_type");
                        reqEntity.addPart("post[layer_type]", new StringBody(value));
                    }
                    if (post.has("zoom")) {
                        String value = (String) post.get("zoom");
                        reqEntity.addPart("post[zoom]", new StringBody(value));
                    }
                    if (post.has("layer_id")) {
                        String value = (String) post.get("layer_id");
                        reqEntity.addPart("post[layer_id]", new StringBody(value));
                    }
                    if (post.has("parent_post_id")) reqEntity.addPart("post[parent_post_id]", new StringBody((String) post.get("parent_post_id")));
                    // Parts for template fields and for all images are added only inside this
                    // block, so a post without "data" sends no images even when imageFiles is
                    // non-empty.
                    if(post.has("data")){
                        JSONObject data = post.getJSONObject("data");

                        // names() returns null for an empty object, so a "data" of {} adds no
                        // field parts.
                        JSONArray keys = data.names();

                        int i = 0;
                        // Each name in data is one field entry, visited in the order names()
                        // returns them.
                        while (keys != null && i < keys.length()) {
                            String jsonKey = (String) keys.get(i); // Note the cast to (String)
                            // optJSONObject gives null for a value that is not an object, so such
                            // entries add no parts and the loop moves on to the next key.
                            JSONObject j = data.optJSONObject(jsonKey);
                            if(j != null){
                                // A missing value, label or field_id falls back to an empty
                                // string. Any of them present but not a string throws
                                // ClassCastException.
                                String value = "";
                                String label = "";
                                String field_id = "";
                                if (j.has("value")) {
                                    value = (String) j.get("value");
                                }
                                if (j.has("label")) {
                                    label = (String) j.get("label");
                                }
                                if (j.has("field_id")) {
                                    field_id = (String) j.get("field_id");
                                }
                                // The token part is considered only once the entity reports a
                                // positive content length. Its value comes from the user details
                                // held by ObveriaDB and is left out when null or empty.
                                if(reqEntity.getContentLength() > 0){
                                    ObveriaDB db = ObveriaDB.getInstance();
                                    String tokenValue = db.getUserDetails().get("token");
                                    if(tokenValue != null && !tokenValue.isEmpty()){

                                        reqEntity.addPart("token", new StringBody(tokenValue, chars));
                                    }
                                }
                                // Entries without a "type" key add no data parts, even when they
                                // carry value and label. The type match ignores case, and the type
                                // string is sent exactly as given.
                                if(j.has("type")){
                                    String type = (String) j.get("type");
                                    Log.i(TAG, "Type is " + type);
                                    if ("image".equalsIgnoreCase(type)) {
                                        // image fields are sent from the image list below
                                    } else if ("date".equalsIgnoreCase(type)) {
                                        // Date parts are read from "value(1i)" to "value(3i)" as
                                        // strings; absent ones are sent as empty text.
                                        String value1="", value2="", value3="";
                                        if(j.has("value(1i)")){
                                            value1 = (String) j.get("value(1i)");
                                        }
                                        if(j.has("value(2i)")){
                                            value2 = (String) j.get("value(2i)");
                                        }
                                        if(j.has("value(3i)")){
                                            value3 = (String) j.get("value(3i)");
                                        }

                                        // Part names nest the field id in brackets: field_id "12"
                                        // gives post[data[12][value(1i)]], post[data[12][type]]
                                        // and so on. The plain value is not sent for dates.
                                        reqEntity.addPart("post[data[" + field_id + "][value(1i)]]", new StringBody(value1, chars));
                                        reqEntity.addPart("post[data[" + field_id + "][value(2i)]]", new StringBody(value2, chars));
                                        reqEntity.addPart("post[data[" + field_id + "][value(3i)]]", new StringBody(value3, chars));
                                        reqEntity.addPart("post[data[" + field_id + "][type]]", new StringBody(type, chars));
                                        reqEntity.addPart("post[data[" + field_id + "][label]]", new StringBody(label, chars));
                                        reqEntity.addPart("post[data[" + field_id + "][field_id]]", new StringBody(field_id, chars));
                                    } else if ("time".equalsIgnoreCase(type)) {
                                        // The time parts mix types. (1i) to (3i) must be JSON
                                        // integers and (4i) and (5i) must be strings. Any other
                                        // type throws a ClassCastException, which the generic
                                        // catch passes on. Absent integers are sent as "0".
                                        int value1 = 0, value2 = 0, value3 = 0;
                                        String value4 = "", value5 = "";
                                        if (j.has("(1i)")) {
                                            value1 = (Integer) j.get("(1i)");
                                        }
                                        if (j.has("(2i)")) {
                                            value2 = (Integer) j.get("(2i)");
                                        }
                                        if (j.has("(3i)")) {
                                            value3 = (Integer) j.get("(3i)");
                                        }
                                        if (j.has("(4i)")) {
                                            value4 = (String) j.get("(4i)");
                                        }
                                        if (j.has("(5i)")) {
                                            value5 = (String) j.get("(5i)");
                                        }
                                        // value1 + "" turns the integer into decimal text, so a
                                        // (1i) of 9 is sent as 9.
                                        reqEntity.addPart("post[data[" + field_id + "][(1i)]]", new StringBody(value1+"", chars));
                                        reqEntity.addPart("post[data[" + field_id + "][(2i)]]", new StringBody(value2+"", chars));
                                        reqEntity.addPart("post[data[" + field_id + "][(3i)]]", new StringBody(value3+"", chars));
                                        reqEntity.addPart("post[data[" + field_id + "][(4i)]]", new StringBody(value4, chars));
                                        reqEntity.addPart("post[data[" + field_id + "][(5i)]]", new StringBody(value5, chars));
                                        reqEntity.addPart("post[data[" + field_id + "][type]]", new StringBody(type, chars));
                                        reqEntity.addPart("post[data[" + field_id + "][label]]", new StringBody(label, chars));
                                        reqEntity.addPart("post[data[" + field_id + "][field_id]]", new StringBody(field_id, chars));
                                    } else if ("selection".equalsIgnoreCase(type)) {
                                        // Selection, multi-selection and the fallback branch send
                                        // the same four parts (value, type, label and field_id);
                                        // the fallback only adds type before value. Example: a
                                        // text field with field_id "4" and value "hi" yields
                                        // post[data[4][value]] with text hi.
                                        reqEntity.addPart("post[data[" + field_id + "][value]]", new StringBody(value, chars));
                                        reqEntity.addPart("post[data[" + field_id + "][type]]", new StringBody(type, chars));
                                        reqEntity.addPart("post[data[" + field_id + "][label]]", new StringBody(label, chars));
                                        reqEntity.addPart("post[data[" + field_id + "][field_id]]", new StringBody(field_id, chars));
                                    } else if ("multi_selection".equalsIgnoreCase(type)) {
                                        reqEntity.addPart("post[data[" + field_id + "][value]]", new StringBody(value, chars));
                                        reqEntity.addPart("post[data[" + field_id + "][type]]", new StringBody(type, chars));
                                        reqEntity.addPart("post[data[" + field_id + "][label]]", new StringBody(label, chars));
                                        reqEntity.addPart("post[data[" + field_id + "][field_id]]", new StringBody(field_id, chars));
                                    } else {
                                        reqEntity.addPart("post[data[" + field_id + "][type]]", new StringBody(type, chars));
                                        reqEntity.addPart("post[data[" + field_id + "][value]]", new StringBody(value, chars));
                                        reqEntity.addPart("post[data[" + field_id + "][label]]", new StringBody(label, chars));
                                        reqEntity.addPart("post[data[" + field_id + "][field_id]]", new StringBody(field_id, chars));
                                    }
                                }
                            }

                            i++;
                        }
                        // Each image is first written to a new file of its own under external
                        // storage in "Obveria". FileBody needs a file on disk.
                        if(imageFiles != null){
                            // Runs once after the field loop, one pass per ImageObject, and takes
                            // the field id, type and label from the image object itself, not from
                            // data.
                            for(ImageObject o : imageFiles){
                                File folder = new File(Environment.getExternalStorageDirectory()+ "/Obveria");
                                folder.mkdirs();
                                // createTempFile picks a unique name with the "obveria_" prefix,
                                // so two images never share a file. If the folder could not be
                                // made, it throws IOException, which the generic catch reports as
                                // a JSONException.
                                File tempFile = File.createTempFile("obveria_", "", folder);
                                FileOutputStream fos = new FileOutputStream(tempFile);
                                fos.write(o.getImage());
                                fos.close();

                                // The bytes go as a file part always declared image/jpeg; type,
                                // label and field_id follow as UTF-8 text parts under the same
                                // bracketed field id.
                                reqEntity.addPart("post[data["+o.getFieldId()+"][value]]", new FileBody(tempFile, "image/jpeg"));
                                reqEntity.addPart("post[data["+o.getFieldId()+"][type]]", new StringBody(o.getType(), chars));
                                reqEntity.addPart("post[data["+o.getFieldId()+"][label]]", new StringBody(o.getLabel(), chars));
                                reqEntity.addPart("post[data["+o.getFieldId()+"][field_id]]", new StringBody(o.getFieldId(), chars));
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A JSONException is printed and rethrown unchanged.
                    e.printStackTrace();
                    throw e;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    // UnsupportedEncodingException comes from the StringBody constructors. It,
                    // like every other exception, including the ClassCastException and IOException
                    // cases above, is wrapped in a JSONException that carries only the original's
                    // toString text; the stack trace is printed here, not chained.
                    throw new JSONException(e.toString());
                } catch (Exception e){
                    e.printStackTrace();
                    throw new JSONException(e.toString());
                }
            }

        }
        // Returns null for null input, an empty entity when there is no "post", or the filled
        // entity; a failure inside the post block never reaches this line.
        return reqEntity;
    }
}
