package com.valreren.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valreren.app.adapter.base.BaseListAdapter;

/**
 * Rows of the tag filter menu: one line per tag (its toString(), the tag name).
 */
public class TagMenuAdapter extends BaseListAdapter {

    public TagMenuAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) (convertView != null ? convertView
                : ((Activity) context).getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false));
        row.setText(String.valueOf(getItem(position)));
        return row;
    }
}
