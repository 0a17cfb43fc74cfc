package org.obveria.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import org.obveria.R;
import org.obveria.database.ObveriaDB;
import org.obveria.fragment.FragmentDialog;
import org.obveria.fragment.LoginDialog;
import org.obveria.interfaces.OnTaskCompleteCallBack;
import org.obveria.model.PostResponseModel;
import org.obveria.model.SignOutUserModel;
import org.obveria.util.Constant;
import org.obveria.util.ProgressBarUtil;
import org.obveria.util.SharedPreferencesUtil;
import org.obveria.util.UtilMethods;
import org.obveria.webservices.APIBaseClass;
import org.obveria.webservices.LogoutApi;

/**
 * This Activity contains a Dialog to show the Post details.
 */
public class PostDetailActivity extends BaseActivity {

    /**
     * Holds the post passed in under "post_data". It stays null when the extra is missing, and
     * then no dialog fragment is added.
     */
    private PostResponseModel mPostResponseModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_map);

        //Get the data passed from previous activity.
        mPostResponseModel = (PostResponseModel) getIntent().getSerializableExtra("post_data");
        // A missing extra leaves the activity showing only the empty layout. It does not finish,
        // so the menu stays usable. After a restore the dialog is already there.
        if (mPostResponseModel != null && savedInstanceState == null) {
            displayPostDetailFragment(mPostResponseModel);
        }
    }

    /**
     * Hands the same serializable model to the fragment under the same "post_data" key the
     * activity received it with.
     */
    private void displayPostDetailFragment(PostResponseModel postResponseModel) {
        //Adding the Dialog to this Activity & sending data using bundle to this Dialog.
        FragmentDialog postDetail = new FragmentDialog();
        Bundle args = new Bundle();
        args.putSerializable("post_data", postResponseModel);
        args.putString("post_id", postResponseModel.getId());
        args.putString("community_id", postResponseModel.getCommunity_id());
        postDetail.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(R.id.framePostsMap, postDetail).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.login, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        boolean result = false;
        if (id == R.id.search_button) {
            result = true;
            Intent intent = new Intent(PostDetailActivity.this, SearchActivity.class);
            startActivity(intent);
        } else if (id == R.id.login_button) {
            showPopUp();
            result = true;
        } else if (id == R.id.logout_button) {
            result = true;
            if (ObveriaDB.getInstance().getUserDetails().get("token") != null &&
                    !"".equalsIgnoreCase(ObveriaDB.getInstance().getUserDetails().get("token"))) {
                // The 2 asks for both buttons, so the user can cancel the logout. Ok starts the
                // logout call.
                displayAlertDialogBox(getResources().getString(R.string.app_name),
                        getResources().getString(R.string.logout_message), Constant.TWO_BUTTON, PostDetailActivity.this, "Ok", "Cancel");
            }
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    // Here we are re-checking, if user is logged in show the logout & "HIDE" already
    // existing login menu.
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        //setting visibility.
        menu.getItem(0).setVisible(true);

        //getting token value from DB, if not present or NULL, at that
        // time hide the logout menu.
        String token = ObveriaDB.getInstance().getUserDetails().get("token");
        // An empty string counts as logged out, the same as null. This decides which of the login
        // and logout items is shown.
        if (token != null && !"".equalsIgnoreCase(token)) {
            // The item indexes follow the order of items in the login menu resource: item 2 is
            // login and item 3 logout.
            menu.getItem(2).setVisible(false);
            menu.getItem(3).setVisible(true);
        } else {


            menu.getItem(2).setVisible(true);
            menu.getItem(3).setVisible(false);
        }

        return true;
    }


    /**
     * This method displays the login Pop-UP.
     */
    public void showPopUp() {

        FragmentManager fm = getSupportFragmentManager();
        LoginDialog overlay = new LoginDialog();

        Bundle bundle = new Bundle();
        // Tells the login dialog which screen opened it.
        bundle.putInt("from_screen", LoginDialog.MY_COMMUNITY);

        overlay.setArguments(bundle);
        overlay.show(fm, "LoginDialog");
    }

    /**
     * This Method is used to display Alert Dialog Box with different Texts.
     *
     * @param headerText        Text to displayed in Title
     * @param messageText       Text To displayed in Message
     * @param number_of_button  Number of Buttons
     * @param context           instance of current Class
     * @param okButtonText      Text in OK Button
     * @param cancelButtonText  Text in Cancel Button
     */
    public void displayAlertDialogBox( String headerText, String messageText, int number_of_button,
                                       Context context, String okButtonText, String cancelButtonText) {


        // The dialog is built on the context passed in, but the Ok listener always starts the
        // logout flow. This makes the method logout-specific, whatever text it shows.
        final Dialog errorDialog = new Dialog(context,
                android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        errorDialog.setContentView(R.layout.error_dialog);
        errorDialog.setCancelable(false);

        TextView headerTitleTextView = (TextView) errorDialog.findViewById(R.id.error_dialog_title_textView);
        TextView  messageTextView = (TextView) errorDialog.findViewById(R.id.error_dialog_message_textView);
        Button okButton = (Button) errorDialog.findViewById(R.id.error_dialog_button_ok);
        okButton.setText(okButtonText);
        final Button cancelButton = (Button) errorDialog.findViewById(R.id.error_dialog_button_cancel);

        /**
         * Checking if Text to show is not NULL, and if it NULL, "HIDING" TextView for Title.
         */
        if (headerText != null) {
            headerTitleTextView.setText(headerText);
        } else {
            headerTitleTextView.setVisibility(View.GONE);
        }
        /**
         * Checking if description is not NULL, and if it NULL, "HIDING" TextView for Description
         */
        if (messageText != null) {
            messageTextView.setText(messageText);
        } else {
            messageTextView.setVisibility(View.GONE);
        }

        /**
         * Condition Checking, if number_of_button passed is single, at that time showing OK Button only
         * else  showing both OK and CANCEL Button.
         */
        errorDialog.setCancelable(false);
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                errorDialog.dismiss();
                // The progress dialog is shown here and dismissed in both logout callbacks.
                ProgressBarUtil.showProgressDialog(PostDetailActivity.this);
                // The logout call reads the token from shared preferences, while the menu checks
                // read it from the database. The two stores are expected to hold the same value.
                callLogoutApi(SharedPreferencesUtil.getInstance().getStringValue("token", ""));
            }
        });

        // Any count above 1 shows Cancel. A count of 1 or less hides it, leaving Ok as the only
        // choice.
        if (number_of_button > 1) {
            // setting two number_of_button title
            cancelButton.setText(cancelButtonText);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ProgressBarUtil.dismissProgressDialog();
                    errorDialog.dismiss();
                }
            });
        } else {
            cancelButton.setVisibility(View.GONE);
        }
        errorDialog.show();
    }

    private void callLogoutApi(final String tokenValue) {
        final LogoutApi logoutApi = new LogoutApi(PostDetailActivity.this, tokenValue);
        // LOGOUT_API is the request id passed back to the callback. Errors reuse that same
        // parameter to carry the status code, as the 401 case below shows.
        logoutApi.executeRequest(Constant.LOGOUT_API, new OnTaskCompleteCallBack() {
            @Override
            public void onTaskCompleted(APIBaseClass responseObject, int requestId) {
                ProgressBarUtil.dismissProgressDialog();
                final SignOutUserModel signoutUserModel = logoutApi.getResponse();
                // A null message means the logout succeeded. Any message is treated as a
                // server-side failure and shown to the user as it stands.
                if (signoutUserModel.getMessage() == null) {
                    // Both the preferences token and the stored user details are cleared, so the
                    // menu and the next logout check see a logged-out state.
                    SharedPreferencesUtil.getInstance().setStringValue("token", "");
                    ObveriaDB.getInstance().deleteUserDetailsTable();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(PostDetailActivity.this, "You have logged out succesfully.", Toast.LENGTH_SHORT).show();
                        }
                    });

                    // Finishing first and then starting the main screen with clear-top means the
                    // user is not returned to this post after logging out.
                    finish();
                    refreshView();
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(PostDetailActivity.this, signoutUserModel.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }

            @Override
            public void onErrorOccur(APIBaseClass responseObject, int responseCode) {
                ProgressBarUtil.dismissProgressDialog();
                switch (responseCode) {
                    // Invalid token
                    case 401:
                        UtilMethods.displayAlertDialogBox(getResources().getString(R.string.app_name), "Invalid Token Value",
                                Constant.ONE_BUTTON, PostDetailActivity.this, "Ok", null);
                        SharedPreferencesUtil.getInstance().setStringValue("token", "");
                        // Only the row for this token is deleted here, whereas the success path
                        // drops the whole user details table.
                        ObveriaDB.getInstance().deleteUserDetails(tokenValue);
                        refreshView();
                        break;
                    default:
                        UtilMethods.displayAlertDialogBox(getResources().getString(R.string.app_name), getResources().getString(R.string.default_message),
                                Constant.ONE_BUTTON, PostDetailActivity.this, "Ok", null);
                }
            }
        });
    }

    private void refreshView() {
        Intent intent = new Intent(this, MainActivity.class);
        // Clear-top reuses an existing MainActivity in the task and removes the activities above
        // it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
