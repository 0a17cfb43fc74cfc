/*
 * Shows a login form inside a fixed-size dialog, with a second registration form kept hidden in
 * the same layout, and checks the user's input before sending it. A login tap saves the username
 * and the remember flag to preferences, stores the credentials in the database and starts a
 * LoginApi request, with this fragment as the callback. The server's answer comes back through
 * onTaskCompleted or onErrorOccur. On success the user's name, token and group lists are saved,
 * and the code then moves to a screen chosen by the caller's "from_screen" code, read in onAttach.
 * onAttach must run before onCreateView, because the remember flag it sets decides whether the
 * fields are prefilled.
 */
package org.obveria.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.obveria.R;
import org.obveria.activity.CommentViewActivity;
import org.obveria.activity.MainActivity;
import org.obveria.activity.RegistrationActivity;
import org.obveria.activity.WebViewActivity;
import org.obveria.database.ObveriaDB;
import org.obveria.interfaces.DialogDismissListener;
import org.obveria.interfaces.OnTaskCompleteCallBack;
import org.obveria.model.SignInUserModel;
import org.obveria.util.Constant;
import org.obveria.util.CredentialCipher;
import org.obveria.util.ProgressBarUtil;
import org.obveria.util.SharedPreferencesUtil;
import org.obveria.util.UtilMethods;
import org.obveria.webservices.APIBaseClass;
import org.obveria.webservices.LoginApi;
import org.obveria.webservices.RegistrationApi;
import org.obveria.widget.CustomCheckBox;
import org.obveria.widget.FloatingEditText;

/**
 * Dialog that signs the user in and, after a successful login, returns to the
 * screen given by the "from_screen" argument.
 */
public class LoginDialog extends DialogFragment implements OnTaskCompleteCallBack,View.OnClickListener {

	/**
	 * Log tag for the verbose group-list output in saveUserDetails.
	 */
	private static final String TAG = LoginDialog.class.getName();

	private EditText usernameEditText, passwordEditText;
	private Button loginBtn, registerBtn, submitBtn, cancelBtn;

	/**
	 * Codes a caller passes as the "from_screen" argument. onTaskCompleted and the alert's OK
	 * handler switch on them to pick where to go after login. GROUP_DETAILS has no case of its own
	 * in either switch, so it takes the default branch.
	 */
	public static final int ALL_COMMUNITY = 1;
	public static final int MY_COMMUNITY = 2;
	public static final int SEARCH = 3;
	public static final int MAP_POST = 4;
	public static final int GROUP_DETAILS = 5;
	public static final int COMMENT_ACTIVITY = 6;

	/**
	 * Set once in onAttach. Bundle.getInt returns 0 for a missing key, and 0 matches none of the
	 * codes above, so it also falls to the default branches.
	 */
	private int mScreen;
	private Activity mActivity;
	/**
	 * Kept as a field so that onTaskCompleted can read the parsed response. A new instance
	 * replaces it on every login attempt.
	 */
	private LoginApi loginApi;

	public static DialogFragment mFragment;
	private String mUsername;
	private String mPassword;
	/**
	 * Created in onCreateView, so it is bound to the main thread's looper, and the runnables
	 * posted from onTaskCompleted run on that thread.
	 */
	private Handler handler;

	private CustomCheckBox mCheckbox;
	/**
	 * Boxed flag set in onAttach. It decides whether the form is prefilled and whether the
	 * password is written to preferences.
	 */
	private Boolean mIsRemember;

	private TextView mTitle;

	private RegistrationApi registerApi;
	/*******
	 * LOGIN FIELDS
	 *******/
	private FloatingEditText mFlUsername;
	private FloatingEditText mFlPassw;
	private TextView passwToggler;

	private RelativeLayout mLoginContainer;
	/*******
	 * REGISTER FIELDS
	 ********/
	private RelativeLayout mRegisterContainer;
	private FloatingEditText mRegEtUsername;
	private FloatingEditText mRegEtEmail;
	private FloatingEditText mRegEtPassw;
	private FloatingEditText mRegEtPasswRetype;
	private CustomCheckBox mTermsCheckbox;
	private TextView mTermsTv;

