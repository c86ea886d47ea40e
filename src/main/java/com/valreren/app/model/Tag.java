/*
 * Maps each attendee tag of an event to a table row through ORMLite.
 */
package com.valreren.app.model;

import com.valreren.app.model.base.IdInterface;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An attendee tag of one event (linked to attendees through TagAttendee).
 */
@DatabaseTable
public class Tag implements IdInterface {

    @DatabaseField(columnName = "_id", id = true)
    public String id;

    @DatabaseField
    public String name;

    /**
     * Indexed so the tags of one event can be queried by its id.
     */
    @DatabaseField(index = true)
    public String appEventId;

    @Override
    public String getId() {
        return id;
    }

    /**
     * Returns the bare name, which is null when it is unset.
     */
    @Override
    public String toString() {
        return name;
    }
}
