/*
 * Hosts the community browsing screen: a two-page pager holding an all-communities list and a
 * my-communities list, plus the login, logout and app-update flows around them. The stored login
 * token is the shared state. It is read from ObveriaDB user details and decides which tab opens,
 * which menu items show, and whether the second page can be shown or a LoginDialog is raised
 * instead. Logout and the version check run through web API objects that call back into
 * onTaskCompleted or onErrorOccur. The request id sent with each call selects the branch there. A
 * version mismatch replaces normal use with a blocking update prompt.
 */
package org.obveria.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

import org.obveria.R;
import org.obveria.adapters.BaseViewPagerAdapter;
import org.obveria.database.ObveriaDB;
import org.obveria.fragment.AllCommunityFragmentNew;
import org.obveria.fragment.LoginDialog;
import org.obveria.fragment.MyCommunityFragmentNew;
import org.obveria.interfaces.DialogDismissListener;
import org.obveria.interfaces.OnTaskCompleteCallBack;
import org.obveria.model.AppVersionResponseModel;
import org.obveria.model.SignOutUserModel;
import org.obveria.util.Constant;
import org.obveria.util.ProgressBarUtil;
import org.obveria.util.SharedPreferencesUtil;
import org.obveria.util.UtilMethods;
import org.obveria.webservices.APIBaseClass;
import org.obveria.webservices.AppVersionApi;
import org.obveria.webservices.LogoutApi;
import org.obveria.widget.SlidingTabLayout;
import org.obveria.widget.progress.CustomProgress;

/**
 * Listens for LoginDialog closing through DialogDismissListener, and receives the logout and
 * version responses through OnTaskCompleteCallBack.
 */
public class MainActivity extends BaseActivity implements DialogDismissListener, OnTaskCompleteCallBack{
	
	private static final String TAG = MainActivity.class.getSimpleName();
	
	AllCommunityFragmentNew allCommunityFragment;
	MyCommunityFragmentNew myCommunityFragment;
	int i = 0;
	
	private CustomProgress loader;
	private ViewPager mViewPager;
    private SlidingTabLayout mPagerTabStrip;  
    private Handler handler = new Handler();
    /**
     * Null and the empty string both count as logged out in every check below.
     */
    private String tokenValue;
    LoginDialog overlay;
    private boolean isLoginSuccess;
   
    /**
     * Re-reads the token after a child activity returns, refreshes the all-communities list, then
     * opens tab two if a token now exists and tab one otherwise.
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		Log.i(TAG, "  On - onActivityResult");
		tokenValue = ObveriaDB.getInstance().getUserDetails().get("token");

		Log.v(TAG , "Main Activity Token " +tokenValue );
		
		allCommunityFragment.updateData();
		
		if (tokenValue != null && !"".equalsIgnoreCase(tokenValue))
			setCurrentTab(Constant.TAB_TWO);
		else
			setCurrentTab(Constant.TAB_ONE);
		
	}
   
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "On - onCreate");
        // Created before setUpViewPager, because addFragmentView hands these same instances to the
        // adapter and setCurrentTab later calls updateData on them.
        allCommunityFragment = new AllCommunityFragmentNew();
        myCommunityFragment = new MyCommunityFragmentNew();
        
        // Must come before the findViewById calls below and before setUpViewPager, which look up
        // views in this layout.
        setContentView(R.layout.activity_main_test);
        

        loader = (CustomProgress) findViewById(R.id.progress_ring);
        
        setCustomActionBarColor(getResources().getColor(R.color.color_primary));
        
    	setUpViewPager();
    	    	
        tokenValue = ObveriaDB.getInstance().getUserDetails().get("token");

        if (tokenValue != null && !"".equalsIgnoreCase(tokenValue))
			setCurrentTab(Constant.TAB_TWO);
		else
			setCurrentTab(Constant.TAB_ONE);

        // Starts the version check. Request id 22 is matched by the case 22 branch of
        // onTaskCompleted, which compares the server's version with mAppVerCode.
        mAppVerCode = Constant.APP_VERSION;
        mAppVersionApi = new AppVersionApi(this);
        mAppVersionApi.executeRequest(22, this);
    }
  
    private void setUpViewPager() {
        mViewPager = (ViewPager) findViewById(R.id.pager);
        // Page order follows addFragmentView, so position 0 is all communities and position 1 is
        // my communities.
        BaseViewPagerAdapter mAdapter = new BaseViewPagerAdapter(this, getSupportFragmentManager(), addFragmentView());
        mViewPager.setAdapter(mAdapter);
        mPagerTabStrip = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        mPagerTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // onPageScrolled fires repeatedly during a drag and settle. Position 1 means the
                // my-communities page is the leftmost visible one, so this check can run several
                // times per swipe. Each run re-selects tab two when logged in, or re-raises the
                // login dialog when not.
                if (1 == position) {
                    checkForCredentials();
                }   
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mPagerTabStrip.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.color_secondary);
            }

            @Override
            public int getDividerColor(int position) {
                // 0 is fully transparent as an ARGB color, so no divider is drawn between tabs.
                return 0;
            }
        });

        String[] mTabNameArray = new String[3];
        mTabNameArray[0] = getResources().getString(R.string.all_community);
        mTabNameArray[1] = getResources().getString(R.string.my_community);

        // Titles are matched to pages by index, in the same order as the fragment list.
        mPagerTabStrip.setPageTitle(Arrays.asList(mTabNameArray));
        mPagerTabStrip.setViewPager(mViewPager);
    }

    /**
     * Only 0 refreshes the all-communities list; any other value refreshes my communities. The
     * pager then moves to that index.
     */
    private void setCurrentTab(final int selectedTab) {
    	Log.i(TAG, "On - setCurrentTab " + selectedTab);

    	if (selectedTab == 0)
    		allCommunityFragment.updateData();
    	else
    		myCommunityFragment.updateData();

    	mViewPager.setCurrentItem(selectedTab);
    }

