package com.valreren.app.fragment;

import android.support.v4.app.Fragment;

import com.valreren.app.application.ValrerenContext;

/**
 * Base of the detail panes that ValrerenListActivity shows beside its list (two-pane layouts).
 * Arguments: section_id, plus what the host's populateArguments adds (usually "id").
 */
public abstract class ValrerenDetailFragment extends Fragment {

    protected ValrerenContext valrerenContext = ValrerenContext.getInstance();

    /** The id of the object to show (argument "id"). */
    protected String getObjectId() {
        return getArguments().getString("id");
    }
}
