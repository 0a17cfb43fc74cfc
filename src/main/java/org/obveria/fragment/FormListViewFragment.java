/*
 * Lists a community's post form templates by name and, on a tap, replaces the screen with
 * DynamicFormFragment for that template, passing on the community, location, zoom, post type and
 * polyline arguments. FormsApi and LoginApi both answer through onTaskCompleted, switched on the
 * request id given to executeRequest, and connection failures arrive in onErrorOccur. A forms
 * reply carrying a message is taken as a rejected token: the saved token is cleared, and a
 * remembered user is signed in again, the new details stored and the forms asked for again;
 * otherwise LoginActivity opens. The loaded model is kept across view recreation.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.obveria.R;
import org.obveria.activity.LoginActivity;
import org.obveria.database.ObveriaDB;
import org.obveria.interfaces.OnTaskCompleteCallBack;
import org.obveria.model.FormResponseModel;
import org.obveria.model.PostFormTemplateModel;
import org.obveria.model.SignInUserModel;
import org.obveria.util.Constant;
import org.obveria.util.SharedPreferencesUtil;
import org.obveria.util.UtilMethods;
import org.obveria.webservices.APIBaseClass;
import org.obveria.webservices.FormsApi;
import org.obveria.webservices.LoginApi;
import org.obveria.widget.progress.CustomProgress;

public class FormListViewFragment extends BaseFragment implements OnTaskCompleteCallBack
{
    private FormsApi formsApi;
    private LoginApi loginApi;
    /**
     * "-1" means no community; callFormApi sends nothing while it holds that value. onAttach
     * replaces it from the arguments.
     */
    private String communityId = "-1";
    /**
     * Kept in the fragment, not the view, so a view rebuilt after returning from the back stack
     * shows the list without a new request.
     */
    private FormResponseModel formResponseModel;
    private Handler handler;
    private LayoutInflater mLayoutInflater;
    private CustomProgress progressView;

    private ListView mContainerView;
    private String tokenValue;
    /**
     * Also the tag the fragment must be added under, since loadDynamicForm looks itself up by it.
     */
    public static final String TAG = FormListViewFragment.class.getSimpleName();
    private boolean isModerationRequired;
    private String communityName;
    private boolean postModerationRequired;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // community_id and community_name must both be in the arguments: getString gives null for
        // a missing key and trim then throws.
        communityId = getArguments().getString("community_id").trim();
        communityName = getArguments().getString("community_name").trim();
        // The token comes from the database's user details; an empty one is sent as such by
        // callFormApi.
        tokenValue = ObveriaDB.getInstance().getUserDetails().get("token");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        handler = new Handler();
        View view = inflater.inflate(R.layout.fragment_dynamic_list, container, false);
        mLayoutInflater = inflater;
        progressView = (CustomProgress) view.findViewById(R.id.dy_list_ring);
        mContainerView = (ListView) view.findViewById(R.id.listview);
        // The position indexes formResponseModel's template array directly; showList adds one name
        // per template in array order, so list rows and templates line up.
        mContainerView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
            {
                loadDynamicForm(position);
            }
        });

        // On the first view a request is made; afterwards the kept model is shown again.
        if (formResponseModel == null)
        {
            callFormApi(true, communityId, tokenValue);

        }
        else
        {
            // Posted so the list is filled after onCreateView has returned the view.
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    showList(formResponseModel);
                }
            });
        }
        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onTaskCompleted(APIBaseClass responseObject, int requestId)
    {
        // The ring stops for every reply before the request id is examined.
        progressView.stop();
        switch (requestId)
        {
            case Constant.LOGIN_API:
                // Read from the loginApi field, which callLoginApi sets before starting the
                // request.
                final SignInUserModel signInUserModel = loginApi.getResponse();
                if (signInUserModel.getError() != null)
                {
                    // A refused sign-in clears the saved token, then shows the server's error.
                    SharedPreferencesUtil.getInstance().setStringValue("token", "");
                    showAlertDialog(signInUserModel.getError());
                }
                else
                {
                    // The new name, token and groups are stored before the forms are requested
                    // again.
                    saveUserDetailsInPref(signInUserModel);
                    // The forms the expired token was refused are asked for again with the new one.
                    tokenValue = signInUserModel.getToken();
                    callFormApi(true, communityId, tokenValue);
                }

                break;

            case Constant.FORMS_API:

                // Only the forms request (FORMS_API) fills the model. A non-null
                // message is treated as a token failure.
                formResponseModel = formsApi.getResponse();
                if (formResponseModel.getMessage() == null)
                {
                    // showList sets an adapter and may show dialogs, so it is posted to the
                    // handler made in onCreateView.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showList(formResponseModel);
                        }
                    });
                }
                else
                {
                    SharedPreferencesUtil.getInstance().setStringValue("token", "");

                    HashMap<String, String> userCredential = ObveriaDB.getInstance().getUserCredential();

                    // is_remember decides the recovery: "true" signs in again with the stored
                    // username and password, "false" opens LoginActivity, and a missing or other
                    // value does neither.
                    if ("true".equalsIgnoreCase(userCredential.get("is_remember")))
                    {
                        callLoginApi(true, userCredential.get("login_username"), userCredential.get("login_password"));
                    }
                    else if ("false".equalsIgnoreCase(userCredential.get("is_remember")))
                    {
                        Intent intent = new Intent(mActivity, LoginActivity.class);
                        mActivity.startActivity(intent);
                    }
                }

                break;

            default:
                break;
        }
    }

    /**
     * Chooses what to show: a reply message becomes an alert; a null or empty template array
     * becomes the default-message alert; otherwise each template's name becomes one row of a
     * simple text list. Example: three templates named A, B and C give rows A, B and C at
     * positions 0 to 2.
     */
    private void showList(FormResponseModel formResponseModel)
    {
        if (formResponseModel.getMessage()!=null){
            showAlertDialog(formResponseModel.getMessage());
        }
        else{

            ArrayList<String> values = new ArrayList<String>();
            PostFormTemplateModel[] postFormTemplateModel = formResponseModel.getTemplates();
            if (postFormTemplateModel != null) {
                int length = postFormTemplateModel.length;
                if (length > 0) {
                    for (int i = 0; i < length; i++) {
                        values.add(postFormTemplateModel[i].getName());
                        // Only the last template's flag survives the loop. loadDynamicForm passes
                        // the tapped template's own flag instead.
                        isModerationRequired = postFormTemplateModel[i].isRequire_post_moderation();
                        if(isModerationRequired){
                            postModerationRequired = true;
                        }
                        else
                            postModerationRequired = false;
                    }
                    if (!values.isEmpty()) {
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_1, android.R.id.text1, values);

                        mContainerView.setAdapter(adapter);
                    }
                } else {
                    // An empty template array has no form to open: it gets the alert of a missing
                    // one.
                    showAlertDialog(mActivity.getString(R.string.default_message));
                }


            } else {
                showAlertDialog(mActivity.getString(R.string.default_message));
            }
        }

    }


    private void loadDynamicForm(int position) {

        // The form only opens while the fragment registered under TAG is visible; if this fragment
        // was added under another tag, taps do nothing.
        FormListViewFragment thisFragment =
                (FormListViewFragment) getActivity().getSupportFragmentManager().findFragmentByTag(TAG);
        if (thisFragment != null && thisFragment.isVisible()) {

            PostFormTemplateModel[] postFormTemplateModel = formResponseModel.getTemplates();
            DynamicFormFragment dynamicFormFragment = new DynamicFormFragment();
            Bundle args = new Bundle();
            if (postFormTemplateModel[position] != null) {
                // The template goes in whole; user_lat, user_lon, user_zoom_level, post_type and
                // polyline_points are copied unchanged from this fragment's own arguments, null
                // where absent.
                args.putSerializable("template_model_data", postFormTemplateModel[position]);
                args.putString("community_id", "" + communityId);
                args.putString("community_name", "" + communityName);
                args.putString("user_zoom_level",getArguments().getString("user_zoom_level"));
                args.putString("template_id", "" + postFormTemplateModel[position].getId());
                // Moderation comes from the tapped template, not from the fields set in showList.
                args.putBoolean("moderation_required",postFormTemplateModel[position].isRequire_post_moderation());
                args.putString("user_lat",getArguments().getString("user_lat"));
                args.putString("user_lon",getArguments().getString("user_lon"));
                args.putString("post_type",getArguments().getString("post_type"));
                args.putParcelableArrayList("polyline_points",getArguments().getParcelableArrayList("polyline_points"));
                dynamicFormFragment.setArguments(args);
            }
            // Added to the back stack so Back returns to this list, which is then redrawn from
            // formResponseModel.
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, dynamicFormFragment).addToBackStack(null).commit();
        }
    }

    private void saveUserDetailsInPref(SignInUserModel signInUserModel)
    {
        /***Saving to the DB, where the screens read the token, and to SharedPreferences***/
        ObveriaDB.getInstance().deleteUserDetailsTable();
        ObveriaDB.getInstance().insertUserDetails(signInUserModel.getName(), signInUserModel.getToken());
        SharedPreferencesUtil.getInstance().setStringValue("name", signInUserModel.getName());
        SharedPreferencesUtil.getInstance().setStringValue("token", signInUserModel.getToken());
        // Stored as true because callLoginApi is only reached from the branch where is_remember
        // was "true".
        SharedPreferencesUtil.getInstance().setBooleanValue("is_remember", true);
        // Each shared set is cleared of the previous user's groups, then filled. addAll runs once
        // per element, adding the same groups again each time.
        UtilMethods.mGroupOwner.clear();
        for (int i = 0; i < signInUserModel.getOwner_of().size(); i++)
        {
            UtilMethods.mGroupOwner.addAll(signInUserModel.getOwner_of());
        }
        // Each stored group is logged at verbose level under TAG.
        for (String item : UtilMethods.mGroupOwner)
        {
            Log.v(TAG, "FormListViewFragment : SignoutModel:mGroupOwner: " + item);
        }
        UtilMethods.mGroupMember.clear();
        for (int i = 0; i < signInUserModel.getMember_of().size(); i++)
        {
            UtilMethods.mGroupMember.addAll(signInUserModel.getMember_of());
        }
        for (String item : UtilMethods.mGroupMember)
        {
            Log.v(TAG, "FormListViewFragment : SignoutModel:mGroupMember: " + item);
        }
        UtilMethods.mGroupRequestedFor.clear();
        for (int i = 0; i < signInUserModel.getRequested_for().size(); i++)
        {
            UtilMethods.mGroupRequestedFor.addAll(signInUserModel.getRequested_for());
        }
        for (String item : UtilMethods.mGroupRequestedFor)
        {
            Log.v(TAG, "FormListViewFragment : SignoutModel:mGroupRequestedFor:  " + item);
        }
    }

    /**
     * Does nothing when offline: no request, no ring, no message. showLoader only controls the
     * progress ring.
     */
    public void callLoginApi(Boolean showLoader, String username, String password)
    {
        if (UtilMethods.isOnline())
        {
            if (showLoader)
            {
                progressView.start();
            }
            loginApi = new LoginApi(mActivity, username, password);
            // LOGIN_API routes the login reply to the first case of onTaskCompleted.
            loginApi.executeRequest(Constant.LOGIN_API, this);
        }
    }

    @Override
    public void onErrorOccur(APIBaseClass responseObject, final int responseCode)
    {
        // A screen the user has left shows nothing.
        if (getActivity() == null)
            return;
        // The ring and the alerts are views, so the handling runs on the UI thread.
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                progressView.stop();
                switch (responseCode)
                {
                    // The CONNECTION_* codes but the timeout each map to a fixed message. Any other code shows the
                    // default message.
                    case Constant.CONNECTION_CLIENT_PROTOCOL_EXCEPTION:

                        UtilMethods.displayAlertDialogBox(getResources().getString(R.string.app_name), "ClientProtocolException", Constant.ONE_BUTTON, mActivity, "Ok");
                        break;

                    case Constant.CONNECTION_IO_EXCEPTION:
                        UtilMethods.displayAlertDialogBox(getResources().getString(R.string.app_name), "Failed connecting to Obveria server! Please try again later!", Constant.ONE_BUTTON, mActivity, "Ok");
                        break;

                    case Constant.CONNECTION_UNSUPPORTED_ENCODING_EXCEPTION:
                        UtilMethods.displayAlertDialogBox(getResources().getString(R.string.app_name), "UnsupportedEncodingException", Constant.ONE_BUTTON, mActivity, "Ok");
                        break;

                    case Constant.CONNECTION_CERTIFICATE_EXCEPTION:
                        UtilMethods.displayAlertDialogBox(getResources().getString(R.string.app_name), "SSL Certificate Exception", Constant.ONE_BUTTON, mActivity, "Ok");
                        break;

                    case Constant.CONNECTION_NETWORK_NOT_AVAILABLE:
                        UtilMethods.displayAlertDialogBox(getResources().getString(R.string.app_name), "Please check your internet connectivity.", Constant.ONE_BUTTON, mActivity, "Ok");
                        break;
                    default:
                        UtilMethods.displayAlertDialogBox(getResources().getString(R.string.app_name), mActivity.getResources().getString(R.string.default_message), Constant.ONE_BUTTON, mActivity, "Ok");
                        break;
                }
            }
        });

    }

    /**
     * Offline, shows the no-network alert. Online: a non-empty token with a real community id
     * sends the request with the token and, if showLoader, the ring; an empty token sends it with
     * an empty token and no ring; id "-1" sends nothing. Example: token "" and id "42" take the
     * second branch. A null token is not equal to "", so it takes the first.
     */
    public void callFormApi(Boolean showLoader, String communityId, String tokenValue)
    {
        if (UtilMethods.isOnline())
        {
            /***Checking whether token value is saved or not**/
            Log.v(TAG, "COmm id : " + communityId);
            if (!"".equalsIgnoreCase(tokenValue) && !"-1".equals(communityId))
            {
                if (showLoader)
                {
                    progressView.start();
                }
                formsApi = new FormsApi(mActivity, communityId, tokenValue);
                formsApi.executeRequest(Constant.FORMS_API, this);
            }
            else if (!"-1".equals(communityId))
            {
                formsApi = new FormsApi(mActivity, communityId, "");
                formsApi.executeRequest(Constant.FORMS_API, this);
            }

        }
        else
        {
            UtilMethods.displayAlertDialogBox(mActivity.getResources().getString(R.string.app_name), mActivity.getResources().getString(R.string.no_network_message), Constant.ONE_BUTTON, mActivity, "Ok");
        }
    }

    /**
     * Stops the ring and shows a one-button alert whose OK only closes it.
     */
    private void showAlertDialog(final String textToShow)
    {
        progressView.stop();
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.app_name).
                setMessage(textToShow)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }
}
