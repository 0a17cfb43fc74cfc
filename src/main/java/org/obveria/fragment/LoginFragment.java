/*
 * Login screen that fills its fields from credentials saved in ObveriaDB, sends the typed username
 * and password to the server through LoginApi, and reacts to the result through the
 * OnTaskCompleteCallBack methods. The boxed flag mIsRemember is set in onAttach, unboxed in
 * onCreateView, changed by the checkbox, and read again by the click handler, callLoginApi and
 * saveUserDetailsInPref. On success the returned name, token and group lists are stored in the DB,
 * in shared preferences and in static lists on UtilMethods. The dialog shown afterwards restarts
 * MainActivity when OK is pressed.
 */
package org.obveria.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.obveria.R;
import org.obveria.activity.MainActivity;
import org.obveria.database.ObveriaDB;
import org.obveria.interfaces.OnTaskCompleteCallBack;
import org.obveria.model.SignInUserModel;
import org.obveria.util.Constant;
import org.obveria.util.CredentialCipher;
import org.obveria.util.ProgressBarUtil;
import org.obveria.util.SharedPreferencesUtil;
import org.obveria.util.UtilMethods;
import org.obveria.webservices.APIBaseClass;
import org.obveria.webservices.LoginApi;

/**
 * Login Screen
 *
 */
public class LoginFragment extends BaseFragment implements OnTaskCompleteCallBack {
    private static final String TAG=LoginFragment.class.getName();
    private EditText usernameEditText, passwordEditText;
    private Button loginBtn;
    private String mUsername, mPassword;
    private CheckBox rememberCheckBox;
    /**
     * Boxed Boolean, so onAttach must assign it before onCreateView unboxes it in its if checks,
     * or a NullPointerException follows.
     */
    private Boolean mIsRemember;

    /**
     * Kept as a field so onTaskCompleted reads the response from the same LoginApi object that
     * sent the request.
     */
    private LoginApi loginApi;
    /**
     * Created in onCreateView, so posted Runnables run on the thread that built the view.
     */
    private Handler handler;

    public LoginFragment() {
        // Required empty public constructor
    }


