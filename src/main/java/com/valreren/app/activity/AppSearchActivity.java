/*
 * A search screen for apps. Each text change converts the query to ASCII with Junidecode, asks the
 * app repository for a matching cursor and puts a fresh cursor adapter on the list. The previous
 * adapter's cursor is then released. Rows show the app title, its event date range and an icon
 * loaded through Picasso. Tapping a row opens AppDetailActivity for that app's id, and onResume
 * runs the last query again.
 */
package com.valreren.app.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.CursorAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.helper.DateHelper;
import com.valreren.app.model.App;
import com.valreren.app.model.AppEvent;
import com.valreren.app.utils.Tools;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import net.gcardone.junidecode.Junidecode;

public class AppSearchActivity extends FragmentActivity {


    ListView resultsList;
    private EditText searchTextEditView;
    /**
     * Holds the last query after transliteration; it stays null until the user types, so the first
     * onResume passes null on to searchApps.
     */
    private String searchText;
    private ValrerenContext valrerenContext;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        valrerenContext = ValrerenContext.getInstance();
        setContentView(R.layout.activity_app_search);


        View backbutton = findViewById(R.id.backbutton);
        backbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });

        resultsList = (ListView) findViewById(R.id.resultsList);
        searchTextEditView = (EditText) findViewById(R.id.searchTextEditView);
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change, deletions included, runs a whole new query and builds a new
                // adapter; there is no debounce.
                updateAppList(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        searchTextEditView.addTextChangedListener(textWatcher);

        resultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The adapter is the SearchResultAdapter set in updateAppList, and getItem moves
                // its cursor to this row, so getAppFromCursor reads the tapped app.
                CursorAdapter cursorAdapter = (CursorAdapter) parent.getAdapter();
                Cursor cursor = (Cursor) cursorAdapter.getItem(position);
                App app = App.getAppFromCursor(cursor);

                Intent intent = new Intent(AppSearchActivity.this, AppDetailActivity.class);
                // The detail screen receives only the app id, under the key "id".
                intent.putExtra("id", app.id);
                startActivity(intent);
            }
        });

        ImageView backButtonImage = (ImageView) findViewById(R.id.backButtonImage);
        // When the layout has no such view, the tint step is skipped instead of throwing.
        if (backButtonImage != null) {
            Tools.applyColor(backButtonImage, Color.parseColor(valrerenContext.getAppButtonColor()));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running the stored query again picks up data changed while the screen was hidden.
        // Transliterating text that is already ASCII leaves it as it was.
        updateAppList(searchText);
    }

    /**
     * Junidecode turns accented or non-Latin letters into ASCII, so typing "Café" searches for
     * "Cafe". The converted text, not the raw text, is what gets stored.
     */
    private void updateAppList(String text) {
        searchText = text;
        if (searchText != null) {
            searchText = Junidecode.unidecode(searchText);
        }
        Cursor resultsCursor = valrerenContext.getDatabaseManager().getAppRepository().searchApps(searchText);
        SearchResultAdapter resultAdapter = new SearchResultAdapter(this, resultsCursor, 0);
        // The old adapter is taken before the swap so its cursor is released only after the list
        // reads from the new one; closing it first would leave the list on a closed cursor.
        CursorAdapter oldAdapter = (CursorAdapter) resultsList.getAdapter();
        resultsList.setAdapter(resultAdapter);
        // The list no longer reads the previous query's cursor: changeCursor closes it.
        if (oldAdapter != null) {
            oldAdapter.changeCursor(null);
        }
    }



    /**
     * Binds one app row per cursor position; the cursor passed in is the one searchApps returned.
     */
    private class SearchResultAdapter extends CursorAdapter {

        private ArrayList<App> apps;

        public SearchResultAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);

        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Inflated without a parent, so the root layout params of the row XML are not applied
            // against the list.
            View rowView = AppSearchActivity.this.getLayoutInflater().inflate(R.layout.part_detail_list_item_type_7, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.name = (TextView) rowView.findViewById(R.id.name);
            viewHolder.dates = (TextView) rowView.findViewById(R.id.dates);
            viewHolder.icon = (ImageView) rowView.findViewById(R.id.icon);
            rowView.setTag(viewHolder);
            return rowView;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // The holder was attached in newView, so recycled rows skip the findViewById lookups.
            ViewHolder viewHolder = (ViewHolder) view.getTag();


            App app = App.getAppFromCursor(cursor);
            viewHolder.name.setText(app.title);

            // Runs one repository lookup for every row bound, so scrolling a long list queries
            // once per row.
            AppEvent appEvent = ValrerenContext.getInstance().getDatabaseManager().getAppEventRepository().findOneByAppId(app.id);

            // The dates text is empty when the app has no event row.
            viewHolder.dates.setText(null);
            if (appEvent != null) {
                // Both ends use the day/month/year pattern in the event's own timezone and are
                // joined with " - ".
                viewHolder.dates.setText(DateHelper.formatDate2(getApplicationContext(), appEvent.dateFrom, "dd/MM/yyyy", appEvent.timezone) + " - " + DateHelper.formatDate2(getBaseContext(), appEvent.dateTo, "dd/MM/yyyy", appEvent.timezone));

            }
            // fit() scales the image to the ImageView's measured size; loading into a recycled
            // view replaces the request left over from its previous row.
            Picasso.get().load(app.icon).fit().into(viewHolder.icon);

        }

        private class ViewHolder {


            public TextView dates;

            public ImageView icon;

            public TextView name;

            public Button open;
            public Button download;

        }

    }


}
