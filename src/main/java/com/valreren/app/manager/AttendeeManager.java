/*
 * Stores an event's attendees in three places: attendee rows, attendee-to-event link rows, and tag
 * rows with their tag-attendee links. saveAttendees calls setAttending with true for each
 * attendee. setAttending creates or updates the attendee, then its link, and then calls saveTags
 * to rebuild that attendee's tag links. Each store decides between create and update by looking up
 * the id first. The attendee and link repositories come from the constructor, while the tag
 * repositories are fetched from ValrerenContext on every call.
 */
package com.valreren.app.manager;

import android.content.Context;

import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.AttendeeEvent;
import com.valreren.app.model.Tag;
import com.valreren.app.model.TagAttendee;
import com.valreren.app.repository.AttendeeEventRepository;
import com.valreren.app.repository.AttendeeRepository;
import com.valreren.app.repository.TagAttendeeRepository;
import com.valreren.app.repository.TagRepository;
import com.valreren.app.utils.Tools;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.List;

/**
 * Stores the attendees of an event: Attendee rows, their AttendeeEvent links and their tags.
 */
public class AttendeeManager {

    protected Context context;
    protected AttendeeRepository attendeeRepository;
    protected AttendeeEventRepository attendeeEventRepository;

    public AttendeeManager(Context context, AttendeeRepository attendeeRepository,
                           AttendeeEventRepository attendeeEventRepository) {
        this.context = context;
        this.attendeeRepository = attendeeRepository;
        this.attendeeEventRepository = attendeeEventRepository;
    }

    /**
     * Stores these attendees of the event (created or updated, with their tags and links). Links
     * of other attendees are kept: see AttendeeEventRepository.deleteByAppEventAndAttendee.
     */
    public void saveAttendees(AppEvent appEvent, List<Attendee> attendees) {
        // An empty list does nothing, and nothing is deleted here, so attendees missing from the
        // list keep their links.
        for (Attendee attendee : attendees) {
            setAttending(appEvent, attendee, true);
        }
    }

    /**
     * Links the attendee to the event (storing the attendee and its tags), or unlinks it.
     */
    public void setAttending(AppEvent appEvent, Attendee attendee, boolean attending) {
        // The link is looked up before branching so that unlinking and relinking both reuse the
        // same row.
        AttendeeEvent link = attendeeEventRepository.findByAttendeeAndAppEvent(appEvent, attendee.id);
        // Unlinking deletes only the link; the attendee row and its tag links stay stored.
        if (!attending) {
            if (link != null) {
                attendeeEventRepository.delete(link);
            }
            return;
        }
        if (attendeeRepository.findOneById(attendee.id) == null) {
            attendeeRepository.create(attendee);
        } else {
            attendeeRepository.update(attendee);
        }
        // A new link's id joins the event and attendee ids, e.g. event "e1" and attendee "42" give
        // "e1_42", so each pair maps to one row.
        if (link == null) {
            link = new AttendeeEvent();
            link.id = appEvent.id + "_" + attendee.id;
            link.appEventId = appEvent.id;
        }
        // These fields are refreshed on new and existing links alike, so they follow the
        // attendee's current name, company and title.
        link.attendee = attendee;
        link.company = attendee.company;
        link._search = Tools.createSearchField(attendee.name, attendee.company, attendee.title);
        if (attendeeEventRepository.findOneById(link.id) == null) {
            attendeeEventRepository.create(link);
        } else {
            attendeeEventRepository.update(link);
        }
        // Tags are saved last, once the attendee row exists.
        saveTags(appEvent, attendee);
    }

    /**
     * Rebuilds the attendee's tag links for this event by deleting every TagAttendee row of the
     * pair, then storing each tag and creating a fresh link. Because of that delete, create does
     * not meet link ids left from an earlier save.
     */
    private void saveTags(AppEvent appEvent, Attendee attendee) {
        TagRepository tagRepository = ValrerenContext.getInstance().getDatabaseManager().getTagRepository();
        TagAttendeeRepository tagAttendeeRepository =
                ValrerenContext.getInstance().getDatabaseManager().getTagAttendeeRepository();
        try {
            DeleteBuilder builder = tagAttendeeRepository.getDao().deleteBuilder();
            builder.where().eq("appEventId", appEvent.id).and().eq("attendeeId", attendee.id);
            builder.delete();
        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
        }
        for (Tag tag : attendee.getTagsList()) {
            // The tag is bound to this event before storing, replacing any event id it carried.
            tag.appEventId = appEvent.id;
            if (tagRepository.findOneById(tag.id) == null) {
                tagRepository.create(tag);
            } else {
                tagRepository.update(tag);
            }
            TagAttendee tagAttendee = new TagAttendee();
            // For example, event "e1", tag "7" and attendee "42" give "e1_7_42".
            tagAttendee.id = appEvent.id + "_" + tag.id + "_" + attendee.id;
            tagAttendee.appEventId = appEvent.id;
            tagAttendee.tag = tag;
            tagAttendee.attendee = attendee;
            tagAttendeeRepository.create(tagAttendee);
        }
    }
}
