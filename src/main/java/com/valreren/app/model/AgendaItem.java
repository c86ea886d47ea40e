package com.valreren.app.model;

import com.valreren.app.parser.BaseParser;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A session of the event agenda. speakers is a JSON array of speaker ids; hasQuestions tells
 * whether attendees may send questions to its speakers.
 */
@DatabaseTable
public class AgendaItem implements Serializable {

    @DatabaseField(columnName = "_id", id = true)
    public String id;

    @DatabaseField(index = true)
    public String appEventId;

    @DatabaseField
    public String name;

    @DatabaseField
    public String speakers;

    @DatabaseField
    public boolean hasQuestions;

    public ArrayList<String> getSpeakersIds() {
        return BaseParser.toList(speakers);
    }
}
