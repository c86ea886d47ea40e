/*
 * Binds BaseRepository to Video.class, so the inherited queries work on Video rows.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.Video;

/**
 * Repository of Video rows.
 */
public class VideoRepository extends BaseRepository {

    public VideoRepository(DatabaseHelper databaseHelper) {
        super(databaseHelper, Video.class);
    }
}
