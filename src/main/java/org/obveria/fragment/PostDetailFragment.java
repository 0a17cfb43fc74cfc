/*
 * Shows one post's fields as a vertical list of label and value rows built at runtime, and lets a
 * logged-in user open the post in the editor. onAttach reads the post id, community id and
 * serialized post model from the fragment arguments. onCreateView then adds one row per field
 * through populateDynamicList and dynamicTextViewCreation, and shows the Edit Post footer only
 * when the model says the post is editable. Pressing the footer either asks the user to log in or
 * starts PostEditApi. That request's result comes back to onTaskCompleted, which stores the edit
 * template in a static field of UtilMethods and starts EditPostActivity; failures reach
 * onErrorOccur, which shows an alert chosen by error code.
 */
package org.obveria.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

import org.obveria.R;
import org.obveria.activity.EditPostActivity;
import org.obveria.activity.FullScreenActivity;
import org.obveria.database.ObveriaDB;
import org.obveria.interfaces.OnTaskCompleteCallBack;
import org.obveria.model.PostResponseModel;
import org.obveria.model.SearchPostDataModel;
import org.obveria.util.Constant;
import org.obveria.util.ProgressBarUtil;
import org.obveria.util.UtilMethods;
import org.obveria.webservices.APIBaseClass;
import org.obveria.webservices.PostEditApi;

/**
 * Passes itself as the callback to PostEditApi, so onTaskCompleted and onErrorOccur here handle
 * that request's outcome.
 */
public class PostDetailFragment extends BaseFragment implements OnTaskCompleteCallBack {

    private static final String selection = "selection";
    private static final String date = "date";
    private static final String money = "money";
    private static final String text = "text";
    private static final String paragraph = "paragraph";
    private static final String email = "email";
    private static final String website = "website";
    private static final String number = "number";
    private static final String image = "image";

