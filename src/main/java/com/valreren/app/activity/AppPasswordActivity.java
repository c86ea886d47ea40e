/*
 * Password prompt for the app. login sends the typed password through apiTaskFragment.globalLogin
 * when a connection exists, and results arrive in processTaskFinish or processTaskFinishError.
 * Success on action 34 opens SyncAppActivity and finishes this screen. Failure shows an
 * invalid-password alert and keeps the screen open. Back runs CloseAppTask instead of the default
 * back behavior.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.valreren.app.CloseAppTask;
import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.utils.UITools;

public class AppPasswordActivity extends ValrerenActionBarActivity {

    EditText password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_password);

        password = (EditText) findViewById(R.id.password);
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    /**
     * Takes a View, so it can be used as a click handler; nothing is sent when there is no
     * connection.
     */
    public void login(View view) {
        if (existsConnectionOrAlertUser()) {
            apiTaskFragment.globalLogin(password.getText().toString());
        }
    }

    @Override
    protected void processTaskFinish(Integer action, Object object) {

        switch (action) {

            // Global login finished
            case 34:
                // This screen is finished after SyncAppActivity starts, so back from the sync
                // screen does not return to the password prompt.
                Intent intent = new Intent(this, SyncAppActivity.class);
                startActivity(intent);
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void processTaskFinishError(Integer action, Object object, ApiException exception) {

        switch (action) {

            case 34:

                UITools.alertUser(
                        AppPasswordActivity.this,
                        getString(R.string.user_password_invalid),
                        true,
                        null,
                        null);

                break;

            default:
                break;
        }
    }

    /**
     * When the user press back button on the AppPassword we want to go back to the app list
     */
    @Override
    public void onBackPressed() {
        // CloseAppTask waits for pending tasks, then opens the app list and finishes this
        // activity, because it casts the context passed here to Activity.
        new CloseAppTask(this, valrerenContext).execute();
    }
}
