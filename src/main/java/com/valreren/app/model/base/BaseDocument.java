package com.valreren.app.model.base;

import com.valreren.app.parser.BaseParser;
import com.valreren.app.repository.BaseRepository;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Base of the event content items that carry tags (a JSON array of strings) and may belong to a
 * coloured category.
 */
public abstract class BaseDocument implements Serializable, BaseRepository.TagInterface {

    /**
     * The tags as stored: a JSON array of strings, or null.
     */
    protected abstract String getTags();

    /**
     * Colour "#RRGGBB" of the item's category, or null when it has none.
     */
    public String getCategoryColor() {
        return null;
    }

    @Override
    public ArrayList<String> getTagsObject() {
        return BaseParser.toList(getTags());
    }
}
