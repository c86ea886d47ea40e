package com.valreren.app.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A video of an event; thumbnail is an image URL or null (a frame of the video is shown then).
 */
@DatabaseTable
public class Video {

    @DatabaseField(columnName = "_id", id = true)
    public String id;

    @DatabaseField(index = true)
    public String appEventId;

    @DatabaseField
    public String name;

    @DatabaseField
    public String url;

    @DatabaseField
    public String thumbnail;
}
