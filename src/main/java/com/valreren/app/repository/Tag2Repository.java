/*
 * Binds BaseRepository to Tag2.class, so the inherited queries work on Tag2 rows.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.Tag2;

/**
 * Repository of Tag2 rows.
 */
public class Tag2Repository extends BaseRepository {

    public Tag2Repository(DatabaseHelper databaseHelper) {
        super(databaseHelper, Tag2.class);
    }
}
