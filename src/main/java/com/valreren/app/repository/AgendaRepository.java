/*
 * Typed access to AgendaItem rows through BaseRepository, which is built with AgendaItem.class and
 * runs the queries. These methods narrow the base results to AgendaItem and replace a null base
 * result with an empty list, so callers need no null checks.
 */
package com.valreren.app.repository;

import com.valreren.app.filter.Filter;
import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.Speaker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Repository of AgendaItem rows.
 */
public class AgendaRepository extends BaseRepository {

    public AgendaRepository(DatabaseHelper databaseHelper) {
        super(databaseHelper, AgendaItem.class);
    }

    @Override
    public AgendaItem findOneById(String id) {
        // The cast holds because the constructor bound the base to AgendaItem.class.
        return (AgendaItem) super.findOneById(id);
    }

    /** Never null: empty when nothing matches or the query fails. */
    @Override
    public ArrayList<AgendaItem> getAllByFilter(String appEventId, HashMap<String, Filter> filters) {
        List<?> list = super.getAllByFilter(appEventId, filters);
        // Copied into a new ArrayList so the declared type holds whatever List the base returns.
        return list == null ? new ArrayList<AgendaItem>() : new ArrayList<>((List<AgendaItem>) list);
    }

    /** The agenda items of the event where the speaker talks (an ArrayList). */
    public List<AgendaItem> findBySpeaker(Speaker speaker, String appEventId) {
        ArrayList<AgendaItem> items = new ArrayList<>();
        // Loads every item of the event and filters in memory, so the cost grows with the agenda
        // size.
        List<?> all = getAll(appEventId);
        if (all != null) {
            for (Object item : all) {
                // Matches speaker.id against each item's speaker ids, so speaker must not be null.
                if (((AgendaItem) item).getSpeakersIds().contains(speaker.id)) {
                    items.add((AgendaItem) item);
                }
            }
        }
        return items;
    }
}
