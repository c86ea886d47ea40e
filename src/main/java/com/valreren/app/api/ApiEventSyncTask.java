/*
 * Downloads and installs a full event copy. The event is chosen from the argument, the current
 * event, or the first event in the fetched list. A static updating flag is held around the whole
 * sync, progress is reported at 1, 30 and 100 out of 100, and the old copy is uninstalled and the
 * new one installed inside one repository transaction. Afterwards, the event becomes current when
 * no event was current or the current one has the same id.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.event.SynAppEventEvent;
import com.valreren.app.model.AppEvent;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.SyncParser;
import com.valreren.app.parser.SyncParser2;
import com.valreren.app.repository.AppEventRepository;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

/**
 * Replaces the local copy of an event (the current one by default) with the server's sync data, as
 * DownloadAppTask.sync does, and returns SynAppEventEvent with the stored event.
 */
public class ApiEventSyncTask extends ApiTask {

    private final AppEvent appEvent;

    public ApiEventSyncTask(ApiTaskListener listener) {
        this(listener, null);
    }

    public ApiEventSyncTask(ApiTaskListener listener, AppEvent appEvent) {
        super(listener);
        this.appEvent = appEvent;
    }

    /**
     * The event is resolved each time doAction runs, so the no-argument constructor follows
     * whichever event is current at that moment.
     */
    protected AppEvent getAppEvent() {
        return appEvent != null ? appEvent : valrerenContext.getCurrentAppEvent();
    }

    @Override
    protected Object doAction() throws ApiException, IOException {
        AppEvent event = getAppEvent();
        if (event == null) {
            // A single-event app whose event list is not stored yet.
            ArrayList<AppEvent> events = ApiEventsTask.fetch();
            if (events.isEmpty()) {
                throw new ApiException("no event to sync");
            }
            // The first event of the freshly stored list is the one that gets synced.
            event = events.get(0);
        }
        // The flag is cleared in the outer finally, whether the sync returns or throws.
        ValrerenContext.setIsUpdating(true);
        try {
            OAuth2Client client = valrerenContext.getApiManager().getClient();
            Token token = client.getGlobalAccessToken();
            AppEventRepository repository = valrerenContext.getDatabaseManager().getAppEventRepository();
            // The stored copy is looked up before downloading, so the uninstall below depends on
            // the state before this sync.
            AppEvent existent = (AppEvent) repository.findOneById(event.id);
            setProgress(100, 1);

            Map answer = token.postResource2(client, token, String.format(ApiConst.URL_SYNC_EVENT, event.id),
                    valrerenContext.getBasicData(event));
            SyncParser2 parser = new SyncParser2(answer);
            AppEvent synced = parser.content.data.event;
            // ApiEventsTask.store returns a downloaded event unchanged, so later event lists do
            // not overwrite this copy.
            synced.downloaded = true;
            // The preview code comes from the local event, so a code set by ApiRedeemCodeTask
            // survives the replacement.
            synced.previewCode = event.previewCode;
            setProgress(100, 30);

            // Uninstall, create and install share one transaction, and only reaching
            // setTransactionSuccessful marks that work for commit when endTransaction runs.
            repository.beginTransaction();
            try {
                if (existent != null) {
                    valrerenContext.getAppEventManager().uninstallAppEvent(event);
                }
                repository.create(synced);
                // installAppEvent takes a SyncParser, so the parsed SyncParser2 content is moved
                // into a fresh one.
                SyncParser syncParser = new SyncParser();
                syncParser.content = parser.content;
                valrerenContext.getAppEventManager().installAppEvent(syncParser, true, this);
                repository.setTransactionSuccessful();
            } finally {
                repository.endTransaction();
            }
            setProgress(100, 100);
            valrerenContext.getApiManager().setAppEventSyncLogged(synced, valrerenContext.getApiManager().isUserLogged());
            AppEvent current = valrerenContext.getCurrentAppEvent();
            // Syncing a different event leaves the current event untouched.
            if (current == null || current.id.equals(synced.id)) {
                valrerenContext.setCurrentAppEvent(synced);
            }
            return new SynAppEventEvent(synced);
        } finally {
            ValrerenContext.setIsUpdating(false);
        }
    }

    @Override
    protected Integer getAction() {
        return 0;
    }
}
