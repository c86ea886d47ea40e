/*
 * A TextView drawn as a filled, rounded tag: each constructor gives it a background with 10dp
 * corners filled in the theme UI color, replacing any background from XML or the style.
 */
package com.valreren.app.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.valreren.app.helper.ColorFaker;
import com.valreren.app.utils.Tools;

public class TagTextView extends TextView {

    public TagTextView(Context context) {
        super(context);
        applyTagStyle();
    }

    public TagTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyTagStyle();
    }

    public TagTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTagStyle();
    }

    public TagTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyTagStyle();
    }

    private void applyTagStyle(){
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(Tools.dpToPx(getContext(),10));
        Rect rect = new Rect(Tools.dpToPx(getContext(),0),Tools.dpToPx(getContext(),0),Tools.dpToPx(getContext(),0),Tools.dpToPx(getContext(),0));
        gradientDrawable.getPadding(rect);
        // The color string is parsed with Color.parseColor, which throws IllegalArgumentException
        // on a malformed value, so construction fails with it.
        gradientDrawable.setColor(Color.parseColor(ColorFaker.get_theme_ui_color()));
        setBackgroundDrawable(gradientDrawable);
    }
}
