package com.valreren.app.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Links an attendee to an event: one row per attendee of the event. The attendee list reads these
 * rows (ordered by company or by "_search") and resolves each "attendeeId" to its Attendee.
 */
@DatabaseTable
public class AttendeeEvent {

    /** appEventId + "_" + attendee id. */
    @DatabaseField(columnName = "_id", id = true)
    public String id;

    @DatabaseField(index = true)
    public String appEventId;

    @DatabaseField(foreign = true, columnName = "attendeeId")
    public Attendee attendee;

    @DatabaseField
    public String company;

    /** Name, company and title, for search and for ordering by name. */
    @DatabaseField
    public String _search;
}
