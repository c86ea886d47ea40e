package com.valreren.app.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.List;

/**
 * A private conversation of the logged user (URL_MESSAGE_THREADS); read tells whether the user has
 * read its last message.
 */
@DatabaseTable
public class MessageThread {

    @DatabaseField(columnName = "_id", id = true)
    public String id;

    @DatabaseField
    public String createdBy;

    @DatabaseField
    public String lastMessage;

    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date lastMessageDate;

    @DatabaseField
    public boolean read;

    /** The messages of the thread as received; stored as Message rows. */
    public List<Message> messages;
}
