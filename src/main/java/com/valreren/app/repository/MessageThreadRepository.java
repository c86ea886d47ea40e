/*
 * Binds BaseRepository to MessageThread.class; the inherited queries then read and write
 * MessageThread rows.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.MessageThread;

/**
 * Repository of MessageThread rows.
 */
public class MessageThreadRepository extends BaseRepository {

    public MessageThreadRepository(DatabaseHelper databaseHelper) {
        super(databaseHelper, MessageThread.class);
    }
}
