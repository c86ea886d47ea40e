package com.valreren.app.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Gives a tag to an attendee within one event.
 */
@DatabaseTable
public class TagAttendee {

    /** appEventId + "_" + tag id + "_" + attendee id. */
    @DatabaseField(columnName = "_id", id = true)
    public String id;

    @DatabaseField(index = true)
    public String appEventId;

    @DatabaseField(foreign = true, columnName = "tagId")
    public Tag tag;

    @DatabaseField(foreign = true, columnName = "attendeeId")
    public Attendee attendee;
}
