/*
 * Maps each speaker to a table row through ORMLite and can also be filled from a raw Cursor over
 * the same table, so the two must use the same column names. BaseDocument reads the tags JSON
 * through getTags to build the tag list, and the category colour through getCategoryColor. The
 * photo column keeps raw JSON, which getPhotoObject parses on demand.
 */
package com.valreren.app.model;

import android.database.Cursor;

import com.valreren.app.model.base.BaseDocument;
import com.valreren.app.model.base.IdInterface;
import com.valreren.app.parser.BaseParser;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A speaker of an event. tags is a JSON array of tag names; photo a JSON object (see Photo).
 */
@DatabaseTable
public class Speaker extends BaseDocument implements IdInterface {

    @DatabaseField(columnName = "_id", id = true)
    public String id;

    @DatabaseField(index = true)
    public String appEventId;

    @DatabaseField
    public String name;

    @DatabaseField
    public String title;

    @DatabaseField
    public String photo;

    @DatabaseField
    public String tags;

    @DatabaseField
    public String categoryId;

    @DatabaseField
    public String categoryColor;

    /**
     * Transient keeps it out of serialization; one instance is reused, so each getPhotoObject call
     * overwrites what an earlier caller got.
     */
    private final transient Photo photoObject = new Photo();

    /**
     * ORMLite needs a no-argument constructor to build rows it reads.
     */
    public Speaker() {
    }

    /**
     * Fills the speaker from a row of the speaker table.
     */
    public void parseFromCursor(Cursor cursor) {
        // "_id" matches the columnName given on id; the other names match the field names ORMLite
        // uses as columns.
        id = BaseParser.getString(cursor, "_id");
        appEventId = BaseParser.getString(cursor, "appEventId");
        name = BaseParser.getString(cursor, "name");
        title = BaseParser.getString(cursor, "title");
        photo = BaseParser.getString(cursor, "photo");
        tags = BaseParser.getString(cursor, "tags");
        categoryId = BaseParser.getString(cursor, "categoryId");
        categoryColor = BaseParser.getString(cursor, "categoryColor");
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * Raw JSON array of tag names, parsed by BaseDocument.getTagsObject.
     */
    @Override
    protected String getTags() {
        return tags;
    }

    @Override
    public String getCategoryColor() {
        return categoryColor;
    }

    public Photo getPhotoObject() {
        // Parsed again on every call, so a changed photo string shows up; a null photo clears both
        // URLs.
        photoObject.populate(photo);
        return photoObject;
    }
}
