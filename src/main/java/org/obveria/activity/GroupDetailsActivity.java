/*
 * Shows one group's details and runs the actions in its options menu. The group item comes from a
 * static map in UtilMethods and is kept across restores through the saved state. Its id, type and
 * title feed the fragment, the menu and the API requests. Menu choices open the login dialog,
 * start a join or logout request, open the post form or search, or close the screen. Join and
 * logout results come back through onTaskCompleted or onErrorOccur, keyed by request id, and those
 * callbacks dismiss the progress dialog shown when the request started. Login state is judged by
 * the token in the ObveriaDB user details.
 */
package org.obveria.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import org.obveria.R;
import org.obveria.database.ObveriaDB;
import org.obveria.fragment.GroupDetailsFragment;
import org.obveria.fragment.LoginDialog;
import org.obveria.interfaces.DialogDismissListener;
import org.obveria.interfaces.OnTaskCompleteCallBack;
import org.obveria.model.CommentModel;
import org.obveria.model.SignOutUserModel;
import org.obveria.util.Constant;
import org.obveria.util.ProgressBarUtil;
import org.obveria.util.SharedPreferencesUtil;
import org.obveria.util.UtilMethods;
import org.obveria.webservices.APIBaseClass;
import org.obveria.webservices.JoinApi;
import org.obveria.webservices.LogoutApi;

/**
 * UI representation of Group.
 */
public class GroupDetailsActivity extends BaseActivity implements DialogDismissListener, OnTaskCompleteCallBack {
    private static final String TAG = GroupDetailsFragment.class.getSimpleName();

    /**
     * Taken from the "id" entry; also looked up in the static owner, member and requested-for
     * lists to choose which menu items show.
     */
    private String groupId;

    /**
     * Taken from the "type" entry; the value "open", in any case, lets a logged-in user see item 3
     * without being an owner or member.
     */
    private String groupType;

    private String groupName;

    private MenuItem mJoinOrPostBtn;

    /**
     * At creation this is the same map object as UtilMethods.mAboutResponseMap; it is saved under
     * "community" so a restore can put it back.
     */
    HashMap<String, String> newsFeedDetailItem;

    /**
     * Kept as a field because onTaskCompleted reads the logout response from the same instance
     * that sent the request.
     */
    private LogoutApi logoutApi;

    /**
     * Token of the last logout request; a 401 error uses it to delete that user's stored details.
     */
    private String mTokenValue;

