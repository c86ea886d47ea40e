/*
 * On create, the activity builds the section grid or, with no current event, redirects and
 * finishes. Each resume redraws the grid, subscribes to sync events and asks for an update check,
 * and a sync event draws it again. adapter is the marker that creation completed, and the
 * lifecycle methods check it before acting. The launching notification is handled only on first
 * creation.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.event.SynAppEventEvent;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Section;
import com.valreren.app.service.Notification;
import com.valreren.app.utils.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The event dashboard: the event's name and dates over a grid of its sections (by position); a
 * tap opens the section. It starts the check for a newer event version, and opens the item of a
 * notification it was launched with.
 */
public class HomeActivity extends ValrerenDrawerActivity {

    /**
     * Backing list of the adapter. render() refills it in place, so the adapter always indexes the
     * same list the click handler reads.
     */
    private final List<Section> sections = new ArrayList<>();
    /**
     * Otto subscriber, registered only between onResume and onPause. A finished event sync redraws
     * the name, dates and sections.
     */
    private final Object syncListener = new Object() {
        @Subscribe
        public void onSynAppEventEvent(SynAppEventEvent event) {
            render();
        }
    };
    /**
     * Stays null when onCreate returned early.
     */
    private ArrayAdapter<Section> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!grantedAccess) {
            return;
        }
        if (valrerenContext.getCurrentAppEvent() == null) {
            // No event yet: a single event is downloaded first (the sync finds it), a multi-event
            // app (restarted by the system, it forgets its current event) starts again.
            startActivity(new Intent(this, valrerenContext.isMultiEvent() ? SplashActivity.class : SyncAppActivity.class));
            finish();
            return;
        }
        GridView grid = (GridView) findViewById(R.id.sections);
        // The layout resource is 0 because getView inflates its own rows.
        adapter = new ArrayAdapter<Section>(this, 0, sections) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                if (view == null) {
                    view = getLayoutInflater().inflate(R.layout.item_home_section, parent, false);
                }
                Section section = getItem(position);
                ((TextView) view.findViewById(R.id.name)).setText(section.name);
                ImageView icon = (ImageView) view.findViewById(R.id.icon);
                // A recycled row may carry another section's tint, so the filter is reset before
                // the icon is set.
                icon.clearColorFilter();
                // A built-in icon resource wins over an icon URL.
                if (Section.iconResources.containsKey(section.icon)) {
                    icon.setImageResource(Section.iconResources.get(section.icon));
                } else if (section.hasIconUrl()) {
                    // Cleared first so that a recycled row does not show an old image while the
                    // URL loads.
                    icon.setImageDrawable(null);
                    valrerenContext.getPhotoManager().setBitMapInImageViewFromUrl(icon, section.iconUrl, valrerenContext.getCurrentAppEvent());
                }
                // The tint is applied only to sections that ask for colour, and only when a
                // dashboard colour is set.
                String color = ColorFaker.dashBoardMenuItemColor();
                if (section.hasColored() && color != null) {
                    Tools.applyColor(icon, Color.parseColor(color));
                }
                return view;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes sections directly, which is the same list the adapter
                // shows.
                valrerenContext.getSectionManager().startActivitySection(HomeActivity.this, sections.get(position));
            }
        });
        // Only on first creation, so rotation does not open the notification's item again.
        if (savedInstanceState == null) {
            openNotification();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // adapter is null when onCreate redirected and finished.
        if (adapter != null) {
            render();
            // Registered after the first render. A sync started by checkForUpdate then redraws
            // through the listener.
            register(syncListener);
            valrerenContext.checkForUpdate();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adapter != null) {
            unregister(syncListener);
        }
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_home;
    }

    /** Shows the current event and its sections (again after a resync); home itself is left out. */
    private void render() {
        AppEvent event = valrerenContext.getCurrentAppEvent();
        ((TextView) findViewById(R.id.title)).setText(event.name);
        ((TextView) findViewById(R.id.subtitle)).setText(MyEventsActivity.getDates(this, event));
        sections.clear();
        for (Section section : valrerenContext.getDatabaseManager().getSectionRepository().getAll(event.id)) {
            // Sections with no activity for their type cannot be opened, so they are left out
            // along with home.
            if (!"home".equals(section.type) && section.getActivityByType() != null) {
                sections.add(section);
            }
        }
        Collections.sort(sections, new Comparator<Section>() {
            public int compare(Section a, Section b) {
                // Ascending by position. For example, positions 3 and 1 give 2, so the section at
                // position 1 comes first.
                return a.position - b.position;
            }
        });
        adapter.notifyDataSetChanged();
    }

    /** Opens the item of the launching notification, as the in-app alert's "Open" button does. */
    private void openNotification() {
        // An intent with no notification gives an empty one, and nothing opens.
        Notification notification = Notification.getNotificationFromIntent(getIntent());
        Intent intent = notification.isEmpty() ? null : notificationIntent(notification);
        // A notification that targets this same activity opens nothing more, since the dashboard
        // is already shown.
        if (intent != null && !getClass().getName().equals(intent.getComponent().getClassName())) {
            startActivity(intent);
        }
    }
}
