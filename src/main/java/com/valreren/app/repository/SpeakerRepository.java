/*
 * Binds BaseRepository to Speaker.class and narrows findOneById to return a Speaker, a cast that
 * holds because of that binding.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.Speaker;

/**
 * Repository of Speaker rows.
 */
public class SpeakerRepository extends BaseRepository {

    public SpeakerRepository(DatabaseHelper databaseHelper) {
        super(databaseHelper, Speaker.class);
    }

    @Override
    public Speaker findOneById(String id) {
        return (Speaker) super.findOneById(id);
    }
}
