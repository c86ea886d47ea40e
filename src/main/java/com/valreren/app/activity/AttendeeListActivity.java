/*
 * A list screen of attendees built on ValrerenListActivity. It supplies the attendee list and
 * detail fragments, a tag filter and no day filter. For users allowed by canAssist it adds an
 * attend/unattend toggle whose clicks go to apiTaskFragment. When task 16 or 30 finishes,
 * onTaskFinished refreshes the toggle and forces an attendee resync. A bus subscriber registered
 * in onResume refreshes the list whenever an AttendeeSynEvent arrives.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenListActivity;
import com.valreren.app.adapter.DayMenuAdapter;
import com.valreren.app.adapter.TagMenuAdapter;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.event.AttendeeSynEvent;
import com.valreren.app.fragment.AttendeeDetailFragment;
import com.valreren.app.fragment.AttendeeListFragment;
import com.valreren.app.fragment.ValrerenDetailFragment;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.User;
import com.valreren.app.ui.widget.button.ButtonType3View;
import com.valreren.app.utils.Tools;
import com.squareup.otto.Subscribe;

public class AttendeeListActivity extends ValrerenListActivity {

    /**
     * Created only when canAssist was true in onCreate; updateAssistButton dereferences it, so
     * each call site checks canAssist first.
     */
    private ButtonType3View assistButton;

    /**
     * Registered on the bus in onResume and unregistered in onStop.
     */
    AttendeeListener attendeeListener = new AttendeeListener();
    private ViewGroup bottomActions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        if (canAssist()) {

            bottomActions = (ViewGroup) findViewById(R.id.bottomActions);
            bottomActions.setVisibility(View.VISIBLE);

            assistButton = new ButtonType3View(this);
            assistButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            bottomActions.addView(assistButton);

            assistButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    User user = valrerenContext.getUserManager().getUser();
                    // Acts as a toggle: a user already attending the current event is unattended,
                    // otherwise attended. The result comes back through onTaskFinished.
                    if (!user.isAttendEvent(valrerenContext.getCurrentAppEvent())) {

                        apiTaskFragment.eventAttend(valrerenContext.getCurrentAppEvent());
                    } else {

                        apiTaskFragment.eventUnAttend(valrerenContext.getCurrentAppEvent());
                    }


                }
            });
            // Sets the label, colors and icon from the user's current attendance before any task
            // has finished.
            updateAssistButton();


        }
    }

    private boolean canAssist() {
        // A logged-out user never qualifies. A logged-in user qualifies on a multi-event app, or
        // on a single-event app whose usersAttendToEventWhenRegistering is false. A logged-in user
        // on a single-event app with that flag true gets no button.
        return (valrerenContext.isMultiEvent()&& valrerenContext.getUserManager().getUser().getLogged() ) || (valrerenContext.getUserManager().getUser().getLogged() && !valrerenContext.getApp().usersAttendToEventWhenRegistering);
    }


    private void updateAssistButton() {

        User user = valrerenContext.getUserManager().getUser();

        if (user.isAttendEvent(valrerenContext.getCurrentAppEvent())) {
            // The two colors are passed in the opposite order to the other branch, so the button
            // inverts its colors between the attending and not-attending states.
            assistButton.configure(getString(R.string.attending_to_event), getResources().getColor(R.color.final_color_1), Color.parseColor(ColorFaker.get_theme_ui_color()), getResources().getDrawable(R.drawable.check));
        } else {
            assistButton.configure(getString(R.string.attend_to_event), Color.parseColor(ColorFaker.get_theme_ui_color()), getResources().getColor(R.color.final_color_1), getResources().getDrawable(R.drawable.ic_menu_item_drawer_register));

        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resync attendees at most once a minute
        if (managerTask.passTimeForRelaunch("task_4", 60000l)) {

            // "task_4" is the throttle key checked by managerTask; the resync asked for here
            // passes false, while the resyncs after attend tasks pass true.
            apiTaskFragment.syncAttendees(valrerenContext.getCurrentAppEvent(), false);
        }

        // The listener is registered after the sync request, so an event posted while the screen
        // was stopped is not delivered to it.
        register(attendeeListener);
    }

    @Override
    protected void onStop() {
        super.onStop();

        unregister(attendeeListener);
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    public void onTaskFinished(Integer action, Object object, ApiException e) {
        // Both handled actions do the same steps; any other action code is ignored.
        switch (action) {

            case 16:
                if (canAssist()) {
                    updateAssistButton();
                }
                apiTaskFragment.syncAttendees(valrerenContext.getCurrentAppEvent(), true);
                break;
            case 30:
                if (canAssist()) {
                    updateAssistButton();
                }

                apiTaskFragment.syncAttendees(valrerenContext.getCurrentAppEvent(), true);
                break;
            default:
                break;
        }
    }

    @Override
    protected ListAdapter getTagAdapter() {

        TagMenuAdapter tagMenuAdapter = new TagMenuAdapter(this);
        // Tags are limited to attendees of the current app event.
        tagMenuAdapter.setItems(valrerenContext.getDatabaseManager().getAttendeeEventRepository().getAllTagsForFilter(valrerenContext.getCurrentAppEvent()));

        tagMenuAdapter.notifyDataSetChanged();
        return tagMenuAdapter;
    }

    @Override
    protected void setFragmentArguments(Bundle bundle) {
        super.setFragmentArguments(bundle);
        // The launching intent must carry extras, or getExtras returns null and this throws. An
        // absent FILTER_TYPE reads as 0.
        bundle.putInt("com.valreren.app.fragment.AttendeeListFragment.FILTER_TYPE", getIntent().getExtras().getInt("com.valreren.app.fragment.AttendeeListFragment.FILTER_TYPE"));
    }

    @Override
    protected DayMenuAdapter getDaysAdapter() {
        // No day adapter is given, which matches isDaysEnabled returning false.
        return null;
    }

    @Override
    protected Fragment getListFragment() {
        return new AttendeeListFragment();
    }

    @Override
    public boolean isTagsEnabled() {
        return true;
    }

    @Override
    public boolean isDaysEnabled() {
        return false;
    }

    @Override
    protected void initIntent(AdapterView<?> parent, View v, int position, long id) {

        Intent intent = getDetailIntent(this, AttendeeDetailActivity.class);


        // The list adapter's items are Attendee objects, and only the id goes to the detail
        // screen.
        String attendeeId = ((Attendee) (parent.getAdapter().getItem(position))).id;
        intent.putExtra("id", attendeeId);
        // Passes the list fragment's current filter type on, so the detail screen shows the same
        // filter.
        intent.putExtra("com.valreren.app.fragment.AttendeeListFragment.FILTER_TYPE", ((AttendeeListFragment) getObjectListFragment()).getFilterType());
        startActivity(intent);
    }

    @Override
    protected void populateArguments(Bundle args, AdapterView<?> parent, View v, int position, long id) {
        // The fragment-based detail path uses the same "id" key as the intent path in initIntent.
        args.putString("id", ((Attendee) (parent.getAdapter().getItem(position))).id);
    }

    @Override
    protected ValrerenDetailFragment getDetailFragment() {
        return new AttendeeDetailFragment();
    }


    private class AttendeeListener {

        @Subscribe
        public void onAttendeeSynEvent(AttendeeSynEvent attendeeSynEvent) {


            // Reloads the list fragment from the newly synced data.
            listFragment.updateList();
            Tools.debugMessage(AttendeeListActivity.this.getApplicationContext(), "updated attendees");
        }
    }
}
