package com.valreren.app.fragment;

import android.widget.ListAdapter;

import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.fragment.base.ValrerenBaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * List fragment of the content sections (surveys, documents, sponsors, videos): the host activity
 * gives the adapter and the items, which are reloaded on every resume.
 */
public class ContentListFragment extends ValrerenBaseFragment {

    /** Implemented by the host activity. */
    public interface Host {
        BaseListAdapter createAdapter();

        /** The rows to show now (null = none). */
        List<?> loadItems();
    }

    @Override
    protected ListAdapter getAdapter() {
        return ((Host) getActivity()).createAdapter();
    }

    @Override
    public void updateList() {
        BaseListAdapter adapter = (BaseListAdapter) getBaseListAdapter();
        if (adapter == null) {
            return;
        }
        List<?> items = ((Host) getActivity()).loadItems();
        adapter.setItems(items == null ? new ArrayList<>() : items);
        adapter.notifyDataSetChanged();
    }
}