    /**
     * Kept as a field so onTaskCompleted can read the join response from the instance that sent
     * it.
     */
    private JoinApi joinApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_details);
        // Group data is read from a shared static map filled elsewhere, so this screen shows
        // whichever item was stored last; a missing key yields null. A restored screen (also after
        // the process was restarted, when the map is gone) puts back the item it saved.
        if (savedInstanceState != null) {
            UtilMethods.mAboutResponseMap = (HashMap<String, String>) savedInstanceState.getSerializable("community");
        }
        newsFeedDetailItem = UtilMethods.mAboutResponseMap;
        // These reads need the map to be non-null; a missing entry simply gives a null id, type or
        // title.
        groupId = newsFeedDetailItem.get("id");
        groupType = newsFeedDetailItem.get("type");
        groupName = newsFeedDetailItem.get("title");
        setActionBarTitle(groupName);
        isShowActionBarHomeButton(true);
        // After a restore the fragment is already in the frame, so it is not added again.
        if (findViewById(R.id.frameGroupDetails) != null) {
            if (savedInstanceState != null) {
                return;
            }
        }
        displayGroupFragment();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The HashMap is Serializable, so the whole item survives in the bundle and onCreate
        // restores it into the static field.
        outState.putSerializable("community", newsFeedDetailItem);
    }

    /**
     * Used for loading the group details fragment
     * */
    private void displayGroupFragment() {
        // Create the GroupDetailsFragment
        GroupDetailsFragment groupDetailsFragment = new GroupDetailsFragment();
        // Pass the group name and id to the fragment.
        Bundle bundle = new Bundle();
        bundle.putString("community_name", groupName);
        bundle.putString("community_id", groupId);
        groupDetailsFragment.setArguments(bundle);

        // The fragment is added rather than replaced, because onCreate calls this only when there
        // is no saved state and the frame is still empty.
        getSupportFragmentManager().beginTransaction().add(R.id.frameGroupDetails, groupDetailsFragment).commit();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.show_posts, menu);
        mJoinOrPostBtn = menu.findItem(R.id.join_button);
        // Invalidating leads to onPrepareOptionsMenu, which sets each item's visibility from login
        // state and group membership.
        invalidateOptionsMenu();
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        Intent intent = new Intent();
        switch (id) {
            case R.id.login_button:
                showPopUp();
                return true;
            case R.id.join_button:
                callJoinApi();
                return true;

            // The confirmation is offered only when a non-null, non-empty token exists. TWO_BUTTON
            // makes OK start the logout and adds Cancel.
            case R.id.logout_button:
                if (ObveriaDB.getInstance().getUserDetails().get("token") != null
                        && !"".equalsIgnoreCase(ObveriaDB.getInstance().getUserDetails().get("token"))) {
                    displayAlertDialogBox(getResources().getString(R.string.app_name),
                            getResources().getString(R.string.logout_message),
                            Constant.TWO_BUTTON, this, "OK", "Cancel");
                }
                return true;
            case R.id.post_button:
                // When online, the post form opens with this group's id and name, and this screen
                // finishes. When offline, a one-button notice is shown and nothing else happens.
                if (UtilMethods.isOnline()) {
                    ProgressBarUtil.showProgressDialog(this);
                    intent = new Intent(this, MapFormActivity.class);
                    intent.putExtra("community_id", groupId);
                    intent.putExtra("community_name", groupName);
                    startActivity(intent);
                    finish();
                } else {
                    displayAlertDialogBox(getResources().getString(R.string.app_name),
                            getResources().getString(R.string.no_network_message),
                            Constant.ONE_BUTTON,
                            this, "OK", null);
                }
                return true;
            case R.id.search_button:
                intent = new Intent(this, SearchActivity.class);
                // With CLEAR_TOP, an existing SearchActivity in the task is brought forward and
                // the activities above it are closed, instead of a new one being stacked.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
            // The up arrow in the action bar arrives as android.R.id.home and simply closes this
            // screen.
            case android.R.id.home:
                finish();
                return true;
        }

        // Ids not handled above fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Items are addressed by position in the inflated show_posts menu, so reordering that menu
     * changes which item each index controls. Item 0 is always shown.
     */
    @Override public boolean onPrepareOptionsMenu(Menu menu) {
        menu.getItem(0).setVisible(true);
        if (ObveriaDB.getInstance().getUserDetails().get("token") != null &&
                !"".equalsIgnoreCase(ObveriaDB.getInstance().getUserDetails().get("token"))) {
            if (ObveriaDB.getInstance().getUserDetails().get("name") != null) {
                menu.getItem(1).setTitle(ObveriaDB.getInstance().getUserDetails().get("name"));
                menu.getItem(1).setVisible(true);
            }
            // In the logged-in case, items 2 and 4 are hidden first; the branches below then
            // decide items 3 and 4.
            menu.getItem(2).setVisible(false);
            menu.getItem(4).setVisible(false);
            // Open groups show item 3 whatever the membership. Example: type "Open" with no
            // membership shows item 3 and leaves item 4 hidden.
            if ("open".equalsIgnoreCase(groupType)) {
                menu.getItem(3).setVisible(true);
                menu.getItem(2).setVisible(false);
            } else if ((UtilMethods.mGroupOwner != null
                    && UtilMethods.mGroupOwner.contains(groupId))
                    || (UtilMethods.mGroupMember != null && UtilMethods.mGroupMember.contains(groupId))) {
                menu.getItem(3).setVisible(true);
            } else if (UtilMethods.mGroupMember != null && UtilMethods.mGroupMember.contains(groupId)) {
                menu.getItem(3).setVisible(false);
                menu.getItem(4).setVisible(true);
            } else {
                // Other users see item 4 instead of item 3. Its title is "Pending" once a join
                // request for this group has been recorded by processJoinApiRequest, and "Join"
                // otherwise.
                menu.getItem(3).setVisible(false);
                menu.getItem(4).setVisible(true);
                if (UtilMethods.mGroupRequestedFor != null && UtilMethods.mGroupRequestedFor.contains(groupId)) {
                    menu.getItem(4).setTitle("Pending");
                } else {
                    menu.getItem(4).setTitle("Join");
                }
            }
            // Item 5 is shown only in the logged-in case.
            menu.getItem(5).setVisible(true);
        } else {
            // In the logged-out case, among items 1 to 5 only item 2 is visible.
            menu.getItem(1).setVisible(false);
            menu.getItem(2).setVisible(true);
            menu.getItem(3).setVisible(false);
            menu.getItem(4).setVisible(false);
            menu.getItem(5).setVisible(false);
        }
        return true;
    }

    /**
     * Pops up Login/register view on Menu click
     */
    public void showPopUp() {
        Log.i(TAG, "Group Activty popup");
        FragmentManager fm = getSupportFragmentManager();
        LoginDialog overlay = new LoginDialog();
        Bundle bundle = new Bundle();
        // Tells the login dialog which screen opened it.
        bundle.putInt("from_screen", LoginDialog.GROUP_DETAILS);
        overlay.setArguments(bundle);
        // This activity gets the dismissal callback, so dialogDismiss can remove the fragment
        // afterwards.
        overlay.setDialogDismissListener(this);
        // The tag "LoginDialog" is the one dialogDismiss looks up to remove it.
        overlay.show(fm, "LoginDialog");

    }

    /**
     * With numberOfButton above 1 it is the logout confirmation: OK starts the logout and a Cancel
     * button is added; with one button OK only closes the notice.
     */
    public void displayAlertDialogBox(String title, String message, int numberOfButton,
                                      Context context, String okButtonText, String cancelButtonText) {
        final Dialog errorDialog = new Dialog(
                context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        errorDialog.setContentView(R.layout.error_dialog);
        // Back presses and taps outside do not close the dialog; only its buttons do.
        errorDialog.setCancelable(false);

        TextView headerTitleTextView = (TextView) errorDialog
                .findViewById(R.id.error_dialog_title_textView);
        TextView messageTextView = (TextView) errorDialog.findViewById(R.id.error_dialog_message_textView);
        Button okButton = (Button) errorDialog.findViewById(R.id.error_dialog_button_ok);
        okButton.setText(okButtonText);
        Button cancelButton = (Button) errorDialog.findViewById(R.id.error_dialog_button_cancel);

        // A null title or message hides its view rather than showing empty text.
        if (title != null) {
            headerTitleTextView.setText(title);
        } else {
            headerTitleTextView.setVisibility(View.GONE);
        }
        if (message != null) {
            messageTextView.setText(message);
        } else {
            messageTextView.setVisibility(View.GONE);
        }

        errorDialog.setCancelable(false);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorDialog.dismiss();
                if (numberOfButton > 1) {
                    // The progress dialog stays visible until the logout response arrives under
                    // request id LOGOUT_API.
                    ProgressBarUtil.showProgressDialog(GroupDetailsActivity.this);
                    // The token sent comes from shared preferences and is "" when none is stored.
                    callLogoutApi(SharedPreferencesUtil.getInstance().getStringValue("token", ""));
                }
            }
        });
        if (numberOfButton > 1) {
            cancelButton.setText(cancelButtonText);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel also dismisses any progress dialog before closing the confirmation.
                    ProgressBarUtil.dismissProgressDialog();
                    errorDialog.dismiss();
                }
            });
        } else {
            // In one-button mode the Cancel button is removed from the layout.
            cancelButton.setVisibility(View.GONE);
        }

        errorDialog.show();
    }

    /**
     * API Call for logout request.
     */
    private void callLogoutApi(String tokenValue) {
        mTokenValue = tokenValue;
        // The request reports back to this activity, which implements the callback interface.
        logoutApi = new LogoutApi(this, tokenValue);
        // LOGOUT_API is the request id that onTaskCompleted and onErrorOccur switch on to tell
        // logout apart from join.
        logoutApi.executeRequest(Constant.LOGOUT_API, this);
    }

    /**
     * API call for join request.
     */
    private void callJoinApi() {
        // The progress dialog stays up until onTaskCompleted or onErrorOccur dismisses it.
        ProgressBarUtil.showProgressDialog(this);
        // The request is built for this group's id.
        joinApi = new JoinApi(this, groupId);
        // JOIN_API is the request id used to route the join result in onTaskCompleted.
        joinApi.executeRequest(Constant.JOIN_API, this);
    }

    /**
     * Returns to the main screen.
     */
    private void refreshView() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP returns to an existing MainActivity by closing the activities above it in the
        // task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Runs with the request id given to executeRequest. Responses are read from the stored API
     * objects rather than from responseObject. Toasts and menu work are posted with runOnUiThread,
     * so they run on the main thread whichever thread calls this.
     */
    @Override public void onTaskCompleted(APIBaseClass responseObject, final int requestId) {
        switch (requestId) {
            case Constant.LOGOUT_API:
                ProgressBarUtil.dismissProgressDialog();
                final SignOutUserModel signoutUserModel = logoutApi.getResponse();
                // A null message counts as success: the preference token is cleared, the user
                // details table is deleted, and this screen finishes while MainActivity comes
                // forward. A non-null message counts as failure and is shown as a toast.
                if (signoutUserModel.getMessage() == null) {
                    SharedPreferencesUtil.getInstance().setStringValue("token", "");
                    ObveriaDB.getInstance().deleteUserDetailsTable();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(GroupDetailsActivity.this,
                                    "You have logged out succesfully.", Toast.LENGTH_SHORT).show();
                        }
                    });
                    GroupDetailsActivity.this.finish();
                    refreshView();
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(GroupDetailsActivity.this,
                                    signoutUserModel.getMessage(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                break;
            case Constant.JOIN_API:
                ProgressBarUtil.dismissProgressDialog();
                // A null join response ends here with only the progress dialog dismissed. A
                // non-null one is handled on the UI thread.
                if (joinApi.getResponse() != null) {
                    ProgressBarUtil.dismissProgressDialog();
                    final CommentModel commentModel = joinApi.getResponse();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            processJoinApiRequest(commentModel);
                        }
                    });
                }
                break;
        }
    }

    /**
     * responseCode is either an HTTP status or one of the Constant connection codes. The progress
     * dialog is dismissed first, whatever the case.
     */
    @Override public void onErrorOccur(APIBaseClass responseObject, int responseCode) {
        ProgressBarUtil.dismissProgressDialog();
        switch (responseCode) {
            // A 401 treats the token as rejected: the stored token is cleared, the details for
            // mTokenValue are deleted, and MainActivity is brought forward.
            case 401:
                UtilMethods.displayAlertDialogBox(getResources().getString(R.string.app_name), "Invalid Token Value", Constant.ONE_BUTTON, this, "OK", null);
                SharedPreferencesUtil.getInstance().setStringValue("token", "");
                ObveriaDB.getInstance().deleteUserDetails(mTokenValue);
                refreshView();
                break;
            case Constant.CONNECTION_UNSUPPORTED_ENCODING_EXCEPTION:
                UtilMethods.displayAlertDialogBox(getResources().getString(R.string.app_name), "UnsupportedEncodingException", Constant.ONE_BUTTON, this, "OK");
                break;
            case Constant.CONNECTION_CLIENT_PROTOCOL_EXCEPTION:
                UtilMethods.displayAlertDialogBox(getResources().getString(R.string.app_name), "ClientProtocolException", Constant.ONE_BUTTON, this, "OK");
                break;
            case Constant.CONNECTION_IO_EXCEPTION:
                UtilMethods.displayAlertDialogBox(getResources().getString(R.string.app_name), "Failed connecting to Obveria server! Please try again later!", Constant.ONE_BUTTON, this, "OK");
                break;
            case Constant.CONNECTION_CERTIFICATE_EXCEPTION:
                UtilMethods.displayAlertDialogBox(getResources().getString(R.string.app_name), "SSL Certificate Exception", Constant.ONE_BUTTON, this, "OK");
                break;
            case Constant.CONNECTION_NETWORK_NOT_AVAILABLE:
                UtilMethods.displayAlertDialogBox(getResources().getString(R.string.app_name), "Please check your internet connectivity.", Constant.ONE_BUTTON, this, "OK");
                break;
            // Any other code shows the generic default message.
            default:
                UtilMethods.displayAlertDialogBox(getResources().getString(R.string.app_name), UtilMethods.getStringResource(R.string.default_message), Constant.ONE_BUTTON, this, "OK", null);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void processJoinApiRequest(CommentModel commentModel) {
        // A null error means the join request was accepted. The group then shows as pending, not
        // as joined.
        if (commentModel.getError() == null) {
            // Recording the request makes onPrepareOptionsMenu show "Pending" for this group, as the
            // fragment's status does.
            UtilMethods.mGroupRequestedFor.add(groupId);
            // Rebuilding the menu makes item 4 read "Pending", because groupId is now in the
            // requested-for list.
            invalidateOptionsMenu();
            ((TextView) findViewById(R.id.grp_status)).setText("Pending");
            UtilMethods.displayAlertDialogBox(getResources().getString(R.string.app_name), UtilMethods.getStringResource(R.string.grp__detail__lbl__join_success), Constant.ONE_BUTTON, this, "OK", null);
        } else {
            UtilMethods.displayAlertDialogBox(getResources().getString(R.string.app_name), UtilMethods.getStringResource(R.string.grp__detail__lbl__join_failure), Constant.ONE_BUTTON, this, "OK", null);
        }
    }

    @Override
    public void dialogDismiss() {
        /**
         * Removes the login dialog fragment when it is dismissed.
         */
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The transaction is committed only when the tagged fragment is still present;
                // otherwise it is dropped unused.
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                Fragment prev = getSupportFragmentManager().findFragmentByTag("LoginDialog");
                if (prev != null) {
                    ft.remove(prev);
                    ft.commit();
                }
            }
        });
    }
}
