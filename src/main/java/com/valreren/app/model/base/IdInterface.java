package com.valreren.app.model.base;

/**
 * An item that list adapters can select and mark as favourite by its id.
 */
public interface IdInterface {
    String getId();
}
