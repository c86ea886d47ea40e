package com.valreren.app.model;

/**
 * Entities with a "_search" column; the repositories call setSearchField before each write.
 */
public interface SearchableInterface {
    void setSearchField();
}
