/*
 * Uploads posts saved offline to the server in the background. Each pass reads the pending posts
 * from the local database and rebuilds a multipart body from each post's JSON and images. When the
 * device is online, the body goes to an asynchronous PostMultiPartApi call that reports back to
 * this service. Each completion deletes that post's rows from both pending tables and refreshes
 * one progress notification. A static flag, set on entry and cleared in onDestroy, makes intents
 * that arrive while a pass is running do nothing.
 */
package org.obveria.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONException;
import org.json.JSONObject;
import org.obveria.R;
import org.obveria.application.ObveriaApplication;
import org.obveria.database.ObveriaDB;
import org.obveria.model.ImageObject;
import org.obveria.model.PendingPost;
import org.obveria.util.UtilMethods;
import org.obveria.webservices.PostMultiPartApi;

/**
 * Class is used for Uploading data into server as background services.
 */
public class UploadOfflineDataService extends IntentService implements PostMultiPartApi.GetResponseFromMultipart {
    private static final String TAG = UploadOfflineDataService.class.getSimpleName();
    /**
     * Static and volatile so the check in onHandleIntent sees the value cleared by onDestroy;
     * while it is true, further intents return without syncing.
     */
    private static volatile boolean mIsServiceRunning = false;
    MultipartEntity reqEntity;
    ArrayList<PendingPost> postList = new ArrayList<>();
    ArrayList<PendingPost> remainingList = new ArrayList<>();
    private Gson gson;
    /**
     * Fixed id, so every notify call replaces the same status bar entry instead of adding a new
     * one.
     */
    private static final int notificationID = 1337;
    private NotificationCompat.Builder notificationBuilder;
    private int synced;

    private int totalPostToSync;
    private int remainingPostToSync;

