/*
 * Binds BaseRepository to Attendee.class, so the inherited queries work on Attendee rows.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.Attendee;

/**
 * Repository of Attendee rows.
 */
public class AttendeeRepository extends BaseRepository {

    public AttendeeRepository(DatabaseHelper databaseHelper) {
        super(databaseHelper, Attendee.class);
    }
}