    private LinearLayout mContainerView;
    private Button mFooterBtn;
    private LayoutInflater mLayoutInflater;
    private HashMap<String, SearchPostDataModel> mSearchPostData;
    /**
     * Held in a field so the Ok and Cancel handlers, created inside the footer's click handler,
     * can dismiss the same dialog instance.
     */
    private Dialog loginDialog;
    private String mPostId;
    private String mCommunityId;
    /**
     * Kept so onTaskCompleted reads the parsed response from the same object that callPostEditApi
     * started; each press of the footer replaces it with a new request.
     */
    private PostEditApi postEditApi;
    /**
     * Null when the arguments carry no post_data; then populateDynamicList adds no rows and the
     * footer stays hidden.
     */
    private PostResponseModel mPostResponseModel;
    private Handler handler;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The fragment must be given an arguments bundle before it is attached, since
        // getArguments() returns null otherwise and these reads would throw. mPostId is later
        // parsed as an integer, so it must hold digits, with surrounding spaces allowed.
        mPostId = getArguments().getString("post_id");
        mCommunityId = getArguments().getString("community_id");
        mPostResponseModel = (PostResponseModel) getArguments().getSerializable("post_data");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        handler = new Handler();
        View view = inflater.inflate(R.layout.fragment_post_detail, container, false);
        mLayoutInflater = getActivity().getLayoutInflater();
        mFooterBtn = (Button) view.findViewById(R.id.footer_btn);
        mFooterBtn.setText("Edit Post");
        // Hidden by default; only the editable check below makes it visible and attaches a click
        // handler, so a post that is not editable never shows the button.
        mFooterBtn.setVisibility(View.GONE);
        mContainerView = (LinearLayout) view.findViewById(R.id.detail_container);
        mContainerView.setVisibility(View.VISIBLE);
        if (mContainerView != null) {
            // Clears rows left from an earlier view before rebuilding, so recreating the view does
            // not add every field a second time.
            mContainerView.removeAllViews();
            populateDynamicList(mContainerView, mPostResponseModel);
            if (mPostResponseModel != null && mPostResponseModel.getEditable()) {
                mFooterBtn.setVisibility(View.VISIBLE);
                setFooterBtnListener();
            } else {
                mFooterBtn.setVisibility(View.GONE);
            }
        }
        ProgressBarUtil.dismissProgressDialog();
        return view;
    }

    private void setFooterBtnListener() {
        mFooterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A login token that is missing or empty counts as logged out and leads to the
                // login prompt below.
                if (ObveriaDB.getInstance().getUserDetails().get("token") != null && !"".equalsIgnoreCase(ObveriaDB.getInstance().getUserDetails().get("token"))) {
                    // An empty post id would make Integer.parseInt throw in callPostEditApi, so
                    // when logged in with an empty id the press does nothing.
                    if (!"".equalsIgnoreCase(mPostId)) {
                        callPostEditApi(true);
                    }
                } else {
                    // Reuses the image chooser layout as a two-button prompt: its gallery entry
                    // becomes Ok and its camera entry becomes Cancel.
                    loginDialog = new Dialog(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
                    loginDialog.setContentView(R.layout.image_chooser_dialog);
                    ((TextView) loginDialog.findViewById(R.id.error_dialog_title_textView)).setText("You need to login to edit this post.");
                    TextView galleryBtn = (TextView) loginDialog.findViewById(R.id.from_gallery_textView);
                    galleryBtn.setText("Ok");
                    galleryBtn.setOnClickListener(new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Shows a progress dialog, closes this prompt and then opens
                            // LoginDialog; this handler does not dismiss the progress dialog
                            // itself.
                            ProgressBarUtil.showProgressDialog(getActivity());
                            loginDialog.dismiss();
                            showLogin();
                        }
                    });
                    TextView cameraBtn = (TextView) loginDialog.findViewById(R.id.from_camera_textView);
                    cameraBtn.setText("Cancel");
                    cameraBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ProgressBarUtil.dismissProgressDialog();
                            if (loginDialog != null) {
                                loginDialog.dismiss();
                            }
                        }
                    });
                    loginDialog.show();
                }
            }
        });
    }

    /**
     * When the device is offline nothing happens: no loader, no request and no callback, so the
     * press gives no feedback. showLoader only decides whether a progress dialog appears;
     * onTaskCompleted or onErrorOccur dismisses it.
     */
    public void callPostEditApi(Boolean showLoader) {
        if (UtilMethods.isOnline()) {
            if (showLoader)
                ProgressBarUtil.showProgressDialog(getActivity());
            // The id is trimmed before parsing, so " 42 " becomes 42; a value that is not a number
            // throws NumberFormatException before any request is sent.
            postEditApi = new PostEditApi(getActivity(), Integer.parseInt(mPostId.trim()), ObveriaDB.getInstance().getUserDetails().get
                    ("token"));
            // POST_EDIT_API must match the case in onTaskCompleted that reads the response.
            postEditApi.executeRequest(Constant.POST_EDIT_API, this);
        }
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ProgressBarUtil.dismissProgressDialog();
    }
    /**
     * Get the dynamic data and add it to the view.
     *
     * @param rowView          -linear layout to add text views and edit views.
     * @param postDataModel    - holds post detail data.
     */
    public void populateDynamicList(LinearLayout rowView,
                                           PostResponseModel postDataModel) {

        // A null model or an empty data list adds no rows. Otherwise each field becomes one row,
        // in the order of the data list.
        if (postDataModel != null && postDataModel.getData().size() > 0) {
            List<SearchPostDataModel> searchPostDataModel = postDataModel
                    .getData();
            for(int i=0;i<searchPostDataModel.size();i++ ){
                String name=searchPostDataModel.get(i).getName();
                String value=searchPostDataModel.get(i).getValue();
                // A type string that matches no case is skipped with no row, while a null type
                // makes the String switch throw NullPointerException.
                switch (searchPostDataModel.get(i).getType()){
                    // These types are shown as plain text with no click action; the color 0 is
                    // never applied, because dynamicTextViewCreation tints only values that have a
                    // listener.
                    case "selection":
                    case "date":
                    case "money":
                    case "text":
                    case "paragraph":
                    case "number":
                        dynamicTextViewCreation(rowView, name, value, null, 0, true);
                        break;
                    case "email":
                        // The listener gets the value with each </br> turned into a newline, while
                        // the raw value is passed for display and converted again there. A value
                        // of two addresses joined by </br> therefore reaches the mail intent as
                        // one string holding a line break.
                        String setTextValue = value != null ? value.replaceAll("<\\/br>", "\n") : null;
                        int color = getActivity().getResources().getColor(R.color.blue_background);
                        dynamicTextViewCreation(rowView,name, value, getOnClickListenerEmail(setTextValue), color, true);
                        break;
                    case "image":
                        // Image fields pass false for textView, so the value is loaded as a
                        // picture and not printed.
                        dynamicTextViewCreation(rowView, name, value, null, 0, false);
                        break;
                    case "website":
                        // Same treatment as email: the click target uses the converted value, and
                        // the text shown is converted separately when the row is built.
                        String webSiteValue = value != null ? value.replaceAll("<\\/br>", "\n") : null;
                        int webColor = getActivity().getResources().getColor(R.color.blue_background);
                        dynamicTextViewCreation(rowView,name, value, getOnClickListenerWeb(webSiteValue), webColor, true);
                        break;
                }

            }
        }

    }

    /**
     * A value with no scheme, such as "www.example.com", is opened as an http address.
     */
    public View.OnClickListener getOnClickListenerWeb(final String urlValue) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(Uri.parse(urlValue).getScheme() != null ? urlValue : "http://" + urlValue));
                getActivity().startActivity(intent);
            }
        };

    }

    public View.OnClickListener getOnClickListenerEmail(final String emailValue){
        return(new View.OnClickListener() {
            public void onClick(View v) {
                // Builds an ACTION_SEND intent with the single given recipient, and takes its
                // subject, body and MIME type from string resources. Wrapping it in a chooser lets
                // the user pick the mail app on every click.
                Intent email = new Intent(Intent.ACTION_SEND);
                email.putExtra(Intent.EXTRA_EMAIL, new String[] { emailValue });
                email.putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.postDetailFragmentSubject));
                email.putExtra(Intent.EXTRA_TEXT, mContext.getString(R.string.postDetailFragmentMessage));
                email.setType(mContext.getString(R.string.postDetailFragmentMsgType));
                getActivity().startActivity(Intent.createChooser(email, mContext.getString(R.string.postDetailFragmentChooseEmailClient)));

            }
        });
    }

        /**
         * Adding a heading text view and a value view (text or image)
         *
         * @param rowView
         *            - linear layout to add views
         * @param name
         *            - corresponding name
         * @param value
         *            - corresponding value
         */

    private void dynamicTextViewCreation(LinearLayout rowView, String name,
                                         String value, View.OnClickListener listener, int color, boolean textView) {
        // Each call adds one vertical block to rowView: a gray label, then either a text value or
        // an image, then a one-pixel black divider.
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        TextView textViewName = new TextView(getActivity());
        // A field named Price is labelled "Price : ".
        textViewName.setText(name + " : ");
        textViewName.setTextSize(18);
        textViewName.setTextColor(Color.GRAY);
        textViewName.setPadding(8, 5, 8, 0);

        linearLayout.addView(textViewName);

        // With textView false the value is an image URL, or its path on the server's media host.
        if (textView) {
            TextView textViewValue = new TextView(getActivity());
            // A null or empty value shows "-" and gets no click action, even when a listener was
            // passed in.
            if (!TextUtils.isEmpty(value)) {
                // Stored </br> tags become line breaks, so "a</br>b" shows on two lines.
                String setTextValue = value.replaceAll("<\\/br>", "\n");
                textViewValue.setText(setTextValue);
                // Color and click handler are set together, so only the clickable email and
                // website values are tinted.
                if (listener != null) {
                    textViewValue.setTextColor(color);
                    textViewValue.setOnClickListener(listener);
                }
            } else{
                textViewValue.setText("-");
            }
            textViewValue.setTextSize(20);
            textViewValue.setPadding(8, 0, 8, 5);
            linearLayout.addView(textViewValue);
        } else {
            ImageView imageViewValue = new ImageView(getActivity());
            imageViewValue.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageViewValue.setTag(name);
            // URLUtil.isNetworkUrl accepts only http and https URLs; any other value is appended
            // to the media host base. The launcher icon is shown while the image loads and stays
            // if loading fails.
            Picasso.with(getActivity()).load(Uri.parse(URLUtil.isNetworkUrl(value) ? value : "http://media.example/" + value)).placeholder(R.drawable.ic_launcher_obveria).error(R.drawable.ic_launcher_obveria).into(imageViewValue);
            imageViewValue.setPadding(8, 0, 8, 5);
            linearLayout.addView(imageViewValue);
        }
        View horizontal_divider = new View(getActivity());
        horizontal_divider.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 1));
        horizontal_divider.setPadding(0, 3, 0, 0);
        horizontal_divider.setBackgroundColor(Color.BLACK);
        linearLayout.addView(horizontal_divider);
        rowView.addView(linearLayout);
    }

    /**
     * Replaces every "/t/" segment in the URL with "/f/" before passing it to FullScreenActivity
     * as image_url, so a path ending in /t/pic.jpg becomes /f/pic.jpg. URLs without the segment
     * pass unchanged, and a null url throws at contains.
     */
    public void showPopUp(String url) {
        String mUrl;
        if (url.contains("/t/")) {
            mUrl = url.replace("/t/", "/f/");
        } else {
            mUrl = url;
        }
        Intent intent = new Intent(getActivity(), FullScreenActivity.class);
        intent.putExtra("image_url", mUrl);
        getActivity().startActivity(intent);
    }

    /**
     * Shows LoginDialog as an overlay through the activity's support fragment manager, tagged
     * "LoginDialog", with from_screen set to MAP_POST so the dialog knows which screen opened it.
     */
    public void showLogin() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        LoginDialog overlay = new LoginDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("from_screen", LoginDialog.MAP_POST);
        overlay.setArguments(bundle);
        overlay.show(fm, "LoginDialog");
    }

    @Override
    public void onTaskCompleted(APIBaseClass responseObject,final int requestId) {
        // The progress dialog is dismissed for every request id before the switch runs, so ids
        // other than the edit request only close the loader.
        ProgressBarUtil.dismissProgressDialog();
        switch (requestId) {

            case Constant.POST_EDIT_API:
                // The template travels in a static field of UtilMethods instead of the intent;
                // EditPostActivity receives only the community and post ids. A null response
                // closes the loader and opens nothing.
                UtilMethods.mEditPostTemplateModel = postEditApi.getResponse();
                if (UtilMethods.mEditPostTemplateModel != null) {
                    Intent intent = new Intent(getActivity(), EditPostActivity.class);
                    intent.putExtra("community_id",mCommunityId);
                    intent.putExtra("post_id",mPostId);
                    getActivity().startActivity(intent);
                }
                break;
        }

    }

    @Override
    public void onErrorOccur(APIBaseClass responseObject, final int responseCode) {

        // Errors may be reported off the main thread, so the dialogs are shown on the UI thread;
        // once the user has left the screen only the progress dialog is dismissed.
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                ProgressBarUtil.dismissProgressDialog();
                // A fragment that is no longer attached has no activity, so returning here keeps
                // the alert from being built without a context.
                if (getActivity() == null) {
                    return;
                }
                switch (responseCode) {
                    // Codes 1003 to 1007 get fixed messages; any other code falls back to the
                    // default message resource.
                    case Constant.CONNECTION_CLIENT_PROTOCOL_EXCEPTION:
                        // This case and the next three show the exception type or a fixed text,
                        // each in a one-button alert titled with the app name.
                        UtilMethods.displayAlertDialogBox(getResources().getString(R.string.app_name), "ClientProtocolException", Constant.ONE_BUTTON, getActivity(), "Ok");
                        break;
                    case Constant.CONNECTION_IO_EXCEPTION:
                        UtilMethods.displayAlertDialogBox(getResources().getString(R.string.app_name), "Failed connecting to Obveria server! Please try again later!", Constant.ONE_BUTTON, getActivity(), "Ok");
                        break;
                    case Constant.CONNECTION_UNSUPPORTED_ENCODING_EXCEPTION:
                        UtilMethods.displayAlertDialogBox(getResources().getString(R.string.app_name), "UnsupportedEncodingException", Constant.ONE_BUTTON, getActivity(), "Ok");
                        break;
                    case Constant.CONNECTION_CERTIFICATE_EXCEPTION:
                        UtilMethods.displayAlertDialogBox(getResources().getString(R.string.app_name), "SSL Certificate Exception", Constant.ONE_BUTTON, getActivity(), "Ok");
                        break;
                    case Constant.CONNECTION_NETWORK_NOT_AVAILABLE:
                        UtilMethods.displayAlertDialogBox(getResources().getString(R.string.app_name), "Please check your internet connectivity.", Constant.ONE_BUTTON, getActivity(), "Ok");
                        break;
                    default:
                        // Any code not listed above falls back to this message from the string
                        // resources.
                        UtilMethods.displayAlertDialogBox(getResources().getString(R.string.app_name), getActivity().getResources().getString(R.string.default_message), Constant.ONE_BUTTON, getActivity(), "Ok");
                        break;
                }

            }
        });
    }

}
