/*
 * A RatingBar configured from app settings: each constructor sets the star count from the app's
 * rating_number_stars, a step of one so only whole-star ratings are chosen, and on Lollipop and
 * later a progress tint in the theme UI color.
 */
package com.valreren.app.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RatingBar;

import com.valreren.app.application.ValrerenContext;
import com.valreren.app.helper.ColorFaker;

public class CustomRatingBar extends RatingBar {
    public CustomRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyStars();
    }

    public CustomRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStars();
    }

    public CustomRatingBar(Context context) {
        super(context);
        applyStars();
    }

    private void applyStars(){
        // Read from the ValrerenContext singleton, which must be initialised before the bar is
        // built.
        setNumStars(ValrerenContext.getInstance().getApp().rating_number_stars);
        setStepSize(1);
        // setProgressTintList exists only from API 21, so older devices keep the default star
        // color.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setProgressTintList( ColorStateList.valueOf(Color.parseColor(ColorFaker.get_theme_ui_color())));
        }
    }
}
