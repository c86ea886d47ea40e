/*
 * Binds BaseRepository to Sponsor.class, so the inherited queries work on Sponsor rows.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.Sponsor;

/**
 * Repository of Sponsor rows.
 */
public class SponsorRepository extends BaseRepository {

    public SponsorRepository(DatabaseHelper databaseHelper) {
        super(databaseHelper, Sponsor.class);
    }
}