    public UploadOfflineDataService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The flag is set before any work, so an intent queued behind this pass does not upload
        // the same rows again; they stay in the database until their own upload completes.
        if (!mIsServiceRunning) {
            mIsServiceRunning = true;
            if (intent != null) {
                String from = intent.getStringExtra("from");
                Log.d(TAG, "onHandleIntent From : from " + from);
            }
            Log.d(TAG, "onHandleIntent: background data service is running");
            reqEntity = null;
            gson = new Gson();
            getDataFromDBandSyncWithServer();
        }
    }

    /**
     * Method fetch data from database and sync with server
     */
    private void getDataFromDBandSyncWithServer() {
        String layerID = "";
        HashMap<Integer, String> pendingPosts = ObveriaDB.getInstance().getDataFromPendingPostTable();
        for (Map.Entry<Integer, String> entry : pendingPosts.entrySet()) {
            Log.v(TAG, "One record from db " + entry.getKey() + " - " + entry.getValue());
        }
        try {
            Set<Integer> keys = pendingPosts.keySet();
            totalPostToSync = keys.size();
            // Remaining starts equal to the total and only onPostComplete decrements it, so posts
            // skipped below, offline or empty, still count toward the total.
            remainingPostToSync = totalPostToSync;
            Log.v(TAG, "Total Pending post = " + totalPostToSync);
            for (Integer postId : keys) {
                // A JSONException from any post ends the whole loop, so posts after a malformed
                // one are not tried in this pass and stay pending.
                JSONObject singlePost = new JSONObject(pendingPosts.get(postId));
                Log.i(TAG, "Each Object " + singlePost.toString());
                List<ImageObject> images = ObveriaDB.getInstance().getImageDataFromPendingPostTable(postId);

                // The field is overwritten on every iteration; the upload receives the current
                // body as an argument.
                reqEntity = UtilMethods.getEntity(singlePost, images);

                // The layer id comes from the nested post object, e.g. {"post":{"layer_id":"7"}}
                // sends this post with layer 7.
                if (singlePost.has("post")) {
                    JSONObject post = singlePost.getJSONObject("post");
                    if (post.has("layer_id")) {
                        layerID = (String) post.get("layer_id");
                        Log.i(TAG, "Layer ID " + layerID);
                    }
                }
                // A body with no content is not sent, so that post stays in the pending tables.
                if (reqEntity.getContentLength() > 0) {
                    callPostMultiPartApi(postId, reqEntity, "", layerID);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the flag here lets the next intent after the service stops start a fresh pass.
        mIsServiceRunning = false;
    }

    /**
     * Starts an async {@link PostMultiPartApi} upload of one pending post when the device is online.
     *
     * @param postIdToBeSynced id of the pending post in the database
     * @param reqEntity        multipart body of the post
     * @param tokenValue       unused
     * @param layerId          layer id the post belongs to
     */
    private void callPostMultiPartApi(Integer postIdToBeSynced, MultipartEntity reqEntity,
                                      String tokenValue, String layerId) {
        // When offline nothing is sent and nothing is deleted, so the post is tried again on a
        // later pass.
        if (UtilMethods.isOnline()) {
            Log.i(TAG, ": network detected... Posting via service...");
            PostMultiPartApi postDataAPI = new PostMultiPartApi(postIdToBeSynced, layerId, reqEntity, this);
            postDataAPI.execute();
        }
    }

    @Override
    public void onPostComplete(String response, String postIdSynced) {
        Log.i(TAG, "Service Response" + response + " Post ID Synced is " + postIdSynced);
        remainingPostToSync--;
        Log.v(TAG, "Remaining Post " + remainingPostToSync);
        // Rows are deleted by the id string the upload reports back, from both the post table and
        // the image table, so a synced post is not uploaded again.
        int noOfRecordDeletedFromPostTable = ObveriaDB.getInstance().deleteRecordFromPendingPostTable(postIdSynced);
        Log.v(TAG, "Post table record " + noOfRecordDeletedFromPostTable);
        int noOfRecordDeletedFromPostImageTable = ObveriaDB.getInstance().deleteRecordFromPendingPostImageTable(postIdSynced);
        Log.v(TAG, "Image Table Record " + noOfRecordDeletedFromPostImageTable);
        createNotification(true, getResources().getString(R.string.app_name));

    }

    /**
     * Shows or updates the status bar notification with the number of synced posts and a progress bar.
     */
    private void createNotification(boolean running, String title) {
        NotificationManager notificationManager = (NotificationManager) ObveriaApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // With 3 pending posts, after the first completion remaining is 2 and this reads "1 / 3
        // post(s) has been synced...".
        String subtext = (totalPostToSync - remainingPostToSync) + " / " + (totalPostToSync) + " post(s) has been synced...";
        Log.v(TAG, "Subtext " + subtext);
        // The builder is created on the first completion and reused, so the icon, title, message
        // and sound are fixed at that point; later calls change only the subtext and the progress.
        if (notificationBuilder == null) {
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
            String messageToShow = "Your post(s) have been submitted successfully.\n Moderated post(s) will be viewable after approval.";
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            notificationBuilder = new NotificationCompat.Builder(ObveriaApplication.getContext())
                    .setLargeIcon(bm)
                    .setContentTitle(title)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(messageToShow))
                    .setContentText(messageToShow)
                    .setAutoCancel(true)
                    .setOnlyAlertOnce(true)
                    .setOngoing(false)
                    .setSound(defaultSoundUri)
                    .setSubText(subtext)
                    .setTicker(messageToShow)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setSmallIcon(R.drawable.ic_pin);
        }
        notificationBuilder.setSubText(subtext);
        // Max is the total and the current value is the synced count, matching the subtext; false
        // keeps the bar determinate.
        notificationBuilder.setProgress(totalPostToSync, totalPostToSync - remainingPostToSync, false);
        // Because of setOnlyAlertOnce, repeated updates under the same id play the sound only the
        // first time.
        notificationManager.notify(notificationID, notificationBuilder.build());
    }
}
