package com.valreren.app.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An item the user marked as favourite (FavouriteManager).
 */
@DatabaseTable
public class Favourite {

    /** type + ":" + itemId. */
    @DatabaseField(columnName = "_id", id = true)
    public String id;

    @DatabaseField
    public String type;

    @DatabaseField
    public String itemId;

    @DatabaseField(index = true)
    public String appEventId;
}
