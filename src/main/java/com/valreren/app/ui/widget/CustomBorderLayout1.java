/*
 * A LinearLayout drawn with a rounded outline in the theme UI color; every constructor runs
 * applyStyles after the superclass has applied its XML attributes.
 */
package com.valreren.app.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.valreren.app.helper.ColorFaker;
import com.valreren.app.utils.Tools;

public class CustomBorderLayout1 extends LinearLayout {
    public CustomBorderLayout1(Context context) {
        super(context);
        applyStyles();
    }

    public CustomBorderLayout1(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyStyles();
    }

    public CustomBorderLayout1(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyStyles();
    }

    public CustomBorderLayout1(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyStyles();
    }

    private void applyStyles() {
        // Corners of 5dp and a 1dp stroke, with no fill color set, so only the border is drawn;
        // setting it replaces any background given in XML.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(Tools.dpToPx(getContext(),5));
        gradientDrawable.setStroke(Tools.dpToPx(getContext(),1), Color.parseColor(ColorFaker.get_theme_ui_color()));
        setBackgroundDrawable(gradientDrawable);

    }
}
