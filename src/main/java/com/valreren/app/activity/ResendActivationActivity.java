/*
 * A send-again screen for the account activation e-mail that works before login. The user types an
 * address, send checks that it is not blank and that the device is online, and then starts the
 * resend task on the retained ApiTaskFragment. When the task succeeds (action 15), an alert
 * confirms it and closes the screen once dismissed. Failures go through the base class's error
 * alert.
 */
package com.valreren.app.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.utils.UITools;

/**
 * Asks the server to send the account activation e-mail again to the typed address.
 */
public class ResendActivationActivity extends ValrerenActionBarActivity {

    private EditText email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resend_activation);
        setTitle(R.string.resend_activation);
        email = (EditText) findViewById(R.id.email);
    }

    /**
     * Opting out skips Bootstrap, so grantedAccess is true and the screen sets up even without a
     * logged-in session.
     */
    @Override
    protected boolean isAccessChecked() {
        return false;
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    public void send(View view) {
        // Trimmed, so an address of only spaces counts as empty.
        String address = email.getText().toString().trim();
        if (address.isEmpty()) {
            UITools.alertUser(this, getString(R.string.field_required, getString(R.string.username)), true, null, null);
        } else if (existsConnectionOrAlertUser()) {
            apiTaskFragment.resendActivation(address);
        }
    }

    @Override
    protected void processTaskFinish(Integer action, Object result) {
        // Only the resend task's result is handled; any other action is ignored.
        if (action == 15) {
            UITools.alertUser(this, getString(R.string.resend_activation_sent), true, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }, null);
        }
    }
}
