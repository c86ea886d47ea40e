package com.valreren.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.model.AppEvent;

/**
 * Asks for an event code (on launch of a multi-event app that wants one, or for an event of All
 * events that needs one) and redeems it (action 13): the event it opens is stored, then downloaded
 * and opened. A wrong code is alerted (the server's message).
 */
public class EnterCodeEventActivity extends ValrerenActionBarActivity {

    /** Name of the event the code is asked for (from All events); absent on launch. */
    public static final String EXTRA_EVENT_NAME = "com.valreren.app.activity.EnterCodeEventActivity.EVENT_NAME";

    private EditText code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!grantedAccess) {
            return;
        }
        setContentView(R.layout.activity_enter_code);
        setTitle(R.string.event_code);
        code = (EditText) findViewById(R.id.code);
        TextView eventName = (TextView) findViewById(R.id.event_name);
        eventName.setText(getIntent().getStringExtra(EXTRA_EVENT_NAME));
        eventName.setVisibility(eventName.length() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return getIntent().hasExtra(EXTRA_EVENT_NAME);
    }

    /** The button of the layout. */
    public void redeem(View view) {
        String text = code.getText().toString().trim();
        if (text.length() > 0 && existsConnectionOrAlertUser()) {
            apiTaskFragment.redeemCode(text);
        }
    }

    @Override
    protected void processTaskFinish(Integer action, Object result) {
        if (action == 13) {
            MyEventsActivity.openEvent(this, (AppEvent) result, null);
            finish();
        }
    }
}
