/*
 * Binds BaseRepository to the model MatchItem class, so the inherited queries work on its rows.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.MatchItem;

/**
 * Repository of MatchItem rows.
 */
public class MatchItemRepository extends BaseRepository {

    public MatchItemRepository(DatabaseHelper databaseHelper) {
        super(databaseHelper, MatchItem.class);
    }
}
