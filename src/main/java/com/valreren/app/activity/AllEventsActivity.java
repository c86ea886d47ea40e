package com.valreren.app.activity;

import android.content.Intent;

import com.valreren.app.model.AppEvent;
import com.valreren.app.utils.Tools;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * All the events of a multi-event app (fake section "all_events"): the server's list (events task,
 * action 25) when online, the stored events otherwise. A tap opens a downloaded event; another one
 * is downloaded (synced) and then opened, after asking for its code when the event needs one.
 */
public class AllEventsActivity extends MyEventsActivity {

    private boolean fetched;

    @Override
    protected String getSectionType() {
        return "all_events";
    }

    /**
     * The stored events, limited to the server's last list when one was fetched. The list is
     * fetched once per screen (and again while none came), when online; the task stores it.
     */
    @Override
    protected void loadEvents() {
        HashMap<String, AppEvent> last = valrerenContext.getAllLastEvents();
        if ((!fetched || last == null) && Tools.existConnection(this)) {
            fetched = true;
            apiTaskFragment.events();
        }
        List<AppEvent> list = queryEvents(false);
        for (Iterator<AppEvent> it = list.iterator(); last != null && it.hasNext(); ) {
            if (!last.containsKey(it.next().id)) {
                it.remove();
            }
        }
        showEvents(list);
    }

    @Override
    protected void processTaskFinish(Integer action, Object result) {
        if (action == 25) {
            loadEvents();
        }
    }

    @Override
    protected void onEventClick(AppEvent event) {
        if (Boolean.TRUE.equals(event.downloaded)) {
            super.onEventClick(event);
            return;
        }
        if (!existsConnectionOrAlertUser()) {
            return;
        }
        // The flag comes with the server's list only (it is not stored).
        HashMap<String, AppEvent> last = valrerenContext.getAllLastEvents();
        AppEvent listed = last == null ? null : last.get(event.id);
        if (listed != null && Boolean.TRUE.equals(listed.needs_introduce_download_code)) {
            startActivity(new Intent(this, EnterCodeEventActivity.class).putExtra(EnterCodeEventActivity.EXTRA_EVENT_NAME, event.name));
        } else {
            super.onEventClick(event);
        }
    }
}
