/*
 * Installs and removes the synced content of one event in the current app's database.
 * installAppEvent walks the parsed sync data in a fixed order and writes each list through the
 * matching repository or manager. Along the way it reports progress to the task and collects image
 * URLs, which it hands to DownloadImagesService at the end. uninstallAppEvent deletes by event
 * from the content repositories and then removes the event row. Each step asks ValrerenContext for
 * the database manager again.
 */
package com.valreren.app.manager;

import android.content.Context;
import android.content.Intent;

import com.valreren.app.api.ApiTask;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.Document;
import com.valreren.app.model.Section;
import com.valreren.app.model.Speaker;
import com.valreren.app.model.Sponsor;
import com.valreren.app.model.Tag2;
import com.valreren.app.model.Video;
import com.valreren.app.parser.SyncParser;
import com.valreren.app.repository.BaseRepository;
import com.valreren.app.service.DownloadImagesService;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes the synced content of an event into the app's database, and removes it again.
 */
public class AppEventManager {

    protected Context context;

    public AppEventManager(Context context) {
        this.context = context;
    }

    /**
     * Looked up on every call, so writes go to the database of the app that is open at that
     * moment.
     */
    private DatabaseManager db() {
        return ValrerenContext.getInstance().getDatabaseManager();
    }

    public boolean hasEventsDownloaded() {
        return db().getAppEventRepository().hasEventsDownloaded();
    }

    /**
     * Stores every list of the synced event (the event row itself is written by the caller),
     * reporting progress to the task. With downloadImages the event's images are then cached in
     * the background by DownloadImagesService.
     */
    public void installAppEvent(SyncParser syncParser, boolean downloadImages, ApiTask task) {
        SyncParser.Data data = syncParser.content.data;
        AppEvent event = data.event;
        // Collects the image URLs to cache; null entries are allowed here and removed before the
        // service starts.
        ArrayList<String> urls = new ArrayList<>();
        urls.add(event.appLogo);
        urls.add(event.getPhotoObject().list);

        if (data.sections != null) {
            for (Section section : data.sections) {
                urls.add(section.iconUrl);
            }
        }
        // A null list is skipped inside save, so a sync without sections writes none.
        save(db().getSectionRepository(), event, data.sections);
        // Progress is reported out of 100 at fixed steps: 40, 60, 75 and 90.
        progress(task, 40);
        if (data.attendees != null) {
            for (Attendee attendee : data.attendees) {
                urls.add(attendee.getPhotoObject().list);
            }
            // Attendees go through the attendee manager instead of save, and are written only when
            // the list is present.
            ValrerenContext.getInstance().getAttendeeManager().saveAttendees(event, data.attendees);
        }
        progress(task, 60);
        if (data.speakers != null) {
            for (Speaker speaker : data.speakers) {
                urls.add(speaker.getPhotoObject().list);
            }
        }
        save(db().getSpeakerRepository(), event, data.speakers);
        save(db().getAgendaRepository(), event, data.agendaItems);
        progress(task, 75);
        if (data.surveys != null) {
            // Surveys go through the survey manager, which handles them in place of save.
            ValrerenContext.getInstance().getSurveyManager().saveSurveys(event, data.surveys);
        }
        save(db().getDocumentRepository(), event, data.documents);
        if (data.sponsors != null) {
            for (Sponsor sponsor : data.sponsors) {
                // Sponsors use the uncropped list image, while the other items use the list photo.
                urls.add(sponsor.getPhotoObject().listUncropped);
            }
        }
        save(db().getSponsorRepository(), event, data.sponsors);
        save(db().getTag2Repository(), event, data.tags2);
        if (data.videos != null) {
            for (Video video : data.videos) {
                urls.add(video.thumbnail);
            }
        }
        save(db().getVideoRepository(), event, data.videos);
        progress(task, 90);

        // remove(null) drops one null per call and returns false once none is left, so [a, null,
        // b, null] takes two removals before the loop ends.
        while (urls.remove(null)) {
            // drop the items without an image
        }
        // With no URL left, the service is not started at all.
        if (downloadImages && !urls.isEmpty()) {
            // A stop asked when an app was closed (CloseAppTask) ends that app's downloads, not these.
            DownloadImagesService.forzeStop = false;
            Intent intent = new Intent(context, DownloadImagesService.class);
            // The service receives the URLs as a String array, together with the event id.
            intent.putExtra("urls", urls.toArray(new String[0]));
            intent.putExtra("event_id", event.id);
            context.startService(intent);
        }
    }

    /** Creates the rows of one list, tied to the event. */
    private void save(BaseRepository repository, AppEvent event, List<?> items) {
        // A list missing from the sync data writes nothing.
        if (items == null) {
            return;
        }
        for (Object item : items) {
            // The id is set before create, so each row is stored tied to the event.
            setAppEventId(item, event.id);
            repository.create(item);
        }
    }

    private static void setAppEventId(Object item, String appEventId) {
        // Each type passed to save in installAppEvent is one of these seven; any other type would
        // be stored without an event id.
        if (item instanceof Section) ((Section) item).appEventId = appEventId;
        else if (item instanceof Speaker) ((Speaker) item).appEventId = appEventId;
        else if (item instanceof AgendaItem) ((AgendaItem) item).appEventId = appEventId;
        else if (item instanceof Document) ((Document) item).appEventId = appEventId;
        else if (item instanceof Sponsor) ((Sponsor) item).appEventId = appEventId;
        else if (item instanceof Tag2) ((Tag2) item).appEventId = appEventId;
        else if (item instanceof Video) ((Video) item).appEventId = appEventId;
    }

    private static void progress(ApiTask task, int percent) {
        // A null task means no progress is reported.
        if (task != null) {
            // The maximum is 100, so percent is the share of the install that is done.
            task.setProgress(100, percent);
        }
    }

    /**
     * Deletes the event and its synced content. The user's own data stays: favourites, and the
     * surveys with their answers (replaced, keeping the answers, on the next install).
     */
    public void uninstallAppEvent(AppEvent appEvent) {
        DatabaseManager db = db();
        // Attendee links and tags are removed here too; surveys and favourites are not in this
        // list, so they are kept.
        BaseRepository[] repositories = {db.getSectionRepository(), db.getAttendeeEventRepository(),
                db.getTagAttendeeRepository(), db.getTagRepository(), db.getSpeakerRepository(),
                db.getAgendaRepository(), db.getDocumentRepository(), db.getSponsorRepository(),
                db.getTag2Repository(), db.getVideoRepository()};
        for (BaseRepository repository : repositories) {
            repository.deleteByAppEvent(appEvent);
        }
        Object stored = db.getAppEventRepository().findOneById(appEvent.id);
        // The event row is deleted only if it is stored, so uninstalling an event that was never
        // saved just clears its content.
        if (stored != null) {
            db.getAppEventRepository().delete(stored);
        }
    }
}
