package com.valreren.app.utils;

import android.view.View;
import android.widget.TextView;

import com.valreren.app.R;

/**
 * Fills the reusable layout parts.
 */
public class PartUtil {

    /** Sets the title and subtitle of a part_detail_header_type2; a null text hides its view. */
    public static void populatePartDetailHeaderType2(View header, String title, String subtitle) {
        setOrHide((TextView) header.findViewById(R.id.title), title);
        setOrHide((TextView) header.findViewById(R.id.subtitle), subtitle);
    }

    private static void setOrHide(TextView view, String text) {
        if (view != null) {
            view.setVisibility(text == null ? View.GONE : View.VISIBLE);
            view.setText(text);
        }
    }
}
