/*
 * Logs the user out without showing a layout of its own. On creation it picks a token, preferring
 * the one in shared preferences and falling back to the database, and sends a logout request. On
 * success it clears the stored token, deletes the user details for that token and brings
 * MainActivity forward with a toast. A server message is shown as a toast instead. A request error
 * shows the default message and finishes the activity. With no token at all, nothing is sent and
 * the activity stays open.
 */
package org.obveria.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.Toast;

import org.obveria.R;
import org.obveria.database.ObveriaDB;
import org.obveria.interfaces.OnTaskCompleteCallBack;
import org.obveria.model.SignOutUserModel;
import org.obveria.util.Constant;
import org.obveria.util.SharedPreferencesUtil;
import org.obveria.util.UtilMethods;
import org.obveria.webservices.APIBaseClass;
import org.obveria.webservices.LogoutApi;

/**
 * UI representation of Logging out user
 */
public class LogoutActivity extends ActionBarActivity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Logs out when a preference token or a non-empty database token is present.
        if (!"".equalsIgnoreCase(SharedPreferencesUtil.getInstance().getStringValue("token", ""))
                || ObveriaDB.getInstance().getUserDetails().get("token") != null
                && !"".equalsIgnoreCase(ObveriaDB.getInstance().getUserDetails().get("token"))) {
            // The preference token is used when non-empty; otherwise the database token, already
            // checked to be non-null and non-empty, is used.
            callLogoutApi(!"".equalsIgnoreCase(SharedPreferencesUtil.getInstance().getStringValue("token", ""))
                    ? SharedPreferencesUtil.getInstance().getStringValue("token", "")
                    : ObveriaDB.getInstance().getUserDetails().get("token"));
        }
    }

    /**
     * Logout API call
     * @param tokenValue for identifying user
     */
    private void callLogoutApi(final String tokenValue) {
        // An empty token sends nothing and leaves the activity as it is.
        if (!"".equalsIgnoreCase(tokenValue)) {
            final LogoutApi logoutApi = new LogoutApi(this, tokenValue);
            logoutApi.executeRequest(Constant.LOGOUT_API, new OnTaskCompleteCallBack() {
                @Override
                public void onTaskCompleted(APIBaseClass responseObject, int requestId) {
                    SignOutUserModel signoutUserModel = logoutApi.getResponse();
                    // A null message is treated as success. Note that this activity finishes only
                    // on the error path, not here.
                    if (signoutUserModel.getMessage() == null) {
                        SharedPreferencesUtil.getInstance().setStringValue("token", "");
                        // Deletes only the stored details tied to the token that was sent.
                        ObveriaDB.getInstance().deleteUserDetails(tokenValue);
                        Toast.makeText(LogoutActivity.this, "You have logged out succesfully.", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(LogoutActivity.this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {
                        Toast.makeText(LogoutActivity.this, signoutUserModel.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onErrorOccur(APIBaseClass responseObject, int responseCode) {
                    Toast.makeText(LogoutActivity.this, UtilMethods.getStringResource(R.string.default_message), Toast.LENGTH_SHORT).show();
                    // On any request error the activity closes after the toast.
                    finish();
                }
            });
        }
    }

}
