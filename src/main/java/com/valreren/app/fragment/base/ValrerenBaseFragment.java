/*
 * Shared list behaviour for the list fragments hosted by ValrerenListActivity. The ListView is
 * inflated in onCreateView, given the subclass adapter in onActivityCreated, and refilled by the
 * subclass's updateList() on resume, on a tag or day change and after a favourites action. The
 * filters map and the tagSelected and daySelected keys are state that subclasses read inside
 * updateList(). The contextual multi-select bar works on the adapter's own selection and
 * favourites.
 */
package com.valreren.app.fragment.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenListActivity;
import com.valreren.app.adapter.SelectableListAdapterInterface;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.filter.Filter;
import com.valreren.app.model.base.IdInterface;

import java.util.HashMap;

/**
 * Base of the list fragments of ValrerenListActivity: a ListView (id "list") with the adapter of
 * getAdapter(), reloaded by updateList() on every resume and when a filter changes. Row taps go to
 * the host's onListItemClick. A SelectableListAdapterInterface adapter gets multi-select on long
 * press, with add/remove favourites in the contextual bar.
 */
public abstract class ValrerenBaseFragment extends Fragment {

    public static final String ARG_CATEGORY_ID = "com.valreren.app.fragment.base.ValrerenBaseFragment.ARG_CATEGORY_ID";
    protected ValrerenContext valrerenContext = ValrerenContext.getInstance();
    /** Query filters that updateList() applies, by name. */
    protected HashMap<String, Filter> filters = new HashMap<>();
    /** Keys chosen in the host's tag and day menus; null means all. */
    protected String tagSelected;
    protected String daySelected;
    protected ListView listView;
    private ListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root view must be a ListView, because the inflated view is cast and
        // returned as it is.
        listView = (ListView) inflater.inflate(R.layout.fragment_list, container, false);
        return listView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is made once here and kept; updateList() refills it rather than replacing
        // it, and getBaseListAdapter() returns null before this point.
        adapter = getAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps in any other host activity are ignored.
                if (getActivity() instanceof ValrerenListActivity) {
                    ((ValrerenListActivity) getActivity()).onListItemClick(parent, view, position, id);
                }
            }
        });
        if (adapter instanceof SelectableListAdapterInterface) {
            // Multiple-modal choice starts the contextual bar on a long press and lets later taps
            // add to the selection.
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
            listView.setMultiChoiceModeListener(new FavouritesMode((SelectableListAdapterInterface) adapter));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume shows changes made while another screen was in front.
        updateList();
    }

    /** The adapter of the list, created once the activity exists. */
    protected abstract ListAdapter getAdapter();

    /** Reloads the items (from the database, with filters, tagSelected and daySelected). */
    public abstract void updateList();

    public ListAdapter getBaseListAdapter() {
        return adapter;
    }

    public void initTagFilter(String tag) {
        // The key is stored before the reload so that updateList() reads the new value; null shows
        // all.
        tagSelected = tag;
        updateList();
    }

    public void initDayFilter(String day) {
        daySelected = day;
        updateList();
    }

    private class FavouritesMode implements AbsListView.MultiChoiceModeListener {
        private final SelectableListAdapterInterface selectable;

        FavouritesMode(SelectableListAdapterInterface selectable) {
            this.selectable = selectable;
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
            // Rows whose item has no id are not toggled, but the title still shows the current
            // count.
            Object item = adapter.getItem(position);
            if (item instanceof IdInterface) {
                // The adapter's selection is toggled rather than set from checked, so it follows
                // each reported change once.
                selectable.toggleSelectItemCab((IdInterface) item);
            }
            // The title is the number of selected rows, so three selected rows give "3".
            mode.setTitle(String.valueOf(selectable.getCountSelected()));
            // Redraws the visible rows so their selected look matches the adapter.
            listView.invalidateViews();
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Item ids 1 and 2 are the values onActionItemClicked tests; any id other than 1 means
            // remove.
            menu.add(Menu.NONE, 1, Menu.NONE, R.string.favourites_add);
            menu.add(Menu.NONE, 2, Menu.NONE, R.string.favourites_remove);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returns false because the menu built in onCreateActionMode is not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() == 1) {
                // The favourites change reads the adapter's selection, so it runs before finish(),
                // whose onDestroyActionMode clears that selection.
                selectable.addSelectedToFavourite();
            } else {
                selectable.removeSelectedToFavourite();
            }
            mode.finish();
            // Reloads so the rows show the new favourite state.
            updateList();
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clears the selection however the bar ends, whether through an action or through
            // back.
            selectable.selectItemCabHasMapClear();
            listView.invalidateViews();
        }
    }
}
