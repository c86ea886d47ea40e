package com.valreren.app.model;

import com.valreren.app.model.base.BaseDocument;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A downloadable document of an event; filename gives its type (".pdf"...).
 */
@DatabaseTable
public class Document extends BaseDocument {

    @DatabaseField(columnName = "_id", id = true)
    public String id;

    @DatabaseField(index = true)
    public String appEventId;

    @DatabaseField
    public String name;

    @DatabaseField
    public String filename;

    @DatabaseField
    public String url;

    @DatabaseField
    public String categoryId;

    @DatabaseField
    public String categoryColor;

    /** The extension of filename with its dot (".pdf"), or "" when it has none. */
    public String getSuffix() {
        int dot = filename == null ? -1 : filename.lastIndexOf('.');
        return dot < 0 ? "" : filename.substring(dot);
    }

    @Override
    protected String getTags() {
        return null;
    }

    @Override
    public String getCategoryColor() {
        return categoryColor;
    }
}
