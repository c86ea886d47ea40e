/*
 * Binds BaseRepository to Tag.class, so the inherited queries work on Tag rows.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.Tag;

/**
 * Repository of Tag rows.
 */
public class TagRepository extends BaseRepository {

    public TagRepository(DatabaseHelper databaseHelper) {
        super(databaseHelper, Tag.class);
    }
}
