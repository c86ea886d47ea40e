package com.valreren.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.stmt.QueryBuilder;
import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.helper.DateHelper;
import com.valreren.app.manager.PhotoManager;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Section;
import com.valreren.app.service.Notification;
import com.valreren.app.utils.ImageDownloader;
import com.valreren.app.utils.Tools;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The events of a multi-event app downloaded on this device (fake section "my_events"), events in
 * progress first, then coming, then finished. A tap makes the event current and opens its home.
 */
public class MyEventsActivity extends ValrerenDrawerActivity implements AdapterView.OnItemClickListener {

    private static final PhotoManager.ImageConfig PHOTO_CONFIG = new PhotoManager.ImageConfig(R.drawable.ic_no_image, false);
    /** Texts of AppEvent.STATUS_IN_PROGRESS, STATUS_COMING and STATUS_FINISHED. */
    private static final int[] STATUS_TEXTS = {R.string.event_status_in_progress, R.string.event_status_coming,
            R.string.event_status_finished};
    protected final List<AppEvent> events = new ArrayList<>();
    private ArrayAdapter<AppEvent> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!grantedAccess) {
            return;
        }
        ListView list = (ListView) findViewById(R.id.list);
        list.setEmptyView(findViewById(R.id.empty));
        adapter = new ArrayAdapter<AppEvent>(this, 0, events) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                if (view == null) {
                    view = getLayoutInflater().inflate(R.layout.part_detail_list_item_type_1, parent, false);
                }
                AppEvent event = getItem(position);
                ((TextView) view.findViewById(R.id.title)).setText(event.name);
                ((TextView) view.findViewById(R.id.subtitle)).setText(getDates(MyEventsActivity.this, event)
                        + " · " + getString(STATUS_TEXTS[getStatus(event) - 1]));
                new ImageDownloader().download(event.getPhotoObject().list, (ImageView) view.findViewById(R.id.image), event, PHOTO_CONFIG);
                return view;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        // A notification about a downloaded event (copied in by SplashActivity) opens that event.
        Notification notification = Notification.getNotificationFromIntent(getIntent());
        AppEvent notified = notification.eventId == null ? null
                : (AppEvent) valrerenContext.getDatabaseManager().getAppEventRepository().findOneById(notification.eventId);
        if (savedInstanceState == null && notified != null && Boolean.TRUE.equals(notified.downloaded)) {
            openEvent(this, notified, notification);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (grantedAccess) {
            loadEvents();
        }
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_events;
    }

    /** The made-up section of this screen (drawer mark and title). */
    @Override
    public Section getSection() {
        for (Section section : valrerenContext.getSectionManager().getMultieventFakeSections()) {
            if (section.type.equals(getSectionType())) {
                return section;
            }
        }
        return null;
    }

    protected String getSectionType() {
        return "my_events";
    }

    /** Fills the list (called on every resume). */
    protected void loadEvents() {
        showEvents(queryEvents(true));
    }

    /** Stored events by start date, only the downloaded ones when downloadedOnly. */
    protected List<AppEvent> queryEvents(boolean downloadedOnly) {
        try {
            QueryBuilder<AppEvent, String> builder = valrerenContext.getDatabaseManager().getAppEventRepository().getDao().queryBuilder();
            builder.orderBy(AppEvent.KEY_DATE_FROM, true);
            if (downloadedOnly) {
                builder.where().eq(AppEvent.KEY_DOWNLOADED, true);
            }
            return builder.query();
        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
            return new ArrayList<>();
        }
    }

    protected void showEvents(List<AppEvent> list) {
        events.clear();
        events.addAll(list);
        // A stable sort: events of the same status keep their order by start date.
        Collections.sort(events, new Comparator<AppEvent>() {
            public int compare(AppEvent a, AppEvent b) {
                return getStatus(a) - getStatus(b);
            }
        });
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        onEventClick(events.get(position));
    }

    protected void onEventClick(AppEvent event) {
        openEvent(this, event, null);
    }

    /** AppEvent.STATUS_COMING before dateFrom, STATUS_FINISHED after dateTo, else STATUS_IN_PROGRESS. */
    public static int getStatus(AppEvent event) {
        Date now = new Date();
        if (event.dateFrom != null && now.before(event.dateFrom)) {
            return AppEvent.STATUS_COMING;
        }
        if (event.dateTo != null && now.after(event.dateTo)) {
            return AppEvent.STATUS_FINISHED;
        }
        return AppEvent.STATUS_IN_PROGRESS;
    }

    /** "from - to" in the event's time zone (one date when both fall on the same day). */
    public static String getDates(Activity activity, AppEvent event) {
        String from = DateHelper.formatDate2(activity, event.dateFrom, "d MMM yyyy", event.timezone);
        String to = DateHelper.formatDate2(activity, event.dateTo, "d MMM yyyy", event.timezone);
        return to.isEmpty() || to.equals(from) ? from : from + " - " + to;
    }

    /**
     * Makes the event current and opens it: home when it is downloaded (home checks for a newer
     * version), otherwise the sync screen, which downloads it and then opens home.
     * @param notification extras passed on to home, or null
     */
    public static void openEvent(Activity from, AppEvent event, Notification notification) {
        ValrerenContext.getInstance().setCurrentAppEvent(event);
        Intent intent;
        if (Boolean.TRUE.equals(event.downloaded)) {
            intent = new Intent(from, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (notification != null) {
                notification.populateIntent(intent);
            }
        } else {
            intent = new Intent(from, SyncAppActivity.class);
        }
        from.startActivity(intent);
    }
}