	private String mRegUsername;
	private String mRegEmail;
	private String mRegPassword;
	private String mRegRetype;

	/**
	 * Both titles are loaded once in onCreateView. Cancel on the registration form puts the login
	 * title back.
	 */
	private String mTitleLogin;
	private String mTitleRegister;

	/**
	 * May stay null; onDismiss checks it before calling.
	 */
	private DialogDismissListener dialogDismissListener;

	public void setDialogDismissListener(
			DialogDismissListener dialogDismissListener) {
		// Must be set before the dialog closes to receive the dismiss event.
		this.dialogDismissListener = dialogDismissListener;
	}

	public LoginDialog() {

	}

	@Override
	public void onAttach(Activity activity) {

		// Closes any progress dialog still showing when the fragment attaches, so it does not stay
		// over the login form.
		ProgressBarUtil.dismissProgressDialog();

		super.onAttach(activity);
		// Stored for later use as the context of the progress dialog, the intents and the API
		// constructors.
		mActivity = activity;

		// to get the calling screen
		mScreen = getArguments().getInt("from_screen");

		// The flag is true only when the stored "is_remember" value is the text "true" in any
		// letter case. A null or any other value gives false.
		if (ObveriaDB.getInstance().getUserCredential().get("is_remember") != null 
				&& "true".equalsIgnoreCase(ObveriaDB.getInstance().getUserCredential().get("is_remember"))) {
			mIsRemember = true;
		} else {
			mIsRemember = false;
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// The default dialog from super is discarded and a plain Dialog with custom content is
		// built instead.
		super.onCreateDialog(savedInstanceState);

		Dialog dialog = new Dialog(getActivity());
		// Hide Title Bar
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Touches outside the window do not close the dialog; only its own controls or the back
		// key do.
		dialog.setCanceledOnTouchOutside(false);

		// Apply Layout Manager
		dialog.setContentView(R.layout.dailog_custom_layout);
		// Apply layout parameter to dialog
		DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();

		// Get display width and height
		int width = displayMetrics.widthPixels;
		int height = displayMetrics.heightPixels;

		// The window's attribute object is changed in place and then set back, so the new size and
		// position take effect.
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.x = 0;
		lp.y = 100;
		// Example: on a 1080 x 1920 screen the window is 972 px wide and 1536 px tall. It is
		// centred horizontally, 100 px below the top, because the gravity is TOP.
		lp.width = (int) (width * 0.9);
		lp.height = (int) (height * 0.8);
		lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		dialog.getWindow().setAttributes(lp);

		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// inflate the view
		View view = inflater.inflate(R.layout.fragment_login_new, container,
				false);

		// Must exist before any login response arrives, since every result branch of
		// onTaskCompleted posts through it.
		handler = new Handler();

		// Resolved once here; the cancel case in onClick reuses mTitleLogin.
		mTitleLogin = UtilMethods.getStringResource(R.string.login_title);
		mTitleRegister = UtilMethods.getStringResource(R.string.register_title);
		/**
		 * LOGIN
		 */

		mLoginContainer = (RelativeLayout) view.findViewById(R.id.login_sign_in_container);

		mFlUsername = (FloatingEditText) view.findViewById(R.id.float_label_username);

		mTitle = (TextView) view.findViewById(R.id.title);
		
		mFlPassw = (FloatingEditText) view.findViewById(R.id.float_label_password);
		passwToggler = (TextView) view.findViewById(R.id.float_label_passw_toggle);
		passwToggler.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an exact match of text plus visible-password counts as shown. Any other
				// input type is treated as hidden, so the first tap reveals the text and switches
				// the label to the hide text.
				if (mFlPassw.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
					mFlPassw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					passwToggler.setText(UtilMethods.getStringResource(R.string.et__passw__lbl_show));
				} else {
					mFlPassw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					passwToggler.setText(UtilMethods.getStringResource(R.string.et__passw__lbl_hide));
				}
				// Moves the cursor back to the end of the text after the input type changes.
				mFlPassw.setSelection(mFlPassw.getText().length());
			}
		});
		
		// Prefills the saved username and password from the database only when the remember flag
		// was read as true in onAttach.
		if(mIsRemember){
			mFlUsername.setText(ObveriaDB.getInstance().getUserCredential().get("login_username"));
		}
		passwordEditText = (EditText) view.findViewById(R.id.password);
		if(mIsRemember){
			mFlPassw.setText(ObveriaDB.getInstance().getUserCredential().get("login_password"));
		}

		loginBtn = (Button) view.findViewById(R.id.login_btn_view);
		// Both buttons share this fragment's onClick, which dispatches on the view id.
		loginBtn.setOnClickListener(this);

		registerBtn = (Button) view.findViewById(R.id.register_btn_view);
		registerBtn.setOnClickListener(this);

		/**
		 * REGISTER
		 */
		initRegisterView(view);
		// Set soft input mode
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// The view goes back with the registration container already hidden by initRegisterView,
		// so the dialog opens on the login form.
		return view;
	}

	/**
	 * Binds the registration fields and routes cancel, submit and the terms text to onClick. It
	 * then hides the registration container; validateInput relies on which container is visible to
	 * decide which fields to check.
	 */
	private void initRegisterView(View view) {
		mRegEtUsername = (FloatingEditText) view.findViewById(R.id.register_username);
		mRegEtEmail = (FloatingEditText) view.findViewById(R.id.register_email);
		mRegEtPassw = (FloatingEditText) view.findViewById(R.id.register_password);
		mRegEtPasswRetype = (FloatingEditText) view.findViewById(R.id.register_password_retype);

		mTermsCheckbox = (CustomCheckBox) view.findViewById(R.id.register_accept_checkbox);
		mTermsTv = (TextView) view.findViewById(R.id.register_accept_text);
		
		cancelBtn = (Button) view.findViewById(R.id.login_btn_cancel);
		submitBtn = (Button) view.findViewById(R.id.login_btn_submit);
		
		cancelBtn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
		mTermsTv.setOnClickListener(this);
		// Colours the terms text as a link while the box is checked and grey otherwise. This
		// listener also runs when cancel unchecks the box.
		mTermsCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					mTermsTv.setTextColor(UtilMethods.getColorResource(R.color.blue_link));
				}else{
					mTermsTv.setTextColor(UtilMethods.getColorResource(R.color.grey_subtitle));
				}
			}
		});

		// Register
		mRegisterContainer = (RelativeLayout) view.findViewById(R.id.login_register_new_container);
		// Starts hidden; the login container is the visible one.
		mRegisterContainer.setVisibility(View.GONE);
	}
	
	@Override
	public void onClick(View v) {
		// One handler for every button in both forms, selected by resource id.
		int id = v.getId();
		switch (id) {

		// /////////LOGIN
		case R.id.register_btn_view:
			// Opens a separate registration screen rather than showing the inline registration
			// container.
			Intent i = new Intent(mActivity, RegistrationActivity.class);
			startActivity(i);
			break;

		case R.id.login_btn_view:
			mUsername = mFlUsername.getText().toString();
			mPassword = mFlPassw.getText().toString();
			// validateInput only marks empty fields with error messages. The test below decides on
			// its own whether the request is sent.
			validateInput();

			// Both fields must be non-empty. Comparing to "" with equalsIgnoreCase is the same as
			// an empty check, so text made only of spaces still passes.
			if (!"".equalsIgnoreCase(mUsername)
					&& !"".equalsIgnoreCase(mPassword)) {
					
				// The username is always saved. The password is saved encrypted only when
				// remembered, and as an empty string otherwise.
				SharedPreferencesUtil.getInstance().setStringValue("login_username", mUsername);
				// The password stays on the device, sealed, only when the user asks to be remembered.
				SharedPreferencesUtil.getInstance().setStringValue("login_password", mIsRemember ? CredentialCipher.encrypt(mPassword) : "");
				SharedPreferencesUtil.getInstance().setBooleanValue("is_remember", mIsRemember);
				
				// Passes true so that a progress dialog covers the form until a callback dismisses
				// it.
				callLoginApi(true, mUsername, mPassword);
			}

			break;
			
		// /////////REGISTER
		case R.id.login_btn_cancel:
			mRegEtUsername.setText("");
			mRegEtEmail.setText("");
			mRegEtPassw.setText("");
			mRegEtPasswRetype.setText("");
			// If the box was checked, unchecking it also fires the listener above, which turns the
			// terms text grey.
			mTermsCheckbox.setChecked(false);
			
			// Swaps back to the login form and title, leaving the registration fields empty for
			// the next visit.
			mRegisterContainer.setVisibility(View.GONE);
			mLoginContainer.setVisibility(View.VISIBLE);
			
			mTitle.setText(mTitleLogin);
			break;

		case R.id.login_btn_submit:
			
			mRegUsername = mRegEtUsername.getText().toString();
			mRegEmail = mRegEtEmail.getText().toString();
			mRegPassword = mRegEtPassw.getText().toString();
			mRegRetype = mRegEtPasswRetype.getText().toString();
			// Marks error messages on the registration fields, because the registration container
			// is the visible one when submit is tapped.
			validateInput();

			// Accepts only when the terms are checked, the username and email are non-empty and
			// pass the UtilMethods checks, and the password is at least 6 characters and equal to
			// the retyped one. For example, "secret1" typed twice passes the password part, while
			// "secret" and "secreT" fail.
			if (mTermsCheckbox.isChecked() 
					&& !"".equalsIgnoreCase(mRegUsername)
					&& !"".equalsIgnoreCase(mRegEmail)
					&& UtilMethods.isValidUsername(mRegUsername)
					&& UtilMethods.isValidEmail(mRegEmail)
					&& mRegPassword.length() >= 6
					&& mRegPassword.equals(mRegRetype)) {
				Toast.makeText(getActivity(), "Success", Toast.LENGTH_SHORT).show();		
				//TODO: Register...
			}
			break;
		
		case R.id.register_accept_text:
			// The terms text opens a web view screen from the host activity.
			Intent in = new Intent(getActivity(), WebViewActivity.class);
			getActivity().startActivity(in);
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Marks each failing field through setValidateResult(false, ...) and returns nothing. It only
	 * ever sets errors, and it checks just the container that is currently visible.
	 */
	private void validateInput(){
		if(mLoginContainer.getVisibility() == View.VISIBLE){
			// On the login form, only empty fields are flagged; the username and password are
			// checked independently.
			if("".equalsIgnoreCase(mUsername)){
				mFlUsername.setValidateResult(false, UtilMethods.getStringResource(R.string.login__msg_username_error));
			}
			if("".equalsIgnoreCase(mPassword)){
				mFlPassw.setValidateResult(false, UtilMethods.getStringResource(R.string.login__msg_passw_error));
			}
		}else if(mRegisterContainer.getVisibility() == View.VISIBLE){
			// Reports only the first failing username rule, in this order: empty, shorter than 6
			// characters, rejected by isValidUsername. For example, "bob" gets the length message.
			if("".equalsIgnoreCase(mRegUsername)){
				mRegEtUsername.setValidateResult(false, UtilMethods.getStringResource(R.string.login__msg_username_error));
			}else if(mRegUsername.length() < 6){
				mRegEtUsername.setValidateResult(false, UtilMethods.getStringResource(R.string.login__msg_username_length_error));
			}else if(!UtilMethods.isValidUsername(mRegUsername)){
				mRegEtUsername.setValidateResult(false, UtilMethods.getStringResource(R.string.login__msg_username_match_error));
			}
			// Reports an empty email first, and runs the format check only when something was
			// typed.
			if("".equalsIgnoreCase(mRegEmail)){
				mRegEtEmail.setValidateResult(false, UtilMethods.getStringResource(R.string.login__msg_email_error));
			}else if(!UtilMethods.isValidEmail(mRegEmail)){
				mRegEtEmail.setValidateResult(false, UtilMethods.getStringResource(R.string.login__msg_email_match_error));
			}
			// An empty password gets the empty message; 1 to 5 characters get the length message.
			if("".equalsIgnoreCase(mRegPassword)){
				mRegEtPassw.setValidateResult(false, UtilMethods.getStringResource(R.string.login__msg_passw_error));
			}else if(mRegPassword.length() < 6){
				mRegEtPassw.setValidateResult(false, UtilMethods.getStringResource(R.string.login__msg_passw_length_error));
			}
			// A missing retype is reported only once the password is long enough. For example,
			// "abc" with an empty retype shows only the length error on the password.
			if(mRegPassword.length() >= 6 && "".equalsIgnoreCase(mRegRetype)){
				mRegEtPasswRetype.setValidateResult(false, UtilMethods.getStringResource(R.string.login__msg_retype_error));
			}
			// A mismatch is reported only when both fields hold text, so it never overlaps with
			// the empty-retype message.
			if(!"".equalsIgnoreCase(mRegPassword) && !"".equalsIgnoreCase(mRegRetype) && !mRegPassword.equals(mRegRetype)){
				mRegEtPasswRetype.setValidateResult(false, UtilMethods.getStringResource(R.string.login__msg_passw_match_error));
			}
			// An unchecked terms box is shown by colouring its text with the error colour.
			if(!mTermsCheckbox.isChecked()){
				mTermsTv.setTextColor(UtilMethods.getColorResource(R.color.floating_edit_text_error_color));
			}
		}
	}

	/**
	 * When offline, shows a one-button alert and sends nothing. When online, it shows an optional
	 * loader, stores the credentials with the remember flag, builds a new LoginApi and runs it
	 * with this fragment as callback. The result then reaches onTaskCompleted or onErrorOccur.
	 */
	private void callLoginApi(Boolean showLoader, String username, String password) {

		if (UtilMethods.isOnline()) {

			if (showLoader)
				ProgressBarUtil.showProgressDialog(mActivity);
			// The credentials are written before the request goes out, so they are stored whatever
			// the server answers.
			ObveriaDB.getInstance().insertUserCredentials(username, password, mIsRemember);

			loginApi = new LoginApi(mActivity, username, password);

			// Constant.LOGIN_API is the request id that onTaskCompleted switches on.
			loginApi.executeRequest(Constant.LOGIN_API, this);
		} else {
			UtilMethods
					.displayAlertDialogBox(
							getResources().getString(R.string.app_name),
							getActivity().getResources().getString(
									R.string.no_network_message),
							Constant.ONE_BUTTON, getActivity(),
							"Ok", null);
		}

	}

	/**
	 * Uses the same online check, loader and alert as callLoginApi, sending the username, password
	 * and email through RegistrationApi. Its result comes back through this fragment's callbacks.
	 */
	public void callRegisterationApi(Boolean showLoader, String username,
			String password, String email) {
		if (UtilMethods.isOnline()) {

			if (showLoader)
				ProgressBarUtil.showProgressDialog(mActivity);

			registerApi = new RegistrationApi(mActivity, username, password, email);
			registerApi.executeRequest(Constant.LOGIN_API, this);
		} else {
			UtilMethods
					.displayAlertDialogBox(
							getResources().getString(R.string.app_name),
							getActivity().getResources().getString(
									R.string.no_network_message),
							Constant.ONE_BUTTON, getActivity(),
							"Ok", null);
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
		// The loader is closed first, before any branch of the result is handled.
		ProgressBarUtil.dismissProgressDialog();
		switch (requestId) {
		case Constant.LOGIN_API: {

			// Reads the response from the loginApi field, so this depends on callLoginApi having
			// built it for this request.
			final SignInUserModel signInUserModel = loginApi.getResponse();

			// Status 401 and 403 show the server's message in an alert and keep the login dialog
			// open. Any other status is treated as a successful login.
			if (signInUserModel.getStatus() == 401) {
				// Posted through the handler so the alert is built on the main thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						UtilMethods
								.displayAlertDialogBox(
										getActivity()
												.getResources()
												.getString(R.string.app_name),
										signInUserModel.getMessage(),
										Constant.ONE_BUTTON,
										getActivity(), "Ok", null);
					}
				});
				break;
			} else if (signInUserModel.getStatus() == 403) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						UtilMethods
								.displayAlertDialogBox(
										getActivity()
												.getResources()
												.getString(R.string.app_name),
										signInUserModel.getMessage(),
										Constant.ONE_BUTTON,
										getActivity(), "Ok", null);
					}
				});
				break;
			} else {
				handler.post(new Runnable() {
					@Override
					public void run() {

						// Hides the login dialog at once. Each branch below then dismisses it
						// after starting the next screen.
						if (getDialog() != null)
							getDialog().hide();

						// The token, name and group lists are stored before any navigation, so the
						// screen that opens next can read them.
						saveUserDetails(signInUserModel);

						Toast.makeText(getActivity(),
								getActivity().getResources().getString(R.string.sucess_message),
								Toast.LENGTH_SHORT).show();

						// Dismiss Dialog

						switch (mScreen) {

						case ALL_COMMUNITY:
							Intent intent = new Intent(getActivity(),MainActivity.class);
							// CLEAR_TOP removes the activities above an existing MainActivity in
							// the task, returning the user to it.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							getActivity().startActivity(intent);
							getDialog().dismiss();
							break;

						case MY_COMMUNITY:
							Intent intent1 = new Intent(getActivity(),MainActivity.class);
							intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							getActivity().startActivity(intent1);
							getDialog().dismiss();
							break;

						case SEARCH:
							// Sends the result to the target fragment with RESULT_CANCELED and no
							// data. The caller must have set a target fragment, or
							// getTargetFragment() returns null here.
							getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED,null);
							getDialog().dismiss();
							break;

						// Only closes the dialog, leaving the user on the current screen.
						case MAP_POST:
							getDialog().dismiss();
							break;
							
						case COMMENT_ACTIVITY: 
							Intent commentIntent = new Intent(getActivity(),CommentViewActivity.class);
							// With SINGLE_TOP added to CLEAR_TOP, an existing comment screen gets
							// the intent through onNewIntent instead of being recreated.
							commentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							getActivity().startActivity(commentIntent);
							getDialog().dismiss();
							break;

						// Taken for GROUP_DETAILS, for 0 and for any unknown code.
						default:
							Intent intent2 = new Intent(getActivity(),MainActivity.class);
							intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							getActivity().startActivity(intent2);
							getDialog().dismiss();
							break;
						}
					}
				});
			}
		}
		// After the LOGIN_API branch the flow drops into default, which only breaks.
		default:
			break;
		}
	}

	/**
	 * Returns without showing anything once the fragment has lost its activity, because the alert
	 * needs a context.
	 */
	@Override
	public void onErrorOccur(APIBaseClass responseObject, final int responseCode) {
		// A dialog the user has closed shows nothing.
		if (getActivity() == null)
			return;
		// Runs on the UI thread, because the alert and the progress dialog touch views.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {

				ProgressBarUtil.dismissProgressDialog();
				// Turns each connection failure code into its own alert text; any other code gets
				// the generic default message.
				switch (responseCode) {

				case Constant.CONNECTION_CLIENT_PROTOCOL_EXCEPTION:
					UtilMethods.displayAlertDialogBox(getResources().getString(R.string.app_name),
									"ClientProtocolException",
									Constant.ONE_BUTTON,
									getActivity(), "Ok");
					break;

				case Constant.CONNECTION_IO_EXCEPTION:
					UtilMethods
							.displayAlertDialogBox(
									getResources().getString(R.string.app_name),
									"Failed connecting to Obveria server! Please try again later!",
									Constant.ONE_BUTTON,
									getActivity(), "Ok");
					break;

				case Constant.CONNECTION_UNSUPPORTED_ENCODING_EXCEPTION:
					UtilMethods.displayAlertDialogBox(getResources().getString(R.string.app_name),
									"UnsupportedEncodingException",
									Constant.ONE_BUTTON,
									getActivity(), "Ok");
					break;
				case Constant.CONNECTION_CERTIFICATE_EXCEPTION:
					UtilMethods.displayAlertDialogBox(getResources().getString(R.string.app_name),
									"SSL Certificate Exception",
									Constant.ONE_BUTTON,
									getActivity(), "Ok");
					break;
				case Constant.CONNECTION_NETWORK_NOT_AVAILABLE:
					UtilMethods.displayAlertDialogBox(getResources().getString(R.string.app_name),
									"Please check your internet connectivity.",
									Constant.ONE_BUTTON,
									getActivity(), "Ok");
					break;
				default:
					UtilMethods.displayAlertDialogBox(getResources().getString(R.string.app_name),
									getActivity().getResources().getString(R.string.default_message),
									Constant.ONE_BUTTON,
									getActivity(), "Ok");
					break;
				}
			}
		});

	}

	/**
	 * This function displays Alert Dailog based on the message passed to it and
	 * number of buttons
	 * 
	 * @param title
	 * @param message
	 * @param numberOfButton
	 * @param context
	 * @param okButtonText
	 * @param cancelButtonText
	 */
	public void displayAlertDialogBox(String title, String message,
			int numberOfButton, Context context, String okButtonText,
			String cancelButtonText) {

		// Uses a custom layout and is not cancelable, so only its buttons can close it.
		final Dialog errorDialog = new Dialog(context,
				android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
		errorDialog.setContentView(R.layout.error_dialog);
		errorDialog.setCancelable(false);

		TextView headerTitleTextView = (TextView) errorDialog
				.findViewById(R.id.error_dialog_title_textView);
		TextView messageTextView = (TextView) errorDialog
				.findViewById(R.id.error_dialog_message_textView);

		Button okButton = (Button) errorDialog
				.findViewById(R.id.error_dialog_button_ok);
		okButton.setText(okButtonText);

		Button cancelButton = (Button) errorDialog
				.findViewById(R.id.error_dialog_button_cancel);

		// A null title or message hides that view instead of leaving it blank.
		if (title != null)
			headerTitleTextView.setText(title);
		else
			headerTitleTextView.setVisibility(View.GONE);
		if (message != null)
			messageTextView.setText(message);
		else
			messageTextView.setVisibility(View.GONE);
		errorDialog.setCancelable(false);

		// OK closes the alert, shows a progress dialog and then navigates by mScreen, much like
		// the success path in onTaskCompleted. The differences are that SEARCH opens a new search
		// page and that COMMENT_ACTIVITY falls to default.
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				errorDialog.dismiss();

				ProgressBarUtil.showProgressDialog(getActivity());

				switch (mScreen) {

				case ALL_COMMUNITY:
					Intent intent = new Intent(getActivity(),
							MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					getActivity().startActivity(intent);
					getDialog().dismiss();
					break;

				case MY_COMMUNITY:
					Intent intent1 = new Intent(getActivity(),
							MainActivity.class);
					intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					getActivity().startActivity(intent1);
					getDialog().dismiss();
					break;

				case SEARCH:
					// Rebuilds the search page from the static UtilMethods.mSearchString and swaps
					// it into R.id.search_container. The swap is added to the back stack, so back
					// returns to the previous page.
					SearchPageViewerFragment searchFragment = new SearchPageViewerFragment();

					Bundle bundle = new Bundle();
					bundle.putString("search_key", UtilMethods.mSearchString);
					searchFragment.setArguments(bundle);
					getActivity().getSupportFragmentManager()
							.beginTransaction()
							.replace(R.id.search_container, searchFragment)
							.addToBackStack(null).commit();

					getDialog().dismiss();
					break;

				case MAP_POST:
					getDialog().dismiss();
					break;

				default:
					Intent intent2 = new Intent(getActivity(), MainActivity.class);
					// REORDER_TO_FRONT is added here to CLEAR_TOP, unlike the default branch in
					// onTaskCompleted.
					intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					getActivity().startActivity(intent2);
					getDialog().dismiss();
					break;

				}
			}
		});

		// Any count above 1 shows the cancel button with the given text; 1 or less hides it.
		// Cancel closes the alert and any progress dialog, with no navigation.
		if (numberOfButton > 1) {
			cancelButton.setText(cancelButtonText);
			cancelButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ProgressBarUtil.dismissProgressDialog();
					errorDialog.dismiss();
				}
			});
		} else

		{
			cancelButton.setVisibility(View.GONE);
		}

		errorDialog.show();
	}

	/**
	 * To store response in local preference and DB
	 * 
	 * @param signInUserModel
	 */
	private void saveUserDetails(SignInUserModel signInUserModel) {
		// Store Values in DB
		ObveriaDB.getInstance().insertUserDetails(signInUserModel.getName(),
				signInUserModel.getToken());
		// The same name and token go to preferences, next to the remember flag, as well as to the
		// database row above.
		SharedPreferencesUtil.getInstance().setStringValue("name", signInUserModel.getName());
		SharedPreferencesUtil.getInstance().setStringValue("token", signInUserModel.getToken());
		SharedPreferencesUtil.getInstance().setBooleanValue("is_remember", mIsRemember);

		int i;
		/*** TO store Group Owner list in static variable locally ***/
		UtilMethods.mGroupOwner.clear();
		for (i = 0; i < signInUserModel.getOwner_of().size(); i++) {
			UtilMethods.mGroupOwner.addAll(signInUserModel.getOwner_of());

		}
		// Logs every stored entry at verbose level under TAG.
		for (String str : UtilMethods.mGroupOwner) {
			Log.v(TAG, "Login Dialog :signInUserModel: mGroupOwner : " + str);
		}

		/*** to store Group Member data in local storage ***/
		UtilMethods.mGroupMember.clear();
		for (i = 0; i < signInUserModel.getMember_of().size(); i++) {
			UtilMethods.mGroupMember.addAll(signInUserModel.getMember_of());

		}
		for (String str : UtilMethods.mGroupMember) {
			Log.v(TAG, "Login Dialog :signInUserModel: mGroupMember : " + str);
		}

		/*** To store GroupRequestedFor data in local storage ***/
		UtilMethods.mGroupRequestedFor.clear();
		for (i = 0; i < signInUserModel.getRequested_for().size(); i++) {
			UtilMethods.mGroupRequestedFor.addAll(signInUserModel.getRequested_for());
		}
		for (String str : UtilMethods.mGroupRequestedFor) {
        Log.v(TAG, "Login Dialog :signInUserModel: mGroupRequestedFor "+ str);
		}

		ObveriaDB.getInstance().getRecordsFromUserDetails();

	}

	/**
	 * This function joins the user's Group Owner list into a comma separated String
	 * 
	 * @param signInUserModel
	 * @return
	 */
	private String joinGroupOwners(SignInUserModel signInUserModel) {
		// Appends each entry followed by a comma, so ["a", "b"] gives "a,b," with a trailing
		// comma. A null or empty list gives "".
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
	 * This function joins the user's Group Member list into a comma separated String
	 * 
	 * @param signInUserModel
	 * @return
	 */
	private String joinGroupMembers(SignInUserModel signInUserModel) {
		// Same joining as joinGroupOwners; for example ["x"] gives "x,".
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
	 * This function helps to get the User's Community List details Group Owner
	 * and group member
	 */
	private void setUserCommunityList() {

		// Appends the owner and member lists stored in the database to the static lists without
		// clearing them first. A null or empty map adds nothing.
		HashMap<String, String> userCommunityList = ObveriaDB.getInstance()
				.getCommunityListDetails();

		if (userCommunityList != null && userCommunityList.size() > 0) {

			UtilMethods.mGroupOwner.addAll(getListFromString(userCommunityList
					.get("owner_member")));
			UtilMethods.mGroupMember.addAll(getListFromString(userCommunityList
					.get("member_member")));
		}

	}

	/**
	 * This function splits a comma separated String into a list
	 * 
	 * @param data
	 * @return
	 */
	public ArrayList<String> getListFromString(String data) {
		// StringTokenizer treats a run of commas as one separator and returns no empty tokens. So
		// "a,b," and "a,,b" both give [a, b], "" gives an empty list, and the join methods'
		// trailing comma is undone.
		String delimiters = ",";

		// Construct StringTokenizer with delimiters
		StringTokenizer stringTokenizer = new StringTokenizer(data, delimiters);

		// Read through each token
		ArrayList<String> arrayList = new ArrayList<String>();
		while (stringTokenizer.hasMoreTokens()) {

			try {
				arrayList.add(stringTokenizer.nextToken());
			} catch (NumberFormatException e) {

				e.printStackTrace();
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
		return arrayList;

	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Tells the listener first, then lets the fragment finish its own dismiss handling.
		if (dialogDismissListener != null) {
			dialogDismissListener.dialogDismiss();
		}
		super.onDismiss(dialog);
	}

}
