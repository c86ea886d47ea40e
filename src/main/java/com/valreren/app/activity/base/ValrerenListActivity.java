package com.valreren.app.activity.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.valreren.app.R;
import com.valreren.app.adapter.DayMenuAdapter;
import com.valreren.app.backgroundtask.manager.ManagerTask;
import com.valreren.app.fragment.ValrerenDetailFragment;
import com.valreren.app.fragment.base.ValrerenBaseFragment;
import com.valreren.app.model.base.IdInterface;

/**
 * A list screen in the drawer: the list fragment of getListFragment(), an optional detail pane
 * (layouts with a detail_container, e.g. on tablets), tag and day filters in the options menu and
 * a bottomActions bar, hidden until a subclass fills and shows it.
 */
public abstract class ValrerenListActivity extends ValrerenDrawerActivity {

    private static final int MENU_TAGS = 1;
    private static final int MENU_DAYS = 2;
    protected ManagerTask managerTask = valrerenContext.getManagerTask();
    protected ValrerenBaseFragment listFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!grantedAccess) {
            return;
        }
        listFragment = (ValrerenBaseFragment) getSupportFragmentManager().findFragmentById(R.id.list_container);
        if (listFragment == null) {
            listFragment = (ValrerenBaseFragment) getListFragment();
            Bundle args = new Bundle();
            setFragmentArguments(args);
            listFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.list_container, listFragment).commit();
        }
        View detail = findViewById(R.id.detail_container);
        if (detail != null && getDetailFragment() == null) {
            detail.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_list;
    }

    /** The list fragment (a ValrerenBaseFragment) of this screen. */
    protected abstract Fragment getListFragment();

    /** Arguments of the list fragment: the section and the category of the launching intent. */
    protected void setFragmentArguments(Bundle bundle) {
        bundle.putString("section_id", getIntent().getStringExtra("section_id"));
        bundle.putString(ValrerenBaseFragment.ARG_CATEGORY_ID, getIntent().getStringExtra(ValrerenBaseFragment.ARG_CATEGORY_ID));
    }

    protected Fragment getObjectListFragment() {
        return listFragment;
    }

    /** An intent to a detail screen of this section. */
    protected Intent getDetailIntent(Context context, Class<?> detailClass) {
        return new Intent(context, detailClass).putExtra("section_id", getIntent().getStringExtra("section_id"));
    }

    public boolean isTagsEnabled() {
        return false;
    }

    public boolean isDaysEnabled() {
        return false;
    }

    /** Rows of the tag filter; an item's filter key is its id (IdInterface) or its text. */
    protected ListAdapter getTagAdapter() {
        return null;
    }

    /** Rows of the day filter, keyed as for getTagAdapter(). */
    protected DayMenuAdapter getDaysAdapter() {
        return null;
    }

    /** The detail pane for two-pane layouts; null keeps the screen single-pane. */
    protected ValrerenDetailFragment getDetailFragment() {
        return null;
    }

    /** Opens the detail of a tapped row (single pane). */
    protected abstract void initIntent(AdapterView<?> parent, View v, int position, long id);

    /** Adds the tapped row's arguments (e.g. "id") for the detail pane; section_id is already set. */
    protected void populateArguments(Bundle args, AdapterView<?> parent, View v, int position, long id) {
    }

    /** Called by the list fragment on a row tap. */
    public void onListItemClick(AdapterView<?> parent, View v, int position, long id) {
        View container = findViewById(R.id.detail_container);
        ValrerenDetailFragment detail = container != null && container.getVisibility() == View.VISIBLE ? getDetailFragment() : null;
        if (detail == null) {
            initIntent(parent, v, position, id);
            return;
        }
        Bundle args = new Bundle();
        args.putString("section_id", getIntent().getStringExtra("section_id"));
        populateArguments(args, parent, v, position, id);
        detail.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.detail_container, detail).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (isTagsEnabled()) {
            menu.add(Menu.NONE, MENU_TAGS, Menu.NONE, R.string.filter_tags).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        if (isDaysEnabled()) {
            menu.add(Menu.NONE, MENU_DAYS, Menu.NONE, R.string.filter_days).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_TAGS || item.getItemId() == MENU_DAYS) {
            final boolean tags = item.getItemId() == MENU_TAGS;
            final ListAdapter adapter = tags ? getTagAdapter() : getDaysAdapter();
            new AlertDialog.Builder(this)
                    .setAdapter(adapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            applyFilter(tags, adapter.getItem(which));
                        }
                    })
                    .setNeutralButton(R.string.filter_all, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            applyFilter(tags, null);
                        }
                    })
                    .show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void applyFilter(boolean tags, Object item) {
        String key = item instanceof IdInterface ? ((IdInterface) item).getId() : item == null ? null : item.toString();
        if (tags) {
            listFragment.initTagFilter(key);
        } else {
            listFragment.initDayFilter(key);
        }
    }
}
