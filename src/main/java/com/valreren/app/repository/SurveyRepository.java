/*
 * Binds BaseRepository to Survey.class, so the inherited queries work on Survey rows.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.Survey;

/**
 * Repository of Survey rows.
 */
public class SurveyRepository extends BaseRepository {

    public SurveyRepository(DatabaseHelper databaseHelper) {
        super(databaseHelper, Survey.class);
    }
}
