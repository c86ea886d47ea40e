package com.valreren.app.adapter.base;

import android.content.Context;
import android.widget.BaseAdapter;

import com.valreren.app.application.ValrerenContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Adapter over a plain list of items; subclasses draw the rows (getView) and may order them by
 * overriding executeCompare and calling sort(). The context must be an Activity.
 */
public abstract class BaseListAdapter extends BaseAdapter {

    protected Context context;
    protected ValrerenContext valrerenContext = ValrerenContext.getInstance();
    protected List<Object> items = new ArrayList<>();

    public BaseListAdapter(Context context) {
        this.context = context;
    }

    /** Replaces the items; callers then call notifyDataSetChanged(). */
    public void setItems(List<?> items) {
        this.items = new ArrayList<Object>(items);
    }

    /** Orders the items with executeCompare. */
    public void sort() {
        Collections.sort(items, new Comparator<Object>() {
            public int compare(Object first, Object second) {
                return executeCompare(first, second);
            }
        });
    }

    /** The order of sort(); the default keeps the current order. */
    protected int executeCompare(Object first, Object second) {
        return 0;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
