/*
 * Stores favourites as rows keyed "type:id", e.g. type "speaker" and id "12" give "speaker:12".
 * isFavourite checks whether that key exists. toggleFavourite deletes the row when it exists and
 * creates one otherwise.
 */
package com.valreren.app.manager;

import android.content.Context;

import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.Favourite;
import com.valreren.app.repository.FavouriteRepository;

/**
 * The user's favourites ("attendee", "speaker", "sponsor"...), stored in the app's database.
 */
public class FavouriteManager {

    protected Context context;

    public FavouriteManager(Context context) {
        this.context = context;
    }

    private FavouriteRepository repository() {
        return ValrerenContext.getInstance().getDatabaseManager().getFavouriteRepository();
    }

    public boolean isFavourite(String type, String id) {
        // The key leaves out the event, so a given type and id is a single favourite across all
        // events.
        return repository().findOneById(type + ":" + id) != null;
    }

    /** Marks the item as favourite, or unmarks it when it already is one. */
    public void toggleFavourite(String id, String type, String appEventId) {
        FavouriteRepository repository = repository();
        Object favourite = repository.findOneById(type + ":" + id);
        if (favourite != null) {
            repository.delete(favourite);
        } else {
            Favourite newFavourite = new Favourite();
            // The key is built exactly as isFavourite reads it, and the two must stay in step.
            // Note that this method takes id before type.
            newFavourite.id = type + ":" + id;
            newFavourite.type = type;
            newFavourite.itemId = id;
            newFavourite.appEventId = appEventId;
            repository.create(newFavourite);
        }
    }
}
