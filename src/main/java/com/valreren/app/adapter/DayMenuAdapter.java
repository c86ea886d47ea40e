package com.valreren.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valreren.app.model.AppEvent;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Rows of the day filter menu: the days of an event, from dateFrom to dateTo in the event's time
 * zone. Each item (the filter key) is the day as "yyyy-MM-dd"; rows show it as a local date.
 */
public class DayMenuAdapter extends TagMenuAdapter {

    private final SimpleDateFormat keyFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private final DateFormat labelFormat = DateFormat.getDateInstance(DateFormat.FULL);

    public DayMenuAdapter(Context context, AppEvent event) {
        super(context);
        TimeZone zone = event.timezone != null ? TimeZone.getTimeZone(event.timezone) : TimeZone.getDefault();
        keyFormat.setTimeZone(zone);
        labelFormat.setTimeZone(zone);
        Calendar day = Calendar.getInstance(zone);
        day.setTime(event.dateFrom);
        String last = keyFormat.format(event.dateTo);
        for (String key = keyFormat.format(day.getTime()); key.compareTo(last) <= 0; key = keyFormat.format(day.getTime())) {
            items.add(key);
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        try {
            row.setText(labelFormat.format(keyFormat.parse((String) getItem(position))));
        } catch (ParseException e) {
            // keeps the key as text
        }
        return row;
    }
}
