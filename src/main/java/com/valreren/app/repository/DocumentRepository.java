/*
 * Binds BaseRepository to Document.class, so the inherited queries work on Document rows.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.Document;

/**
 * Repository of Document rows.
 */
public class DocumentRepository extends BaseRepository {

    public DocumentRepository(DatabaseHelper databaseHelper) {
        super(databaseHelper, Document.class);
    }
}