    @Override
    public void onAttach(Context context) {
        // The flag is true only when the stored is_remember value equals "true", ignoring case; a
        // missing key or any other text gives false.
        super.onAttach(context);
        //fecth from db
        if (ObveriaDB.getInstance().getUserCredential().get("is_remember") != null
                && "true".equalsIgnoreCase(ObveriaDB.getInstance().getUserCredential().get("is_remember"))) {
            mIsRemember = true;
        } else {
            mIsRemember = false;
        }
        Log.i("LoginFragment", "aa gaya");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu is not invoked.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.no_search_menu, menu);

    }

    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        // Closes any progress dialog still showing when this screen's view is built.
        ProgressBarUtil.dismissProgressDialog();

        handler = new Handler();
        usernameEditText = (EditText) view.findViewById(R.id.username);
        // Fields are prefilled only when remembered; a missing stored value in either case leaves
        // the field empty.
        if (mIsRemember) {
            if (ObveriaDB.getInstance().getUserCredential().get("login_username") != null) {
                usernameEditText.setText(ObveriaDB.getInstance().getUserCredential().get("login_username"));
            } else {
                usernameEditText.setText("");
            }
        } else {
            usernameEditText.setText("");
        }
        passwordEditText = (EditText) view.findViewById(R.id.password);
        if (mIsRemember) {
            if (ObveriaDB.getInstance().getUserCredential().get("login_password") != null) {
                // Shows the value that callLoginApi passed to insertUserCredentials on the last
                // online login attempt.
                passwordEditText.setText(ObveriaDB.getInstance().getUserCredential().get("login_password"));
            } else {
                passwordEditText.setText("");
            }
        } else {
            passwordEditText.setText("");
        }

        rememberCheckBox = (CheckBox) view.findViewById(R.id.remember_checkbox);
        if (mIsRemember) {
            // Only the drawable is switched here to show the remembered state; the listener below
            // keeps the drawable and flag in step after each change.
            rememberCheckBox.setButtonDrawable(mActivity.getResources().getDrawable(R.drawable.checkbox_checked));
        } else {
            rememberCheckBox.setButtonDrawable(mActivity.getResources().getDrawable(R.drawable.checkbox_unchecked));
        }

        rememberCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mIsRemember = true;
                    buttonView.setButtonDrawable(mActivity.getResources().getDrawable(R.drawable.checkbox_checked));
                } else {
                    mIsRemember = false;
                    buttonView.setButtonDrawable(mActivity.getResources().getDrawable(R.drawable.checkbox_unchecked));

                }
            }
        });
        loginBtn = (Button) view.findViewById(R.id.login_btn);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUsername = usernameEditText.getText().toString();
                mPassword = passwordEditText.getText().toString();

                // If either field is empty nothing happens and no message appears; text made only
                // of spaces still passes this check.
                if (!"".equalsIgnoreCase(mUsername) && !"".equalsIgnoreCase(mPassword)) {
                    // The username is saved whatever the remember choice, while is_remember
                    // records the choice made at the moment of the click.
                    SharedPreferencesUtil.getInstance().setStringValue("login_username", mUsername);
                    // The password stays on the device, sealed, only when the user asks to be remembered.
                    SharedPreferencesUtil.getInstance().setStringValue("login_password", mIsRemember ? CredentialCipher.encrypt(mPassword) : "");
                    SharedPreferencesUtil.getInstance().setBooleanValue("is_remember", mIsRemember);

                    callLoginApi(true, mUsername, mPassword);
                }
            }
        });

        return view;
    }

    /**
     * When UtilMethods.isOnline is false this does nothing at all: no loader, no DB write, no
     * request and no message. When online it first stores the credentials with the current flag,
     * which is what onAttach and onCreateView read next time, then starts the request with id
     * LOGIN_API and this fragment as the callback.
     */
    public void callLoginApi(Boolean showLoader, String username, String password) {

        if (UtilMethods.isOnline()) {
            if (showLoader) {
                ProgressBarUtil.showProgressDialog(mActivity);
            }
            //Insert username and password into database
            ObveriaDB.getInstance().insertUserCredentials(username, password, mIsRemember);

            // Each call replaces the previous LoginApi, so only the latest request's response is
            // read in onTaskCompleted.
            loginApi = new LoginApi(mActivity, username, password);
            loginApi.executeRequest(Constant.LOGIN_API, this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onTaskCompleted(APIBaseClass responseObject, int requestId) {
        // The loader is closed before dispatching; request ids other than LOGIN_API are ignored
        // after that.
        ProgressBarUtil.dismissProgressDialog();
        switch (requestId) {
            case Constant.LOGIN_API:
                SignInUserModel signInUserModel = loginApi.getResponse();
                // A non-null error string means failure; only then is nothing saved. Otherwise
                // saveUserDetailsInPref runs at once, before the posted welcome dialog appears.
                if(signInUserModel.getError() != null){
                    showAlertDialog(signInUserModel.getError());
                } else {
                    showAlertDialog("Welcome "+ signInUserModel.getName());
                    saveUserDetailsInPref(signInUserModel);
                }
                break;
        }
    }

    @Override
    public void onErrorOccur(APIBaseClass responseObject, int responseCode) {
        ProgressBarUtil.dismissProgressDialog();
        // A screen the user has left shows nothing.
        if (getActivity() == null)
            return;
        // Each listed connection code gets its own fixed message; any other code falls to the
        // default_message string resource.
        switch (responseCode) {
            case Constant.CONNECTION_CLIENT_PROTOCOL_EXCEPTION:
                UtilMethods.displayAlertDialogBox(getResources().getString(R.string.app_name), "ClientProtocolException",
                        Constant.ONE_BUTTON, mActivity, "Ok");
                break;

            case Constant.CONNECTION_IO_EXCEPTION:
                UtilMethods.displayAlertDialogBox(getResources().getString(R.string.app_name), "Failed connecting to Obveria server! Please try again later!",
                        Constant.ONE_BUTTON, mActivity, "Ok");
                break;

            case Constant.CONNECTION_UNSUPPORTED_ENCODING_EXCEPTION:
                UtilMethods.displayAlertDialogBox(getResources().getString(R.string.app_name), "UnsupportedEncodingException",
                        Constant.ONE_BUTTON, mActivity, "Ok");
                break;

            case Constant.CONNECTION_CERTIFICATE_EXCEPTION:
                UtilMethods.displayAlertDialogBox(getResources().getString(R.string.app_name), "SSL Certificate Exception",
                        Constant.ONE_BUTTON, mActivity, "Ok");
                break;

            case Constant.CONNECTION_NETWORK_NOT_AVAILABLE:
                UtilMethods.displayAlertDialogBox(getResources().getString(R.string.app_name),
                        "Please check your internet connectivity.", Constant.ONE_BUTTON, mActivity, "Ok");
                break;

            default:
                UtilMethods.displayAlertDialogBox(getResources().getString(R.string.app_name),
                        mActivity.getResources().getString(R.string.default_message), Constant.ONE_BUTTON, mActivity, "Ok");
                break;

        }
    }

    /**
     * The dialog is posted to the handler instead of shown directly. OK leads to MainActivity for
     * both error and welcome texts, because this one builder serves both cases.
     */
    private void showAlertDialog(final String textToShow) {
        ProgressBarUtil.dismissProgressDialog();
        handler.post(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                AlertDialog alert;

                builder.setTitle(R.string.app_name)
                        .setMessage(textToShow)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(mActivity, MainActivity.class);
                                // With FLAG_ACTIVITY_CLEAR_TOP, an existing MainActivity in the
                                // task is brought forward and the activities above it are closed.
                                // finish then ends the current activity as well.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                mActivity.startActivity(intent);
                                mActivity.finish();
                            }
                        });
                alert = builder.create();
                alert.show();
            }
        });
    }

    /**
     * deleteUserDetailsTable runs before insertUserDetails. Name and token also go to shared
     * preferences, and is_remember is written again with the flag as it is when the response
     * arrives.
     */
    private void saveUserDetailsInPref(SignInUserModel signInUserModel){
        //saving signed in user details in the DB (the screens read the token there) and in shared preferences
        ObveriaDB.getInstance().deleteUserDetailsTable();
        ObveriaDB.getInstance().insertUserDetails(signInUserModel.getName(), signInUserModel.getToken());
        SharedPreferencesUtil.getInstance().setStringValue("name", signInUserModel.getName());
        SharedPreferencesUtil.getInstance().setStringValue("token", signInUserModel.getToken());
        SharedPreferencesUtil.getInstance().setBooleanValue("is_remember", mIsRemember);

        // Each static list is cleared before it is refilled, so groups from an earlier sign-in are
        // not kept. The loops that follow only log each entry.
        UtilMethods.mGroupOwner.clear();
        UtilMethods.mGroupOwner.addAll(signInUserModel.getOwner_of());
        for (String s : UtilMethods.mGroupOwner) {
            Log.v(TAG, "Login Fragment: signoutModel :mGroupOwner: " + s);
        }

        UtilMethods.mGroupMember.clear();
        UtilMethods.mGroupMember.addAll(signInUserModel.getMember_of());
        for (String s : UtilMethods.mGroupMember) {
            Log.v(TAG, "Login Fragment: signoutModel :mGroupMember: " + s);
        }

        UtilMethods.mGroupRequestedFor.clear();
        UtilMethods.mGroupRequestedFor.addAll(signInUserModel.getRequested_for());
        for (String s : UtilMethods.mGroupRequestedFor) {
            Log.v(TAG, "Login Fragment: signoutModel :mGroupRequestedFor: " + s);
        }
    }

    /**
     * Builds a comma-terminated string, for example ["a","b"] gives "a,b,"; a null or empty list
     * gives "".
     */
    private String joinGroupOwners(SignInUserModel signInUserModel) {
        String groupOwner = "";
        ArrayList<String> ownerList = signInUserModel.getOwner_of();
        if (ownerList != null && ownerList.size() > 0) {
            for (int i = 0; i < ownerList.size(); i++) {
                groupOwner = groupOwner + ownerList.get(i) + ",";
            }
        }
        return groupOwner;
    }

    /**
     * Same joining as joinGroupOwners, applied to getMember_of.
     */
    private String joinGroupMembers(SignInUserModel signInUserModel) {
        String groupMember = "";
        ArrayList<String> memberList = signInUserModel.getMember_of();
        if (memberList != null && memberList.size() > 0) {
            for (int i = 0; i < memberList.size(); i++) {
                groupMember = groupMember + memberList.get(i) + ",";
            }
        }
        return groupMember;
    }

    /**
     * Appends the owner_member and member_member entries to the static lists without clearing them
     * first. A null or empty map adds nothing.
     */
    private void setUserCommunityList() {
        HashMap<String, String> userCommunityList = ObveriaDB.getInstance().getCommunityListDetails();
        if (userCommunityList != null && userCommunityList.size() > 0) {
            UtilMethods.mGroupOwner.addAll(getListFromString(userCommunityList.get("owner_member")));
            UtilMethods.mGroupMember.addAll(getListFromString(userCommunityList.get("member_member")));
        }
    }

    /**
     * Splits on commas with StringTokenizer, which skips empty tokens: "a,b," gives [a, b], ",,a"
     * gives [a] and "" gives an empty list. So the trailing comma from joinGroupOwners drops out.
     * A null argument makes the StringTokenizer constructor throw NullPointerException before the
     * loop.
     */
    public ArrayList<String> getListFromString(String data) {
        String delimiters = ",";
        StringTokenizer stringTokenizer = new StringTokenizer(data, delimiters);
        ArrayList<String> arrayList = new ArrayList<String>();
        while (stringTokenizer.hasMoreTokens()) {
            try {
                arrayList.add(stringTokenizer.nextToken());
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return arrayList;
    }

}
