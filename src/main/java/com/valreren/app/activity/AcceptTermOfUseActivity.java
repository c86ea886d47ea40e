/*
 * The terms text comes from the app model held by valrerenContext.
 */
package com.valreren.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.utils.Tools;

/**
 * Shows the app's terms of use (HTML or plain text); Accept ends with RESULT_OK, back with
 * RESULT_CANCELED.
 */
public class AcceptTermOfUseActivity extends ValrerenActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accept_term_of_use);
        setTitle(R.string.term_of_use);
        TextView text = (TextView) findViewById(R.id.term_of_use);
        String terms = valrerenContext.getApp().termOfUse;
        // Any '<' is taken as markup. A null text goes to setText and shows nothing.
        if (terms != null && terms.contains("<")) {
            Tools.populateFromHTML(text, terms);
        } else {
            text.setText(terms);
        }
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    /**
     * The View parameter lets a layout bind it as a click handler. RESULT_OK is set before
     * finish() so that the caller receives it.
     */
    public void accept(View view) {
        setResult(RESULT_OK);
        finish();
    }
}