    private List<Fragment> addFragmentView() {

        List<Fragment> fragmentList = new ArrayList<Fragment>();
        fragmentList.add(allCommunityFragment);
        fragmentList.add(myCommunityFragment);
       
        return fragmentList;
    }

	/**
	 * Splits on commas, and StringTokenizer skips empty tokens. For example, "a,,b" gives [a, b]
	 * and ",a," gives [a]. A string with no commas gives a single element, and an empty string
	 * gives an empty list.
	 */
	public ArrayList<String> getListFromString(String data)
    {
        String delimiters = ",";
        StringTokenizer st = new StringTokenizer(data, delimiters);
        ArrayList<String> arr = new ArrayList<String>();
        while (st.hasMoreTokens())
        {
            try
            {
                arr.add(st.nextToken());
            }
            catch (NumberFormatException nr)
            {
            	nr.printStackTrace();
            }
            catch (Exception ex)
            {
            	ex.printStackTrace();
            }
        }
        return arr;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.login, menu);
        return true;
    }

    /**
     * Each handled item returns true, even logout when no token exists, so the event does not fall
     * through to the base class.
     */
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {

		case R.id.search_button:
			Intent intent = new Intent(this, SearchActivity.class);
			// CLEAR_TOP brings an existing SearchActivity in the task forward instead of stacking
			// another copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;

		case R.id.login_button:
			showPopUp();
			return true;

		case R.id.logout_button:
			if (tokenValue != null && !"".equalsIgnoreCase(tokenValue)) {
				// TWO_BUTTON makes displayAlertDialogBox show the cancel button. Only the OK
				// button goes on to call the logout API.
				displayAlertDialogBox(getResources().getString(R.string.app_name), getResources().getString(R.string.logout_message), Constant.TWO_BUTTON,this, "Ok", "Cancel");
			}
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}

	}
    
    /**
     * Relies on the item order in the login menu resource: index 0 is always shown, and index 1
     * shows the stored name. Index 2 shows only when logged out and index 3 only when logged in.
     * Reordering that resource changes which item each index controls.
     */
    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
    	MenuItem item = menu.getItem(0);
		item.setVisible(true);
		
		if (tokenValue != null && !"".equalsIgnoreCase(tokenValue)) {

			String username = SharedPreferencesUtil.getInstance().getStringValue("name", "");
			// A stored name of exactly one space hides the name item; any other value, including
			// "", becomes its title.
			if (username.equalsIgnoreCase(" ")) {
				MenuItem item2 = menu.getItem(1);
				item2.setVisible(false);
			} else {
				MenuItem item2 = menu.getItem(1);
				item2.setTitle(username);
				item2.setVisible(true);
			}
			MenuItem item3 = menu.getItem(2);
			item3.setVisible(false);
			
			MenuItem item4 = menu.getItem(3);
			item4.setVisible(true);
			
		} else {
			MenuItem item2 = menu.getItem(1);
			item2.setVisible(false);
			
			MenuItem item3 = menu.getItem(2);
			item3.setVisible(true);
			
			MenuItem item4 = menu.getItem(3);
			item4.setVisible(false);
		}

		return true;
	}
    /**
     * Forces tab one when logged out, so returning to this screen never leaves the my-communities
     * page showing without a token.
     */
    @Override
    protected void onResume() 
    {
    	super.onResume();
    	Log.i(TAG, "On - onResume");
    	if (tokenValue == null || "".equalsIgnoreCase(tokenValue))
			setCurrentTab(Constant.TAB_ONE);
    	
    	// The root content view is made focusable in touch mode and given focus, so its key
    	// listener receives key events such as back.
    	View view = findViewById(android.R.id.content);
    	view.setFocusableInTouchMode(true);
    	view.requestFocus();
    	view.setOnKeyListener(new View.OnKeyListener() 
    	{
    			 @Override
    			 public boolean onKey( View v, int keyCode, KeyEvent event )
    			 {
    				
    	        // On the second tab every key is consumed; back returns to the first tab
    	        if( mViewPager != null && mViewPager.getCurrentItem() == Constant.TAB_TWO )
    	        {
    	            if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK )
    	            {
    	            	// Back on tab two returns to tab one, and any attached LoginDialog is
    	            	// removed in one committed transaction.
    	            	setCurrentTab(Constant.TAB_ONE);
    					
    					FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    				    Fragment prev = getSupportFragmentManager().findFragmentByTag("LoginDialog");
    				    
    				    if (prev != null) { 
    				      ft.remove(prev);
    				      ft.commit();
    				      
    				    }
    	                return true;
    	            }
    	            return true;
    	        }

    	        // On tab one, keys are not consumed, so back keeps its default handling.
    	        return false;
    	    }
    	});
    }

    /**
     * Starts a fresh MainActivity with CLEAR_TOP. It is used after logout and after an
     * invalid-token error, so the screen is rebuilt and the token is read again in onCreate.
     */
    private void refreshView() 
    {
		Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

    
    /**
     * Called from page scrolling: opens tab two with a token, or raises the login dialog without
     * one.
     */
    private void checkForCredentials() 
    {
    	if (tokenValue != null && !"".equalsIgnoreCase(tokenValue))
			setCurrentTab(Constant.TAB_TWO);
		else
			showPopUp();
    }
    
    /**
     * from_screen MY_COMMUNITY tells LoginDialog where it was opened from. Any dialog already tagged
     * "LoginDialog" is removed in the same transaction, so only one is ever attached.
     */
    public void showPopUp()
	{
    	Log.i(TAG, "Main Activity popup");
    	FragmentManager fm = getSupportFragmentManager();
    	overlay = new LoginDialog();
    	overlay.setDialogDismissListener(this);
    	
    	Bundle bundle = new Bundle();
    	bundle.putInt("from_screen", LoginDialog.MY_COMMUNITY);
    	
    	overlay.setArguments(bundle);

    	FragmentTransaction ft = fm.beginTransaction();
	    Fragment prev = fm.findFragmentByTag("LoginDialog");
	    
	    if (prev != null) { 
	      ft.remove(prev);
	    }
	    
	    overlay.show(ft, "LoginDialog");
	}
    
    /**
     * Builds the two-button logout confirmation from the shared error_dialog layout. A null title
     * or message hides that view instead of showing empty text.
     */
    public void displayAlertDialogBox(String strTitleMessage,
			String strMessage, int iNumberOfButton, Context context,
			String okButtonName, String cancelButtonName) {

		final Dialog dialog = new Dialog(context,
				android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
		dialog.setContentView(R.layout.error_dialog);
		dialog.setCancelable(false);

		TextView headerTitleTextView = (TextView) dialog
				.findViewById(R.id.error_dialog_title_textView);
		TextView messageTextView = (TextView) dialog
				.findViewById(R.id.error_dialog_message_textView);

		Button okButton = (Button) dialog
				.findViewById(R.id.error_dialog_button_ok);
		okButton.setText(okButtonName);
		Button cancelButton = (Button) dialog
				.findViewById(R.id.error_dialog_button_cancel);

		if (strTitleMessage != null) {
			headerTitleTextView.setText(strTitleMessage);
		} else {
			headerTitleTextView.setVisibility(View.GONE);
		}

		if (strMessage != null) {
			messageTextView.setText(strMessage);
		} else {
			messageTextView.setVisibility(View.GONE);
		}

		// This later call overrides setCancelable(false) above, so back or an outside touch can
		// close this dialog.
		dialog.setCancelable(true);

		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				 // Request id LOGOUT_API routes the logout response to the logout branch of
				 // onTaskCompleted.
				 ProgressBarUtil.showProgressDialog(MainActivity.this);
				 // The logoutApi field must be assigned before the response arrives, because the
				 // LOGOUT_API branch reads its result through logoutApi.getResponse().
				 logoutApi = new LogoutApi(MainActivity.this,tokenValue);
	             logoutApi.executeRequest(Constant.LOGOUT_API, MainActivity.this);
				dialog.dismiss();
			}
		});
			
		if (iNumberOfButton > 1) {
			cancelButton.setText(cancelButtonName);
			cancelButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// Cancel also dismisses any shared progress dialog before closing.
					ProgressBarUtil.dismissProgressDialog();
					dialog.dismiss();
				}
			});
			
		} else {
			cancelButton.setVisibility(View.GONE);
		}
		dialog.show();
	}
    
    LogoutApi logoutApi;
    
	/**
	 * Blocking update prompt: it cannot be cancelled and has no cancel button. OK opens this app's
	 * store page and then finishes the activity.
	 */
	public void displayAlertDialogBoxForAppUpdate(String strTitleMessage,
		String strMessage, Context context, String okButtonName) {

		final Dialog dialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
		dialog.setContentView(R.layout.error_dialog);
		dialog.setCancelable(false);
	
		TextView headerTitleTextView = (TextView) dialog.findViewById(R.id.error_dialog_title_textView);
		TextView messageTextView = (TextView) dialog.findViewById(R.id.error_dialog_message_textView);
	
		Button okButton = (Button) dialog.findViewById(R.id.error_dialog_button_ok);
		okButton.setText(okButtonName);
		Button cancelButton = (Button) dialog.findViewById(R.id.error_dialog_button_cancel);
		cancelButton.setVisibility(View.GONE);
	
		if (strTitleMessage != null) {
			headerTitleTextView.setText(strTitleMessage);
		} else {
			headerTitleTextView.setVisibility(View.GONE);
		}
	
		if (strMessage != null) {
			messageTextView.setText(strMessage);
		} else {
			messageTextView.setVisibility(View.GONE);
		}
	
		okButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				ProgressBarUtil.showProgressDialog(MainActivity.this);
				//Open Play Store
				final String appPackageName = getPackageName();
				
		        try {
		            // The market: scheme targets an installed store app. If no activity handles
		            // it, ActivityNotFoundException switches to the web store URL for the same
		            // package id.
		            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
		        } catch (ActivityNotFoundException anfe) {
		            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
		        }
		        
				dialog.dismiss();
				finish();
			}
		});
		dialog.show();
	}
    
    /**
     * The fragment transaction is posted to the UI thread, so this callback can be invoked from
     * any thread. It returns to tab one only when tokenValue is null, then removes any leftover
     * dialog tagged "LoginDialog".
     */
    @Override
	public void dialogDismiss() 
    {
    	runOnUiThread(new Runnable() 
    	{
			@Override
			public void run() 
			{
				if (tokenValue == null)
					setCurrentTab(Constant.TAB_ONE);

				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				Fragment prev = getSupportFragmentManager().findFragmentByTag("LoginDialog");
				
				if (prev != null) {
					ft.remove(prev);
					ft.commit();
				}
			}
		});
	}

	@Override
	public void onTaskCompleted(APIBaseClass responseObject, int requestId) 
	{
		// The loader stop is posted to the UI thread, since this callback may arrive off it.
		if (loader != null) {
			runOnUiThread(new Runnable() 
			{
				@Override
				public void run() {
					loader.stop();
				}
			});
		}

		switch (requestId)
		{
			case Constant.LOGOUT_API:/** Logout**/
				ProgressBarUtil.dismissProgressDialog();
				final SignOutUserModel signoutUserModel = logoutApi.getResponse();
				
				// A null message is treated as success. The token is blanked in preferences and
				// the user details table is deleted; then this instance finishes and a new one
				// starts, which finds no token. A non-null message is shown as a toast and the
				// user stays logged in.
				if (signoutUserModel.getMessage() == null) {
					
					SharedPreferencesUtil.getInstance().setStringValue("token", "");	
					ObveriaDB.getInstance().deleteUserDetailsTable();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {						
							Toast.makeText(MainActivity.this, "You have logged out succesfully.", Toast.LENGTH_SHORT).show();
						}
					});
					finish();
					refreshView();
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(MainActivity.this, signoutUserModel.getMessage(), Toast.LENGTH_SHORT).show();
						}
					});
				}
				break;
				
			case 22:/** App version**/
				
				// When the version differs from mAppVerCode, the update dialog is shown. When it
				// matches, the screen onCreate built stays: rebuilding the pager here would load
				// both lists again while their first requests are still running.
				final AppVersionResponseModel appVersionResponseModel = mAppVersionApi.getResponse();
				// Compared as ints: for example, local 5 and server 6 show the update dialog,
				// while 5 and 5 keep the screen and re-read the token.
				if (mAppVerCode != appVersionResponseModel.getVersion()) 
				{
					runOnUiThread(new Runnable() 
					{
						@Override
						public void run() 
						{
							mAppVersionMatch = false;
							
							displayAlertDialogBoxForAppUpdate(getResources().getString(R.string.app_name),
									getResources().getString(R.string.app_update_message_from_playstore),MainActivity.this, "Ok");
						}
					});
				} else {
					runOnUiThread(new Runnable() 
					{
						@Override
						public void run() {
							mAppVersionMatch = true;
							
							setCustomActionBarColor(getResources().getColor(R.color.color_primary));
					        	
					        tokenValue = ObveriaDB.getInstance().getUserDetails().get("token");

					        Log.v(TAG , "Main Activity Token " +tokenValue );
						}
					});
				}
				break;
				
			default:
				break;
		}
	}

    private String mAppVersion;
    private int mAppVerCode;
    private AppVersionApi mAppVersionApi;
    private boolean mAppVersionMatch;
    
	/**
	 * Maps each failure code to a one-button message. Only 401 also changes state: it blanks the
	 * stored token, deletes the user details row for the current token, and rebuilds the screen
	 * through refreshView.
	 */
	@Override
	public void onErrorOccur(APIBaseClass responseObject, int responseCode) {
		if (loader != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loader.stop();
				}
			});
		}	

		switch (responseCode){

		case 401:/** Invalid Token */
			UtilMethods.displayAlertDialogBox(getResources().getString(R.string.app_name), "Invalid Token Value", Constant.ONE_BUTTON, this,"Ok", null);
			SharedPreferencesUtil.getInstance().setStringValue("token", "");
			ObveriaDB.getInstance().deleteUserDetails(tokenValue);
			refreshView();
			break;
			
		/** SSL Connection Error */
		case Constant.CONNECTION_CERTIFICATE_EXCEPTION:
			UtilMethods.displayAlertDialogBox(getResources().getString(R.string.app_name), "SSL Certificate Exception", Constant.ONE_BUTTON, this,"Ok");
			break;
			
		case Constant.CONNECTION_IO_EXCEPTION:
			UtilMethods.displayAlertDialogBox(getResources().getString(R.string.app_name), "Failed connecting to Obveria server! Please try again later!", Constant.ONE_BUTTON, this, "Ok");
			break;
		case Constant.CONNECTION_CLIENT_PROTOCOL_EXCEPTION:
			UtilMethods.displayAlertDialogBox(getResources().getString(R.string.app_name), "ClientProtocolException", Constant.ONE_BUTTON, this,"Ok");

			break;
		case Constant.CONNECTION_NETWORK_NOT_AVAILABLE:
			UtilMethods.displayAlertDialogBox(getResources().getString(R.string.app_name), "Please check your internet connectivity.", Constant.ONE_BUTTON, this, "Ok");
			break;

		case Constant.CONNECTION_TIMEOUT_EXCEPTION:
			UtilMethods.displayAlertDialogBox(getResources().getString(R.string.app_name), "Some issue with network, please refresh!.", Constant.ONE_BUTTON, this, "Ok");
			break;

		case Constant.CONNECTION_UNSUPPORTED_ENCODING_EXCEPTION:
			UtilMethods.displayAlertDialogBox(getResources().getString(R.string.app_name), "UnsupportedEncodingException", Constant.ONE_BUTTON, this,"Ok");
			break;

		default:
			UtilMethods.displayAlertDialogBox(getResources().getString(R.string.app_name), getResources().getString(R.string.default_message), Constant.ONE_BUTTON, this,"Ok");
			break;
			
		}
	}

	/**
	 * Can be called from any thread; start and stop are posted to the UI thread, and both do
	 * nothing before the loader view is found in onCreate.
	 */
	public void showLoader() {
		if (loader != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loader.start();
				}
			});
		}	
		
	}

	public void hideLoader() {
		if (loader != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loader.stop();
				}
			});
		}
	}
	
    /**
     * The pause, start, stop and destroy overrides only log, then defer to the base class.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "On - onPause");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i(TAG, "On - onStart");
    }
    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG, "On - onStop");
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	Log.i(TAG, "On - onDestroy");
    }
}
