package com.valreren.app.model;

import com.valreren.app.model.base.BaseDocument;
import com.valreren.app.model.base.IdInterface;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A sponsor of an event. tags is a JSON array of Tag2 ids: the sponsor list groups sponsors under
 * these tags.
 */
@DatabaseTable
public class Sponsor extends BaseDocument implements IdInterface {

    @DatabaseField(columnName = "_id", id = true)
    public String id;

    @DatabaseField(index = true)
    public String appEventId;

    @DatabaseField
    public String name;

    @DatabaseField
    public String photo;

    @DatabaseField
    public String tags;

    private final transient Photo photoObject = new Photo();

    @Override
    public String getId() {
        return id;
    }

    @Override
    protected String getTags() {
        return tags;
    }

    public Photo getPhotoObject() {
        photoObject.populate(photo);
        return photoObject;
    }
}
