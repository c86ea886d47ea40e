package com.valreren.app.adapter;

import com.valreren.app.model.base.IdInterface;

/**
 * An adapter whose rows can be multi-selected in the contextual action bar, with bulk favourites
 * for the selection.
 */
public interface SelectableListAdapterInterface {

    void selectItemCabHasMapClear();

    void toggleSelectItemCab(IdInterface item);

    boolean isSelected(IdInterface item);

    int getCountSelected();

    void addSelectedToFavourite();

    void removeSelectedToFavourite();
}
