/*
 * Binds BaseRepository to TagAttendee.class; the inherited queries then read and write TagAttendee
 * rows.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.TagAttendee;

/**
 * Repository of TagAttendee rows.
 */
public class TagAttendeeRepository extends BaseRepository {

    public TagAttendeeRepository(DatabaseHelper databaseHelper) {
        super(databaseHelper, TagAttendee.class);
    }
}
