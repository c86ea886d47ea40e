/*
 * Binds BaseRepository to Message.class, so the inherited queries work on Message rows.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.Message;

/**
 * Repository of Message rows.
 */
public class MessageRepository extends BaseRepository {

    public MessageRepository(DatabaseHelper databaseHelper) {
        super(databaseHelper, Message.class);
    }
}
