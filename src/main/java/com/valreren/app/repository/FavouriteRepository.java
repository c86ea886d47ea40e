/*
 * Binds BaseRepository to Favourite.class; the inherited queries then read and write Favourite
 * rows.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.Favourite;

/**
 * Repository of Favourite rows.
 */
public class FavouriteRepository extends BaseRepository {

    public FavouriteRepository(DatabaseHelper databaseHelper) {
        super(databaseHelper, Favourite.class);
    }
}
