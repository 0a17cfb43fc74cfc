/*
 * Edits an existing post with the inherited dynamic form: the template from
 * UtilMethods.mEditPostTemplateModel is set at attach, submit sends the form's JSON and collected
 * images to EditPostMultiPartApi, and onPostComplete handles the server's reply on the UI thread.
 * Success closes the hosting activity; any failure leaves the form open behind an alert.
 */
package org.obveria.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.obveria.R;
import org.obveria.database.ObveriaDB;
import org.obveria.model.PostDataModel;
import org.obveria.util.ProgressBarUtil;
import org.obveria.util.UtilMethods;
import org.obveria.webservices.EditPostMultiPartApi;

/**
 * The edit form: DynamicFormFragment's form for the post's layer, filled with the values of
 * UtilMethods.mEditPostTemplateModel, saved through EditPostMultiPartApi.
 */
public class EditPostFragment extends DynamicFormFragment implements EditPostMultiPartApi.GetResponseFromMultipart {

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set in onAttach, before the fragment's view is created, so the inherited form is built
        // from the post's template.
        mTemplate = UtilMethods.mEditPostTemplateModel;
    }

    @Override
    protected void submit(JSONObject data) throws JSONException {
        ProgressBarUtil.showProgressDialog(mActivity);
        // The body wraps the form values as {"post":{"data":{...}}} alongside every image in
        // mImages; post_id and community_id come from the arguments and the token from the stored
        // user details.
        new EditPostMultiPartApi(getArguments().getString("post_id"), getArguments().getString("community_id"),
                ObveriaDB.getInstance().getUserDetails().get("token"),
                UtilMethods.getEntity(new JSONObject().put("post", new JSONObject().put("data", data)), new ArrayList<>(mImages.values())),
                this).execute();
    }

    /**
     * Arrives on the upload thread.
     */
    @Override
    public void onPostComplete(final String response) {
        // The Toast, the alert and finish must run on the UI thread, so the reply is handled
        // there.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressBarUtil.dismissProgressDialog();
                // A null response yields a null result, which takes the alert branch with the
                // default message.
                PostDataModel result = response == null ? null : new Gson().fromJson(response, PostDataModel.class);
                // Success means a parsed reply with no error: its status is toasted and the
                // activity finishes.
                if (result != null && result.getError() == null) {
                    Toast.makeText(mActivity, result.getStatus(), Toast.LENGTH_SHORT).show();
                    mActivity.finish();
                } else {
                    new AlertDialog.Builder(mActivity).setTitle(R.string.app_name)
                            .setMessage(result == null ? getString(R.string.default_message) : result.getError())
                            .setPositiveButton(R.string.button_text_ok, null).show();
                }
            }
        });
    }
}
