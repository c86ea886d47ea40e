/*
 * Hosts AttendeeDetailFragment as the whole content view and passes it the two intent extras as
 * arguments.
 */
package com.valreren.app.activity;

import android.os.Bundle;

import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.fragment.AttendeeDetailFragment;

/**
 * Full-screen attendee detail. Extras: "id" (attendee id) and "section_id".
 */
public class AttendeeDetailActivity extends ValrerenActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation, the fragment manager restores the existing fragment, so adding it again
        // would stack a duplicate.
        if (!grantedAccess || savedInstanceState != null) {
            return;
        }
        Bundle args = new Bundle();
        args.putString("id", getIntent().getStringExtra("id"));
        args.putString("section_id", getIntent().getStringExtra("section_id"));
        AttendeeDetailFragment fragment = new AttendeeDetailFragment();
        fragment.setArguments(args);
        // Replaced into android.R.id.content, so the activity needs no layout of its own.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }
}
