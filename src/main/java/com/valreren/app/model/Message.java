/*
 * Maps each message to its own table row through ORMLite, keyed by the server id kept in the _id
 * column.
 */
package com.valreren.app.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * One message of a MessageThread.
 */
@DatabaseTable
public class Message {

    @DatabaseField(columnName = "_id", id = true)
    public String id;

    /**
     * Indexed so the messages of one thread can be queried by its id.
     */
    @DatabaseField(index = true)
    public String threadId;

    @DatabaseField
    public String author;

    @DatabaseField
    public String body;

    /**
     * Stored as epoch milliseconds in a long column.
     */
    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date createdAt;
}
