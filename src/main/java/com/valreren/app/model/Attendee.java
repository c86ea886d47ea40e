package com.valreren.app.model;

import com.valreren.app.model.base.IdInterface;
import com.valreren.app.parser.BaseParser;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;

/**
 * A person of the app (shared by its events; AttendeeEvent links it to one event). photo, tags and
 * the match item lists are kept as the JSON the server sends.
 */
@DatabaseTable
public class Attendee implements IdInterface {

    @DatabaseField(columnName = "_id", id = true)
    public String id;

    @DatabaseField
    public String name;

    @DatabaseField
    public String company;

    @DatabaseField
    public String title;

    /** JSON object, see Photo. */
    @DatabaseField
    public String photo;

    /** True once the attendee has logged in to the app. */
    @DatabaseField
    public boolean hasLogged;

    /** JSON array of tag objects [{"id":..,"name":..}]. */
    @DatabaseField
    public String tags;

    /** JSON arrays of MatchItem ids: what the attendee offers and what it searches. */
    @DatabaseField
    public String matchItemsOffer;

    @DatabaseField
    public String matchItemsSearch;

    private final transient Photo photoObject = new Photo();

    @Override
    public String getId() {
        return id;
    }

    public Photo getPhotoObject() {
        photoObject.populate(photo);
        return photoObject;
    }

    /** The attendee's tags (id and name); empty when it has none. */
    public ArrayList<Tag> getTagsList() {
        ArrayList<Tag> list = tags == null ? null
                : BaseParser.gson().<ArrayList<Tag>>fromJson(tags, new TypeToken<ArrayList<Tag>>() {}.getType());
        return list == null ? new ArrayList<Tag>() : list;
    }

    /** The tag names, for a TagsView. */
    public ArrayList<String> getTagNames() {
        ArrayList<String> names = new ArrayList<>();
        for (Tag tag : getTagsList()) {
            names.add(tag.name);
        }
        return names;
    }
}
