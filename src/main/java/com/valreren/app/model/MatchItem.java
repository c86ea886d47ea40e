package com.valreren.app.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * Something attendees can offer or search (the app's match items, from the app config).
 */
@DatabaseTable
public class MatchItem {

    @DatabaseField(columnName = "_id", id = true)
    public String id;

    @DatabaseField
    public String name;

    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date updatedAt;

    public MatchItem() {
    }

    /** Copies the item of the app config; updated_at is in seconds (missing = 0). */
    public void parseFromParse(com.valreren.app.parser.gson.data.MatchItem item) {
        id = item.id;
        name = item.name;
        updatedAt = new Date(item.updated_at == null ? 0L : item.updated_at * 1000L);
    }
}
